/*
 * Shows local images full screen in a swipeable pager, in one of three modes read from the intent.
 * In mode 0 the user browses a bucket, or the current selection, and toggles selection and
 * compression. Mode 1 is a plain view that opens and closes with a zoom animation. Mode 2 lets the
 * user delete pages and hands the remaining list back as the activity result. Selection toggles
 * are posted as ImageSelectEvent on EventBus, while the shared SelectedImages count drives the
 * done button's label and enabled state. processBiz relies on loadLayout having read the mode and
 * findViewById having bound the views.
 */
package com.ralvodor.mediathum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.Image;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.ImagesPublishedEvent;
import com.ralvodor.event.ImageSelectEvent;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.teacher.activity.PublishInClassActivity;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.ImageUtils;
import com.ralvodor.util.AppLogger;
import com.ralvodor.view.HackyViewPager;
import com.ralvodor.view.SwipeBackLayout;
import com.ralvodor.view.dialog.BottomMenuDialog;
import com.ralvodor.wallet.R;
import com.bm.library.photoview.PhotoView;
import com.lantemex.ImageLoadHelper;
import com.lantemex.assist.FailReason;
import com.lantemex.listener.ImageLoadListener;

import java.util.ArrayList;

/**
 * 本地图片集合图片proview
 * <p/>
 * <p/>
 * -- 预览模式参数： 1、从拍照出来需要预览所拍图片 ；
 * 2、从选图预览中过来要求可以删除图片
 */

public class MediaSelectImageActivity extends FrameBaseActivity {
    /**
     * Result code passed to setResult when mode 2 returns its list.
     */
    private static final int RESULT_CODE = 999;
    /**
     * Pages shown by the pager; collectSelectedImages fills it once, and deleteCurrentImage
     * removes from it.
     */
    private ArrayList<Image> images = new ArrayList<Image>();
    private View naviBarLeftButton;
    private TextView titleText;
    private ImageView imageIcon;
    private ImageView deleteIcon;
    private ImageView checkAllIcon;
    private HackyViewPager viewPager;
    private View bottomLayout;
    /**
     * Index of the visible page; a negative value from the intent means the images come from the
     * current selection, and collectSelectedImages resets it to 0.
     */
    private int currentIndex;
    private BottomMenuDialog deleteDialog;
    /**
     * Source list: it comes from the intent's "selectImages" extra, and mode 0 replaces it in
     * loadBucketImages.
     */
    private ArrayList<Image> selectedImages;
    private PhotoPagerAdapter adapter;

    private int previewMode;//预览模式
    private LinearLayout checkAllLayout;//压缩布局

    @Override
    protected void loadLayout() {
        // Read here, before the layout is set, because mode 1 also chooses the opening animation;
        // processBiz and exitPreview read it later.
        previewMode = getIntent().getIntExtra("SELECT_IMAGES_PRIVEW_MODE", 0);
        if (previewMode == 1) {
            overridePendingTransition(com.ralvodor.teacher.R.anim.bigimage_in, com.ralvodor.teacher.R.anim.bigimage_out);
        }

        setContentView(com.ralvodor.teacher.R.layout.activity_media_select_image);
    }

    @Override
    protected void findViewById() {
        naviBarLeftButton = findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        imageIcon = (ImageView) findViewById(R.id.img_icon);
        deleteIcon = (ImageView) findViewById(com.ralvodor.teacher.R.id.delete_icon);
        viewPager = (HackyViewPager) findViewById(com.ralvodor.teacher.R.id.hackyViewPager);
        bottomLayout = findViewById(com.ralvodor.teacher.R.id.rel_bottom);
        // Keeps three pages built on each side of the current one, so nearby images don't reload
        // when swiped back into view.
        viewPager.setOffscreenPageLimit(3);
        naviBarLeftButton.setVisibility(View.VISIBLE);
        //压缩
        checkAllIcon = (ImageView) findViewById(com.ralvodor.teacher.R.id.iv_check_all);
        checkAllLayout = (LinearLayout) findViewById(com.ralvodor.teacher.R.id.ll_check_all);
        checkAllLayout.setOnClickListener(this);
    }


