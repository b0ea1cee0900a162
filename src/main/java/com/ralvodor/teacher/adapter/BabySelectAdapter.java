/*
 * Lists babies by name and shows a check icon on each row whose name equals selectedName. The
 * click listener given to the constructor is attached once to each new row's name view. Every bind
 * stores that row's Baby object in the name view's tag, so the listener reads the tapped baby from
 * v.getTag().
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvodor.parseBean.TeacherBabysParseBean;
import com.ralvodor.teacher.R;

import java.util.List;

public class BabySelectAdapter extends BaseAdapter {
    private final Context context;
    private final List<TeacherBabysParseBean.Baby> babies;
    private final LayoutInflater inflater;
    /**
     * Compared with equals, so two babies with the same name are both checked, and null checks no
     * row.
     */
    private String selectedName;
    private View.OnClickListener clickListener;

    public BabySelectAdapter(Context context, final List<TeacherBabysParseBean.Baby> babies, View.OnClickListener clickListener) {
        this.context = context;
        this.babies = babies;
        this.clickListener = clickListener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return babies.size();
    }

    @Override
    public Object getItem(int position) {
        return babies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View convertViewold = convertView;
        BabyViewHolder holder;
        if (convertViewold == null) {
            holder = new BabyViewHolder();
            convertViewold = inflater.inflate(R.layout.activity_add_parent_baby_list_item, null);
            holder.nameText = (TextView) convertViewold.findViewById(R.id.tv_name);
            holder.checkIcon = convertViewold.findViewById(R.id.tv_check_icon);
            // Set only on newly inflated rows; reused rows keep it, and the tag rewritten on each
            // bind keeps it pointing at the current baby.
            holder.nameText.setOnClickListener(clickListener);
            convertViewold.setTag(holder);
        } else {
            holder = (BabyViewHolder) convertViewold.getTag();
        }

        final TeacherBabysParseBean.Baby baby = babies.get(position);

        holder.nameText.setText(baby.name);
        holder.nameText.setTag(baby);

        if (selectedName != null && selectedName.equals(baby.name)) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        return convertViewold;
    }

    /**
     * Only stores the name; the check marks change on the next getView pass, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    private class BabyViewHolder {
        TextView nameText;
        View checkIcon;
    }
}
