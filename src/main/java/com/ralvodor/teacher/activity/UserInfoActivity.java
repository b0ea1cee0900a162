/*
 * Lets a teacher change the nickname stored for one class check-in record and pick an avatar image
 * by camera or gallery, followed by a square crop. The record arrives as the "classInfo"
 * parcelable extra and is read in findViewById, which also fills the view fields, so processBiz
 * and setListener depend on it having run first. Confirming reads noteEdit, validates the text in
 * submitNick, and sends it through HttpClient; UpdateResponseListener then either shows a server
 * error or calls onUpdateSuccess, which returns the edited record to the caller and closes the
 * screen. Image picking goes through showPicturePicker, an external activity, onActivityResult,
 * cropImage, and back to onActivityResult to show the cropped bitmap.
 */
package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.PrefsHelper;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.UpdateClassInfoParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.BitmapUtil;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.PublicUtils;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoaderManager;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class UserInfoActivity extends FrameBaseActivity {

    /**
     * Besides being request codes, REQUEST_CAMERA (0) and REQUEST_GALLERY (1) are matched against
     * the item index of the picker dialog, so they must stay equal to the positions of "take
     * photo" and "album" in that list.
     */
    private static final int REQUEST_CAMERA = 0;

    /** 从相册中选取 */
    private static final int REQUEST_GALLERY = 1;

    /** 裁剪 */
    private static final int REQUEST_CROP = 2;

    /** 裁剪结果 */
    private static final int REQUEST_CROP_RESULT = 3;

    private static final int REQUEST_CODE_EXTRA = 5;

    public static String ENTER_FROM = "enter_from";

    /**
     * CACHE_DIR and FACE_IMAGE_NAME name one shared file: the camera writes into it, gallery
     * content is copied over it, and it is the input handed to the cropper.
     */
    private static final String CACHE_DIR = FileUtils.getAppDir();

    /** 裁剪头像的文件名 */
    private static final String FACE_IMAGE_NAME = "app_face_image.jpg";

    /**
     * Holds the most recently picked or cropped avatar; onActivityResult replaces it on each image
     * result and it is only shown in avatarView here.
     */
    private Bitmap currentBitmap = null;

    private boolean isUpdateInfo = false;

    private boolean isRegister = false;

    /**
     * Comes from the "classInfo" intent extra; submitNick and onUpdateSuccess read and write its
     * fields without a null check, so confirming needs this extra to be present.
     */
    private CheckinClassBean classInfo = null;// 班级信息

    private Button rightButton;

    private ImageView avatarView;

    private EditText nickEdit;

    private EditText noteEdit;

    private View leftBarButton;

    private TextView leftCancelText;

    private TextView titleText;

    private TextView tipText;

    private View cancelButton;

    /**
     * Trimmed text from noteEdit kept between submitNick and the asynchronous success callback,
     * which copies it into classInfo.
     */
    String newNick = "";

    private DisplayOptions imageOptions;

    private ImageLoaderManager imageLoader;

    private String enterFrom;

    /**
     * One listener instance is reused for every update request this activity sends.
     */
    private HttpCallback responseListener = new UpdateResponseListener();

    /**
     * tempNick and tempPhoto start from the values last saved in preferences and are overwritten
     * by classInfo in processBiz when a record was passed in.
     */
    private String tempNick = PrefsHelper.getString("user_nick_temp", "");

    private String tempPhoto = PrefsHelper.getString("user_photo_temp", "");

    private void showToast(int msg) {
        Toast.makeText(UserInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The parsed response bean is not read here; the new nickname comes from newNick, set when the
     * request was sent.
     */
    private void onUpdateSuccess(UpdateClassInfoParseBean bean) {

        showToast(R.string.userinfo_update_success);

        // Both nick and memo get the same value, matching the two request parameters sent in
        // submitNick.
        classInfo.nick = newNick;
        classInfo.memo = newNick;
        PrefsHelper.putStringSync("user_nick_temp", newNick);
        Intent dataIntent = new Intent();
        dataIntent.putExtra("checkin", classInfo);
        // The caller receives result code 1003 with the updated record under "checkin".
        setResult(1003, dataIntent);

        finish();
    }

    @Override
    protected void loadLayout() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_class_note);
    }

    @Override
    protected void findViewById() {
        rightButton = (Button) findViewById(R.id.right_btn);
        avatarView = (ImageView) findViewById(R.id.user_avatar);
        RelativeLayout nickLayout = (RelativeLayout) findViewById(R.id.nick);
        RelativeLayout noteLayout = (RelativeLayout) findViewById(R.id.note);
        nickEdit = (EditText) nickLayout.findViewById(R.id.input_text);
        // Caps nickEdit at 10 characters; the text actually submitted comes from noteEdit, whose
        // limit of 8 is enforced only in submitNick.
        InputFilter[] filters = { new InputFilter.LengthFilter(10) };
        nickEdit.setFilters(filters);
        cancelButton = noteLayout.findViewById(R.id.btn_cancel);
        noteEdit = (EditText) noteLayout.findViewById(R.id.edit_content);
        leftBarButton = findViewById(R.id.navi_bar_leftbtn);
        leftCancelText = (TextView) findViewById(R.id.navi_left_cancel);
        leftCancelText.setText("更多");
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        tipText = (TextView) findViewById(R.id.text_cnick_tip);
        leftBarButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.btn_sure);
        rightButton.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        // All four extras default to false or null when the caller leaves them out, giving a
        // non-register screen with no enter_from branch applied.
        isUpdateInfo = intent.getBooleanExtra("isUpdateInfo", false);
        classInfo = intent.getParcelableExtra("classInfo");
        enterFrom = intent.getStringExtra(ENTER_FROM);
        isRegister = intent.getBooleanExtra("isRegister", false);

        // In register mode the back bar button is hidden and onBackPressed is ignored, so
        // confirming is the only way out of the screen.
        if (isRegister) {
            leftBarButton.setVisibility(View.GONE);
        } else {
            leftBarButton.setVisibility(View.VISIBLE);
        }

        // enterFrom "1" or "3" sets the personal-info title and opens the keyboard on nickEdit;
        // "2" sets the class-nickname title and opens it on noteEdit; any other value keeps the
        // layout defaults.
        if ("1".equals(enterFrom) || "3".equals(enterFrom)) {
            avatarView.setVisibility(View.VISIBLE);
            nickLayout.setVisibility(View.GONE);
            tipText.setVisibility(View.VISIBLE);
            nickEdit.setHint(R.string.userinfo_name_hint);
            titleText.setText(R.string.userinfo_title);
            tipText.setText(R.string.userinfo_name_tip);
            showKeyboard(nickEdit);

        } else if ("2".equals(enterFrom)) {
            avatarView.setVisibility(View.GONE);
            nickLayout.setVisibility(View.GONE);
            noteLayout.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            rightButton.setText(R.string.btn_sure);
            noteEdit.setHint(R.string.userinfo_class_nick);
            titleText.setText(R.string.userinfo_class_title);
            tipText.setText(R.string.userinfo_class_nick_tip);
            showKeyboard(noteEdit);
        }
        // These three lines run after every branch, so in all cases the avatar and nick rows end
        // up hidden and the note row shown.
        avatarView.setVisibility(View.GONE);
        nickLayout.setVisibility(View.GONE);
        noteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The keyboard request is made 500 ms later from a Timer thread, not at once, so the
     * activity's window can come up before the input method is asked to show.
     */
    private void showKeyboard(final EditText editText) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 500);
    }

    @Override
    protected void setListener() {
        leftBarButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The clear button tracks whether noteEdit has any text: for example, typing one character
        // shows it, and deleting back to empty hides it.
        noteEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    cancelButton.setVisibility(View.VISIBLE);
                } else {
                    cancelButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void processBiz() {
        imageLoader = ImageLoaderManager.getInstance();
        imageOptions = ImageOptions.avatarOptions();

        // With a record present, both edit fields get its nick and the cursor is placed at the end
        // of noteEdit; the temp values are replaced so later code sees the record's values rather
        // than the saved ones.
        if (classInfo != null) {
            nickEdit.setText(classInfo.nick);
            noteEdit.setText(classInfo.nick);
            noteEdit.setSelection(noteEdit.getText().length());
            ImageLoadHelper.displayImage(this, classInfo.photo, avatarView);
            tempNick = classInfo.nick;// 把默认的昵称和头像设置给临时变量
            tempPhoto = classInfo.photo;

        } else {
            // Without a record, the saved preference values are used, and each is applied only
            // when non-empty; the photo URL is requested resized to 180 by 180.
            if (!TextUtils.isEmpty(tempNick)) {
                nickEdit.setText(tempNick);
            }
            if (!TextUtils.isEmpty(tempPhoto)) {
                ImageLoadHelper.displayImage(this, ImageUrlUtil.withResize(tempPhoto, 180, 180), avatarView);
            }
        }
        AppLogger.logInfo("processBiz()", "phototemp=" + tempPhoto + ", nicktemp=" + tempNick);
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
            case R.id.right_btn:
                onConfirm();
                break;
            case R.id.user_avatar:
                showPicturePicker(this, true);
                break;
            // Clearing also returns focus to noteEdit so typing can resume at once; the text
            // watcher then hides this button because the text is empty.
            case R.id.btn_cancel:
                noteEdit.setText("");
                noteEdit.requestFocus();
                break;
            default:
                break;
        }
    }

    /**
     * Back is swallowed entirely in register mode.
     */
    @Override
    public void onBackPressed() {
        if (!isRegister) {
            super.onBackPressed();
        }
    }

    private void onConfirm() {

        submitNick();
    }

    /**
     * 校验并提交修改后的昵称
     */
    private void submitNick() {
        // Checks run in order and stop at the first failure: empty text, length outside 2 to 8
        // after trimming (for example "  ab  " trims to "ab" and passes, "a" fails), a match from
        // PublicUtils.matchesRegex, and a value equal to the current memo; only text passing all
        // four is sent.
        newNick = noteEdit.getText().toString().trim();

        if (newNick == null || "".equals(newNick)) {
            showToast(R.string.userinfo_err_4);
        } else if (newNick.length() < 2 || newNick.length() > 8) {
            showToast(R.string.userinfo_err_5);
        } else if (PublicUtils.matchesRegex(newNick, this)) {
            showToast(R.string.userinfo_err_7);
        } else if (newNick.equals(classInfo.memo)) {
            showToast(R.string.userinfo_err_6);
        } else {

            // checkinid and kindergartenid go through addParamValue while nick and memo go through
            // addParam, and both text fields carry the same new value.
            RequestParams params = new RequestParams();
            params.addParamValue("checkinid", classInfo.checkinid);
            params.addParamValue("kindergartenid", classInfo.kindergartenid);
            params.addParam("nick", newNick);
            params.addParam("memo", newNick);
            // The string resource id doubles as the request type, which UpdateResponseListener
            // switches on to route the response.
            HttpClient.getInstance().request(R.string.teacher_checkin_member_update, params, responseListener);
        }
    }

    /**
     * 显示选择照片的对话框
     *
     * @param context
     * @param needCrop
     */
    public void showPicturePicker(Context context, final boolean needCrop) {
        // The cancel button has no listener, so it only closes the dialog without starting any
        // activity.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.photo_resource);
        dialog.setNegativeButton(R.string.btn_no, null);
        dialog.setItems(new String[] { getString(R.string.take_photo), getString(R.string.album) },
                new DialogInterface.OnClickListener() {

                    // Field of the anonymous listener, reassigned on each click before the
                    // activity is started.
                    int requestCode;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case REQUEST_CAMERA:
                                Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
                                // onClick always passes needCrop as true, so both choices here
                                // report back under REQUEST_CROP; the file is prepared first so
                                // the camera has a target at the shared path.
                                if (needCrop) {
                                    requestCode = REQUEST_CROP;
                                    BitmapUtil.prepareFile(CACHE_DIR, FACE_IMAGE_NAME);
                                } else {
                                    requestCode = REQUEST_CAMERA;
                                }
                                // The capture is written to the shared cache file, which the
                                // REQUEST_CROP branch reads when no data Intent comes back.
                                it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CACHE_DIR, FACE_IMAGE_NAME)));
                                startActivityForResult(it, requestCode);
                                break;
                            case REQUEST_GALLERY:
                                Intent gallery = new Intent("android.intent.action.GET_CONTENT");
                                if (needCrop) {
                                    requestCode = REQUEST_CROP;
                                } else {
                                    requestCode = REQUEST_GALLERY;
                                }
                                // Asks for any image type from the external media store.
                                gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(gallery, requestCode);
                                break;
                        }
                    }
                });
        dialog.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as a cancelled camera or cropper, leaves the
        // avatar and currentBitmap unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    Bitmap pic = BitmapFactory
                            .decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg");
                    int w = pic.getWidth();
                    int h = pic.getHeight();
                    // Scales to a fifth of each side with integer division, so a 2000 by 1500
                    // picture becomes 400 by 300; the full-size original is recycled once the copy
                    // exists.
                    currentBitmap = BitmapUtil.scaleBitmap(pic, w / 5, h / 5);
                    pic.recycle();
                    avatarView.setImageBitmap(currentBitmap);
                    BitmapUtil.saveBitmap(currentBitmap, Environment.getExternalStorageDirectory()
                            .getAbsolutePath(), String.valueOf( System.currentTimeMillis() ));
                    break;

                case REQUEST_GALLERY:

                    ContentResolver cr = getContentResolver();
                    Uri originalUri = data.getData();
                    try {
                        // Decoding errors are printed and the avatar is left unchanged; a null
                        // bitmap is skipped the same way.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, originalUri);
                        if (bitmap != null) {
                            w = bitmap.getWidth();
                            h = bitmap.getHeight();
                            Bitmap newBitmap = BitmapUtil.scaleBitmap(bitmap, w / 5, h / 5);
                            bitmap.recycle();
                            currentBitmap = newBitmap;
                            avatarView.setImageBitmap(currentBitmap);
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                case REQUEST_CROP:
                    Uri originalUri2 = null;
                    // A data Intent means a gallery pick, whose content is copied over the shared
                    // cache file; any copy error is swallowed and the cropper is still started on
                    // that file.
                    if (data != null) {
                        try {
                            InputStream is = getContentResolver().openInputStream(data.getData());
                            FileOutputStream os = new FileOutputStream(new File(CACHE_DIR, FACE_IMAGE_NAME));
                            FileUtils.copyStream(is, os);
                            os.close();
                            is.close();
                        } catch (Exception e) {
                        }
                        originalUri2 = Uri.fromFile(new File(CACHE_DIR, FACE_IMAGE_NAME));
                    } else {
                        // Without data, the camera wrote straight to the shared file, so that file
                        // is cropped as is.
                        originalUri2 = Uri.fromFile(new File(CACHE_DIR, FACE_IMAGE_NAME));
                    }
                    // Requests a 400 by 400 square crop whose result comes back as
                    // REQUEST_CROP_RESULT.
                    cropImage(originalUri2, 400, 400, REQUEST_CROP_RESULT);
                    break;

                // The cropped image is first decoded from the path of the returned Uri; when that
                // yields nothing, the bitmap in the "data" extra is used instead.
                case REQUEST_CROP_RESULT:
                    Uri originalUri3 = data.getData();
                    currentBitmap = null;

                    if (originalUri3 != null) {
                        currentBitmap = BitmapFactory.decodeFile(originalUri3.getPath());
                    }
                    if (currentBitmap == null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            currentBitmap = (Bitmap) extras.get("data");
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        }
                    }
                    // If both sources fail, currentBitmap stays null and the avatar view is
                    // cleared.
                    avatarView.setImageBitmap(currentBitmap);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 图片截取
     *
     * @param uri
     * @param outputX
     * @param outputY
     * @param requestCode
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        // Starts the cropper with a 1:1 aspect ratio and scaling enabled, so the output has the
        // given size, 400 by 400 as called from onActivityResult.
        Intent intent = new Intent(this, CropImage.class);
        intent.setData(uri);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Parses each response twice: first as BaseBean for the error fields, then, on success, as
     * UpdateClassInfoParseBean.
     */
    private class UpdateResponseListener extends HttpCallback2 {
        @Override
        public void onSuccess(int type, String response) {
            BaseBean bean = GsonUtil.fromJson(response, BaseBean.class);
            // An unparseable response gives a null bean, which becomes error code -1 with no
            // message and so goes to the error toast.
            int errorCode = bean == null ? -1 : bean.errcode;
            String errorMsg = bean == null ? null : bean.errmsg;

            switch (type) {

                case R.string.teacher_checkin_member_update:
                    // Only errcode 0 counts as success; any other code, -1 included, is passed to
                    // HttpErrorHandler with the server message.
                    if (errorCode == 0) {
                        UpdateClassInfoParseBean updateClassInfoParseBean = GsonUtil.fromJson(response.toString(),
                                UpdateClassInfoParseBean.class);
                        onUpdateSuccess(updateClassInfoParseBean);

                    } else {
                        HttpErrorHandler.showErrorToast( UserInfoActivity.this.getApplicationContext(), errorCode, errorMsg );
                    }
                    break;
            }
        }
    }

}
