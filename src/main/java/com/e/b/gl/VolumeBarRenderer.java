/*
 * Draws a horizontal bar with OpenGL ES 1.x whose width jumps to each new peak of an input level
 * and then falls back at growing speed. setThreshold fixes a linear map from input to a level in
 * 0..maxLevel. setVolume only ever raises the level. Each onDrawFrame lowers the level by speed,
 * which grows by acceleration until the level reaches 0, and the level then scales the quad along
 * x. Colour and vertex count are read from static fields of MainActivity.
 */
package com.e.b.gl;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.welridex.guitartuner.main.MainActivity;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VolumeBarRenderer implements GLSurfaceView.Renderer {
    private static double baseSpeed = 0.005;
    private static double tension = 0.2;
    private static double damping = 0.9;
    private static double acceleration = 0.001;

    private static double offsetScale = 0.13;
    private double maxLevel;

    private long sampleCount;
    private double slope;
    private double intercept;

    private double level;
    private double speed;

    private float[] vertices = {
            -3.0f, 0.2f, 0.0f,
            3.0f, 0.2f, 0.0f,
            3.0f, -0.036f, 0.0f,
            -3.0f, -0.036f, 0.0f,

    };

    FloatBuffer vertexBuffer;

    public VolumeBarRenderer() {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);

        this.level = 0d;
        this.maxLevel = 1.0;

        this.intercept = 0;
        this.slope = 0;

        this.speed = baseSpeed;
    }

    /**
     * Until this runs, slope and intercept stay 0, so computeLevel returns 0 for any input and the
     * bar never appears.
     */
    public void setThreshold(int threshold) {
        // Example: threshold 0 gives sampleCount 10000.
        this.sampleCount = (threshold + 100) * 100;

        // damping × tension is 0.18, and sampleCount cancels out, so intercept is always
        // −0.18/0.82 × maxLevel ≈ −0.22. Slope is 0.2/(0.82 × sampleCount). The level is therefore
        // 0 at a mapped input of 0.9 × sampleCount and full at 5 × sampleCount. With threshold 0
        // these points are 9000 and 50000.
        this.intercept = -damping * tension * sampleCount * maxLevel / ((1 - damping * tension) * sampleCount);
        this.slope = tension * maxLevel / ((1 - damping * tension) * sampleCount);
    }

    public void setVolume(double volumeLevel) {
        // This uses the same (v + 100) × 100 mapping as setThreshold. With threshold 0, an input
        // of −10 maps to 9000, giving level 0, and an input of 400 maps to 50000, giving a full
        // bar.
        volumeLevel = (volumeLevel + 100) * 100;
        if (volumeLevel < 0) {
            volumeLevel = 0;
        }
        double level = computeLevel(volumeLevel);
        // Lower readings are dropped, so only onDrawFrame brings the bar down. A new peak restarts
        // the fall at baseSpeed.
        if (level < this.level) {
            return;
        }
        this.level = level;
        this.speed = baseSpeed;
    }

    private double computeLevel(double level) {
        double v = intercept + slope * level;
        if (v <= 0) {
            v = 0;
        }
        if (v >= maxLevel) {
            v = maxLevel;
        }
        return v;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glTranslatef(0.0f, 0.59f, -1.45f);

        // From level 1, speeds of 0.005, 0.006, 0.007 and so on empty the bar in 41 frames. Speed
        // stops growing once the level hits 0.
        this.level = this.level - speed;
        if (this.level <= 0) {
            this.level = 0;
        } else {
            speed = speed + acceleration;
        }

        // Scaling x by level shrinks the ±3 quad toward x = 0, so the bar widens and narrows
        // symmetrically about the centre.
        gl.glScalef((float) this.level, 1.0f, 1.0f);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnable(GL10.GL_LINE_SMOOTH);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glColor4f(MainActivity.pitchDimMin, MainActivity.pitchDimMid, MainActivity.pitchDimMax, 1.0f);
        // The vertex buffer holds four vertices, which form one rectangle as a triangle fan.
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, MainActivity.padLeft);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Width and height give the aspect ratio for the 45° field of view, with near and far
        // planes at 0.1 and 100.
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