    /**
     * 更新预览照片是否压缩
     */
    private void updateCompressState(Image image, int type) {
        // A null image is ignored. Type 0 flips isCompress before the icon is redrawn; any other
        // type only redraws it. The select icon is shown while isCompress is false.
        if (image != null) {
            if (type == 0) {
                //修改压缩的状态
                image.isCompress = !image.isCompress;
            }

            if (!image.isCompress) {
                checkAllIcon.setImageResource(com.ralvodor.teacher.R.drawable.icon_album_select);
            } else {
                checkAllIcon.setImageResource(com.ralvodor.teacher.R.drawable.icon_album_normal);
            }
            AppLogger.logInfo("selectIsCompress", "selectIsCompress===>" + image.isCompress);
        }
    }


    @Override
    protected void setListener() {
        // A swipe-back finishes directly, without going through exitPreview, so no mode 2 result
        // is set this way.
        mSwipeBackLayout.setSwipeFinishListener(new SwipeBackLayout.SwipeFinishListener() {
            @Override
            public void onSwipeFinish() {
                finish();
                overridePendingTransition(0, com.ralvodor.teacher.R.anim.anim_actvity_right_exit);
            }
        });
        naviBarLeftButton.setOnClickListener(this);
        imageIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps currentIndex in step with the pager so the click handlers act on the
                // visible image.
                currentIndex = i;
                updatePage(currentIndex);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * For index 2 of 10 images the title reads "3/10"; an index out of range changes nothing.
     */
    private void updatePage(int index) {
        if (index >= 0 && index < images.size()) {
            titleText.setText((index + 1) + "/" + images.size());
            Image image = images.get(index);
            if (image != null) {
                updateDoneButton(image);
                //预览对应的照片是否压缩
                updateCompressState(image, 1);
            }
        }
    }

    @Override
    protected void processBiz() {
        Intent intent = getIntent();
        // Both extras default to 0 when absent.
        int bucketPosition = intent.getIntExtra("bucketPosition", 0);
        currentIndex = intent.getIntExtra("position", 0);
        selectedImages = (ArrayList<Image>) intent.getSerializableExtra("selectImages");

        // Mode 0 loads its own images; modes 1 and 2 show the "selectImages" list from the intent
        // and hide the select icon, and mode 2 also shows the delete icon.
        switch (previewMode) {
            case 0: {
                loadBucketImages(bucketPosition);
                break;
            }
            case 1: {
                imageIcon.setVisibility(View.GONE);

                break;
            }
            case 2: {
                imageIcon.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.VISIBLE);

                break;
            }
        }

        // Runs after the switch because mode 0 may have replaced selectedImages.
        collectSelectedImages();

        adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);

        // With no images there is no page to select and nothing for the title to count.
        if (!images.isEmpty()) {
            viewPager.setCurrentItem(currentIndex);
            updatePage(currentIndex);
        }

