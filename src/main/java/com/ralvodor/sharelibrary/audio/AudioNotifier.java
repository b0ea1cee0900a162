/*
 * Shows the playing, paused and stopped states of the music notification for AudioService. The
 * playing and paused variants load the story thumbnail asynchronously and build the notification
 * only when the load succeeds, or with a null bitmap when it fails. A static counter tags each
 * request, and a load callback whose number is no longer current is dropped. This stops a slow
 * thumbnail for an older state from overwriting a newer one. Playing keeps the service in the
 * foreground, pausing leaves the foreground but keeps a notification, and stopping removes it.
 * Each path posts an IndexEvent: 1 for playing, 0 for the other two.
 */
package com.ralvodor.sharelibrary.audio;

import android.app.Notification;
import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.ralvodor.event.EventBus;
import com.ralvodor.event.IndexEvent;
import com.ralvodor.notification.MusicNotificationManager;
import com.ralvodor.sharelibrary.bean.community.MusicStoryBean;
import com.ralvodor.util.AppLogger;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lantemex.ImageLoadHelper;

public class AudioNotifier {

    /**
     * Request generation: showPlaying takes 5, then showPaused takes 6; when the first thumbnail
     * arrives, 5 != 6, so the stale playing notification is skipped.
     */
    private static int sRequest;

    public static void showPlayingNotification(final AudioService service,
                                               final MusicStoryBean.MusicStory story) {
        // The story is handed to the manager right away, before the thumbnail arrives.
        MusicNotificationManager.getInstance().setStory(story);
        final int request = ++sRequest;
        ImageLoadHelper.loadBitmapInto(service.getApplicationContext(),
                story.thumbnail, 0, 0, new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                        if (request == sRequest) {
                            showPlayingForeground(service, story.storyId, story.title, bitmap);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // A failed image load still shows the notification, just without a bitmap.
                        if (request == sRequest) {
                            showPlayingForeground(service, story.storyId, story.title, null);
                        }
                    }
                });
    }

    private static void showPlayingForeground(Service service,
                                              long storyId,
                                              String title,
                                              Bitmap bitmap) {
        // startForeground keeps the service in the foreground for as long as playback is shown.
        service.startForeground(MusicNotificationManager.NOTIFICATION_ID,
                buildNotification(service, storyId, title, bitmap, true));
        AppLogger.logError("AudioService", "Show Audio playing notification");
        // 1 is posted here, and 0 from the paused and stopped paths.
        EventBus.post(new IndexEvent(1));
    }

    private static Notification buildNotification(Service service,
                                                  long storyId,
                                                  String title,
                                                  Bitmap bitmap,
                                                  boolean isPlaying) {
        return MusicNotificationManager.getInstance().createNotification(
                service.getApplicationContext(), storyId, title, bitmap, isPlaying);
    }

    public static void showPausedNotification(final AudioService service,
                                              final MusicStoryBean.MusicStory story) {
        // Bumping the counter first invalidates any thumbnail still loading for an earlier playing
        // or paused request.
        final int request = ++sRequest;
        MusicNotificationManager.getInstance().setStory(story);
        ImageLoadHelper.loadBitmapInto(service.getApplicationContext(),
                story.thumbnail, 0, 0, new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                        if (request == sRequest) {
                            showPausedForeground(service, story.storyId, story.title, bitmap);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        if (request == sRequest) {
                            showPausedForeground(service, story.storyId, story.title, null);
                        }
                    }
                });
    }

    public static void showStopNotification(AudioService service) {
        // Incremented without being kept, only so that pending thumbnail callbacks fail their
        // check and cannot bring the notification back after stopping.
        sRequest++;
        MusicNotificationManager.getInstance().setState(MusicNotificationManager.STATE_IDLE);
        // true also removes the foreground notification.
        service.stopForeground(true);
        EventBus.post(new IndexEvent(0));
        AppLogger.logError("AudioService", "Show Audio stop notification");
    }

    private static void showPausedForeground(Service service,
                                             long storyId,
                                             String title,
                                             Bitmap bitmap) {
        MusicNotificationManager.getInstance().showNotification(service,
                storyId, title, bitmap, false);
        // Run after showNotification and with false, so the service leaves the foreground while
        // the paused notification stays posted.
        service.stopForeground(false);
        EventBus.post(new IndexEvent(0));
        AppLogger.logError("AudioService", "Show Audio pausing notification");
    }

}
