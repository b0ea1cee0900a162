/*
 * Binds employee entries into recycler rows that show an avatar, a name and a description line
 * built from the identity and class names. onCreateItemHolder inflates a row and caches its views
 * in EmployeeViewHolder. onBindItemHolder then fills those views from getData() at the given
 * position. A manager-mode flag, fixed at construction, decides whether the row shows a settings
 * label or an arrow. It also decides which of the two views forwards taps to the
 * OnItemClickListener with the bound item.
 */
package com.ralvodor.module.contact.employeelist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.module.contact.R;
import com.ralvodor.sharelibrary.bean.EmployeeListBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.lantemex.ImageLoadHelper;

import pull.adapter.BaseRecyclerAdapter;

public class EmployeeListAdapter extends BaseRecyclerAdapter<EmployeeListBean.EmployeeItemBean> {

    /**
     * Set only by the three-argument constructor, so an adapter stays in one mode for its whole
     * lifetime; the one-argument constructor leaves it false.
     */
    private boolean isManagerMode;
    /**
     * Stays null with the one-argument constructor, and the null checks in the click handlers then
     * ignore taps.
     */
    private OnItemClickListener listener;

    public EmployeeListAdapter(Context c) {
        super(c);
    }

    public EmployeeListAdapter(Context c, OnItemClickListener listener, boolean isManagerMode) {
        super(c);
        this.listener = listener;
        this.isManagerMode = isManagerMode;
    }

    @Override
    public ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.contact_layout_employee_list_item, parent, false);
        return new EmployeeViewHolder(view);
    }

    @Override
    public void onBindItemHolder(ViewHolder holder, int position) {
        EmployeeViewHolder viewHolder = (EmployeeViewHolder) holder;
        final EmployeeListBean.EmployeeItemBean item = getData().get(position);

        // A null entry returns before any view is updated.
        if (item == null) {
            return;
        }
        ImageLoadHelper.displayImage(getContext(), item.photo, viewHolder.avatar);


        // Class names are joined with "·" and placed after the identity and a space. For example,
        // identity "Teacher" with classes A and B gives "Teacher A·B", and an empty identity gives
        // "A·B". No classes gives "Teacher " with a trailing space.
        String identity = item.identity;
        String classNameJoin = "";
        if (item.classes != null && item.classes.size() > 0) {
            StringBuilder stringBuffer = new StringBuilder();
            for (int i = 0; i < item.classes.size(); i++) {
                EmployeeListBean.ClassBean classBean = item.classes.get(i);
                stringBuffer.append(i == 0 ? "" + classBean.classname : "·" + classBean.classname);
            }
            classNameJoin = stringBuffer.toString();
        }
        String desc = TextUtils.isEmpty(identity) ? classNameJoin : identity + " " + classNameJoin;

        viewHolder.jobTitle.setText(desc);
        viewHolder.nameText.setText(item.name);
        // The two visibility settings are opposites: manager mode shows the setting label and
        // hides the arrow, and otherwise the reverse.
        viewHolder.settingText.setVisibility(isManagerMode ? View.VISIBLE : View.GONE);
        viewHolder.arrowIcon.setVisibility(isManagerMode ? View.GONE : View.VISIBLE);


        // Listeners are reattached on every bind, so a recycled holder reports the item now bound
        // to it. Because the mode never changes, only one of the two views ever gets a listener in
        // a given adapter.
        if (isManagerMode) {
            viewHolder.settingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        } else {
            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        }
    }


    /**
     * Looks up the row's views once when the holder is created, so binding does not repeat
     * findViewById. The private arrow and row fields are still reachable from the enclosing
     * adapter.
     */
    public static class EmployeeViewHolder extends ViewHolder {
        public RoundedCornerImageView avatar;
        public TextView nameText;
        public TextView jobTitle;
        public TextView settingText;
        private ImageView arrowIcon;
        private View rowLayout;

        public EmployeeViewHolder(View itemView) {
            super(itemView);
            avatar = (RoundedCornerImageView) itemView.findViewById(R.id.iv_left_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            jobTitle = (TextView) itemView.findViewById(R.id.tv_job_title);
            settingText = (TextView) itemView.findViewById(R.id.tv_setting);
            arrowIcon = (ImageView) itemView.findViewById(R.id.iv_right_arrow_icon);
            rowLayout = itemView.findViewById(R.id.rel_item);
        }
    }


    /**
     * One callback serves both modes and receives the item bound at the time of the tap.
     */
    interface OnItemClickListener {
        void onItemClick(EmployeeListBean.EmployeeItemBean bean);
    }
}
