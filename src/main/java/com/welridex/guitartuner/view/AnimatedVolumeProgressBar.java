/*
 * Draws a horizontally centered bar that spreads from the middle by currentWidth on each side.
 * setVolume maps each volume linearly to a half-width clamped to half the view and raises the bar
 * only when that value is larger. Each raise restarts a decay animation that shrinks the bar frame
 * by frame, faster as it goes.
 */
package com.welridex.guitartuner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.welridex.guitartuner.R;
import com.tuner.app.settings.AppSettings;

public class AnimatedVolumeProgressBar extends LinearLayout  {
    private double slope;
    private double intercept;
    private int progressState = 0;
    private boolean initialized = true;
    private int progressColor;

    private int currentWidth = 0;
    private int measuredWidth = 0;
    private int halfWidth = 0;
    private float attackFactor = 0.3f;
    private float damping = 0.6f;
    private float boost = 2.0f;
    private float decay = 0.5f;
    private float velocity = 0.0f;
    private long sampleRate;
    private final Paint paint = new Paint();
    private final Rect rect = new Rect();

    public AnimatedVolumeProgressBar(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Clamps the linear map to the range 0 to halfWidth; with the example in updateCoefficients, a
     * volume of 400 gives about -21.95 + 0.1742 * 400 ≈ 47.7.
     */
    private double computeWidth(long volume) {
        double newWidth = intercept + slope * volume;
        if(newWidth <= 0) {
            newWidth = 0;
        } else if(newWidth >= halfWidth) {
            newWidth = halfWidth;
        }
        return newWidth;
    }

    private void init(@NonNull Context context, AttributeSet attributeSet) {
        measuredWidth= getMeasuredWidth();
        halfWidth = measuredWidth / 2;
        initialized = false;
        updateCoefficients();
        // A LinearLayout without a background skips onDraw otherwise.
        setWillNotDraw(false);
        LayoutInflater.from(context).inflate(R.layout.animated_progress_bar, this, true);
    }

    private void startDecayAnimation() {
        try {
            // getAnimation() is null when no animation is set, and the catch absorbs that case;
            // otherwise the previous decay stops, so only one runs.
            getAnimation().cancel();
        } catch (Exception ex) {}
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Steps are per frame, not per time: with boost 2 and decay 0.5 the width loses 2,
                // then 2.5, then 3, so 100 becomes 98, then 95 (the int cast drops .5), then 92.
                currentWidth -= velocity;
                if(currentWidth <= 0) {
                    currentWidth = 0;
                } else {
                    velocity += decay;
                }
                invalidate();
            }

            @Override
            public boolean willChangeBounds() {
                return false;
            }
        };
        animation.setDuration(1500);
        animation.setInterpolator(new LinearInterpolator());
        startAnimation(animation);
    }

    public void updateCoefficients() {
        sampleRate =  AppSettings.getSampleRate();
        // sqrt(sampleRate) cancels, so intercept is -d·a·halfWidth/(1-d·a); e.g. halfWidth 100,
        // rate 44100 (sqrt 210), d·a 0.18 give intercept ≈ -21.95 and slope ≈ 0.1742, so the bar
        // is empty up to volume 126 (damping·sqrt) and full from 700 (sqrt/attackFactor).
        intercept = (-damping * attackFactor * Math.sqrt(sampleRate) * halfWidth) / ((1.0f - (damping*attackFactor)) * Math.sqrt(sampleRate)) ;
        slope = (attackFactor * halfWidth) / ((1.0f - (damping*attackFactor)) * Math.sqrt(sampleRate));
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // progressColor is 0, which is fully transparent, until setProgressColor is called.
        paint.setColor(progressColor);
        paint.setStrokeWidth(10);
        // rect.top stays 0, so the bar fills from the top edge down to the view's height.
        rect.left = (halfWidth - currentWidth);
        rect.right = (halfWidth + currentWidth);
        rect.bottom = getHeight();
        canvas.drawRect(rect, paint);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle)state;
            progressState = bundle.getInt("progressState");
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    @NonNull
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("progressState", progressState);
        return bundle;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public void setVolume(long volume) {
        // Width and sample rate are read again on each call, so the mapping follows the current
        // layout and setting.
        measuredWidth = getMeasuredWidth();
        halfWidth = measuredWidth / 2;
        updateCoefficients();
        double newWidth = computeWidth(volume);
        // Quieter input never shrinks the bar directly; falling is left to the running decay.
        if(newWidth < currentWidth) {
            return;
        }
        currentWidth = (int)newWidth;
        velocity = boost;
        startDecayAnimation();
    }
}
