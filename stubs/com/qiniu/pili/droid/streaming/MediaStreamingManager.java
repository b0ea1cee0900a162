/*
 * Stand-in for Qiniu PLDroid MediaStreaming (com.qiniu.pili.droid.streaming), which no registry
 * serves: there is no camera, encoder or RTMP server here, so the manager keeps the settings it is
 * given and reports the state changes a session goes through, without pushing any media.
 */
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

public class MediaStreamingManager {

    private AVCodecType codecType;
    private CameraStreamingSetting cameraSetting;
    private WatermarkSetting watermarkSetting;
    private StreamingProfile profile;
    private StreamStatusCallback statusCallback;
    private StreamingStateChangedListener stateListener;
    private boolean prepared, opened, streaming, muted, previewMirror, encodingMirror, light;
    private int zoom;
    private CameraStreamingSetting.VIDEO_FILTER_TYPE filter = CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_NONE;
    private CameraStreamingSetting.FaceBeautySetting beauty;
    private CameraStreamingSetting.CAMERA_FACING_ID facing = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;

    public MediaStreamingManager(Context context, GLSurfaceView preview, AVCodecType codecType) {
        this.codecType = codecType;
    }

    /**
     * Always returns true and only keeps the settings, ignoring the microphone setting, unlike the
     * SDK, which sets up the camera and encoder here.
     */
    public boolean prepare(CameraStreamingSetting cameraSetting, MicrophoneStreamingSetting microphoneSetting,
                           WatermarkSetting watermarkSetting, StreamingProfile profile) {
        this.cameraSetting = cameraSetting;
        this.watermarkSetting = watermarkSetting;
        this.profile = profile;
        if (cameraSetting != null) {
            this.filter = cameraSetting.getVideoFilter();
            this.beauty = cameraSetting.getFaceBeautySetting();
        }
        prepared = true;
        return true;
    }

    /**
     * The callback is stored but never called, unlike the SDK, which reports a StreamStatus at the
     * interval of the profile's StreamStatusConfig.
     */
    public void setStreamStatusCallback(StreamStatusCallback callback) {
        this.statusCallback = callback;
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        this.stateListener = listener;
    }

    public void setStreamingProfile(StreamingProfile profile) {
        this.profile = profile;
    }

    /** Opens the (absent) camera: the session goes through PREPARING to READY. */
    public boolean resume() {
        if (!prepared) {
            return false;
        }
        if (!opened) {
            opened = true;
            notifyState(StreamingState.PREPARING, null);
            notifyState(StreamingState.READY, null);
        }
        return true;
    }

    public void pause() {
        if (streaming) {
            stopStreaming();
        }
        opened = false;
    }

    public void destroy() {
        pause();
        prepared = false;
        stateListener = null;
        statusCallback = null;
    }

    /** Connects to the profile's publish URL; only an rtmp:// URL is accepted. */
    public boolean startStreaming() {
        if (!opened) {
            return false;
        }
        if (profile == null || profile.getPublishUrl() == null || !"rtmp".equals(profile.getPublishUrl().getScheme())) {
            notifyState(StreamingState.INVALID_STREAMING_URL, profile == null ? null : profile.getPublishUrl());
            return false;
        }
        // CONNECTING and STREAMING are both reported at once on the calling thread with no network
        // connection made, unlike the SDK, where STREAMING follows only after the RTMP connection
        // succeeds.
        notifyState(StreamingState.CONNECTING, null);
        streaming = true;
        notifyState(StreamingState.STREAMING, null);
        return true;
    }

    public boolean stopStreaming() {
        if (!streaming) {
            return false;
        }
        streaming = false;
        notifyState(StreamingState.SHUTDOWN, null);
        return true;
    }


    public void updateEncodingType(AVCodecType type) {
        this.codecType = type;
    }

    /** Hands back a frame of the requested size; with no camera it is blank. */
    public void captureFrame(int width, int height, FrameCapturedCallback callback) {
        if (callback != null) {
            callback.onFrameCaptured(opened ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : null);
        }
    }

    public void setVideoFilterType(CameraStreamingSetting.VIDEO_FILTER_TYPE type) {
        this.filter = type;
    }

    public void updateFaceBeautySetting(CameraStreamingSetting.FaceBeautySetting setting) {
        this.beauty = setting;
    }

    public void mute(boolean mute) {
        this.muted = mute;
    }

    public boolean setPreviewMirror(boolean mirror) {
        this.previewMirror = mirror;
        return true;
    }

    public boolean setEncodingMirror(boolean mirror) {
        this.encodingMirror = mirror;
        return true;
    }

    /** No camera, so no torch. */
    public boolean turnLightOn() {
        return false;
    }

    public boolean turnLightOff() {
        return false;
    }

    public boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID id) {
        this.facing = id;
        return true;
    }

    /** No camera, so no zoom. */
    public boolean isZoomSupported() {
        return false;
    }

    public int getMaxZoom() {
        return 0;
    }

    public void setZoomValue(int zoom) {
        this.zoom = zoom;
    }

    /**
     * Ignores the tap, unlike the SDK, which focuses the camera at that point.
     */
    public void doSingleTapUp(int x, int y) {
    }

    private void notifyState(StreamingState state, Object extra) {
        StreamingStateChangedListener l = stateListener;
        if (l != null) {
            l.onStateChanged(state, extra);
        }
    }
}
