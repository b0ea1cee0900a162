/*
 * Bottom menu like BottomMenuDialog, but each entry is a DialogBottomMenuBean that shows either
 * text or an icon, chosen by its type. The adapter styles rows by position, stores the row index
 * in each row's tag, and attaches the MultiMenuClickListener when a row view is first inflated.
 * Tapping a row dismisses the dialog through the listener and reports the index; the cancel entry
 * dismisses and reports -1.
 */
package com.ralvodor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.view.ListViewNoScroll;
import com.ralvodor.view.dialog.bean.DialogBottomMenuBean;

import java.util.ArrayList;

public class MultiMenuDialog extends Dialog {

    private Context context;
    private ArrayList<DialogBottomMenuBean> items;
    private MultiMenuAdapter adapter;
    /**
     * Read by the adapter while binding row 0, and only when there are at least two items.
     */
    public boolean disableFirstItem;
    private ListViewNoScroll listView;
    private TextView cancelView;
    /**
     * Assigned in the constructor before initView, so rows built by the first adapter already get
     * it.
     */
    private MultiMenuClickListener itemClickListener;

    public MultiMenuDialog(Context context) {
        this(context, null);
    }

    public MultiMenuDialog(Context context, ArrayList<DialogBottomMenuBean> items) {
        this(context, items, null);
    }

    public MultiMenuDialog(Context context, ArrayList<DialogBottomMenuBean> items, MultiMenuClickListener itemClickListener) {
        super(context);
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
        initView();
    }

    private void initView() {
        initWindow();

        View dv = View.inflate(context, R.layout.layout_dialog_bottom_menu, null);
        setCanceledOnTouchOutside(true);
        setContentView(dv);
        listView = (ListViewNoScroll) dv.findViewById(R.id.lv);
        cancelView = (TextView) dv.findViewById(R.id.tv_cancel);
        // listView must already be found, because setItems sets its adapter.
        setItems(items);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (this != null && isShowing()) {
                    dismiss();
                }
                // Called directly with -1 instead of through onClick, since the cancel view
                // carries no position tag.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, -1);
                }
            }
        });

    }

    private void initWindow() {
        Window window = getWindow();
        // Comes before setContentView in initView, as Android rejects window features requested
        // after content is set.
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
        lp.gravity = Gravity.BOTTOM;
        // Full width along the bottom edge, with the menu's window animation style.
        window.setWindowAnimations(R.style.dialog_bottom_menu_animstyle);
    }

    /**
     * Each call builds a new adapter; a null list shows an empty menu.
     */
    public void setItems(ArrayList<DialogBottomMenuBean> items) {
        if (itemClickListener != null) {
            itemClickListener.dialog = this;
        }
        adapter = new MultiMenuAdapter(context, items);
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(MultiMenuClickListener itemClickListener) {
        // dialog监听加工处理
        if (itemClickListener != null) {
            itemClickListener.dialog = this;
        }
        this.itemClickListener = itemClickListener;
    }

    private class MultiMenuAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<DialogBottomMenuBean> items;
        private int firstItemHeight;
        private int itemHeight;
        private MultiMenuViewHolder holder;

        /**
         * Fixed per adapter; unlike BottomMenuDialog there is no overridable hook for these
         * colours.
         */
        private int deleteColor, normalColor, disabledColor;

        public MultiMenuAdapter(Context context) {
            this(context, null);
        }

        public MultiMenuAdapter(Context context, ArrayList<DialogBottomMenuBean> items) {
            this.context = context;
            this.items = items == null ? new ArrayList<DialogBottomMenuBean>() : items;
            deleteColor = Color.parseColor("#ff560c");
            normalColor = Color.parseColor("#0076ff");
            disabledColor = Color.parseColor("#8f8e94");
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

        public DialogBottomMenuBean getItemAt(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                holder = new MultiMenuViewHolder();
                view = View.inflate(context, R.layout.layout_dialog_bottom_menu_mutil_item, null);
                holder.itemLayout = view.findViewById(R.id.ly_item);
                holder.textView = (TextView) view.findViewById(R.id.tv_item);
                holder.iconView = (ImageView) view.findViewById(R.id.iv_item);
                holder.dividerView = view.findViewById(R.id.view_line);
                // Attached only when a row view is inflated, and recycled rows keep the listener
                // they got then, so a listener should be in place before the list first builds
                // rows.
                holder.itemLayout.setOnClickListener(itemClickListener);
                view.setTag(holder);
            } else {
                holder = (MultiMenuViewHolder) view.getTag();
            }

            DialogBottomMenuBean item = items.get(i);
            // This index is what MultiMenuClickListener.onClick unboxes as the position.
            holder.itemLayout.setTag(i);
            holder.dividerView.setVisibility(View.VISIBLE);
            // Resets state that a recycled row may carry from a disabled first row, such as being
            // unclickable or having small grey text.
            holder.itemLayout.setClickable(true);
            holder.textView.setTextSize(18);
            // Null or empty text gets normalColor without calling contains; text containing 删除
            // gets deleteColor.
            holder.textView.setTextColor(!TextUtils.isEmpty(item.text) && item.text.contains("删除") ? deleteColor : normalColor);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.textView.getLayoutParams();
            params.height = itemHeight;
            // One item uses the single-row background with no divider; with several, row 0 uses
            // bg3, or bg5 with a shorter height and grey unclickable text when disableFirstItem is
            // set, the last row uses bg4 with no divider, and the rest use bg2.
            if (getCount() == 1 && i == 0) {
                holder.itemLayout.setBackgroundResource(R.drawable.bottom_menu_item_dialog_bg);
                // 只有一项时隐藏底部分割线
                holder.dividerView.setVisibility(View.GONE);
            } else {
                if (i == 0) {
                    if (disableFirstItem) {
                        // This holds because the listener was set when the row was inflated,
                        // before this call; setting a listener afterwards would make the row
                        // clickable again.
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
            holder.textView.setLayoutParams(params);
            // Both views are hidden first so only the one matching item.type shows; a type other
            // than 0 or 1 leaves the row blank apart from its background.
            holder.iconView.setVisibility(View.GONE);
            holder.textView.setVisibility(View.GONE);

            switch (item.type) {
                // 文字项
                case 0: {
                    holder.textView.setVisibility(View.VISIBLE);
                    // Text is set only for text rows; a recycled row may keep old text, but it
                    // stays hidden.
                    holder.textView.setText(item.text);
                }
                break;
                // 图标项
                case 1: {
                    holder.iconView.setVisibility(View.VISIBLE);
                    // item.drawableId must be a valid drawable resource id, or ContextCompat
                    // cannot load it.
                    holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, item.drawableId));
                }
                break;
            }
            return view;
        }
    }

    private static class MultiMenuViewHolder {
        public View itemLayout;
        public TextView textView;
        public ImageView iconView;
        public View dividerView;
    }

    public static abstract class MultiMenuClickListener implements android.view.View.OnClickListener {
        public Dialog dialog;

        @Override
        public void onClick(View v) {
            // Dismisses before reporting; the tapped view's tag must be an Integer, or the cast
            // throws.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            onItemClick(v, (int) v.getTag());
        }

        public abstract void onItemClick(View v, int position);
    }
}
