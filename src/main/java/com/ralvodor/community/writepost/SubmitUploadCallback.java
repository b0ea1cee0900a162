/*
 * Runs when the media batch finishes: it copies uploaded URLs and metadata into the post's image
 * and video beans, serializes the bean list to JSON with Gson and sends it through the presenter's
 * sender. SubmitPostCallback handles the reply. An upload error dismisses the progress and shows
 * the send-failed toast.
 */
package com.ralvodor.community.writepost;

import android.text.TextUtils;

import com.ralvodor.community.R;
import com.ralvodor.sharelibrary.bean.community.RichTextBean;
import com.ralvodor.upload.general.UploadBean;
import com.ralvodor.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/* package */ class SubmitUploadCallback extends PostPresenterImpl.UploadCallback {
    final PostPresenterImpl presenter;
    final List richTextBeans;
    final String title;

    /* package */ SubmitUploadCallback(PostPresenterImpl presenter, List uploadResults, List richTextBeans, String title) {
        // UploadCallback is a non-static inner class, so its constructor must be called on an
        // enclosing PostPresenterImpl instance.
        presenter.super(uploadResults);
        this.presenter = presenter;
        this.richTextBeans = richTextBeans;
        this.title = title;
    }

    @Override
    public void onSuccess(List<UploadBean> uploadBeans) {
        List<RichTextBean> results = getRichTextBeans();
        // A null list leaves nothing to serialize, so the error toast is shown and the progress
        // dismissed without sending.
        if (null == results) {
            presenter.view.showBeiliaoToast(R.string.bm_community_write_post_error_content_unknown);
            presenter.view.dismissProgress();
        } else {

            // When built by submitPost, richTextBeans and results are the same list, so the fields
            // filled in here appear in the JSON below.
            matchUploadResults(richTextBeans, uploadBeans);
            String content = GsonUtil.toJson(results);
            int sendPostAction = presenter.view.getSendPostAction();
            presenter.postSender.sendPost(
                    sendPostAction,
                    presenter.getTitle(),
                    title,
                    content,
                    new SubmitPostCallback(this)
            );
        }
    }

    /**
     * Pairs the i-th media bean with the i-th upload result and stops at the shorter list. When
     * the paths at an index differ, every result with the bean's path is applied instead, and if
     * several match, the last one wins. Example: beans [image a, video b] with results [b, a] are
     * both filled through the path search.
     */
    private void matchUploadResults(List<RichTextBean> richTextBeans, List<UploadBean> uploadResults) {
        if (null == richTextBeans || null == uploadResults) {
            return;
        }

        List<RichTextBean> beans = new ArrayList<>();
        for (RichTextBean richTextBean : richTextBeans) {
            if (richTextBean.isImage() || richTextBean.isVideo()) {
                beans.add(richTextBean);
            }
        }
        int beanCount = beans.size();
        int resultCount = uploadResults.size();
        for (int i = 0; i < beanCount && i < resultCount; i++) {
            RichTextBean richTextBean = beans.get(i);
            UploadBean uploadBean = uploadResults.get(i);
            if (richTextBean.isText()) {
                continue;
            }
            if (!TextUtils.equals(richTextBean.originalPath, uploadBean.originalPath)) {
                applyUploadResults(richTextBean, uploadResults);
            } else {
                applyUploadResult(richTextBean, uploadBean);
            }
        }
    }

    private void applyUploadResults(RichTextBean richTextBean, List<UploadBean> uploadResults) {
        if (null == richTextBean || null == uploadResults) {
            return;
        }
        for (UploadBean uploadBean : uploadResults) {
            if (TextUtils.equals(richTextBean.originalPath, uploadBean.originalPath)) {
                applyUploadResult(richTextBean, uploadBean);
            }
        }
    }

    private void applyUploadResult(RichTextBean richTextBean, UploadBean uploadBean) {
        if (richTextBean.isImage()) {
            applyImageResult(richTextBean, uploadBean);
        } else if (richTextBean.isVideo()) {
            applyVideoResult(richTextBean, uploadBean);
        }
    }

    private void applyImageResult(RichTextBean richTextBean, UploadBean uploadBean) {
        richTextBean.url = uploadBean.mediaUploadedUrl;
        richTextBean.size = uploadBean.getSize();
    }

    private void applyVideoResult(RichTextBean richTextBean, UploadBean uploadBean) {
        richTextBean.url = uploadBean.mediaUploadedUrl;
        // Videos store the upload bean's size in originalDefinition, where images store it in
        // size.
        richTextBean.originalDefinition = uploadBean.getSize();
        richTextBean.thumbUrl = uploadBean.videoThumbUrl;
        richTextBean.duration = uploadBean.videoDuration;
        richTextBean.videoSize = uploadBean.mediaFileSize;
    }

    @Override
    public void onError(int errorCode, String errorInfo) {
        presenter.view.dismissProgress();
        presenter.view.showBeiliaoToast(R.string.bm_community_write_post_send_failed);
    }
}
