/*
 * Draws a two-stroke tick that grows from nothing to its full length over 400 ms once
 * startTickAnimation() runs. onSizeChanged builds the tick path in proportions of the view size,
 * the animator stores progress and invalidates, and onDraw strokes the first progress fraction of
 * the path's length. Nothing shows before the animation starts, as progress begins at 0.
 */
package com.e.b.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import com.welridex.guitartuner.R;

/**
 * A tick mark that draws itself stroke by stroke when startTickAnimation() runs.
 */
public class SuccessTickView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tickPath = new Path();
    private final Path drawnPath = new Path();

    /**
     * Drawn part of the tick, 0 (nothing) to 1 (complete).
     */
    private float progress = 0f;

    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(getResources().getColor(R.color.success_stroke_color));
    }

    public void startTickAnimation() {
        // Each frame stores the animated fraction in progress and invalidates, so onDraw redraws a
        // longer piece.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Short stroke down to the bottom point, then the long stroke up to the right.
        tickPath.reset();
        tickPath.moveTo(w * 0.25f, h * 0.52f);
        tickPath.lineTo(w * 0.43f, h * 0.70f);
        tickPath.lineTo(w * 0.75f, h * 0.34f);
        // The stroke is 8% of the shorter side and at least 2 px; a 100×60 view gets 4.8 px.
        paint.setStrokeWidth(Math.max(2f, Math.min(w, h) * 0.08f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress <= 0f) {
            return;
        }
        PathMeasure measure = new PathMeasure(tickPath, false);
        drawnPath.reset();
        // With a path length of 100 and progress 0.3, the first 30 units are copied, which can end
        // partway along the first stroke.
        measure.getSegment(0f, measure.getLength() * progress, drawnPath, true);
        canvas.drawPath(drawnPath, paint);
    }
}
