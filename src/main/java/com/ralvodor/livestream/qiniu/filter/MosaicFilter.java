/*
 * Pass-through variant that loads the mosaic fragment shader and sets its TexSize uniform to a
 * fixed 255 by 255 on every draw, after the base class has set the matrix and vertex attributes.
 */
package com.ralvodor.livestream.qiniu.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.ralvodor.livestream.R;
import com.ralvodor.livestream.qiniu.gl.GlUtil;

import java.nio.FloatBuffer;

public class MosaicFilter extends PassThroughFilter {
	/**
	 * Assigned from onInit during the superclass constructor, so it must stay without an
	 * initializer.
	 */
	private int texSizeHandle;

	private static final float texSize[] = new float[] { 255.0f, 255.0f };

	public MosaicFilter(Context context) {
		super(context);
	}

	@Override
	protected int createProgram(Context context) {
		return GlUtil.createProgram(context, R.raw.vertex_shader, R.raw.fragment_shader_mosaic);
	}

	@Override
	protected void onInit() {
		super.onInit();
		texSizeHandle = GLES20.glGetUniformLocation(program, "TexSize");
	}

	@Override
	protected void setVertexAttributes(float[] mvpMatrix, FloatBuffer posCoordBuffer, int posCoordCount, int posCoordStride,
									   FloatBuffer texCoordBuffer, int texCoordStride) {
		super.setVertexAttributes(mvpMatrix, posCoordBuffer, posCoordCount, posCoordStride, texCoordBuffer, texCoordStride);
		GLES20.glUniform2fv(texSizeHandle, 1, texSize, 0);
	}
}
