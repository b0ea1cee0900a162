/*
 * Holds a day's monitored group messages, each with its sender, time, content and matched
 * keywords. getSpan turns one message into styled text. It builds a regex alternation from the
 * keywords, colours every match red, and then cuts text longer than 1000 characters down to a
 * 1000-character window with ellipses. The window starts at the first keyword match or, when too
 * little text follows that match, at the tail.
 */
package com.ralvodor.sharelibrary.bean.messagemonitor;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DailyMessageMonitorBean extends BaseBean
{

    public List<ItemsBean> items;

    public static class ItemsBean
    {
        public int id;
        public String groupId;
        public String mobile;
        public String groupName;
        public int senderId;
        public String senderName;
        public String senderPhoto;
        public long sendTime;
        public String content;
        public boolean isExpanded;//展开状态
        public List<String> keywordItems;
        /**
         * 1 marks a withdrawn message, read through isRevoke.
         */
        public int isRemove;
        private String ellipsis = "...";

        public boolean isRevoke() {
            return isRemove == 1;
        }

        public SpannableStringBuilder getSpan() {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            try {
                ssb.append(content);
                StringBuilder tempStr = new StringBuilder();

                if (keywordItems != null) {
                    for (String keyword : keywordItems) {
                        if (tempStr.length() > 0) {
                            tempStr.append("|");
                        }
                        // Keywords are inserted unescaped, so each is read as a regex fragment;
                        // e.g. [a, b] becomes (a)|(b).
                        tempStr.append('(').append(keyword).append(')');
                    }
                }

                Pattern pattern = Pattern.compile(tempStr.toString());
                Matcher matcher;
                matcher = pattern.matcher(content);
                int firstStart = 0;
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    if (0 == firstStart) {
                        firstStart = start;
                    }
                    ssb.setSpan(new ForegroundColorSpan(0xffbe1d13), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // 文字长度限制在1000字以内：从第一个关键词开始截取，首尾加【...】省略号
                int length = ssb.length();
                if (length > 1000) {
                    // When 1000 characters fit from firstStart, keeps 994 from there and wraps
                    // them in two 3-character ellipses, giving exactly 1000; e.g. length 3000,
                    // firstStart 200 keeps 200..1194.
                    if (length > firstStart + 1000) {
                        ssb = new SpannableStringBuilder(ssb, firstStart, firstStart + 1000 - ellipsis.length() * 2);
                        ssb.insert(0, ellipsis);
                        ssb.append(ellipsis);

                    } else {
                        // Otherwise keeps the tail from length-1000, drops its last 3 characters
                        // and prefixes one ellipsis; e.g. length 1500 keeps 500..1497, which is
                        // 1000 characters with the ellipsis.
                        ssb = new SpannableStringBuilder(ssb, length - 1000, length - ellipsis.length());
                        ssb.insert(0, ellipsis);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ssb;
        }
    }
}
