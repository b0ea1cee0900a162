/*
 * Turns each flagged message into a timeline row: the time it was sent, plus a sentence naming the
 * sender, a shortened quote of the message and the matched keywords in bold. Rows are recycled
 * through a ViewHolder stored in the view's tag. The list is the caller's own instance, so changes
 * the caller makes show up after notifyDataSetChanged. Position decides the timeline decoration:
 * the first row gets a larger dot and no upper line, and the last row gets a closing dot.
 */
package com.ralvodor.module.messagemonitor.groupmonitor;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.module.messagemonitor.R;
import com.ralvodor.sharelibrary.bean.messagemonitor.GroupMonitorBean;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.view.TextViewConsume;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 班级敏感词监控列表项
 *
 */
public class GroupMonitorAdapter extends BaseAdapter {


    private Context context;
    /**
     * The empty list is only a placeholder; the constructor replaces it with the caller's list.
     */
    private List<GroupMonitorBean.SensitivesBean> sensitives = new ArrayList<>();
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM.dd HH:mm");

    public GroupMonitorAdapter(Context c, List<GroupMonitorBean.SensitivesBean> sensitives) {
        this.sensitives = sensitives;
        this.context = c;
    }

    @Override
    public int getCount() {
        return this.sensitives.size();
    }

    @Override
    public Object getItem(int i) {
        return sensitives.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row position doubles as the id, so ids are not stable across data changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // A null view means nothing is being recycled; the row is inflated once and its children
        // are cached in the tag so later binds skip findViewById.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.bm_monitor_layout_group_monitor_item, null);
            holder.itemLayout = (LinearLayout) view.findViewById(R.id.rel_item);
            holder.topLine = view.findViewById(R.id.line_top);
            holder.dot = view.findViewById(R.id.dot);
            holder.bottomDot = view.findViewById(R.id.bottom_dot);
            holder.timeText = (TextView) view.findViewById(R.id.tv_time);
            holder.contentContainer = (RelativeLayout) view.findViewById(R.id.rel_content);
            holder.contentText = (TextViewConsume) view.findViewById(R.id.tv_content);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        bindItem(holder, i);

        return view;
    }


    private void bindItem(ViewHolder holder, final int i) {

        GroupMonitorBean.SensitivesBean bean = sensitives.get(i);
        if (bean != null) {

            String content = bean.content;
            // Content of 15 characters or more is cut to its first 15 plus "...", so a
            // 21-character message becomes 18 characters before quoting.
            if (content.length() >= 15) {
                content = content.substring(0, 15) + "...";
            }
            content = "\"" + content + "\"";

            // The format string receives the sender name and the quoted, possibly shortened,
            // content; its result marks where the bold keyword part starts.
            String prefix = context.getString(R.string.bm_message_monitor_contain_keyword, bean.senderName, content);
            StringBuilder keywordStrBuilder = new StringBuilder();
            // Keywords are quoted and joined by commas with no spaces, e.g. [a, b] becomes
            // "a","b".
            for (int j = 0; j < bean.keywordItems.size(); j++) {

                String keyword = bean.keywordItems.get(j);
                if (j == 0) {
                    keywordStrBuilder.append("\"" + keyword + "\"");
                } else {
                    keywordStrBuilder.append(",\"" + keyword + "\"");
                }
            }


            SpannableString str = new SpannableString(prefix + keywordStrBuilder.toString());

            // The bold span starts right after the prefix and ends at the text's end; with a
            // 20-character prefix and "a","b" (7 characters) it covers offsets 20 to 27.
            str.setSpan(new StyleSpan(Typeface.BOLD), prefix.length(), prefix.length() + keywordStrBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The styled text goes through ExpressionUtil's formatText for the content view
            // instead of being set directly.
            ExpressionUtil.getInstance(context).formatText(holder.contentText, str);

            // sendTime is read as milliseconds since the epoch, as Date(long) requires, and shown
            // as month.day hour:minute in the default time zone.
            holder.timeText.setText(timeFormat.format(new Date(bean.sendTime)));

            int radius;

            // The first row's dot is 9dp across and every other row's is 5dp, converted to pixels
            // for the layout params.
            if (i == 0) {
                radius = DensityUtil.dip2px(context, 9.0F);
            } else {
                radius = DensityUtil.dip2px(context, 5.0F);
            }

            //修改圆点的大小
            LinearLayout.LayoutParams dotLayoutParams = (LinearLayout.LayoutParams) holder.dot.getLayoutParams();
            dotLayoutParams.height = radius;
            dotLayoutParams.width = radius;
            holder.dot.setLayoutParams(dotLayoutParams);

            // The first row hides its upper connector but keeps its space; only the last row shows
            // the closing dot, and the others remove it from the layout.
            holder.topLine.setVisibility(i == 0 ? View.INVISIBLE : View.VISIBLE);
            holder.bottomDot.setVisibility(i == sensitives.size() - 1 ? View.VISIBLE : View.GONE);
        }

    }

    private class ViewHolder {

        public LinearLayout itemLayout;
        public View topLine;
        public View dot;
        public View bottomDot;
        public TextView timeText;
        public RelativeLayout contentContainer;
        public TextViewConsume contentText;
    }
}
