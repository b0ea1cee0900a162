/*
 * Binds one MeasureUnit to a RadioButton; checking the button makes that unit the shared static
 * MeasureUnit.current.
 */
package com.ralvodor.performance.itembinder;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.ralvodor.performance.unit.MeasureUnit;
import com.ralvodor.sharelibrary.R;

/**
 * 单位选项item
 */
public class RadioItemBinder {

    private MeasureUnit item;

    public RadioItemBinder(MeasureUnit item) {
        this.item = item;
    }

    final public int getLayoutId() {
        return getLayoutResId();
    }


    protected int getLayoutResId() {
        return R.layout.sak_unit_radiobutton;
    }

    /**
     * rootView must itself be a RadioButton, because it is cast directly rather than searched for
     * a child view.
     */
    public void bindView(View rootView) {

        // Matches by class, not by instance, so any object of the current unit's class shows as
        // selected; a unit that does not match is not unchecked here.
        if (item.getClass() == MeasureUnit.current.getClass()) {
            ((RadioButton) rootView).setChecked(true);
        }

        ((RadioButton) rootView).setText(item.getName());
        ((RadioButton) rootView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the checked transition updates the shared unit; unchecking leaves current
                // alone.
                if (b) {
                    MeasureUnit.current = item;
                }
            }
        });
    }
}
