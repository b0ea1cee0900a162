/*
 * Screen for editing a quick message, which builds a KuaixinEditView from the inflated layout and
 * links it to a KuaixinEditPresenterImpl that reads the launching intent. Activity results,
 * event-bus events and the back key are passed to the presenter or the view, and the shared image
 * upload queue is cleared and cancelled when the activity is destroyed.
 */
package com.ralvodor.module.kuaixin;

import android.content.Intent;
import android.view.View;

import com.ralvodor.activity.base.FrameMvpActivity;
import com.ralvodor.bean.Image;
import com.ralvodor.event.CloseEditEvent;
import com.ralvodor.event.ContentUpdateEvent;
import com.ralvodor.event.LoadingDismissEvent;
import com.ralvodor.event.VideoSelectedEvent;
import com.ralvodor.module.kuaixin.upload.ImageUploadQueue;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class KuaixinEditActivity extends FrameMvpActivity {

    /**
     * Key of the intent extra that carries the publish bean; the field is public, static and not
     * final.
     */
    public static String EXTRA_PUBLISHBEAN = "KuaixinPublishBean";

    private KuaixinPreviewContract.PreviewView view;
    private KuaixinPreviewContract.Presenter presenter;

    @Override
    protected void loadLayout() {
        View layout = getLayoutInflater().inflate(R.layout.kuaixin_edit_activity, null);
        setContentView(layout);
        view = new KuaixinEditView(layout);
        // The view is built first because the presenter takes it in its constructor, and the view
        // only gets its presenter afterwards.
        presenter = new KuaixinEditPresenterImpl(view, getIntent());
        view.setPresenter(presenter);
    }

    @Override
    protected void processBiz() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever the request code, is handed to the presenter to decode.
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {//销毁图片上传器
        super.onDestroy();
        // The upload queue is a shared singleton, so leaving this screen empties it and cancels
        // pending uploads.
        ImageUploadQueue.getInstance().clear();
        ImageUploadQueue.getInstance().cancel();
    }

    //快信页面关闭，编辑页面也关闭
    public void onEvent(CloseEditEvent event) {
        finish();
    }

    //更新快信内容
    public void onEvent(ContentUpdateEvent event) {
        view.showTemplate(event.template);
    }

    //视频选择
    public void onEvent(VideoSelectedEvent event) {
        // The selected video's path arrives in the title field and is wrapped as a one-item list
        // of video Images.
        String path = event.title;
        if (path != null) {
            Image image = new Image(path);
            image.isVideo = true;
            image.checkVideoWidth();
            List<Image> images = new ArrayList<>();
            images.add(image);
            presenter.onImagesSelected(images);
        }
    }

    //取消loading
    public void onEvent(LoadingDismissEvent event) {
        DialogUtil.dismissProgressDialog();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the activity here; the presenter decides what happens through
        // onChangeTemplate.
        presenter.onChangeTemplate();
    }
}
