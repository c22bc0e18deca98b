package com.e.b.gl;

import android.opengl.GLSurfaceView;

import com.welridex.guitartuner.main.MainActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a thin strip along the top edge of the note button row.
 */
public class ButtonRenderer implements GLSurfaceView.Renderer {

    /**
     * View coordinates: x and y run from -1 to 1 across the view.
     */
    private float[] vertices = {
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
            1.0f, 0.9f, 0.0f,
            -1.0f, 0.9f, 0.0f,
    };

    private FloatBuffer vertexBuffer;

    public ButtonRenderer() {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glColor4f(MainActivity.pitchDimMin, MainActivity.pitchDimMid, MainActivity.pitchDimMax, 1.0f);
        // MainActivity.padLeft is 4 while tuning and 0 while the settings list is shown.
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, Math.min(MainActivity.padLeft, 4));
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(-1.0f, 1.0f, -1.0f, 1.0f, -1.0f, 1.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        gl.glShadeModel(GL10.GL_SMOOTH);
    }
}
