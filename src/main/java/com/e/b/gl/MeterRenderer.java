package com.e.b.gl;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the scale behind the ring: one tick every 10 cents from -50 to 50, the middle one
 * longer. The ring moves 3 units for 50 cents at the same depth, so the ticks are 0.6 apart.
 */
public class MeterRenderer implements GLSurfaceView.Renderer {

    private static final int TICKS = 11;

    private FloatBuffer vertexBuffer;

    public MeterRenderer() {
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
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glTranslatef(0.0f, 0.0f, -2.25f);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glLineWidth(2.0f);
        gl.glColor4f(0.45f, 0.45f, 0.45f, 1.0f);
        gl.glDrawArrays(GL10.GL_LINES, 0, TICKS * 2);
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
        // Opaque dark background.
        gl.glClearColor(0.13f, 0.13f, 0.13f, 1.0f);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
    }
}
