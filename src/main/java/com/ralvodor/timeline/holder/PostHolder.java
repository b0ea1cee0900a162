/*
 * Binds a post row: sender nickname and avatar, the post title from the item's post_info, and an
 * image grid. Taps on the title go to onPostClick, taps on the avatar or nickname go to
 * onPostUserClick, each after the fast-click and interceptClick checks. bind keeps item and
 * position in fields for those handlers.
 */
package com.ralvodor.timeline.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.timeline.R;
import com.ralvodor.timeline.bean.ClassChatItemDataBean;
import com.ralvodor.timeline.bean.PostInfoBean;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.timeline.holder.grid.ImageGridHelper;
import com.ralvodor.util.ClickUtil;

import java.text.SimpleDateFormat;

public class PostHolder extends TimelineViewHolder implements View.OnClickListener {

    private ImageGridHelper imageGrid;
    private final ViewHelper helper;
    private ImageView userIcon;
    private SimpleDateFormat dateFormat;
    private TimelineBean item;
    private int position;

    public PostHolder(View itemView) {
        super(itemView);
        imageGrid = new ImageGridHelper(getContext());
        helper = ViewHelper.from(itemView);
        userIcon = (ImageView) helper.findView(R.id.imgUserIcon);
        // The date pattern is fixed at construction and uses the default locale.
        dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    }

    @Override
    public void bind(int position, TimelineBean item) {
        this.position = position;
        this.item = item;
        ClassChatItemDataBean data = item.chatListBean.data;
        // post_info is read without a check, so bind expects every item shown here to carry it.
        PostInfoBean postInfo = data.post_info;

        helper.setText(R.id.textUserName, data.nick)
                .setText(R.id.tv_timeline_content, postInfo.post_title)
                .setOnClickListener(R.id.tv_timeline_content, this)
                .setOnClickListener(R.id.imgUserIcon, this)
                .setOnClickListener(R.id.textUserName, this);
        loadImage(data.photo, userIcon);

        imageGrid.bind(helper.findView(R.id.chatlist_images), item , true, listener, this, position);

    }


    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick() || this.listener.interceptClick(this, this.position)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.tv_timeline_content) {
            this.listener.onPostClick(getContext(), this.item);
        } else if (id == R.id.imgUserIcon || id == R.id.textUserName) {
            this.listener.onPostUserClick(getContext(), this.item);
        }
    }

    /**
     * Declares the two post callbacks whose names match the calls onClick makes through listener.
     */
    public interface HabitListener{
        void onPostClick(Context context, TimelineBean item);

        void onPostUserClick(Context context, TimelineBean item);
    }
}
