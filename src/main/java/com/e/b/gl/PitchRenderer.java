package com.e.b.gl;

import com.welridex.guitartuner.main.GlDrawCallback;
import com.welridex.guitartuner.main.MainActivity;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the needle. The draw callback runs first every frame and sets its rotation and colour.
 */
public class PitchRenderer extends ShapeRenderer {

    private GlDrawCallback drawCallback;

    public PitchRenderer() {
        // A thin quad from the pivot (origin) upwards.
        super(new float[]{
                -0.02f, 0.0f, 0.0f,
                0.02f, 0.0f, 0.0f,
                0.006f, 1.9f, 0.0f,
                -0.006f, 1.9f, 0.0f,
        }, true);
    }

    public void setDrawCallback(GlDrawCallback drawCallback) {
        this.drawCallback = drawCallback;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        // The pivot sits near the bottom of the view; the callback rotates around it.
        gl.glTranslatef(0.0f, -1.0f, -3.0f);
        if (drawCallback != null) {
            drawCallback.draw(gl);
        }
        // MainActivity.padLeft is 4 while tuning and 0 while the settings list is shown.
        drawShape(gl, GL10.GL_TRIANGLE_FAN, Math.min(MainActivity.padLeft, 4));
    }
}
