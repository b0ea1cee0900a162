/*
 * Binds a LayerView to a row showing its name and a checkbox whose state shows or hides that
 * layer.
 */
package com.ralvodor.performance.itembinder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralvodor.performance.ruler.LayerView;
import com.ralvodor.sharelibrary.R;

/**
 * 图层item
 */
public class VisibilityItemBinder {

    private LayerView item;

    public VisibilityItemBinder(LayerView item) {
        this.item = item;
    }

    final public int getLayoutId() {
        return getLayoutResId();
    }


    protected int getLayoutResId() {
        return R.layout.sak_layer_item;
    }

    /**
     * Lets the owner find out which layer this row controls.
     */
    public LayerView getItem() {
        return item;
    }

    public void bindView(View rootView) {
        ((TextView) rootView.findViewById(R.id.desc)).setText(item.getName());
        final CheckBox checkbox = (CheckBox) rootView.findViewById(R.id.checkbox);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked maps to VISIBLE and unchecked to GONE, so a hidden layer takes no layout
                // space instead of staying INVISIBLE.
                item.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
    }
}
