/*
 * Builds a shareable long image of one class-feed post. The launching intent supplies the post,
 * the class, the kindergarten name and an optional link. The screen fills in the author, caption
 * and a QR code for the link, then lays the post's pictures out either in one column or in two
 * height-balanced columns. Every picture loads asynchronously and bumps one shared counter, and
 * the share button refuses to go on until the last load finishes. A share tap captures the whole
 * scroll view to a PNG on a background thread, keeps that path and passes it to the share utility;
 * later taps reuse the same file.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.helper.BitmapHelper;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.skinchange.SkinStyleManager;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.QrCodeUtil;
import com.ralvodor.util.ImageRecycler;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.TimeUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.FileUtils;
import com.ralvodor.view.WaterMarkView;
import com.google.zxing.WriterException;
import com.lantemex.ImageLoaderManager;
import com.lantemex.assist.FailReason;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SharePhotoesActivity extends FrameBaseActivity {

    private LinearLayout photoList;
    public ScrollView scrollView;
    private ImageView headImage;
    private TextView parentName;
    private TextView photoTime;
    private TextView photoTalk;
    private TextView shareFrom;
    private ImageView qrCodeImage;
    private TextView titleText;
    private View leftButton;
    private Button shareButton;
    private View titleBar;
    private View photoContainer;
    private LinearLayout leftColumn;
    private LinearLayout rightColumn;
    public View view;
    private ClassChatDetailBean detailBean;
    /**
     * Shown as the share source and drawn as watermark text on every loaded picture.
     */
    private String kindergartenName;///////////////////分享品牌
    /**
     * Passed through unchanged to the share utility.
     */
    private int position;
    private CheckinClassBean checkinBean;//班级
    private View llLayout;
    private TextView backText;

    /**
     * Empty until the first screenshot is saved; after that, share taps skip the capture and share
     * this file again.
     */
    private String sharedPicPath;
    // 用于处理logo
    private Bitmap timelineLogo;
    /**
     * Posts with at least this many pictures use the two-column layout.
     */
    private int picCountThreshold = 7;
    /**
     * Gates the share button; set when the last picture finishes, or at once for a post with no
     * pictures.
     */
    boolean loaded = false;
    private View footer1;
    private View footer2;
    private ImageView footIcon;
    private ImageView footWave1;
    private ImageView footWave2;
    /**
     * Shared by every load callback, both success and failure, and compared against the picture
     * count.
     */
    private int loadedCount = 0;
    /**
     * Set by whichever fill method runs: half the screen width for two columns, the full width for
     * one; passed to placeholder sizing.
     */
    private float picWidth;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_share_photoes);
    }

    @Override
    protected void findViewById() {
        photoList = (LinearLayout) findViewById(R.id.ll_container);
        scrollView = (ScrollView) findViewById(R.id.photo_ScrollView);
        headImage = (ImageView) findViewById(R.id.photo_head);
        parentName = (TextView) findViewById(R.id.parent_name);
        photoTime = (TextView) findViewById(R.id.photo_time);
        photoTalk = (TextView) findViewById(R.id.text_photo_talk);
        shareFrom = (TextView) findViewById(R.id.text_share_from);
        qrCodeImage = (ImageView) findViewById(R.id.two_dimension_code);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);

        leftButton = findViewById(R.id.navi_bar_leftbtn);
        shareButton = (Button) findViewById(R.id.btnShare);
        titleBar = findViewById(R.id.rel_title_bar);

        photoContainer = findViewById(R.id.ll_container_photo);
        leftColumn = (LinearLayout) findViewById(R.id.left_container);
        rightColumn = (LinearLayout) findViewById(R.id.right_container);

        llLayout = findViewById(R.id.ll);
        backText = (TextView) leftButton.findViewById(R.id.text_back);

        footer1 = findViewById(R.id.share_photoes_footer_1);
        footer2 = findViewById(R.id.share_photoes_footer_2);
        footIcon = (ImageView) findViewById(R.id.iv_share_foot_icon);
        footWave1 = (ImageView) findViewById(R.id.iv_share_foot_wave1);
        footWave2 = (ImageView) findViewById(R.id.iv_share_foot_wave2);
    }

    @Override
    protected void setListener() {
        leftButton.setOnClickListener(SharePhotoesActivity.this);
        shareButton.setOnClickListener(SharePhotoesActivity.this);

        leftButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void processBiz() {
        scrollView.smoothScrollTo(0, 0);
        titleText.setText(R.string.share_photo_look);
        shareButton.setText(R.string.share_share_to);
        backText.setText(R.string.chatdetail_cancel);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        kindergartenName = intent.getStringExtra("kindergartenname");
        checkinBean = intent.getParcelableExtra("checkinBean");
        // Read under the key "postion"; a missing extra leaves 0.
        position = intent.getIntExtra("postion", 0);
        detailBean = intent.getParcelableExtra("detailBean");

        // 设置要显示的上下图
        applyKindergartenStyle();

        if (detailBean != null) {
            parentName.setText(detailBean.nick);
            // The stored value is in seconds; an unparseable value falls back to the current time
            // in seconds, and both are scaled to milliseconds for formatting, e.g. 60 becomes
            // 60000.
            long time = StringUtils.parseLong(detailBean.createdatetime, System.currentTimeMillis() / 1000);
            String share = getString(R.string.share_share_info, detailBean.classname, TimeUtils.formatTime(time * 1000));
            photoTime.setText(share);

            photoTalk.setText(detailBean.content);

            if (!TextUtils.isEmpty(kindergartenName)) {
                shareFrom.setText(kindergartenName);
            }
            if (!TextUtils.isEmpty(detailBean.photo) && headImage != null)
                ImageLoaderManager.getInstance().displayImage(detailBean.photo, headImage);

            // The layout is chosen by the size of pics while the fill methods iterate vpics: 7 or
            // more pictures give two columns, 1 to 6 give one column, and 0 marks loading done at
            // once.
            int count = detailBean.pics.size();
            if (count >= picCountThreshold) {// 7张及以上的图片显示为两列
                photoList.setVisibility(View.GONE);
                photoContainer.setVisibility(View.VISIBLE);
                fillPhotoColumns(detailBean);
            } else if (count < picCountThreshold && count > 0) {// 图片个数小于7显示为单列
                photoContainer.setVisibility(View.GONE);
                fillPhotoList(detailBean);
            } else {
                // 没有图片的
                loaded = true;
            }
        }
        // The QR block appears only when a link was passed; the code is 200dp square with a logo
        // laid over it, and a WriterException leaves the block visible but without an image.
        if (!TextUtils.isEmpty(url)) {
            llLayout.setVisibility(View.VISIBLE);
            try {
                Bitmap bitmap = QrCodeUtil.addLogo(QrCodeUtil.createQrCode(url, DensityUtil.dip2px(this, 200)),
                        BitmapFactory.decodeResource(getResources(), R.drawable.fingerprint_logo));
                qrCodeImage.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the footer from the kindergarten's style, looked up with kid 0 when there is no class
     * or its id does not parse. With no style, or with a bottom logo file that does not decode,
     * the plain footer1 is shown. Otherwise footer2 shows the logo, its waves are tinted with the
     * navigation color, and its article row appears only when both the brand title and the
     * description are non-empty.
     */
    private void applyKindergartenStyle() {
        int kid =
                checkinBean != null ? StringUtils.parseInt(checkinBean.kindergartenid, 0) : 0;
        KindergartenStyleBean kindergartenStyle =
                SkinStyleManager
                        .getKindergartenStyleByKid(getApplicationContext(), kid);
        if (kindergartenStyle != null) {
            // 解析失败时使用默认主题色
            int themeBg =
                    StringUtils.parseColor(kindergartenStyle.navColor, -8535996);
            // decodeFile yields null for a missing or undecodable file, which selects the plain
            // footer.
            Bitmap footLogo = BitmapFactory.decodeFile(kindergartenStyle.bottomBrandLogoLocalPath);
            if (footLogo == null) {
                footer1.setVisibility(View.VISIBLE);
                footer2.setVisibility(View.GONE);
            } else {
                footIcon.setImageBitmap(footLogo);
                footer1.setVisibility(View.GONE);
                footer2.setVisibility(View.VISIBLE);
                footWave1.setColorFilter(themeBg);
                footWave2.setColorFilter(themeBg);
                ViewHelper.from(footer2)
                        .setVisible(R.id.rel_article, !TextUtils.isEmpty(
                                kindergartenStyle.shareBrandTitle) && !TextUtils
                                .isEmpty(kindergartenStyle.shareBrandDesc))
                        .setText(R.id.tv_art_title, kindergartenStyle.shareBrandTitle)
                        .setText(R.id.tv_art_content, kindergartenStyle.shareBrandDesc);
            }
            // Decoded whichever footer is chosen; it stays null when the file does not decode, and
            // watermarks are then drawn without a logo.
            timelineLogo = BitmapFactory.decodeFile(kindergartenStyle.timelineBrandLogoLocalPath);
        } else {
            footer1.setVisibility(View.VISIBLE);
            footer2.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.btnShare:
                // Both analytics events fire on every share tap, including taps that are turned
                // away because pictures are still loading.
                EventTracker.getInstance().trackHomepageDetailShare(this, 1);
                EventTracker.getInstance().trackDetailShare(this, 1);

                if (!loaded) {
                    // 图片没有加载完成
                    Toast.makeText(this, R.string.share_loading_image, Toast.LENGTH_SHORT).show();
                    return;
                }
                // 截图未生成时先生成，否则直接分享
                if (TextUtils.isEmpty(sharedPicPath)) {
                    new SaveScreenshotTask().execute();
                } else {
                    shareCurrentPic();
                }
                break;
        }
    }

    /**
     * Shares only when a screenshot path exists and both the post and the class are known;
     * otherwise it does nothing. The last array carries the timeline id and the first picture URL,
     * or an empty string when the post has no pictures.
     */
    private void shareCurrentPic() {
        if (!TextUtils.isEmpty(sharedPicPath)) {
            if (detailBean != null
                    && checkinBean != null && detailBean.pics != null
                    && detailBean.pics.size() > 0) {
                ShareUtil.shareContentWithTypeForClassFlag(this, 1, detailBean.content,
                        sharedPicPath, "", detailBean.unique_id, 8,
                        position, false, "", checkinBean,
                        true,
                        new String[]{detailBean.timelineid, detailBean.pics.get(0)});
            } else if (detailBean != null && checkinBean != null) {
                ShareUtil.shareContentWithTypeForClassFlag(this, 1, detailBean.content,
                        sharedPicPath, "", detailBean.unique_id, 8,
                        position, false, "", checkinBean,
                        true,
                        new String[]{detailBean.timelineid, ""});
            }
        }
    }

    /**
     * Places each picture in whichever column is currently shorter, with ties going left, and adds
     * that picture's placeholder height plus the margin to the column. With a margin of 30 and
     * heights 300, 200 and 100: the first goes left (0 <= 0, left = 330), the second right (330 >
     * 0, right = 230), and the third right again (330 > 230, right = 360).
     */
    private void fillPhotoColumns(ClassChatDetailBean classChatDetailBean) {
        leftColumn.setVisibility(View.VISIBLE);
        rightColumn.setVisibility(View.VISIBLE);
        //多图状态下，图片宽度为屏宽一半
        picWidth = getResources().getDisplayMetrics().widthPixels / 2;

        int leftHeight = 0;
        int rightHeight = 0;
        int margin = DensityUtil.dip2px(this, 10);

        if (classChatDetailBean != null) {
            // The size list may be shorter than vpics; pictures past its end get a null size for
            // placeholder sizing.
            int sizeCount = classChatDetailBean.size.size();
            final int count = classChatDetailBean.vpics.size();

            for (int i = 0; i < count; i++) {
                View contentView = View.inflate(this, R.layout.layout_share_photoes_item, null);
                final WaterMarkView waterMark = (WaterMarkView) mFindViewById(contentView, R.id.iv_item);
                final View progressBar = mFindViewById(contentView, R.id.progress_bar);
                String picSize = null;
                if (i < sizeCount) {
                    picSize = classChatDetailBean.size.get(i);
                }
                // 设置图片高度
                int[] sureSize = PublicUtils.setPlaceholderImage(this, waterMark, false, picSize, picWidth);

                ImageLoaderManager.getInstance().displayImageWithOptionsAndListener(classChatDetailBean.vpics.get(i),
                        waterMark, ImageOptions.bigImageOptions(), new com.lantemex.listener.ImageLoadOptions() {

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                                // In two-column layout the watermark gets no logo, only the
                                // kindergarten name.
                                waterMark.setWatermarkContent(loadedBitmap, null, kindergartenName);
                                progressBar.setVisibility(View.GONE);

                                // Load callbacks run once per picture, so loaded turns true only
                                // after the last of count images completes or fails.
                                loadedCount++;
                                if (loadedCount == count) {
                                    // 加载完成
                                    loaded = true;
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // A picture that fails to load is finished too, so it does not
                                // block sharing for good.
                                progressBar.setVisibility(View.GONE);
                                loadedCount++;
                                if (loadedCount == count) {
                                    loaded = true;
                                }
                            }
                        });
                // Left items are padded right and bottom and right items left and bottom, which
                // gives a gap between the columns.
                if (leftHeight <= rightHeight) {
                    contentView.setPadding(0, 0, margin, margin);
                    leftColumn.addView(contentView);
                    leftHeight = leftHeight + margin + sureSize[1];
                } else {
                    contentView.setPadding(margin, 0, 0, margin);
                    rightColumn.addView(contentView);
                    rightHeight = rightHeight + margin + sureSize[1];
                }
            }
        }
    }

    /**
     * Stacks every picture full width in one column, and puts an empty LinearLayout with a 20dp
     * bottom margin before each picture to space them.
     */
    private void fillPhotoList(ClassChatDetailBean classChatDetailBean) {
        int margin = DensityUtil.dip2px(this, 20);
        photoList.setVisibility(View.VISIBLE);
        //单图状态下，图片宽度为屏宽
        picWidth = getResources().getDisplayMetrics().widthPixels;
        if (classChatDetailBean != null) {
            int sizeCount = classChatDetailBean.size.size();
            final int count = classChatDetailBean.vpics.size();

            for (int i = 0; i < count; i++) {
                View contentView = View.inflate(this, R.layout.layout_share_photoes_item, null);
                final WaterMarkView waterMark = (WaterMarkView) mFindViewById(contentView, R.id.iv_item);
                final View progressBar = mFindViewById(contentView, R.id.progress_bar);
                String picSize = null;
                if (i < sizeCount) {
                    picSize = classChatDetailBean.size.get(i);
                }
                // 设置图片高度
                PublicUtils.setPlaceholderImage(this, waterMark, false, picSize, picWidth);

                ImageLoaderManager.getInstance().displayImageWithOptionsAndListener(classChatDetailBean.vpics.get(i),
                        waterMark, ImageOptions.bigImageOptions(), new com.lantemex.listener.ImageLoadOptions() {

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                                // Unlike the two-column layout, single-column watermarks include
                                // the timeline logo.
                                waterMark.setWatermarkContent(loadedBitmap, timelineLogo, kindergartenName);
                                progressBar.setVisibility(View.GONE);

                                loadedCount++;
                                if (loadedCount == count) {
                                    // 加载完成
                                    loaded = true;
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                progressBar.setVisibility(View.GONE);
                                loadedCount++;
                                if (loadedCount == count) {
                                    loaded = true;
                                }
                            }
                        });
                // 用带下边距的空布局隔开图片
                LinearLayout marginLayout = new LinearLayout(this);
                // Added first because a view gets its LinearLayout.LayoutParams only from its
                // parent; before addView, getLayoutParams would return null.
                photoList.addView(marginLayout);
                ViewGroup.LayoutParams layoutParams = marginLayout.getLayoutParams();
                ((LinearLayout.LayoutParams) layoutParams).setMargins(0, 0, 0, margin);
                // Setting the modified params back makes the new margin take effect.
                marginLayout.setLayoutParams(layoutParams);

                photoList.addView(contentView);
            }
        }
    }

    /**
     * Runs on the background thread from SaveScreenshotTask, names the file by the current time to
     * the second, writes the bitmap as PNG into the SharePic cache folder and asks for a media
     * scan.
     */
    public String savePic(Bitmap bmp) {
        // Locale.US keeps the digits in the file name ASCII on any device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
        String dir = FileUtils.getImageCacheSubDir("SharePic");
        File dirFile = new File(dir);
        if (!dirFile.isDirectory()) {
            try {
                dirFile.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String picPath = dirFile + "/" + sdf.format(new Date()) + ".png";
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(picPath);
            if (fos != null) {
                bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Registers the new file with the media scanner so gallery apps can list it.
        FileUtils.scanMediaFile(picPath, this);
        return picPath;
    }

    @Override
    protected void onDestroy() {
        // 释放图片占用内存
        ImageRecycler.recycleImageView((ImageView) this.findViewById(R.id.iv_share_frarme_photo));
        ImageRecycler.recycleImageView((ImageView) this.findViewById(R.id.iv_rule_bg));
        ImageRecycler.recycleImageView((ImageView) this.findViewById(R.id.two_dimension_code));
        ImageRecycler.recycleImageView((ImageView) this.findViewById(R.id.iv_share_head_bg));
        ImageRecycler.recycleImageView((ImageView) this.findViewById(R.id.iv_share_foot_bg));
        ImageRecycler.recycleImageView((ImageView) this.findViewById(R.id.iv_share_foot_icon));
        ImageRecycler.recycleImageView((ImageView) this.findViewById(R.id.iv_share_foot_wave1));
        ImageRecycler.recycleImageView((ImageView) this.findViewById(R.id.iv_share_foot_wave2));

        if (timelineLogo != null) {
            timelineLogo.recycle();
            // Nulled after recycling so nothing draws the recycled bitmap later.
            timelineLogo = null;
        }
        DialogUtil.dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Captures the scroll view in onPreExecute, which runs on the main thread where views may be
     * touched, then saves the file in the background and shares it back on the main thread.
     */
    class SaveScreenshotTask extends AsyncTask<Void, Void, String> {
        Bitmap screenshot;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtil.showProgressDialog(SharePhotoesActivity.this, getString(R.string.share_cut_down));
            screenshot
                    = BitmapHelper.captureScrollViewSafe(scrollView);
        }

        @Override
        protected String doInBackground(Void... params) {
            String path = null;
            if (screenshot != null) {
                path = savePic(screenshot);
            }
            // A missing screenshot becomes an empty string so onPathReady can check with isEmpty.
            return path == null ? "" : path;
        }

        @Override
        protected void onPostExecute(String result) {
            onPathReady(result);
        }

        protected void onPathReady(final String path) {
            DialogUtil.dismissProgressDialog();
            if (!TextUtils.isEmpty(path)) {
                // The path is kept so later share taps go straight to shareCurrentPic.
                sharedPicPath = path;
                shareCurrentPic();
            } else {
                ToastUtils.showToastLong(getApplicationContext(), "处理失败，请稍后重试");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so it can finish shares that it started through other
        // activities.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
