/*
 * Stand-in for Tencent LiteAVSDK live push (com.tencent.rtmp), which no registry serves: there is
 * no camera, encoder or RTMP server here, so the pusher keeps its settings and reports the events
 * a push session raises, without sending any media.
 */
package com.tencent.rtmp;

import android.graphics.Bitmap;

/**
 * Keeps each push setting in a package-private field that its setter overwrites; TXLivePusher here
 * only stores the config object and never reads these fields, so, unlike the LiteAV SDK, no
 * setting changes how a session behaves.
 */
public class TXLivePushConfig {
    int homeOrientation, customModeType, pauseTime, pauseFps, pauseFlag, videoFPS, hardwareAcceleration, videoResolution;
    int beautyStyle, beautyLevel, whiteningLevel;
    boolean nearestIP, autoAdjustBitrate, frontCamera, touchFocus;
    Bitmap pauseImg, watermark;
    float watermarkX, watermarkY, watermarkWidth;

    public void setHomeOrientation(int orientation) {
        this.homeOrientation = orientation;
    }

    public void setCustomModeType(int type) {
        this.customModeType = type;
    }

    public void setPauseImg(int time, int fps) {
        this.pauseTime = time;
        this.pauseFps = fps;
    }

    public void setPauseImg(Bitmap bitmap) {
        this.pauseImg = bitmap;
    }

    public void setPauseFlag(int flag) {
        this.pauseFlag = flag;
    }

    public void enableNearestIP(boolean enable) {
        this.nearestIP = enable;
    }

    public void setAutoAdjustBitrate(boolean enable) {
        this.autoAdjustBitrate = enable;
    }

    public void setFrontCamera(boolean front) {
        this.frontCamera = front;
    }

    public void setTouchFocus(boolean touchFocus) {
        this.touchFocus = touchFocus;
    }

    public void setVideoFPS(int fps) {
        this.videoFPS = fps;
    }

    public void setHardwareAcceleration(int mode) {
        this.hardwareAcceleration = mode;
    }

    public void setBeautyFilter(int style, int beauty, int whitening) {
        this.beautyStyle = style;
        this.beautyLevel = beauty;
        this.whiteningLevel = whitening;
    }

    public void setVideoResolution(int resolution) {
        this.videoResolution = resolution;
    }

    public void setWatermark(Bitmap watermark, float x, float y, float width) {
        this.watermark = watermark;
        this.watermarkX = x;
        this.watermarkY = y;
        this.watermarkWidth = width;
    }
}
