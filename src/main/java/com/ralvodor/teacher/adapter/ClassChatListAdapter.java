/*
 * Binds class chat entries into rows of the class_message_item layout, and keeps each row's holder
 * in the view tag so recycled rows skip the view lookups. getView takes the top label's text and
 * background from the entry data's style. It fills the content either with a fixed string for
 * localType 1 entries or with the data content formatted through ExpressionUtil. The holder builds
 * one IconDrawable per row view on first use and sets it again on every bind. truncate is a
 * separate helper that cuts a string by its byte count.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.drawable.IconDrawable;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.view.TextViewConsume;

import java.util.ArrayList;

public class ClassChatListAdapter extends ArrayAdapter<ClassChatListBean> {
    private Context context;
    private ArrayList<ClassChatListBean> chatList;

    /**
     * Plain ARGB ints: the gray color is used for the localType 1 text and the darker color for
     * ordinary content.
     */
    private int grayColor=0xffb4b5b6;
    private int accentColor=0xff454545;

    private ExpressionUtil expressionUtil;

    public ClassChatListAdapter(Context context, ArrayList<ClassChatListBean> chatList) {
        super(context, R.layout.class_message_item, chatList);
        this.context = context;
        this.chatList = chatList;
        this.expressionUtil = ExpressionUtil.getInstance(context.getApplicationContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassChatListBean classChatListBean = chatList.get(position);
        ClassChatListHolder holder;
        // A row is inflated only when ListView has no recycled view to offer; the holder created
        // here lives in the tag for later binds.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.class_message_item, null);
            holder = new ClassChatListHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ClassChatListHolder) convertView.getTag();
        }

        ClassChatItemDataBean data = chatList.get(position).data;

        // Missing data counts as an empty style, so it falls into the green branch below.
        String style = data == null ? "" : data.style;

        holder.applyBackground(position);
        if(position == 5){
            holder.topLabel.setVisibility(View.GONE);
        }else{
            holder.topLabel.setVisibility(View.VISIBLE);
        }

        // Only the exact string "2" selects the red label; null, empty or any other style gets the
        // green one.
        if("2".equals(style)){
            holder.topLabel.setText(R.string.pop_tongzhi);
            holder.topLabel.setBackgroundResource(R.drawable.cornerbtn_top_red);
        }else{
            holder.topLabel.setText(R.string.pop_setingtop);
            holder.topLabel.setBackgroundResource(R.drawable.cornerbtn_top_green);

        }

        // localType 1 marks the "all pinned" entry
        if(classChatListBean.localType==1){
            holder.contentText.setTextColor(grayColor);
            holder.contentText.setText(R.string.classchat_alltop);
        }else{
            holder.contentText.setTextColor(accentColor);
            // A row that has no data and is not localType 1 shows empty text.
            if(data!=null){
                // formatTextSimple writes the formatted content straight into the view, so nothing
                // is set afterwards.
                this.expressionUtil.formatTextSimple(holder.contentText,
                        data.content);
            }else{
                // The text is cleared explicitly so a recycled row does not keep the previous
                // entry's content.
                holder.contentText.setText("");
            }
        }
        return convertView;
    }

    /**
     * Copies characters while the running byte total is below len, so the result can pass len by
     * part of one character. For example "abc" with len 2 and appendix "…" counts a=1 and b=2,
     * stops before c and returns "ab…". A null src gives an empty string.
     */
    String truncate(String src, int len, String appendix) {
        if (src == null) {
            return "";
        }
        String fixed = "";
        int bytesCount = 0;
        char[] charArray = src.toCharArray();
        int i = 0;
        for (; i < charArray.length; i++) {
            if (len > bytesCount) {
                String charStr = String.valueOf(charArray[i]);
                // getBytes uses the platform default charset, so a character that encodes to
                // several bytes uses up several units of len.
                byte[] charBytes = charStr.getBytes();
                int charBytesCount = charBytes.length;
                bytesCount += charBytesCount;
                fixed += charArray[i];
            } else {
                break;
            }
        }
        // The appendix is added only when the total landed exactly on len or one byte past it. A
        // string whose total stays below len, or passes it by two or more bytes, comes back
        // without it.
        if (len == bytesCount || len == bytesCount-1) {
            fixed += appendix;
        }
        return fixed;
    }

    private class ClassChatListHolder{
        private final float cornerRadius;
        TextView topLabel;
        TextViewConsume contentText;
        View lineView;
        View rightIcon;

        private IconDrawable background;
        private final View itemView;

        public ClassChatListHolder(final  View v){
            itemView = v;
            topLabel = (TextView) itemView.findViewById(R.id.tv_top);
            contentText = (TextViewConsume) itemView
                    .findViewById(R.id.textMesContent);
            lineView = itemView.findViewById(R.id.item_line);
            rightIcon = itemView.findViewById(R.id.tv_right_icon);
            cornerRadius = context.getResources().getDimension(R.dimen.corner_classchatlist);
        }

        public void applyBackground(int position) {
            // The drawable is created once per holder and kept, so a recycled row reuses it;
            // normal is the white color and t the list_item_selected color.
            if(null==background) {
                int normal = context.getResources().getColor(R.color.white);
                int t = context.getResources().getColor(
                        R.color.list_item_selected);
                background = new IconDrawable(normal, t);
            }
            itemView.setBackgroundDrawable(background);
        }
    }
}
