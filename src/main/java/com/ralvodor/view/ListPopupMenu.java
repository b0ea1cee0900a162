/*
 * Shows a list of strings in a PopupWindow that drops down below an anchor view. The constructor
 * inflates the popup layout, hands its ListView the inner MenuAdapter, and wraps that view in a
 * wrap-content PopupWindow. The adapter reads the shared items list directly and is never told
 * about changes, so items should be added before the popup is shown. Clicks reach callers either
 * through the ListView's item click listener or through one View.OnClickListener applied to every
 * row, and showBelow or showBelowWithWidth opens the popup until dismiss or an outside touch
 * closes it.
 */
package com.ralvodor.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvodor.teacher.R;

import java.util.ArrayList;

public class ListPopupMenu {

    private PopupWindow popupWindow ;
    private Context context;
    private ArrayList<String> items;
    String selectedItem;
    String title;
    String subtitle;
    private ListView listView;
    /**
     * Applied to every row in getView; while it is null the rows stay non-clickable so the list's
     * own item click listener gets the taps.
     */
    View.OnClickListener itemClickListener;
    
    public ListPopupMenu(Context context){
        this.context = context;
        items = new ArrayList<String>();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_mp_popmenu, null);
        listView = (ListView) view.findViewById(com.ralvodor.wallet.R.id.listView);
		listView.setAdapter(new MenuAdapter());
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);
		popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_mp_popmenu_bg));
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }
    
    public void setDismissListener(PopupWindow.OnDismissListener listener){
        popupWindow.setOnDismissListener(listener);
    }
    
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        listView.setOnItemClickListener(listener);
    }
    
    /**
     * Appends in array order and keeps duplicates; a null array throws NullPointerException from
     * the loop.
     */
    public void addItems(String[] items){
        for(String item : items){
            this.items.add(item);
        }
    }
    
    public void setItemClickListener(View.OnClickListener listener){
        itemClickListener = listener;
    }
    
    public void addItem(String item){
        items.add(item) ; 
    }
    
    public void setSelectedItem(String item){
        selectedItem = item ; 
    }
    
    public void showBelow(View parent) {
        
        // Offsets are in pixels from the anchor's bottom-left. Focusable and outside-touchable are
        // set after showing, and update() applies them to the open window.
        popupWindow.showAsDropDown(parent, -50, 5) ; 
        popupWindow.setFocusable(true) ;
        popupWindow.setOutsideTouchable(true) ; 
        popupWindow.update() ; 
    }
    
    /**
     * Sizes the list and then shows the popup. For example, with a parent 300 wide, a defWidth of
     * 300 stays 300 with x offset 0, a defWidth of 400 becomes 380 and shifts x by -20, and a
     * defWidth of 200 becomes 180 with x offset 0.
     */
    public void showBelowWithWidth(View parent,int defWidth) {
        ViewGroup.LayoutParams Params = listView.getLayoutParams();
        Params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        if(defWidth!=parent.getWidth())
            defWidth -= 20 ;  
        Params.width = defWidth ;
        listView.setLayoutParams(Params);
        parent.getId();
        int top = 0 ; 
        if(defWidth>parent.getWidth()){
            top = -20 ; 
        }
        popupWindow.showAsDropDown(parent, top, 10) ; 
        popupWindow.setFocusable(true) ;
        popupWindow.setOutsideTouchable(true) ; 
        popupWindow.update() ; 
    }
    
    public void dismiss(){
        popupWindow.dismiss() ; 
    }
    
    private final class MenuAdapter extends BaseAdapter{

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
            // The id is the position itself, because rows have no other identity.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder ; 
            // Holder pattern: a new row stores its views in the tag, and a recycled row reuses
            // them without calling findViewById again.
            if(convertView==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_mp_pomenu_item,null);
                holder = new ItemHolder() ; 
                convertView.setTag(holder);
                holder.label = (TextView) convertView.findViewById(R.id.textView);
                holder.divider = (ImageView) convertView.findViewById(R.id.iv_line) ;
            }else{
                holder = (ItemHolder) convertView.getTag() ;
            }
            // Each row gets itemClickListener as its own click handler. When set, that handler can
            // take over clicks from the list's item click listener.
            convertView.setOnClickListener(itemClickListener);
            if(itemClickListener == null)
                convertView.setClickable(false);
            holder.label.setText(items.get(position));
            // Clears any compound drawables left on a recycled row.
            holder.label.setCompoundDrawablesWithIntrinsicBounds(0,0, 0,0);
            // Recycled rows may still have the divider hidden from being the last row, so it is
            // reset first. With 3 items, only position 2 hides it.
            holder.divider.setVisibility(View.VISIBLE);
            if(position == getCount()-1)
                holder.divider.setVisibility(View.GONE);
            return convertView ; 
        }
        
        private final class ItemHolder{
            public TextView label ;
            public ImageView divider ;
        }
    }
}
