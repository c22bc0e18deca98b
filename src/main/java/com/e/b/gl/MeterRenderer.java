package com.e.b.gl;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the scale behind the ring: one tick every 10 cents from -50 to 50, the middle one
 * longer. The ring moves 3 units for 50 cents at the same depth, so the ticks are 0.6 apart.
 */
public class MeterRenderer extends ShapeRenderer {

    private static final int TICKS = 11;

    public MeterRenderer() {
        super(ticks(), true);
    }

    private static float[] ticks() {
        float[] vertices = new float[TICKS * 2 * 3];
        for (int i = 0; i < TICKS; i++) {
            float x = -3.0f + 0.6f * i;
            float half = (i == TICKS / 2) ? 0.7f : 0.3f;
            vertices[i * 6] = x;
            vertices[i * 6 + 1] = half;
            vertices[i * 6 + 2] = 0.0f;
            vertices[i * 6 + 3] = x;
            vertices[i * 6 + 4] = -half;
            vertices[i * 6 + 5] = 0.0f;
        }
        return vertices;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glTranslatef(0.0f, 0.0f, -2.25f);
        gl.glLineWidth(2.0f);
        gl.glColor4f(0.45f, 0.45f, 0.45f, 1.0f);
        drawShape(gl, GL10.GL_LINES, TICKS * 2);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        // Opaque dark background.
        gl.glClearColor(0.13f, 0.13f, 0.13f, 1.0f);
    }
}
