/*
 * Turns system audio focus changes for the music stream into FocusCallback calls and volume
 * changes. requestFocus must be granted before playback starts, and abandonFocus gives focus back.
 * A short loss that allows ducking halves the stream volume and remembers the old value. A short
 * loss pauses active playback and sets pausedByFocus, so regaining focus resumes it. A long loss
 * pauses without that flag, so playback is not resumed automatically. The savedVolume and
 * pausedByFocus fields carry state from one focus change to the next.
 */
package com.ralvodor.sharelibrary.audio;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    /**
     * isActive decides whether a short focus loss is acted on at all; the pause and resume calls
     * are made only through the null-checked helpers below.
     */
    public interface FocusCallback {
        void resumeAudio();

        void pauseAudio();

        boolean isActive();
    }

    AudioManager audioManager;
    FocusCallback callback;
    /**
     * Set only when a short loss pauses active playback and cleared on the next gain, so a pause
     * caused by a long loss or by the user is never undone here.
     */
    boolean pausedByFocus = false;
    /**
     * Stream volume from before ducking; 0 means nothing was ducked. It is kept after restoring.
     */
    int savedVolume;

    public AudioFocusHelper(Context context, FocusCallback callback) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.callback = callback;
    }

    /**
     * Returns true only for AUDIOFOCUS_REQUEST_GRANTED; a denied or delayed request returns false,
     * and the caller must not start playback.
     */
    public boolean requestFocus() {
        int result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonFocus() {
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // 暂时失去音频焦点，但可以降低音量继续播放
                // 记下当前音量并减半
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Ducks only while playback is active and audible; with integer division, a volume
                // of 7 is saved as 7 and lowered to 3.
                if (canResume() && currentVolume > 0) {
                    savedVolume = currentVolume;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            savedVolume / 2,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // 暂时失去音频焦点
                // 应暂停音频播放
                if (canResume()) {
                    pausedByFocus = true;
                    pauseCallback();
                }
                break;
            // Pauses even when not active and leaves pausedByFocus unset, so a later gain will not
            // resume playback.
            case AudioManager.AUDIOFOCUS_LOSS:
                // 已失去音频焦点很长时间
                // 暂停音频播放
                pauseCallback();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                // 获得音频焦点
                // 恢复因失去焦点而暂停的播放，并恢复被降低的音量
                if (pausedByFocus) {
                    pausedByFocus = false;
                    resumeCallback();
                }

                int newVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Restores only if the volume still equals the ducked value: with 7 saved and 3
                // set, a gain at 3 goes back to 7, but if the user moved it to 5 it stays at 5.
                if (savedVolume > 0 && newVolume == savedVolume / 2) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            savedVolume,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                break;
        }
    }

    private void resumeCallback() {
        if (callback != null) {
            callback.resumeAudio();
        }
    }

    private void pauseCallback() {
        if (callback != null) {
            callback.pauseAudio();
        }
    }

    /**
     * Without a callback nothing is active, so neither ducking nor the short-loss pause happens.
     */
    private boolean canResume() {
        return callback != null && callback.isActive();
    }

}
