/*
 * Binds each daily message-monitor entry to a row showing sender, source group, send time, a
 * revoked marker, avatar and message text, plus an expand toggle and a call button. Text that runs
 * past about two lines is cut to two lines with an ellipsis until the row is expanded.
 * applyExpandableText makes that decision from the TextView's measured Layout, so binding defers
 * it with post when the view has not been laid out yet. The expanded state lives on each item's
 * isExpanded flag, so it survives rebinding, and onClick finds a row's helper and data position
 * through tags set during binding.
 */
package com.ralvodor.module.messagemonitor.dailymonitorlist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.module.messagemonitor.R;
import com.ralvodor.sharelibrary.bean.EmployeeListBean;
import com.ralvodor.sharelibrary.bean.messagemonitor.DailyMessageMonitorBean;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.lantemex.ImageLoadHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import pull.adapter.BaseRecyclerAdapter;

public class DailyMonitorAdapter extends BaseRecyclerAdapter<DailyMessageMonitorBean.ItemsBean> implements View.OnClickListener {

    /**
     * SimpleDateFormat is not thread-safe; this instance is only used from onBindItemHolder on the UI
     * thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd HH:mm");
    private boolean expandable;
    /**
     * Two spaces appended to the full text before it is measured; its length is subtracted from
     * the second line's end when the collapsed text is cut.
     */
    private String indent = "  ";
    /**
     * Appended after the cut-off text when a long item is shown collapsed.
     */
    private String ellipsis = "...";
    /**
     * Set in onAttachedToRecyclerView and null until then; onClick skips the scroll-back while it
     * is null.
     */
    private RecyclerView recyclerView;
    private ItemListener listener;

    /**
     * 内部回调的监听
     */
    interface ItemListener {

        void onEmployeeSelected(EmployeeListBean.EmployeeItemBean bean);
    }

    public DailyMonitorAdapter(Context context) {
        super(context);
    }

