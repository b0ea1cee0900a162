/*
 * Shows a weekly ranking list where each row has a class name, a joined count, a medal for the
 * first three positions and a ring whose fill is the joined share of the total. Rows reuse their
 * views through a holder in the tag, and every bind sets the medal, divider and progress from the
 * entry at that position.
 */
package com.ralvodor.module.habit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.WeeklyRankingBean;
import com.ralvodor.teacher.R;
import com.ralvodor.view.Custom.CircleProgressBar;

import java.util.List;

public class WeeklyRankingAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null; getCount then reports zero rows.
     */
    private List<WeeklyRankingBean.RankBean> rankings;

    public WeeklyRankingAdapter(Context context, List<WeeklyRankingBean.RankBean> rankings) {
        this.context = context;
        this.rankings = rankings;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for one.
        return rankings != null ? rankings.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return rankings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RankViewHolder holder = null;
        if (convertView == null) {
            holder = new RankViewHolder();
            convertView = View.inflate(this.context, R.layout.layout_habit_weekly_rankings_item, null);

            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rel_weekly_ranking_item);
            holder.classNameText = (TextView) convertView.findViewById(R.id.tv_class_name);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_participate_num);
            holder.progressBar = (CircleProgressBar) convertView.findViewById(com.ralvodor.wallet.R.id.progressBar);
            holder.rankIcon = (ImageView) convertView.findViewById(R.id.iv_ranking);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);

            convertView.setTag(holder);
        } else {
            holder = (RankViewHolder) convertView.getTag();
        }

        WeeklyRankingBean.RankBean rank = rankings.get(position);
        holder.classNameText.setText(rank.classname);
        // Formats the joined count into a fixed message with String.format.
        holder.countText.setText(String.format("参与%d人", rank.join_count));
        // The last row hides its bottom divider.
        holder.bottomLine.setVisibility(position == rankings.size() - 1 ? View.GONE : View.VISIBLE);

        // ranking
        switch (position) {
            // Medal follows list position, not any field of the entry: rows 0, 1 and 2 get gold,
            // silver and bronze, and later rows hide the icon.
            case 0:
                holder.rankIcon.setImageResource(R.drawable.habit_ranking_gold_medal);
                holder.rankIcon.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.rankIcon.setImageResource(R.drawable.habit_ranking_silver_medal);
                holder.rankIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.rankIcon.setImageResource(R.drawable.habit_ranking_bronze_medal);
                holder.rankIcon.setVisibility(View.VISIBLE);
                break;
            default:
                holder.rankIcon.setVisibility(View.GONE);
                break;
        }

        // calculate the proportion of a circle
        int allCount = rank.all_count;
        int joinCount = rank.join_count;
        if (allCount > 0 && joinCount >= 0) {
            // Percent of the total that joined, rounded, e.g. 3 of 8 is 37.5, which rounds to 38.
            int result = Math.round(((float)joinCount / allCount) * 100);
            holder.progressBar.setMax(100);
            holder.progressBar.setProgress(result);
        } else {
            holder.progressBar.setMax(100);
            holder.progressBar.setProgress(0);
        }
        return convertView;
    }

    private class RankViewHolder {
        public RelativeLayout itemLayout;
        public CircleProgressBar progressBar;
        public TextView classNameText;
        public TextView countText;
        public ImageView rankIcon;
        public View bottomLine;
    }
}
