/*
 * Supplies LiveStreamingView as the streaming view for activities built on LiveStreamingActivity.
 * The class is abstract, so concrete subclasses provide everything else.
 */
package com.ralvodor.livestream.activity.business;

import android.content.Context;

import com.ralvodor.livestream.activity.LiveStreamingActivity;
import com.ralvodor.livestream.activity.business.ui.LiveStreamingView;
import com.ralvodor.sharelibrary.livestream.LiveStreamView;

/**
 * 用户直播playerActivity
 */

public abstract class LiveStreamingJiaYuanKanKanActivity extends LiveStreamingActivity {

    /**
     * 获取一个视频view
     *
     * @param context 上下文Context
     */
    @Override
    protected LiveStreamView createStreamingView(Context context) {
        return new LiveStreamingView(context);
    }
}
