/*
 * Contract for drawing a textured triangle strip from caller-supplied buffers, matrix and texture,
 * plus sizing, texture target and release.
 */
package com.ralvodor.livestream.qiniu.filter;

import java.nio.FloatBuffer;

public interface FrameRenderer {
	void draw(float[] mvpMatrix, FloatBuffer posCoordBuffer, int firstCount, int numCount, int posCoordCount, int posCoordStride,
			FloatBuffer texCoordBuffer, int textureId, int texCoordStride);

	void setSize(int width, int height);

	int getTextureTarget();

	void release();
}
