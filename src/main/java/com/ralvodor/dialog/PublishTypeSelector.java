/*
 * Adds four inflated rows to a container, each with a label, an icon and the caller's click
 * listener, and tags each row's clickable area with its 1-based type number. select shows the
 * selected icon on one row and resets the previously selected row, keeping the chosen number as a
 * string for getSelectedType.
 */
package com.ralvodor.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.teacher.R;

public class PublishTypeSelector {

    /**
     * Array positions 0 to 3 match type numbers 1 to 4.
     */
    private ViewHelper[] itemViews = new ViewHelper[4];
    /**
     * Zero-based position of the highlighted row; it and selectedType start at the first row, but
     * no icon is highlighted until select is called.
     */
    private int selectedIndex = 0;
    private String selectedType = "1";

    /**
     * 调用 2 次，会添加 2 个重复的 item，只能调用一次
     */
    public PublishTypeSelector(ViewGroup container, LayoutInflater inflater, View.OnClickListener onCLickListener) {
        for (int i = 0; i < itemViews.length; i++) {
            View itemView = inflater.inflate(R.layout.publish_type_select_item, null);
            CharSequence label = getItemLabel(container.getContext(), i);

            // The tag i + 1 tells the shared listener which type was tapped: the first row reports
            // 1 and the last reports 4.
            itemViews[i] = ViewHelper.from(itemView)
                    .setImageResource(com.ralvodor.wallet.R.id.img_icon, R.drawable.icon_type_normal)
                    .setText(R.id.tv_publish_type, label)
                    .setOnClickListener(com.ralvodor.wallet.R.id.lin_container, onCLickListener)
                    .setTag(com.ralvodor.wallet.R.id.lin_container, i + 1);

            container.addView(itemViews[i].getView());
        }
    }

    private CharSequence getItemLabel(Context context, int index) {
        String label;
        // Index 0 falls to the default case, so the first row shows the trends label, then notice,
        // homework and meal plan for 1 to 3.
        switch (index) {
            case 1:
                label = context.getString(R.string.publish_notice);
                break;
            case 2:
                label = context.getString(R.string.publish_homework);
                break;
            case 3:
                label = context.getString(R.string.publish_mealPlan);
                break;
            default:
                label = context.getString(R.string.publish_trends);
                break;
        }
        return label;
    }

    public void select(int index) {
        // Out-of-range input falls back to type 1; for example, select(7) selects the first row.
        if (index < 1 || index > 4) index = 1;
        selectedType = String.valueOf(index);
        itemViews[index - 1].setImageResource(com.ralvodor.wallet.R.id.img_icon, R.drawable.icon_type_select);

        // The old row is reset only when the selection moves; selecting the same row again leaves
        // its selected icon in place.
        if (selectedIndex != index - 1) {
            itemViews[selectedIndex].setImageResource(com.ralvodor.wallet.R.id.img_icon, R.drawable.icon_type_normal);
            selectedIndex = index - 1;
        }
    }

    public String getSelectedType() {
        return selectedType;
    }

}
