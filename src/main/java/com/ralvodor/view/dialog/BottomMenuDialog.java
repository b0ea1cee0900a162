/*
 * Shows a list of text choices anchored to the bottom of the screen, with a separate cancel entry.
 * setItems wraps the strings in an adapter that styles each row by its position and by whether it
 * mentions deletion, and stores the row index in the row's tag. A BottomMenuClickListener, linked
 * to this dialog by setItems or setOnItemClickListener, dismisses the dialog on a tap and then
 * reports that index; the cancel entry dismisses and reports -1.
 */
package com.ralvodor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.view.ListViewNoScroll;

import java.util.ArrayList;
import java.util.List;

public class BottomMenuDialog extends Dialog {
    protected int deleteColor;
    protected int normalColor;
    protected int disabledColor;
    private Context context;
    private ArrayList<String> items;
    private BottomMenuAdapter adapter;
    /**
     * Read by the adapter as each row is drawn, so it may be set after setItems.
     */
    public boolean disableFirstItem;
    private ListViewNoScroll listView;
    private TextView cancelView;
    private BottomMenuClickListener itemClickListener;

    public BottomMenuDialog(Context context) {
        this(context, null);
    }

    public BottomMenuDialog(Context context, ArrayList<String> items) {
        this(context, items, null);
    }

    public BottomMenuDialog(Context context, ArrayList<String> items, BottomMenuClickListener itemClickListener) {
        super(context);
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
        initView();
    }

