/*
 * Builds a centred confirmation dialog from a DialogConfirmBean. The constructor prepares the
 * window, inflates the layout from getLayoutId and finds the image, title, content and two button
 * views, then bindData copies the bean into them. setConfirmBean runs bindData again for a new
 * bean, so one dialog can be reused. Button taps go to the bean's DialogBtnClickListener, which is
 * linked back to this dialog so it can dismiss before reporting which button was pressed.
 */
package com.ralvodor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;

public class BaseConfirmDialog extends Dialog {
    public TextView contentView;
    public ImageView imageView;
    public TextView titleView;
    public Button leftButton;
    public Button rightButton;
    public Context context;
    /**
     * With null, bindData leaves every view as the layout inflated it. bindData also writes back
     * into this object, filling in a listener and button texts when they are missing.
     */
    public DialogConfirmBean confirmBean;

    public BaseConfirmDialog(Context context) {
        this(context, null);
    }

    public BaseConfirmDialog(Context context, DialogConfirmBean confirmBean) {
        super(context);
        this.context = context;
        this.confirmBean = confirmBean;
        initView();
    }

    private void initView() {
        // Runs before setContentView because Android rejects requestWindowFeature once content has
        // been set.
        initWindow();

        View mPopView = View.inflate(context, getLayoutId(), null);
        setCanceledOnTouchOutside(false);
        setContentView(mPopView);
        // The layout must provide views with these ids, since bindData calls setters on them
        // directly whenever a bean is present.
        imageView = (ImageView) mPopView.findViewById(R.id.dialog_img);
        contentView = (TextView) mPopView.findViewById(R.id.dialogContent);
        rightButton = (Button) mPopView.findViewById(R.id.dialog_right_btn);
        leftButton = (Button) mPopView.findViewById(R.id.dialog_left_btn);
        titleView = (TextView) mPopView.findViewById(R.id.dialogTitle);

        bindData();
    }

    /**
     * 子类可以覆写该方法，返回其他布局来实现布局呈现
     */
    protected int getLayoutId() {
        // This is called from the base constructor, so an overriding subclass runs it before its
        // own fields are initialised and must not rely on them.
        return R.layout.layout_dialog_confirm_parent;
    }

    /**
     * Each part is driven by one bean field: the image shows only for a non-null drawable, title
     * and content only for non-empty text, and the buttons follow btnType.
     */
    private void bindData() {
        if (confirmBean != null) {
            if (confirmBean.mDrawableImg != null) {
                showView(imageView);
                imageView.setImageDrawable(confirmBean.mDrawableImg);
            } else {
                hideView(imageView);
            }

            if (!TextUtils.isEmpty(confirmBean.mTitle)) {
                showView(titleView);
                titleView.setText(confirmBean.mTitle);
            } else {
                hideView(titleView);
            }

            if (!TextUtils.isEmpty(confirmBean.mContent)) {
                showView(contentView);
                contentView.setText(confirmBean.mContent);
            } else {
                hideView(contentView);
            }

            if (confirmBean.mOnClickBtn == null) {
                // A do-nothing listener is stored in the bean so both buttons still dismiss the
                // dialog when the caller supplied none.
                confirmBean.mOnClickBtn = new DialogBtnClickListener() {
                    @Override
                    public void onItemClick3(View v, int position) {

                    }
                };
            }
            // Links the listener to whichever dialog bound it last, so a bean shared by two
            // dialogs dismisses only the latest one.
            confirmBean.mOnClickBtn.dialog = this;
            rightButton.setOnClickListener(confirmBean.mOnClickBtn);
            leftButton.setOnClickListener(confirmBean.mOnClickBtn);

            // The tag values 1 for the right button and 0 for the left become the position passed
            // to onItemClick3.
            rightButton.setTag(1);
            leftButton.setTag(0);
            // Both buttons are hidden first so a rebind starts clean; btnType 1 then shows only
            // the right button, -1 only the left, and 0 or any other value shows both.
            hideView(rightButton);
            hideView(leftButton);
            switch (confirmBean.btnType) {
                // 右
                case 1:
                    showView(rightButton);
                    break;
                // 左
                case -1:
                    showView(leftButton);
                    break;
                // 都有
                default:
                    showView(rightButton);
                    showView(leftButton);
                    break;
            }

            // Empty texts are replaced in the bean itself, so a later rebind with the same bean
            // keeps these defaults.
            if (TextUtils.isEmpty(confirmBean.mOkText)) confirmBean.mOkText = "确认";
            if (TextUtils.isEmpty(confirmBean.mCancelText)) confirmBean.mCancelText = "取消";
            leftButton.setText(confirmBean.mCancelText);
            rightButton.setText(confirmBean.mOkText);
        }
    }

    private void initWindow() {
        Window window = getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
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

    /**
     * Only switches GONE to VISIBLE; a view left INVISIBLE by the layout stays as it is, and null
     * is ignored.
     */
    private void showView(View view) {
        if (view != null && view.getVisibility() == View.GONE)
            view.setVisibility(View.VISIBLE);
    }

    private void hideView(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE)
            view.setVisibility(View.GONE);
    }

    /**
     * A null bean skips binding and leaves the views showing the previous bean's values.
     */
    public void setConfirmBean(DialogConfirmBean confirmBean) {
        this.confirmBean = confirmBean;
        bindData();
    }

    public DialogConfirmBean getConfirmBean() {
        return confirmBean;
    }
}
