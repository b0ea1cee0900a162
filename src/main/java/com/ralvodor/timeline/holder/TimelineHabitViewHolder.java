/*
 * Binds a habit check-in entry: user name and avatar, post text, and a habit card whose title,
 * background colour and icon come from data.ext.task. bind stores the position and tags the entry
 * view with its item. A tap that passes the fast-click and interceptClick checks reports that
 * tagged item through onHabitClick.
 */
package com.ralvodor.timeline.holder;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.timeline.R;
import com.ralvodor.timeline.bean.ClassChatItemDataBean;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.view.TextViewConsume;
import com.lantemex.ImageLoadHelper;

/**
 * 习惯打卡(task)类型消息
 */
public class TimelineHabitViewHolder extends TimelineViewHolder implements View.OnClickListener {

    /**
     * Set by bind and handed to interceptClick when the entry is tapped.
     */
    private int position;
    private ImageView userIcon;
    private TextView userName;
    private TextViewConsume content;
    private View habitView;
    private View itemView;
    private ImageView habitIcon;
    private TextView habitTitle;


    public TimelineHabitViewHolder(View itemView) {
        super(itemView);


        userIcon = (ImageView) itemView.findViewById(R.id.imgUserIcon);
        userName = (TextView) itemView.findViewById(R.id.textUserName);
        content = (TextViewConsume) itemView.findViewById(R.id.textContent);

        habitIcon = (ImageView) itemView.findViewById(R.id.classlife_habit_icon);
        habitView = itemView.findViewById(R.id.classlife_habit_view);
        this.itemView = itemView.findViewById(R.id.timeline_item);
        habitTitle = (TextView) itemView.findViewById(R.id.classlife_habit_title);

        this.itemView.setOnClickListener(this);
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
            // The item is read from the tag set in bind, so it always matches the latest bound
            // entry.
            listener.onHabitClick(getContext(), (TimelineBean) v.getTag());
        }
    }

    @Override
    public void bind(int position, TimelineBean item) {

        this.position = position;

        itemView.setTag(item);
        ClassChatItemDataBean data = item.chatListBean.data;

        userName.setText(data.nick);                                // 用户nick信息
        loadImage(data.photo, userIcon);               // 用户头像
        // 习惯打卡title标题
        final String taskTitle = item.isHabitItem() ? data.ext.task.title : "";
        habitTitle.setText(taskTitle);
        ExpressionUtil.getInstance(getContext()).formatText(content, data.content);   // 动态内容

        // This is the fallback given to parseColor for the task colour, written as ARGB with full
        // alpha.
        int defColor = 0xff87da77;
        // The parsed colour tints the card background, which must be a GradientDrawable or the
        // cast on the next line throws ClassCastException.
        int color = StringUtils.parseColor(data.ext.task.color, defColor);
        ((GradientDrawable) habitView.getBackground()).setColor(color);

        // The task image url passes through ImageUrlUtil.appendOriginalSuffix before it is loaded
        // into habitIcon.
        String habitUrl = ImageUrlUtil.appendOriginalSuffix(data.ext.task.image_url);
        ImageLoadHelper.displayImageWithPlaceholder(getContext(), 0, 0, habitUrl, habitIcon);
    }
}
