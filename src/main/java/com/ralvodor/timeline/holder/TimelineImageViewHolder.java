/*
 * Binds an attendance entry: avatar, nickname, time, a sentence built from the attendance record,
 * and a thumbnail whose size is worked out once from the screen width. A tap on the entry, after
 * the fast-click and interceptClick checks, reports the item saved by bind through
 * onAttendanceClick.
 */
package com.ralvodor.timeline.holder;

import android.view.View;
import android.widget.ImageView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.timeline.R;
import com.ralvodor.timeline.bean.AttendanceBean;
import com.ralvodor.timeline.bean.ClassChatItemDataBean;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ClickUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 考勤信息条目
 */
public class TimelineImageViewHolder extends TimelineViewHolder implements View.OnClickListener {

    private TimelineBean item;
    private final ViewHelper helper;
    private int position;
    private ImageView userIcon;


    /**
     * One formatter per holder, using the month-day hour:minute pattern in the default locale.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Forty percent of the screen width. For example, a 1080-pixel screen gives 432, which is
     * passed to calcImageSize together with "125x94".
     */
    private int thumbWidth;
    /**
     * Holds the width and height from calcImageSize, which are applied to the image on every bind.
     */
    private int[] thumbSize;


    public TimelineImageViewHolder(View itemView) {
        super(itemView);
        helper = ViewHelper.from(itemView);
        userIcon = (ImageView) helper.findView(R.id.imgUserIcon);
        dateFormat = new SimpleDateFormat("MM-dd HH:mm");

        thumbWidth = (int) (DensityUtil.getScreenWidth(getContext()) * 0.4f);
        thumbSize = ImageUrlUtil.calcImageSize(getContext(), false, "125x94", thumbWidth);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (listener.interceptClick(this, position)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.timeline_item) {
            // This uses the item field saved by bind, not the view tag.
            listener.onAttendanceClick(getContext(), item);
        }
    }

    @Override
    public void bind(int position, TimelineBean item) {

        this.position = position;
        this.item = item;

        ClassChatItemDataBean data = item.chatListBean.data;
        AttendanceBean attData = data.attendance_info;

        loadImage(data.photo, userIcon);

        // Reads as baby name, status text, a comma, then advice text, with no space between the
        // name and the status.
        String attText = String.format("%s%s,%s", attData.baby_name,
                attData.baby_status_text,
                attData.advice_text);

        // The tag and click listener are set again on each bind, so the entry always points at the
        // current item.
        helper
                // 用户信息
                .setText(R.id.textUserName, data.nick)
                .setText(R.id.tv_time, formatTime(data.createdatetime))
                // 点评内容
                .setText(R.id.textContent, attText)
                // 图片
                .setSize(R.id.image, thumbSize[0], thumbSize[1])
                .setImageUrl(R.id.image, ImageUrlUtil.appendOriginalSuffix(attData.baby_image))
                // 点击事件
                .setTag(R.id.timeline_item, item)
                .setOnClickListener(R.id.timeline_item, this);
    }


    private CharSequence formatTime(String timestamp) {
        // Time strings are in seconds, so "90" becomes 90000 ms. A result of 0, including
        // parseLong's default 0, gives an empty string instead of a date.
        long countSecond = StringUtils.parseLong(timestamp, 0);
        long time = countSecond * 1000;
        if (time == 0) {
            return "";
        }
        return dateFormat.format(new Date(time));
    }

}
