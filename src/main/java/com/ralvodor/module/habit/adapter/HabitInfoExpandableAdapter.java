/*
 * Splits the babies of a HabitInfoBean into at most two expandable groups, one for its done list
 * and one for its fail list, skipping a list that is empty. Group headers show a title, and the
 * done header adds how many babies it holds. Each child row shows an avatar, a name and a count of
 * days. If the bean is null, groups stays null and the count methods cannot run.
 */
package com.ralvodor.module.habit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralvodor.bean.HabitInfoBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.ListUtil;
import com.lantemex.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

/**
 *  词习惯  截止昨天章节 Adapter
 *
 */
public class HabitInfoExpandableAdapter extends BaseExpandableListAdapter{
    Context context;
    /**
     * Done comes before fail when both exist, so group 0 is done whenever done is non-empty.
     */
    List<GroupItem> groups;

    public HabitInfoExpandableAdapter(Context context, HabitInfoBean parseBean) {
        this.context = context;
        // A null bean leaves groups null, so getGroupCount would throw.
        if (parseBean != null) {
            groups = new ArrayList<>();
            // Empty lists add no group, e.g. an empty done list makes the fail group position 0.
            if (!ListUtil.isEmpty(parseBean.done)) {
                groups.add(new GroupItem("done", parseBean.done));
            }
            if (!ListUtil.isEmpty(parseBean.fail)) {
                groups.add(new GroupItem("fail", parseBean.fail));
            }
        }
    }


    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's child count is the size of its babies list.
        return groups.get(groupPosition).babies.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).babies.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are child positions only, so the same id appears in each group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_habit_info, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        GroupItem groupItem = (GroupItem) getGroup(groupPosition);
        // Done title is text plus count plus text, e.g. 3 babies gives the completed text, "3",
        // then the people text; other groups show a fixed title with no count.
        if (groupItem.isDone()) { //完成啦
            holder.titleText.setText(getStringById(R.string.habit_complete_yesterday) + groupItem.babies.size() + getStringById(R.string.people));
        } else {
            holder.titleText.setText(getStringById(R.string.habit_uncompleted_yesterday));
        }
        return convertView;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_child_habit_info, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // The divider hides under the last child of each group and is reset to visible for others,
        // as views are reused.
        holder.divider.setVisibility(isLastChild ? View.GONE : View.VISIBLE);

        //数据
        HabitInfoBean.BabyBean baby = ((GroupItem)getGroup(groupPosition)).babies.get(childPosition);
        //头像
        ImageLoaderManager.getInstance().displayImageWithOptions(baby.photo, holder.avatarImage, ImageOptions.avatarOptions());
        holder.nameText.setText(baby.name);
        // Shows the done text, then the baby's count, then the day text.
        holder.stateText.setText(getStringById(R.string.habit_complete_all) + baby.count +  getStringById(R.string.day));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected.
        return false;
    }

    private final String getStringById(int id) {
        return
                context.getString(id);
    }

    /**
     * Pairs a status string with its babies; only the exact status "done" counts as done, so
     * "fail" or any other value takes the non-done title.
     */
    class GroupItem{
        List<HabitInfoBean.BabyBean> babies;
        String status;

        public GroupItem(String status, List<HabitInfoBean.BabyBean> items) {
            this.status = status;
            this.babies = items;
        }

        /**
         * @return  昨天习惯卡是否完成？
         */
        boolean isDone(){
            return "done".equals(status);
        }
    }

    class ChildViewHolder{
        RoundedCornerImageView avatarImage;
        TextView nameText;
        TextView stateText;
        View divider;

        ChildViewHolder(View view) {
            avatarImage = (RoundedCornerImageView) view.findViewById(R.id.iv_round);
            nameText = (TextView) view.findViewById(com.ralvodor.wallet.R.id.tv_name);
            stateText = (TextView) view.findViewById(R.id.tv_state);
            divider = view.findViewById(com.ralvodor.wallet.R.id.divider);
        }
    }

    class GroupViewHolder{
        TextView titleText;
        GroupViewHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.textview);
        }
    }
}
