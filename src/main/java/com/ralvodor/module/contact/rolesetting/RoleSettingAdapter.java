/*
 * Backs the role list with two row layouts chosen by each bean's type, and keeps the selection as
 * a checked flag on the beans themselves. Tapping an unchecked row clears every flag and then sets
 * that row's flag, so the tap leaves exactly one role checked. Tapping a checked row clears the
 * selection. getCheckedRoles collects the flagged beans for the activity, which owns and refills
 * the roles list this adapter reads.
 */
package com.ralvodor.module.contact.rolesetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.module.contact.R;
import com.ralvodor.sharelibrary.bean.RoleSettingBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 认证设置 adapter
 */
public class RoleSettingAdapter extends BaseAdapter {
    private static final int VIEW_TYPE_ONE = 0;
    private static final int VIEW_TYPE_TWO = 1;

    private Context context;
    /**
     * This list is not copied: it is the caller's list, so changes made there show after
     * notifyDataSetChanged.
     */
    private List<RoleSettingBean> roles;
    private LayoutInflater inflater;

    public RoleSettingAdapter(Context context, List<RoleSettingBean> roles) {
        this.roles = roles;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The type picks layout 0 or 1 below, matching the count of two returned by
        // getViewTypeCount.
        return roles.get(position).type;//设置返回View的Type
    }

    @Override
    public int getViewTypeCount() {
        return 2;//返回View类型的个数
    }

    @Override
    public int getCount() {
        return roles.size();
    }

    @Override
    public Object getItem(int position) {
        return roles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position);
        // A recycled view comes only from a row of the same type, so its tagged ViewHolder fits
        // the layout. New views are inflated and their children looked up once.
        if (null == convertView) {
            holder = new ViewHolder();
            switch (type) {
                case VIEW_TYPE_ONE:
                    convertView = inflater.inflate(R.layout.contact_layout_role_setting_item_type1, null);
                    break;
                case VIEW_TYPE_TWO:
                    convertView = inflater.inflate(R.layout.contact_layout_role_setting_item_type2, null);
                    break;
            }
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_icon);
            holder.itemLayout = convertView.findViewById(R.id.rel_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, position);
        return convertView;
    }

    private void bindView(ViewHolder holder, int position) {
        final RoleSettingBean bean = roles.get(position);
        holder.nameText.setText(bean.identity);
        holder.checkIcon.setBackgroundResource(R.drawable.bm_selector_check);
        holder.checkIcon.setSelected(bean.checked);

        // The listener is set on every bind because the captured bean changes when a recycled row
        // is reused for another position.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with A checked, tapping B clears A and then checks B, while tapping A
                // again instead clears it and leaves nothing checked. notifyDataSetChanged redraws
                // every row's check icon.
                if (!bean.checked) {
                    clearChecked();
                    bean.checked = !bean.checked;
                    notifyDataSetChanged();
                } else {
                    clearChecked();
                    notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * 判断已选个数是否少于给定值
     *
     * @param max 上限
     * @return boolean
     */
    private boolean isCheckedCountBelow(int max) {
        int selectCount = 0;
        for (RoleSettingBean bean : roles) {
            if (bean.checked) {
                selectCount++;
            }
        }
        return selectCount < max;
    }

    /**
     * Resets only the flags, so callers must call notifyDataSetChanged for the icons to update.
     */
    public void clearChecked() {
        for (RoleSettingBean bean : roles) {
            if (bean.checked) bean.checked = false;
        }
    }

    public List<RoleSettingBean> getCheckedRoles() {
        List<RoleSettingBean> result = new ArrayList<>();
        for (RoleSettingBean bean: roles) {
            if (bean.checked) result.add(bean);
        }
        return result;
    }

    public static class ViewHolder { //一些简单的控件的ViewHolder对象，是视图的容器
        public TextView nameText;
        public View itemLayout;
        public ImageView checkIcon;
    }
}
