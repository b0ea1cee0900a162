/*
 * Edits the remark name for one target user and submits it to the server. processBiz fills the
 * field from the "remark" extra, and submitRemark sends the text together with "targetid" as the
 * teacher_changenote request. On success the page finishes with result code 999 and the new
 * remark, which UserShowMoreActivity reads in onActivityResult. Input is capped at 10 characters,
 * and a clear button is visible only while the field holds text.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.PublicUtils;

/**
 * 备注名
 */
public class UserShowRemarkAty extends FrameBaseActivity {
    private CusRelativeLayoutOnlyTitle titleBar;
    private EditText contentEdit;
    private TextView tipText;
    private View cancelButton;

    private String remark;// 备注名称
    private String targetId;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_userhome_name);
    }
    
    @Override
    protected void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        tipText = (TextView) findViewById(R.id.text_tip);
        cancelButton = findViewById(R.id.btn_cancel);
        
        //限制输入字数为10
        InputFilter[] filters = {new InputFilter.LengthFilter(10)};
        // EditText filters also apply to setText, so a longer incoming remark is cut to its first
        // 10 characters when it is filled in.
        contentEdit.setFilters(filters);
    }

    @Override
    protected void setListener() {        
        titleBar.rightMostButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text change decides the clear button's visibility, whether it comes from
                // typing, clearing or the prefilled remark.
                if(s.length() > 0) {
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
        remark = getIntent().getStringExtra("remark");
        targetId = getIntent().getStringExtra("targetid");
        if (!TextUtils.isEmpty(remark)) {
            contentEdit.setText(remark);
        }
        // Puts the cursor after any prefilled remark. With no remark the length is 0 and the
        // cursor sits at the start.
        contentEdit.setSelection(contentEdit.getText().length());
        
        titleBar.titleTextView.setText(R.string.remark_title);
        tipText.setText(R.string.remark_tip);
        
        PublicUtils.showKeyboardDelayed(this, contentEdit);
    }
    
    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Clearing the field fires the text watcher, which hides this button.
                contentEdit.setText("");
                contentEdit.requestFocus();
                break;
            case R.id.btn_right_most:
                submitRemark();
                break;
            default:
                break;
        }
    }
    
    private void submitRemark() {
        // 提交备注名到服务器
        remark = contentEdit.getText().toString();
        // Empty text passes this check and is sent to the server as an empty note.
        if (remark.length() > 10) {
            Toast.makeText(this, R.string.remark_tip, Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            params.setActivityShowLoading(this, true);
            params.addParam("note", remark);
            params.addParam("targetid", targetId);
            HttpClient.getInstance().request(R.string.teacher_changenote, params, mRequestCallback);
        }
    }
    
    private HttpCallback mRequestCallback = new RemarkRequestCallback();

    /**
     * 请求接口，修改备注
     */
    private class RemarkRequestCallback extends HttpCallback2 {
        @Override
        public void onSuccess(int id, String result) {
            BaseBean bean = GsonUtil.fromJson(result, BaseBean.class);
            int code = (bean == null) ? -1 : bean.errcode;
            String msg = (bean == null) ? null : bean.errmsg;

            switch (id) {
            case R.string.teacher_changenote:
                if (code == 0) {
                    Toast.makeText(UserShowRemarkAty.this, R.string.remark_tip_success, Toast.LENGTH_SHORT).show();
                    // remark holds the text captured at submit time, so anything typed after
                    // submitting does not change what is returned to the caller.
                    setResult(999, new Intent().putExtra("remark", remark));
                    finish();
                } else {
                    // 失败提示
                    HttpErrorHandler.showErrorToast(getApplicationContext(), code,msg);
                }
                break;
            }
        }
    }
}
