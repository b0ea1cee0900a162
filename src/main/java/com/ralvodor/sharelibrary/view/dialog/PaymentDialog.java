/*
 * Shows a sheet at the bottom of the screen that lists payment options, each row with a logo, a
 * name, an optional tag and an optional description, plus a cancel text that closes it. Every
 * constructor and the Builder end in initView, which sets up the window before adding content and
 * then feeds the list to PaymentAdapter through setPayments. Row taps go to a PaymentItemListener
 * subclass. The adapter attaches it to each row and stores the row position as the row's tag, and
 * the listener closes its linked dialog before passing that position to onItemClick.
 */
package com.ralvodor.sharelibrary.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.bean.PaymentBean;
import com.ralvodor.view.ListViewNoScroll;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

public class PaymentDialog extends Dialog {

    private ListViewNoScroll listView;
    private PaymentAdapter adapter;

    private Context context;
    /**
     * May be null; the adapter then uses an empty list.
     */
    private List<PaymentBean> payments;
    /**
     * Read each time the adapter inflates a new row, so a listener set later reaches only rows
     * created after that.
     */
    private PaymentItemListener itemListener;

    /**
     * Assigned at the end of initView and read by getTextColor.
     */
    protected int primaryColor;
    protected int blackColor;
    protected int greyColor;
    private TextView cancelView;


    public PaymentDialog(Context context) {
        this(context, null);
    }

    public PaymentDialog(Context context, ArrayList<PaymentBean> payments) {
        this(context, payments, null);
    }

    public PaymentDialog(Context context, ArrayList<PaymentBean> payments, PaymentItemListener itemListener) {
        super(context);
        this.context = context;
        this.payments = payments;
        this.itemListener = itemListener;
        initView();
    }


    /**
     * Same setup as the three-argument constructor, but it takes the builder's list, which may be
     * any List.
     */
    public PaymentDialog(Builder builder) {
        super(builder.context);
        this.context = builder.context;
        this.payments = builder.payments;
        this.itemListener = builder.listener;
        initView();
    }


    private void initView() {
        // Window setup runs first because requestWindowFeature must be called before content is
        // set, otherwise it throws.
        configureWindow();
        View v = View.inflate(context, R.layout.bm_layout_pay_dialog, null);
        setCanceledOnTouchOutside(true);
        setContentView(v);
        listView = (ListViewNoScroll) v.findViewById(R.id.lv);
        cancelView = (TextView) v.findViewById(R.id.tv_cancel);
        // Runs after listView is found, since setPayments uses it.
        setPayments(payments);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PaymentDialog.this != null && isShowing()) {
                    dismiss();
                }
            }
        });
        primaryColor = Color.parseColor("#ff560c");
        blackColor = Color.parseColor("#000000");
        greyColor = Color.parseColor("#999999");
    }


    /**
     * 配置window样式
     */
    private void configureWindow() {
        final Window window = getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Changes the window's layout params to span the screen width, size to its content and sit
        // at the bottom.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setWindowAnimations(R.style.dialog_bottom_menu_animstyle);
    }


    public void setPayments(List<PaymentBean> payments) {
        // Links the current listener to this dialog so a row tap can close it.
        if (itemListener != null) {
            itemListener.dialog = this;
        }
        // A fresh adapter replaces the old one on each call; a null list shows no rows.
        this.adapter = new PaymentAdapter(this.context, payments);
        listView.setAdapter(adapter);
    }


    public void setItemListener(PaymentItemListener listener) {
        // Only rows inflated after this call use the new listener; rows already built keep the one
        // they were given when created.
        if (listener != null) {
            listener.dialog = this;
        }
        this.itemListener = listener;
    }

    /**
     * Returns primaryColor when the text contains the marker substring, otherwise blackColor; the
     * text must be non-null or contains() throws.
     */
    protected int getTextColor(String text) {
        int color = blackColor;
        if (text.contains("删除")) {
            color = primaryColor;
        }
        return color;
    }

    public static class Builder {

        private Context context;
        private List<PaymentBean> payments;
        private PaymentItemListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPayments(List<PaymentBean> payments) {
            this.payments = payments;
            return this;
        }

        public Builder setListener(PaymentItemListener listener) {
            this.listener = listener;
            return this;
        }


        public PaymentDialog build() {
            return new PaymentDialog(this);
        }
    }


    /**
     * ListView 按钮事件处理
     */
    public static abstract class PaymentItemListener implements View.OnClickListener {

        /**
         * Set by setPayments or setItemListener; while null, a tap still reports the position but
         * closes nothing.
         */
        public Dialog dialog;

        @Override
        public void onClick(View v) {
            // Closes the dialog only if it is showing, then passes the tap on.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The tag is the row position set in getView; the cast needs the clicked view to be a
            // row's item layout carrying that Integer tag.
            int pos = (int) v.getTag();
            onItemClick(v, pos);
        }


        /**
         * 列表位置
         */
        public abstract void onItemClick(View v, int pos);

    }


    /**
     * 列表adapter
     */
    private class PaymentAdapter extends BaseAdapter {

        private Context context;
        private List<PaymentBean> payments;
        private PaymentViewHolder holder;
        private int itemHeight;
        private int itemHeightLarge;

        public PaymentAdapter(Context context, List<PaymentBean> payments) {
            this.context = context;
            this.payments = payments == null ? new ArrayList<PaymentBean>() : payments;
            itemHeight = context.getResources().getDimensionPixelOffset(R.dimen.dp_45);
            itemHeightLarge = context.getResources().getDimensionPixelOffset(R.dimen.dp_56);
        }

        @Override
        public int getCount() {
            return payments.size();
        }


        @Override
        public Object getItem(int position) {
            return getPayment(position);
        }

        public PaymentBean getPayment(int position) {
            return payments.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows get a holder and the listener once; recycled rows take the holder back from
            // the tag and keep the listener they already have.
            if (convertView == null) {
                holder = new PaymentViewHolder();
                convertView = View.inflate(context, R.layout.bm_layout_payment_dialog_menu_item, null);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rel_item);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_pay_way);
                holder.tagView = (TextView) convertView.findViewById(R.id.tv_pay_tag);
                holder.descView = (TextView) convertView.findViewById(R.id.tv_pay_desc);
                holder.lineView = (View) convertView.findViewById(R.id.view_line);
                holder.itemLayout.setOnClickListener(itemListener);
                convertView.setTag(holder);
            } else {
                holder = (PaymentViewHolder) convertView.getTag();
            }
            PaymentBean payment = payments.get(position);
            holder.nameView.setText(payment.name);
            holder.descView.setText(payment.desc);
            // Tag and description are hidden when empty, e.g. a payment whose desc is null shows
            // only its name and tag.
            holder.descView.setVisibility(TextUtils.isEmpty(payment.desc) ? View.GONE : View.VISIBLE);
            holder.tagView.setText(payment.mark);
            holder.tagView.setVisibility(TextUtils.isEmpty(payment.mark) ? View.GONE : View.VISIBLE);
            ImageLoadHelper.displayImage(context, payment.logo, holder.iconView);
            // Updated on every bind so a recycled row reports its current position, not the one it
            // was first built for.
            holder.itemLayout.setTag(position);
            return convertView;
        }
    }


    /**
     * itemview holder
     */
    private static class PaymentViewHolder {
        RelativeLayout itemLayout;
        ImageView iconView;
        TextView nameView;
        TextView tagView;
        TextView descView;
        View lineView;
    }

}
