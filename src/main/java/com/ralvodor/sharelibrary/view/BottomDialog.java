/*
 * Builds its rows in code inside a grey vertical LinearLayout, one white 50dp TextView per item.
 * The gaps between rows let the grey show through as dividers. show rebuilds the rows each time
 * from the current items, the colour getItemStyle picks and the cancel flag, then opens the sheet.
 * Item clicks dismiss first and then report the position; the cancel row only dismisses.
 */
package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.dialog.BottomMenuDialog;

import java.util.ArrayList;

/**
 * A list of text items sliding up from the bottom, with a cancel row under them. Tapping an item
 * closes the dialog and reports the item's position.
 */
public class BottomDialog extends BottomMenuDialog {

    /** Text colours that getItemStyle can return. */
    protected int normalStyle = Color.parseColor("#333333");
    /**
     * Used only by subclasses that return it from getItemStyle; the base class returns
     * normalStyle.
     */
    protected int highlightStyle = Color.parseColor("#FF560C");

    private final LinearLayout itemLayout;
    private ArrayList<String> items = new ArrayList<>();
    private OnItemClickListener listener;
    private boolean showCancel = true;

    public BottomDialog(Context context) {
        super(context);
        // A single container that is emptied and refilled on each show.
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setBackgroundColor(Color.parseColor("#F2F2F2"));
        setContentView(itemLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** cancelable: whether a cancel row is shown under the items. */
    public BottomDialog(Context context, ArrayList<String> items, OnItemClickListener listener, boolean cancelable) {
        this(context);
        this.listener = listener;
        // Read at show time, so it takes effect on the next show.
        this.showCancel = cancelable;
        setItems(items);
    }

    public void setItems(ArrayList<String> items) {
        // Keeps the caller's list rather than a copy, so later edits to it show on the next show.
        // Null becomes empty, which leaves just the cancel row.
        this.items = items == null ? new ArrayList<String>() : items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** The text colour of one item; subclasses pick normalStyle or highlightStyle. */
    protected int getItemStyle(String content) {
        return normalStyle;
    }

    @Override
    public void show() {
        // Clearing first keeps repeated shows from stacking duplicate rows.
        itemLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // Copied into a final local so each click listener reports its own row.
            final int position = i;
            TextView item = addRow(items.get(i), getItemStyle(items.get(i)), 1);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the listener runs, so a listener that opens another dialog
                    // is not covered by this one.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        }
        if (showCancel) {
            // Passes 8 for a wider gap than the 1 between items, setting cancel apart.
            addRow("取消", normalStyle, 8).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        super.show();
    }

    private TextView addRow(String text, int color, int topMarginDp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(Gravity.CENTER);
        row.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * density));
        // The first row gets no margin; later rows get half the given dp. At density 3, items get
        // (int)(1*3/2) = 1 px and cancel gets 12 px.
        lp.topMargin = itemLayout.getChildCount() == 0 ? 0 : (int) (topMarginDp * density / 2);
        itemLayout.addView(row, lp);
        return row;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
