/*
 * Draws an external OES texture unchanged through a shader program onto the current framebuffer.
 * The constructor builds the program through the overridable createProgram and then resolves
 * shader locations in onInit, so subclasses swap the fragment shader and add uniforms by
 * overriding those two. draw runs the GlFilter hooks in a fixed order: use program, bind texture,
 * set attributes, clear and draw, then disable attributes, unbind and unuse the program.
 */
package com.ralvodor.livestream.qiniu.filter;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.ralvodor.livestream.R;
import com.ralvodor.livestream.qiniu.gl.GlUtil;

import java.nio.FloatBuffer;

public class PassThroughFilter extends GlFilter implements FrameRenderer {
	protected int program;
	protected int width;
	protected int height;
	private int mvpMatrixHandle;
	private int texCoordHandle;
	private int positionHandle;
	private int textureHandle;

	public PassThroughFilter(Context context) {
		// Both calls are virtual and run before any subclass constructor body or field
		// initializer, so overrides must not rely on subclass fields set in either.
		program = createProgram(context);
		if (program == 0) {
			throw new RuntimeException("Unable to create program");
		}
		onInit();
	}

	@Override
	public int getTextureTarget() {
		return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
	}

	@Override
	public void setSize(int width, int height) {
		// Zero sizes and unchanged sizes are ignored, leaving the last valid size in place.
		if (width == 0 || height == 0 || (width == this.width && height == this.height)) {
			return;
		}

		this.width = width;
		this.height = height;
	}

	@Override
	protected int createProgram(Context context) {
		return GlUtil.createProgram(context, R.raw.vertex_shader, R.raw.fragment_shader_no_filter);
	}

	@Override
	protected void onInit() {
		textureHandle = GLES20.glGetUniformLocation(program, "uTexture");
		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
		texCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
	}

	@Override
	public void draw(float[] mvpMatrix, FloatBuffer posCoordBuffer, int firstCount, int numCount, int posCoordCount, int posCoordStride,
			FloatBuffer texCoordBuffer, int textureId, int texCoordStride) {
		GlUtil.checkGlError("draw start");
		useProgram();

		onBindTexture(textureId);
		setVertexAttributes(mvpMatrix, posCoordBuffer, posCoordCount, posCoordStride, texCoordBuffer, texCoordStride);
		onDrawArrays(firstCount, numCount);
		disableAttributes();
		unbindTexture();

		unuseProgram();
	}

	@Override
	protected void useProgram() {
		GLES20.glUseProgram(program);
	}

	@Override
	protected void onBindTexture(int textureId) {
		// bind the texture
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(getTextureTarget(), textureId);
		// Sampler uTexture reads texture unit 0, leaving other units free for subclasses to bind
		// more textures.
		GLES20.glUniform1i(textureHandle, 0);
	}

	@Override
	protected void setVertexAttributes(float[] mvpMatrix, FloatBuffer posCoordBuffer, int posCoordCount, int posCoordStride,
			FloatBuffer texCoordBuffer, int texCoordStride) {
		// update any matrices
		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
		// set the position vertext buffer
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glVertexAttribPointer(positionHandle, posCoordCount, GLES20.GL_FLOAT, false, posCoordStride, posCoordBuffer);
		// set the texture vertext buffer
		GLES20.glEnableVertexAttribArray(texCoordHandle);
		// Texture coordinates are always read as two floats per vertex, while positions use
		// posCoordCount components.
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, texCoordStride, texCoordBuffer);
	}

	@Override
	protected void onDrawArrays(int firstCount, int numCount) {
		// Each draw first clears the colour buffer to opaque black, so the strip replaces whatever
		// was drawn before.
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, firstCount, numCount);
	}

	@Override
	protected void disableAttributes() {
		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDisableVertexAttribArray(texCoordHandle);
	}

	@Override
	protected void unbindTexture() {
		GLES20.glBindTexture(getTextureTarget(), 0);
	}

	@Override
	protected void unuseProgram() {
		GLES20.glUseProgram(0);
	}

	@Override
	public void release() {
		GLES20.glDeleteProgram(program);
		// After release the filter must not draw again, since program no longer names a valid
		// program.
		program = -1;
	}
}
