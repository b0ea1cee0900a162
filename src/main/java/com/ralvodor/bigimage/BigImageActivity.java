/*
 * Shows a full-screen, swipeable pager of pictures, with a top bar and a bottom bar that slide in
 * after opening. The activity is the view side of BigImagePresenter (the `model` field). The
 * presenter reads the intent, owns the picture list and current position, and calls back through
 * the BigImageView methods to build the adapter, set texts, show toasts and start other screens.
 * Sharing loads the current picture, draws a watermark on it in the background and then hands the
 * file to ShareUtil. Menus offer save, detail and memory actions. Deletions remove the page and
 * its parallel lists. UiHandler recomputes the "n/total" title after every page change. Received
 * network traffic is reported when the activity is destroyed, and a rightward swipe from the left
 * edge on the first page closes the screen.
 */
package com.ralvodor.bigimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.event.EventBus;
import com.ralvodor.event.RefreshEvent;
import com.ralvodor.helper.BitmapHelper;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.skinchange.SkinStyleManager;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.teacher.activity.TopicDetailActivity;
import com.ralvodor.tracker.device.TrafficUtil;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.TitleBarHelper;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.EventTracker;
import com.ralvodor.video.download.VideoDownloadAct;
import com.ralvodor.video.player.BabyVideoPlayActivity;
import com.ralvodor.view.HackyViewPager;
import com.ralvodor.view.SwipeBackLayout;
import com.ralvodor.view.TextViewConsume;
import com.ralvodor.view.WaterMarkView;
import com.ralvodor.view.dialog.BottomMenuDialog;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoaderManager;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements BigImageView so the presenter can drive the widgets here. The model and handler are
 * created in processBiz, and the click, page and touch callbacks dereference them, so those
 * callbacks rely on processBiz having run first.
 */
public class BigImageActivity extends FrameBaseActivity implements BigImageView {

    private TextView titleView;
    private HackyViewPager viewPager;
    private BigImagePagerAdapter adapter;
    private Handler handler;
    private boolean pageScrolling = false;
    private View shareButton, addButton, moreButton, backButton;
    /**
     * Presenter shared with the pager adapter. It holds pics, position, memoryBean, memoryIds and
     * the allowShare and allowSave flags that this activity reads and changes.
     */
    BigImagePresenter model;

    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private LinearLayout buttonsLayout;
    private TextViewConsume contentView;
    private ImageLoaderManager imageLoader;
    private View topMoreButton;

    @Override
    protected void loadLayout() {
        canSetStatusBarFontColor = false;
        // Uses the same in/out animation pair that finishWithResult and onViewClick use when
        // leaving.
        overridePendingTransition(R.anim.bigimage_in, R.anim.bigimage_out);
        setContentView(R.layout.bigimage);
    }

    @Override
    protected void findViewById() {
        setStatusBarRescoure(R.color.black);

        titleView = (TextView) findViewById(R.id.txt_title);
        viewPager = (HackyViewPager) findViewById(R.id.hackyViewPager);
        // Some ids, strings, dimens and colors come from the com.ralvodor.wallet resource class
        // rather than this app's R.
        contentView = (TextViewConsume) findViewById(com.ralvodor.wallet.R.id.text_content);

        topLayout = (RelativeLayout) findViewById(com.ralvodor.wallet.R.id.rel_top);
        bottomLayout = (RelativeLayout) findViewById(R.id.rel_bottom);
        buttonsLayout = (LinearLayout) findViewById(R.id.lin_buttons);

        topMoreButton = findViewById(R.id.btn_top_more);
        backButton = findViewById(R.id.img_back);
        shareButton = findViewById(R.id.text_share_btn);
        addButton = findViewById(R.id.text_add_btn);
        moreButton = findViewById(R.id.text_more_btn);

        // The share, add and more buttons share one color state list, passed as both text colors,
        // and one dimension-based text size.
        ColorStateList csl = ContextCompat.getColorStateList(this, R.drawable.selector_color_lightgray);
        float textSize = getResources().getDimension(com.ralvodor.wallet.R.dimen.back_text_left);

        new TitleBarHelper(backButton).setTextWithRes("U", com.ralvodor.wallet.R.string.back).setBackground(null);
        new TitleBarHelper(shareButton).setTextWithRes("V", com.ralvodor.wallet.R.string.share)
                .setTextColors(csl, csl).setTextSizes(0, textSize, textSize).setBackground(null);
        new TitleBarHelper(addButton).setTextWithRes("^", R.string.bigimage_add).setTextColors(csl, csl)
                .setTextSizes(0, textSize, textSize).setBackground(null);
        new TitleBarHelper(moreButton).setTextWithRes("t", com.ralvodor.wallet.R.string.more)
                .setTextColors(csl, csl).setTextSizes(0, textSize, textSize).setBackground(null);
        ((TextView) mFindViewById(backButton, com.ralvodor.wallet.R.id.text_back))
                .setTextColor(getColorById(com.ralvodor.wallet.R.color.white));

        // Baseline of received bytes. onDestroy subtracts it to get the traffic used while this
        // screen was open.
        trafficAtStart = TrafficUtil.getRxBytes(this);
    }

