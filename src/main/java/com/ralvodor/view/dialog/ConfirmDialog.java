/*
 * Centred confirmation dialog filled from a DialogConfirmBean, like BaseConfirmDialog, but with
 * side insets on the window, a bold title, text gravity and cancel behaviour taken from the bean,
 * and button sizes that change with the number of buttons shown. initView reads the sizes,
 * inflates the fixed layout and calls bindData, which setConfirmBean repeats for a new bean. show
 * and dismiss print any exception instead of passing it on.
 */
package com.ralvodor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;

public class ConfirmDialog extends Dialog {
    public TextView contentView;
    public ImageView imageView;
    public TextView titleView;
    public Button leftButton;
    public Button rightButton;
    public Context context;
    public DialogConfirmBean confirmBean;
    private View rootView;
    private int buttonHeight;
    private int buttonWidth;
    private int buttonMargin;


    public ConfirmDialog(Context context) {
        this(context, null);
    }

    public ConfirmDialog(Context context, DialogConfirmBean confirmBean) {
        super(context);
        this.context = context;
        this.confirmBean = confirmBean;
        initView();
    }

    private void initView() {
        initWindow();

        Resources resources = context.getApplicationContext().getResources();

        // Read before bindData, which builds the button layout params from these sizes.
        buttonMargin = resources.getDimensionPixelOffset(R.dimen.dp_5);
        buttonHeight = resources.getDimensionPixelOffset(R.dimen.dp_44);
        buttonWidth = resources.getDimensionPixelOffset(R.dimen.dp_100);

        rootView = View.inflate(context, R.layout.layout_dialog_confirm, null);
        // When a bean is present, bindData replaces this with the bean's canceledOnTouchOutside.
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
        imageView = (ImageView) rootView.findViewById(R.id.dialog_img);
        contentView = (TextView) rootView.findViewById(R.id.dialogContent);
        rightButton = (Button) rootView.findViewById(R.id.dialog_right_btn);
        leftButton = (Button) rootView.findViewById(R.id.dialog_left_btn);
        titleView = (TextView) rootView.findViewById(R.id.dialogTitle);
        titleView.getPaint().setFakeBoldText(true);

        bindData();
    }


    private void bindData() {
        if (confirmBean != null) {
            if (confirmBean.mDrawableImg != null) {
                showView(imageView);
                imageView.setImageDrawable(confirmBean.mDrawableImg);
            } else {
                hideView(imageView);
            }

            // Gravity is applied even when the title is hidden, so it is already in place if a
            // later bean supplies a title.
            titleView.setGravity(confirmBean.titleGravity);
            if (!TextUtils.isEmpty(confirmBean.mTitle)) {
                showView(titleView);
                titleView.setText(confirmBean.mTitle);
            } else {
                hideView(titleView);
            }

            contentView.setGravity(confirmBean.contentGravity);
            if (!TextUtils.isEmpty(confirmBean.mContent)) {
                showView(contentView);
                contentView.setText(confirmBean.mContent);
            } else {
                hideView(contentView);
            }

            if (confirmBean.mOnClickBtn == null) {
                confirmBean.mOnClickBtn = new DialogBtnClickListener() {
                    @Override
                    public void onItemClick3(View v, int position) {

                    }
                };
            }
            // Relinks the listener to this dialog, so a bean shared with another dialog dismisses
            // whichever one bound it last.
            confirmBean.mOnClickBtn.dialog = this;
            rightButton.setOnClickListener(confirmBean.mOnClickBtn);
            leftButton.setOnClickListener(confirmBean.mOnClickBtn);

            rightButton.setTag(1);
            leftButton.setTag(0);
            LinearLayout.LayoutParams params = null;
            hideView(rightButton);
            hideView(leftButton);

            // For btnType 1 or -1 the one visible button gets a fixed buttonWidth by buttonHeight
            // with weight 0; the same params object goes on both buttons, since the hidden one
            // takes no space.
            switch (confirmBean.btnType) {
                // 右
                case 1:
                    params = new LinearLayout.LayoutParams(
                            buttonWidth, buttonHeight, 0.0f);
                    showView(rightButton);

                    leftButton.setLayoutParams(params);
                    rightButton.setLayoutParams(params);
                    break;
                // 左
                case -1:
                    params = new LinearLayout.LayoutParams(
                            buttonWidth, buttonHeight, 0.0f);
                    showView(leftButton);

                    leftButton.setLayoutParams(params);
                    rightButton.setLayoutParams(params);
                    break;
                // 都有
                default:
                    showView(rightButton);
                    showView(leftButton);

                    // With both buttons, weight 1 on each shares the row's spare width equally,
                    // and margins on the inner sides leave a gap of twice buttonMargin between
                    // them. Each needs its own params object because their margins differ.
                    params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, buttonHeight, 1.0f);
                    params.setMargins(0, 0, buttonMargin, 0);
                    leftButton.setLayoutParams(params);
                    params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, buttonHeight, 1.0f);
                    params.setMargins(buttonMargin, 0, 0, 0);
                    rightButton.setLayoutParams(params);

                    break;
            }

            if (TextUtils.isEmpty(confirmBean.mOkText)) confirmBean.mOkText = "确认";
            if (TextUtils.isEmpty(confirmBean.mCancelText))
                confirmBean.mCancelText = "取消";
            leftButton.setText(confirmBean.mCancelText);
            rightButton.setText(confirmBean.mOkText);

            // Both bean flags default to false, so a bean that never set them gives a dialog that
            // ignores both the back key and outside taps.
            setCancelable(confirmBean.cancelable);
            setCanceledOnTouchOutside(confirmBean.canceledOnTouchOutside);
        }
    }

    private void initWindow() {
        Window window = getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The decor view padding keeps a dp_52 inset on each side of the full-width window.
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.dp_52);

        View decorView = window.getDecorView();
        decorView.setPadding(padding, 0, padding, 0);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 输入法遮盖处理
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
    }

    private void showView(View view) {
        if (view != null && view.getVisibility() == View.GONE)
            view.setVisibility(View.VISIBLE);
    }

    private void hideView(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE)
            view.setVisibility(View.GONE);
    }

    /**
     * Gives callers the inflated layout root, so they can reach views beyond the public fields.
     */
    public View getRootView() {
        return rootView;
    }

    public void setConfirmBean(DialogConfirmBean confirmBean) {
        this.confirmBean = confirmBean;
        // A null bean skips bindData entirely, leaving the previous content and cancel settings in
        // place.
        bindData();
    }

    public DialogConfirmBean getConfirmBean() {
        return confirmBean;
    }

    @Override
    public void show() {
        // Any exception from the platform show is printed and swallowed, so the caller gets no
        // signal that the dialog did not appear.
        try {
            super.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // As with show, a failed dismiss is only printed.
        try {
            super.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
