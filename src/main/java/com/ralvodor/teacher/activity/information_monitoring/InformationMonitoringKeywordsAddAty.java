/*
 * Lets the user type one new custom keyword, checks it, and hands it back through the event bus.
 * The base activity's hooks build the views, attach listeners and read the incoming event parcel.
 * That event carries five keyword lists: onClick searches all of them for a duplicate, then
 * appends to the custom list and posts the same event with TYPE_FIRST. A TextWatcher shows or
 * hides the clear button, and a Handler posts the delayed keyboard request that onDestroy cancels.
 */
package com.ralvodor.teacher.activity.information_monitoring;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.event.EventBus;
import com.ralvodor.event.InformationMonitoringKeywordsEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InformationMonitoringKeywordsAddAty extends FrameBaseActivity {

    private TextView titleView;
    private TextView leftCancelView;
    private View keywordsView;
    private Button commitButton;
    private View cancelButton;
    private InputMethodManager inputMethodManager;
    private EditText contentEdit;
    /**
     * Parcel read from the intent in processBiz. A commit changes it in place (the custom list
     * grows and the tag is set) and posts this same instance, so it has to be present before the
     * commit button is pressed.
     */
    private InformationMonitoringKeywordsEvent keywordsEvent;
    /**
     * Used only for the delayed keyboard post. onDestroy empties its queue so the runnable cannot
     * run after the activity is gone.
     */
    private Handler handler;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_informationmonitioring_keywords_add);
    }


    @Override
    protected void findViewById() {
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        titleView.setText(R.string.information_monitoring_management_key_words_add);

        leftCancelView = (TextView) findViewById(R.id.navi_left_cancel);
        leftCancelView.setVisibility(View.VISIBLE);

        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setText(R.string.information_monitoring_management_key_words_btn_add);
        commitButton.setVisibility(View.VISIBLE);


        keywordsView = findViewById(R.id.view_keywords);
        cancelButton = keywordsView.findViewById(R.id.btn_cancel);
        contentEdit = (EditText) keywordsView.findViewById(R.id.edit_content);
        // 16dp is converted to pixels and passed with PX units, so setTextSize does not scale it a
        // second time.
        contentEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(this, 16.0F));
        contentEdit.setTextColor(getResources().getColor(R.color.text_item_additional));
        contentEdit.setHint(R.string.information_monitoring_management_key_words_et_hint);
        // Typing or pasting stops at 6 chars. onClick still checks 1..6 after trimming, which also
        // rejects an entry made only of spaces.
        InputFilter[] filters = {new InputFilter.LengthFilter(6)};
        contentEdit.setFilters(filters);
        contentEdit.setPadding(DensityUtil.dip2px(this, 15.0F), 0, DensityUtil.dip2px(this, 30.0F), 0);

        contentEdit.requestFocus();

        handler = new KeywordsHandler(this);
        // The keyboard is requested 500 ms later rather than right after requestFocus, because
        // showSoftInput during setup can be ignored while the window has no focus yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager manager = ((InputMethodManager) contentEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE));
                manager.showSoftInput(contentEdit, 0);
            }
        }, 500);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void setListener() {
        commitButton.setOnClickListener(this);
        leftCancelView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(new ContentWatcher());
    }

    @Override
    protected void processBiz() {
        // Read only here; if the extra is missing this stays null.
        keywordsEvent = getIntent().getParcelableExtra("KEYWORDS_EVENT");
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch down that reaches the activity hides the keyboard for whichever view holds
        // focus. The window token check avoids passing a null token.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // The trimmed text is both validated and stored, so "  ab " becomes "ab". A field
                // holding only spaces trims to length 0 and gets the length tip.
                String  keywords = contentEdit.getText().toString().trim();
                InformationMonitoringKeywordsEvent.Keywords keywordsObject = new InformationMonitoringKeywordsEvent.Keywords();
                keywordsObject.keywordsName = keywords;
                if (keywords.length() >= 1 && keywords.length() <= 6) {
                    // The emoji check runs before the duplicate search across all five lists, so a
                    // rejected keyword never reaches the lists. The duplicate match follows
                    // Keywords' own equality through each list's contains.
                    if (containsEmoji(keywords)) {
                        ToastUtils.showCenterToast(this, getString(R.string.information_monitoring_management_key_words_add_tip1));
                    } else if (keywordsEvent.customList.contains(keywordsObject)
                            || keywordsEvent.safeList.contains(keywordsObject)
                            || keywordsEvent.foodList.contains(keywordsObject)
                            || keywordsEvent.costList.contains(keywordsObject)
                            || keywordsEvent.censureList.contains(keywordsObject)) {
                        ToastUtils.showCenterToast(this, getString(R.string.information_monitoring_management_key_words_duplicate_tip));
                    } else {
                        // Only the custom list grows. TYPE_FIRST lets subscribers tell this add
                        // apart from the management screen's TYPE_SECOND confirm. The screen
                        // closes right after posting.
                        keywordsEvent.customList.add(keywordsObject);
                        keywordsEvent.eventTag = InformationMonitoringKeywordsEvent.TYPE_FIRST;
                        EventBus.post(keywordsEvent);
                        finish();
                    }
                } else {
                    ToastUtils.showCenterToast(this, getString(R.string.information_monitoring_management_key_words_add_tip));
                }
                break;
            case R.id.navi_left_cancel:
                finish();
                break;
            case R.id.btn_cancel:
                clearInput();
                break;
        }
    }

    /**
     * Returns false for null or empty input. Otherwise it returns true if find() hits any
     * character in one of the pattern's three code-unit ranges: two surrogate-pair ranges and one
     * single-unit range. One matching character anywhere in the string is enough.
     */
    private boolean containsEmoji(String source) {
        boolean isEmoji = false;

        if (TextUtils.isEmpty(source)) {
            return isEmoji;
        }

        String unicodePattern = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";
        Pattern pattern = Pattern.compile(unicodePattern, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        Matcher matcher = null;
        try {
            // For well-formed text the UTF-8 round trip gives back an equal string. If the charset
            // were unsupported, the method answers true, so the input is rejected rather than
            // accepted.
            matcher = pattern.matcher(new String(source.getBytes("UTF-8"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return true;
        }
        isEmoji = matcher.find();
        return isEmoji;
    }


    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * setText("") also fires ContentWatcher, which hides the button too. Setting GONE here keeps
     * the result the same either way.
     */
    private void clearInput() {
        contentEdit.setText("");
        contentEdit.requestFocus();
        cancelButton.setVisibility(View.GONE);
    }


    /**
     * Shows the clear button only while the field has text, and this includes text set by code.
     */
    private class ContentWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s.toString())) {
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Static, and it holds the activity only weakly, so a queued message does not keep the
     * activity alive.
     */
    private static final class KeywordsHandler extends Handler {

        private final WeakReference<Context> activityRef;

        public KeywordsHandler(Activity activity) {
            activityRef = new WeakReference<Context>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
        }

    }
}
