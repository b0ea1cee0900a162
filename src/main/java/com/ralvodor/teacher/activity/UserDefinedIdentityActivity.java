/*
 * Lets the user type a custom identity label and returns it to the caller. OK checks that the text
 * is 2 to 10 characters long, then finishes with result code 1001 and an "identity" extra. Back
 * simply finishes, with no result set.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.teacher.R;

/**
 * 自定义身份
 */
public class UserDefinedIdentityActivity extends FrameBaseActivity {
    private TextView contentInput;

    private Button rightButton;

    private TextView backText;

    private View leftButton;

    private TextView titleText;

    /**
     * Used as the result code passed to setResult, not as a request code.
     */
    private static final int REQUEST_IDENTITY = 1001;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_userdefined_identity);
    }

    @Override
    protected void findViewById() {
        rightButton = (Button) findViewById(R.id.right_btn);
        leftButton = findViewById(R.id.navi_bar_leftbtn);
        backText = (TextView) findViewById(R.id.text_back);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        contentInput = (TextView) findViewById(R.id.edit_content);
        backText.setVisibility(View.VISIBLE);
        backText.setText("返回");
        leftButton.setVisibility(View.VISIBLE);
        titleText.setText("自定义身份");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.btn_ok);
    }

    @Override
    protected void setListener() {
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {

    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onClick(View v) {
        // Created on every click but filled and returned only on the accepted OK path.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.right_btn:
                String content = contentInput.getText().toString();
                // Counts raw characters, including spaces: "a" and an 11-character entry are
                // rejected, while 2 to 10 characters are accepted.
                if (contentInput.getText().length() < 2 || contentInput.getText().length() > 10) {
                    Toast.makeText(UserDefinedIdentityActivity.this, R.string.user_identity_advice, Toast.LENGTH_SHORT).show();
                } else {
                    intent.putExtra("identity", content);
                    setResult(REQUEST_IDENTITY, intent);
                    finish();
                }
                break;
        }
    }
}
