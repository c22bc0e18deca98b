/*
 * Chooses the EGL frame-buffer config for a GLSurfaceView from the sizes given to the constructor.
 * chooseConfig asks EGL twice: first only for how many configs meet the attribute list, then for
 * an array of that size. It then scans the array for a config whose colour and alpha sizes equal
 * the request and whose depth and stencil are at least as large. If none qualifies, it falls back
 * to the first config EGL returned.
 */
package com.tuner.app.egl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an EGL config with exactly the requested channel, depth and stencil sizes, or the first
 * config EGL offers for at least those sizes when none matches exactly.
 */
public class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {

    private final int redSize;
    private final int greenSize;
    private final int blueSize;
    private final int alphaSize;
    private final int depthSize;
    private final int stencilSize;
    private final int samples;

    public EglConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize,
                            int depthSize, int stencilSize, int samples) {
        this.redSize = redSize;
        this.greenSize = greenSize;
        this.blueSize = blueSize;
        this.alphaSize = alphaSize;
        this.depthSize = depthSize;
        this.stencilSize = stencilSize;
        this.samples = samples;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // Multisampling is requested only when samples is above zero; EGL_NONE must close the
        // list.
        int[] attributes = {
                EGL10.EGL_RED_SIZE, redSize,
                EGL10.EGL_GREEN_SIZE, greenSize,
                EGL10.EGL_BLUE_SIZE, blueSize,
                EGL10.EGL_ALPHA_SIZE, alphaSize,
                EGL10.EGL_DEPTH_SIZE, depthSize,
                EGL10.EGL_STENCIL_SIZE, stencilSize,
                EGL10.EGL_SAMPLE_BUFFERS, samples > 0 ? 1 : 0,
                EGL10.EGL_SAMPLES, samples,
                EGL10.EGL_NONE
        };
        int[] count = new int[1];
        // A null array with size 0 makes EGL write only the match count into count[0]; no match
        // throws instead of returning null.
        if (!egl.eglChooseConfig(display, attributes, null, 0, count) || count[0] <= 0) {
            throw new IllegalArgumentException("No EGL config matches the requested sizes");
        }
        EGLConfig[] configs = new EGLConfig[count[0]];
        // Same attribute list as the count call, so the array is filled with the configs just
        // counted.
        egl.eglChooseConfig(display, attributes, configs, configs.length, count);
        for (EGLConfig config : configs) {
            // EGL treats sizes as minimums, so a request for 8-8-8 with alpha 0 may list an
            // 8-8-8-8 config first; the exact test skips it, while depth and stencil may exceed
            // the request.
            if (attribute(egl, display, config, EGL10.EGL_RED_SIZE) == redSize
                    && attribute(egl, display, config, EGL10.EGL_GREEN_SIZE) == greenSize
                    && attribute(egl, display, config, EGL10.EGL_BLUE_SIZE) == blueSize
                    && attribute(egl, display, config, EGL10.EGL_ALPHA_SIZE) == alphaSize
                    && attribute(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= depthSize
                    && attribute(egl, display, config, EGL10.EGL_STENCIL_SIZE) >= stencilSize) {
                return config;
            }
        }
        return configs[0];
    }

    /**
     * A failed query reads as 0, which passes a >= test only when the requested size is 0.
     */
    private int attribute(EGL10 egl, EGLDisplay display, EGLConfig config, int name) {
        int[] value = new int[1];
        if (egl.eglGetConfigAttrib(display, config, name, value)) {
            return value[0];
        }
        return 0;
    }
}
