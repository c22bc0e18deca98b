package com.e.b.gl;

import com.welridex.guitartuner.main.GlDrawCallback;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the ring that marks the current deviation. The callback runs first every frame and sets
 * its position and colour.
 */
public class RingRenderer extends ShapeRenderer {

    private static final int SEGMENTS = 36;
    private static final float OUTER_RADIUS = 0.5f;
    private static final float INNER_RADIUS = 0.42f;

    /**
     * 4 draws the ring, 0 hides it (while the settings are shown).
     */
    public int state = 4;

    private GlDrawCallback callback;

    public RingRenderer() {
        super(ring(), true);
    }

    /**
     * A triangle strip alternating between the outer and the inner circle, closed by repeating
     * the first pair.
     */
    private static float[] ring() {
        float[] vertices = new float[(SEGMENTS + 1) * 2 * 3];
        for (int i = 0; i <= SEGMENTS; i++) {
            double angle = 2.0 * Math.PI * i / SEGMENTS;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            vertices[i * 6] = OUTER_RADIUS * cos;
            vertices[i * 6 + 1] = OUTER_RADIUS * sin;
            vertices[i * 6 + 2] = 0.0f;
            vertices[i * 6 + 3] = INNER_RADIUS * cos;
            vertices[i * 6 + 4] = INNER_RADIUS * sin;
            vertices[i * 6 + 5] = 0.0f;
        }
        return vertices;
    }

    public void setCallback(GlDrawCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        if (callback != null) {
            callback.draw(gl);
        }
        if (state == 0) {
            return;
        }
        drawShape(gl, GL10.GL_TRIANGLE_STRIP, (SEGMENTS + 1) * 2);
    }
}