        EventTracker.getInstance().trackMeitu(this, 2);
    }

    /**
     * A negative currentIndex uses the global selection; otherwise it takes the bucket's images,
     * or all images when bucketPosition is out of range.
     */
    private void loadBucketImages(int bucketPosition) {

        if (currentIndex < 0) { //如果position=-1,也即在照片选择界面未从照片预览进入，则点击大图预览时使用已选照片
            selectedImages = SelectedImages.getSelectedImages();
        } else {
            selectedImages = MediaLibrary.getInstance().getBucketImages(
                    bucketPosition);
        }

        if ( getIntent().getStringExtra("INTENT_SELECT_PUBLISH") != null) {//如果调用者设定右上角为“完成”按钮

            //初始化界面，如选择了几张图片
            int maxCount = getIntent().getIntExtra("select_image_max", 50);
            // Number shown in the done label; the max line reads the "select_image_max" extra,
            // which defaults to 50.
            int imagesCount = SelectedImages.countSelectedImages();
            String done = getString(com.ralvodor.teacher.R.string.mediaselect_done,
                    String.valueOf(imagesCount));
            ViewHelper.from(bottomLayout).setVisibility(com.ralvodor.teacher.R.id.rel_bottom, View.VISIBLE)
                    .setOnClickListener(com.ralvodor.teacher.R.id.text_btn_sure, this)
                    .setText(com.ralvodor.teacher.R.id.text_num_left, getString(
                            com.ralvodor.teacher.R.string.mediaselect_image_max,
                            String.valueOf(maxCount)))
                    .setText(com.ralvodor.teacher.R.id.text_btn_sure, done);
        }
    }
    /**
     * A negative index starts at page 0 and leaves out nulls and videos. Otherwise the list is
     * copied as is, so the incoming position still points at the same item.
     */
    private void collectSelectedImages() {
        if (currentIndex < 0) {
            currentIndex = 0;

            for (Image tmp : selectedImages) {
                if (tmp != null && !tmp.isVideo) {//视频不显示在大图预览中
                    images.add(tmp);
                }
            }
        } else {
            images.addAll(selectedImages);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navi_bar_leftbtn: {
                onBackPressed();
                break;
            }
            //刷新压缩===》int R.id.ll_check_all
            case com.ralvodor.teacher.R.id.ll_check_all:
                // Toggles compression for the visible image and, when that image isn't selected,
                // also posts a selection event for it.
                Image bean = null;
                if (currentIndex >= 0 && currentIndex < images.size()) {
                    bean = images.get(currentIndex);
                }
                //修改真实状态的数据
                updateCompressState(bean, 0);
                if (bean != null) {
                    if (!bean.isSelected) {
                        notifySelectionChanged();
                    }
                }
                break;
            // Only wired up when the bottom bar was enabled in loadBucketImages.
            case com.ralvodor.teacher.R.id.text_btn_sure: {
                publishSelected();
                break;
            }
            case R.id.img_icon: {
                // The select icon doesn't change the flag itself; it posts the event and then
                // redraws the icon from the image's flag.
                notifySelectionChanged();
                break;
            }

            case com.ralvodor.teacher.R.id.delete_icon: {
                showDeleteDialog();
                break;
            }

            default:
                break;
        }
    }


    /**
     * Posts an ImageSelectEvent for the visible image, when there is one, and then refreshes the
     * icon and done label; a null image only refreshes the label.
     */
    private void notifySelectionChanged() {
        Image bean = null;
        if (currentIndex >= 0 && currentIndex < images.size()) {
            bean = images.get(currentIndex);
        }

        if (bean != null) {
            EventBus.post(new ImageSelectEvent(bean));
        }

        updateDoneButton(bean);
    }

    private void showDeleteDialog() {
        // The dialog is built once and reused; its only item, at position 0, triggers deletion.
        if (deleteDialog == null) {
            ArrayList<String> items = new ArrayList<String>();
            items.add(getString(R.string.delete));
            deleteDialog = new BottomMenuDialog(this, items);
            deleteDialog
                    .setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {

                        @Override
                        public void onItemClick(View v, int position) {
                            deleteDialog.dismiss();
                            if (position == 0) {
                                deleteCurrentImage();
                            }
                        }
                    });
        }

        deleteDialog.show();
    }

    /**
     * Removes the visible image from the global selection and from the pager. Because
     * getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds every page.
     */
    private void deleteCurrentImage() {
        if (currentIndex >= 0) {
            Image bean = images.get(currentIndex);
            SelectedImages.removeSelected(bean);
            images.remove(bean);
            adapter.notifyDataSetChanged();

            // Deleting the last image closes the preview, so mode 2 returns an empty list.
            if (images.isEmpty()) {
                exitPreview();
            } else {

                // From page 0 the next image shifts into place and the adapter is re-set to show
                // page 0. From page 3 the pager moves to page 2, and onPageSelected updates
                // currentIndex.
                if (currentIndex == 0) {

                    updatePage(0);
                    viewPager.setAdapter(adapter);

                } else {
                    updatePage(currentIndex - 1);
                    viewPager.setCurrentItem(currentIndex - 1);
                }
            }

        }
    }

    /**
     * Reuses the incoming intent so its extras travel on, replaces "selectImages" with the global
     * selection, sends it to PublishInClassActivity, then posts ImagesPublishedEvent.
     */
    private void publishSelected() {

        Intent intent = getIntent();
        intent.putExtra("selectImages", SelectedImages.getSelectedImages());
        intent.setClass(this, PublishInClassActivity.class);
        ActivityLauncher.startActivityAndFinish(this, intent);
        EventBus.post(new ImagesPublishedEvent());
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitPreview so mode 2 can return its result.
        exitPreview();
    }

    private void exitPreview() {
        switch (previewMode) {
            case 1: {
                finish();
                overridePendingTransition(com.ralvodor.teacher.R.anim.bigimage_in, com.ralvodor.teacher.R.anim.bigimage_out);
                break;
            }

            case 2: {//回传数据，结束本页面

                Intent intent = new Intent();
                // The list left after any deletions.
                intent.putExtra("selectImages", images);
                setResult(RESULT_CODE, intent);
                finish();
                overridePendingTransition(0, com.ralvodor.teacher.R.anim.bigimage_out);
                break;
            }

            default: {
                finish();
                break;
            }
        }
    }

    /**
     * Draws the select icon from current.isSelected when current is non-null, and always refreshes
     * the done label. The button is enabled with dark text when something is selected, and
     * disabled and greyed when nothing is.
     */
    private void updateDoneButton(Image current) {

        if (current != null) {
            if (current.isSelected) {
                imageIcon.setImageResource(com.ralvodor.teacher.R.drawable.icon_album_select);
            } else {
                imageIcon.setImageResource(com.ralvodor.teacher.R.drawable.icon_album_normal);
            }
        }

        String done = getString(com.ralvodor.teacher.R.string.mediaselect_done,
                String.valueOf(SelectedImages.countSelectedImages()));
        TextView textBtnSure = (TextView) ViewHelper.from(bottomLayout)
                .setText(com.ralvodor.teacher.R.id.text_btn_sure, done)
                .findView(com.ralvodor.teacher.R.id.text_btn_sure);
        if(SelectedImages.getSelectedCount() > 0) {
            textBtnSure.setEnabled(true);
            textBtnSure.setTextColor(getResources().getColor(R.color._333333));
        } else {
            textBtnSure.setEnabled(false);
            textBtnSure.setTextColor(getResources().getColor(R.color._b4b5b6));
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    /**
     * Reads images directly, so pages reflect deletions once notifyDataSetChanged runs.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        public PhotoPagerAdapter() {
        }

        /**
         * Returns null for a position outside images instead of throwing.
         */
        private Image getImageAt(int position) {

            Image bean = null;

            if (position >= 0 && images != null && position < images.size()) {
                bean = images.get(position);
            }

            return bean;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as stale on each change, so pages are rebuilt after a delete shifts
            // positions.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent; instantiateItem adds it to the container before returning
            // it.
            View photoView = getLayoutInflater().inflate(
                    com.ralvodor.teacher.R.layout.activity_media_select_image_item,
                    null);
            final PhotoView imageView = (PhotoView) photoView
                    .findViewById(com.ralvodor.teacher.R.id.imgPicture);

            // Zoom is enabled on the fresh PhotoView before it gets a bitmap.
            imageView.enable();


            final ProgressBar progressBar = (ProgressBar) photoView
                    .findViewById(com.ralvodor.teacher.R.id.proLoading);


            // Null when position is out of range; that case is logged below and no load starts.
            final Image image = getImageAt(position);

            ImageLoadListener listener = new ImageLoadListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                              FailReason failReason) {

                    // On failure a placeholder bitmap is shown and the spinner is hidden.
                    AppLogger.logVerbose(String.valueOf(image), failReason.getCause());
                    if (image != null) {
                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.all_noimg);
                        imageView.setImageBitmap(bmp);
                    }
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                              Bitmap loadedImage) {

                    int bitmapWidth = 0;
                    int bitmapHeigth = 0;
                    if (loadedImage != null) {
                        bitmapWidth = loadedImage.getWidth();
                        bitmapHeigth = loadedImage.getHeight();

                        AppLogger.logDebug(currentPageName,
                                "onLoadingComplete()-bitmapWidth=" + bitmapWidth
                                        + " bitmapHeigth=" + bitmapHeigth);
                    }

                    // Decodes the file again through ImageUtils.loadBitmap and shows that bitmap
                    // when it is non-null; the size check below still uses the loader's bitmap.
                    Bitmap bitMap = ImageUtils.loadBitmap(image.path);
                    if (bitMap != null) {
                        loadedImage = bitMap;
                    }

                    imageView.setImageBitmap(loadedImage);

                    // Very tall images, for example 1000 wide and 2500 high, are aligned to the
                    // top so viewing starts at the top edge.
                    if (bitmapHeigth > bitmapWidth * 2) {
                        AppLogger.logDebug(currentPageName, "setScaleType=CENTER_CROP");
                        imageView.setScaleType(ImageView.ScaleType.FIT_START);
                    }

                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    progressBar.setVisibility(View.GONE);
                }
            };

            // Pages without a usable path are logged and added to the pager with no image load
            // started.
            if (image == null || TextUtils.isEmpty(image.path)) {
                AppLogger.logError("bean=" + image);
            } else {
                ImageLoadHelper.loadImageWithListener(image.path, imageView, listener);
            }

            container.addView(photoView);
            return photoView;
        }
    }

}
