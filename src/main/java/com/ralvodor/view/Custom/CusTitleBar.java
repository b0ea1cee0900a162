/*
 * A title bar that inflates a fixed layout into itself and exposes the inflated child views as
 * public fields. Every constructor inflates the layout and then wires the back button, which calls
 * onBackPressed on the hosting Activity. Small helpers switch the back control to text, show a
 * confirm button and set the title from a string resource.
 */
package com.ralvodor.view.Custom;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvodor.teacher.R;
import com.ralvodor.sharelibrary.view.TextFont;

public class CusTitleBar extends FrameLayout {

    private DisplayMetrics displayMetrics;
    /**
     * Because the layout is inflated with this bar as the attached root, the returned view is the
     * bar itself.
     */
    public View rootView;

    public CusTitleBar(Context context) {
        super(context);
        initViews();
    }

    public CusTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CusTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_titleview, this);
        rightMostButton = (Button) rootView.findViewById(com.ralvodor.wallet.R.id.btn_right_most);
        rightButton = (Button) rootView.findViewById(com.ralvodor.wallet.R.id.btn_right);
        titleView = (TextView) rootView.findViewById(com.ralvodor.wallet.R.id.tv_title);
        // The left label and the back text are looked up inside the back button, not the whole
        // layout.
        backButton = rootView.findViewById(R.id.btn_back);
        leftTextView = (TextFont) backButton.findViewById(com.ralvodor.wallet.R.id.text_left);
        backTextView = (TextView) backButton.findViewById(com.ralvodor.wallet.R.id.text_back);
        bottomLineView = rootView.findViewById(com.ralvodor.wallet.R.id.view_bottom_line);
        // Must run after the lookups above, because it uses backButton.
        bindBackButton();
    }

    public View backButton;
    public TextFont leftTextView;
    public TextView backTextView;
    public TextView titleView;
    public Button rightMostButton, rightButton;

    public View bottomLineView;

    /**
     * Protected so a subclass can replace the back behaviour. The click does nothing when the
     * context is not an Activity, such as a wrapping context.
     */
    protected void bindBackButton() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Context content = getContext();
                if (content instanceof Activity) {
                    ((Activity) content).onBackPressed();
                }

            }
        });
    }

    /**
     * Swaps the left label for the back text; both live inside the same back button.
     */
    public void showBackText() {
        leftTextView.setVisibility(GONE);
        backTextView.setVisibility(VISIBLE);
    }

    /**
     * Each call sets the text again and replaces any listener set before.
     */
    public void showConfirmButton(OnClickListener listener) {
        rightMostButton.setVisibility(VISIBLE);
        rightMostButton.setText(R.string.confirm);
        rightMostButton.setOnClickListener(listener);
    }

    /**
     * Takes a string resource id rather than a literal string.
     */
    public void setTitle(@StringRes int title) {
        titleView.setText(title);
    }
}
