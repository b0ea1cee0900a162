/*
 * Turns MultiChoiceMenus into a single-choice role picker: each data item becomes a fixed-size
 * text button in a horizontal row, and tapping one marks it as the only choice. The inner factory
 * builds the row and the buttons, addItem records every button, and onItemSelected uses that
 * record to clear the old choice. The choice is read from the button's tag. When the view sits in
 * an Activity, the tap also returns the choice as the result and finishes that activity.
 */
package com.ralvodor.module.babymgmt.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.util.DensityUtil;
import com.ralvodor.view.Custom.MultiChoiceMenus;
import com.ralvodor.wallet.R;

import java.util.ArrayList;
import java.util.List;

public class SingleMultiChoiceMenus extends MultiChoiceMenus {
    /**
     * Every button added through addItem, kept so that a new selection can re-enable the others.
     */
    private List<View> itemViews;
    /**
     * The currently chosen button; null until the first tap.
     */
    private View selectedView;

    public SingleMultiChoiceMenus(Context context) {
        super(context);
    }

    public SingleMultiChoiceMenus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleMultiChoiceMenus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // itemViews must exist before addItem runs, since addItem appends to it without a null
        // check.
        itemViews = new ArrayList();
        setAdapter(new MenuItemFactory());
    }

    class MenuItemFactory extends MultiChoiceMenus.ItemAdapter {

        @Override
        public ViewGroup createContainer(LinearLayout parent) {
            Context context = getContext();
            LinearLayout targetView = new LinearLayout(context);
            targetView.setOrientation(LinearLayout.HORIZONTAL);
            int padding5 = DensityUtil.dip2px(context, 5);
            int padding15 = DensityUtil.dip2px(context, 15);
            int padding0 = 0;
            // Padding is 5dp left and right, 15dp on top and none at the bottom, converted to
            // pixels for the screen density.
            targetView.setPadding(padding5, padding15, padding5, padding0);
            return targetView;
        }

        @Override
        public View createItemView(View parent, Object data) {
            Context context = getContext();
            TextView item = new TextView(context);
            item.setWidth(DensityUtil.dip2px(context, 70));
            item.setHeight(DensityUtil.dip2px(context, 30));
            item.setTextColor(getResources().getColor(R.color._333333));
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setText(data.toString());
            // The tag holds the same string as the label, and getSelectedRole reads it back from
            // there.
            item.setTag(data.toString());
            item.setBackgroundResource(com.ralvodor.teacher.R.drawable.selector_parent_role);

            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemSelected(v);
                }
            });
            return item;
        }

        @Override
        public void onItemAttached(View view) {
            // The cast assumes the item sits in a LinearLayout, as the container from
            // createContainer is; each attached item then gets a 10dp left margin.
            LinearLayout.LayoutParams llLp =
                    (LinearLayout.LayoutParams) view.getLayoutParams();
            llLp.setMargins(DensityUtil.dip2px(getContext(), 10), 0, 0, 0);
            view.setLayoutParams(llLp);
        }
    }

    private void onItemSelected(View view) {
        // A disabled button marks the choice: all recorded buttons are re-enabled, then only the
        // tapped one is disabled.
        for (View iv : itemViews) {
            iv.setEnabled(true);
        }
        view.setEnabled(false);
        setSelectedView(view);

        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Intent intent = new Intent();
            // The result extra carries the tapped item's label string under role_parent_item.
            intent.putExtra("role_parent_item", getSelectedRole());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    public View getAdapter() {
        // Returns the selected button view, or null before any tap.
        return selectedView;
    }

    public String getSelectedRole() {
        // Null when nothing is selected or the button has no tag.
        if (selectedView == null || selectedView.getTag() == null)
            return null;
        return selectedView.getTag().toString();
    }

    private void setSelectedView(View selectedView) {
        this.selectedView = selectedView;
    }

    @Override
    public View addItem(Object data) {
        View view = super.addItem(data);
        itemViews.add(view);
        return view;
    }
}
