package com.e.b.gl;

import com.welridex.guitartuner.main.MainActivity;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a thin strip along the top edge of the note button row.
 */
public class ButtonRenderer extends ShapeRenderer {

    public ButtonRenderer() {
        // View coordinates: x and y run from -1 to 1 across the view.
        super(new float[]{
                -1.0f, 1.0f, 0.0f,
                1.0f, 1.0f, 0.0f,
                1.0f, 0.9f, 0.0f,
                -1.0f, 0.9f, 0.0f,
        }, false);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glColor4f(MainActivity.pitchDimMin, MainActivity.pitchDimMid, MainActivity.pitchDimMax, 1.0f);
        // MainActivity.padLeft is 4 while tuning and 0 while the settings list is shown.
        drawShape(gl, GL10.GL_TRIANGLE_FAN, Math.min(MainActivity.padLeft, 4));
    }
}
