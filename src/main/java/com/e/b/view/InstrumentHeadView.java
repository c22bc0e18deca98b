/*
 * Builds a tuner head graphic. The constructor sizes a container to headHeight by 0.678 ×
 * headHeight. setupStrings stacks a target image, one full-size overlay per string and a release
 * image into it. setStringActive shows one string's overlay and highlights its button;
 * setStringSuccess adds the success animations and marks the string tuned; clearSuccess removes
 * every tuned mark. resetStrings returns all strings to idle, and activeIndex tracks the
 * highlighted string or −1.
 */
package com.e.b.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.common.log.util.LogUtil;
import com.tuner.app.model.NoteInfo;
import com.e.b.music.NoteNames;
import com.welridex.guitartuner.R;

import lib.cloud.service.api.model.NoteSequence;

import java.util.ArrayList;

import org.welridex.util.UuidUtils;

/**
 * 乐器头视图
 */
public class InstrumentHeadView extends RelativeLayout {

    /**
     * Applied to the container in pixels, with width at 0.678 of it, so 400 gives 271.
     */
    protected int headHeight;
    protected Context context;

    protected RelativeLayout container;
    protected ArrayList<StringViewHolder> stringViews;
    protected LinearLayout leftButtons;
    protected LinearLayout rightButtons;

    /**
     * −1 means no string is active. Only setStringActive sets a real index; resetStrings and
     * clearSuccess put it back to −1.
     */
    private int activeIndex = -1;

    protected View releaseView;
    protected View targetView;

    private AnimationSet maskAnimation;
    private Animation bowAnimation;

