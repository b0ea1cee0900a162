package com.ralvodor.sharelibrary.audio;

import com.ralvodor.sharelibrary.bean.community.MusicStoryBean;

/**
 * Keeps the playback notification in step with what the player does to the service.
 */
public class AudioServiceHelper {

    /** The player let the service go: its notification goes too. */
    public static void onServiceExit(AudioService service) {
        service.stopForeground(true);
    }

    /** While the user drags the progress bar the notification shows the story as paused. */
    public static void onSeekStart(AudioService service, MusicStoryBean.MusicStory story) {
        AudioNotifier.showPausedNotification(service, story);
    }

    public static void onSeekEnd(AudioService service, MusicStoryBean.MusicStory story) {
        AudioNotifier.showPlayingNotification(service, story);
    }
}
