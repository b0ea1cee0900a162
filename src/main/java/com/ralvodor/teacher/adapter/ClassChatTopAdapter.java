/*
 * Shows pinned chat items as rows with the content, a relative pin time with the view count, and
 * an unpin button. The button is set up once when a row is inflated and shares the listener given
 * to the constructor. Each bind then puts the current bean on the button under the btn_settop tag,
 * and that is how the listener learns which item was tapped.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.TimeUtils;
import com.ralvodor.util.TitleBarHelper;
import com.ralvodor.view.TextViewConsume;

import java.util.List;

public class ClassChatTopAdapter extends BaseAdapter {
    private List<ClassChatItemDataBean> beans;
    private Context context;
    private final OnClickListener clickListener;

    /**
     * Passed to TitleBarHelper as the unpin button's text colors, light first and dark second.
     */
    int lightGrayColor = Color.parseColor("#b4b5b6");
    int darkGrayColor = Color.parseColor("#636566");

    public ClassChatTopAdapter(Context context,  List<ClassChatItemDataBean> beans, OnClickListener clickListener) {
        this.context = context;
        this.beans = beans;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassChatTopHolder holder;
        if(convertView == null){
            // Button setup runs only for new rows; recycled rows keep their listener, icon and
            // label, and only the data views below change.
            convertView = View.inflate(context, R.layout.class_chat_list_alltop_item, null);
            holder = new ClassChatTopHolder();

            holder.content = (TextViewConsume) convertView.findViewById(R.id.text_content);
            holder.info = (TextView) convertView.findViewById(R.id.text_info);
            holder.setTopButton = convertView.findViewById(R.id.btn_settop);
            holder.setTopButton.setOnClickListener(clickListener);
            holder.topButtonHelper = new TitleBarHelper(holder.setTopButton).setTextColors(lightGrayColor, darkGrayColor);
            holder.topButtonHelper.getIconView().setText("");
            holder.topButtonHelper.getTextView().setText(R.string.chatdetail_no_top);
            holder.topButtonHelper.getIconView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.class_chat_settoped, 0, 0, 0);

            convertView.setTag(holder);
        }else{
            holder = (ClassChatTopHolder) convertView.getTag();
        }
        ClassChatItemDataBean bean = beans.get(position);

        holder.content.setText(bean.content);
        // topTime is in seconds, and multiplying by the long 1000L keeps the math in long; for
        // example 90 becomes 90,000 ms.
        long timeInMillis = bean.topTime * 1000L;
        String cdes = TimeUtils.formatRelativeTime(timeInMillis);
        // The info line is the relative time, two spaces, the view count, then the viewed suffix.
        String info = String.format("%s  %s  人已看", cdes, bean.viewcount);
        holder.info.setText(info);

        // Set on every bind because a recycled button would otherwise still point at the bean of
        // its earlier row.
        holder.setTopButton.setTag(R.id.btn_settop, bean);

        return convertView;
    }

    private class ClassChatTopHolder{
        TextViewConsume content;
        TextView info;
        View setTopButton;
        TitleBarHelper topButtonHelper;
    }
}
