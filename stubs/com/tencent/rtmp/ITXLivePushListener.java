/*
 * Stand-in for Tencent LiteAVSDK live push (com.tencent.rtmp), which no registry serves: there is
 * no camera, encoder or RTMP server here, so the pusher keeps its settings and reports the events
 * a push session raises, without sending any media.
 */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
