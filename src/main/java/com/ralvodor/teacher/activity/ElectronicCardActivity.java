/*
 * Shows a teacher's electronic card: a background image with a QR code for the card's public URL,
 * which can be restyled, saved to the gallery or shared. processBiz requests card info for the kid
 * passed in the intent. CardInfoCallback hands the reply to onCardInfoLoaded, which builds
 * ecardUrl from a manifest meta value plus the returned unique id and calls switchCardStyle to
 * draw the first style. Save and share capture cardLayout as a bitmap and do nothing until a QR
 * bitmap exists. Sharing uploads the captured image first and passes the returned image URL to
 * ShareUtil.
 */
package com.ralvodor.teacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.helper.BitmapHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.UploadManager2;
import com.ralvodor.parseBean.EcardGetinfoParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.ProgressLayout;
import com.ralvodor.view.RoundButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 电子名片二维码
 */
public class ElectronicCardActivity extends FrameBaseActivity {

    private View backButton;
    private View cancelButton;
    private ImageView qrCodeBgView;
    private Button commitButton;
    private TextView titleView;
    private ImageView qrCodeView;
    private Button spareButton;
    private RoundButton shareButton;
    private RoundButton saveButton;
    private TextView detailAddressView;
    private TextView addressView;
    private ProgressLayout progressLayout;
    private RelativeLayout cardLayout;

    private DisplayMetrics displayMetrics;
    private Bitmap qrBitmap;
    private String ecardUrl;
    /**
     * Two backgrounds, loaded lazily on the first style switch; the array length sets how styles
     * cycle.
     */
    private Drawable[] cardBackgrounds;

    /**
     * uniqueId comes from the card info and ends both the QR URL and the shared link.
     */
    private String kid, uniqueId;
    public String className;
    /**
     * Stays empty unless className is known when sharing.
     */
    public String title = ""; // 分享标题
    /**
     * Index of the style the next switchCardStyle call will draw, not of the one on screen.
     */
    private int styleIndex = 0;

    private HttpCallback callback = new CardInfoCallback();

    public static final String KEY_KIDCARD = "kidcard";
    public static final String KEY_CLASSNAMECARD = "classNameCard";
    public static final String KEY_RECRUIT = "recruit";

    @Override
    protected void loadLayout() {
        Intent intent = getIntent();
        // kid is sent as the request parameter in processBiz; className feeds the share title and
        // text.
        kid = intent.getStringExtra(KEY_KIDCARD);
        className = intent.getStringExtra(KEY_CLASSNAMECARD);
        setContentView(R.layout.activity_electroniccard);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.navi_bar_leftbtn);
        cancelButton = findViewById(R.id.navi_left_cancel);
        qrCodeBgView = (ImageView) findViewById(R.id.iv_qrcode_bg);
        commitButton = (Button) findViewById(R.id.btn_commit);
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        qrCodeView = (ImageView) findViewById(R.id.iv_qrcode);
        shareButton = (RoundButton) findViewById(R.id.btn_qrcode_share);
        saveButton = (RoundButton) findViewById(R.id.btn_qrcode_save);
        detailAddressView = (TextView) findViewById(R.id.tv_qrcode_detailedaddress);
        addressView = (TextView) findViewById(R.id.tv_qrcode_address);
        progressLayout = (ProgressLayout) findViewById(R.id.presslayout);
        cardLayout = (RelativeLayout) findViewById(R.id.rl_electronic_card);

