/*
 * Lets the user pick a class from a list of kindergartens grouped by kindergarten, then either
 * opens that class's contacts or posts the choice as a CheckinEvent. Kindergartens arrive as a
 * serializable list in the intent, built by one of three start overloads. An ExpandableListView
 * shows each kindergarten as a group and its classes as children. A boolean extra picks
 * select-class mode, in which a tap posts an event; otherwise the tap starts ContactsActivity.
 */
package com.ralvodor.module.contact.contacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralvodor.event.CheckinEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.module.contact.R;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.contacts.ContactsClassBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsKindergartenBean;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.util.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactsClassActivity extends ModuleBaseActivity {
    /**
     * Intent keys shared by the start methods and initData.
     */
    private static final String KINDERGARTEN_KEY = "INTENT_KINDERGARTEN_BEAN";
    private static final String SELECT_CLASS_KEY = "INTENT_SELECT_CLASS";

    ExpandableListView listView;
    CusRelativeLayout titleBar;
    /**
     * Read from the intent in initData; false, the default, means a tap on a class opens
     * ContactsActivity.
     */
    private boolean selectClassMode = false;

    /**
     * Starts in normal browse mode, since no mode extra is added and initData falls back to false.
     */
    public static void start(Context context, ArrayList<ContactsKindergartenBean> kindergartens) {
        Intent intent = new Intent();
        intent.setClass(context, ContactsClassActivity.class);
        intent.putExtra(KINDERGARTEN_KEY, kindergartens);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Passing mode as true makes a class tap post a CheckinEvent instead of opening the contact
     * screen.
     */
    public static void start(Context context, ArrayList<ContactsKindergartenBean> kindergartens, boolean mode) {
        Intent intent = new Intent();
        intent.setClass(context, ContactsClassActivity.class);
        intent.putExtra(KINDERGARTEN_KEY, kindergartens);
        intent.putExtra(SELECT_CLASS_KEY, mode);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Copies the map's values into a list in the map's iteration order, so group order depends on
     * the map type; the keys are dropped and the screen opens in browse mode.
     */
    public static void start(Context context, Map<String, ContactsKindergartenBean> kindergartenBeanMap) {
        Set<Map.Entry<String, ContactsKindergartenBean>> entries = kindergartenBeanMap.entrySet();
        ArrayList<ContactsKindergartenBean> array = new ArrayList();
        for (Map.Entry<String, ContactsKindergartenBean> entry : entries) {
            ContactsKindergartenBean kindergarten = entry.getValue();
            array.add(kindergarten);
        }
        Intent intent = new Intent();
        intent.setClass(context, ContactsClassActivity.class);
        intent.putExtra(KINDERGARTEN_KEY, array);
        ActivityLauncher.startActivity(context, intent);
    }

    @Override
    protected void initParams() {
        setContentView(R.layout.bm_contact_activity_contacts_class);
    }

    @Override
    protected void initViews() {

        listView = findViewById(R.id.list);
        titleBar = findViewById(R.id.container);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        titleBar.titleTextView.setText(R.string.bm_contact_chat_group_select_class);
        titleBar.backButtonView.setVisibility(View.VISIBLE);
        titleBar.backButtonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Unchecked cast of the serialized extra back to a list of kindergartens.
        List<ContactsKindergartenBean> kindergartens = (List<ContactsKindergartenBean>) getIntent().getSerializableExtra
                (KINDERGARTEN_KEY);
        // With no kindergartens, the title bar shows an empty message and no adapter is set.
        if (kindergartens == null || kindergartens.isEmpty()) {
            titleBar.setEmptyText(getString(R.string.bm_contact_contacts_empty_kindergartens));
            return;
        }
        // Read only after the empty check, since it matters only when there are classes to tap.
        this.selectClassMode = getIntent().getBooleanExtra(SELECT_CLASS_KEY, false);
        ClassGroupAdapter adapter = new ClassGroupAdapter(kindergartens);
        listView.setAdapter(adapter);
        // Safe only because the list was checked as non-empty above; the first kindergarten opens
        // expanded.
        listView.expandGroup(0);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Groups are kindergartens and children are the classes inside each one, read directly from
     * the list passed in.
     */
    class ClassGroupAdapter extends BaseExpandableListAdapter {
        List<ContactsKindergartenBean> kindergartens;
        Drawable arrowDown;
        Drawable arrowUp;

        public ClassGroupAdapter(List<ContactsKindergartenBean> kindergarten) {
            kindergartens = kindergarten;
            arrowDown = getResources().getDrawable(R.drawable.bm_icon_arrow_down);
            arrowUp = getResources().getDrawable(R.drawable.bm_icon_arrow_up);
        }

        @Override
        public int getGroupCount() {
            return kindergartens.size();
        }

        @Override
        public int getChildrenCount(int i) {
            // A kindergarten whose classes list is null shows as a group with no children.
            return kindergartens.get(i).classes == null ? 0 : kindergartens.get(i).classes.size();

        }

        @Override
        public Object getGroup(int i) {
            return kindergartens.get(i);
        }

        @Override
        public Object getChild(int i, int i1) {
            return kindergartens.get(i).classes;
        }

        /**
         * Ids are just positions, and hasStableIds reports false, so the list does not treat them
         * as lasting across data changes.
         */
        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Holder fields are shared and reassigned on every call; they only carry the holder from
         * creation or lookup to the setText lines below.
         */
        GroupViewHolder groupViewHolder;

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A recycled row keeps its holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                groupViewHolder = new GroupViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.bm_contact_layout_contacts_class_group, null);
                groupViewHolder.textView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            groupViewHolder.textView.setText(kindergartens.get(groupPosition).name);
            // The arrow on the right edge points up while the group is expanded and down while it
            // is collapsed.
            groupViewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, isExpanded ? arrowUp : arrowDown, null);
            return convertView;
        }

        ChildViewHolder childViewHolder;

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup
                parent) {
            if (convertView == null) {
                childViewHolder = new ChildViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.bm_contact_layout_contacts_class_child, null);
                childViewHolder.textView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            childViewHolder.textView.setText(kindergartens.get(groupPosition).classes.get(childPosition).name);
            // A new listener is set on each bind, so a recycled row acts on the group and child
            // positions it currently shows, not the ones it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    ContactsKindergartenBean kindergarten = kindergartens.get(groupPosition);
                    ContactsClassBean clazz = kindergartens.get(groupPosition).classes.get(childPosition);
                    // In select-class mode the chosen kindergarten and class go out over the
                    // EventBus, and this screen stays open.
                    if (selectClassMode) {
                        EventBus.post(new CheckinEvent(kindergarten, clazz));
                    } else {
                        // The kindergarten id is turned into a String for ContactsActivity; the
                        // class supplies its own class and checkin ids.
                        ContactsActivity.start(view.getContext(), String.valueOf(kindergarten.id), clazz.classid, clazz.checkinid);
                    }
                }
            });
            return convertView;
        }

        /**
         * Children are not selectable in the list's sense; taps are handled by the listener set on
         * each child row in getChildView.
         */
        @Override
        public boolean isChildSelectable(int i, int i1) {
            return false;
        }


        class GroupViewHolder {
            View container;
            TextView textView;
        }

        class ChildViewHolder {
            TextView textView;
        }
    }

}
