/*
 * Shows a read-only list of call records, one row per FreeCallDetail, with the day of the call's
 * start and the time between its start and end. Rows are reused through a holder kept in the view
 * tag, and every row is disabled, so rows cannot be selected or clicked.
 */
package com.ralvodor.module.freecall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvodor.bean.FreeCallDetail;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DateUtils;

import java.util.List;

/**
 * 通话记录适配器
 */
public class FreeCallDetailAdapter extends BaseAdapter {
    private Context context;
    private List<FreeCallDetail> details;
    private LayoutInflater inflater;

    public FreeCallDetailAdapter(Context context, List<FreeCallDetail> details) {
        this.context = context;
        this.details = details;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returning false here makes the list ask isEnabled for each row, and since that also returns
     * false, no row takes clicks or highlights.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return details == null ? 0 : details.size();
    }

    @Override
    public Object getItem(int position) {
        return this.details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        DetailViewHolder detailViewHolder;
        if (convertView == null) {
            detailViewHolder = new DetailViewHolder();
            convertView = this.inflater.inflate(R.layout.free_call_detail_item, null);

            detailViewHolder.dayView = (TextView) convertView.findViewById(R.id.tv_call_day);
            detailViewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_call_time);
            detailViewHolder.bottomLine = convertView.findViewById(R.id.lineBottom);
            convertView.setTag(detailViewHolder);
        } else {
            detailViewHolder = (DetailViewHolder) convertView.getTag();
        }
        FreeCallDetail detail = this.details.get(position);
        // If either string fails to convert, the stack trace is printed and both texts keep what
        // they held before, so a recycled row may still show the previous record's day and time.
        try {
            // The end time is passed first and the start time second; DateUtils turns the span
            // between them into the text shown.
            String time = DateUtils.formatDurationBetweenStrings(detail.endtime, detail.starttime);
            String day = DateUtils.normalizeDate(detail.starttime);
            detailViewHolder.dayView.setText(day);
            detailViewHolder.timeView.setText(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class DetailViewHolder {
        TextView dayView;
        TextView timeView;
        View bottomLine;
    }
}