        // The progress stays visible until the card-info callback returns, on success or failure.
        progressLayout.setProgressVisible(true);
    }

    @Override
    @SuppressLint("NewApi")
    protected void processBiz() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.qrcode_title);

        commitButton.setVisibility(View.VISIBLE);
        commitButton.setText(getString(R.string.qrcode_change));

        RequestParams params = new RequestParams();
        params.setActivityShowLoading(null, true);
        params.addParam("kid", kid);
        HttpClient.getInstance().request(R.string.ecard_info, params, callback);
    }

    @Override
    protected void setListener() {
        commitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_commit:
                // The commit button is relabeled as the style switch in processBiz.
                switchCardStyle();
                break;
            case R.id.btn_qrcode_save:
                // 保存到图库
                saveCardImage();
                UmengUtils.onEvent(this, getString(R.string.event_mobie_website_ecard_download));
                break;
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.btn_qrcode_share:
                shareCard();
                UmengUtils.onEvent(this, getString(R.string.event_mobie_website_ecard_share));
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Clearing the dismiss callback before dismissing keeps a pending upload result from
        // starting a share after the screen is gone.
        DialogUtil.setDismissCallback(null);
        DialogUtil.dismissProgressDialog();
        super.onDestroy();
    }

    private void saveCardImage() {
        if (qrBitmap != null) {
            String filePattern = "yyyyMMddHHmmss"; // 年月日时分秒
            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat(filePattern);
            // The JPEG goes under the camera directory, named by the current time as
            // yyyyMMddHHmmss.jpg.
            final String filePath = String.format("%s/%s.jpg", FileUtils.getCameraDir(), sdf.format(new Date()));

            // The view is captured on the UI thread; only the JPEG write runs in the background.
            final Bitmap cardBitmap = BitmapHelper.captureView(cardLayout);
            new AsyncTask<Object, Integer, File>() {

                @Override
                protected File doInBackground(Object... params) {
                    return BitmapHelper.saveJpeg(filePath, cardBitmap, true);
                }

                @Override
                protected void onPostExecute(File file) {
                    onSaved(file);
                }

                protected void onSaved(File file) {
                    // Only an existing file is handed to the media scanner so the gallery lists
                    // it; a null file gives the failure toast, any other file reports its path.
                    if (file != null && file.exists()) {
                        BitmapHelper.notifyMediaScan(getApplicationContext(), file);
                    }
                    // 提示
                    String toastString = file == null ? "文件保存失败" : "图片已保存到" + filePath;
                    ToastUtils.showCenterToastWithDuration(getApplication(), toastString, Toast.LENGTH_LONG);
                }
            }.execute();
        }
    }

    private void switchCardStyle() {
        if (cardBackgrounds == null) {
            Resources resources = getResources();
            cardBackgrounds = new Drawable[2];
            cardBackgrounds[0] = resources.getDrawable(R.drawable.card_bg);
            cardBackgrounds[1] = resources.getDrawable(R.drawable.card_bg2);
        }

        // Trace: the first call draws card_bg with a 130 dp code and a 30 dp top margin, then the
        // index becomes 1. The next call draws card_bg2 with a 185 dp code pulled up 6 dp, and
        // (1+1)%2 brings the index back to 0.
        qrCodeBgView.setImageDrawable(cardBackgrounds[styleIndex]);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) qrCodeView.getLayoutParams();
        if (styleIndex == 0) {
            params.topMargin = dpToPx(30); // 调整二维码位置
            // qrBitmap becomes null when ecardUrl is empty or encoding fails, which turns save and
            // share into no-ops.
            qrBitmap = createQrCode(ecardUrl, dpToPx(130));
        } else {
            params.topMargin = -dpToPx(6); // 调整二维码位置
            qrBitmap = createQrCode(ecardUrl, dpToPx(185));
        }
        qrCodeView.setLayoutParams(params);
        qrCodeView.setImageBitmap(qrBitmap);

        styleIndex++;
        styleIndex %= cardBackgrounds.length;
    }

    private void shareCard() {
        if (qrBitmap != null) {
            // Captures the whole card view, background and address included, not just the QR
            // bitmap.
            Bitmap bitmap = BitmapHelper.captureView(cardLayout);

            // The name has no extension and is kept unique by the millisecond time.
            String filePath = FileUtils.getCommonFileDir() + File.separator + "ecard" + System.currentTimeMillis();
            File file = BitmapHelper.savePng(filePath, bitmap, true);
            if (file != null && file.exists()) {
                if (className != null) {
                    title = "欢迎了解" + className;
                }
                DialogUtil.showProgressDialog(this, getString(R.string.uploading_image));
                final Activity activity = this;
                UploadManager2.getInstance().uploadMode2(filePath, new UploadManager2.UploadCallback() {
                    @Override
                    public void onUploaded(final UploadImageParseBean bean) {
                        // Sharing or the failure toast waits until the progress dialog is
                        // dismissed. The callback is set before dismissing so it fires for this
                        // dismissal, and it then clears itself.
                        DialogUtil.setDismissCallback(new DialogUtil.DismissCallback() {
                            @Override
                            public void onDismissed() {
                                if (bean != null) {
                                    String imageUrl = bean.imageurl;
                                    shareLink(imageUrl);
                                } else {
                                    ToastUtils.showCenterToast(activity, getString(R.string.uploading_image_fail));
                                }
                                DialogUtil.setDismissCallback(null);
                            }
                        });
                        DialogUtil.dismissProgressDialog();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // Cleared before dismissing so no earlier callback runs on this dismissal.
                        DialogUtil.setDismissCallback(null);
                        DialogUtil.dismissProgressDialog();
                        ToastUtils.showCenterToast(activity, getString(R.string.uploading_image_fail));
                    }
                }, null);
            }
        }
    }

    private void shareLink(String imageUrl) {
        String text = getString(R.string.share_link_text, className);
        String shareTitle = "";
        // The same URL that is encoded in the QR code.
        String shareUrl = ConfigUtil.getMetaString(this, "REQUEST_ECARD_LOOK") + uniqueId;
        int requestCode = 6;
        int shareform = -1;
        boolean shareToWxfriends = true;
        String shareText = text;
        String imgUrl = imageUrl;
        ShareUtil.share(this, ShareUtil.ShareParams.of(title, imgUrl, null, shareUrl).setDescription(shareText)
                .setExtraText(shareTitle).setContentType(requestCode).setExtraCode(shareform).setShowOtherOptions(shareToWxfriends));
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 分享回调
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private int dpToPx(float value) {
        // The display metrics are fetched once and cached. At density 2.0, 130 dp becomes 260 px;
        // the cast truncates any fraction.
        if (displayMetrics == null) {
            displayMetrics = getResources().getDisplayMetrics();
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, displayMetrics);
    }

    /**
     * 生成二维码
     *
     * @param text 二维码内容
     * @param size 图片大小
     */
    private Bitmap createQrCode(String text, int size) {
        // 内容为空时不生成
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Bitmap qrBitmap = null;

        try {
            //生成二维码
            MultiFormatWriter qrcodeWriter = new MultiFormatWriter();
            // The width and height are read back from the matrix below rather than assumed to
            // equal size.
            BitMatrix encode = qrcodeWriter.encode(text, BarcodeFormat.QR_CODE, size, size);

            int width = encode.getWidth();
            int height = encode.getHeight();
            int[] pixels = new int[width * height];
            // 二维码主体颜色
            int color = 0xFF5EA800;
            // Set modules get the given colour with alpha forced opaque by the OR. All other
            // entries stay 0, which is fully transparent in ARGB_8888, so the card background
            // shows through.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (encode.get(x, y)) {
                        pixels[y * width + x] = 0xFF000000 | color;
                    }
                }
            }

            qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            qrBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            AppLogger.logDebug(String.format("生成二维码图片，size=%s,width=%s,height=%s", size, width, height));

        } catch (Exception e) {
            // Any encoding failure is logged and gives null.
            AppLogger.logError("生成二维码图片失败", e, new Object[0]);
            qrBitmap = null;
        }
        return qrBitmap;
    }

    private void onCardInfoLoaded(String content) {
        EcardGetinfoParseBean bean = GsonUtil.fromJson(String.valueOf(content), EcardGetinfoParseBean.class);
        // A null bean keeps errCode at -1, which sends it to the error toast.
        int errCode = -1;
        String errMsg = "";
        if (bean != null) {
            errCode = bean.errcode;
        }
        if (bean != null) {
            errMsg = bean.errmsg;
        }
        if (errCode == 0) {
            uniqueId = bean.unique_id;
            addressView.setText(bean.name);

            // 生成二维码
            ecardUrl = ConfigUtil.getMetaString(getApplication(), "REQUEST_ECARD_LOOK") + uniqueId;
            switchCardStyle();
        } else {
            HttpErrorHandler.showErrorToast(this, errCode, errMsg);
        }
    }

    private class CardInfoCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int requestCode, String content) {
            AppLogger.logDebug("response=" + content);
            onCardInfoLoaded(content);

            // 隐藏滚动图标
            progressLayout.setProgressVisible(false);
        }

        @Override
        public void onFailure(int requestCode, Throwable error) {
            progressLayout.setProgressVisible(false);
        }
    }
}
