/*
 * Binds the shared live-streaming screen to this app. The three share hooks forward their
 * arguments unchanged to ShareUtil for WeChat chat, WeChat Moments and QQ, passing the caller's
 * listener through. gotoLiveEnd opens LiveStreamEndActivity.
 */
package com.ralvodor.teacher.newteacher.livestream;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvodor.livestream.activity.business.LiveStreamingJiaYuanKanKanActivity;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.ShareUtil;
import com.umeng.socialize.UMShareListener;

public class LiveStreamingTeacherActivity extends LiveStreamingJiaYuanKanKanActivity {

    @Override
    public void shareWechat(String uri, String title, String text, String imageUri, UMShareListener callback) {
        ShareUtil.shareWeixinWithListener(this, uri, title, text, imageUri, callback);
    }

    @Override
    public void shareQuan(String uri, String title, String text, String imageUri, UMShareListener callback) {
        ShareUtil.shareWeixinCircleWithListener(
                this, uri, title, text, imageUri, callback);
    }

    @Override
    public void shareQQ(String uri, String title, String text, String imageUri, UMShareListener callback) {
        ShareUtil.shareQQWithListener(this, uri, title, text, imageUri, callback);
    }

    @Override
    public void gotoLiveEnd(Context context, Bundle extrasBundle) {
        // The extras are copied whole; LiveStreamEndActivity expects a LiveStreamEndBean under
        // INTENT_LIVE_STREAM_END and finishes at once without it.
        Intent intent = new Intent();
        intent.setClass(LiveStreamingTeacherActivity.this, LiveStreamEndActivity.class);
        intent.putExtras(extrasBundle);
        ActivityLauncher.startActivity(this, intent);
    }

}
