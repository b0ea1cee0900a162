/*
 * Profile-settings screen for the signed-in user: it shows avatar, name, phone and home address,
 * and links to the class contacts, the time album, the wallet and the password screen. processBiz
 * fills the views, which findViewById must already have set. It takes memberInfo from the
 * "infoBean" extra, or builds it from "USER_INFO", and reads the address ids from PrefsHelper.
 * Edits made on the child screens come back through onActivityResult. A new address goes through
 * updateAddress to the shared UserUpdateCallback, which shows and stores it once the server
 * answers errcode 0. Avatar changes arrive as AvatarChangedEvent on the EventBus, which is
 * registered in loadLayout and unregistered in onDestroy, and the back paths return memberInfo
 * with result code 1002.
 */
package com.ralvodor.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.Image;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.event.AvatarChangedEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.SelectedImages;
import com.ralvodor.module.contact.contacts.ContactsClassActivity;
import com.ralvodor.module.login.verification.PhoneVerificationActivity;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.bean.UserInfoParseBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsClassBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsKindergartenBean;
import com.ralvodor.sharelibrary.model.ProfileUpdatedEvent;
import com.ralvodor.util.EventTracker;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AddressUtil;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ImageUtils;
import com.ralvodor.util.RegionUtils;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.BottomMenuDialog;
import com.ralvodor.wallet.mywallet.MyWalletActivity;
import com.lantemex.ImageLoadHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用户资料设置
 */
public class UserSettingAct extends FrameBaseActivity {
    /**
     * Only onActivityResult compares requestCode against this value, and only for a result coded
     * 999 that carries data.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 2;
    private CusRelativeLayoutOnlyTitle titleBar;
    private ImageView avatarView;// 头像
    private RelativeLayout iconLayout;// 设置头像布局
    private RelativeLayout nameLayout;// 设置用户昵称
    private TextView nameView;// 设置用户昵称
    private View phoneLayout;// 更新手机号布局
    private View passwordLayout;// 更新密码布局
    private RelativeLayout addressLayout;// 设置家庭地址
    private RelativeLayout dynamicLayout;//个人动态
    private RelativeLayout timePhotoLayout;// 时光相册
    private RelativeLayout accountLayout;//我的账户

    private TextView phoneText;// 设置手机号
    private TextView labelView;

    private TextView addressText;// 设置家庭地址
    /**
     * Ids of the RegionUtils province and city, with -1 meaning "not set".
     * updateAddress sets them before its request, and UserUpdateCallback reads them back to show
     * and store the chosen address.
     */
    private int provinceId, cityId;
    private Bitmap avatarBitmap = null;
    private View bottomView;
    /**
     * Set from the compressed pick in onActivityResult, so that the update callback can delete the
     * file after a successful request.
     */
    private File avatarFile;// 用户所取照片文件
    private View nameLine, phoneLine;
    /**
     * The profile this screen edits; processBiz fills it and onBackPressed and the back button
     * return it to the caller, so in-place edits such as the new name or photo reach that screen.
     */
    private MemberInfoParseBean memberInfo;
    private UserInfoParseBean.InfoBean userInfo;
    private BottomMenuDialog avatarDialog;
    /**
     * A single instance serves both the address update and the avatar upload, so both replies land
     * in the same errcode check.
     */
    private HttpCallback httpCallback = new UserUpdateCallback();

