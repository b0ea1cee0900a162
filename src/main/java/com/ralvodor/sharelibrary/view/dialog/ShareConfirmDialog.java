/*
 * A Dialog subclass that builds its own layout in the constructor from what the builder collected:
 * a "send to" label, a row with the contact's avatar and name, the shared title on a grey panel, a
 * message field and two equal buttons. Both buttons dismiss the dialog first and then call the
 * listener, if one was set: cancel calls onCancel, send passes the trimmed message to onConfirm.
 * Callers build it and then use the inherited show().
 */
package com.ralvodor.sharelibrary.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantemex.ImageLoadHelper;

/**
 * Confirms sharing to one contact: who it goes to (avatar and name), what is shared (the title),
 * and an optional message typed under it. Send hands the message to the listener.
 */
public class ShareConfirmDialog extends Dialog {

    private final Builder builder;
    /**
     * Kept as a field so the send listener can read its text at click time rather than at
     * construction.
     */
    private final EditText messageEdit;

    private ShareConfirmDialog(final Builder builder) {
        super(builder.context);
        this.builder = builder;
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        // 16dp of padding; inner rows use half of it.
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView sendTo = new TextView(context);
        sendTo.setText("发送给：");
        sendTo.setTextColor(Color.parseColor("#333333"));
        root.addView(sendTo);

        LinearLayout user = new LinearLayout(context);
        user.setOrientation(LinearLayout.HORIZONTAL);
        user.setGravity(Gravity.CENTER_VERTICAL);
        user.setPadding(0, pad / 2, 0, pad / 2);
        ImageView avatar = new ImageView(context);
        // The avatar box is a fixed 40dp square, e.g. 80px at density 2.0, whatever size the
        // loaded image is.
        user.addView(avatar, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
        // The avatar is a string handed to ImageLoadHelper; with none set the image view stays
        // empty but still takes its 40dp space.
        if (builder.avatar != null) {
            ImageLoadHelper.displayImage(context, builder.avatar, avatar);
        }
        TextView name = new TextView(context);
        name.setText(builder.name);
        name.setTextColor(Color.parseColor("#333333"));
        name.setPadding(pad / 2, 0, 0, 0);
        user.addView(name);
        root.addView(user);

        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setTextColor(Color.parseColor("#666666"));
        title.setBackgroundColor(Color.parseColor("#F2F2F2"));
        title.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        root.addView(title);

        messageEdit = new EditText(context);
        messageEdit.setHint("给朋友留言");
        messageEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        root.addView(messageEdit);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = button(context, "取消");
        TextView send = button(context, "发送");
        // Width 0 with weight 1 on both buttons splits the row evenly, so each button gets half of
        // it regardless of its text length.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, (int) (44 * density), 1));
        buttons.addView(send, new LinearLayout.LayoutParams(0, (int) (44 * density), 1));
        root.addView(buttons);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (builder.listener != null) {
                    builder.listener.onCancel();
                }
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener, so the dialog is gone whatever the
                // listener does next.
                dismiss();
                if (builder.listener != null) {
                    // trim drops surrounding whitespace, so "  hi " arrives as "hi" and a field
                    // holding only spaces arrives as "".
                    builder.listener.onConfirm(messageEdit.getText().toString().trim());
                }
            }
        });
        setContentView(root);
    }

    /**
     * Builds a centred, dark-text label used as a button; the caller supplies its size and click
     * handling.
     */
    private static TextView button(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.parseColor("#333333"));
        return button;
    }

    public interface OnShareListener {
        void onCancel();

        /** message: what the user typed, "" when nothing. */
        void onConfirm(String message);
    }

    /**
     * Collects the dialog's contents; every setter returns this for chaining, and each build call
     * creates a new dialog from this builder's current values.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String avatar;
        private String name;
        private OnShareListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setListener(OnShareListener listener) {
            this.listener = listener;
            return this;
        }

        public ShareConfirmDialog build() {
            return new ShareConfirmDialog(this);
        }
    }
}
