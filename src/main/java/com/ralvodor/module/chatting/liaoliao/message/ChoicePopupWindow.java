/*
 * Shows a row of tappable text choices in a popup with a pointer triangle, placed above or below
 * an anchor view. The constructor builds the row once from the given strings and sets how the
 * popup handles touches. showAt picks the side, shows the matching triangle and positions the
 * window. A tap on a choice sends its text to the OnChoiceListener given through setListener and
 * then dismisses the popup.
 */
package com.ralvodor.module.chatting.liaoliao.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvodor.module.chatting.R;
import com.ralvodor.util.DensityUtil;

public class ChoicePopupWindow extends PopupWindow implements View.OnClickListener {

    private LinearLayout container;
    private View triangleTop, triangleBottom;
    private final DisplayMetrics metrics;
    /**
     * Pixel sizes obtained from DensityUtil.dip2px in the constructor; showAt uses itemHeight plus
     * triangleOffset as the room needed above the anchor.
     */
    int dividerWidth, itemPadding, dividerHeight, itemHeight, minWidth, triangleOffset;

    public ChoicePopupWindow(Context context, String[] items) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        metrics = context.getResources().getDisplayMetrics();
        dividerWidth = DensityUtil.dip2px(context, 1);
        triangleOffset = DensityUtil.dip2px(context, 6);
        itemPadding = DensityUtil.dip2px(context, 12);
        dividerHeight = DensityUtil.dip2px(context, 24);
        itemHeight = DensityUtil.dip2px(context, 36);
        minWidth = DensityUtil.dip2px(context, 60);
        container = (LinearLayout) View.inflate(context, R.layout.im_chat_window, null);
        LinearLayout lin_container = (LinearLayout) container.findViewById(R.id.lin_container);
        triangleTop = container.findViewById(R.id.triangle_top);
        triangleBottom = container.findViewById(R.id.triangle_bottom);
        // Null or empty strings are skipped, and a divider is added before each kept item whose
        // array index is above zero.
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            if (!TextUtils.isEmpty(item)) {
                addItem(lin_container, item, i > 0);
            }
        }

        setContentView(container);
        // An empty ColorDrawable background, together with focusable and outside-touchable, lets a
        // tap outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
    }

    private void addItem(ViewGroup container, String item, boolean hasDivider) {
        Context context = container.getContext();
        if (hasDivider) {
            View divider = new View(context);
            divider.setBackgroundColor(0x70ffffff);
            container.addView(divider, dividerWidth, dividerHeight);
        }

        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setText(item);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(16);
        // The tag carries the item text to onClick, which hands it to the listener.
        tv.setTag(item);
        tv.setOnClickListener(this);
        tv.setPadding(itemPadding, 0, itemPadding, 0);
        container.addView(tv, ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap still dismisses the popup.
        if (listener != null) {
            listener.onClick((String) v.getTag());
        }
        dismiss();
    }

    private OnChoiceListener listener;

    public void setListener(OnChoiceListener listener) {
        this.listener = listener;
    }

    public void showAt(View parent, boolean alignRight) {
        Rect vRect = new Rect(); //view
        Point offset = new Point();
        // Fills vRect with the anchor's visible rectangle and offset with its top-left corner,
        // both in global coordinates.
        parent.getGlobalVisibleRect(vRect, offset);
        final int x0 = offset.x;
        final int left = x0;
        int y0 = offset.y;
        // Example: with itemHeight 72 and triangleOffset 12, an anchor at offset y 50 gives top =
        // -34, so the popup goes below; at y 300 it gives 216, so it sits above.
        final int top = y0 - (itemHeight + triangleOffset);
        if (top < 0) { // 上方空间不够，显示在下方
            triangleTop.setVisibility(View.VISIBLE);
            triangleBottom.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) triangleTop.getLayoutParams();
            // The popup starts triangleOffset pixels above the anchor's bottom edge, so the upward
            // triangle overlaps the anchor slightly.
            int showTop = vRect.bottom - triangleOffset;
            params.gravity = alignRight ? Gravity.RIGHT : Gravity.LEFT;
            // The visible triangle view takes the anchor's width and is pushed to the same side
            // the popup is aligned to.
            params.width = parent.getWidth();
            if (alignRight) {
                // With Gravity.RIGHT the x value is a distance from the right screen edge: a
                // 1080px-wide display and an anchor ending at 1000 give 80, so the popup's right
                // edge lines up with the anchor's.
                showAtLocation(parent, Gravity.TOP | Gravity.RIGHT,
                        metrics.widthPixels - vRect.right, showTop);
            } else {
                showAtLocation(parent, Gravity.TOP | Gravity.LEFT, left, showTop);
            }
        } else { // 显示在上方
            triangleTop.setVisibility(View.GONE);
            triangleBottom.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) triangleBottom.getLayoutParams();
            params.gravity = alignRight ? Gravity.RIGHT : Gravity.LEFT;
            params.width = parent.getWidth();
            if (alignRight) {
                showAtLocation(parent, Gravity.TOP | Gravity.RIGHT,
                        metrics.widthPixels - vRect.right, top);
            } else {
                showAtLocation(parent, Gravity.TOP | Gravity.LEFT, left, top);
            }
        }
    }

    /**
     * Receives the text of the tapped choice.
     */
    public interface OnChoiceListener {
        void onClick(String item);
    }
}
