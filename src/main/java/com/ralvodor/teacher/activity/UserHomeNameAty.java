/*
 * Lets the user edit a display name of 2 to 10 characters and submit it, returning the new name to
 * the caller with result code 999 on success before closing. The edit box is pre-filled from the
 * username extra, a clear button shows only while it has text, and the title layout's right button
 * calls submitName, whose reply goes to NameUpdateResponseHandler.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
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
import com.ralvodor.util.ToastUtils;

public class UserHomeNameAty extends FrameBaseActivity {

    private CusRelativeLayoutOnlyTitle titleLayout;
    private EditText contentEdit;
    private TextView tipText;
    /**
     * Holds the intent's name at start, then the submitted text; the success handler returns this
     * value to the caller.
     */
    private String newName;
    private View cancelButton;
    private HttpCallback responseHandler = new NameUpdateResponseHandler();

    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_cancel:
                this.contentEdit.setText("");
                this.contentEdit.requestFocus();
                break;
            case R.id.btn_right_most:
                this.submitName();
                break;
        }

    }

    protected void loadLayout() {
        this.setContentView(R.layout.activity_userhome_name);
    }

    protected void findViewById() {
        this.titleLayout = (CusRelativeLayoutOnlyTitle)this.mFindViewById(R.id.rel_parent);
        this.contentEdit = (EditText)this.findViewById(R.id.edit_content);
        this.tipText = (TextView)this.findViewById(R.id.text_tip);
        this.cancelButton = this.findViewById(R.id.btn_cancel);
        // Caps input at 10 characters, including text set through setText, matching the upper
        // bound that submitName checks.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(10)};
        this.contentEdit.setFilters(filters);
    }

    protected void setListener() {
        this.titleLayout.rightMostButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.contentEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The clear button is visible only while the box has text; onClick empties the box and
            // puts the focus back on it.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0) {
                    UserHomeNameAty.this.cancelButton.setVisibility(View.VISIBLE);
                } else {
                    UserHomeNameAty.this.cancelButton.setVisibility(View.GONE);
                }

            }
        });
    }

    protected void processBiz() {
        this.titleLayout.titleTextView.setText(R.string.homename_title);
        this.tipText.setText(R.string.homename_tip);
        Intent intent = this.getIntent();
        this.newName = intent.getStringExtra("username");
        this.contentEdit.setText(this.newName);
        // Moves the cursor to the end of the pre-filled name before the keyboard is opened.
        this.contentEdit.setSelection(this.contentEdit.getText().length());
        PublicUtils.showKeyboardDelayed(this, this.contentEdit);
    }

    public void refresh(Object... param) {
    }

    private void submitName() {
        this.newName = this.contentEdit.getText().toString();
        // Length bounds are inclusive: a 2-character name is sent, while a 1-character name shows
        // the tip toast instead.
        if(this.newName.length() >= 2 && this.newName.length() <= 10) {
            RequestParams params = new RequestParams();
            // Asks the HTTP layer to show this activity's loading indicator while the request
            // runs.
            params.setActivityShowLoading(this, true);
            params.addParam("name", this.newName);
            HttpClient.getInstance().request(R.string.teacher_userupdate, params, this.responseHandler);
        } else {
            Toast.makeText(this, R.string.homename_tip, Toast.LENGTH_SHORT).show();
        }
    }

    private class NameUpdateResponseHandler extends HttpCallback2 {
        public void onSuccess(int requestcode, String result) {
            BaseBean parseBean = GsonUtil.fromJson(result, BaseBean.class);
            // A response that cannot be parsed counts as errcode -1, so it takes the error branch.
            int errcode = parseBean == null?-1:parseBean.errcode;
            String errMsg = parseBean != null?parseBean.errmsg:"";
            switch (requestcode) {
                case R.string.teacher_userupdate:
                    if(errcode == 0) {
                        ToastUtils.showToastRes(UserHomeNameAty.this, R.string.homename_tip_success);
                        // Result code 999 with the username extra is what the caller receives; any
                        // other errcode keeps the screen open and shows the bean's error.
                        UserHomeNameAty.this.setResult(999, new Intent().putExtra("username", UserHomeNameAty.this.newName));
                        UserHomeNameAty.this.finish();
                    } else {
                        HttpErrorHandler.showBeanError(UserHomeNameAty.this.getApplicationContext(), parseBean);
                    }
            }
        }
    }
}