    long trafficAtStart;

    @Override
    protected void setListener() {
        // Closing by swipe-back uses a right-exit animation and sets no result code, unlike
        // finishWithResult.
        mSwipeBackLayout.setSwipeFinishListener(new SwipeBackLayout.SwipeFinishListener() {
            @Override
            public void onSwipeFinish() {
                finish();
                overridePendingTransition(0, R.anim.anim_actvity_right_exit);
            }
        });
        shareButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        topMoreButton.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 用于记录用户在多长时间内看了多少张图片
                model.position = position;
                // UiHandler rebuilds the title and caption from model.position, so the position
                // must be stored before this message is sent.
                handler.sendEmptyMessage(UiHandler.CONTENT_CHANGED);
                model.viewMode++;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                pageScrolling = false;
            }
        });
    }

    @Override
    protected void processBiz() {
        model = new BigImagePresenter(this);

        // Created before readIntent and showBarsWithAnimation. The latter posts delayed work to
        // it, and sendHandlerMessage, which the presenter may call, sends to it.
        handler = new UiHandler(this);
        // Both bars start hidden. showBarsWithAnimation reveals them after a 400 ms delay, or
        // keeps them hidden.
        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);

        final Intent intent = getIntent();
        // showBarsWithAnimation reads the model's allowShare and allowSave flags, so the intent is
        // read into the model first.
        model.readIntent(intent);
        showBarsWithAnimation(intent);

    }

    /**
     * Each bar is handled independently. The bottom bar slides up only when sharing is allowed and
     * the screen was not opened with H5_IMG_VIEWER set. The top bar slides down only when saving
     * is allowed. Both start 400 ms after the call and animate for 300 ms.
     */
    private void showBarsWithAnimation(final Intent intent) {
        // The extra defaults to false, so only callers that set it to true suppress the bottom
        // bar.
        final boolean isFromHtml = intent.getBooleanExtra("H5_IMG_VIEWER", false);
        if (model.allowShare && !isFromHtml) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The Y values are fractions of the view's own height. Starting at 1 places
                    // the bar one full height below its resting place, so it rises into view. The
                    // top bar below uses -1 to drop in from above.
                    TranslateAnimation anim = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 1,
                            Animation.RELATIVE_TO_SELF, 0);
                    anim.setDuration(300);
                    bottomLayout.startAnimation(anim);//让组件进行动画
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }, 400);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        if (model.allowSave) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TranslateAnimation anim = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, -1,
                            Animation.RELATIVE_TO_SELF, 0);
                    anim.setDuration(300);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The add tip is shown after the top bar finishes, but only outside
                            // topic and baby-memory modes and only if the bottom bar has been made
                            // visible. Because both runnables share the 400 ms delay and the
                            // bottom one is posted first, the bottom bar's visibility is already
                            // set by then.
                            if (!model.isHuati && !model.fromBabyMemory && bottomLayout.getVisibility() == View.VISIBLE) {
                                model.showAddTip(addButton);
                            }
                        }
                    });
                    topLayout.startAnimation(anim);//让组件进行动画
                    topLayout.setVisibility(View.VISIBLE);
                }
            }, 400);
        } else {
            topLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View v) {
        // Back finishes with result code 999. Share and both "more" buttons record a view-picture
        // event before acting. Add hands the adapter to the presenter.
        switch (v.getId()) {
            case R.id.img_back:
                finishWithResult();
                break;
            case R.id.text_share_btn:
                EventTracker.getInstance().trackViewPic(this, 2);
                shareCurrentImage();
                break;
            case R.id.text_more_btn:
            case R.id.btn_top_more:
                EventTracker.getInstance().trackViewPic(BigImageActivity.this, 3);
                showMoreMenu();
                break;
            case R.id.text_add_btn://添加到宝宝时光
                model.handleReply(adapter);
                break;
            default:
                break;
        }

    }

    /**
     * onPreExecute runs on the UI thread, then loading and watermarking run in the background,
     * then sharing runs on the UI thread. Any failure or empty result falls back to sharing the
     * original picture URL, so a share is always attempted.
     */
    @SuppressLint("StaticFieldLeak")
    private void shareCurrentImage() {
        final BigImageActivity activity = this;
        new AsyncTask() {
            String picUrl;

            @Override
            protected void onPreExecute() {
                // The URL is captured before the background work starts, so paging away during
                // processing does not change which picture is shared.
                picUrl = model.pics.get(model.position);
                DialogUtil.showProgressDialog(activity, "正在处理，请稍候...", false);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // execute is given an empty String[], so this cast succeeds. The picture comes
                // from picUrl, not from the params.
                return compressAndWatermark((String[]) params);
            }

            protected String compressAndWatermark(String... params) {
                // 压缩 加水印
                try {
                    Bitmap sourceBitmap = ImageLoadHelper.loadBitmapSync(activity, picUrl);
                    return addWatermark(activity, sourceBitmap);
                } catch (Throwable e) {
                    e.printStackTrace();
                    return picUrl;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                onShareImageReady((String) result);
            }

            protected void onShareImageReady(String result) {
                // addWatermark returns an empty string when no kindergarten style is available.
                // That case also shares the original URL.
                if (!TextUtils.isEmpty(result)) {
                    shareImage(result);
                } else {
                    shareImage(picUrl);
                }

                // The progress dialog is closed only after the share call has been issued.
                DialogUtil.dismissProgressDialog();
            }

        }.execute(new String[0]);

    }

    /**
     * Scales the picture to the screen width minus a 20 dp margin, keeping its aspect ratio. For
     * example, a 1080 px screen at density 3 gives 1080 - 60 = 1020 px, and a 2000x1500 source
     * then gives 1020 * 1500 / 2000 = 765 px. The width is multiplied before dividing, so integer
     * division loses less precision.
     */
    private String addWatermark(Context context, Bitmap bitmap) throws Exception, OutOfMemoryError {
        KindergartenStyleBean bean = SkinStyleManager.getCurrentKindergartenStyle(context);
        if (bean == null) {
            return "";
        }

        // A millisecond timestamp in the name gives each share its own file in the image cache
        // directory.
        String path = FileUtils.getImageCacheDir() + "/" + System.currentTimeMillis() + ".png";

        // 水印 logo
        Bitmap brand = BitmapFactory.decodeFile(bean.timelineBrandLogoLocalPath);
        String kindergartenName = KindergartenListManager.getInstance().getCurrentKindergartenName();

        int dstWidth = DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 20);
        int dstHeight = dstWidth * bitmap.getHeight() / bitmap.getWidth();
        // RGB_565 uses 2 bytes per pixel and has no alpha. The 1020x765 example takes 1020 * 765 *
        // 2 = 1,560,600 bytes.
        Bitmap resultBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(resultBitmap);

        WaterMarkView.WatermarkDrawable watermarkDrawable =
                new WaterMarkView.WatermarkDrawable(
                        context,
                        bitmap,
                        brand
                );
        watermarkDrawable.markText = kindergartenName;
        // The bounds match the output bitmap computed above, so the drawable paints across the
        // whole canvas.
        watermarkDrawable.setBounds(0, 0, dstWidth, dstHeight);
        watermarkDrawable.draw(canvas);

        File outFile = BitmapHelper.savePng(path, resultBitmap, true);
        // This also recycles the bitmap the caller passed in, so neither bitmap may be used after
        // this point.
        bitmap.recycle();
        resultBitmap.recycle();

        // When savePng returns null, the path built above is still returned.
        if (outFile != null) {
            path = outFile.getAbsolutePath();
        }
        return path;
    }

    private void shareImage(String path) {
        if (model.memoryBean != null) {
            // In memory mode the share carries the entry's unique id, the current position and the
            // rtid. Otherwise only an app link with the image is shared.
            ShareUtil.shareContent(this, getString(R.string.share_img_text), path, "", model.uniqueId, 8, model.position, true, "", model.memoryBean.rtid);
        } else {
            ShareUtil.shareAppLink(this, path, false);
        }
    }

    /**
     * In memory mode, the rtid for the current page selects the menu. A non-empty value other than
     * "0" opens the three-item detail menu; anything else opens the download menu. Outside memory
     * mode, the single-item menu is shown after an extra tracking event.
     */
    private void showMoreMenu() {
        if (model.memoryBean != null) {
            // rtidList is indexed like pics. removeDeletedMemory removes from both at the same
            // index to keep them aligned.
            final String pearId = model.memoryBean.rtidList.get(model.position);
            if (!TextUtils.isEmpty(pearId) && !TextUtils.equals("0", pearId)) {
                showMenuDialog(1);
            } else {
                showDownloadMenu();
            }
        } else {
            EventTracker.getInstance().trackViewPic(BigImageActivity.this, 4);
            showMenuDialog(0);
        }
    }

    /**
     * Built once and cached in menuDialog. Later calls only show it again. Item 0 saves the
     * picture and item 1 calls openMemoryDetail.
     */
    private void showDownloadMenu() {
        if (menuDialog == null) {
            ArrayList<String> items = new ArrayList<>();
            menuDialog = new BottomMenuDialog(BigImageActivity.this);

            BottomMenuDialog.BottomMenuClickListener menuClickListener = new BottomMenuDialog.BottomMenuClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    switch (position) {
                        case 0:
                            model.savePicture();
                            break;
                        case 1:
                            model.openMemoryDetail();
                        default:
                            break;
                    }
                }
            };

            items.add(getString(R.string.bigimage_download));
            items.add(getString(com.ralvodor.wallet.R.string.delete));
            menuDialog.setItems(items);
            menuDialog.setOnItemClickListener(menuClickListener);
            addDialog(menuDialog);
        }
        if (menuDialog != null) {
            menuDialog.show();
        }
    }


    /**
     * Both menu types share the one cached detailMenuDialog. Whichever type builds it first
     * decides its items and handlers for all later calls, whatever type is passed then. The dialog
     * is registered with addDialog on every show.
     */
    private void showMenuDialog(int type) {

        switch (type) {
            case 1:// type = 1, 是有宝宝时光的,有删除功能
                if (detailMenuDialog == null) {
                    // Item order defines the handler mapping: 0 detail opens the chat detail, 1
                    // download saves the picture, 2 delete calls openMemoryDetail.
                    ArrayList<String> items = new ArrayList<String>(3);

                    detailMenuDialog = new BottomMenuDialog(BigImageActivity.this);
                    BottomMenuDialog.BottomMenuClickListener menuClickListener;

                    items.add(getString(R.string.bigimage_todetail));

                    menuClickListener = new BottomMenuDialog.BottomMenuClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            switch (position) {
                                case 0:
                                    model.openChatDetail();
                                    break;
                                case 1:
                                    model.savePicture();
                                    break;
                                case 2:
                                    model.openMemoryDetail();
                            }
                        }
                    };

                    items.add(getString(R.string.bigimage_download));
                    items.add(getString(com.ralvodor.wallet.R.string.delete));

                    detailMenuDialog.setItems(items);
                    detailMenuDialog.setOnItemClickListener(menuClickListener);
                }
                break;
            default:

                if (detailMenuDialog == null) {
                    detailMenuDialog = new BottomMenuDialog(BigImageActivity.this);
                    ArrayList<String> items = new ArrayList<>(1);
                    items.add(getString(R.string.bigimage_download));
                    detailMenuDialog.setItems(items);
                    BottomMenuDialog.BottomMenuClickListener menuClickListener = new BottomMenuDialog.BottomMenuClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            switch (position) {
                                case 0:
                                    model.savePicture();
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    detailMenuDialog.setOnItemClickListener(menuClickListener);
                }

                break;
        }

        if (detailMenuDialog != null) {
            addDialog(detailMenuDialog);
            detailMenuDialog.show();

        }

    }

    private BottomMenuDialog detailMenuDialog;
    private BottomMenuDialog menuDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 5001 carries the id of an entry deleted on another screen. The page for that
        // entry is removed the same way as after an in-screen delete.
        if (resultCode == 5001) { // 删除后返回的结果
            if (data != null && !TextUtils.isEmpty(data.getStringExtra("memoryId"))) {
                removeDeletedMemory(data.getStringExtra("memoryId"));
            }
        }
        if (data != null) {
            // Any result with data is also passed to the Umeng share SDK, so share callbacks still
            // arrive whatever the request code.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 流量统计
     */
    @Override
    protected void onDestroy() {
        // Only a positive difference is reported. For example, 5,242,880 bytes received since
        // findViewById is sent as trafficvalue "5242880".
        long traffic = TrafficUtil.getRxBytes(this) - trafficAtStart;
        if (traffic > 0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("trafficvalue", "" + traffic);
            EventTracker.onEvent(this, getString(R.string.event_bigimage_download_traffic), map);
        }

        super.onDestroy();
        if (handler != null) {
            // Clears the delayed bar animations and any pending title or save message, so none of
            // them touch views after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        EventTracker.getInstance().kinderClickEnabled = 0;
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Result code 999 is set only on this path, used by the back button and the system back key.
     * onViewClick and the swipe closes finish without it.
     */
    private void finishWithResult() {
        setResult(999);
        finish();
        overridePendingTransition(R.anim.bigimage_in, R.anim.bigimage_out);
    }

    @Override
    public void initAdapter(int position) {
        adapter = new BigImagePagerAdapter(this, model);
        viewPager.setAdapter(adapter);
        // Keeps three pages on each side of the current one alive, so nearby pictures are not
        // reloaded while paging.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(position);
    }

    @Override
    public void sendHandlerMessage(int msgid) {
        // The presenter sends UiHandler codes through here, such as CONTENT_CHANGED to refresh the
        // title or SAVE_FILE to copy a video.
        handler.sendEmptyMessage(msgid);
    }

    @Override
    public void setTextViewTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setTextAddBtnStatus(int status) {
        addButton.setVisibility(status);
    }

    @Override
    public void setTextContentStatus(int status) {
        contentView.setVisibility(status);
    }

    @Override
    public void setTextContent(String text) {
        contentView.setText(text);
    }

    @Override
    public void setExpression() {
        ExpressionUtil.getInstance(this.getApplicationContext()).formatText(contentView, contentView.getText());
    }

    @Override
    public void initImageloaderOption() {
    }

    @Override
    public void btnTopMoreStatus(int status) {
        topMoreButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDefaultToastCenter(int defaultToast) {
        // Code 1 shows add success, 2 shows save success naming the camera folder, and 3 shows
        // save failure. Any other code shows nothing.
        switch (defaultToast) {
            case 1:
                ToastUtils.showCenterToastRes(this, R.string.bigimage_add_success);
                break;
            case 2:
                ToastUtils.showCenterToastWithDuration(getApplicationContext(), getString(R.string.bigimage_save_success, "/sdcard/DCIM/Camera/"), Toast.LENGTH_LONG);
                break;
            case 3:
                ToastUtils.showCenterToastRes(this, R.string.bigimage_save_fail);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewClick() {
        // Closes without setting the 999 result used by finishWithResult.
        finish();
        overridePendingTransition(R.anim.bigimage_in, R.anim.bigimage_out);
    }

    @Override
    public void setTextAddBtnEnabled(boolean isEnabled) {
        addButton.setEnabled(false);
    }

    @Override
    public void startHuatiClassChatDetailActivity(Intent intent) {
        intent.setClass(this, TopicDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void startClassChatDetailActivity(Intent intent) {
        intent.setClass(this, ClassChatDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void startVideoPlay(Intent intent) {
        intent.setClass(this, BabyVideoPlayActivity.class);
        ActivityLauncher.startActivity(this, intent);
    }

    @Override
    public void lifetimePicAdd() {
        ToastUtils.showCenterToastRes(getApplicationContext(), R.string.bigimage_addpic_success);
        // A RefreshEvent is posted so that subscribed screens can reload, then the add button is
        // enabled again.
        EventBus.post(new RefreshEvent());
        addButton.setEnabled(true);
    }

    @Override
    public void responseLifetimeDelete(MemoryBabyDeleteParseBean parseBean) {
        // The parsed delete response is broadcast as is, then the page is removed from this
        // viewer.
        EventBus.post(parseBean);
        removeDeletedMemory(parseBean.id);
        ToastUtils.showCenterToastRes(getApplicationContext(), com.ralvodor.wallet.R.string.delete_success);
    }

    @Override
    public void startVideoDownloadAct(Intent intent) {
        intent.setClass(BigImageActivity.this, VideoDownloadAct.class);
        // Request code 888. onActivityResult does not check request codes and only looks at the
        // result code and data.
        startActivityForResult(intent, 888);
    }

    /**
     * Empty ids are ignored. With one picture or none left, the viewer closes rather than showing
     * an empty pager. Otherwise the entry at the current position is removed from pics and from
     * each memory list long enough to hold it. Then a new adapter is set and the first matching id
     * is dropped from memoryIds.
     */
    private void removeDeletedMemory(String deletedId) {
        if (TextUtils.isEmpty(deletedId)) {
            return;
        }

        if (model.pics == null || model.pics.size() <= 1) {
            finish();
            return;
        }

        if (model.position < model.pics.size()) {
            model.pics.remove(model.position);
            // Captions, reply ids, styles and linked post ids are indexed like pics, so they drop
            // the same entry.
            if (model.memoryBean != null) {
                for (List<?> list : new List<?>[]{model.memoryBean.texts, model.memoryBean.ridList,
                        model.memoryBean.rtidList, model.memoryBean.rstyleList}) {
                    if (list != null && model.position < list.size()) {
                        list.remove(model.position);
                    }
                }
            }
        }

        // A new adapter is set so the pager discards the pages it built for the removed picture.
        adapter = new BigImagePagerAdapter(BigImageActivity.this, model);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (model.position == model.pics.size() - 1) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(model.position + 1);
        }
        for (int i = 0; i < model.memoryIds.size(); i++) {
            if (model.memoryIds.get(i).equals(deletedId)) {
                model.memoryIds.remove(i);
                AppLogger.logDebug("BabyMemoryBeanID", "delete success id:" + deletedId);
                break;
            }
        }

        // Recomputes the "n/total" title for the shortened list and re-enables the add button.
        handler.sendEmptyMessage(UiHandler.CONTENT_CHANGED);
    }

    /**
     * Built in processBiz without a looper, so it runs on the UI thread and can touch views
     * directly. Messages are dropped once the weak reference no longer holds the activity.
     */
    private class UiHandler extends Handler {
        public static final int CONTENT_CHANGED = 0x01;
        public static final int SAVE_FILE = 0x02;

        private WeakReference<Context> activityRef;

        public UiHandler(Context activityRef) {
            this.activityRef = new WeakReference<>(activityRef);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case CONTENT_CHANGED:
                    addButton.setEnabled(true);
                    final int count = model.pics.size();
                    int index = 0;
                    // The title uses a 1-based index. With 5 pictures at position 2 it reads
                    // "3/5". With one picture it reads "1/1" and the position is forced to 0.
                    if (count <= 1) {
                        index = count;
                    } else {
                        index = model.position + 1;
                    }
                    model.position = count > 1 ? model.position : 0;
                    titleView.setText(index + "/" + count);

                    if (model.memoryBean != null && model.memoryBean.texts != null) {
                        final String content = model.memoryBean.texts.get(model.position);
                        // An empty caption leaves contentView as it was. A non-empty one is
                        // rendered with expression formatting.
                        if (!TextUtils.isEmpty(content)) {
                            ExpressionUtil.getInstance(getApplicationContext()).formatText(contentView, content);
                        }
                    }
                    break;
                case SAVE_FILE:
                    // The copy runs on the UI thread. The target is the camera directory, named
                    // after model.videoFileName with an .mp4 extension. On an IOException only an
                    // error is logged and no toast is shown.
                    final String outPath = FileUtils.getCameraDir() + "/" + model.videoFileName + ".mp4";
                    try {
                        FileUtils.copyFile(model.videoPath, outPath);
                        ToastUtils.showCenterToastRes(getApplicationContext(), R.string.VideoDownloadAct_downloadvideo_success);
                    } catch (IOException e) {
                        e.printStackTrace();
                        AppLogger.logError(BigImageActivity.class.getSimpleName(), "mHandler, SAVE_FILE error", e);
                    }
                    break;
            }
        }
    }

    /**
     * Swipe-to-close thresholds in raw screen pixels. The vertical speed limit is compared against
     * a velocity computed in pixels per second.
     */
    private static final int VELOCITY_UNITS = 1000;
    private VelocityTracker velocityTracker;
    private float xDown, xMove, yDown, yMove;
    private static final int SWIPE_MIN_DISTANCE = 220;
    private static final int SWIPE_MAX_Y_OFFSET = 100;
    private static final int SWIPE_EDGE_WIDTH = 30;

    /**
     * Every event is fed to the velocity tracker first. The swipe close applies only on the first
     * page: the touch must start within 30 px of the left screen edge, move right by more than 220
     * px, stay within 100 px vertically and move vertically slower than 1000 px/s. For example, a
     * touch down at (10, 500) that moves to (260, 560) gives dX 250 and dY 60, which closes the
     * screen if it is slow enough. Events are always passed on, so the pager still sees the swipe.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDown = ev.getRawX();
                yDown = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                xMove = ev.getRawX();
                yMove = ev.getRawY();
                AppLogger.logInfo("xDown=" + xDown + " yDown=" + yDown + " xMove=" + xMove + " yMove=" + yMove);
                // 滑动的距离
                int distanceX = (int) (xMove - xDown);
                int distanceY = (int) (yMove - yDown);
                // 获取顺时速度
                int ySpeed = getAbsYVelocity();
                // 关闭Activity需满足以下条件：
                // 第一张图。
                // 按下一张图时起点要靠近左边界。
                // 下滑时可以接受。
                // 下滑速度没有超过一个阀值。
                if (model.position == 0 && distanceX > SWIPE_MIN_DISTANCE && xDown < SWIPE_EDGE_WIDTH
                        && distanceY < SWIPE_MAX_Y_OFFSET && distanceY > -SWIPE_MAX_Y_OFFSET && ySpeed < VELOCITY_UNITS) {
                    finish();
                }
                break;
            case MotionEvent.ACTION_UP:
                // The tracker is released on ACTION_UP. trackVelocity obtains a new one on the
                // next event.
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 创建VelocityTracker对象，并将触摸事件加入到VelocityTracker当中。
     */
    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * 回收VelocityTracker对象。
     */
    private void recycleVelocityTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    /**
     * 获取到Y方向的绝对速度。
     *
     * @return Y方向的绝对速度。
     */
    private int getAbsYVelocity() {
        // A units value of 1000 makes the velocity pixels per second, matching the 1000 limit in
        // dispatchTouchEvent.
        velocityTracker.computeCurrentVelocity(1000);
        return Math.abs((int) velocityTracker.getYVelocity());
    }
}
