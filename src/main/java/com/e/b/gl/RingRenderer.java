package com.e.b.gl;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.welridex.guitartuner.main.GlDrawCallback;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the ring that marks the current deviation. The callback runs first every frame and sets
 * its position and colour.
 */
public class RingRenderer implements GLSurfaceView.Renderer {

    private static final int SEGMENTS = 36;
    private static final float OUTER_RADIUS = 0.5f;
    private static final float INNER_RADIUS = 0.42f;

    /**
     * 4 draws the ring, 0 hides it (while the settings are shown).
     */
    public int state = 4;

    private FloatBuffer vertexBuffer;

    private GlDrawCallback callback;

    public RingRenderer() {
        // A triangle strip alternating between the outer and the inner circle, closed by
        // repeating the first pair.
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
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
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
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, (SEGMENTS + 1) * 2);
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
