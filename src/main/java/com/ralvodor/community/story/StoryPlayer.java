/*
 * Drives story playback on an AudioService from a three-slot playlist (prev, current, next).
 * togglePlayback and dispatchAction turn user and service events into play, pause or resume
 * commands, and a PlayerListener hears each resulting state. Moving to another story rotates the
 * slots, stops the old audio, toggles playback and re-requests story info. applyPlaylist then
 * fills in the neighbors from that response. Commands do nothing until attachService supplies a
 * service. The sleep scheduler's finish pauses playback, and while it is armed, completion does
 * not advance.
 */
package com.ralvodor.community.story;

import com.ralvodor.tracker.manager.TrackManager;

import android.text.TextUtils;

import com.ralvodor.community.R;
import com.ralvodor.community.story.request.StoryReporter;
import com.ralvodor.community.story.request.StoryStatisticsReporter;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.sharelibrary.audio.AudioStateListener;
import com.ralvodor.sharelibrary.audio.AudioService;
import com.ralvodor.sharelibrary.audio.AudioServiceHelper;
import com.ralvodor.sharelibrary.bean.community.MusicStoryBean;
import com.ralvodor.sharelibrary.bean.community.MusicStoryBean.DataBean;
import com.ralvodor.sharelibrary.bean.community.MusicStoryBean.MusicStory;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.GsonUtil;
import com.easemob.util.NetUtils;

import java.util.HashMap;

public class StoryPlayer {
    /**
     * These are constant variables, which is what lets dispatchAction use them as switch case
     * labels.
     */
    private final int actionPlay = 1;
    private final int actionPause = 2;
    private final int actionResume = 3;
    AudioService audioService;
    PlayerListener listener;
    MusicStoryBean.DataBean playlist;// current, prev, next
    StoryApi.StoryRequester storyRequester;
    /**
     * True until the first togglePlayback and again after the service stops. While true,
     * togglePlayback syncs the listener with already-loaded audio instead of toggling it, and
     * applyPlaylist sends onPrepare.
     */
    boolean firstPlay = true;
    /**
     * Set only by pauseByUser. It silences load-failure callbacks on request failure and, at the
     * end of the list after a completion, leads to resumeIfPausedByUser.
     */
    boolean pausedByUser = false;
    StoryReporter statsSink = new StoryStatisticsReporter();
    WifiConfirmState wifiConfirm = new WifiConfirmState();

