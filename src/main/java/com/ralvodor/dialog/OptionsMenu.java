/*
 * Builds a menu dialog from an array of labels, adding one centred, clickable row for each
 * non-empty label, with thin dividers between rows and a cancel view taken from the layout. Each
 * row and the cancel view carry their position as a tag. The shared onClick reads that tag, passes
 * it to the optional ItemClickListener and then dismisses the dialog. The window is as wide as the
 * screen, its y position is set to the screen height, and a touch outside it cancels it.
 */
package com.ralvodor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.wallet.R;

public class OptionsMenu implements View.OnClickListener {

    /**
     * Receives the tapped view and its index, which is the label's position in the constructor's
     * array, or items.length for cancel.
     */
    public interface ItemClickListener {
        void onClick(View v, int index);
    }

    /**
     * Created once in the constructor; show, dismiss and onClick all act on this same instance.
     */
    private Dialog dialog;
    private ItemClickListener listener;

    /**
     * 创建 OptionsMenu
     */
    public OptionsMenu(Context context, String[] items) {
        // Sizes are converted from dp to pixels: rows are 50 dp tall, dividers have 10 dp side
        // margins and are 1 dp high.
        int itemHeight = DensityUtil.dip2px(context, 50);
        int linePadding = DensityUtil.dip2px(context, 10);
        int lineHeight = DensityUtil.dip2px(context, 1);
        int itemColor = context.getResources().getColor(R.color.format_blue);

        View menuView = View.inflate(context, com.ralvodor.teacher.R.layout.options_publish, null);
        LinearLayout menuLayout = (LinearLayout) menuView.findViewById(com.ralvodor.teacher.R.id.menu_group);
        String text;
        // Null or empty labels are skipped but still use up an index, so tags always match array
        // positions; for example, {"A", "", "B"} gives rows tagged 0 and 2.
        for (int i = 0; i < items.length; i++) {
            text = items[i];
            if (TextUtils.isEmpty(text)) continue;

            // line
            if (i > 0) {
                View lineView = new View(context);
                LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineHeight);
                lineLp.leftMargin = linePadding;
                lineLp.rightMargin = linePadding;
                lineView.setLayoutParams(lineLp);
                lineView.setBackgroundResource(R.color.line_list_item);

                menuLayout.addView(lineView);
            }

            // item
            TextView itemView = new TextView(context);
            LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
            itemView.setLayoutParams(itemLp);
            itemView.setTextColor(itemColor);
            itemView.setTextSize(16);
            itemView.setText(text);
            itemView.setGravity(Gravity.CENTER);
            // The boxed array index stored here is what onClick unboxes and reports.
            itemView.setTag(i);
            itemView.setOnClickListener(this);

            menuLayout.addView(itemView);
        }

        // cancel
        View cancelView = menuView.findViewById(com.ralvodor.teacher.R.id.text_cancel);
        // items.length is one past every row index, so listeners can tell cancel apart; with three
        // items, cancel reports 3.
        cancelView.setTag(items.length);
        cancelView.setOnClickListener(this);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        dialog = new Dialog(context, com.ralvodor.teacher.R.style.transparentFrameWindowStyle);
        // The content is as wide as the screen in pixels and as tall as its rows.
        dialog.setContentView(menuView, new ViewGroup.LayoutParams(metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window window = dialog.getWindow();
        window.setWindowAnimations(com.ralvodor.teacher.R.style.main_menu_animstyle);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = metrics.heightPixels;
        // Pushes the changed x and y back to the window so the new position takes effect.
        dialog.onWindowAttributesChanged(params);

        dialog.setCanceledOnTouchOutside(true);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Any exception from show is logged and swallowed, so callers do not need their own guard.
        try {
            dialog.show();
        } catch (Exception e) {
            AppLogger.logError("", e);
        }
    }

    public void dismiss() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            AppLogger.logError("", e);
        }
    }

    @Override
    public void onClick(View v) {
        // Every view wired to this listener has an Integer tag, so the cast holds; the listener is
        // optional, and the dialog is dismissed after every tap, cancel included.
        int index = (Integer) v.getTag();
        if (listener != null) {
            listener.onClick(v, index);
        }
        dismiss();
    }

}
