/*
 * List adapter for recharge records. Each row shows the amount, converted from fen to yuan with
 * two decimals, and the pay time as yyyy-MM-dd HH:mm. Rows are recycled with a ViewHolder kept in
 * the view tag, so findViewById runs only when a row is first inflated.
 */
package com.ralvodor.wallet.rechargerecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.bean.WalletRechargeRecordBean;
import com.ralvodor.wallet.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RechargeRecordAdapter extends BaseAdapter {

    private Context context;
    /**
     * The same list the activity fills, not a copy, so count and rows follow the activity's
     * changes.
     */
    private List<WalletRechargeRecordBean.OrderBean> records;
    private LayoutInflater inflater;

    /**
     * Shared by all rows; it formats in the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private class ViewHolder {
        public RelativeLayout itemLayout;
        public TextView amountView;
        public TextView timeView;
        public View divider;
    }

    public RechargeRecordAdapter(Context context, List<WalletRechargeRecordBean.OrderBean> records) {
        this.context = context;
        this.records = records;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    public WalletRechargeRecordBean.OrderBean getRecord(int position) {
        // Returns null only when no list was given; an out-of-range position throws from List.get.
        return records == null ? null : records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.bm_layout_recharge_record_item, null);
            holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.rel_item);
            holder.amountView = (TextView)convertView.findViewById(R.id.tv_amount);
            holder.timeView = (TextView)convertView.findViewById(R.id.tv_time);
            holder.divider = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            // Recycled row: reuse the holder saved when it was inflated.
            holder = (ViewHolder)convertView.getTag();
        }
        WalletRechargeRecordBean.OrderBean record = records.get(position);
        // Dividing by 100.0 forces floating-point division: 1234 becomes 12.34 and 5 becomes 0.05
        // rather than 0.
        double amount = record.totalAmount / 100.0;//将分转成元
        DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        holder.amountView.setText(decimalFormat.format(amount) + "元");
        // payTime is read as milliseconds since the epoch.
        holder.timeView.setText(dateFormat.format(new Date(record.payTime)));
        return convertView;
    }

}
