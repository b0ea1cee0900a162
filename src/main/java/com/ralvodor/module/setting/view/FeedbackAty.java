/*
 * Collects written feedback with an optional image and submits it through FeedbackPresenter.
 * findViewById wires the text box and the add-image views (empty placeholder, selected preview,
 * count labels, preview image) into presenter fields, so the presenter can switch between the
 * empty and selected states itself. Tapping the add-image area opens the picker, and its result
 * comes back through onActivityResult straight to the presenter. Back and the right-most title
 * button both hide the keyboard first, then either finish or submit.
 */
package com.ralvodor.module.setting.view;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.module.setting.presenter.FeedbackPresenter;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.sharelibrary.view.TextFont;

public class FeedbackAty extends FrameBaseActivity {
    private CusRelativeLayoutOnlyTitle titleBar;
    private EditText feedbackEdit;
    private View addImageLayout;
    private TextFont addIcon;
    private FeedbackPresenter presenter;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
        feedbackEdit = (EditText) findViewById(R.id.edit_feed_back);
        addImageLayout = findViewById(R.id.rel_add_image);
        addIcon = (TextFont) addImageLayout.findViewById(R.id.btn_add);
        addIcon.setText("P");
        presenter = new FeedbackPresenter(FeedbackAty.this);
        presenter.contentInput = feedbackEdit;
        // These views are all looked up inside the add-image layout. The presenter needs them
        // before onLoad runs in processBiz.
        presenter.mediaContainer = addImageLayout.findViewById(R.id.rel_media_empty);
        presenter.imagePreviewContainer = addImageLayout.findViewById(R.id.rel_media_select);
        presenter.emptyHint = (TextView) addImageLayout.findViewById(R.id.text_num_empty);
        presenter.countText = (TextView) addImageLayout.findViewById(R.id.text_num_select);
        // The preview image id comes from the wallet module's resources, not this module's R.
        presenter.imagePreview = (RoundedCornerImageView) addImageLayout.findViewById(com.ralvodor.wallet.R.id.image);
    }

    @Override
    protected void setListener() {
        titleBar.backView.setOnClickListener(this);
        // The right-most title button acts as the submit button (see btn_right_most in onClick).
        titleBar.rightMostButton.setOnClickListener(this);
        addImageLayout.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        titleBar.titleTextView.setText(R.string.setting_feedback);

        presenter.onLoad();
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_add_image:
                presenter.openImagePicker();
                break;
            case R.id.btn_back:
                // The keyboard is hidden before finishing so it does not stay open after this
                // screen closes.
                hideSoftInput();
                finish();
                break;
            case com.ralvodor.wallet.R.id.btn_right_most:
                hideSoftInput();
                presenter.submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, goes to the presenter, which decides how to
        // handle it.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Only a focused view gives a window token to hide the keyboard from; with nothing focused
        // the call is skipped.
        View focusedView = getCurrentFocus();
        if (null != focusedView) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }
}
