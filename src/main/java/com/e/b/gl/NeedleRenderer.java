package com.e.b.gl;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.welridex.guitartuner.main.MainActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the static dial behind the needle: an arc around the needle's pivot covering its
 * swing of about ±31 degrees.
 */
public class NeedleRenderer implements GLSurfaceView.Renderer {

    private static final int POINTS = 18;
    private static final float RADIUS = 2.0f;
    private static final double HALF_ANGLE = Math.toRadians(34.0);

    private FloatBuffer vertexBuffer;

    public NeedleRenderer() {
        float[] vertices = new float[POINTS * 3];
        for (int i = 0; i < POINTS; i++) {
            double angle = -HALF_ANGLE + 2.0 * HALF_ANGLE * i / (POINTS - 1);
            vertices[i * 3] = (float) (RADIUS * Math.sin(angle));
            vertices[i * 3 + 1] = (float) (RADIUS * Math.cos(angle));
            vertices[i * 3 + 2] = 0.0f;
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
        // Same pivot as PitchRenderer.
        gl.glTranslatef(0.0f, -1.0f, -3.0f);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glLineWidth(Math.max(1.0f, MainActivity.minStrokeWidth));
        gl.glColor4f(MainActivity.pitchDimMin, MainActivity.pitchDimMid, MainActivity.pitchDimMax, 1.0f);
        // MainActivity.padBottom is 18 while tuning and 0 while the settings list is shown.
        gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, Math.min(MainActivity.padBottom, POINTS));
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
