/*
 * A LinearLayout that paints a coloured rectangle centred horizontally, whose half-width follows
 * an input level and then shrinks. setVolume rebuilds a linear map from the measured width and the
 * app's sample rate, and ignores readings below the current width. An accepted reading starts a
 * 1500 ms animation in which every step subtracts a growing speed and redraws. progressState is
 * saved and restored inside a Bundle that wraps the parent state.
 */
package com.e.b.view;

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

import com.tuner.app.settings.AppSettings;
import com.welridex.guitartuner.R;

public class AnimatedVolumeProgressBar extends LinearLayout {

    private int progressState = 0;
    private boolean ready = true;

    private int progressColor;
    private int volumeLevel = 0;
    private int measuredWidth = 0;

    private int centerX = 0;

    private long sampleRate;
    private float dampingFactor = 0.3f;
    private float friction = 0.6f;

    private double intercept;
    private double slope;


    /**
     * speed returns to initialSpeed on each accepted reading and grows by speedStep on each step
     * that leaves the bar above 0.
     */
    private float initialSpeed = 2.0f;
    private float speedStep = 0.5f;
    private float speed = 0.0f;

    public AnimatedVolumeProgressBar(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initBar(context, attrs);
    }

    private void initBar(@NonNull final Context context, AttributeSet attrs) {

        // getMeasuredWidth is 0 before the first measure pass, so centerX and the coefficients
        // computed here start from 0; setVolume computes them again from the measured width.
        measuredWidth = getMeasuredWidth();
        centerX = measuredWidth / 2;
        ready = false;
        computeCoefficients();
        // A LinearLayout without a background skips onDraw otherwise.
        setWillNotDraw(false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.animated_progress_bar, this, true);
    }

    private final Paint paint = new Paint();
    private final Rect rect = new Rect();

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        paint.setColor(progressColor);
        paint.setStrokeWidth(10);
        // rect.top stays 0, so the rectangle spans the full height, from centerX − volumeLevel to
        // centerX + volumeLevel.
        rect.left = centerX - volumeLevel;
        rect.right = centerX + volumeLevel;
        rect.bottom = getHeight();
        canvas.drawRect(rect, paint);
    }

    public void setVolume(long level) {
        // Width is re-read on every call because the constructor ran before any measure pass.
        // computeCoefficients also picks up a changed sample rate.
        measuredWidth = getMeasuredWidth();
        centerX = measuredWidth / 2;
        computeCoefficients();
        double l = computeLevel(level);

        // Smaller readings are dropped, so a peak holds until the running animation shrinks it.
        if (l < this.volumeLevel) {
            return;
        }

        this.volumeLevel = (int) l;
        this.speed = initialSpeed;
        startDecayAnimation();
    }

    private void startDecayAnimation() {
        try {
            // getAnimation returns null when nothing is attached, and the catch absorbs that.
            // Otherwise the running decay is cancelled before a new one starts.
            getAnimation().cancel();
        } catch (Exception e) {
        }
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // applyTransformation runs once per animation frame and ignores interpolatedTime,
                // so the decay depends on frame count. From 500 with speeds of 2, 2.5, 3 and so
                // on, plus int truncation, the bar empties in about 41 frames.
                volumeLevel = (int) (volumeLevel - speed);
                if (volumeLevel <= 0) {
                    volumeLevel = 0;
                } else {
                    speed = speed + speedStep;
                }
                invalidate();
            }

            @Override
            public boolean willChangeBounds() {
                return false;
            }
        };
        // If the bar has not reached 0 within 1500 ms, the last level stays drawn.
        animation.setDuration(1500);
        animation.setInterpolator(new LinearInterpolator());
        startAnimation(animation);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Parcelable superState = state;
        // Any state that is not a Bundle is passed to the parent unchanged. The keys must match
        // those written in onSaveInstanceState.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            progressState = bundle.getInt("progressState");
            Parcelable parcelable = bundle.getParcelable("instanceState");
            superState = parcelable;
        }
        super.onRestoreInstanceState(superState);
    }

    @NonNull
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("progressState", this.progressState);
        return bundle;
    }

    public void setProgressColor(int colorInt) {
        progressColor = colorInt;
    }

    public void computeCoefficients() {
        sampleRate = AppSettings.getSampleRate();
        // sqrt(sampleRate) cancels in intercept, leaving about -0.22 × centerX. Example: centerX
        // 500 and sampleRate 10000 give an intercept of about -109.8 and a slope of about 1.83. The
        // level is then 0 at input 60 and reaches the full half-width of 500 at about 333.
        this.intercept = -friction * dampingFactor * Math.sqrt(sampleRate) * centerX /
                ((1 - friction * dampingFactor) * Math.sqrt(sampleRate));

        this.slope = dampingFactor * centerX /
                ((1 - friction * dampingFactor) * Math.sqrt(sampleRate));
    }

    /**
     * The result is clamped to 0..centerX, so the rectangle never extends past either edge. With
     * centerX 0 it is always 0.
     */
    private double computeLevel(long volumeLevel) {
        double level = intercept + slope * volumeLevel;
        if (level <= 0) {
            level = 0;
        } else if (level >= centerX) {
            level = centerX;
        }
        return level;
    }
}
