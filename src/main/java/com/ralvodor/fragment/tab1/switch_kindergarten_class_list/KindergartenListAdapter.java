/*
 * Drives the expandable kindergarten switcher: each group is a kindergarten, drawn one way for
 * manager kindergartens (detail.is_manager == 1) and another for the rest. A manager row shows the
 * name and, once selected, a class-list label that expands the group to show its classes as
 * children; any other row shows its name, an item for viewing all class updates, and a nested
 * ClassListAdapter over its member classes. Selection lives in the `selected` flags of the model
 * objects, in selectedClass, and in the currentKindergarten and currentClass fields of
 * KindergartenListManager. Row holders handle taps, update this state, post ClassSwitchEvent and
 * KindergartenListEvent through EventBus, and call notifyDataSetChanged so every row is rebound.
 */
package com.ralvodor.fragment.tab1.switch_kindergarten_class_list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.base.ExpandableBaseAdapter;
import com.ralvodor.event.ChildSelectEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.tab1.KindergartenListEvent;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.teacher.R;
import com.ralvodor.view.ListViewNoScroll;
import com.ralvodor.sharelibrary.view.TextFont;

import java.util.ArrayList;

public class KindergartenListAdapter extends ExpandableBaseAdapter<Kindergarten> {

    private Context context;
    private ArrayList<Kindergarten> kindergartens;
    /**
     * groupHolder and childHolder hold the holder of the row being bound; they are only used
     * within a single getGroupView or getChildView call.
     */
    private GroupHolder groupHolder;
    private ChildHolder childHolder;
    private Drawable groupIcon;
    private Drawable selectedGroupIcon;
    /**
     * Most recently created nested adapter; a new one is built each time a non-manager row with
     * member classes is bound.
     */
    private ClassListAdapter classAdapter;
    /**
     * dp5 is a dimension resource in pixels; the left and top paddings for the kindergarten name
     * are 3 and 8 times it.
     */
    private int dp5;
    private int leftPadding, topPadding;
    /**
     * The expand icon's text doubles as the expansion state: the click handler compares it with
     * EXPAND_ICON to decide whether to collapse or expand.
     */
    private static final String EXPAND_ICON = "m";
    private static final String COLLAPSE_ICON = "a";

    /**
     * Class chosen from a manager group's children; the one whose flag setSelectedClass last
     * turned on.
     */
    private Kindergarten.KindergartenClass selectedClass;

    /**
     * The list this adapter feeds, kept so selection changes can collapse and expand groups
     * directly.
     */
    private ExpandableListView listView;

    @Override
    public Object getGroup(int groupPosition) {
        return getKindergarten(groupPosition);
    }

    /**
     * Clears the flag on the previous class before flagging the new one, so calls through here
     * leave at most one class with selected set; passing null just clears the previous one.
     */
    public void setSelectedClass(Kindergarten.KindergartenClass selectedClass) {
        if (this.selectedClass != null) {
            this.selectedClass.selected = false;
        }
        this.selectedClass = selectedClass;
        if (this.selectedClass != null) {
            this.selectedClass.selected = true;
        }
    }

    public Kindergarten.KindergartenClass getSelectedClass() {
        return this.selectedClass;
    }

    public KindergartenListAdapter(Context context, ArrayList<Kindergarten> kindergartens, ExpandableListView listView) {
        this.kindergartens = kindergartens;
        this.context = context;
        this.listView = listView;
        groupIcon = ContextCompat.getDrawable(context, R.drawable.switch_kindergarten_icon);
        selectedGroupIcon = ContextCompat.getDrawable(context, R.drawable.switch_kindergarten_selected_icon);
        dp5 = context.getResources().getDimensionPixelSize(com.ralvodor.wallet.R.dimen.dp5);
        // For example, a dp5 of 10 pixels gives a left padding of 30 and a top padding of 80.
        leftPadding = 3 * dp5;
        topPadding = 8 * dp5;
    }