    public InstrumentHeadView(Context context, AttributeSet attrs,
               int headHeight) {
        super(context, attrs);
        this.context = context;
        this.headHeight = headHeight;
        LayoutInflater.from(context).inflate(
                R.layout.view_instrument_head, this, true);

        container = (RelativeLayout) findViewById(R.id.instrumentHeadContainer);

        this.leftButtons = (LinearLayout) findViewById(R.id.leftButtonContainer);
        this.rightButtons = (LinearLayout) findViewById(R.id.rightButtonContainer);

        // Loaded once, and the same child Animation objects are started on every string's views.
        // Children 0, 2 and 3 are picked by position in the resource.
        maskAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.success_mask_layout);
        bowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.success_bow_roate);

        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.height = this.headHeight;
        layoutParams.width = (int) (this.headHeight * 0.678f);
        container.setLayoutParams(layoutParams);
    }

    public void setupStrings(int targetResource, int releaseResource, int[] stringResources) {

        targetView = new View(context);
        targetView.setBackgroundResource(targetResource);
        // One LayoutParams object is shared by every layer, and each layer fills the container.
        // Because later children draw on top, the release image covers the string overlays, which
        // cover the target.
        RelativeLayout.LayoutParams viewPosition = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        container.addView(targetView);
        targetView.setLayoutParams(viewPosition);

        stringViews = new ArrayList<>();
        // A null array leaves the list empty, so later per-string loops do nothing.
        if (stringResources != null) {
            for (int i = 0; i < stringResources.length; i++) {

                View wave = new View(context);
                wave.setBackgroundResource(stringResources[i]);

                container.addView(wave);
                wave.setLayoutParams(viewPosition);
                StringViewHolder stringViewHolder = new StringViewHolder();
                stringViewHolder.stringView = wave;
                stringViews.add(stringViewHolder);
            }
        }

        releaseView = new View(context);
        releaseView.setBackgroundResource(releaseResource);
        container.addView(releaseView);
        releaseView.setLayoutParams(viewPosition);

        // Hides the new string overlays and sets activeIndex to −1.
        resetStrings();
    }

    public void resetStrings() {
        activeIndex = -1;
        for (StringViewHolder stringViewHolder : stringViews) {
            stringViewHolder.stringView.setVisibility(INVISIBLE);
            // setupStrings sets only stringView, and bind sets the rest. A holder without bind has
            // only its overlay hidden.
            if (stringViewHolder.playButton != null) {
                stringViewHolder.playButton.setBackgroundResource(R.drawable.circle_button_background);
                // tuned is set once the string has been tuned. It survives the reset, so that
                // string's button keeps the success colours instead of grey.
                if (stringViewHolder.tuned) {
                    stringViewHolder.playButton.setTextColor(getResources().getColor(R.color.success_stroke_color));
                    stringViewHolder.playButton.setBackgroundResource(R.drawable.circle_button_success);
                } else {
                    stringViewHolder.playButton.setTextColor(getResources().getColor(R.color.colorMainThemeMidGrey));
                }

                stringViewHolder.successView.setBackgroundResource(R.drawable.icon_tuning_success);

                stringViewHolder.waveView.setVisibility(GONE);

                stringViewHolder.successFrame.setVisibility(GONE);

                stringViewHolder.successBackground.startAnimation(maskAnimation.getAnimations().get(3));
            }
        }
    }

    public void setStringActive(int index) {
        try {
            // Reset comes first so exactly one overlay ends up visible. An out-of-range index
            // throws from get and is logged, leaving every string inactive and activeIndex at −1.
            resetStrings();
            StringViewHolder stringViewHolder = stringViews.get(index);
            stringViewHolder.stringView.setVisibility(VISIBLE);

            // This and the following lines need the holder's bound views.
            stringViewHolder.playButton.setBackgroundResource(R.drawable.circle_button_active);
            if (stringViewHolder.tuned) {
                stringViewHolder.playButton.setTextColor(getResources().getColor(R.color.success_stroke_color));
            } else {
                stringViewHolder.playButton.setTextColor(getResources().getColor(R.color.colorMainThemeDark));
            }

            stringViewHolder.successView.setBackgroundResource(R.drawable.icon_tuning_success_active);

            stringViewHolder.waveView.setVisibility(VISIBLE);

            this.activeIndex = index;
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
    }

    public void setStringSuccess(int index) {
        try {
            // Activating first resets the other strings and highlights this one, then the wave is
            // hidden for the success display.
            setStringActive(index);
            final StringViewHolder stringViewHolder = stringViews.get(index);
            stringViewHolder.waveView.setVisibility(GONE);

            // With one target, the animator runs from the current scale toward 1.2.
            // CycleInterpolator(2) turns that into two swings between 0.8 and 1.2 over 400 ms,
            // after a 400 ms delay, ending back at 1.
            PropertyValuesHolder viewScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.2f);
            PropertyValuesHolder viewScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.2f);
            ObjectAnimator bounceAnimator = ObjectAnimator.ofPropertyValuesHolder(stringViewHolder.rootView, viewScaleX, viewScaleY);
            bounceAnimator.setDuration(400);
            bounceAnimator.setInterpolator(new CycleInterpolator(2));
            bounceAnimator.setStartDelay(400);
            bounceAnimator.start();

            stringViewHolder.successFrame.setVisibility(VISIBLE);
            stringViewHolder.maskRight.startAnimation(bowAnimation);
            stringViewHolder.successTick.startTickAnimation();
            Animation animation = maskAnimation.getAnimations().get(2);
            // This replaces any earlier listener on the shared child 2. When it ends, only the
            // most recent call's button changes colour.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    stringViewHolder.playButton.setTextColor(getResources().getColor(R.color.success_stroke_color));
                    stringViewHolder.playButton.setBackgroundResource(R.drawable.circle_button_success);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            stringViewHolder.successBackground.startAnimation(animation);

            // tuned is set at once, although the button colours change only when the animation
            // ends. resetStrings and setStringActive read this flag.
            stringViewHolder.tuned = true;
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
    }

    public void clearSuccess() {
        activeIndex = -1;
        for (StringViewHolder stringViewHolder : stringViews) {

            // Every mark is cleared before the reset, so all buttons return to grey text.
            stringViewHolder.tuned = false;
        }
        resetStrings();
    }

    public int getCurrentActiveStringIndex() {
        return this.activeIndex;
    }

    public void startIdleAnimations() {
        try {

            PropertyValuesHolder growScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.2f);
            PropertyValuesHolder growScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.2f);
            PropertyValuesHolder fadeOut = PropertyValuesHolder.ofFloat("alpha", 0f);

            PropertyValuesHolder resetScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f);
            PropertyValuesHolder resetScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f);
            PropertyValuesHolder resetAlpha = PropertyValuesHolder.ofFloat("alpha", 1f);

            for (StringViewHolder stringViewHolder : stringViews) {
                // Each 1000 ms cycle grows the wave to 1.2 while fading it to 0, then restarts
                // from the start values.
                ObjectAnimator waveAnimator = ObjectAnimator.ofPropertyValuesHolder(stringViewHolder.waveView, growScaleX, growScaleY, fadeOut);
                waveAnimator.setDuration(1000);
                waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
                waveAnimator.setRepeatMode(ValueAnimator.RESTART);
                waveAnimator.start();

                // The 10 ms steps put scale and alpha back to 1 once; repeating, they would hold
                // the wave at 1 and cancel the grow-and-fade.
                ObjectAnimator scaleResetAnimator = ObjectAnimator.ofPropertyValuesHolder(stringViewHolder.waveView, resetScaleX, resetScaleY);
                scaleResetAnimator.setDuration(10);
                scaleResetAnimator.setRepeatCount(0);
                scaleResetAnimator.setRepeatMode(ValueAnimator.RESTART);
                scaleResetAnimator.start();


                ObjectAnimator alphaResetAnimator = ObjectAnimator.ofPropertyValuesHolder(stringViewHolder.waveView, resetAlpha);
                alphaResetAnimator.setDuration(10);
                alphaResetAnimator.setRepeatCount(0);
                alphaResetAnimator.setRepeatMode(ValueAnimator.RESTART);
                alphaResetAnimator.start();

                AnimatorSet set = new AnimatorSet();
                set.playSequentially(waveAnimator, scaleResetAnimator, alphaResetAnimator);
                set.start();

                // Mask children 0 and 3 are the same instances for every string, so all strings
                // share one timing.
                stringViewHolder.maskLeft.startAnimation(maskAnimation.getAnimations().get(0));
                stringViewHolder.successBackground.startAnimation(maskAnimation.getAnimations().get(3));
            }

        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
    }


    /**
     * 展示每根琴弦的音高
     */
    public void showNoteLabels(NoteSequence noteSequence) {
        try {
            for (int i = 0; i < stringViews.size(); i++) {
                StringViewHolder stringViewHolder = stringViews.get(i);
                // String i takes the i-th entry of knl. If knl is shorter, get throws, the empty
                // catch ends the loop, and the remaining labels keep their old text.
                int pitch = noteSequence.knl.get(i);
                NoteInfo noteInfo = NoteNames.toNoteInfo(pitch);
                // The label has no octave, so 40 shows "E" and 42 shows "F♯".
                stringViewHolder.playButton.setText(noteInfo.letter + noteInfo.accidental);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Holds one string's views. tuned survives resetStrings and is cleared only by clearSuccess.
     */
    public static class StringViewHolder {

        public View stringView;
        public Button playButton;
        public View rootView;
        public View successView;
        public RelativeLayout buttonContainer;
        public View waveView;
        public FrameLayout successFrame;
        public View maskRight;
        public View maskLeft;
        public SuccessTickView successTick;
        public View successBackground;
        public boolean tuned = false;

        /**
         * Views are looked up inside v, and v itself becomes rootView, the view that
         * setStringSuccess scales. The view with id successTick must be a SuccessTickView, or the
         * cast throws.
         */
        public void bind(View v) {
            this.rootView = v;
            this.playButton = (Button) v.findViewById(R.id.instrumentPlaySoundButton);
            this.successView = v.findViewById(R.id.tuningSuccessView);
            this.buttonContainer = (RelativeLayout) v.findViewById(R.id.instrumentButtonContainer);
            this.waveView = v.findViewById(R.id.instrumentButtonWave1);
            this.successFrame = (FrameLayout) v.findViewById(R.id.successFrame);
            this.maskRight = v.findViewById(R.id.maskRight);
            this.maskLeft = v.findViewById(R.id.maskLeft);
            this.successTick = (SuccessTickView) v.findViewById(R.id.successTick);
            this.successBackground = v.findViewById(R.id.successBackgroundView);
        }
    }

}
