/*
 * Validates a new post, uploads its media through an upload queue tied to this presenter, and
 * hands the finished batch to SubmitUploadCallback, which fills in uploaded URLs and sends the
 * post. Progress is shown when submitPost starts. It is dismissed on each early exit here, or
 * later by the callbacks. The view and postSender fields are package-visible because those
 * callbacks reach them through the presenter.
 */
package com.ralvodor.community.writepost;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.community.R;
import com.ralvodor.sharelibrary.base.SimpleRequestCallback;
import com.ralvodor.sharelibrary.bean.community.RichTextBean;
import com.ralvodor.upload.general.UploadBean;
import com.ralvodor.upload.general.UploadManager2;
import com.ralvodor.upload.general.UploadQueue;
import com.easemob.util.NetUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostPresenterImpl implements PostContract.PostPresenter {
    private Context context;
    private String title;
    PostContract.PostView view;
    PostContract.PostSender postSender;
    private UploadQueue uploadManager;

    PostPresenterImpl(Context context, PostContract.PostView view) {
        this.context = context;
        this.view = view;
        postSender = new HttpPostSender();

        // The queue is looked up by this object's hashCode and started at once, so uploadImage and
        // uploadVideo can add files before submitPost runs.
        uploadManager = UploadManager2.getInstance().getQueue(Integer.valueOf(this.hashCode()));
        uploadManager.start();
    }

    @Override
    public void submitPost(String title, List<RichTextBean> content) {
        view.showProgress();

        // Each early return dismisses the progress shown just above, so the view is not left
        // spinning.
        if (!NetUtils.hasNetwork(context)) {
            view.dismissProgress();
            view.showBeiliaoToast(R.string.bm_community_write_post_send_failed_no_network);
            return;
        }

        boolean validInput = validateInput(title, content);
        if (!validInput) {
            view.dismissProgress();
            return;
        }

        // uploadResults and content are the same list, so the URL updates SubmitUploadCallback
        // makes land in the beans it later serializes.
        List<RichTextBean> uploadResults = content;
        final SubmitUploadCallback callback = new SubmitUploadCallback(this, uploadResults, content, title);

        // Entries are then added in content order, type 0 for images and 1 for videos.
        // SubmitUploadCallback pairs results back by that order and falls back to matching paths.
        uploadManager.clear();

        for (RichTextBean richTextBean : content) {
            if (richTextBean.isImage()) {
                uploadManager.add(UploadBean.build(richTextBean.originalPath, 0));
            } else if (richTextBean.isVideo()) {
                uploadManager.add(UploadBean.build(richTextBean.originalPath, 1));
            }
        }
        uploadManager.setBatchCallback(callback);
        uploadManager.finish();
    }

    /**
     * Shows one toast for the first rule broken and returns false. Titles must be 2 to 20
     * characters. Text beans must hold 4 to 5000 non-whitespace characters in total, and media
     * beans add nothing to that count. Example: text a b\nc counts 3 and fails as too short.
     */
    private boolean validateInput(String title, List<RichTextBean> content) {
        final int titleLength = getStringLengthSafedly(title);
        if (titleLength == 0) {
            view.showBeiliaoToast(R.string.bm_community_write_post_error_title_empty);
        } else if (titleLength < 2) {
            view.showBeiliaoToast(R.string.bm_community_write_post_error_title_less);
        } else if (titleLength > 20) {
            view.showBeiliaoToast(R.string.bm_community_write_post_error_title_more);
        } else {
            int contentLength = 0;
            int imageCount = 0;
            if (null != content && !content.isEmpty()) {
                for (RichTextBean richTextBean : content) {
                    if (richTextBean.isText()) {
                        String value = richTextBean.content;
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                // Matches whitespace runs, including empty matches, so replaceAll
                                // removes every whitespace character; a b\nc becomes abc.
                                String p = "\\s*|\t|\r|\n";
                                Pattern pattern = Pattern.compile(p);
                                Matcher m = pattern.matcher(value);
                                String strNoBlank = m.replaceAll("");
                                strNoBlank = strNoBlank.trim();
                                contentLength += strNoBlank.length();
                            } catch (Exception e) {
                                e.printStackTrace();
                                contentLength += value.length();
                            }
                        }
                    } else {
                        imageCount++;
                    }
                }
            }
            if (contentLength < 4) {
                view.showBeiliaoToast(R.string.bm_community_write_post_error_content_less);
            } else if (contentLength > 5000) {
                view.showBeiliaoToast(R.string.bm_community_write_post_error_content_more);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Null counts as length 0, so a missing title gets the empty-title toast.
     */
    private int getStringLengthSafedly(String text) {
        int result = 0;
        if (text == null) {
            result = 0;
        } else {
            result = text.length();
        }
        return result;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void uploadImage(String path) {
        uploadManager.add(UploadBean.build(path, 0));
    }

    @Override
    public void uploadVideo(String path) {
        uploadManager.add(UploadBean.build(path, 1));
    }

    @Override
    public void cancelUploads() {
        uploadManager.reset();
    }

    /**
     * Carries the bean list that receives the uploaded URLs. As a non-static inner class it needs
     * an enclosing presenter, which SubmitUploadCallback supplies.
     */
    class UploadCallback extends SimpleRequestCallback<List<UploadBean>> {
        private final List<RichTextBean> richTextBeans;

        public UploadCallback(List<RichTextBean> richTextBeans) {
            this.richTextBeans = richTextBeans;
        }

        public List<RichTextBean> getRichTextBeans() {
            return richTextBeans;
        }
    }

}
