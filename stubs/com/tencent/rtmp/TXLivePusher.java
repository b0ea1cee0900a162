/*
 * Stand-in for Tencent LiteAVSDK live push (com.tencent.rtmp), which no registry serves: there is
 * no camera, encoder or RTMP server here, so the pusher keeps its settings and reports the events
 * a push session raises, without sending any media.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    /** The SDK event a session raises here once it pushes. */
    public static final int PUSH_EVT_PUSH_BEGIN = 1002;

    private TXLivePushConfig config = new TXLivePushConfig();
    private ITXLivePushListener listener;
    private TXCloudVideoView preview;
    private String url;
    private boolean pushing, paused;
    private int renderRotation, videoQuality, zoom;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        this.preview = view;
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        this.preview = null;
    }

    /** Starts pushing to an rtmp:// URL: 0 and a PUSH_BEGIN event, or -1 for any other URL. */
    public int startPusher(String url) {
        if (url == null || !url.startsWith("rtmp://")) {
            return -1;
        }
        this.url = url;
        pushing = true;
        paused = false;
        if (listener != null) {
            Bundle param = new Bundle();
            param.putString("EVT_MSG", "已经与服务器握手完毕,开始推流");
            listener.onPushEvent(PUSH_EVT_PUSH_BEGIN, param);
        }
        return 0;
    }

    public void stopPusher() {
        pushing = false;
        url = null;
    }

    public void pausePusher() {
        paused = true;
    }

    public void resumePusher() {
        paused = false;
    }


    public void setRenderRotation(int rotation) {
        this.renderRotation = rotation;
    }

    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
        this.videoQuality = quality;
    }

    public boolean stopBGM() {
        return true;
    }

    public void stopScreenCapture() {
    }

    /** No camera, so no zoom. */
    public int getMaxZoom() {
        return 0;
    }

    public boolean setZoom(int value) {
        if (value < 0 || value > getMaxZoom()) {
            return false;
        }
        this.zoom = value;
        return true;
    }
}
