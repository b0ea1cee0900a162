/*
 * Abstract steps of one shader draw: program creation and handle lookup, then use, texture
 * binding, vertex setup and drawing, and undoing each of these. PassThroughFilter.draw calls the
 * per-draw hooks in that order, so subclasses override single steps and call super to keep the
 * rest.
 */
package com.ralvodor.livestream.qiniu.filter;

import android.content.Context;

import java.nio.FloatBuffer;

public abstract class GlFilter {

	protected abstract int createProgram(Context context);

	protected abstract void onInit();

	protected abstract void onBindTexture(int textureId);

	protected abstract void setVertexAttributes(float[] mvpMatrix, FloatBuffer posCoordBuffer, int posCoordCount,
			int posCoordStride, FloatBuffer texCoordBuffer, int texCoordStride);

	protected abstract void onDrawArrays(int firstCount, int numCount);

	protected abstract void disableAttributes();

	protected abstract void unbindTexture();

	protected abstract void useProgram();

	protected abstract void unuseProgram();
}
