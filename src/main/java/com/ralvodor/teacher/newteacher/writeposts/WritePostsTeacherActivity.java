/*
 * Teacher-side post composer built on WritePostsActivity. initData needs community info with a
 * plate id from the intent: it preselects that topic, or shows a toast and closes if there is
 * none. pickImages and pickVideo check storage permission and then open MediaSelectActivity, each
 * with its own request code, and onActivityResult uses that code to send the chosen items to
 * onImageAdded or onVideoAdded. A VideoSelectedEvent path can also add a video, and
 * getSendPostAction supplies the teacher endpoint used to send the post.
 */
package com.ralvodor.teacher.newteacher.writeposts;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import app.prefs.UiUtils;

import com.ralvodor.bean.Image;
import com.ralvodor.community.writepost.WritePostsActivity;
import com.ralvodor.event.VideoSelectedEvent;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.SelectedImages;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 写帖子的，老师端的实现。
 */
public class WritePostsTeacherActivity extends WritePostsActivity {

    /**
     * Sent as select_mode for video picking. Image picking sends 0.
     */
    private static final int modeVideo = 1;
    /**
     * The two request codes let onActivityResult tell which picker returned.
     */
    private static final int requestCodeVideo = 2057;

    private static final int requestCodeImage = 2056;

    /**
     * Upper bound on images per pick, whatever the base class asks for.
     */
    private static final int maxImageCount = 20;

    /**
     * Read once in initData from the "COMMUNITY_INFO" extra.
     */
    private TopicListParseBean.Info communityInfo;


    @Override
    protected void initData() {
        // The base setup runs first, so the topic selection below is applied on top of it.
        super.initData();
        communityInfo
                = getIntent().getParcelableExtra("COMMUNITY_INFO");
        if (communityInfo != null && !TextUtils.isEmpty(communityInfo.plate_id)) {
            // The post is tied to the community's plate id before the user writes anything.
            onTopicSelected(communityInfo.plate_id);
        } else {
            showBeiliaoToast(R.string.bm_community_write_post_send_failed_plate_id);
            finish();
        }
    }

    /**
     * 进入本地相册图片选择界面
     */
    @Override
    protected void pickImages(int maxCount) {
        if (!hasReadStoragePermission()) {
            Toast.makeText(WritePostsTeacherActivity.this, "您没有允许该应用使用读取存储卡的权限", Toast.LENGTH_SHORT).show();
        } else {
            // Clears the selection held by SelectedImages before each launch, so the picker starts
            // empty.
            SelectedImages.clearSelected();
            Intent intent = new Intent();
            intent.setClass(WritePostsTeacherActivity.this, MediaSelectActivity.class);
            intent.putExtra("select_mode", 0);
            // The lower of the two limits wins. For example, maxCount 30 gives 20, and maxCount 5
            // gives 5.
            int actualCount = Math.min(maxCount, maxImageCount);
            intent.putExtra("select_image_max", actualCount);
            startActivityForResult(intent, requestCodeImage);
        }
    }

    /**
     * 进入本地相册视频选择界面
     */
    @Override
    protected void pickVideo() {
        if (!hasReadStoragePermission()) {
            Toast.makeText(WritePostsTeacherActivity.this, "您没有允许该应用使用读取存储卡的权限", Toast.LENGTH_SHORT).show();
        } else {
            SelectedImages.clearSelected();
            Intent intent = new Intent();
            intent.setClass(WritePostsTeacherActivity.this, MediaSelectActivity.class);
            intent.putExtra("select_mode", modeVideo);
            // Only a single video can be picked.
            intent.putExtra("select_video_max", 1);
            startActivityForResult(intent, requestCodeVideo);
        }
    }

    private boolean hasReadStoragePermission() {
        // Below Android M, storage permission is granted at install time, so the check returns
        // true.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PermissionManager.getInstance().hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            return true;
        }
    }

    /**
     * 处理返回到发帖界面的操作，并把图片显示出来
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.logWarn("requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
        if (data != null) {
            // Only result code 999 with a non-empty "selectImages" list is handled. Any other
            // result or request code is ignored.
            if (resultCode == 999) {
                ArrayList<Image> selected
                        = (ArrayList<Image>) data.getSerializableExtra("selectImages");
                if (selected != null && !selected.isEmpty()) {
                    if (requestCode == requestCodeImage) {
                        for (Image image : selected) {
                            onImageAdded(image.path, image.width, image.height);
                        }
                    } else if (requestCode == requestCodeVideo) {
                        for (Image image : selected) {
                            onVideoAdded(image.path, image.width, image.height);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles VideoSelectedEvent, whose title field carries the video's file path.
     */
    public void onEvent(VideoSelectedEvent event) {
        handleVideoPath(event.title);
    }


    private void handleVideoPath(String videoPath) {
        // A null path or a file that no longer exists is dropped without any message.
        if (videoPath == null) {
            return;
        }
        File file = new File(videoPath);
        if (!file.exists()) {
            return;
        }
        Image image = new Image(null, false, videoPath, "video", true);
        image.isVideo = true;
        UiUtils.formatFileSize(new File(videoPath).length());
        UiUtils.getAudioDurationText(WritePostsTeacherActivity.this, Uri.parse(videoPath));
        // Width and height are passed as -1 because this path does not measure the video.
        onVideoAdded(image.path, -1, -1);
    }

    @Override
    public void showBeiliaoToast(int resId) {
        ToastUtils.showToastRes(this, resId);
    }

    @Override
    public int getSendPostAction() {
        // Returns a string resource id that names the teacher post-add endpoint used when the post
        // is sent.
        return R.string.api_teacher_post_add;
    }
}
