/*
 * Renames a baby. The name field is prefilled from the intent, capped at 10 characters and must
 * hold at least 2 characters on submit. A valid name is sent in an update request together with
 * the class, kindergarten and baby ids. On a success reply the new name is returned as the
 * activity result, a ChangeEvent(3) is posted and the screen finishes; other replies only show a
 * toast. A text watcher keeps the clear button visible only while the field has text.
 */
package com.ralvodor.module.babymgmt.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvodor.event.ChangeEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BasisBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.BasisBeanChecks;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.Custom.CusTitleBar;

/**
 * 编辑宝宝名字界面
 */
public class EditBabyInfoActivity extends FrameBaseActivity {

    /**
     * Result extra key that carries the new name back to the caller.
     */
    public static final String INTENT_BABY_NAME = "INTENT_BABY_NAME";

    /**
     * Intent extra key for the name used to prefill the field.
     */
    public static final String INTENT_BABY_NAME_DEFAULT = "INTENT_BABY_NAME_DEFAULT";

    private CusTitleBar titleBar;

    private EditText nameInput;

    private ImageView clearButton;

    private String classId;

    private String kindergartenId;

    /**
     * Set to -1 when the launching intent lacks "babymgmt_baby_id"; the value is sent as is.
     */
    private int babyId;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_edit_baby_info);
    }

    @Override
    protected void findViewById() {
        titleBar = (CusTitleBar) findViewById(R.id.title_bar);
        nameInput = (EditText) findViewById(com.ralvodor.wallet.R.id.edit_content);
        clearButton = (ImageView) findViewById(com.ralvodor.wallet.R.id.btn_cancel);
        // title
        titleBar.setTitle(R.string.babymgmt_edit_baby_info);
        titleBar.showBackText();
        titleBar.backTextView.setText(com.ralvodor.wallet.R.string.cancel);
        titleBar.rightButton.setVisibility(View.GONE);

        // Combined with the 2-character minimum in submitName, accepted names are 2 to 10
        // characters long.
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        // The watcher also fires when the text is set from code, so the prefilled name and
        // clearInput both update the clear button.
        nameInput.addTextChangedListener(new ClearButtonWatcher());
    }

    @Override
    protected void setListener() {
        // onClick treats btn_right_most as the confirm action and btn_cancel as the clear action.
        titleBar.showConfirmButton(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        classId = getIntent().getStringExtra("classid");
        kindergartenId = getIntent().getStringExtra("kindergartenid");
        babyId = getIntent().getIntExtra("babymgmt_baby_id", -1);
        String babyName = getIntent().getStringExtra(INTENT_BABY_NAME_DEFAULT);
        if (!TextUtils.isEmpty(babyName)) {
            nameInput.setText(babyName);
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case com.ralvodor.wallet.R.id.btn_cancel:
                clearInput();
                break;
            case com.ralvodor.wallet.R.id.btn_right_most:
                submitName();
                break;
            default:
                break;
        }
    }

    /**
     * 清除输入框
     */
    private void clearInput() {
        nameInput.setText("");
        nameInput.requestFocus();
    }

    /**
     * 提交宝宝名字
     */
    private void submitName() {
        String name = nameInput.getText().toString();
        // The text is not trimmed, so spaces count as characters: "A" gets the length message,
        // while two spaces pass and are sent.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToastRes(this, R.string.babymgmt_add_baby_name_tip);
        } else if (name.length() < 2) {
            ToastUtils.showToastRes(this, R.string.babymgmt_name_length_limit);
        } else {
            updateBabyName(name);
        }
    }

    private void updateBabyName(final String name) {
        RequestParams params = new RequestParams();
        params.setLoadCache(false);
        params.addParam("classid",classId);
        params.addParam("kid",kindergartenId);
        params.addParamValue("babyid",babyId);
        params.addParam("nick",name);
        // A success reply returns the name. A reply that BasisBeanChecks flags as a special error
        // shows the babymgmt_edit_baby_info_repeat message. Any other reply, and any transport
        // failure, shows the generic failure toast.
        HttpClient.getInstance().request(R.string.teacher_baby_updateBaby, params, new HttpCallback2() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                BasisBean basisBean = GsonUtil.fromJson(responseBody, BasisBean.class);
                if (BasisBeanChecks.isSuccess(basisBean)) {
                    returnBabyName(name);
                } else if(BasisBeanChecks.isSpecialError(basisBean)){
                    ToastUtils.showToastRes(EditBabyInfoActivity.this, R.string.babymgmt_edit_baby_info_repeat);
                } else {
                    ToastUtils.showToastRes(EditBabyInfoActivity.this, R.string.babymgmt_edit_baby_info_failed);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToastRes(EditBabyInfoActivity.this, R.string.babymgmt_edit_baby_info_failed);
            }
        });
    }

    private void returnBabyName(String name) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_BABY_NAME, name);
        // The result is set before finish so the caller receives the new name under
        // INTENT_BABY_NAME; the posted event lets other screens reload.
        setResult(RESULT_OK, intent);
        // 通知刷新
        EventBus.post(new ChangeEvent(3));
        finish();
    }

    private final class ClearButtonWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button is VISIBLE for any non-empty text and GONE when the text is empty.
            clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