    /**
     * Parses each reply as a BaseBean and acts only on the teacher_userupdate tag with errcode 0.
     * It reads provinceId and cityId from the activity, so those fields must be set before the
     * request is sent.
     */
    private class UserUpdateCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int tag, String t) {

            BaseBean parseBean = GsonUtil.fromJson(t, BaseBean.class);

            // If parsing gives null, errCode stays -1, so the reply counts as a failure and shows
            // nothing.
            int errCode = -1;
            String errMsg = null;

            if (null != parseBean) {
                errCode = parseBean.errcode;
                errMsg = parseBean.errmsg;
            }

            switch (tag) {

                case R.string.teacher_userupdate: {

                    if (0 == errCode) {

                        // Both set: shows "province city" and stores both ids.
                        if (provinceId != -1 && cityId != -1) {
                            final SparseArray<String> provinceData = RegionUtils.getProvinces(UserSettingAct.this);
                            final String province = provinceData.get(provinceId) + " ";
                            final SparseArray<String> cityData = RegionUtils
                                    .getCitiesByProvince(UserSettingAct.this, provinceId);
                            final String cityStr = cityData.get(cityId);
                            addressText.setText(province + cityStr);
                            PrefsHelper.putIntSync("province", provinceId);
                            PrefsHelper.putIntSync("city", cityId);
                        } else if (provinceId != -1) {
                            final SparseArray<String> provinceData = RegionUtils.getProvinces(UserSettingAct.this);
                            final String province = provinceData.get(provinceId);
                            addressText.setText(province);
                            PrefsHelper.putIntSync("province", provinceId);
                            PrefsHelper.putIntSync("city", -1);
                        }
                        // Deletes the compressed avatar copy left by the pick-image branch; it
                        // runs on every successful update, address updates included.
                        if (null != avatarFile) {
                            avatarFile.delete();
                        }
                        ToastUtils.showToastRes(UserSettingAct.this, R.string.userinfo_setting_success);
                    }

                    break;
                }

                default: {
                    break;
                }
            }
        }
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_usersetting);
        // The registration lets onEvent receive AvatarChangedEvent; onDestroy removes it.
        EventBus.register(UserSettingAct.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.logError(requestCode + " resultCode=" + resultCode);

        // Result code 1003 is checked before any request code, so any child returning 1003 with
        // data sets the phone text; the phone screen is opened with request code 1002.
        if (resultCode == 1003 && data != null) { //修改手机号回调
            String newPhone = data.getStringExtra("phone");
            phoneText.setText(newPhone);
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == 999 && data != null) {
            // Only the first selected image is used; compressImage may return null, and the path
            // then falls back to the original file.
            ArrayList<Image> selectImages = (ArrayList<Image>) data
                    .getSerializableExtra("selectImages");
            Uri avatarPath = null;
            if (selectImages != null && selectImages.size() > 0) {
                Image mCurrentSelectImage = selectImages.get(0);

                avatarFile = ImageUtils.compressImage(mCurrentSelectImage.path);
                if (avatarFile == null) {
                    avatarPath = Uri.fromFile(new File(mCurrentSelectImage.path));
                } else {
                    avatarPath = Uri.fromFile(avatarFile);
                }
            }
            // The shared selection is cleared on every exit from the picker, so the next
            // openMediaSelect starts empty.
            SelectedImages.clearSelected();
        } else if (resultCode == 0) {

            SelectedImages.clearSelected();
        } else if (resultCode == 999) {
            String provinceStr = data.getStringExtra("pid");
            String cityStr = data.getStringExtra("cid");
            if (!TextUtils.isEmpty(provinceStr)) {
                // Name and avatar are redrawn from memberInfo before the address request goes out.
                if (memberInfo != null) {
                    nameView.setText(memberInfo.data.name);
                    ImageLoadHelper.displayImage(this, memberInfo.data.photo, avatarView);
                }
                // For example pid "11" with an empty cid gives updateAddress(11, -1), which stores
                // no city.
                int provinceId = StringUtils.parseInt(provinceStr);
                if (cityStr != null && !cityStr.equals("")) {
                    int cityId = StringUtils.parseInt(cityStr);
                    updateAddress(provinceId, cityId);
                } else {
                    updateAddress(provinceId, -1);
                }
            }

            String userName = data.getStringExtra("username");
            if (!TextUtils.isEmpty(userName)) {
                if (memberInfo != null) {
                    // The name is written into memberInfo, shown, and saved under "userName", so
                    // the caller gets it back on exit.
                    memberInfo.data.name = data.getStringExtra("username");
                    nameView.setText(memberInfo.data.name);
                    PrefsHelper.putStringSync("userName", memberInfo.data.name);
                }
            }
            // Posted after every result with code 999 that reaches this branch, whether or not
            // anything changed.
            EventBus.post(new ProfileUpdatedEvent());
        }


    }

    /**
     * Sends avatarBitmap as a Base64 PNG under the teacher_userupdate tag. It does nothing without
     * both memberInfo and a bitmap.
     */
    private void uploadAvatar() {
        if (memberInfo == null) {
            return;
        }
        if (this.avatarBitmap == null) {
            return;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        this.avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        RequestParams params = new RequestParams();
        params.setActivityShowLoading(this, true);
        // Base64.DEFAULT inserts line breaks into the encoded string.
        String encode = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        params.addParam("photostring", encode);
        params.addParam("photoname", "avatar.png");
        HttpClient.getInstance().request(R.string.teacher_userupdate, params, httpCallback);
    }


    /**
     * Opens the picker for one image; the picker's own result handling is not awaited here because
     * it is started without a request code.
     */
    private void openMediaSelect() {
        SelectedImages.clearSelected();
        Intent intent = new Intent(this, MediaSelectActivity.class);
        intent.putExtra("select_mode", 0);
        intent.putExtra("select_image_max", 1);
        intent.putExtra("isChangImg", true);
        ActivityLauncher.startActivity(this, intent);
    }

    @Override
    protected void findViewById() {
        // Every view field used later by setListener and processBiz is bound here, so those calls
        // depend on this method running first.
        titleBar = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
        titleBar.backView.setVisibility(View.VISIBLE);
        avatarView = (ImageView) findViewById(R.id.img_avatar);
        iconLayout = (RelativeLayout) findViewById(R.id.rel_userhome_icon);
        nameLayout = (RelativeLayout) findViewById(R.id.rel_userhome_name);
        // Each list row reuses a common layout, so the value text and divider are found inside
        // each row by the shared ids tv_right and line.
        nameView = (TextView) nameLayout.findViewById(R.id.tv_right);
        phoneLayout = findViewById(R.id.relUpdatePhone);
        passwordLayout = findViewById(R.id.relPassword);
        addressLayout = (RelativeLayout) findViewById(R.id.relAddressInfo);
        dynamicLayout = (RelativeLayout) findViewById(R.id.rel_personal_dynamic);
        timePhotoLayout = (RelativeLayout) findViewById(R.id.rel_time_photo);
        accountLayout = (RelativeLayout) findViewById(R.id.rel_account);
        addressText = (TextView) addressLayout.findViewById(R.id.tv_right);
        phoneText = (TextView) phoneLayout.findViewById(R.id.tv_right);
        nameLine = nameLayout.findViewById(R.id.line);
        phoneLine = phoneLayout.findViewById(R.id.line);
        nameLine.setVisibility(View.VISIBLE);
        phoneLine.setVisibility(View.VISIBLE);
        View view = iconLayout.findViewById(R.id.line);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Returns the possibly edited memberInfo to the caller with result code 1002; the back
        // button in onClick does the same.
        setResult(1002, new Intent().putExtra("infoBean", memberInfo));
        finish();
    }

    @Override
    public void onClick(View v) {
        // This empty intent is only used by the address and password branches through setClass;
        // the other branches build their own.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.img_avatar:
            case R.id.rel_userhome_icon:

                showAvatarDialog();
                break;
            case R.id.btn_back: {

                setResult(1002, new Intent().putExtra("infoBean", memberInfo));
                finish();
                break;
            }


            case R.id.rel_userhome_name: {
                if (memberInfo != null) {
                    intent = new Intent(UserSettingAct.this, UserHomeNameAty.class);
                    intent.putExtra("username", memberInfo.data.name);
                    intent.putExtra("backString", R.string.usersetting_title);
                    // Request code 888 is shared with the address and album screens; their replies
                    // are told apart by the extras in the 999 branch, not by request code.
                    startActivityForResult(intent, 888);
                }
                break;
            }
            case R.id.rel_personal_dynamic:

                openClassContacts();


                break;
            case R.id.rel_time_photo:
                openBabyMemory();
                break;
            case R.id.rel_account:
                openMyWallet();
                break;

            case R.id.relAddressInfo: {
                // AddressUtil is set up with the application context before the province picker
                // opens.
                AddressUtil.init(getApplicationContext());
                intent.setClass(UserSettingAct.this, AddressProvinceAct.class);
                intent.putExtra("infoBean", memberInfo);
                intent.putExtra("backString", R.string.usersetting_title);
                startActivityForResult(intent, 888);
                break;
            }
            case R.id.relUpdatePhone: {
                intent = new Intent(UserSettingAct.this, PhoneVerificationActivity.class);
                intent.putExtra("VERIFICATON_TYPE", 3);
                startActivityForResult(intent, 1002);
                break;
            }
            case R.id.relPassword: {
                intent.setClass(UserSettingAct.this, SettingChangePasswordActivity.class);
                intent.putExtra("backString", getString(R.string.usersetting_title));
                ActivityLauncher.startActivity(this, intent);
                break;
            }
            default:
                break;
        }
    }

    private void openMyWallet() {
        Intent intent = new Intent(this, MyWalletActivity.class);
        ActivityLauncher.startActivity((Context) this, intent);
        EventTracker.onEvent(this, R.string.event_myAccount);
    }

    private void openBabyMemory() {
        Intent intent = new Intent(this, BabyMemoryAty.class);
        startActivityForResult(intent,888);
        EventTracker.onEvent(this, R.string.event_entrance_mine_time);
    }

    /**
     * Turns the cached kindergarten list into contact beans for ContactsClassActivity. A manager
     * gets every class, other members only their own. Null kindergartens and classes are skipped,
     * and a class without checkinClass gets "0" for both class id and checkin id.
     */
    private void openClassContacts() {
        ArrayList<Kindergarten> currentKindergartenList = KindergartenListManager.getInstance().kindergartens;
        // A missing cache gives an empty list, so the contacts screen still opens with no entries.
        if (currentKindergartenList == null) {
            currentKindergartenList = new ArrayList<>();
        }
        ArrayList<ContactsKindergartenBean> contactsKindergartenList = new ArrayList<>();
        ContactsKindergartenBean contactsKindergarten = null;
        Kindergarten.KindergartenClass currentKindergartenClass = null;
        ContactsClassBean currentContactsClass = null;
        for (Kindergarten k : currentKindergartenList) {
            if (k != null) {
                ArrayList<ContactsClassBean> classList = new ArrayList<>();
                ArrayList<Kindergarten.KindergartenClass> kindergartenClassList = k.isManager() ?
                        k.classes : k.memberClasses;
                for (Iterator iterator = kindergartenClassList.iterator(); iterator.hasNext(); ) {
                    currentKindergartenClass = (Kindergarten.KindergartenClass)iterator.next();
                    if (currentKindergartenClass != null) {
                        currentContactsClass = new ContactsClassBean(currentKindergartenClass.className,
                                currentKindergartenClass.checkinClass == null ? "0" : currentKindergartenClass.checkinClass.classid,
                                currentKindergartenClass.checkinClass == null ? "0" : currentKindergartenClass.checkinClass.checkinid);
                        classList.add(currentContactsClass);
                    }
                }
                // The member count is passed as text, for example 42 becomes "42".
                contactsKindergarten = new ContactsKindergartenBean(k.name, String.valueOf(k.memberCount), classList);
                contactsKindergartenList.add(contactsKindergarten);
            }
        }
        ContactsClassActivity.start(this, contactsKindergartenList, true);
    }

    /**
     * Builds the two-item bottom menu on first use and reuses it afterwards. Item 0 shows the
     * current photo full-size, and item 1 opens the image picker.
     */
    private void showAvatarDialog() {
        if (avatarDialog == null) {

            ArrayList<String> _data = new ArrayList<>();
            _data.add(getString(R.string.usersetting_big_avater));
            _data.add(getString(R.string.usersetting_change_avater));

            BottomMenuDialog.BottomMenuClickListener _listener = new BottomMenuDialog.BottomMenuClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    switch (position) {
                        case 0:

                            // The big-image viewer opens only when a non-empty photo URL is known;
                            // otherwise the tap does nothing.
                            if (memberInfo != null && memberInfo.data != null
                                    && !TextUtils.isEmpty(memberInfo.data.photo)) {
                                Intent intent = new Intent();
                                intent.setClass(UserSettingAct.this, BigImageActivity.class);
                                ArrayList<String> pics = new ArrayList<String>();
                                pics.add(memberInfo.data.photo);
                                intent.putExtra("pics", pics);
                                intent.putExtra("position", 0);
                                intent.putExtra("from", true);
                                UserSettingAct.this.startActivity(intent);
                            }

                            break;
                        case 1:
                            openMediaSelect();
                            break;
                        default:
                            break;
                    }
                }
            };

            avatarDialog = new BottomMenuDialog(this);
            avatarDialog.setItems(_data);
            avatarDialog.setOnItemClickListener(_listener);

            addDialog(avatarDialog);

        }
        avatarDialog.show();
    }

    @Override
    protected void setListener() {
        avatarView.setOnClickListener(this);
        iconLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        titleBar.backView.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        dynamicLayout.setOnClickListener(this);
        timePhotoLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // Each row gets only its label here; the right-hand values are set below from prefs and
        // memberInfo.
        UiUtils.bindListItem(iconLayout, "", getString(R.string.userhome_icon), "");
        UiUtils.bindListItem(nameLayout, "", getString(R.string.userhome_name), "");
        UiUtils.bindListItem(addressLayout, "", getString(R.string.setting_address), "");
        UiUtils.bindListItem(dynamicLayout, "", getString(R.string.setting_personal_dynamic), "");
        UiUtils.bindListItem(timePhotoLayout, "", getString(R.string.setting_time_photo), "");
        UiUtils.bindListItem(accountLayout,"",getString(R.string.setting_account),"");
        UiUtils.bindListItem(phoneLayout, "", getString(R.string.setting_mobile), "");
        UiUtils.bindListItem(passwordLayout, "", getString(R.string.setting_password), "");
        ViewHelper.from(dynamicLayout).setVisible(R.id.line,true);
        ViewHelper.from(timePhotoLayout).setVisible(R.id.line,true);
        addressText.setVisibility(View.VISIBLE);
        nameView.setVisibility(View.VISIBLE);
        phoneText.setVisibility(View.VISIBLE);
        titleBar.titleTextView.setText(R.string.usersetting_title);
        titleBar.backIconText.setText(R.string.classguide4);
        // The phone shown comes from the "mobile" pref, not from memberInfo, and defaults to
        // empty.
        String mobile = PrefsHelper.getString("mobile", "");
        phoneText.setText(mobile);

        memberInfo = (MemberInfoParseBean) getIntent().getParcelableExtra("infoBean");
        AppLogger.logInfo("infoBean=" + memberInfo);
        if (memberInfo == null) {
            // Fallback when no MemberInfoParseBean is passed: a new one is built from the
            // USER_INFO bean, with memberid turned into a string, for example 1024 becomes "1024".
            userInfo = (UserInfoParseBean.InfoBean) getIntent().getSerializableExtra("USER_INFO");
            if (userInfo != null) {
                memberInfo = new MemberInfoParseBean();
                memberInfo.data = new MemberInfoParseBean.Data();
                memberInfo.data.name = userInfo.name;
                memberInfo.data.imid = userInfo.imid;
                memberInfo.data.memberid = userInfo.memberid + "";
                memberInfo.data.mobile = userInfo.mobile;
                memberInfo.data.photo = userInfo.photo;
            }

        }
        if (memberInfo != null) {
            nameView.setText(memberInfo.data.name);
            ImageLoadHelper.displayImage(this, memberInfo.data.photo, avatarView);
        }
        // Runs last, so that provinceId and cityId hold the stored ids before any later update.
        refreshAddress();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Loads the stored ids into the fields and shows the address. With both ids set but either
     * name missing, both names are blanked and the text becomes a single space; with only a
     * province, its name is shown; with no province, the text is left unchanged.
     */
    private void refreshAddress() {
        provinceId = PrefsHelper.getInt("province", -1);
        cityId = PrefsHelper.getInt("city", -1);
        if (provinceId != -1 && cityId != -1) {
            SparseArray<String> provinceData = RegionUtils.getProvinces(UserSettingAct.this);
            String province = provinceData.get(provinceId);
            SparseArray<String> cityData = RegionUtils.getCitiesByProvince(UserSettingAct.this, provinceId);
            String city = cityData.get(cityId);
            if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)) {
                province = "";
                city = "";
            }
            addressText.setText(province + " " + city);
        } else if (provinceId != -1) {

            SparseArray<String> provinceData = RegionUtils.getProvinces(UserSettingAct.this);
            String province = provinceData.get(provinceId);
            if (TextUtils.isEmpty(province)) {
                province = "";
            }
            addressText.setText(province);
        }
    }

    /**
     * The fields are set before the request so that UserUpdateCallback can show and store the same
     * ids; -1 is sent as the city when none was chosen.
     */
    private void updateAddress(int provinceId, int cityId) {
        this.provinceId = provinceId;
        this.cityId = cityId;
        RequestParams params = new RequestParams();
        params.setActivityShowLoading(this, true);
        params.addParamValue("city", Integer.valueOf(cityId));
        params.addParamValue("province", Integer.valueOf(provinceId));
        HttpClient.getInstance().request(R.string.teacher_userupdate, params, httpCallback);
    }

    @Override
    public void refresh(Object... params) {

    }

    /**
     * Handles an avatar change posted on the EventBus. For a non-null path it updates memberInfo,
     * the view and the "photo" and "user_photo_temp" prefs. ProfileUpdatedEvent is posted even
     * when the path is null.
     */
    public void onEvent(AvatarChangedEvent _event) {
        String filePath = _event.getContent();
        if (filePath != null) {
            AppLogger.logDebug("" + getClass().getSimpleName(), filePath);
            if (memberInfo != null) {
                memberInfo.data.photo = filePath;
            }
            ImageLoadHelper.displayImage(this, filePath, avatarView);
            PrefsHelper.putStringSync("photo", filePath);
            PrefsHelper.putStringSync("user_photo_temp", filePath);
            ToastUtils.showToastRes(this, R.string.userinfo_setting_success);
        }

        EventBus.post(new ProfileUpdatedEvent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in loadLayout, so that events do not reach this activity
        // after it is destroyed.
        EventBus.unregister(UserSettingAct.this);
    }
}
