/*
 * Backs the nested list of member classes inside a non-manager kindergarten row, one row per class
 * showing its name, an icon, a white background when selected and an unread dot. Each inflated row
 * gets a ClassHolder stored as its tag, so recycled rows reuse their looked-up views. Tapping a
 * row first asks the parent KindergartenListAdapter to mark that class selected across all
 * kindergartens, then posts a ClassSwitchEvent and a KindergartenListEvent carrying the class
 * through EventBus.
 */
package com.ralvodor.fragment.tab1.switch_kindergarten_class_list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.tab1.KindergartenListEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.util.StringUtils;

import java.util.ArrayList;

public class ClassListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Kindergarten.KindergartenClass> classes;
    /**
     * Holder of the row currently being bound; it only carries the value from the inflate or tag
     * lookup to the binding steps in getView.
     */
    private ClassHolder holder = null;
    private Drawable checkedIcon;
    private Drawable selectedIcon;
    /**
     * Parent adapter handed to each holder so a tap can update selection across every
     * kindergarten, not just this list.
     */
    private KindergartenListAdapter listener;

    @Override
    public Object getItem(int position) {
        return getClassAt(position);
    }

    public ClassListAdapter(Context context, ArrayList<Kindergarten.KindergartenClass> classes, KindergartenListAdapter listener) {
        this.classes = classes;
        this.context = context;
        checkedIcon =  ContextCompat.getDrawable(context, R.drawable.switch_class_icon);
        selectedIcon =  ContextCompat.getDrawable(context, R.drawable.switch_class_selected_icon);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    public Kindergarten.KindergartenClass getClassAt(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row builds its ClassHolder, which tags the view with itself; recycled rows
            // take that holder back from the tag.
            convertView = View.inflate(context, R.layout.aty_switch_class_list_teach_class_list_item, null);
            holder = new ClassHolder(convertView);
            holder.listener = listener;
        } else {
            holder = (ClassHolder) convertView.getTag();
        }
        Kindergarten.KindergartenClass kc = getClassAt(position);
        // Icon and background are reset to the unselected look on every bind, since a recycled row
        // may still show another class's selected state.
        holder.iconView.setImageDrawable(checkedIcon);
        holder.itemView.setBackgroundResource(R.drawable.list_item_selector_tran_efeeec);
        if (kc.selected) {
            holder.iconView.setImageDrawable(selectedIcon);
            holder.itemView.setBackgroundResource(com.ralvodor.wallet.R.color.white);
        }
        // The unread count is a string on the class bean; the dot shows only when it parses to a
        // number above zero.
        if (StringUtils.parseInt(kc.checkinClass.unread) > 0) {
            holder.unreadView.setVisibility(View.VISIBLE);
        } else {
            holder.unreadView.setVisibility(View.GONE);
        }
        // The holder keeps the bound class so its click handler acts on the row's current item,
        // not the one it was created for.
        holder.classData = kc;
        holder.nameView.setText(kc.className);
        return convertView;
    }

    private static class ClassHolder implements View.OnClickListener {

        TextView nameView;
        ImageView iconView;
        View lineView;
        View itemView;
        View unreadView;
        Kindergarten.KindergartenClass classData;
        KindergartenListEvent classEvent = new KindergartenListEvent();
        ClassSwitchEvent switchEvent = new ClassSwitchEvent();
        KindergartenListAdapter listener;

        public ClassHolder(View itemView) {
            this.nameView = (TextView) itemView.findViewById(R.id.tv_teach_class_name);
            this.iconView = (ImageView) itemView.findViewById(R.id.iv_teach_class_icon);
            this.itemView = itemView.findViewById(R.id.view_item_teach_class);
            this.lineView = itemView.findViewById(com.ralvodor.wallet.R.id.view_line);
            this.unreadView = itemView.findViewById(R.id.view_unread);
            this.itemView.setOnClickListener(this);
            itemView.setTag(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_item_teach_class:
                    // Matching is by checkin id, so the parent adapter flags every member class
                    // with this id and clears all others.
                    String checkinId = classData.checkinClass.checkinid;
                    if (listener != null) {
                        listener.selectClassByCheckinId(checkinId);
                    }
                    // Both event objects belong to this holder and are reused, so their fields are
                    // overwritten before each post.
                    switchEvent.type = -1;
                    EventBus.post(switchEvent);
                    classEvent.type = 0;
                    classEvent.kindergartenClass = classData;
                    EventBus.post(classEvent);
                    break;
            }
        }
    }

}