    @Override
    public int getGroupCount() {
        return kindergartens.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children come from classes, which the expandable list shows under manager rows, while
        // the nested list in other rows uses memberClasses.
        return kindergartens.get(groupPosition).classes.size();
    }

    public Kindergarten getKindergarten(int groupPosition) {
        return kindergartens.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return kindergartens.get(groupPosition).classes.get(childPosition);
    }

    /**
     * Selects the member class whose checkin id matches: it clears both manager fields, collapses
     * every group, clears selected and showAll on every kindergarten, then walks each
     * kindergarten's member classes flagging matches and clearing the rest. currentClass ends as
     * the last match found, or null if none matches; the classes lists and selectedClass are left
     * untouched. Every member class must have a non-null checkin bean.
     */
    public void selectClassByCheckinId(String checkinId) {
        int groupCount = getGroupCount();
        KindergartenListManager.getInstance().currentKindergarten = null;
        KindergartenListManager.getInstance().currentClass = null;
        for (int i = 0; i < groupCount; i++) {
            listView.collapseGroup(i);
            Kindergarten kd = getKindergarten(i);
            kd.selected = false;
            kd.showAll = false;
            if (kd.memberClasses == null || kd.memberClasses.isEmpty()) {
                continue;
            }
            int childCount = kd.memberClasses.size();
            for (int j = 0; j < childCount; j++) {
                Kindergarten.KindergartenClass kc = kd.memberClasses.get(j);
                if (TextUtils.equals(kc.checkinClass.checkinid, checkinId)) {
                    kc.selected = true;
                    KindergartenListManager.getInstance().currentClass = kc;
                } else {
                    kc.selected = false;
                }
            }
        }
        // Rebinds all rows so the new flags and collapsed groups are shown.
        notifyDataSetChanged();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new group row looks up all its views once and stores the holder as its tag; the holder
        // is the click listener for the three tappable texts.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.aty_switch_class_list_group_item, null);
            groupHolder = new GroupHolder();
            groupHolder.topBlockView = convertView.findViewById(R.id.view_item_top_block);
            groupHolder.topLineView = groupHolder.topBlockView.findViewById(R.id.view_top_line);
            groupHolder.itemView = convertView.findViewById(R.id.view_item_kindergarten);
            groupHolder.line3View = convertView.findViewById(R.id.view_line3);
            groupHolder.classListLabel = (TextView) convertView.findViewById(R.id.tv_class_list);
            groupHolder.managerNameView = (TextView) convertView.findViewById(R.id.tv_manager_kingdergarten_name);
            groupHolder.managerIconView = (ImageView) convertView.findViewById(R.id.iv_manager_kingdergarten_icon);
            groupHolder.managerLineView = convertView.findViewById(R.id.view_manager_line);
            groupHolder.kindergartenNameContainer = convertView.findViewById(R.id.view_kindergarten_name);
            groupHolder.kindergartenNameView = (TextView) groupHolder.kindergartenNameContainer.findViewById(R.id.tv_kingdergarten_name);
            groupHolder.line1View = convertView.findViewById(R.id.view_line1);
            groupHolder.line2Frame = convertView.findViewById(R.id.frame_view_line2);
            groupHolder.line2View = groupHolder.line2Frame.findViewById(R.id.view_line2);
            groupHolder.expandIcon = (TextFont) convertView.findViewById(R.id.tv_class_list_icon);
            groupHolder.allLifeView = (TextView) convertView.findViewById(R.id.tv_all_life);
            groupHolder.classList = (ListViewNoScroll) convertView.findViewById(R.id.lv_teach_class);
            groupHolder.unreadView = convertView.findViewById(R.id.view_unread);
            groupHolder.listView = listView;

            groupHolder.classListLabel.setOnClickListener(groupHolder);
            groupHolder.allLifeView.setOnClickListener(groupHolder);
            groupHolder.managerNameView.setOnClickListener(groupHolder);
            // A null listener still marks these views clickable, so taps on them are taken by the
            // view itself and do nothing.
            groupHolder.topBlockView.setOnClickListener(null);
            groupHolder.kindergartenNameContainer.setOnClickListener(null);
            groupHolder.line2Frame.setOnClickListener(null);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        Kindergarten kd = kindergartens.get(groupPosition);
        // Position, kindergarten and adapter are refreshed on every bind because recycled rows
        // move between groups and the click handler relies on them.
        groupHolder.kindergarten = kd;
        groupHolder.position = groupPosition;
        groupHolder.adapter = this;
        groupHolder.expanded = isExpanded;
        // Everything optional is hidden first and only the pieces for this row's kind are shown
        // again, so nothing stale survives from the group the row last showed.
        groupHolder.hideManagerViews();
        groupHolder.hideGroupViews();
        // Only the first group shows the top block.
        if (groupPosition == 0) {
            groupHolder.show(groupHolder.topBlockView);
        } else {
            groupHolder.hide(groupHolder.topBlockView);
        }
        groupHolder.hide(groupHolder.unreadView);
        if (kd.detail.is_manager == 1) {
            // The top line is tinted only when the top block is showing, which here means the
            // first group.
            if (groupHolder.topBlockView.getVisibility() == View.VISIBLE) {
                groupHolder.topLineView.setBackgroundColor(Color.parseColor("#F2F2F2"));
            }
            groupHolder.show(groupHolder.managerIconView);
            groupHolder.show(groupHolder.managerNameView);
            groupHolder.show(groupHolder.managerLineView);
            groupHolder.managerIconView.setImageDrawable(groupIcon);
            groupHolder.managerNameView.setText(kd.name);
            groupHolder.managerNameView.setBackgroundResource(R.drawable.list_item_selector_tran_efeeec);
            // A selected manager row gets the selected icon and the class-list label; its name
            // turns white only when no class is selected, that is, when the kindergarten itself is
            // the choice.
            if (kd.selected) {
                groupHolder.managerIconView.setImageDrawable(selectedGroupIcon);
                if (getSelectedClass() == null) {
                    groupHolder.managerNameView.setBackgroundResource(com.ralvodor.wallet.R.color.white);
                }
                groupHolder.classListLabel.setBackgroundResource(R.drawable.list_item_selector_tran_efeeec);
                // A collapsed group shows the third divider and COLLAPSE_ICON, an expanded one
                // EXPAND_ICON; the click handler reads this text back to decide which way to
                // toggle.
                if (!isExpanded) {
                    groupHolder.show(groupHolder.line3View);
                    groupHolder.expandIcon.setText(COLLAPSE_ICON);
                } else {
                    groupHolder.expandIcon.setText(EXPAND_ICON);
                }
                groupHolder.show(groupHolder.classListLabel);
                groupHolder.show(groupHolder.expandIcon);
                groupHolder.classListLabel.setText("班级列表");
            }
            // The unread dot depends on detail.unread alone, whether or not the row is selected.
            if (kd.detail.unread > 0) {
                groupHolder.show(groupHolder.unreadView);
            }
        } else {
            groupHolder.show(groupHolder.line1View);
            groupHolder.show(groupHolder.kindergartenNameContainer);
            groupHolder.show(groupHolder.allLifeView);
            groupHolder.show(groupHolder.line2Frame);
            groupHolder.kindergartenNameContainer.setPadding(leftPadding, topPadding, 0, dp5);
            // The top block is shown again only for the first group, which also takes a
            // translucent top line and drops the name's top padding, so the 8 × dp5 top gap
            // applies only to later groups.
            groupHolder.hide(groupHolder.topBlockView);
            if (groupPosition == 0) {
                groupHolder.show(groupHolder.topBlockView);
                groupHolder.topLineView.setBackgroundResource(com.ralvodor.wallet.R.color.translucent);
                groupHolder.kindergartenNameContainer.setPadding(leftPadding, 0, 0, dp5);
            }
            groupHolder.kindergartenNameView.setText(context.getString(R.string.switch_classlist_tv_kindername, kd.name));
            if (kd.memberClasses == null || kd.memberClasses.isEmpty()) {
                groupHolder.hide(groupHolder.classList);
            } else {
                groupHolder.show(groupHolder.classList);
                // A fresh ClassListAdapter is built on every bind over this kindergarten's member
                // classes, with this adapter as its listener so a tap in the nested list runs
                // selectClassByCheckinId.
                classAdapter = null;
                classAdapter = new ClassListAdapter(context, kd.memberClasses, this);
                groupHolder.classList.setAdapter(classAdapter);
            }
            // The all-updates item is white when showAll is set, otherwise it uses the pressable
            // selector.
            groupHolder.allLifeView.setBackgroundResource(kd.showAll ? com.ralvodor.wallet.R.color.white : R.drawable.list_item_selector_tran_efeeec);
            groupHolder.allLifeView.setText("查看所有班级动态");
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.aty_switch_class_list_child_item, null);
            childHolder = new ChildHolder(this);
            childHolder.itemView = convertView.findViewById(R.id.view_item_class);
            childHolder.nameView = (TextView) convertView.findViewById(R.id.tv_class_name);
            childHolder.lineView = convertView.findViewById(com.ralvodor.wallet.R.id.view_line);
            childHolder.itemView.setOnClickListener(childHolder);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        // The background is reset first and made white only for a selected class, so recycled
        // child rows never keep another class's highlight.
        Kindergarten.KindergartenClass kc = (Kindergarten.KindergartenClass) getChild(groupPosition, childPosition);
        childHolder.child = kc;
        childHolder.childPosition = childPosition;
        childHolder.nameView.setText(kc.className);
        childHolder.nameView.setBackgroundResource(R.drawable.list_item_selector_tran_efeeec);
        if (kc.selected) {
            childHolder.nameView.setBackgroundResource(com.ralvodor.wallet.R.color.white);
        }
        return convertView;
    }

