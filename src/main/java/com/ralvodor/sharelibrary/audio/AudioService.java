/*
 * Plays one streamed audio URL at a time through a single MediaPlayer and keeps its own coarse
 * state (idle, loading, playing, paused) beside it. A bound client calls play, which resets and
 * prepares the player asynchronously. onPrepared then calls startPlayback, which starts only if
 * audio focus is granted. While the player runs, a Handler task reports the position to the
 * AudioStateListener every 200 ms. Control broadcasts are passed to the listener as actions, focus
 * changes pause or resume through AudioFocusHelper, and a ClassSelectEvent on the bus stops
 * playback and the service.
 */
package com.ralvodor.sharelibrary.audio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvodor.event.ClassSelectEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.util.AppLogger;

/**
 * 音频播放服务
 */
public class AudioService extends Service implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = AudioService.class.getSimpleName();
    /**
     * State values for the state field; only setIdle, setLoading, setPlaying and setPaused assign
     * them.
     */
    private static final int STATE_IDLE = -1;
    private static final int STATE_LOADING = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;

    /**
     * Returns the service object itself, so callers reach its public methods directly; onBind
     * creates a new binder for each bind.
     */
    public class LocalBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

    AudioFocusHelper focusHelper;
    BroadcastReceiver controlReceiver;
    MediaPlayer mediaPlayer;
    Handler handler;
    String url;
    String title;
    int state = STATE_IDLE;
    AudioStateListener listener;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.register(this);
        handler = new Handler();


        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);

        // resumeAudio restarts only a paused player, and pauseAudio resets a loading one rather
        // than pausing it, since a player still preparing has not started.
        focusHelper = new AudioFocusHelper(this, new AudioFocusHelper.FocusCallback() {
            @Override
            public void resumeAudio() {
                if (isPaused()) {
                    startPlayback();
                }
            }

            @Override
            public void pauseAudio() {
                if (isLoading()) {
                    // The reset drops the pending asynchronous prepare, so onPrepared does not
                    // start playback after focus was lost.
                    resetIfIdle();
                } else if (isPlaying()) {
                    pausePlayback();
                }
            }

            @Override
            public boolean isActive() {
                return isLoading() || isPlaying();
            }
        });

        controlReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioBroadcaster.PLAY_ACTION);
        filter.addAction(AudioBroadcaster.PAUSE_ACTION);
        filter.addAction(AudioBroadcaster.PREV_ACTION);
        filter.addAction(AudioBroadcaster.NEXT_ACTION);
        filter.addAction(AudioBroadcaster.STOP_ACTION);
        // Registered here and unregistered in onDestroy; the two must stay paired.
        registerReceiver(controlReceiver, filter);

        AppLogger.logError(TAG, "Audio server created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);

        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;

        focusHelper.abandonFocus();

        unregisterReceiver(controlReceiver);

        // progressTask reposts itself, so it keeps running until removed here.
        handler.removeCallbacks(progressTask);

        AppLogger.logError(TAG, "Audio server destroyed");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        AppLogger.logError(TAG, "Audio server bind");
        return new LocalBinder();
    }


    /**
     * Any ClassSelectEvent posted while this service is registered stops playback and the service.
     */
    public void onEvent(ClassSelectEvent event) {
        stopPlayback();
    }

    /**
     * The listener is told first; the player is paused only in the playing or paused states, where
     * it has started, then it is reset to idle before stopSelf.
     */
    public void stopPlayback() {
        if (listener != null) listener.onStopped();
        if (isPlaying() || isPaused()) mediaPlayer.pause();
        resetIfIdle();
        stopSelf();
    }

    /**
     * Resets whenever the state is not idle, then marks it idle; calling it again has no effect.
     */
    public void resetIfIdle() {
        if (!isIdle()) {
            mediaPlayer.reset();
            setIdle();
        }
    }

    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    public void setIdle() {
        state = STATE_IDLE;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        startPlayback();
    }

    /**
     * If focus is denied, nothing starts and the state stays as it was, for example loading after
     * onPrepared.
     */
    public void startPlayback() {
        if (focusHelper.requestFocus()) {
            mediaPlayer.start();
            setPlaying();

            // 更新进度任务
            handler.post(progressTask);

            // 通知listener
            if (listener != null) {
                listener.onStarted();
            }
        }
    }

    public void setPlaying() {
        state = STATE_PLAYING;
    }

    /**
     * Order matters: reset clears the previous track before setDataSource, and prepareAsync later
     * triggers onPrepared. If any step throws, for example on a bad URL, the state goes to idle
     * and the listener gets onError.
     */
    public void play(String url, String title) {
        try {
            this.title = title;
            this.url = url;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            setLoading();

            // 终止进度任务
            handler.removeCallbacks(progressTask);

        } catch (Exception e) {
            e.printStackTrace();
            setIdle();

            // 通知listener
            if (listener != null) {
                listener.onError();
            }
        }
    }

    public void setLoading() {
        state = STATE_LOADING;

        // 通知listener
        if (listener != null) {
            listener.onPreparing();
        }
    }

    /**
     * The state stays as it is here; the listener gets the track duration in milliseconds.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) listener.onCompleted(mp.getDuration());
    }

    /**
     * Callers check isPlaying first, because the player is paused without a state check.
     */
    public void pausePlayback() {
        mediaPlayer.pause();
        setPaused();

        // 通知listener
        if (listener != null) listener.onPaused();

        // 终止进度任务
        handler.removeCallbacks(progressTask);
    }

    public void setPaused() {
        state = STATE_PAUSED;
    }

    public void setListener(AudioStateListener listener) {
        this.listener = listener;
    }

    /**
     * position is a fraction of the duration: with 180000 ms and 0.5, the target is 90000. When
     * not touched, that value is only reported, without seeking; when touched, the player seeks
     * and reports its actual position.
     */
    public void seekTo(float position, boolean touched) {
        int totalTime = mediaPlayer.getDuration();
        if (!touched) {
            if (listener != null) listener.onProgress((int) (totalTime * position), totalTime);
        } else {
            mediaPlayer.seekTo((int) (totalTime * position));
            if (listener != null)
                listener.onProgress(mediaPlayer.getCurrentPosition(), totalTime);
        }
    }

    public boolean isLoading() {
        return state == STATE_LOADING;
    }

    /**
     * Outside playing and paused this returns 0, so an idle or preparing player is never queried.
     */
    public int getCurrentPosition() {
        return isPlaying() || isPaused() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    /** The state stays PLAYING after completion (see onCompletion): completed is PLAYING with a stopped player. */
    public boolean isCompleted() {
        return isPlaying() && !mediaPlayer.isPlaying();
    }

    public int getDuration() {
        return isPlaying() || isPaused() ? mediaPlayer.getDuration() : 0;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Does nothing without a listener, and only forwards each action; it never drives the player
     * itself.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                String action = intent.getAction();
                if (TextUtils.equals(action, AudioBroadcaster.PLAY_ACTION)) {
                    listener.onPlayAction();
                } else if (TextUtils.equals(action, AudioBroadcaster.PAUSE_ACTION)) {
                    listener.onPauseAction();
                } else if (TextUtils.equals(action, AudioBroadcaster.PREV_ACTION)) {
                    listener.onPrevAction();
                } else if (TextUtils.equals(action, AudioBroadcaster.NEXT_ACTION)) {
                    listener.onNextAction();
                } else if (TextUtils.equals(action, AudioBroadcaster.STOP_ACTION)) {
                    listener.onStopAction();
                }
            }
        }
    }

    /**
     * Reposts itself every 200 ms whether or not audio is playing, and reports only while the
     * player is actually playing. It stops only through removeCallbacks in play, pausePlayback and
     * onDestroy.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {
                if (listener != null)
                    listener.onProgress(mediaPlayer.getCurrentPosition(),
                            mediaPlayer.getDuration());
            }
            // 重新执行任务
            handler.postDelayed(this, 200L);
        }
    };
}
