/*
 * Lets the user pick local images or videos from a grid, optionally filtered by folder (bucket),
 * and hands the picks back to whoever opened it. processBiz reads the mode and limits from the
 * intent, copies them into the static SelectedImages store, builds the grid and bucket adapters,
 * and loads media on an io thread. Taps add items to or remove them from SelectedImages, and the
 * counts shown on the done button are read from that store. Confirming sends the list to the
 * publish screen, the Kuaixin editor, an event-bus post or a 999 result, depending on the extras.
 * Request code 888 is shared by camera capture, preview and playback, and onActivityResult tells
 * them apart by result code.
 */
package com.ralvodor.mediathum;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.prefs.PrefsHelper;

import com.ralvodor.avatarclip.ClipImgActivity;
import com.ralvodor.bean.CameraListBean;
import com.ralvodor.bean.Image;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.ImagesPublishedEvent;
import com.ralvodor.event.ImageSelectEvent;
import com.ralvodor.event.SelectedImagesEvent;
import com.ralvodor.http.HttpSubscriber;
import com.ralvodor.module.kuaixin.KuaixinEditActivity;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.teacher.activity.PlayerActivity;
import com.ralvodor.teacher.activity.PublishInClassActivity;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.UriUtils;
import com.ralvodor.video.player.BabyVideoPlayActivity;
import com.ralvodor.video.record.VideoRecordActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One click listener, this activity, serves the title bar buttons, the bottom bar, the check-all
 * icon and item views; onClick chooses the action from the clicked view's id.
 */
public class MediaSelectActivity extends FrameBaseActivity {

    private TextView titleView;
    private TextView rightButton;
    private GridView gridView;
    private ListView listView;

    private ImageView checkAllView;//全选控件

    /**
     * Toggled only by the check-all icon, where it decides which drawable to show.
     */
    public boolean isSelectAll;

    private View topBlockView;
    private TextView changeView;
    private TextView numLeftView;
    private TextView sureView;
    private TextView leftCancelView;

    private ImageGridAdapter mediaAdapter;
    private ImageBucketAdapter bucketAdapter;

    /**
     * Singleton from MediaLibrary, initialised with the application context in processBiz before
     * any load runs.
     */
    private MediaLibrary mediaManager;

    private List<Image> allImages;
    private List<ImageBucket> bucketList;

    private Animation showAnim;
    private Animation hideAnim;
    /**
     * Whatever SelectedImages returned when processBiz ran; handleCancel writes it back into the
     * store before finishing.
     */
    private ArrayList<Image> initialSelected;
    /**
     * Index into bucketList of the folder on screen, with -1 meaning the combined list of all
     * images; it is also passed to the preview screen.
     */
    private int bucketPosition = -1;

    /**
     * Set by takePhoto to the current time in milliseconds plus ".jpg".
     */
    private String photoName;

    /**
     * A value of 2 is also used: in that mode checkMinCount requires exactly the maximum number of
     * images before confirming.
     */
    private int selectMode = 0; // 0 图片；1 视频

    /**
     * The default is replaced by the select_image_max extra in processBiz; selecting is capped by
     * it, and a value of 1 switches on single-pick mode.
     */
    private int maxImageCount = 9;

    /**
     * The default is replaced by the select_video_max extra in processBiz.
     */
    private int maxVideoCount = 1;

    /**
     * Counts are read from the static SelectedImages store each time and are not cached in this
     * activity.
     */
    private int getVideoCount() {
        return SelectedImages.countSelectedVideos();
    }

    private int getImageCount() {
        return SelectedImages.countSelectedImages();
    }

    /**
     * When true, a single pick goes to ClipImgActivity for cropping instead of being returned.
     */
    private boolean isChangeImage = false;//是否是 头像

    /**
     * Taken from the isDialog extra; it controls the progress dialog on confirm and its dismissal
     * in onDestroy.
     */
    public boolean isShowDialog = false;

    /**
     * Set just before a captured photo goes to handleSelectedImage and cleared on every onStart,
     * so ClipImgActivity receives true only for a photo that was just taken.
     */
    private boolean isTakePhoto = false;//是否是拍照
    private boolean isFromLiveCover = false;
    private boolean uploadImageOnly;
    /**
     * Read from the CAMERA extra and only forwarded to ClipImgActivity.
     */
    private CameraListBean.CamerasEntity camera;//摄像头
    private String checkinId;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_container://点击图片
                // The tag stored under R.id.rel_container holds the adapter position, and the
                // plain tag holds the Image; openItem receives the position unchanged.
                int positionItem = (int) v.getTag(R.id.rel_container);
                Image checkBean = (Image) v.getTag();
                // Fills in the item's dimensions before either branch uses it; a null bean is only
                // logged.
                checkImageSize(checkBean);

