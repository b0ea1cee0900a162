/*
 * Collects a kindergarten name and a province/city picked in AddressProvinceAct, then sends them
 * either as a standalone kindergarten creation or as part of an account registration that also
 * carries the mobile, verification code, password and nick from the launching intent. The
 * SETUP_KINDERGARTEN_ALONE extra decides which request is sent and hides the back view in the
 * standalone case. The picker returns province and city indexes through onActivityResult, and
 * applyAddress turns them into the names held in the province and city fields that
 * submitRegistration later sends. Both requests share one RequestCallback, which dismisses the
 * progress dialog. On errcode 0 it calls PublicUtils.logout3 and opens LoginActivity with a logout
 * flag.
 */
package com.ralvodor.module.login.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.RegisterParseBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.AddressProvinceAct;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AddressUtil;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.RegionUtils;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

public class KindergartenSettingAct extends FrameBaseActivity {

    private ImageView addressIcon;
    private RelativeLayout addressLayout;
    private EditText nameEdit;
    private TextView addressText;
    private Button okButton;
    private View backView;
    private View clearButton;
    // 注册传参
    private String nick;
    private String mobile;
    private String vcode;
    private String pwd;
    /**
     * Assigned only by applyAddress, so it stays null until an address is picked from the picker.
     */
    private String province;
    private String city;
    /**
     * One callback serves both requests and tells them apart by the string resource id passed as
     * the request code.
     */
    private HttpCallback2 callback = new RequestCallback();
    private boolean aloneSetup = false;// 注册/登录后续操作

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_kindergarten_setting);
    }

    @Override
    protected void findViewById() {
        backView = mFindViewById(com.ralvodor.wallet.R.id.tv_back);
        nameEdit = (EditText) mFindViewById(mFindViewById(R.id.edit_name), com.ralvodor.wallet.R.id.edit_content);
        clearButton = mFindViewById(mFindViewById(R.id.edit_name), com.ralvodor.wallet.R.id.btn_cancel);
        nameEdit.setHint(R.string.set_login_kindergarten_name_hint);
        nameEdit.setHintTextColor(getResources().getColor(com.ralvodor.wallet.R.color._b4b5b6));
        nameEdit.addTextChangedListener(new InputWatcher());
        addressLayout = (RelativeLayout) mFindViewById(R.id.rel_address);
        addressText = (TextView) mFindViewById(R.id.tv_address);
        addressIcon = (ImageView) mFindViewById(com.ralvodor.wallet.R.id.iv_icon);
        addressIcon.setImageResource(R.drawable.register_address_icon);
        okButton = (Button) mFindViewById(com.ralvodor.wallet.R.id.btn_ok);
    }

    @Override
    protected void setListener() {
        addressLayout.setOnClickListener(this);
        backView.setOnClickListener(this);
        okButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // readIntent must run first, because aloneSetup is false until the intent is read and the
        // back view's visibility depends on it.
        readIntent();
        backView.setVisibility(aloneSetup ? View.GONE : View.VISIBLE);
    }

    private void readIntent() {
        Intent it = getIntent();
        // getStringExtra returns null for a missing key; the standalone flow sends none of these
        // four values, so they may be absent there.
        nick = it.getStringExtra("nick");
        mobile = it.getStringExtra("mobile");
        vcode = it.getStringExtra("vcode");
        pwd = it.getStringExtra("password");
        aloneSetup = it.getBooleanExtra("SETUP_KINDERGARTEN_ALONE", false);
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case com.ralvodor.wallet.R.id.tv_back:
                finish();
                break;
            case com.ralvodor.wallet.R.id.btn_cancel:
                nameEdit.setText("");
                break;
            case com.ralvodor.wallet.R.id.btn_ok:
                // checkData shows its own toast when a field is empty, and the network check
                // happens only after both fields pass.
                if (checkData(this, nameEdit.getText().toString(), addressText.getText().toString())) {
                    if (UiUtils.isNetworkConnected(this)) {
                        submitRegistration();
                    } else ToastUtils.showCenterToastRes(this, com.ralvodor.wallet.R.string.network_unavailable);
                }
                break;
            case R.id.rel_address:
                // When ClickUtil.isFastClick returns true, the tap is ignored and the picker is
                // not started.
                if (!ClickUtil.isFastClick()) {
                    Intent intent = new Intent(this, AddressProvinceAct.class);
                    AddressUtil.init(getApplicationContext());
                    // 888 is the request code, but onActivityResult checks only the result code
                    // (999), not this value.
                    startActivityForResult(intent, 888);
                }
                break;
        }
    }

    /**
     * 提交注册
     */
    private void submitRegistration() {
        // The dialog is shown before either request is sent; onSuccess and onFailure both dismiss
        // it.
        DialogUtil.showProgressDialog(this, getString(R.string.register_progress_tip));
        // Standalone mode sends name, province, city, address and deviceid to kindergarten_create.
        // Registration mode adds mobile, vcode, password and nick and calls regcreatekid.
        if (aloneSetup) {
            RequestParams p = new RequestParams();
            p.setActivityShowLoading(null, false);
            p.addParam("name", nameEdit.getText().toString());
            p.addParam("province", province);
            p.addParam("city", city);
            // The address is "province city" with a single space. If no city was picked, city is
            // empty and the string ends in the space.
            p.addParam("address", province + " " + city);
            // deviceid comes from prefs and falls back to "" when nothing is stored.
            p.addParam("deviceid", PrefsHelper.getString("deviceid", ""));
            HttpClient.getInstance().request(R.string.teacher_kindergarten_create, p, callback);
        } else {
            RequestParams p = new RequestParams();
            p.setActivityShowLoading(null, false);
            p.addParam("mobile", mobile);
            p.addParam("vcode", vcode);
            p.addParam("password", pwd);
            p.addParam("name", nameEdit.getText().toString());
            p.addParam("province", province);
            p.addParam("city", city);
            p.addParam("address", province + " " + city);
            p.addParam("nick", nick);
            p.addParam("deviceid", PrefsHelper.getString("deviceid", ""));
            HttpClient.getInstance().request(R.string.teacher_account_register_regcreatekid, p, callback);
        }
    }

    /**
     * Routes each response by request code, parses it, and on errcode 0 logs out and sends the
     * user to LoginActivity.
     */
    class RequestCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int requestCode, String json) {
            DialogUtil.dismissProgressDialog();
            switch (requestCode) {

                case R.string.teacher_account_register_regcreatekid:
                    RegisterParseBean regBean = GsonUtil.fromJson(json, RegisterParseBean.class);
                    // If the JSON parses to null, the dialog is closed but no message is shown; a
                    // nonzero errcode shows the server's errmsg instead.
                    if (regBean != null && regBean.errcode == 0) {
                        ToastUtils.showCenterToastRes(KindergartenSettingAct.this, R.string.register_sucess_tip);
                        // Only the registration path stores the mobile in prefs and passes the
                        // password to LoginActivity; the standalone path passes just the logout
                        // flag.
                        PrefsHelper.putStringSync("mobile", mobile);
                        PublicUtils.logout3();
                        Intent intent = new Intent(KindergartenSettingAct.this, LoginActivity.class);
                        intent.putExtra("logout", true);
                        intent.putExtra("password", pwd);
                        ActivityLauncher.startActivity(KindergartenSettingAct.this, intent);
                    } else if (regBean != null)
                        ToastUtils.showCenterToast(KindergartenSettingAct.this, regBean.errmsg);
                    break;
                case R.string.teacher_kindergarten_create:
                    BaseBean createRe = GsonUtil.fromJson(json, BaseBean.class);
                    if (createRe != null && createRe.errcode == 0) {
                        ToastUtils.showCenterToastRes(KindergartenSettingAct.this, R.string.setup_kindergarten_sucess_tip);
                        PublicUtils.logout3();
                        Intent intent = new Intent(KindergartenSettingAct.this, LoginActivity.class);
                        intent.putExtra("logout", true);
                        ActivityLauncher.startActivity(KindergartenSettingAct.this, intent);
                    } else if (createRe != null)
                        ToastUtils.showCenterToast(KindergartenSettingAct.this, createRe.errmsg);
                    break;
            }
        }

        @Override
        public void onFailure(int requestCode, Throwable t) {
            DialogUtil.dismissProgressDialog();
            switch (requestCode) {
                case R.string.teacher_kindergarten_create:
                case R.string.teacher_account_register_regcreatekid:
                    ToastUtils.showCenterToastRes(KindergartenSettingAct.this, com.ralvodor.wallet.R.string.network_unavailable);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 999 is handled, and data is read without a null check in that case; any
        // other result leaves the address unchanged.
        if (resultCode == 999) {
            String pcode = data.getStringExtra("pid");
            String ccode = data.getStringExtra("cid");
            // The id strings are parsed to ints, and applyAddress treats -1 as no selection.
            applyAddress(StringUtils.parseInt(pcode), StringUtils.parseInt(ccode));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Example: preCity 3 with city -1 stores province 3's name, sets city to "" and shows only the
     * province. With preCity -1, nothing changes and any earlier choice stays.
     */
    private void applyAddress(int preCity, int city) {
        if (preCity != -1 && city != -1) {
            this.province = RegionUtils.getProvinces(this).get(preCity);
            this.city = RegionUtils.getCitiesByProvince(this, preCity).get(city);
            // If either name is empty, both are cleared. The label then shows a single space,
            // which still counts as non-empty in checkData.
            if (TextUtils.isEmpty(province) || TextUtils.isEmpty(this.city)) {
                province = "";
                this.city = "";
            }
            addressText.setText(province + " " + this.city);
        } else if (preCity != -1) {
            this.province = RegionUtils.getProvinces(this).get(preCity);
            this.city = "";
            if (TextUtils.isEmpty(province)) {
                province = "";
            }
            addressText.setText(province);
        }
    }

    /**
     * 校验幼儿园名称和地址
     */
    public boolean checkData(Context context, String kindergartenText, String addressText) {
        boolean chk = false;
        if (TextUtils.isEmpty(kindergartenText)) {
            ToastUtils.showToastRes(context, R.string.kname_is_illegal);
        } else if (TextUtils.isEmpty(addressText)) {
            ToastUtils.showCenterToastRes(this, R.string.address_is_illegal);
        } else {
            chk = true;
        }
        return chk;
    }

    /**
     * Shows the clear button only while the name field has text. INVISIBLE keeps its layout space
     * when hidden.
     */
    private final class InputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean visible = !TextUtils.isEmpty(s.toString());
            clearButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
