/*
 * Stand-in for Tencent LiteAVSDK live push (com.tencent.rtmp), which no registry serves: there is
 * no camera, encoder or RTMP server here, so the pusher keeps its settings and reports the events
 * a push session raises, without sending any media.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.liteav.renderer.TXCGLSurfaceView;

public class TXCloudVideoView extends FrameLayout {
    private TXCGLSurfaceView surfaceView;

    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new TXCGLSurfaceView(context);
        addView(surfaceView);
    }

    public TXCGLSurfaceView getGLSurfaceView() {
        return surfaceView;
    }

    public void onDestroy() {
        removeAllViews();
        surfaceView = null;
    }
}
