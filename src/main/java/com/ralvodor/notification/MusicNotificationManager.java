/*
 * Builds and posts the single ongoing media-player notification for an audio story, and remembers
 * the story id, title and play state it last showed. createNotification must run before
 * showNotification can post, because it is what looks up the NotificationManager. Its previous,
 * next, close and play/pause buttons send broadcasts named by fixed action strings, and tapping
 * the notification body opens the story detail page. One shared instance is reached through
 * getInstance, so every caller reads and writes the same title, story and state fields.
 */
package com.ralvodor.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralvodor.link.Link;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.bean.community.MusicStoryBean;
import com.ralvodor.util.ProtocolRouter;

/**
 * Callers share one instance through getInstance. setState, setTitle and setStory change only the
 * remembered fields and do not redraw a notification that is already posted.
 */
public class MusicNotificationManager {

    /**
     * Every notification posted here uses this id, so each showNotification call replaces the
     * previous player notification instead of adding a new one. It is also the request code of the
     * content PendingIntent.
     */
    public final static int NOTIFICATION_ID = 10001;
    // intent数据
    private final int requestCode = 30000;
    private Context context;
    private Intent playIntent = null;
    private Intent nextIntent = null;
    private Intent prevIntent = null;
    private Intent stopIntent = null;
    private Intent pauseIntent = null;
    private PendingIntent contentIntent = null;
    private Notification notification = null;
    private NotificationManager notificationManager = null;
    // 通知栏控件
    private RemoteViews remoteViews;

    // 音频数据
    private MusicStoryBean.MusicStory story;
    private long storyId;
    private String title;
    /**
     * createNotification sets only STATE_PLAYING or STATE_PAUSED. STATE_IDLE holds until the first
     * notification is built, or until setState is called.
     */
    private int state; // 0初始化，1播放状态，2暂停状态

    public long getAlbumId() {
        return story != null ? story.albumId : 0;
    }

    public long getStoryId() {
        return storyId;
    }

    public String getTitle() {
        return title;
    }

    public int getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStory(MusicStoryBean.MusicStory story) {
        this.story = story;
    }

    public MusicStoryBean.MusicStory getStory() {
        return story;
    }

    // 状态常量
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static MusicNotificationManager instance = null;

    public static MusicNotificationManager getInstance() {
        if (instance == null) {
            instance = new MusicNotificationManager();
        }
        return instance;
    }

    /**
     * The actions only name the broadcasts. The receivers that act on them must register for these
     * exact strings.
     */
    private void initIntents() {
        // 播放
        playIntent = new Intent();
        playIntent.setAction("com.ralvodor.audio.play");
        nextIntent = new Intent();
        nextIntent.setAction("com.ralvodor.audio.next");
        stopIntent = new Intent();
        stopIntent.setAction("com.ralvodor.audio.stop");
        // pre
        prevIntent = new Intent();
        prevIntent.setAction("com.ralvodor.audio.prev");

        // 暂停
        pauseIntent = new Intent();
        pauseIntent.setAction("com.ralvodor.audio.pause");
    }

    /**
     * Rebuilds every intent and the whole RemoteViews on each call, so nothing from the previous
     * build is reused. The playing flag decides both the button icon and the action the button
     * sends. For example, playing=true shows the pause icon and sends the pause action.
     */
    @SuppressLint("NewApi")
    public Notification createNotification(Context aContext, long storyId, String title, Bitmap cover, boolean playing) {
        context = aContext;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        initIntents();

        // 加载布局文件
        boolean hasLightTitle = NotificationTitleColor.hasLightTitle(context);
        // When the system title colour is light, as NotificationTitleColor reports, the default
        // layout is used. Otherwise the _black layout is used so the text stays readable.
        remoteViews = new RemoteViews(context.getPackageName(), hasLightTitle ? R.layout.bm_layout_music_notification : R.layout.bm_layout_music_notification_black);

        // 初始化点击广播
        // 下一首
        PendingIntent nextPending = PendingIntent.getBroadcast(context, requestCode, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // All four broadcasts share request code 30000, but PendingIntents are matched by their
        // Intent as well, so the different actions keep them from replacing one another.
        remoteViews.setOnClickPendingIntent(R.id.iv_next, nextPending);
        // 上一首
        PendingIntent prePending = PendingIntent.getBroadcast(context, requestCode, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_previous, prePending);
        // close
        PendingIntent stopPending = PendingIntent.getBroadcast(context, requestCode, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_close, stopPending);
        // 播放与暂停
        PendingIntent playPending = PendingIntent.getBroadcast(context, requestCode, playing ? pauseIntent : playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The pending intent is the opposite of the current state, so tapping while playing asks
        // to pause and tapping while paused asks to play.
        remoteViews.setOnClickPendingIntent(R.id.iv_state, playPending);
        // The whole state area and the icon inside it both carry the same toggle, which enlarges
        // the tap target.
        remoteViews.setOnClickPendingIntent(R.id.rel_state, playPending);
        if (playing) {
            // 播放
            remoteViews.setImageViewResource(R.id.iv_state, hasLightTitle ? R.drawable.bm_icon_music_state_pause : R.drawable.bm_icon_music_state_pause_black);
        } else {
            // 暂停
            remoteViews.setImageViewResource(R.id.iv_state, hasLightTitle ? R.drawable.bm_icon_music_state_play : R.drawable.bm_icon_music_state_play_black);
        }
        // 设置状态
        remoteViews.setTextViewText(R.id.tv_title, title);
        // These fields record what is now on screen, and the getters report them to other callers.
        this.title = title;
        this.storyId = storyId;
        this.state = playing ? STATE_PLAYING : STATE_PAUSED;

        // 设置专辑封面
        if (cover != null) {
            // With a null cover, the layout's own default image stays in place.
            remoteViews.setImageViewBitmap(R.id.iv_cover, cover);
        }

        // 点击回去故事详情页
        Intent intent = ProtocolRouter.createIntent(aContext, new Link.Builder().setFunction("storydetail").addParam("id", String.valueOf(storyId)).build().getUrl(), false, "");
        // Builds a storydetail link whose id parameter is the story id and turns it through
        // ProtocolRouter into an activity intent for the notification body.
        contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // setOngoing(true) and setAutoCancel(false) keep the player from being swiped away or
        // dismissed by a tap. The layout is supplied as custom content.
        notification = builder.setSmallIcon(context.getApplicationInfo().icon).setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent).setAutoCancel(false).setOngoing(true).setContent(remoteViews).build();
        // This plain assignment replaces every flag bit the builder set, leaving only
        // FLAG_ONGOING_EVENT.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        return notification;
    }

    /**
     * Builds first, because createNotification is what assigns notificationManager. It then posts
     * under NOTIFICATION_ID, so each call replaces the previous notification.
     */
    public void showNotification(Context context, long storyId, String title, Bitmap cover, boolean playing) {
        Notification notification = createNotification(context, storyId, title, cover, playing);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
