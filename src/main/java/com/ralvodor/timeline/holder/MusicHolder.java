/*
 * Binds a music timeline entry and marks whether it is the story currently playing. bind reads the
 * playing story id and play state from the MusicNotificationManager singleton and compares them
 * with the entry's sourceid. The result switches between the music_state indicator and the play
 * icon. The cover comes from getCoverUrl, which depends on the chat bean type. Taps on the item
 * must pass a fast-click check and the listener's interceptClick before they reach onMusicClick.
 */
package com.ralvodor.timeline.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.notification.MusicNotificationManager;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.timeline.R;
import com.ralvodor.timeline.bean.ClassChatItemDataBean;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.StringUtils;

import java.util.ArrayList;

public class MusicHolder extends TimelineViewHolder implements View.OnClickListener {
    private int position;
    private TimelineBean item;

    private ViewHelper holder;
    private ImageView userIcon;

    private MusicNotificationManager notifier;

    /**
     * The user icon view and the notification manager are looked up once per holder, so every
     * later bind reuses them without searching the view tree again.
     */
    public MusicHolder(View itemView) {
        super(itemView);
        holder = ViewHelper.from(itemView);
        userIcon = (ImageView) holder.findView(R.id.imgUserIcon);
        notifier = MusicNotificationManager.getInstance();
    }

    @Override
    public void bind(int pos, TimelineBean timelineBean) {
        position = pos;
        item = timelineBean;
        ClassChatItemDataBean data = timelineBean.chatListBean.data;
        long currentPlayStoryId = notifier.getStoryId();
        boolean isMusicStory = StringUtils.parseLong(timelineBean.chatListBean.sourceid) == currentPlayStoryId;
        // Only the matching story shows the playing indicator, and only while the manager reports
        // playback; every other row shows iv_play.
        boolean isPlaying = isMusicStory && notifier.isPlaying();

        loadImage(data.photo, userIcon);
        holder.setImageUrl(R.id.iv_icon, getCoverUrl(timelineBean))
                .setText(R.id.textUserName, data.nick)
                .setText(R.id.tv_content, data.content)
                .setText(R.id.tv_num, String.valueOf(data.playcount))
                .setVisible(R.id.music_state, isPlaying)
                .setVisible(R.id.iv_play, !isPlaying)
                .setOnClickListener(R.id.timeline_item, this);

    }

    /**
     * Type 103 uses the first vpics entry with the timeline suffix added, and type 104 uses
     * video_thum; any other type, or an empty vpics list, yields null.
     */
    private String getCoverUrl(TimelineBean item) {
        String coverUrl = null;
        int type = item.chatListBean.type;
        if (type == 103) {
            ArrayList<String> vpics = item.chatListBean.data.vpics;
            if (!ClickUtil.isEmpty(vpics)) {
                coverUrl = ImageUrlUtil.appendTimelineSuffix(vpics.get(0));
            }
        } else if (type == 104) {
            coverUrl = item.chatListBean.data.video_thum;
        }
        return coverUrl;
    }

    @Override
    public void onClick(View view) {
        // interceptClick receives this holder and its bound position and can consume the tap
        // before the music callback runs.
        if (ClickUtil.isFastClick() || listener.interceptClick(this, position)) return;

        int id = view.getId();
        if (id == R.id.timeline_item) {
            listener.onMusicClick(getContext(), item);
        }
    }


    public interface MusicListener {
        void onMusicClick(Context context, TimelineBean timelineBean);
    }
}
