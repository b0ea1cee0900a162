/*
 * Builds GLES 2.0 objects for the stream filters. createProgram reads two raw resources as UTF-8
 * text, compiles each one with loadShader and links them, and returns 0 on any compile or link
 * failure. createTexture makes one linearly filtered, edge-clamped texture for a given target.
 * checkGlError turns a pending GL error into a RuntimeException and runs after the create calls.
 * Every GL call here needs a current GL context on the calling thread.
 */
package com.ralvodor.livestream.qiniu.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * GL helpers for the live-stream filters: programs built from raw shader resources, textures,
 * and error checks.
 */
public class GlUtil {

    private static final String TAG = "GlUtil";

    public static int createProgram(Context context, int vertexRes, int fragmentRes) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, readRaw(context, vertexRes));
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, readRaw(context, fragmentRes));
        // Both shaders are compiled before this check, so both failures get logged; 0 is never a
        // valid GL object name, which makes it the failure value for callers.
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        checkGlError("glCreateProgram");
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * The texture is left bound to target on return, so the caller's next texture calls on that
     * target apply to it.
     */
    public static int createTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        checkGlError("glGenTextures");
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // GLES 2.0 accepts non-power-of-two textures only with clamp-to-edge wrapping.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameter");
        return textures[0];
    }

    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            // glGetError reports one flag per call; for example GL_INVALID_ENUM (0x500) gives
            // "glCreateProgram: glError 0x500".
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        checkGlError("glCreateShader type=" + type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static String readRaw(Context context, int resId) {
        InputStream in = context.getResources().openRawResource(resId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop; each pass copies only
            // the n bytes actually read.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // The stream is closed on both the success and the failure path; a failure while
            // closing is dropped.
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
