/*
 * Replaces a ProgressDialog's standard look with an inflated layout holding an animated image and
 * a message text. Both constructors run initView, which inflates the layout, lets an outside touch
 * cancel the dialog and hands the image to LoadingAnimUtil. show() then swaps the layout in.
 * setMessage writes into its text view, and dismiss() stops the image before closing.
 */
package com.ralvodor.sharelibrary.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.LoadingAnimUtil;

/**
 * 通用loading dialog
 */
public class LoadingDialog extends ProgressDialog {


    private Context context;
    private View contentView;
    private ImageView loadingImage;
    private TextView messageView;


    public LoadingDialog(Builder builder) {
        super(builder.context);
        this.context = builder.context;
        initView();
    }

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }


    private void initView() {
        contentView = View.inflate(context, R.layout.bm_layout_cus_loading_dialog, null);
        setCanceledOnTouchOutside(true);
        loadingImage = (ImageView) contentView.findViewById(R.id.iv_loading);
        messageView = (TextView) contentView.findViewById(R.id.tv_content);
        LoadingAnimUtil.setLoadingVisible(loadingImage, true);
    }


    private void configureWindow() {
        final Window window = getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    @Override
    public void dismiss() {
        // Stops the animation before closing; a cancel from an outside touch also ends here,
        // because a cancel calls dismiss().
        LoadingAnimUtil.stopLoadingAnimation(loadingImage);
        super.dismiss();
    }

    @Override
    public void setMessage(CharSequence message) {
        // Does not call super, so the text goes only to the custom view; it works even before
        // show() because the view exists from construction.
        messageView.setText(message);
    }

    @Override
    public void show() {
        super.show();
        // Must follow super.show(): the ProgressDialog builds its own layout when first shown, and
        // this call replaces it.
        setContentView(contentView);
    }


    public static class Builder {

        private Context context;


        public Builder(Context context) {
            this.context = context;
        }


        /**
         * Same as new LoadingDialog(context); the builder carries only the context.
         */
        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(this);
            return dialog;
        }


    }


}
