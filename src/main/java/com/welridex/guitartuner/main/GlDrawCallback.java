/*
 * Callback given the GL10 handle to issue OpenGL ES drawing calls.
 */
package com.welridex.guitartuner.main;

import javax.microedition.khronos.opengles.GL10;

public interface GlDrawCallback {
	public void draw(GL10 gl);
}