    public StoryPlayer() {
        // SleepScheduler keeps one finish listener, so this replaces any listener set by another
        // player.
        registerSchedulerListener();
        storyRequester = new HttpStoryRequester();
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void clearListener(PlayerListener listener) {
        this.listener = null;
    }

    /*
     *  attach Service----------------------------------------------------------------------------
     */
    public void attachService(AudioService service) {
        this.audioService = service;
        // Every callback reads the player's fields at call time, so later changes to the playlist
        // or listener are seen.
        audioService.setListener(new AudioStateListener() {

            @Override
            public void onCompleted(int position) {
                // With a listener attached, the UI is asked to reload instead. Only without one
                // does the player advance by itself, passing the completion position as the played
                // duration.
                if (listener != null) {
                    listener.onReloadRequested();
                } else {
                    stopPlayback();
                    playNextFrom(true, position);
                }
            }

            @Override
            public void onStopped() {
                // Resetting firstPlay makes the next togglePlayback resync with whatever a newly
                // attached service has loaded.
                firstPlay = true;
                // Drops the scheduler's finish listener and cancels its timer. Registration
                // happens only in the constructor, so a later scheduler finish no longer pauses
                // this player.
                SleepScheduler.getInstance().clearFinishListener();
                if (audioService != null) {
                    if (playlist != null && playlist.current != null) {
                        // The position is read while the service is still attached, since
                        // afterwards there is none to read.
                        trackPlayDuration(playlist.current.storyId, audioService.getCurrentPosition(), playlist.current.columnType);
                    }
                    AudioServiceHelper.onServiceExit(audioService);
                    audioService.setListener(null);
                    // With the reference cleared, every command method returns early until
                    // attachService is called again.
                    audioService = null;
                }
                if (listener != null) {
                    listener.onStopped();
                }
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onPaused() {
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onLoadFailed();
                }
            }

            @Override
            public void onPreparing() {
                if (listener != null) {
                    listener.onBuffering();
                }
            }

            @Override
            public void onProgress(int pro, int max) {
                if (listener != null) {
                    listener.onProgress(pro, max);
                }
                reportProgressPercent(pro, max);
            }

            // Play and pause actions from the service both go to togglePlayback, which picks the
            // command from the service state rather than from which action arrived.
            @Override
            public void onPauseAction() {
                togglePlayback();
            }

            @Override
            public void onPlayAction() {
                togglePlayback();
            }

            @Override
            public void onPrevAction() {
                playPrevious();
            }

            @Override
            public void onNextAction() {
                playNext(false);
            }

            @Override
            public void onStopAction() {
                if (audioService != null) {
                    audioService.stopPlayback();
                }
            }

            public void onSeekStart() {
                if (playlist == null || playlist.current == null) {
                    return;
                }
                if (audioService != null) {

                    if (listener != null) listener.onProgressDragStart();
                    AudioServiceHelper.onSeekStart(audioService, playlist.current);
                }
            }

            public void onSeekEnd() {
                if (playlist == null || playlist.current == null) {
                    return;
                }
                if (audioService != null) {
                    AudioServiceHelper.onSeekEnd(audioService, playlist.current);
                }
            }

            public void onPlayEnded() {
                if (listener != null) {
                    listener.onPlayEnded();
                }
            }
        });
    }

    /**
     * Flushes pending tracker events whenever the truncated percentage is a multiple of ten. For
     * example, 4500 or 4600 of 15000 both give 30 and each flush, while 5000 gives 33 and does
     * not. A zero max returns before dividing.
     */
    private void reportProgressPercent(double current, double max) {
        if (max == 0) {
            return;
        }
        int percent = (int) ((current / max) * 100);
        if (percent % 10 == 0) {
            TrackManager.getInstance().flush();
        }
    }
    /*
     * 内部使用的逻辑--------------------------------------------------------------------------
     */

    /**
     * 播放控制中枢
     */
    public void togglePlayback() {

        // Without both a service and a playlist there is nothing to command.
        if (audioService == null || playlist == null) {
            return;
        }

        // The first call only starts playback if the service holds other audio. If it already
        // holds this story, the listener is brought in line with the service's playing or paused
        // state and the audio is left alone.
        if (firstPlay) {
            firstPlay = false;
            if (!isCurrentAudioLoaded()) {
                dispatchAction(actionPlay);
            } else {
                if (isServicePlaying()) {
                    if (listener != null) {
                        listener.onPlaying();
                        listener.onStoryChanged(playlist.current, playlist.next);
                    }
                } else if (isServicePaused()) {
                    if (listener != null) {
                        listener.onPaused();
                        listener.onProgress(audioService.getCurrentPosition(), audioService.getDuration());
                        listener.onStoryChanged(playlist.current, playlist.next);
                    }
                }
            }
        } else if (isServiceActive()) {
            // After the first call, an idle or completed service starts the current story, a
            // playing one pauses and a paused one resumes. Any other state does nothing.
            dispatchAction(actionPlay);
        } else if (isServicePlaying()) {
            // 暂停
            dispatchAction(actionPause);
        } else if (isServicePaused()) {
            // 继续
            dispatchAction(actionResume);
        }
    }

    private void registerSchedulerListener() {
        // When the countdown ends or an armed finish fires, playback is paused rather than
        // stopped.
        SleepScheduler.getInstance().setFinishListener(new SleepScheduler.SchedulerFinishListener() {
            @Override
            public void onFinished() {
                dispatchAction(actionPause);
            }
        });
    }

    /**
     * The service title serves as the loaded-audio key. For storyId 42 and albumId 7 the key is
     * "42___7", and any other title means a different story is loaded.
     */
    private boolean isCurrentAudioLoaded() {
        return audioService != null
                && playlist != null
                && playlist.current != null
                && TextUtils.equals(audioService.getTitle(), buildAudioKey(playlist.current));
    }

    private String buildAudioKey(MusicStory story) {
        return story.storyId + "___" + story.albumId;
    }

    private void dispatchAction(int action) {
        if (audioService == null) {
            return;
        }

        switch (action) {
            case actionPlay:
            case actionResume:
                // Play and resume are blocked while the confirmation flag is set and NetUtils
                // reports no Wi-Fi connection. In that case the listener gets onCommentRequested
                // and nothing plays.
                if (wifiConfirm.isConfirmed() && !NetUtils.isWifiConnection(audioService)) {
                    if (listener != null) listener.onCommentRequested();
                    return;
                }
                break;
        }

        switch (action) {
            case actionPause:
                audioService.pausePlayback();
                if (listener != null) listener.onPaused();
                break;
            case actionPlay:
                // A story whose key is already loaded is not restarted while it is playing or
                // paused, so a repeated play does not reset its position.
                if (playlist.current != null && (!isCurrentAudioLoaded() || isServiceActive())) {// 判空
                    audioService.play(playlist.current.audioUrl, buildAudioKey(playlist.current));
                    if (listener != null) {
                        listener.onPlaying();
                        listener.onStoryChanged(playlist.current, playlist.next);
                    }
                    // A play is counted only when a new play is actually issued, not when a loaded
                    // story is left as it is.
                    trackPlayTimes(playlist.current.storyId, playlist.current.columnType);
                }
                break;
            case actionResume:
                // Resume continues from the paused position instead of reloading the URL.
                audioService.startPlayback();
                if (listener != null) {
                    listener.onPlaying();
                    listener.onStoryChanged(playlist.current, playlist.next);
                }
                break;
        }
    }

    /**
     * Runs before switching stories: it resets the service if idle and reports paused, so the UI
     * stops showing the old story as playing.
     */
    private void stopPlayback() {
        if (audioService != null) {
            audioService.resetIfIdle();
        }
        if (listener != null) {
            listener.onPaused();
        }
    }

    private boolean isServicePlaying() {
        return audioService != null && audioService.isPlaying();
    }

    private boolean isServicePaused() {
        return audioService != null && audioService.isPaused();
    }

    public boolean playPrevious() {
        // Without a service, the played duration is recorded as 0.
        long curPos = audioService != null ? audioService.getCurrentPosition() : 0;
        return playPreviousFrom(curPos);
    }

    public boolean playPreviousFrom(long curPos) {
        // Returns false with no change when there is no previous story; otherwise it returns true
        // even if nothing ends up playing.
        if (playlist == null || playlist.prev == null) {
            return false;
        }

        if (playlist.current != null) {
            trackPlayDuration(playlist.current.storyId, curPos, playlist.current.columnType);
        }

        // The old current becomes next. prev is not set here; it comes from the story info
        // response if applyPlaylist accepts it.
        DataBean d = new DataBean();
        d.current = playlist.prev;
        d.next = playlist.current;
        playlist = d;
        stopPlayback();

        if (playlist.current != null) {
            // Whether the new story starts depends on the service state that stopPlayback leaves,
            // since togglePlayback decides from that state.
            togglePlayback();
            requestStoryInfo(playlist.current);
            if (listener != null) {
                listener.onStoryLoaded(playlist.current);
            }
        }
        return true;
    }

    public boolean playNext(boolean isComplete) {
        long curPos = audioService != null ? audioService.getCurrentPosition() : 0;
        return playNextFrom(isComplete, curPos);
    }

    public boolean playNextFrom(boolean isComplete, long curPos) {
        if (playlist == null) {
            return false;
        }

        if (playlist.current != null) {
            trackPlayDuration(playlist.current.storyId, curPos, playlist.current.columnType);
            if (isComplete) {
                trackPlayFinish(playlist.current.storyId, playlist.current.columnType);
            }
        }

        // A null or placeholder next marks the end of the list, so playback does not advance and
        // the method returns false.
        if (playlist.next == null || MusicStoryBean.isEmptyStory(playlist.next)) {
            if (isComplete && pausedByUser) {
                resumeIfPausedByUser();
            }
            return false;
        }
        // On a natural completion with the scheduler armed, tryFinish runs the finish task and
        // returns false, so the player stays on the finished story. When not armed, it returns
        // true and advancing continues.
        if (isComplete && !SleepScheduler.getInstance().tryFinish()) {
            return false;
        }

        DataBean d = new DataBean();
        d.current = playlist.next;
        // Mirrors playPreviousFrom: the old current becomes prev, and next is filled in by the
        // story info response.
        d.prev = playlist.current;
        playlist = d;
        stopPlayback();

        if (playlist.current != null) {
            togglePlayback();
            requestStoryInfo(playlist.current);
            if (listener != null) {
                // Forward moves report onStoryUpdated, while backward moves report onStoryLoaded.
                listener.onStoryUpdated(playlist.current);
            }
        }
        return true;
    }

    /*
     *  接口操作----------------------------------------------------------------------------
     */
    public void loadStory(long storyId, long albumId) {
        requestStoryInfo(storyId, albumId);
    }

    private void requestStoryInfo(MusicStory current) {
        requestStoryInfo(current.storyId, current.albumId);
    }

    /**
     * The playlist is applied only when the JSON parses and reports success; anything else reports
     * a load failure. Transport failures also report one, except after the user has paused.
     */
    private void requestStoryInfo(long storyId, long albumId) {
        storyRequester.requestStory(storyId, albumId, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String json) {
                MusicStoryBean parsed = (MusicStoryBean) GsonUtil.fromJson2(json, MusicStoryBean.class);
                if (parsed != null && parsed.isSuccess()) {
                    applyPlaylist(parsed.data);
                } else {
                    if (listener != null) {
                        listener.onLoadFailed();
                    }
                }

            }

            @Override
            public void onFailure(int id, Throwable error) {
                if (!pausedByUser && listener != null) {
                    listener.onLoadFailed();
                }

            }
        });
    }

    public void applyPlaylist(DataBean data) {
        // A missing next becomes the empty-story placeholder, which playNextFrom and isAtEnd treat
        // as the end of the list.
        if (data.next == null) {
            data.next = MusicStoryBean.obtainEmptyStory();
        }
        PlayerListener loadedListener = null;
        // Captured before the update, so onPrepare goes out for each response received while
        // firstPlay is set, even when the response is not applied.
        if (firstPlay) loadedListener = listener;
        // The first response is always taken. Later ones are taken only when they describe the
        // story already current, so a late reply for a story the user has left is dropped.
        if (playlist == null || playlist.current.storyId == data.current.storyId) {
            playlist = data;
            if (listener != null) {
                listener.onStoryChanged(playlist.current, playlist.next);
            }
        }
        if (loadedListener != null) {
            loadedListener.onPrepare();
        }

    }

    public void seekTo(float percent, boolean isSeek) {
        // Seeking is skipped while the service is idle or completed.
        if (audioService != null && !isServiceActive()) {
            audioService.seekTo(percent, isSeek);
        }
    }

    private boolean isServiceActive() {
        return audioService != null && (audioService.isIdle() || audioService.isCompleted());
    }

    public MusicStory getCurrentStory() {
        return playlist == null ? null : playlist.current;
    }

    /**
     * The service is stopped only when it is idle or completed, so a playing service keeps playing
     * here.
     */
    public void pauseByUser() {
        pausedByUser = true;
        pauseServiceIfActive();
    }

    /**
     * The flag is static, so after this no StoryPlayer asks for Wi-Fi confirmation again.
     */
    public void dismissWifiConfirm() {
        wifiConfirm.consume();
    }

    public boolean isAtEnd() {
        return playlist != null && MusicStoryBean.isEmptyStory(playlist.next);
    }

    /*
     *  内部使用的逻辑
     */
    private void pauseServiceIfActive() {
        if (audioService != null
                && (audioService.isIdle() || audioService.isCompleted())) {
            audioService.stopPlayback();
        }
    }

    private void resumeIfPausedByUser() {
        if (pausedByUser) {
            pauseServiceIfActive();
        }
    }

    private void trackPlayTimes(long id, int audioSource) {
        if (audioService != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("storyid", String.valueOf(id));
            params.put("play_type", String.valueOf(audioSource));
            EventTracker.onEvent(audioService, R.string.event_story_play_times, params);
        }

        if (audioService != null && playlist != null && playlist.current != null) {
            String rid = playlist.current.rid;
            statsSink.reportPlay(audioService.getApplicationContext(), rid);
        }
    }

    private void trackPlayDuration(long id, long progress, int audioSource) {
        if (audioService != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("storyid", String.valueOf(id));
            // The position is sent divided by 1000 and truncated, so 95400 becomes "95".
            params.put("duration", String.valueOf(progress / 1000));
            params.put("play_type", String.valueOf(audioSource));
            EventTracker.onEvent(audioService, R.string.event_story_play_duration, params);
        }
    }

    private void trackPlayFinish(long id, int audioSource) {
        if (audioService != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("storyid", String.valueOf(id));
            params.put("play_type", String.valueOf(audioSource));
            EventTracker.onEvent(audioService, R.string.event_story_play_finish, params);

            if (audioService != null && playlist != null && playlist.current != null) {
                String rid = playlist.current.rid;
                statsSink.reportDuration(audioService.getApplicationContext(), rid);
            }
        }
    }

    public void reportPlayToggle(boolean isGo) {
        // When isGo is true, this records a pause click and reports the listened duration; when
        // false, it records only a play click.
        reportStoryEvent(isGo ? R.string.event_story_play_pause_click : R.string.event_story_play_play_click);

        if (audioService != null && playlist != null && playlist.current != null) {
            String rid = playlist.current.rid;
            if (isGo) {
                statsSink.reportDuration(audioService.getApplicationContext(), rid);
            }
        }
    }

    public void reportPreviousClick() {
        reportStoryEvent(R.string.event_story_play_pre_click);
    }

    public void reportNextClick() {
        reportStoryEvent(R.string.event_story_play_next_click);
    }

    public void reportProgressChange() {
        reportStoryEvent(R.string.event_story_play_progress_change);
    }

    public void reportCommentClick() {
        reportStoryEvent(R.string.event_story_play_comment_click);
    }

    private void reportStoryEvent(int res) {
        if (audioService == null || playlist == null || playlist.current == null) {
            return;
        }
        int playType = playlist.current.columnType;
        HashMap<String, String> params = new HashMap<>();
        params.put("play_type", String.valueOf(playType));
        EventTracker.onEvent(audioService, res, params);
    }

    /**
     * The flag is static, so every player shares it, and it starts out true.
     */
    static class WifiConfirmState {
        private static boolean confirmed = true;

        boolean isConfirmed() {
            return confirmed;
        }

        void consume() {
            confirmed = false;
        }
    }

    /**
     * onPrepare comes only from applyPlaylist while firstPlay is set. onCommentRequested comes
     * when the Wi-Fi gate blocks play or resume. onReloadRequested comes when audio completes with
     * a listener attached.
     */
    public interface PlayerListener {

        void onPrepare();// 仅首次状态回调

        void onStoryUpdated(MusicStory musicStory);

        void onStoryChanged(MusicStory current, MusicStory next);

        void onProgress(int percent, int duration);

        void onLoadFailed();

        void onStoryLoaded(MusicStory next);

        void onPlaying();

        void onPaused();

        void onBuffering();

        void onStopped();

        void onReloadRequested();

        void onPlayEnded();

        void onProgressDragStart();

        void onCommentRequested();

    }
}
