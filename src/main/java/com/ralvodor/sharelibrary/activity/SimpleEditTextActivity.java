/*
 * Presents one text field for the caller to fill in and returns the entered string as an activity
 * result. The static launcher puts the tip and its position, length bounds, button text, empty and
 * illegal messages, title, initial content and emoji flag into Intent extras. onCreate binds the
 * listeners, then applyConfig reads the extras through readIntent and configures the views. A
 * press on the right-most button checks the text in this order: emptiness, length range, then
 * emoji. Only text that passes is returned, under INTENT_RESULT.
 */
package com.ralvodor.sharelibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.util.ToastUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleEditTextActivity extends Activity implements View.OnClickListener {
    /**
     * Extra keys for the launcher and readIntent; INTENT_RESULT is the key the entered text is
     * returned under.
     */
    public static final String INTENT_TIP = "INTENT_TIP";
    public static final String INTENT_TIP_LOCATION = "INTENT_TIP_LOCATION";
    public static final String INTENT_MIN_COUNT = "INTENT_MIN_COUNT";
    public static final String INTENT_MAX_COUNT = "INTENT_MAX_COUNT";
    public static final String INTENT_RIGHT_TEXT = "INTENT_RIGHT_TEXT";
    public static final String INTENT_CAN_EMPTY = "INTENT_CAN_EMPTY";
    public static final String INTENT_EMPTY_TIP = "INTENT_EMPTY_TIP";
    public static final String INTENT_ILLEGAL_TIP = "INTENT_ILLEGAL_TIP";
    public static final String INTENT_TITLE = "INTENT_TITLE";
    public static final String INTENT_RESULT = "INTENT_RESULT";
    public static final String INTENT_EDIT_TEXT_CONTENT = "INTENT_EDIT_TEXT_CONTENT";
    public static final String INTENT_SUPPORT_EMOJI = "INTENT_SUPPORT_EMOJI";
    /**
     * Serializable so it can be put into the Intent as an extra and cast back in readIntent.
     */
    public static enum TipLocation implements Serializable {
        SHOW_TIP_ON_TOP, SHOW_TIP_ON_BOTTOM
    }

    private CusRelativeLayoutOnlyTitle titleLayout;
    private TextView topTip;
    private EditText editText;
    private ImageView cancelButton;

    private TextView bottomTip;

    private String tip;
    private String rightText;
    private TipLocation tipLocation;
    private String emptyTip;
    private String illegalTip;
    private String title;
    private String content;

    private boolean supportEmoji;
    /**
     * Bounds checked on submit; readIntent keeps minCount at least 1 and maxCount at least
     * minCount, and maxCount also limits typing through a LengthFilter.
     */
    private int minCount;
    private int maxCount = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bm_share_activity_simple_edit_text);
        titleLayout = (CusRelativeLayoutOnlyTitle) findViewById(R.id.rel_parent);
        topTip = (TextView) findViewById(R.id.tv_top_tip);
        editText = (EditText) findViewById(R.id.edit_content);
        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        bottomTip = (TextView) findViewById(R.id.tv_bottom_tip);
        // Listeners are bound before applyConfig so that setting the initial content fires
        // afterTextChanged and shows the clear button when that content is non-empty.
        bindListeners();
        applyConfig();

    }

    /**
     * canEmpty is not stored in a field; onClick reads it from the Intent each time the right-most
     * button is pressed.
     */
    public static void startSimpleEditTextActivityForResult(Activity activity, int requestCode, String title, String content,
                                                            String tip, TipLocation tipLocation, int minCount, int maxCount, String rightText, boolean canEmpty, String emptyTip,
                                                            String illegalTip,boolean supportEmoji) {
        Intent intent = new Intent(activity, SimpleEditTextActivity.class);
        intent.putExtra(INTENT_TIP, tip);
        intent.putExtra(INTENT_TIP_LOCATION, tipLocation);
        intent.putExtra(INTENT_MIN_COUNT, minCount);
        intent.putExtra(INTENT_MAX_COUNT, maxCount);
        intent.putExtra(INTENT_RIGHT_TEXT, rightText);
        intent.putExtra(INTENT_CAN_EMPTY, canEmpty);
        intent.putExtra(INTENT_EMPTY_TIP, emptyTip);
        intent.putExtra(INTENT_ILLEGAL_TIP, illegalTip);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_EDIT_TEXT_CONTENT, content);
        intent.putExtra(INTENT_SUPPORT_EMOJI, supportEmoji);
        
        activity.startActivityForResult(intent, requestCode);
    }

    private void applyConfig() {
        readIntent();
        // The filter keeps typed input within maxCount characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(maxCount)};
        editText.setFilters(filters);
        if (!TextUtils.isEmpty(content)) {
            editText.setText(content);
            // Places the cursor after the prefilled content.
            editText.setSelection(editText.length());
        }
        titleLayout.titleTextView.setText(title);
        if (!TextUtils.isEmpty(rightText)) {
            titleLayout.rightMostButton.setText(rightText);
        }
        if (!TextUtils.isEmpty(tip)) {
            // A null tipLocation falls through to the else branch and shows the tip on top.
            if (tipLocation == TipLocation.SHOW_TIP_ON_BOTTOM) {
                bottomTip.setText(tip);
                topTip.setVisibility(View.GONE);
                bottomTip.setVisibility(View.VISIBLE);
            } else {
                topTip.setText(tip);
                topTip.setVisibility(View.VISIBLE);
                bottomTip.setVisibility(View.GONE);
            }
        } else {
            topTip.setVisibility(View.GONE);
            bottomTip.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        titleLayout.backView.setOnClickListener(this);
        titleLayout.rightMostButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while there is text to clear.
                cancelButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

        });
    }

    private void readIntent() {
        tip = getIntent().getStringExtra(INTENT_TIP);
        tipLocation = (TipLocation) getIntent().getSerializableExtra(INTENT_TIP_LOCATION);
        // Example: minCount 0 and maxCount 0 become 1 and 1, so only a single character passes the
        // length check.
        minCount = getIntent().getIntExtra(INTENT_MIN_COUNT, 1);
        if (minCount < 1)
            minCount = 1;
        maxCount = getIntent().getIntExtra(INTENT_MAX_COUNT, 16);
        if (maxCount < minCount)
            maxCount = minCount;
        rightText = getIntent().getStringExtra(INTENT_RIGHT_TEXT);
        title = getIntent().getStringExtra(INTENT_TITLE);
        emptyTip = getIntent().getStringExtra(INTENT_EMPTY_TIP);
        illegalTip = getIntent().getStringExtra(INTENT_ILLEGAL_TIP);
        content = getIntent().getStringExtra(INTENT_EDIT_TEXT_CONTENT);
        // Emoji are accepted unless the caller explicitly passes false.
        supportEmoji = getIntent().getBooleanExtra(INTENT_SUPPORT_EMOJI, true);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_back) {
            // Back closes without calling setResult, so the caller receives RESULT_CANCELED.
            finish();
        } else if (vid == R.id.btn_cancel) {
            editText.setText("");
        } else if (vid == R.id.btn_right_most) {
            // Each failed check below shows a toast and leaves the activity open with the text
            // unchanged.
            String editString = editText.getText().toString();
            boolean canEmpty = getIntent().getBooleanExtra(INTENT_CAN_EMPTY, false);
            if (!canEmpty && TextUtils.isEmpty(editString)) {
                ToastUtils.showToastLong(this, TextUtils.isEmpty(emptyTip) ? "填写内容不能为空" : emptyTip);
            } else if (editText.length() >= minCount && editText.length() <= maxCount || canEmpty && TextUtils.isEmpty(editString)) {
                if (!supportEmoji && containsEmoji(editString)) {
                    ToastUtils.showToastLong(this, "不支持表情字符");
                } else {
                    // Only text that passes every check returns RESULT_OK, with the text under
                    // INTENT_RESULT.
                    Intent intent = new Intent();
                    intent.putExtra(INTENT_RESULT, editString);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                ToastUtils.showToastLong(this, TextUtils.isEmpty(illegalTip) ? "填写内容格式不合法" : illegalTip);
            }
        }
    }
    
    private boolean containsEmoji(String source){
        // Null and empty strings are reported as containing no emoji.
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        // The pattern is compiled on every call; find returns true as soon as any character of the
        // source falls into one of the three ranges.
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        try {
            Matcher emojiMatcher = emoji.matcher(new String(source.getBytes("UTF-8"), "UTF-8"));
            return emojiMatcher.find();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        return true;
    }
}
