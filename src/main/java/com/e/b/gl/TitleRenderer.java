package com.e.b.gl;

import com.welridex.guitartuner.main.MainActivity;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a thin line along the bottom edge of the title bar.
 */
public class TitleRenderer extends ShapeRenderer {

    public TitleRenderer() {
        // View coordinates: x and y run from -1 to 1 across the view.
        super(new float[]{
                -1.0f, -0.92f, 0.0f,
                1.0f, -0.92f, 0.0f,
                1.0f, -1.0f, 0.0f,
                -1.0f, -1.0f, 0.0f,
        }, false);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glColor4f(MainActivity.pitchDimMin, MainActivity.pitchDimMid, MainActivity.pitchDimMax, 1.0f);
        // MainActivity.padTop is 4 while tuning and 0 while the settings list is shown.
        drawShape(gl, GL10.GL_TRIANGLE_FAN, Math.min(MainActivity.padTop, 4));
    }
}