                // In single-pick mode a tap selects the item and closes the screen; otherwise it
                // opens the preview screen or plays the video.
                if (isSingleImageMode()) {
                    handleSelectedImage(checkBean);
                } else {
                    openItem(positionItem);
                }

                AppLogger.logWarn("" + positionItem + "bean=" + checkBean);

                break;
            case R.id.rel_check:
                Image bean = (Image) v.getTag();
                if (isSingleImageMode()) {
                    handleSelectedImage(bean);
                } else {
                    changeSelectState(bean);
                }
                break;
            case R.id.rel_media_bucket_item:
                // The row tag is one greater than the bucketList index, so tag 3 selects index 2,
                // and tag 0 gives -1, which showMedias treats as all images.
                bucketPosition = (int) v.getTag(R.id.rel_media_bucket_item) - 1;
                showMedias(bucketPosition);
                hideBucketList();
                // Stays disabled until the hide animation ends, where onAnimationEnd turns it back
                // on, so the list cannot take another tap while it slides out.
                listView.setEnabled(false);
                break;
            case com.ralvodor.wallet.R.id.navi_left_cancel://取消
                handleCancel();
                break;
            case com.ralvodor.wallet.R.id.right_btn:
                // The preview button opens the image preview when images are selected; in video
                // mode it plays the first selected video instead.
                if (selectMode != 1) {
                    if (SelectedImages.countSelectedImages() > 0) {
                        // openItem sends bucketPosition and position minus one, here -2, to
                        // MediaSelectImageActivity, and it accepts a null bean for this position.
                        openItem(-1);//点击preview
                    } else {
                        ToastUtils.showCenterToast(this, "");
                        AppLogger.logVerbose("没有选择图片");
                    }
                } else {
                    ArrayList<Image> selectedVideos = SelectedImages.getSelectedImages();
                    if (selectedVideos != null && selectedVideos.size() > 0)
                        playVideo(selectedVideos.get(0));
                    else {
                        ToastUtils.showCenterToast(this, "");
                        AppLogger.logVerbose("没有选择视频");
                    }
                }
                break;
            case R.id.text_change:
                // The toggle is disabled while it runs; showBucketList enables it again at once,
                // and hideBucketList enables it when its animation ends, so a double tap cannot
                // start a second slide.
                if (changeView.isEnabled()) {
                    changeView.setEnabled(false);
                    if (listView.isShown()) {
                        hideBucketList();
                    } else {
                        showBucketList();
                    }
                }
                break;
            case R.id.text_btn_sure:
                confirmSelection();
                break;
            case R.id.iv_check_all:

                // Only the icon and isSelectAll change here; the selection store is not touched.
                if (!isSelectAll) {
                    checkAllView.setImageResource(R.drawable.icon_album_select);
                } else {
                    checkAllView.setImageResource(R.drawable.icon_album_normal);

                }
                isSelectAll = !isSelectAll;
                break;
        }
    }

    /**
     * Tracking events are sent first, then the minimum-count check gates everything else; the
     * routes are tried in a fixed order: publish entry, Kuaixin publish bean, event-bus mode,
     * plain result.
     */
    private void confirmSelection() {
        if (EventTracker.getInstance().meituMode == 1) {
            EventTracker.getInstance().trackMeitu(this, 3);
        } else {
            EventTracker.getInstance().trackAllPublishPhotoSure(this);
            if (selectMode == 1) {
                EventTracker.getInstance().trackKinderVideo(this, 3);
            } else {
                EventTracker.getInstance().trackKinderPic(this, 2);
            }
        }

        // Only mode 2 can fail this check; for example, with a maximum of 3 and 2 selected, a
        // toast is shown and the screen stays open.
        if (checkMinCount(true)) {

            if (isShowDialog) {
                DialogUtil.showProgressDialog(this, getString(R.string.downloading));
                DialogUtil.setProgressCanceledOnTouchOutside(false);
            }

            final ArrayList<Image> selectedImages = SelectedImages.getSelectedImages();

            // A non-null value chooses the Kuaixin editor route, but only when the publish-entry
            // extra is absent.
            Serializable serializableExtra = getIntent().getSerializableExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN);

            if (getIntent().getStringExtra("INTENT_SELECT_PUBLISH") != null) {//从发布入口进入，跳转到发布页
                // The incoming intent is reused, so every original extra travels to
                // PublishInClassActivity together with selectImages.
                getIntent().putExtra("selectImages", selectedImages).setClass(this, PublishInClassActivity.class);
                ActivityLauncher.startActivityAndFinish(this, getIntent());
            } else if (serializableExtra != null) {
                startActivity(new Intent(this, KuaixinEditActivity.class)
                        .putExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN, serializableExtra)
                        .putExtra("selectImages", selectedImages));
                finish();
            } else if (eventBusMode) {
                // This route dismisses the progress dialog itself; on the other routes it is
                // dismissed in onDestroy.
                EventBus.post(new SelectedImagesEvent(selectedImages));
                if (isShowDialog)
                    DialogUtil.dismissProgressDialog();

                finish();
            } else {
                // Result code 999 carries the list under selectImages and the mode under
                // select_mode, as in handleSelectedImage, handleCancel and onActivityResult.
                setResult(999, new Intent().putExtra("selectImages", selectedImages).putExtra("select_mode", selectMode));
                finish();
            }
        }
    }

    /**
     * Read from the MEDIA_SELECT_IMAGE_EVENTBUS extra in processBiz.
     */
    private boolean eventBusMode;//通过eventbus返回选择结果

    /**
     * A broken local file stops here after isFileBroken has shown its toast. With isChangeImage
     * the crop screen starts and this screen stays open; otherwise the selection is replaced by
     * this one bean and returned with 999.
     */
    private void handleSelectedImage(Image bean) {
        if (!isFileBroken(bean.path)) {
            if (isChangeImage) {

                Intent intent = new Intent(this, ClipImgActivity.class);
                intent.putExtra("path", bean.path);
                intent.putExtra("isTakePhoto", isTakePhoto);
                intent.putExtra("isFromLiveCover", isFromLiveCover);
                intent.putExtra("isUploadImageOnly", uploadImageOnly);
                intent.putExtra("CAMERA", camera);
                intent.putExtra("checkinid", checkinId);
                ActivityLauncher.startActivity(this, intent);
            } else {

                // The adapter marks and the store are both cleared, so the returned list holds
                // exactly this one image.
                mediaAdapter.clearSelection();

                SelectedImages.clearSelected();

                bean.isSelected = true;

                SelectedImages.addSelected(bean);

                ArrayList<Image> selectedImages = SelectedImages.getSelectedImages();

                setResult(999, new Intent().putExtra("selectImages", selectedImages).putExtra("select_mode", selectMode));

                finish();
            }
        }
    }

    /**
     * Only mode 0 with a maximum of 1 counts as single-pick; mode 2 with a maximum of 1 still goes
     * through the normal confirm flow.
     */
    private boolean isSingleImageMode() {
        return selectMode == 0 && maxImageCount == 1;
    }

    /**
     * Takes a grid position, or -1 from the preview button; the adapter lookup may give null,
     * which skips the broken-file check.
     */
    private void openItem(int position) {
        Image bean = mediaAdapter.getImage(position);
        if (null == bean || !isFileBroken(bean.path)) {
            if (selectMode == 1) {
                EventTracker.getInstance().trackKinderVideo(this, 1);
                EventTracker.getInstance().trackKinderVideoView(this, 0);
                // Video mode plays the item in BabyVideoPlayActivity under request 888; a missing,
                // non-video or path-less bean is only logged.
                if (bean != null && bean.isVideo && !TextUtils.isEmpty(bean.path)) {
                    Intent intent = new Intent();
                    intent.setClass(this, BabyVideoPlayActivity.class);
                    intent.putExtra("pathVideo", bean.path);
                    intent.putExtra("", false);

                    intent.putExtra("path", bean.path);
                    intent.putExtra("isRecordEnter", false);
                    intent.putExtra("canshare", false);
                    intent.putExtra("autostart", true);

                    ActivityLauncher.startActivityForResult(this, intent, 888);
                } else
                    AppLogger.logError("image=" + bean);

            } else {

                // setClass changes this activity's own intent, so extras such as select_mode and
                // the limits reach the preview screen.
                Intent intent = getIntent().setClass(this, MediaSelectImageActivity.class);
                intent.putExtra("bucketPosition", bucketPosition);
                // The grid position is shifted down by one; for example, grid position 5 is sent
                // as 4.
                intent.putExtra("position", position - 1);
                ActivityLauncher.startActivityForResult(this, intent, 888);
                EventTracker.getInstance().trackKinderPic(this, 1);
            }
        }
    }

    /**
     * Starts PlayerActivity under request 888; a null, non-video or path-less bean is only logged.
     */
    private void playVideo(Image bean) {
        if (bean != null && bean.isVideo && !TextUtils.isEmpty(bean.path)) {
            Intent intent = new Intent(this, PlayerActivity.class);

            intent.putExtra("path", bean.path);
            intent.putExtra("isRecordEnter", false);
            intent.putExtra("canshare", false);
            intent.putExtra("autostart", true);

            startActivityForResult(intent, 888);

            if (selectMode == 1) {
                EventTracker.getInstance().trackKinderVideo(this, 1);
                EventTracker.getInstance().trackKinderVideoView(this, 0);
            }
        } else
            AppLogger.logError("image=" + bean);

    }

    /**
     * Lets the Image work out its own size; videos use checkVideoWidth and images use
     * checkImageWidth.
     */
    private void checkImageSize(Image bean) {
        if (null == bean) {
            AppLogger.logError("" + bean);
            return;
        }

        if (bean.isVideo) {
            bean.checkVideoWidth();
        } else {
            bean.checkImageWidth();
        }
    }

    /**
     * 改变 bean 的选中状态
     */
    public void changeSelectState(Image bean) {

        // The checks run in order: the bean must exist, a video must be at most the duration
        // limit, and the file must not be broken; only then is its selection toggled.
        if (bean != null && !TextUtils.isEmpty(bean.path)) {

            // URLs skip the existence check; local paths must point to an existing file.
            if (!StringUtils.isUrl(bean.path) && !bean.exists()) {
                ToastUtils.showCenterToast(getBaseContext(), getString(R.string.mediaselect_not_exist));
            } else if (bean.isVideo && (bean.videoDuration > 300000)) {
                ToastUtils.showToastRes(this, R.string.mediaselect_video_limit);
            } else if (!isFileBroken(bean.path)) {
                checkImageSize(bean);

                if (!bean.isSelected) {
                    // When the limit for the current mode is 1, the adapter's existing marks are
                    // cleared before the limit check.
                    if (selectMode != 1 && maxImageCount == 1 || selectMode == 1 && maxVideoCount == 1) {
                        mediaAdapter.clearSelection();
                    }

                    // If the limit is already reached, canSelectMore shows a toast and the bean
                    // stays unselected.
                    if (canSelectMore(true, false)) {
                        bean.isSelected = true;
                        SelectedImages.addSelected(bean);
                    }

                } else {
                    bean.isSelected = false;
                    SelectedImages.removeSelected(bean);
                }

                // Runs after every toggle, so the done label and its enabled state follow the
                // store.
                updateDoneButton();

                AppLogger.logWarn("切换选中状态，checkBean=" + bean);
            }
        } else {
            AppLogger.logError("bean = " + bean);
        }
    }

    /**
     * 文件是否损坏
     */
    private boolean isFileBroken(String path) {

        // URLs are never reported broken. Images are checked by decoding only their bounds, which
        // allocates no pixels; videos by building a mini thumbnail, which is then recycled. Any
        // Throwable thrown during the check leaves the result false.
        boolean isBroken = false;

        boolean isUrl = StringUtils.isUrl(path);

        if (!isUrl) {
            try {
                if (selectMode != 1) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, decodeFile fills in outWidth without returning
                    // a bitmap; a file it cannot decode leaves outWidth at -1, which the test
                    // below catches.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);

                    int w = options.outWidth;
                    if (w <= 0) {
                        AppLogger.logError("图片文件已损坏，w=%s，path=%s", w, path);
                        ToastUtils.showCenterToastRes(getBaseContext(), R.string.mediaselect_not_use);
                        isBroken = true;
                    }
                } else {
                    // createVideoThumbnail returns null when it cannot read the frame, which is
                    // taken to mean a broken file.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
                    if (bitmap == null) {
                        AppLogger.logError("视频文件已损坏，path=%s", path);
                        ToastUtils.showCenterToastRes(getBaseContext(), R.string.mediaselect_video_not_use);
                        isBroken = true;
                    }
                    if (null != bitmap) {
                        bitmap.recycle();
                    }

                }
            } catch (Throwable e) {
            }
        }

        return isBroken;
    }

    /**
     * Compares the store count for the current mode against its maximum; for example, in video
     * mode with a maximum of 1 and one video selected, it returns false and, with showToast, tells
     * the user the limit.
     */
    private boolean canSelectMore(boolean showToast, boolean isTakingPicture) {
        boolean canSelect = false;

        int countSelectedImages = getImageCount();
        int countSelectedVideos = getVideoCount();

        if (selectMode == 1) {
            if (countSelectedVideos >= maxVideoCount) {
                if (showToast) {
                    ToastUtils.showCenterToast(this, String.format("最多选择%s个视频", maxVideoCount));
                }
            } else {
                canSelect = true;
            }
        } else {
            if (countSelectedImages >= maxImageCount && showToast) {
                if (showToast) {
                    ToastUtils.showCenterToast(this, String.format("最多选择%s张图片", maxImageCount));
                }
            } else {
                canSelect = true;
            }
        }

        return canSelect;
    }


    @Override
    public void refresh(Object... params) {
    }

    /**
     * Only mode 2 has a minimum, which equals maxImageCount; modes 0 and 1 always pass.
     */
    private boolean checkMinCount(boolean showToast) {
        boolean canSelect = false;

        int countSelectedImages = getImageCount();

        if (selectMode == 2 && countSelectedImages < maxImageCount) {
            if (showToast) {
                ToastUtils.showCenterToast(this, String.format("", maxImageCount));
            }
        } else {
            canSelect = true;
        }

        return canSelect;
    }

    /**
     * The done label shows the count for the current mode and the hint shows that mode's maximum;
     * the button is enabled and darkened whenever the store holds any selection, of either kind.
     */
    private void updateDoneButton() {
        int countSelectedVideos = getVideoCount();
        int countSelectedImages = getImageCount();

        if (selectMode == 1) {

            sureView.setText(getString(R.string.mediaselect_done, String.valueOf(countSelectedVideos)));

            numLeftView.setText(getString(R.string.mediaselect_video_max, String.valueOf(maxVideoCount)));
        } else {

            sureView.setText(getString(R.string.mediaselect_done, String.valueOf(countSelectedImages)));

            numLeftView.setText(getString(R.string.mediaselect_image_max, String.valueOf(maxImageCount)));
        }

        if (SelectedImages.getSelectedCount() > 0) {
            sureView.setEnabled(true);

            sureView.setTextColor(getResources().getColor(com.ralvodor.wallet.R.color._333333));
        } else {
            sureView.setEnabled(false);

            sureView.setTextColor(getResources().getColor(com.ralvodor.wallet.R.color._b4b5b6));
        }
    }

    @Override
    public void onBackPressed() {
        handleCancel();
    }

    /**
     * With the bucket list open, the first press only closes it; with the list closed, the
     * starting selection is restored and the screen finishes.
     */
    private void handleCancel() {
        if (selectMode == 1) {
            EventTracker.getInstance().trackKinderVideo(this, 5);
        } else {
            EventTracker.getInstance().trackKinderPic(this, 5);
            EventTracker.getInstance().trackMeitu(this, 6);
        }

        if (null != listView && listView.isShown()) {
            hideBucketList();
        } else {
            // The restored list is still returned with 999, so the caller receives the selection
            // as it was on entry.
            SelectedImages.setSelectedImages(initialSelected);

            ArrayList<Image> selectedImages = SelectedImages.getSelectedImages();

            setResult(999, new Intent().putExtra("selectImages", selectedImages).putExtra("select_mode", selectMode));

            finish();
        }
    }

    /**
     * The animation is loaded once and then reused, and the arrow icon is switched to point down
     * while the list is open.
     */
    private void showBucketList() {
        if (null == showAnim)
            showAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up_in);

        changeView
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.photo_down, 0);
        listView.setVisibility(View.VISIBLE);
        listView.startAnimation(showAnim);
        changeView.setEnabled(true);
    }

    /**
     * The list stays visible while it slides and is only set to GONE in onAnimationEnd; the top
     * block is hidden at once.
     */
    private void hideBucketList() {
        if (null == hideAnim)
            hideAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down_out);

        changeView
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.photo_up, 0);
        topBlockView.setVisibility(View.GONE);
        listView.startAnimation(hideAnim);

        // The same Animation object is reused, so setting the listener again replaces the earlier
        // one instead of adding another.
        hideAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listView.setVisibility(View.GONE);
                listView.setEnabled(true);
                changeView.setEnabled(true);
            }
        });
    }

    @Override
    protected void loadLayout() {
        // From API 23 on, both storage permissions are required; without them a toast is shown and
        // finish is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasWritePermission = PermissionManager.getInstance().hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            boolean hasReadPermission = PermissionManager.getInstance().hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (!hasWritePermission || !hasReadPermission) {

                ToastUtils.showCenterToast(this, getString(R.string.need_read_write_sdk_premissions));

                finish();
            }

        }

        // finish only asks for the activity to close, so the layout is still set and the setup
        // steps that follow find their views.
        setContentView(R.layout.activity_media_select);
        isSetNavBarTran = false;
    }

    @Override
    protected void findViewById() {
        titleView = (TextView) findViewById(com.ralvodor.wallet.R.id.title_bar_center_text);
        rightButton = (TextView) findViewById(com.ralvodor.wallet.R.id.right_btn);
        gridView = (GridView) findViewById(R.id.grid_media);
        listView = (ListView) findViewById(R.id.list_media);
        topBlockView = findViewById(R.id.view_top_block);
        changeView = (TextView) findViewById(R.id.text_change);
        numLeftView = (TextView) findViewById(R.id.text_num_left);
        sureView = (TextView) findViewById(R.id.text_btn_sure);
        leftCancelView = (TextView) findViewById(com.ralvodor.wallet.R.id.navi_left_cancel);

        // The cancel button is shown here; its label is chosen later in processBiz.
        leftCancelView.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.mediaselect_preview);
        checkAllView = (ImageView) findViewById(R.id.iv_check_all);
        // The check-all listener is set here rather than in setListener.
        checkAllView.setOnClickListener(this);
    }

    @Override
    protected void setListener() {
        leftCancelView.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        changeView.setOnClickListener(this);
        sureView.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // Registered here and unregistered in onDestroy, so the onEvent handlers only run while
        // this screen exists.
        EventBus.register(this);

        eventBusMode = getIntent().getBooleanExtra("MEDIA_SELECT_IMAGE_EVENTBUS", false);

        mediaManager = MediaLibrary.getInstance();

        mediaManager.init(getApplicationContext());

        // Taken before this screen changes anything in the store, so handleCancel can put the
        // entry state back.
        initialSelected = SelectedImages.getSelectedImages();

        selectMode = getIntent().getIntExtra("select_mode", 0);

        maxImageCount = getIntent().getIntExtra(
                "select_image_max", 9);

        maxVideoCount = getIntent().getIntExtra("select_video_max", 1);

        isChangeImage = getIntent().getBooleanExtra("isChangImg", false);

        isFromLiveCover = getIntent().getBooleanExtra("isFromLiveCover", false);

        uploadImageOnly = getIntent().getBooleanExtra("isUploadImageOnly", false);
        checkinId = getIntent().getStringExtra("checkinid");


        isShowDialog = getIntent().getBooleanExtra("isDialog", false);

        camera = (CameraListBean.CamerasEntity) getIntent().getParcelableExtra("CAMERA");

        // The mode and both limits are copied into static fields on SelectedImages, so other code
        // reading that store sees the same limits.
        SelectedImages.selectionMode = selectMode;  //标记选择模式图片或视频

        SelectedImages.maxImageCount = maxImageCount;

        SelectedImages.maxVideoCount = maxVideoCount;

        // The back label is used only when select_cancel is false and a CheckinKid extra is
        // present; every other case gets the cancel label.
        if (!getIntent().getBooleanExtra("select_cancel", false) && getIntent().getStringExtra("CheckinKid") != null) {
            leftCancelView.setText(com.ralvodor.wallet.R.string.btn_pre);
        } else {
            leftCancelView.setText(com.ralvodor.wallet.R.string.cancel);
        }

        if (selectMode == 1) {
            changeView.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            titleView.setText(R.string.mediaselect_title_video);
        } else {
            // In mode 2 this shows the minimum-count toast on opening whenever fewer than
            // maxImageCount images are already selected.
            checkMinCount(true);
            changeView.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            if (selectMode == 2 && maxImageCount == 1) {
                titleView.setText(R.string.mediaselect_title_change);
            } else {
                titleView.setText(R.string.mediaselect_title_image);
            }
        }

        // A single pick finishes the screen straight away, so the count, done and preview controls
        // are hidden.
        if (isSingleImageMode()) {
            numLeftView.setVisibility(View.GONE);
            sureView.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        } else {
            numLeftView.setVisibility(View.VISIBLE);
            sureView.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
        }

        // Both adapters must exist before loadMedia, whose callbacks call setImages and setBuckets
        // on them.
        initMediaGrid();
        initBucketList();
        loadMedia();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 888 with RESULT_OK is handled as a camera capture; the path is rebuilt from the
        // camera directory and the file name takePhoto saved to preferences.
        if (resultCode == RESULT_OK && requestCode == 888) {
            String photoWholePath = FileUtils.getCameraDir() + "/"
                    + PrefsHelper.getString("", "");

            // 扫描图片到相册文件夹中
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{photoWholePath}, null, new MediaScanCallback());

            // 获取到图片信息
            File photoFile = new File(photoWholePath);
            // Builds a bean for the new photo, with its uri taken from the path and its size
            // checked.
            Image bean = new Image(null, false,
                    photoFile.getAbsolutePath(), photoFile.getName(), false);
            bean.uri = UriUtils.toUriString(bean.path);
            bean.checkImageWidth();

            // The photo is routed the same way as a pick: single-pick mode returns or crops it,
            // the publish entry adds it and goes to the publish screen, and otherwise it is added
            // and the done button is updated.
            if (isSingleImageMode()) {
                isTakePhoto = true;
                handleSelectedImage(bean);
            } else if (getIntent().getStringExtra("INTENT_SELECT_PUBLISH") != null) {//从发布入口进入，跳转到发布页
                SelectedImages.addSelected(bean);
                ArrayList<Image> selectedImages = SelectedImages.getSelectedImages();
                getIntent().putExtra("selectImages", selectedImages).setClass(this, PublishInClassActivity.class);
                ActivityLauncher.startActivityAndFinish(this, getIntent());
            } else {
                SelectedImages.addSelected(bean);
                updateDoneButton();
            }

            AppLogger.logWarn(photoWholePath + ", exist=" + photoFile.exists());
        } else if (requestCode == 888 && selectMode != 1) {//非视频模式
            // 刷新选中状态
            if (null != bucketList) {
                for (ImageBucket bucket : bucketList) {
                    if (null != bucket && null != bucket.imageList) {
                        for (Image imageBean : bucket.imageList) {
                            imageBean.isSelected = SelectedImages.isSelected(imageBean);
                        }
                    } else
                        AppLogger.logError("bucket=" + bucket);

                }
            }

            // With bucketPosition at -1, showMedias falls back to the combined list.
            showMedias(bucketPosition);
        }
    }

    /**
     * startTime is set when the callback is created, so both logs report the time elapsed since
     * scanFile was called.
     */
    private class MediaScanCallback
            implements MediaScannerConnection.MediaScannerConnectionClient, Runnable {

        private long startTime = System.currentTimeMillis();

        @Override
        public void onMediaScannerConnected() {
            // unused
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            if (gridView != null) { // 延迟100后 刷新
                // Posting to the grid runs the reload on the main thread after 100 ms; if the grid
                // is null, no reload happens.
                gridView.postDelayed(this, 100);
            }

            AppLogger.logWarn("time after scanFile is "
                    + (System.currentTimeMillis() - startTime) + "");
        }

        @Override
        public void run() {// 执行加载逻辑
            loadMedia();

            AppLogger.logWarn("time after scanFile is "
                    + (System.currentTimeMillis() - startTime) + "");
        }

    }

    /**
     * 显示指定目录下的图片
     */
    private void showMedias(int pos) {
        // A position out of range, a null bucket or a null image list falls back to showAllImages;
        // for example, pos -1 shows every image.
        if (null != bucketList) {
            List<Image> images = null;

            AppLogger.logWarn("showMedias(" + pos + "),bucketList.size()="
                    + bucketList.size());

            if (pos >= 0 && pos < bucketList.size()) {
                ImageBucket bucket = bucketList.get(pos);
                if (null != bucket) {
                    changeView.setText(bucket.bucketName);

                    images = bucketList.get(pos).imageList;
                }
            }

            if (null != images) {
                mediaAdapter.setImages(images);
            } else {
                showAllImages();
            }
        }
    }

    private void showAllImages() {
        // Concatenates every bucket's list, in bucket order, into a new list; with a null or empty
        // bucketList the grid and its label stay as they were.
        if (null != bucketList && bucketList.size() > 0) {
            List<Image> images = new ArrayList<Image>();

            for (int i = 0; i < bucketList.size(); i++) {
                List<Image> imageList = bucketList.get(i).imageList;
                if (imageList != null) {
                    images.addAll(imageList);
                }
            }

            changeView.setText(R.string.mediaselect_allimage);

            mediaAdapter.setImages(images);
        }
    }

    /**
     * 调用相机
     */
    protected void takePhoto() {

        // The file name is written synchronously to preferences so that onActivityResult can
        // rebuild the path after the camera app returns.
        photoName = System.currentTimeMillis() + ".jpg";
        PrefsHelper.putStringSync("", photoName);

        Uri outputFileUri = Uri.fromFile(new File(FileUtils
                .getCameraDir(), photoName));
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        // The capture result comes back under 888 with RESULT_OK and is handled in the first
        // branch of onActivityResult.
        startActivityForResult(imageCaptureIntent, 888);
    }

    private void initMediaGrid() {

        mediaAdapter = new ImageGridAdapter(this, new ArrayList<Image>(),
                gridView);

        // Passes the single-pick flag to the adapter, so it must be called after selectMode and
        // maxImageCount are read.
        mediaAdapter.setSelectable(isSingleImageMode());

        mediaAdapter.setMediaType(selectMode);

        mediaAdapter.setCameraClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppLogger.logWarn("第一个item特殊处理，进行拍照或拍摄视频的操作");

                // Without camera permission, the tap only requests it; the user has to tap again
                // once it is granted.
                if (!checkPermission(Manifest.permission.CAMERA)) {

                    requestPermissionIfNecessary(Manifest.permission.CAMERA,
                            getString(R.string.camera_premissions),
                            R.string.need_camera_sdk_premissions);
                } else {
                    if (selectMode == 1) {// 选择视频
                        EventTracker.getInstance().trackKinderVideo(MediaSelectActivity.this, 0);
                        // 要先判断是否超过指定数量.
                        if (canSelectMore(true, true)) {
                            UmengUtils.onEvent(MediaSelectActivity.this, getString(R.string.event_click_take_video));
                            // The incoming intent is reused for the recorder, and this screen
                            // finishes instead of waiting for a result.
                            Intent intent = getIntent().setClass(getApplicationContext(), VideoRecordActivity.class);
                            ActivityLauncher.startActivityAndFinish(MediaSelectActivity.this, intent);
                        }
                    } else {
                        if (canSelectMore(true, true)) {
                            // 开启拍照
                            takePhoto();
                        }
                        // These events are tracked whether or not the limit allowed the photo to
                        // be taken.
                        EventTracker.getInstance().trackMeitu(MediaSelectActivity.this, 1);
                        EventTracker.getInstance().trackKinderPic(MediaSelectActivity.this, 0);
                    }
                }

            }
        });

        gridView.setAdapter(mediaAdapter);

    }

    private void initBucketList() {

        bucketAdapter = new ImageBucketAdapter(this,
                new ArrayList<ImageBucket>());
        // Stores the row's index minus one in bucketPosition, shows the combined list and closes
        // the bucket list.
        bucketAdapter.setItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag(R.id.rel_media_bucket_item);
                bucketPosition = pos - 1;
                showAllImages();
                hideBucketList();
            }
        });

        listView.setAdapter(bucketAdapter);
    }

    private void loadMedia() {
        // Video mode loads one flat list, with no buckets; every other mode loads buckets.
        if (selectMode == 1) {
            loadVideos();
        } else {
            loadBuckets();
        }
    }

    private void loadVideos() {
        // The query runs on an io thread and the result is delivered on the main thread; the
        // source emits once and never completes.
        Observable.create(new Observable.OnSubscribe<List<Image>>() {
            @Override
            public void call(Subscriber<? super List<Image>> subscriber) {
                subscriber.onNext(mediaManager.getVideos(true));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new HttpSubscriber<List<Image>>() {
            @Override
            public void onNext(List<Image> videos) {
                // The video list replaces the grid contents and the done button is updated from
                // the store.
                allImages = videos;
                mediaAdapter.setImages(allImages);
                updateDoneButton();
            }
        });
    }

    private void loadBuckets() {
        Observable.create(new Observable.OnSubscribe<List<ImageBucket>>() {
            @Override
            public void call(Subscriber<? super List<ImageBucket>> subscriber) {
                subscriber.onNext(mediaManager.getBuckets(true));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new HttpSubscriber<List<ImageBucket>>() {
            @Override
            public void onNext(List<ImageBucket> imageBuckets) {
                bucketList = imageBuckets;
                bucketAdapter.setBuckets(bucketList);
                // Every reload, including the one after a camera scan, resets the view to all
                // images.
                bucketPosition = -1;
                showAllImages();
                updateDoneButton();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed after super.onDestroy when it was enabled, which covers
        // the confirm routes that leave it open.
        EventBus.unregister(this);
        super.onDestroy();
        if (isShowDialog) DialogUtil.dismissProgressDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isTakePhoto = false;
    }

    /**
     * An outside selection change goes through the same checks as a grid tap, and the grid is then
     * redrawn.
     */
    public void onEvent(ImageSelectEvent obj) {
        if (obj.image != null) {
            changeSelectState(obj.image);
            if (mediaAdapter != null) mediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Publishing elsewhere closes this screen.
     */
    public void onEvent(ImagesPublishedEvent obj) {
        if (obj != null) {
            finish();
        }
    }
}
