/*
 * Base class for timeline view holders. bindAdapter keeps the adapter and picks the click listener
 * out of the extra arguments, and loadImage gives subclasses one way to load avatars and pictures.
 */
package com.ralvodor.timeline.holder;

import android.view.View;
import android.widget.ImageView;

import com.ralvodor.multitype.GroupChatSettingAdapter;
import com.ralvodor.multitype.ItemViewHolder;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.timeline.callback.TimelineCallbacks;
import com.lantemex.ImageLoadHelper;

/**
 * 时间线 viewHolder 父类
 *
 */
public abstract class TimelineViewHolder extends ItemViewHolder<TimelineBean> {

    protected GroupChatSettingAdapter<TimelineBean> adapter;

    /**
     * Stays null until a bind passes a TimelineItemListener first in extra; most click handlers use
     * it without a null check.
     */
    protected TimelineCallbacks.TimelineItemListener listener;

    public TimelineViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindAdapter(GroupChatSettingAdapter<TimelineBean> adapter, Object... extra) {
        this.adapter = adapter;
        if (extra != null && extra.length > 0) {
            if (extra[0] instanceof TimelineCallbacks.TimelineItemListener) {
                listener = (TimelineCallbacks.TimelineItemListener) extra[0];
            }
        }

    }

    /**
     * 加载图片
     */
    public void loadImage(Object item, ImageView view) {
        // String urls first get the timeline suffix from ImageUrlUtil, and any other source is
        // passed to ImageLoadHelper as it is.
        if (item instanceof String) {
            String url = ImageUrlUtil.appendTimelineSuffix((String) item);
            ImageLoadHelper.displayImage(getContext(), url, view);
        } else {
            ImageLoadHelper.displayImage(getContext(), item, view);
        }
    }
}
