/*
 * Final screen after publishing: it shows the share image from the publish bean and lets the user
 * share a link to WeChat, WeChat Moments or QQ. processBiz reads the bean, builds the share link,
 * title and image, and sets up a UMShareListener. On a successful share it asks the server to add
 * credit, using the first check-in and class ids. Closing by button or back posts CloseEditEvent
 * so the preview screen finishes too. onActivityResult is forwarded to UMShareAPI.
 */
package com.ralvodor.module.kuaixin;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ralvodor.activity.base.FrameMvpActivity;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.KuaixinEditBean;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.event.CloseEditEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.KuaixinPublishParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

public class KuaixinShareActivity extends FrameMvpActivity {

    private KuaixinPublishBean publishBean;
    private ViewHelper viewHolder;

    @Override
    protected void loadLayout() {
        View layout = getLayoutInflater().inflate(R.layout.kuaixin_share_activity, null);
        setContentView(layout);
        viewHolder = ViewHelper.from(layout)
                .setVisible(com.ralvodor.wallet.R.id.btn_commit, true)
                .setTextRes(com.ralvodor.wallet.R.id.title_bar_center_text, R.string.kuaixin_share_title)
                .setTextRes(com.ralvodor.wallet.R.id.btn_commit, R.string.close)
                .setOnClickListener(com.ralvodor.wallet.R.id.btn_commit, this)
                .setOnClickListener(R.id.img_share_wx, this)
                .setOnClickListener(R.id.img_share_wx_circle, this)
                .setOnClickListener(R.id.img_share_qq, this);
    }

    @Override
    protected void processBiz() {
        // The key matches KuaixinPreviewActivity.EXTRA_PUBLISH.
        publishBean = (KuaixinPublishBean) getIntent().getSerializableExtra("KuaixinPublishBean");

        shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            // A successful share sends the credit request built from publishBean's ids; the
            // server's answer is only parsed.
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                String checkinId = firstId(publishBean.checkinIds);
                String classId = firstId(publishBean.classIds);
                RequestParams params = new RequestParams();
                params.addParam("checkinId", checkinId);
                params.addParam("classId", classId);
                params.addParamValue("kid", publishBean.kid);
                params.addParamValue("timelineId", publishBean.timelineId);
                HttpClient.getInstance().request(R.string.h5_homeland_timeline_share_add_credit, params, new HttpCallback2() {
                    @Override
                    public void onSuccess(int code, String data) {
                        KuaixinPublishParseBean parseBean = GsonUtil.fromJson(data, KuaixinPublishParseBean.class);
                        if (parseBean != null) {
                            if (parseBean.delta > 0) {
                            }
                        }
                    }
                });
                AppLogger.logInfo(share_media + "");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                AppLogger.logInfo(share_media + "", throwable);
                // Only errors close the progress dialog here; after success or cancel, onPause
                // closes it instead.
                DialogUtil.dismissProgressDialog();
                ToastUtils.showToast(KuaixinShareActivity.this, getString(com.ralvodor.wallet.R.string.share_error));
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                AppLogger.logInfo(share_media + "");
            }
        };
        if (publishBean != null) {
            viewHolder.setImageUrl(R.id.share_layout, publishBean.sharePath);
            // Each share button does nothing while this link is null or empty.
            shareLink = new KuaixinApi().getShareUrl(this, publishBean.kid, publishBean.timelineId);
            shareImageUrl = publishBean.sharePath;
            shareTitle = publishBean.title;
            kindergartenName = publishBean.kindergartenName;

            // content is parsed as a JSON list of ItemBean; the first item with a non-empty
            // thumbnail becomes the share image, and a parse error keeps sharePath.
            try {
                List<KuaixinEditBean.ItemBean> list = (List<KuaixinEditBean.ItemBean>) GsonUtil.listFromJson(publishBean.content,
                        new TypeToken<List<KuaixinEditBean.ItemBean>>() {
                        }.getType());
                if (list != null && !list.isEmpty()) {
                    for (KuaixinEditBean.ItemBean i : list) {
                        if (i != null && !TextUtils.isEmpty(i.getThumbnail())) {
                            shareImageUrl = i.getThumbnail();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ralvodor.wallet.R.id.btn_commit:
                finishShare();
                break;
            case R.id.img_share_wx_circle:
                if (!TextUtils.isEmpty(shareLink)) {
                    // Each share button shows a loading dialog, records an analytics event and
                    // starts the share with the same link, title, image and name.
                    DialogUtil.showProgressDialog(KuaixinShareActivity.this, getString(com.ralvodor.wallet.R.string.loading));
                    UmengUtils.trackEventSafely(this, getString(R.string.event_article_share_friends));
                    ShareUtil.shareWeixinCircleWithListener(this, shareLink, shareTitle, shareImageUrl, kindergartenName, shareListener);
                }
                break;

            case R.id.img_share_wx:
                if (!TextUtils.isEmpty(shareLink)) {
                    DialogUtil.showProgressDialog(KuaixinShareActivity.this, getString(com.ralvodor.wallet.R.string.loading));
                    UmengUtils.trackEventSafely(this, getString(R.string.event_article_share_wechat));
                    ShareUtil.shareWeixinWithListener(this, shareLink, shareTitle, shareImageUrl, kindergartenName, shareListener);
                }
                break;

            case R.id.img_share_qq:
                if (!TextUtils.isEmpty(shareLink)) {
                    DialogUtil.showProgressDialog(KuaixinShareActivity.this, getString(com.ralvodor.wallet.R.string.loading));
                    UmengUtils.trackEventSafely(this, getString(R.string.event_article_share_qq));
                    ShareUtil.shareQQWithListener(this, shareLink, shareTitle, shareImageUrl, kindergartenName, shareListener);
                }
                break;

        }
    }

    @Override
    protected void onPause() {
        // Closes any loading dialog when the share app takes over.
        DialogUtil.dismissProgressDialog();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back acts like the close button, so the preview screen is closed too.
        finishShare();
    }

    private void finishShare() {
        UmengUtils.trackEventSafely(KuaixinShareActivity.this, getString(R.string.event_kinder_article_close));
        EventBus.post(new CloseEditEvent());
        finish();
    }

    /**
     * Returns the part before the first comma: "12,34" gives "12", while null or "" gives "".
     */
    private String firstId(String ids) {
        if (ids == null) {
            return "";
        } else {
            return ids.split(",")[0];
        }
    }

    /**
     * Filled in by processBiz from publishBean and read by the share buttons.
     */
    String shareLink;
    String shareTitle;
    String shareImageUrl;
    String kindergartenName;
    private UMShareListener shareListener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the share SDK receive the result from the share app so its listener callbacks can
        // run.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