    /**
     * Handles taps on a manager group's class rows; its event objects are created once per holder
     * and reused.
     */
    private static class ChildHolder implements View.OnClickListener {

        public TextView nameView;
        public View lineView;
        public View itemView;

        KindergartenListAdapter adapter;
        public Kindergarten.KindergartenClass child;
        public int childPosition;
        private ClassSwitchEvent switchEvent = new ClassSwitchEvent();
        private KindergartenListEvent classEvent = new KindergartenListEvent();

        public ChildHolder(KindergartenListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_item_class:
                    // The switch event goes out with type 1, then the list event with type 1 and
                    // the class, wrapped in a ChildSelectEvent; only after posting does the class
                    // become the adapter's selected class.
                    switchEvent.type = 1;
                    EventBus.post(switchEvent);
                    classEvent.type = 1;
                    classEvent.kindergartenClass = child;
                    EventBus.post(new ChildSelectEvent(classEvent));
                    adapter.setSelectedClass(child);
                    break;
            }
            // Rebinding makes the newly selected child white and takes the white background off
            // the selected manager name, since a class is now selected.
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    private static class GroupHolder implements View.OnClickListener {
        public View itemView;
        public View managerLineView;
        public View line1View;//第一根分割线
        public View line2Frame;//第二根分割线
        public View line2View;//第二根分割线正文
        public View line3View;//第三根分割线
        public View kindergartenNameContainer;
        public View unreadView;//未读标记
        public View topBlockView;
        public View topLineView;

        public TextView kindergartenNameView;
        public TextView managerNameView;
        public TextView classListLabel;//班级列表文字
        public TextView allLifeView;

        public ListViewNoScroll classList;
        public ImageView managerIconView;
        public TextFont expandIcon;

        public int position;
        public Kindergarten kindergarten;
        public KindergartenListAdapter adapter;
        public boolean expanded;
        public ExpandableListView listView;

        private KindergartenListEvent classEvent = new KindergartenListEvent();

        private ClassSwitchEvent switchEvent = new ClassSwitchEvent();

        /**
         * 隐藏园长视图
         */
        public void hideManagerViews() {
            hide(managerNameView);
            hide(managerIconView);
            hide(managerLineView);
        }

        /**
         * 隐藏Group视图
         */
        public void hideGroupViews() {
            hide(classList);
            hide(line1View);
            hide(line2Frame);
            hide(line3View);
            hide(expandIcon);
            hide(kindergartenNameContainer);
            hide(allLifeView);
            hide(classListLabel);
        }


        /**
         * hide and show call setVisibility only when the visibility actually changes.
         */
        public void hide(View v) {
            if (v.getVisibility() != View.GONE) {
                v.setVisibility(View.GONE);
            }
        }

        public void show(View v) {
            if (v.getVisibility() != View.VISIBLE) {
                v.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The manager name and the all-updates item share one case; since the name is shown
            // only on manager rows and the all-updates item only on the others, the is_manager
            // check follows which one was tapped.
            switch (v.getId()) {
                case R.id.tv_all_life:
                case R.id.tv_manager_kingdergarten_name:
                    // Any class picked from a manager's children is dropped first.
                    adapter.setSelectedClass(null);
                    if (kindergarten.detail.is_manager == 1) {
                        // Manager path: collapse every group, flag only this group as selected and
                        // make it currentKindergarten, and clear member-class flags in non-manager
                        // groups; manager groups' memberClasses are left as they are.
                        int groupCount = adapter.getGroupCount();
                        KindergartenListManager.getInstance().currentKindergarten = null;
                        KindergartenListManager.getInstance().currentClass = null;
                        for (int i = 0; i < groupCount; i++) {
                            listView.collapseGroup(i);
                            Kindergarten kd = adapter.getKindergarten(i);
                            kd.selected = (i == position);
                            if (i == position) {
                                KindergartenListManager.getInstance().currentKindergarten = kd;
                            }
                            if (kd.detail.is_manager == 1 || kd.memberClasses == null || kd.memberClasses.isEmpty()) {
                                continue;
                            }
                            for (Kindergarten.KindergartenClass kc_ : kd.memberClasses) {
                                kc_.selected = false;
                            }
                        }
                        // Posts switch type 0, then list type 0 with this kindergarten.
                        switchEvent.type = 0;
                        EventBus.post(switchEvent);
                        classEvent.type = 0;
                        classEvent.kindergarten = kindergarten;
                        EventBus.post(classEvent);
                    } else {
                        // Non-manager path: no selection flags change; it posts switch type 1,
                        // then list type 2 with this kindergarten.
                        switchEvent.type = 1;
                        EventBus.post(switchEvent);
                        classEvent.type = 2;
                        classEvent.kindergarten = kindergarten;
                        EventBus.post(classEvent);
                    }
                    break;
                case R.id.tv_class_list:
                    if (kindergarten.detail.is_manager == 1) {
                        managerNameView.setBackgroundResource(com.ralvodor.wallet.R.color.white);
                    }
                    // EXPAND_ICON in the text means the group is expanded, so the tap collapses;
                    // for example, a row bound while expanded shows EXPAND_ICON, and the tap sets
                    // COLLAPSE_ICON and collapses its group. The rebind below sets the text again
                    // from the real expanded state.
                    if (TextUtils.equals(expandIcon.getText().toString(), EXPAND_ICON)) {
                        expandIcon.setText(COLLAPSE_ICON);
                        listView.collapseGroup(position);
                    } else {
                        expandIcon.setText(EXPAND_ICON);
                        listView.expandGroup(position);
                    }
                    break;

            }
            // Every tap ends with a rebind of all rows.
            adapter.notifyDataSetChanged();
        }
    }
}
