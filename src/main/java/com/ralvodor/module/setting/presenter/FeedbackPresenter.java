/*
 * Runs the feedback form, where the user types text and can pick up to three media items in a
 * picker started for a result. The presenter shows either an add-image prompt or a count with a
 * preview. Submitting with no images posts the text at once. With images it shows a progress
 * dialog, uploads each existing file and counts finished uploads, successful or not, in
 * uploadedCount; when that count equals the number of selected images it posts the text with the
 * comma-joined image urls. A successful post closes the screen, and a failed one only dismisses
 * the progress dialog.
 */
package com.ralvodor.module.setting.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.bean.Image;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.UploadManager2;
import com.ralvodor.mediathum.MediaLibrary;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.lantemex.ImageLoadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackPresenter extends BasePresenter {

    public EditText contentInput;

    public RoundedCornerImageView imagePreview;

    public TextView countText;

    public TextView emptyHint;

    public View mediaContainer;

    public View imagePreviewContainer;

    /**
     * Replaced entirely by each picker result and passed back to the picker when it is opened
     * again.
     */
    private ArrayList<Image> selectedImages = new ArrayList<>();

    private List<String> imageUrls = new ArrayList<>();

    /**
     * Counts images whose upload has ended, whether it succeeded, failed or was skipped for a
     * missing file; reset to 0 before each submit.
     */
    private int uploadedCount = 0;

    private DialogConfirmBean confirmDialog;

    private int maxImages = 3;

    public FeedbackPresenter(Context context) {
        super(context);
    }

    @Override
    public void onLoad() {
        MediaLibrary.getInstance().resetSelection();
        maxImages = 3;
        refreshImageViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.logWarn("requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
        // Only a result with request code 888, result code 999 and non-null data is used; the
        // keyboard is shown again for any result.
        if(requestCode == 888 && resultCode == 999 && data != null){
            ArrayList<Image> images = (ArrayList<Image>) data.getSerializableExtra("selectImages");
            selectedImages.clear();
            selectedImages.addAll(images);
            refreshImageViews();
            AppLogger.logWarn("selectImgList=" + selectedImages);
        }
        PublicUtils.showKeyboardDelayed(context, contentInput);
    }

    /**
     * 刷新画廊
     */
    private void refreshImageViews() {
        // Example: two images give the selected-count text; the preview shows the first item that
        // is not a video, and if every item is a video the preview is left as it was.
        int count = (selectedImages == null || selectedImages.isEmpty()) ? 0 : selectedImages.size();
        if(count == 0){
            mediaContainer.setVisibility(View.VISIBLE);
            imagePreviewContainer.setVisibility(View.GONE);
            emptyHint.setText(appContext.getString(R.string.publish_addimage_tip, maxImages));
        }else{
            mediaContainer.setVisibility(View.GONE);
            imagePreviewContainer.setVisibility(View.VISIBLE);
            countText.setText(appContext.getString(R.string.publish_addimage_selected, count));
            for (Image image : selectedImages) {
                if (!image.isVideo) {
                    ImageLoadHelper.displayImageWithNothingPlaceholder(context, image.uri, imagePreview);
                    break;
                }
            }
        }
    }

    public void openImagePicker() {
        PublicUtils.hideKeyboard(context, contentInput);
        Intent intent = new Intent(context, MediaSelectActivity.class);
        intent.putExtra("selectImgList", selectedImages);
        intent.putExtra("select_mode", 0);
        // The picker limit is passed as the literal 3, not as maxImages.
        intent.putExtra("select_image_max", 3);
        startActivityForResult(intent, 888);
    }

    public void submit(){
        // Only an empty string is rejected; text made only of whitespace is sent.
        if (contentInput.getText().toString().length() == 0) {
            ToastUtils.showCenterToastRes(appContext, R.string.feedback_empty);
        } else {
            doSubmit();
        }
    }

    private void doSubmit(){
        // Without images the text is posted directly and no progress dialog is created.
        if (selectedImages == null || selectedImages.isEmpty()) {
            reportFeedback(false);
        } else {
            if (imageUrls != null) {
                imageUrls.clear();
            } else {
                imageUrls = new ArrayList<>();
            }
            uploadedCount = 0;
            showProgress();
            uploadImages(selectedImages);
        }
    }

    private void showProgress(){
        DialogUtil.createProgressDialog(activity, appContext.getString(R.string.feedback_start), new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves the back key unconsumed after confirmExit runs.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    confirmExit();
                }
                return false;
            }
        });
    }

    private void confirmExit(){
        // With images selected, the user must confirm before leaving and button 1 finishes the
        // activity; without images the activity finishes at once.
        if (selectedImages != null && !selectedImages.isEmpty()) {
            if (confirmDialog == null) {
                confirmDialog = new DialogConfirmBean();
                confirmDialog.mContent = appContext.getString(R.string.baby_localadd_giveup);
                confirmDialog.mOnClickBtn = new DialogBtnClickListener() {

                    @Override
                    public void onItemClick3(View v, int which) {
                        switch (which) {
                            case 1:
                                activity.finish();
                                break;
                        }
                    }
                };
            }
            showDialog(confirmDialog);
        } else {
            activity.finish();
        }
    }

    private void addImageUrl(String url) {
        // A url that is already in the list is not added again, so the joined list never repeats
        // an address.
        if (imageUrls != null && !imageUrls.contains(url)) {
            AppLogger.logWarn("上传成功的图片外链："+url);
            imageUrls.add(url);
        }
    }

    private void uploadImages(final ArrayList<Image> suoimages) {
        for (Image postImage : suoimages) {
            String path = postImage.path;
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                // An empty path, or a path that is not an existing file, is counted as done
                // without uploading, so it cannot hold back the total.
                if (file.exists() && file.isFile()) {
                    uploadImage(suoimages,path);
                    continue;
                }
            }
            uploadedCount++;
            // Example: three images with one missing file; that one raises the count to 1 here,
            // the two upload callbacks raise it to 3, and the third triggers the post.
            if (uploadedCount == suoimages.size()) {
                reportFeedback(true);
            }
        }
    }

    private void uploadImage(final ArrayList<Image> suoimages, String path) {

        UploadManager2.getInstance().uploadMode2(path, new UploadManager2.UploadCallback() {
            @Override
            public void onUploaded(UploadImageParseBean response) {
                // Success and failure both count toward the total, so a failed upload still lets
                // the feedback go out, only without that url.
                uploadedCount++;
                if (response != null) {
                    addImageUrl(response.imageurl);
                }
                if (uploadedCount == suoimages.size()) {
                    reportFeedback(true);
                }
            }

            @Override
            public void onFailed(Exception e) {
                uploadedCount++;
                if (uploadedCount == suoimages.size()) {
                    reportFeedback(true);
                }
            }
        }, null);
    }

    public void reportFeedback(Boolean hasImages) {
        RequestParams params = new RequestParams();
        params.addParam("content", contentInput.getText().toString());
        // If every upload failed, the joined list is empty and the images parameter is left out.
        if (hasImages) {
            String urlList = buildImageUrlList();
            if (!TextUtils.isEmpty(urlList)) {
                params.addParam("images", urlList);
            }
        }
        HttpClient.getInstance().request(R.string.teacher_question_report, params, httpCallback);
    }

    private String buildImageUrlList(){
        StringBuilder builer = new StringBuilder();
        int size = imageUrls.size();
        for (int i = 0; i < size; i++) {
            // Example: urls a and b give "a,b"; the last entry gets no trailing comma.
            if (i == size - 1) {
                builer.append(imageUrls.get(i));
                continue;
            }
            builer.append(imageUrls.get(i)).append(",");
        }
        return builer.toString();
    }

    @Override
    protected void handleSuccess(int requestId, String msg) {
        switch (requestId){
            case R.string.teacher_question_report://反馈提交成功
                DialogUtil.dismissProgressDialog();
                ToastUtils.showCenterToastRes(appContext, R.string.feedback_success);
                activity.finish();
                break;
        }
    }

    @Override
    protected void handleFailure(int requestId, Throwable throwable) {
        switch (requestId){
            case R.string.teacher_question_report:
                // On failure the screen stays open with the text and images still in place, so the
                // user can submit again.
                DialogUtil.dismissProgressDialog();
                break;
        }
    }
}