    private void initView() {
        initWindow();

        View dv = View.inflate(context, R.layout.layout_dialog_bottom_menu, null);
        // Unlike the confirm dialogs, a tap outside the menu closes it.
        setCanceledOnTouchOutside(true);
        setContentView(dv);
        listView = (ListViewNoScroll) dv.findViewById(R.id.lv);
        cancelView = (TextView) dv.findViewById(R.id.tv_cancel);
        // listView must already be found, since setItems sets its adapter.
        setItems(items);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener's onItemClick is called directly with -1 rather than through its
                // onClick, so cancel is reported without needing a tag on this view.
                if (isShowing()) {
                    dismiss();
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, -1);
                }
            }
        });

        // getTextColor reads these fields when each row is bound, not when the adapter is built,
        // so setting them after setItems still colours the rows.
        deleteColor = Color.parseColor("#ff560c");
        normalColor = Color.parseColor("#0076ff");
        disabledColor = Color.parseColor("#8f8e94");
    }

    private void initWindow() {
        Window window = getWindow();
        // Must come before setContentView in initView, as Android rejects requestWindowFeature
        // once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                decorView.setPadding(0, 0, 0, 0);
            }
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 输入法遮盖处理
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            android.view.WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            // Full width, content height and bottom gravity, together with the window animation
            // style, place the menu along the bottom edge.
            lp.gravity = Gravity.BOTTOM;
            window.setWindowAnimations(R.style.dialog_bottom_menu_animstyle);
        }
    }

    /**
     * A null list gives an empty menu because the adapter substitutes an empty list; each call
     * builds a new adapter.
     */
    public void setItems(List<String> items) {
        if (itemClickListener != null) {
            itemClickListener.dialog = this;
        }
        adapter = new BottomMenuAdapter(context, items);
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(BottomMenuClickListener itemClickListener) {
        // dialog监听加工处理
        if (itemClickListener != null) {
            itemClickListener.dialog = this;
        }
        this.itemClickListener = itemClickListener;
    }

    /**
     * Any item containing 删除 gets deleteColor and all others normalColor; for example both "删除"
     * and "确认删除" are drawn in deleteColor. Subclasses may override this to colour rows
     * differently.
     */
    protected int getTextColor(String item) {
        int textColor = normalColor;
        if (item.contains("删除")) {
            textColor = deleteColor;
        }
        return textColor;
    }

    private class BottomMenuAdapter extends BaseAdapter {
        private Context context;
        private List<String> items;
        private int firstItemHeight;
        private int itemHeight;
        private BottomMenuViewHolder holder;

        public BottomMenuAdapter(Context context) {
            this(context, null);
        }

        public BottomMenuAdapter(Context context, List<String> items) {
            this.context = context;
            // Null becomes an empty list so getCount returns 0 instead of failing.
            this.items = items == null ? new ArrayList<String>() : items;
            // 初始化一些固定值
            firstItemHeight = context.getResources().getDimensionPixelOffset(R.dimen.dp_45);
            itemHeight = context.getResources().getDimensionPixelOffset(R.dimen.dp_57);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        public String getItemAt(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The list reuses row views, so the holder kept in the tag is reused and every
            // property below is reset on each bind.
            if (view == null) {
                holder = new BottomMenuViewHolder();
                view = View.inflate(context, R.layout.layout_dialog_bottom_menu_item, null);
                holder.itemLayout = view.findViewById(R.id.ly_item);
                holder.textView = (TextView) view.findViewById(R.id.tv_item);
                holder.dividerView = view.findViewById(R.id.view_line);
                view.setTag(holder);
            } else {
                holder = (BottomMenuViewHolder) view.getTag();
            }
            // Set before the clickable flags because setting a click listener makes the row
            // clickable again, which would undo setClickable(false) on a disabled first row.
            holder.itemLayout.setOnClickListener(itemClickListener);

            String item = items.get(i);
            holder.textView.setText(item);
            // This row index is what BottomMenuClickListener.onClick unboxes as the position.
            holder.itemLayout.setTag(i);
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.itemLayout.setClickable(true);
            holder.textView.setTextSize(18);
            holder.textView.setTextColor(getTextColor(item));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.textView.getLayoutParams();
            params.height = itemHeight;
            // With one item it gets the single-row background and no divider, and disableFirstItem
            // is ignored; with three items row 0 gets bg3 (or the shorter, grey, unclickable bg5
            // style when disableFirstItem is set), row 1 gets bg2 and row 2 gets bg4 with its
            // divider hidden.
            if (getCount() == 1 && i == 0) {
                holder.itemLayout.setBackgroundResource(R.drawable.bottom_menu_item_dialog_bg);
                // 只有一项时隐藏底部分割线
                holder.dividerView.setVisibility(View.GONE);
            } else {
                if (i == 0) {
                    if (disableFirstItem) {
                        holder.itemLayout.setClickable(false);
                        holder.textView.setTextSize(13);
                        holder.textView.setTextColor(disabledColor);
                        params.height = firstItemHeight;
                        holder.itemLayout.setBackgroundResource(R.drawable.bottom_menu_item_dialog_bg5);
                    } else {
                        holder.itemLayout.setBackgroundResource(R.drawable.bottom_menu_item_dialog_bg3);
                    }
                } else {
                    if (i == getCount() - 1) {
                        holder.itemLayout.setBackgroundResource(R.drawable.bottom_menu_item_dialog_bg4);
                        // 最后一项时隐藏底部分割线
                        holder.dividerView.setVisibility(View.GONE);
                    } else {
                        holder.itemLayout.setBackgroundResource(R.drawable.bottom_menu_item_dialog_bg2);
                    }
                }
            }
            // Reapplies the params so the height chosen above takes effect on the reused text
            // view.
            holder.textView.setLayoutParams(params);
            return view;
        }
    }

    private static class BottomMenuViewHolder {
        public View itemLayout;
        public TextView textView;
        public View dividerView;
    }

    public static abstract class BottomMenuClickListener implements View.OnClickListener {
        public Dialog dialog;

        @Override
        public void onClick(View v) {
            // Dismisses first, then reports; the tapped view's tag must be an Integer, or the cast
            // throws.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            onItemClick(v, (int) v.getTag());
        }

        public abstract void onItemClick(View v, int position);
    }
}
