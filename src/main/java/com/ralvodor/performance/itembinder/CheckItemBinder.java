/*
 * Binds a SwitchItem to a row view holding a text label and a checkbox, so the item's checked flag
 * and the checkbox agree both at bind time and after later user taps.
 */
package com.ralvodor.performance.itembinder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralvodor.performance.setting.SwitchItem;
import com.ralvodor.sharelibrary.R;

/**
 * 图层item
 */
public class CheckItemBinder {

    private SwitchItem item;

    public CheckItemBinder(SwitchItem item) {
        this.item = item;
    }

    /**
     * Final, so callers always reach the layout through getLayoutResId, which a subclass may
     * override.
     */
    final public int getLayoutId() {
        return getLayoutResId();
    }


    protected int getLayoutResId() {
        return R.layout.sak_layer_item;
    }

    public void bindView(View rootView) {
        ((TextView) rootView.findViewById(R.id.desc)).setText(item.getDesc());
        CheckBox checkbox = (CheckBox) rootView.findViewById(R.id.checkbox);
        checkbox.setChecked(item.isChecked());
        // Reads the state back from the checkbox so the item matches what the view actually shows
        // after binding.
        item.setChecked(checkbox.isChecked());
        // The listener is attached only after the initial setChecked, so that initial call does
        // not report through this item's listener.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                item.setChecked(b);
            }
        });
    }
}
