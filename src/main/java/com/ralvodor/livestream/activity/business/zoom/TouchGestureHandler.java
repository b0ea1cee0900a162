/*
 * Applies pinch zoom to a TXLivePusher immediately on every scale event and hands touches to the
 * TXCloudVideoView. maxZoom comes from setMaxZoom, or from the pusher on each onScale while it is
 * zero or negative.
 */
package com.ralvodor.livestream.activity.business.zoom;

import android.view.MotionEvent;

import com.ralvodor.util.AppLogger;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TouchGestureHandler implements ZoomListener {

    private TXLivePusher pusher;
    private int zoomValue = 0;
    private int maxZoom = 0;
    private TXCloudVideoView videoView;

    public TouchGestureHandler(TXLivePusher pusher, TXCloudVideoView videoView) {
        this.pusher = pusher;
        this.videoView = videoView;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if (videoView != null && event != null) {
            videoView.dispatchTouchEvent(event);
        }
        // Returns true, marking the touch as handled.
        return true;
    }

    @Override
    public boolean onScale(float factor) {
        if (maxZoom <= 0) {
            maxZoom = pusher.getMaxZoom();
        }

        // With maxZoom 5, factor 0.6 gives 3 and 1.5 gives 7, cut to 5. No rate limit applies
        // here, unlike StreamingZoomController.
        zoomValue = (int) (maxZoom * factor);
        zoomValue = Math.min(zoomValue, maxZoom);
        zoomValue = Math.max(0, zoomValue);

        AppLogger.logInfo((Object) ("zoom ongoing, scale: " + zoomValue + ",factor:" + factor + ",maxZoom:" + maxZoom));
        pusher.setZoom(zoomValue);
        return false;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

}
