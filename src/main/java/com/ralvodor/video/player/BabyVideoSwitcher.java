/*
 * Shows the current choice in a label and, when the label is tapped, toggles a list of all item
 * strings below it, one TextView plus a divider per item. Tapping the label while the list is open
 * only closes it; tapping it while closed calls onDismiss on the listener and then builds the
 * list. Tapping an item closes the list, shows that item in the label, stores its index and
 * reports index and text to the listener. The label's selected state mirrors whether the list is
 * open.
 */
package com.ralvodor.video.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.teacher.R;

import com.ralvodor.util.DensityUtil;

import java.util.ArrayList;

public class BabyVideoSwitcher extends LinearLayout {

    private Context context;
    private LinearLayout itemContainer;
    private TextView selectedLabel;
    /**
     * Item texts in display order; a position here is the index stored as a row's tag and passed
     * to the listener.
     */
    private ArrayList<String> items;
    private int selectedIndex;
    private ItemSelectListener listener;

    public BabyVideoSwitcher(Context context) {
        super(context);
        this.context = context;
        this.items = new ArrayList<String>();
        this.selectedIndex = 0;
        initViews();
    }

    public BabyVideoSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.items = new ArrayList<String>();
        this.selectedIndex = 0;
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BabyVideoSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.items = new ArrayList<String>();
        this.selectedIndex = 0;
        initViews();
    }

    public void resetSelection() {
        setSelectedIndex(0);
    }

    /**
     * Out-of-range indexes, such as 3 with three items, are ignored. A valid index updates the
     * label, closes any open list and clears the expanded look, without calling the listener.
     */
    public void setSelectedIndex(int idx) {
        if (this.items != null && idx >=0 && idx < items.size()) {
            this.selectedIndex = idx;
            this.selectedLabel.setText(items.get(idx));
            this.itemContainer.removeAllViews();
            this.selectedLabel.setSelected(false);
        }
    }

    /**
     * The list counts as open whenever the container has children; returns true only when it
     * actually closed a list, which lets the label click tell open from closed.
     */
    public boolean collapse() {
        boolean ret = false;
        if (itemContainer.getChildCount() > 0) {
            itemContainer.removeAllViews();
            setExpanded(false);
            ret = true;
        }
        return ret;
    }

    /**
     * Rebuilds from scratch on each call, so the container ends with two children per item, e.g.
     * six for three items, the last one being a divider.
     */
    private void expand() {
        setExpanded(true);
        itemContainer.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            itemContainer.addView(createItemView(i));
            itemContainer.addView(createDivider());
        }
    }

    private void initViews() {
        // Inflates into this view, so the layout must provide the container and label ids looked
        // up below.
        View.inflate(context, R.layout.video_easy_switcher_layout, this);
        this.itemContainer = (LinearLayout) findViewById(R.id.switcher_item_container);
        this.selectedLabel = (TextView) findViewById(R.id.switcher_select);
        this.setSelected(false);
        selectedLabel.setOnClickListener(switcherClickListener);
    }

    private void setExpanded(boolean expanded) {
        this.selectedLabel.setSelected(expanded);
    }

    private View createItemView(int idx) {
        TextView tv = new TextView(context);
        tv.setTextAppearance(context, R.style.switcher_item_text_style);
        // Row height is 35 dp converted to pixels for the screen density.
        tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT
                , DensityUtil.dip2px(context, 35.0F))); //使用dp2px转换算法.
        // Highlights the row of the currently stored index.
        tv.setSelected(idx == selectedIndex);
        tv.setGravity(Gravity.CENTER);
        tv.setText(items.get(idx));
        // Set after the text appearance, so 12 sp overrides any size the style gives.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setOnClickListener(itemClickListener);
        // The index is stored as a boxed Integer and read back by itemClickListener.
        tv.setTag(idx);
        return  tv;
    }

    private View createDivider() {
        View div = new View(context);
        div.setBackgroundColor(context.getResources().getColor(R.color.divider_color));
        // Height is 3 raw pixels, not scaled for density.
        div.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 3));
        return  div;
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null && v instanceof TextView) {
                int idx = (Integer) v.getTag();
                String item = ((TextView) v).getText().toString();
                collapse();
                selectedLabel.setText(item);
                setExpanded(false);
                selectedIndex = idx;
                listener.onItemSelected(idx, item);
            }
        }
    };

    private OnClickListener switcherClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // collapse() returning false means the list was closed, so this tap opens it.
            if (!collapse()) {
                listener.onDismiss();
                expand();
            }
        }
    };

    public interface ItemSelectListener {
        public void onItemSelected(int idx, String item);
        public void onDismiss();
    }
}
