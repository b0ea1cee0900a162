/*
 * Pass-through shader variant that loads the beauty fragment shader and sets a fixed
 * singleStepOffset uniform of (2/90, 2/160) on every draw, after the base class has set the matrix
 * and vertex attributes.
 */
package com.ralvodor.livestream.qiniu.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.ralvodor.livestream.R;
import com.ralvodor.livestream.qiniu.gl.GlUtil;

import java.nio.FloatBuffer;

public class BeautyFilter extends PassThroughFilter {
	/**
	 * Set in onInit, which runs inside the superclass constructor; giving this field an
	 * initializer would overwrite that handle afterwards.
	 */
	private int singleStepHandle;

	private final float[] stepOffset = new float[] { 2f, 2f };

	public BeautyFilter(Context context) {
		super(context);
		stepOffset[0] /= 90.0f;
		stepOffset[1] /= 160.0f;
	}

	@Override
	protected int createProgram(Context context) {
		return GlUtil.createProgram(context, R.raw.vertex_shader, R.raw.fragment_shader_beauty);
	}

	@Override
	protected void onInit() {
		super.onInit();
		singleStepHandle = GLES20.glGetUniformLocation(program, "singleStepOffset");
	}

	@Override
	protected void setVertexAttributes(float[] mvpMatrix, FloatBuffer posCoordBuffer, int posCoordCount, int posCoordStride,
									   FloatBuffer texCoordBuffer, int texCoordStride) {
		super.setVertexAttributes(mvpMatrix, posCoordBuffer, posCoordCount, posCoordStride, texCoordBuffer, texCoordStride);
		GLES20.glUniform2fv(singleStepHandle, 1, stepOffset, 0);
	}

}
