/*
 * Builds a confirmation dialog from a custom layout, with an optional title, a message and up to
 * two buttons. Builder collects the options, and build passes it to the constructor. The
 * constructor copies those options and at once inflates and configures the views, so later Builder
 * changes don't reach an already built dialog. show displays an AlertDialog and then replaces its
 * window content with the inflated layout, and any button press dismisses it before calling the
 * listener. A dismiss drops the dialog reference, so an instance works only until its first
 * dismiss.
 */
package com.ralvodor.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;

/**
 * BLDialog
 */

public class BLDialog {

    private Context context;
    private AlertDialog dialog;

    private CharSequence title;
    private CharSequence message;
    private CharSequence leftText;
    private CharSequence rightText;
    private ButtonType buttonType;
    private boolean cancelable;
    private boolean canceledOnTouchOutside;
    private View contentView;

    private int smallMargin;
    private int buttonHeight;
    private int buttonWidth;

    private TextView titleView;
    private TextView messageView;
    private Button leftButton;
    private Button rightButton;

    /**
     * Optional; when null a button press still closes the dialog but notifies nobody.
     */
    private ButtonClickListener listener;

    public interface ButtonClickListener {
        void onLeftClick();

        void onRightClick();
    }

    public BLDialog(Builder ctx) {
        this.context = ctx.context;
        leftText = ctx.leftText;
        rightText = ctx.rightText;
        buttonType = ctx.buttonType;
        message = ctx.message;
        title = ctx.title;
        cancelable = ctx.cancelable;
        canceledOnTouchOutside = ctx.canceledOnTouchOutside;
        listener = ctx.listener;

        initViews();
    }

    private void initViews() {
        smallMargin = context.getResources().getDimensionPixelOffset(R.dimen.dp_5);
        buttonHeight = context.getResources().getDimensionPixelOffset(R.dimen.dp_44);
        buttonWidth = context.getResources().getDimensionPixelOffset(R.dimen.dp_100);

        contentView = View.inflate(context, R.layout.bm_layout_beiliao_dialog, null);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        messageView = (TextView) contentView.findViewById(R.id.tv_content);
        leftButton = (Button) contentView.findViewById(R.id.btn_left);
        rightButton = (Button) contentView.findViewById(R.id.btn_right);

        titleView.setText(title);
        // A null or empty title hides the title view entirely; empty button labels fall back to
        // the default texts.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageView.setText(message);
        rightButton.setText(TextUtils.isEmpty(rightText) ? "确定" : rightText);
        leftButton.setText(TextUtils.isEmpty(leftText) ? "取消" : leftText);

        // No button type set means both buttons are shown.
        if (buttonType == null) {
            buttonType = ButtonType.ALL;
        }
        switch (buttonType) {
            case LEFT:
                // Single-button modes use a fixed width and height with weight 0; the same params
                // object goes to both buttons, including the hidden one.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buttonWidth, buttonHeight, 0);
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);
                leftButton.setLayoutParams(lp);
                rightButton.setLayoutParams(lp);
                break;
            case RIGHT:
                lp = new LinearLayout.LayoutParams(buttonWidth, buttonHeight, 0);
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.VISIBLE);
                leftButton.setLayoutParams(lp);
                rightButton.setLayoutParams(lp);
                break;
            default:
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                // With both buttons each gets weight 1, so they split the row's spare space
                // equally. The smallMargin gap between them is a right margin on the left button
                // and a left margin on the right one.
                lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight, 1);
                lp.setMargins(0, 0, smallMargin, 0);
                leftButton.setLayoutParams(lp);
                lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight, 1);
                lp.setMargins(smallMargin, 0, 0, 0);
                rightButton.setLayoutParams(lp);
                break;
        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener runs with the dialog already closed
                // and the reference cleared.
                dismiss();
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        });

        // The AlertDialog is created without title, message or buttons. Its cancel flags come from
        // the builder and default to false, so by default back presses and outside taps don't
        // close it.
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);
    }

    public void show() {
        if (dialog != null) {
            // The window content is set after show, once the dialog has built its own views, so
            // the inflated layout replaces them; the transparent drawable removes the default
            // window background.
            dialog.show();

            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setContentView(contentView);
            }
        }
    }

    public void dismiss() {
        // Only a showing dialog is dismissed and dropped; calling dismiss earlier keeps it, but
        // once dropped, show does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Option holder whose setters each return this so calls chain; every build call creates a new
     * dialog with its own views.
     */
    public static class Builder {

        private Context context;

        private CharSequence title;
        private CharSequence message;
        private CharSequence leftText;
        private CharSequence rightText;
        private ButtonType buttonType;
        private boolean cancelable;
        private boolean canceledOnTouchOutside;

        private ButtonClickListener listener;

        public Builder(Context ctx) {
            context = ctx;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setLeftText(CharSequence leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setRightText(CharSequence rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setCancelable(boolean cancel) {
            this.cancelable = cancel;
            return this;
        }

        public Builder setListener(ButtonClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setButtonType(ButtonType buttonType) {
            this.buttonType = buttonType;
            return this;
        }

        public BLDialog build() {
            return new BLDialog(this);
        }

    }

    /**
     * Which buttons are shown; ALL is also used when no type is set.
     */
    public enum ButtonType{
        LEFT,
        RIGHT,
        ALL
    }
}
