/*
 * Shows a list of strings as a drop-down menu inside a PopupWindow. Each constructor inflates a
 * layout, wires an ItemAdapter to the shared items list and wraps the view in the window. Callers
 * then add items, set listeners, counts and order type, and finally call one of the show methods.
 * The adapter reads items, counts and orderType only when rows are drawn, so these must be set
 * before showing. While drawing a row, the adapter matches its title against string resources to
 * add a count badge, a left icon or a right-side check mark.
 */
package com.ralvodor.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvodor.teacher.R;

import java.util.ArrayList;

/**
 * 自定义的 PopupMenu
 */
public class ActionPopup {

    /**
     * Lists the strings in items; its adapter reads that list on each render.
     */
    private ListView listView;
    private PopupWindow popupWindow;
    /**
     * Shared backing list for the adapter; addItem and addItems append here without notifying the
     * adapter.
     */
    private ArrayList<String> items;
    private Context context;
    View.OnClickListener clickListener;
    /**
     * Text for the badge on the pop_xiaoxi row; "0" hides the badge, and it must be set before
     * that row is drawn because the adapter calls equals on it.
     */
    String messageCount;
    /**
     * Text for the badge on the pop_fajianxiang row, with the same "0" rule and the same need to
     * set it before drawing.
     */
    String notifyCount;
    /**
     * Chooses which of the three huatilist_order rows gets the check drawable: "1", "2" or "3";
     * null or any other value marks none.
     */
    String orderType;

    public ActionPopup(Context context) {
        this.context = context;
        items = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.popmenu, null);

        listView = (ListView) view.findViewById(com.ralvodor.wallet.R.id.listView);

        // The adapter is attached while items is still empty; it reads the list lazily, so items
        // added later appear on first display.
        listView.setAdapter(new ItemAdapter());

        listView.setFocusableInTouchMode(true);
        listView.setFocusable(true);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

    }
    /**
     * Variant for the order menu: it keeps orderType for the check mark, inflates popmenufill and
     * spans the full parent width instead of wrapping content.
     */
    public ActionPopup(Context context,String orderType) {
        this.context = context;
        this.orderType=orderType;
        items = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.popmenufill, null);


        listView = (ListView) view.findViewById(com.ralvodor.wallet.R.id.listView);

        listView.setAdapter(new ItemAdapter());

        listView.setFocusableInTouchMode(true);
        listView.setFocusable(true);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

    }


    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * Appends each string in array order; duplicates are kept as separate rows.
     */
    public void addItems(String[] items) {
        for (String s : items) {
            this.items.add(s);
        }
    }

    /**
     * 监听事件
     * @param clickListener
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void addItem(String item) {
        this.items.add(item);
    }
    public void setMessageCount(String messageCount) {
       this.messageCount=messageCount;
    }

    public void setNotifyCount(String notifyCount) {
        this.notifyCount=notifyCount;
    }

    /**
     * Offsets are in pixels: 20 to the left of the anchor and 5 below it.
     */
    public void showDropDown(View anchor) {
        popupWindow.showAsDropDown(anchor,-20,5);

        // Focus and outside-touch flags are set after the window is showing, so update() is needed
        // to apply them to the visible window.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }
    public void dismiss() {
      popupWindow.dismiss();
    }

    /**
     * x is negated, so a positive x shifts the popup left; showDropDownAt(anchor, 20, 5) places it
     * where showDropDown does.
     */
    public void showDropDownAt(View anchor,int x,int y) {
        popupWindow.showAsDropDown(anchor,-x,y);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }


    private final class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given, pulling its ViewHolder from the tag; otherwise it
         * inflates a row and caches its two TextViews.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                convertView = layoutInflater.inflate(R.layout.pomenu_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.title = (TextView) convertView.findViewById(R.id.textView);
                holder.countBadge=(TextView) convertView.findViewById(R.id.popmenumess_count);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // setOnClickListener marks the view clickable even for null; when no listener is set,
            // clickability is turned off so taps fall through to the ListView's
            // OnItemClickListener.
            convertView.setOnClickListener(clickListener);
            if (clickListener == null) {
                convertView.setClickable(false);
            }

            holder.title.setText(items.get(position));


            // Clears the icon and hides the badge first, because a recycled row may still carry
            // the previous row's decorations.
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.countBadge.setVisibility(View.GONE);
            // The badge shows only when the count is not "0"; for example, notifyCount "3" shows a
            // badge reading 3.
            if (holder.title.getText().equals(context.getString(R.string.pop_fajianxiang))) {
                if(!notifyCount.equals("0")){
                    holder.countBadge.setVisibility(View.VISIBLE);
                    holder.countBadge.setText(notifyCount);
                    holder.countBadge.setBackgroundResource(R.drawable.classchatlist_messbox_count_ic);
                }

            }
            // The pop_xiaoxi row always gets its left icon; only its badge depends on
            // messageCount.
            if (holder.title.getText().equals(context.getString(R.string.pop_xiaoxi))) {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.classchatlist_item_mess_selector, 0, 0, 0);
                if(!messageCount.equals("0")){
                    holder.countBadge.setVisibility(View.VISIBLE);
                    holder.countBadge.setText(messageCount);
                    holder.countBadge.setBackgroundResource(R.drawable.numbericon);
                }

            }
            if (holder.title.getText().equals(context.getString(R.string.pop_banjilist))) {
            }
            if (holder.title.getText().equals(context.getString(R.string.pop_banjiset))) {
            }
            if (holder.title.getText().equals(context.getString(R.string.pop_cuicu))) {
            }
            if (holder.title.getText().equals(context.getString(R.string.pop_shanchu))) {
            }
            if (holder.title.getText().equals(context.getString(R.string.pop_shanchu))) {
            }

            if (holder.title.getText().equals(context.getString(R.string.pop_yingcang))) {
            }
            if (holder.title.getText().equals(context.getString(R.string.pop_yingcanged))) {
            }
            if (holder.title.getText().equals(context.getString(R.string.pop_dongtai))) {
            }
            if (holder.title.getText().equals(context.getString(R.string.pop_tongzhi))) {
            }
            if (holder.title.getText().equals(context.getString(R.string.pop_caipu))) {
            }
            if (holder.title.getText().equals(context.getString(R.string.pop_kecheng))) {
            }
            // At most one order row gets the right-side check: orderType "1" marks huifu, "2" fabu
            // and "3" jinghua.
            if(holder.title.getText().equals(context.getString(R.string.huatilist_order_huifu))){
                if("1".equals(orderType)){
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.huatilist_order_gou, 0);
                }

            }
            if(holder.title.getText().equals(context.getString(R.string.huatilist_order_fabu))){
                if("2".equals(orderType)){
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.huatilist_order_gou, 0);
                }

            }
            if(holder.title.getText().equals(context.getString(R.string.huatilist_order_jinghua))){
                if("3".equals(orderType)){
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.huatilist_order_gou, 0);
                }

            }
            return convertView;
        }

        /**
         * Holds the row's title and badge views so recycled rows skip findViewById.
         */
        private final class ViewHolder {
            TextView title;
            TextView countBadge;
        }
    }
}
