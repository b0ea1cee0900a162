/*
 * Stand-in for Tencent LiteAVSDK live push (com.tencent.rtmp), which no registry serves: there is
 * no camera, encoder or RTMP server here, so the pusher keeps its settings and reports the events
 * a push session raises, without sending any media.
 */
package com.tencent.liteav.renderer;

import android.content.Context;
import android.opengl.GLSurfaceView;

/** The GL surface a TXCloudVideoView renders the preview on. */
public class TXCGLSurfaceView extends GLSurfaceView {
    public TXCGLSurfaceView(Context context) {
        super(context);
    }
}
