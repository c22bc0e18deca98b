package com.e.b.gl;

import com.welridex.guitartuner.main.MainActivity;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the static dial behind the needle: an arc around the needle's pivot covering its
 * swing of about ±31 degrees.
 */
public class NeedleRenderer extends ShapeRenderer {

    private static final int POINTS = 18;
    private static final float RADIUS = 2.0f;
    private static final double HALF_ANGLE = Math.toRadians(34.0);

    public NeedleRenderer() {
        super(arc(), true);
    }

    private static float[] arc() {
        float[] vertices = new float[POINTS * 3];
        for (int i = 0; i < POINTS; i++) {
            double angle = -HALF_ANGLE + 2.0 * HALF_ANGLE * i / (POINTS - 1);
            vertices[i * 3] = (float) (RADIUS * Math.sin(angle));
            vertices[i * 3 + 1] = (float) (RADIUS * Math.cos(angle));
            vertices[i * 3 + 2] = 0.0f;
        }
        return vertices;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        // Same pivot as PitchRenderer.
        gl.glTranslatef(0.0f, -1.0f, -3.0f);
        gl.glLineWidth(Math.max(1.0f, MainActivity.minStrokeWidth));
        gl.glColor4f(MainActivity.pitchDimMin, MainActivity.pitchDimMid, MainActivity.pitchDimMax, 1.0f);
        // MainActivity.padBottom is 18 while tuning and 0 while the settings list is shown.
        drawShape(gl, GL10.GL_LINE_STRIP, Math.min(MainActivity.padBottom, POINTS));
    }
}
