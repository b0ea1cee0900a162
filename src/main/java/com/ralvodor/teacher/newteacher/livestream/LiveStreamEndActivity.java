/*
 * Shows the end-of-broadcast screen. initData reads a LiveStreamEndBean from the launching intent
 * and keeps its programme-list and share URLs, and the close button calls finish. finish is
 * overridden so that, before closing, each non-empty URL is handed to ProtocolRouter, with
 * autoplay=true appended to the share URL. A missing bean makes initData finish at once while both
 * URLs are still null, so no routing happens then.
 */
package com.ralvodor.teacher.newteacher.livestream;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.live.LiveStreamEndBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.ToastUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class LiveStreamEndActivity extends ModuleBaseActivity {

    private TextView closeButton;

    private String shareUrl;
    private String programmeListUrl;
    /**
     * Reports only share failures, with a toast; start, result and cancel callbacks do nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ToastUtils.showToastRes(LiveStreamEndActivity.this, R.string.bm_live_stream_share_failed);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    @Override
    protected void initParams() {
        setContentView(R.layout.bm_live_stream_activity_stream_end);
    }

    @Override
    protected void initViews() {
        closeButton = (TextView) findViewById(R.id.btn_close);
    }

    @Override
    protected void initListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void finish() {
        // Every close, whether from the close button or from initData's early exit, passes through
        // here, so routing depends only on which URLs were stored.
        if (!TextUtils.isEmpty(programmeListUrl)) {
            ProtocolRouter.createIntent(this, programmeListUrl);
        }
        if (!TextUtils.isEmpty(shareUrl)) {
            // appendQueryParameter adds to any existing query, so a share URL ending in ?id=5
            // becomes ?id=5&autoplay=true.
            ProtocolRouter.createIntent(this, Uri.parse(shareUrl).buildUpon().appendQueryParameter("autoplay", "true").build().toString());
        }
        super.finish();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        LiveStreamEndBean model = (LiveStreamEndBean) intent.getSerializableExtra("INTENT_LIVE_STREAM_END");
        if (model != null) {
            // A null picUrl is replaced with an empty string so later readers of the bean get a
            // non-null value.
            if (model.data.picUrl == null) {
                model.data.picUrl = "";
            }

            shareUrl = model.data.shareUrl;
            programmeListUrl = model.data.programmeListPageUrl;
        } else {
            finish();
        }
    }

    @Override
    public void refresh(Object... params) {
    }

    private String formatNonNegative(int value) {
        // Clamps negatives to zero before formatting: -3 yields "0" and 12 yields "12".
        return String.valueOf(value < 0 ? 0 : value);
    }

    /**
     * Returns an empty string for a null or empty URL; otherwise appends a fromShare parameter
     * whose value comes from a string resource, logs the resulting URL and returns it.
     */
    private String buildShareLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        Uri liveShareUri = Uri.parse(url);
        String fromShare = getString(R.string.event_Tv_Share_Link_Teacher);
        Uri shareUri = liveShareUri.buildUpon().appendQueryParameter("fromShare", fromShare).build();

        url = shareUri.toString();
        AppLogger.logError(url);

        return url;
    }
}
