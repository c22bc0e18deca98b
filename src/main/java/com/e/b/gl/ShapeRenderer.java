/*
 * Subclasses pass a fixed vertex array and a projection choice; onSurfaceCreated and
 * onSurfaceChanged prepare GL state and the projection once per surface, and each subclass's
 * onDrawFrame calls drawShape with how many vertices to draw.
 */
package com.e.b.gl;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * What the plain one-shape renderers share: the vertex buffer, the projection (a 45 degree
 * perspective, or view coordinates from -1 to 1) and a transparent clear colour.
 */
abstract class ShapeRenderer implements GLSurfaceView.Renderer {

    private final FloatBuffer vertexBuffer;
    private final boolean perspective;

    ShapeRenderer(float[] vertices, boolean perspective) {
        // GL reads vertex data from a direct buffer in native byte order, at 4 bytes per float;
        // for example, 12 floats take 48 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(vertices);
        // put leaves the position at the end; rewinding lets glVertexPointer start at the first
        // vertex.
        vertexBuffer.position(0);
        this.perspective = perspective;
    }

    /**
     * Draws the first count vertices of the shape in the given GL mode.
     */
    void drawShape(GL10 gl, int mode, int count) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Three floats per vertex, tightly packed (stride 0), so count must not exceed
        // vertices.length / 3.
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glDrawArrays(mode, 0, count);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        if (perspective) {
            // The aspect is width over height; for example, 1080 by 540 gives 2.0. The near and
            // far planes, 0.1 and 100, keep shapes translated to z -2.25 or -3 visible.
            GLU.gluPerspective(gl, 45.0f, (float) width / (float) height, 0.1f, 100.0f);
        } else {
            gl.glOrthof(-1.0f, 1.0f, -1.0f, 1.0f, -1.0f, 1.0f);
        }
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        gl.glShadeModel(GL10.GL_SMOOTH);
        // Only perspective renderers use depth testing; their onDrawFrame also clears the depth
        // buffer, while the flat ones clear just colour.
        if (perspective) {
            gl.glClearDepthf(1.0f);
            gl.glEnable(GL10.GL_DEPTH_TEST);
            gl.glDepthFunc(GL10.GL_LEQUAL);
            gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        }
    }
}
