/*
 * Builds and shows a single-use notice dialog with a brand name, a message, an OK button and an
 * optional close icon, set up through the nested Builder. The constructor copies the builder's
 * values and at once inflates the layout and creates the AlertDialog, so every setting must be on
 * the builder before build(). show() puts the custom view in the window and writes a preference
 * flag as true. dismiss(), the OK and close buttons and a cancel each set the flag back to false
 * and drop the AlertDialog, after which show() does nothing.
 */
package com.ralvodor.sharelibrary.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;
import app.prefs.PrefsHelper;

/**
 * 官方帐号升级通知dialog
 */
public class BrandUpdateDialog {

    /**
     * Null after any dismiss or cancel; show() and dismiss() both test it, so each instance can be
     * shown only once.
     */
    private AlertDialog dialog;

    private Context context;
    private View contentView;
    private TextView contentText;
    private TextView brandNameView;
    private Button okButton;
    private ImageView closeButton;

    private String brandName;
    private String content;
    private String okText;
    /**
     * Both cancel flags default to false through the Builder, so unless they are set the dialog
     * ignores the back key and outside touches.
     */
    private boolean cancelable;
    private boolean canceledOnTouchOutside;
    /**
     * 0 means unset, since the Builder's int defaults to 0; the button then keeps its layout
     * background.
     */
    private int backgroundColor;
    /**
     * 0 means unset; the button then keeps the text color from the layout.
     */
    private int textColor;
    private boolean showClose;
    private OkClickListener listener;


    /**
     * Values are copied before initView because initView reads them; the builder itself is not
     * kept.
     */
    public BrandUpdateDialog(Builder builder) {
        this.context = builder.context;
        this.backgroundColor = builder.backgroundColor;
        this.textColor = builder.textColor;
        this.content = builder.content;
        this.brandName = builder.brandName;
        this.okText = builder.okText;
        this.cancelable = builder.cancelable;
        this.showClose = builder.showClose;
        this.canceledOnTouchOutside = builder.canceledOnTouchOutside;
        this.listener = builder.listener;
        initView();
    }


    private void initView() {
        // Inflated with no parent; it is attached to the dialog window only in show().
        contentView = View.inflate(context, R.layout.bm_super_brand_update_dialog, null);
        contentText = (TextView) contentView.findViewById(R.id.tv_content);
        brandNameView = (TextView) contentView.findViewById(R.id.tv_brand_name);
        okButton = (Button) contentView.findViewById(R.id.btn_ok);
        closeButton = (ImageView) contentView.findViewById(R.id.iv_close);
        contentText.setText(content);
        okButton.setText(!TextUtils.isEmpty(okText) ? okText : "确定");
        // The tint is skipped both for 0 and for the white resource color, e.g. a builder color
        // equal to R.color.white leaves the layout's button background as it is.
        if(backgroundColor != 0 && backgroundColor != context.getResources().getColor(R.color.white)){
            // Requires the button's background to be a GradientDrawable, otherwise the cast
            // throws.
            GradientDrawable drawable = (GradientDrawable) okButton.getBackground();
            drawable.setColor(backgroundColor);
        }
        brandNameView.setText(brandName);
        if(textColor != 0){
            okButton.setTextColor(textColor);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so the listener sees the preference flag
                // already false and the dialog gone.
                dismiss();
                if (listener != null) {
                    listener.onClick();
                }
            }
        });


        closeButton.setVisibility(showClose ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon only dismisses; the OK listener is not called.
                dismiss();
            }
        });


        // Created here with no content; the custom view is put into its window later, in show().
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                dialog = null;
                PrefsHelper.putBooleanSync("SUPER_BRAND_DIALOG_IS_SHOW",false);
            }
        });

    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            Window window = dialog.getWindow();
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Set after show() because AlertDialog installs its own content when first shown, and
            // setting this view afterwards replaces it.
            window.setContentView(contentView);
            // The flag becomes true only when a dialog existed to show.
            PrefsHelper.putBooleanSync("SUPER_BRAND_DIALOG_IS_SHOW",true);
        }
    }


    /**
     * A back-key or outside-touch cancel skips this path; the cancel listener clears the flag
     * and the reference instead.
     */
    public void dismiss() {
        // Does nothing if the dialog was never shown or is already gone, leaving the flag and the
        // reference as they were.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
            PrefsHelper.putBooleanSync("SUPER_BRAND_DIALOG_IS_SHOW",false);
        }
    }


    /**
     * Called after the OK button has dismissed the dialog; never by the close icon or a cancel.
     */
    public interface OkClickListener {
        void onClick();
    }


    /**
     * Every field keeps its Java default unless set: booleans false, colors 0, strings and
     * listener null.
     */
    public static class Builder {

        private Context context;
        private String brandName;
        private String content;
        private String okText;
        private boolean cancelable;
        private boolean canceledOnTouchOutside;
        private boolean showClose;
        private int backgroundColor;
        private int textColor;
        private OkClickListener listener;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }



        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setBrandName(String brandName) {
            this.brandName = brandName;
            return this;
        }

        public Builder setOkText(String okText) {
            this.okText = okText;
            return this;
        }


        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setListener(OkClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setShowClose(boolean showClose) {
            this.showClose = showClose;
            return this;
        }


        /**
         * Each call makes a new dialog, which creates its AlertDialog at once.
         */
        public BrandUpdateDialog build() {
            return new BrandUpdateDialog(this);
        }


    }


}
