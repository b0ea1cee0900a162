package com.ralvodor.fragment.tab1.life_headview;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.teacher.R;
import com.ralvodor.util.StringUtils;
import app.prefs.PrefsHelper;

import java.util.Calendar;
import java.util.List;

/**
 * Grid adapter for one page of the header. Item type 100 uses LifeHeadViewHolder and type 101 uses
 * the plate holder.
 */
public class LifeHeadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ITEM  = 100;
    public static final int TYPE_PLATE = 101;

    private List<LifeHeadItem> items;

    private boolean inPromo;
    private Context             context;
    private Fragment            fragment;

    public Kindergarten.KindergartenClass kindergartenClass;
    public Kindergarten kindergarten;

    public LifeHeadAdapter(List<LifeHeadItem> items, Context context) {
        this.items = items;
        this.context = context;

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH counts from 0, so 4 is May and 5 is June: the window runs from 15 May
        // through 6 June 2017.
        inPromo = year == 2017 && (month == 4 && day >= 15 || month == 5 && day <= 6);
    }

    public LifeHeadAdapter(List<LifeHeadItem> items, Fragment fragment) {
        this(items, fragment.getContext());
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_PLATE) {
            holder = new LifeHeadItemHolder(parent);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_life_headview_item, parent, false);
            holder = fragment == null ? new LifeHeadViewHolder(view) : new LifeHeadViewHolder(view, fragment);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        LifeHeadItem item = items.get(position);
        // When neither kindergarten nor class is set, every position reports type -1, and
        // onBindViewHolder then binds nothing.
        return item == null || (kindergartenClass == null && kindergarten == null) ? -1 : item.itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == TYPE_ITEM) {
            bindItemHolder(holder, position);
        } else if (viewType == TYPE_PLATE) {
            bindPlateHolder(holder, position);
        }
    }

    private void bindPlateHolder(RecyclerView.ViewHolder holder, int position) {
        LifeHeadItemHolder plateHolder = (LifeHeadItemHolder) holder;
        plateHolder.bind(items.get(position));
    }

    private void bindItemHolder(RecyclerView.ViewHolder holder, int position) {
        LifeHeadViewHolder viewHolder = (LifeHeadViewHolder) holder;
        viewHolder.setKindergartenClass(kindergartenClass);
        viewHolder.setKindergarten(kindergarten);

        viewHolder.items = items;
        viewHolder.position = position;
        viewHolder.item = items.get(position);

        viewHolder.nameView.setText(viewHolder.item.title);
        viewHolder.iconView.setImageResource(viewHolder.item.iconRes);


        // 先隐藏提示
        if (viewHolder.unreadView.getVisibility() != View.GONE) {
            viewHolder.unreadView.setVisibility(View.GONE);
        }

        // The morning-check tile shows a dot only when the kindergarten has keywordNum above 0.
        if (R.string.item_information_morning == viewHolder.item.titleRes && kindergarten != null && kindergarten.detail != null && kindergarten.detail.keywordNum > 0) {
            viewHolder.unreadView.setVisibility(View.VISIBLE);
        } else if (R.string.item_send_kuaixin == viewHolder.item.titleRes) {

            if (inPromo) {
                viewHolder.iconImageView.setVisibility(View.VISIBLE);
                viewHolder.unreadView.setVisibility(View.GONE);
            } else {
                boolean showRedDot = PrefsHelper.getBoolean("KEY_SHOW_SEND_KUAIXIN", true);
                viewHolder.unreadView.setVisibility(showRedDot ? View.VISIBLE : View.GONE);
            }
        } else if (R.string.item_send_notice == viewHolder.item.titleRes) {
            boolean showRedDot = PrefsHelper.getBoolean("KEY_SHOW_SEND_NOTICE", true);
            viewHolder.unreadView.setVisibility(showRedDot ? View.VISIBLE : View.GONE);
        } else if (R.string.item_teacher_statistics == viewHolder.item.titleRes) {
            // A stored time that is missing or cannot be parsed becomes 0, which shows the dot.
            long lastTimemills = StringUtils.parseLong(PrefsHelper.getString("KEY_STATISTICS_TIMEMILLS" + getKindergartenId(), ""), 0L);
            boolean showRedDot = lastTimemills <= 0;
            if (lastTimemills > 0) {
                Calendar startCalendar = Calendar.getInstance();
                Calendar nowCalendar = Calendar.getInstance();
                long nowTimemills = nowCalendar.getTimeInMillis();

                int dayOfWeek = nowCalendar.get(Calendar.DAY_OF_WEEK);
                int hour_of_day = nowCalendar.get(Calendar.HOUR_OF_DAY);
                int minute = nowCalendar.get(Calendar.MINUTE);
                int second = nowCalendar.get(Calendar.SECOND);
                // (DAY_OF_WEEK + 5) % 7 turns Sunday=1 into 6 and Monday=2 into 0, so this is the
                // number of seconds since Monday 00:00. For example, Tuesday at 02:00 gives 86400
                // + 7200 = 93600.
                int totalSeconds = (dayOfWeek + 5) % 7 * 24 * 3600 + hour_of_day * 3600 + minute * 60 + second;

                startCalendar.setTimeInMillis(lastTimemills);

                // The limit is Monday 01:00 of the current week; the dot shows when the last visit
                // came before it. The product is computed in int, so it works only while
                // totalSeconds * 1000 fits in an int.
                long limitTimemills = nowTimemills - ((totalSeconds - 3600) * 1000);
                showRedDot = limitTimemills > lastTimemills;
            }
            viewHolder.unreadView.setVisibility(showRedDot ? View.VISIBLE : View.GONE);
        }
    }

    private String getKindergartenId() {
        // Returns an empty string when neither is set, so the prefs key then has no id suffix.
        return kindergarten != null ? String.valueOf(kindergarten.memberCount) : kindergartenClass != null && kindergartenClass.kindergarten != null ? String.valueOf(kindergartenClass.kindergarten.memberCount) : "";
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
