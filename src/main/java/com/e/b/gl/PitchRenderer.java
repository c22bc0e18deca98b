package com.e.b.gl;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.welridex.guitartuner.main.GlDrawCallback;
import com.welridex.guitartuner.main.MainActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the needle. The draw callback runs first every frame and sets its rotation and colour.
 */
public class PitchRenderer implements GLSurfaceView.Renderer {

    /**
     * A thin quad from the pivot (origin) upwards.
     */
    private float[] vertices = {
            -0.02f, 0.0f, 0.0f,
            0.02f, 0.0f, 0.0f,
            0.006f, 1.9f, 0.0f,
            -0.006f, 1.9f, 0.0f,
    };

    private FloatBuffer vertexBuffer;

    private GlDrawCallback drawCallback;

    public PitchRenderer() {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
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
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        // MainActivity.padLeft is 4 while tuning and 0 while the settings list is shown.
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, Math.min(MainActivity.padLeft, 4));
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, 45.0f,
                (float) width / (float) height, 0.1f, 100.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
    }
}
