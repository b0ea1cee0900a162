/*
 * Builds a one-off white dialog whose views are all created in code: the builder collects the
 * icon, background, title, message and callback, and the private constructor stacks them top to
 * bottom in a vertical LinearLayout. Nothing appears until showDialog is called. The confirm
 * button dismisses the dialog and then runs the callback, if one was set.
 */
package com.ralvodor.sharelibrary.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks whether to go back to the default app icon: the icon on its background, a title, a message
 * and a confirm button that runs the callback.
 */
public class ChangeIconDialog {

    /**
     * The platform dialog, created and filled once in the constructor; showDialog only shows it.
     */
    private final Dialog dialog;

    private ChangeIconDialog(final Builder builder) {
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        // 20dp of padding, e.g. 40px at density 2.0; the text rows use half of it as their
        // vertical spacing.
        int pad = (int) (20 * density);
        root.setPadding(pad, pad, pad, pad);

        ImageView icon = new ImageView(context);
        // A resource id of 0 means the builder was never given one, so the image or background is
        // left unset.
        if (builder.iconRes != 0) {
            icon.setImageResource(builder.iconRes);
        }
        if (builder.backgroundRes != 0) {
            icon.setBackgroundResource(builder.backgroundRes);
        }
        root.addView(icon);

        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(Color.parseColor("#333333"));
        title.setPadding(0, pad / 2, 0, 0);
        root.addView(title);

        TextView message = new TextView(context);
        message.setText(builder.message);
        message.setTextColor(Color.parseColor("#666666"));
        message.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(message);

        // The confirm button is a plain TextView, stretched to the dialog's width by the
        // MATCH_PARENT params below.
        TextView ok = new TextView(context);
        ok.setText("确定");
        ok.setGravity(Gravity.CENTER);
        ok.setTextColor(Color.parseColor("#333333"));
        ok.setBackgroundColor(Color.parseColor("#FDDD33"));
        ok.setPadding(pad, pad / 2, pad, pad / 2);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before running the callback, so the dialog is already gone even if the
                // callback throws or opens another screen.
                dialog.dismiss();
                if (builder.callback != null) {
                    builder.callback.onClick();
                }
            }
        });
        root.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
    }

    public void showDialog() {
        dialog.show();
    }

    public interface Callback {
        void onClick();
    }

    /**
     * Every setter returns this for chaining; ids left unset stay 0 and strings and the callback
     * left unset stay null, which the constructor treats as absent where it checks.
     */
    public static class Builder {
        private final Context context;
        private int iconRes;
        private int backgroundRes;
        private String title;
        private String message;
        private Callback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setBackground(int backgroundRes) {
            this.backgroundRes = backgroundRes;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public ChangeIconDialog build() {
            return new ChangeIconDialog(this);
        }
    }
}