    public DailyMonitorAdapter(Context context, ItemListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public BaseRecyclerAdapter.ViewHolder onCreateItemHolder(ViewGroup group, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.bm_messagemonitor_layout_daily_monitor_item, group, false);
        return new BaseRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindItemHolder(BaseRecyclerAdapter.ViewHolder holder, int position) {
        DailyMessageMonitorBean.ItemsBean item = getItem(position);
        // The send time uses the month.day hour:minute pattern of dateFormat, and the revoke label
        // is visible only for revoked items.
        ViewHelper helper = ViewHelper.from(holder.itemView).setText(R.id.tv_name, item.senderName).setText(R.id.tv_class, "来自" + item.groupName)
                .setText(R.id.tv_time, dateFormat.format(new Date(item.sendTime)))
                .setVisible(R.id.tv_withdraw, item.isRevoke())
                .setTextRes(R.id.tv_withdraw, R.string.bm_daily_monitor_revoke);

        ImageView imageView = (ImageView) helper.findView(R.id.iv_avatar);
        ImageLoadHelper.displayImageWithPlaceholder(context, R.drawable.head_default, R.drawable.head_default, item.senderPhoto, imageView);

        final TextView tvContent = (TextView) helper.findView(R.id.tv_content);
        if (tvContent.getLayout() == null) {
            // the text can only be measured once the view has been laid out
            tvContent.post(new Runnable() {
                @Override
                public void run() {
                    // The arrow and its tap area are shown only when applyExpandableText reports
                    // that the text is long enough to collapse.
                    boolean show = applyExpandableText(tvContent, item);
                    helper.setVisible(R.id.iv_expand, show);
                    helper.setVisible(R.id.view_expand, show);
                }
            });
        } else {
            boolean show = applyExpandableText(tvContent, item);
            helper.setVisible(R.id.iv_expand, show);
            helper.setVisible(R.id.view_expand, show);
        }
        // view_expand carries the row's helper and its position, and img_call carries the
        // position, so the shared onClick can recover which item was tapped.
        helper.findView(R.id.view_expand).setTag(R.id.tv_tag, helper);
        helper.findView(R.id.view_expand).setTag(R.id.iv_item, position);
        helper.findView(R.id.img_call).setTag(R.id.iv_item, position);
        // Both views use the adapter itself as listener, and onClick tells them apart by view id.
        helper.setOnClickListener(R.id.view_expand, this)
                .setOnClickListener(R.id.img_call, this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.view_expand) {
            ViewHelper helper = (ViewHelper) v.getTag(R.id.tv_tag);
            int position = (int) v.getTag(R.id.iv_item);

            DailyMessageMonitorBean.ItemsBean item = getItem(position);
            // Collapsing a long expanded item scrolls back to it so the row does not jump out of
            // view; the list has no header rows, so the data index is the adapter position.
            if (item.isExpanded && this.recyclerView != null) {
                this.recyclerView.scrollToPosition(position);
            }
            // The flag is flipped before the text is reapplied, so applyExpandableText draws the
            // item in its new state.
            item.isExpanded = !item.isExpanded;

            applyExpandableText((TextView) helper.findView(R.id.tv_content), item);
            Animation animation;
            if (item.isExpanded) {
                // The arrow turns half a turn about its own centre, and setFillAfter keeps it at
                // the end angle once the 200 ms animation is over.
                animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            } else {
                animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            }
            animation.setDuration(200);
            animation.setFillAfter(true);
            helper.findView(R.id.iv_expand).startAnimation(animation);
        } else if (id == R.id.img_call) {
            EventTracker.onEvent(context, context.getString(R.string.bm_monitor_event_monitorlist_contact));
            final DailyMessageMonitorBean.ItemsBean item = getItem((int) v.getTag(R.id.iv_item));
            // The confirmation dialog shows the item's mobile number, and the item is final so the
            // button callback can read it.
            new ConfirmDialog(context, DialogConfirmBean.build().setmContent(String.format("确认拨打电话%s吗？", item.mobile)).setmOnClickBtn(new DialogBtnClickListener() {
                @Override
                public void onItemClick3(View v, int btnRequestId) {
                    if (btnRequestId == 1) {
                        try {
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call; an exception from startActivity, such as when no
                            // dialer exists, is logged instead of propagating.
                            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.mobile)));
                        } catch (Exception e) {
                            AppLogger.logError("", e, new Object[0]);
                        }
                    }
                }
            })).show();
        }
    }

    /**
     * 应用收起/展开文本
     */
    private boolean applyExpandableText(TextView textView, DailyMessageMonitorBean.ItemsBean item) {
        // The full span plus indent is set first so the layout reflects the uncollapsed text; the
        // line ends of the first two lines are then read from it.
        ExpressionUtil.getInstance(context).formatText(textView, item.getSpan().append(indent));
        Layout layout = textView.getLayout();

        int visibleLineCount = 0;
        int firstEnd = 0;
        int secondEnd = 0;
        if (null != layout) {
            visibleLineCount = layout.getLineCount();
            if (visibleLineCount > 0) {
                firstEnd = layout.getLineEnd(0);
            }
            if (visibleLineCount > 1) {
                secondEnd = layout.getLineEnd(1);
            }
        }

        boolean show = false;
        if (visibleLineCount > 2) {
            show = true;
        } else if (visibleLineCount == 2 && secondEnd - firstEnd >= firstEnd - 4) {
            show = true;
        }

        if (!item.isExpanded && show) {
            // Keeps the span up to the second line's end minus the indent length, e.g. secondEnd
            // 40 keeps the first 38 characters before the ellipsis.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(item.getSpan(), 0, secondEnd - indent.length());
            stringBuilder.append(ellipsis);
            ExpressionUtil.getInstance(context).formatText(textView, stringBuilder);
        }
        // True means the text was long enough to need the expand control, whether or not it is
        // currently expanded.
        return show;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }
}
