/*
 * Plays voice messages through a single MediaPlayer, one at a time, and reports progress to the
 * listener on the main thread. play first notes whether the requested id is the one playing, then
 * stops the current player, so asking for the same message again only ends it. While a player
 * exists, the tick reposts itself every 300 ms with the elapsed percent. stop cancels the tick,
 * frees the player and reports 100, whether playback ended, was replaced or failed after the
 * player was made.
 */
package com.ralvodor.module.chatting.helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays one voice message at a time and tells its listener how far it got (percent, every
 * 300 ms, 100 at the end).
 */
public class VoicePlayer {

    public interface PlayListener {
        void onProgress(int percent);

        void onComplete(int position);
    }

    private final Context context;
    private final PlayListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private String playingId;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                int duration = player.getDuration();
                // Capped at 99 so that 100 comes only from stop, and a zero or unknown duration
                // gives 0. Example: 4500 ms into 6000 ms gives 4500*100/6000 = 75.
                listener.onProgress(duration <= 0 ? 0 : Math.min(99, player.getCurrentPosition() * 100 / duration));
                handler.postDelayed(this, 300);
            }
        }
    };

    public VoicePlayer(Context context, PlayListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Plays the file; playing the message that is playing stops it instead. */
    public void play(String messageId, String path, int length) {
        // Read before stop, which clears playingId; a null id never counts as the same message.
        boolean same = messageId != null && messageId.equals(playingId);
        stop();
        if (same) {
            return;
        }
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Stop runs first, so by the time onComplete is heard the listener has already
                    // got 100 and the player is released.
                    stop();
                    listener.onComplete(0);
                }
            });
            playingId = messageId;
            player.start();
            handler.post(tick);
        } catch (Exception e) {
            // A failure while setting up releases any player already made and clears the id; 100
            // is reported only if the player had been created.
            stop();
        }
    }

    public void stop() {
        handler.removeCallbacks(tick);
        if (player != null) {
            try {
                // Stopping can throw in some player states; the error is ignored so that release
                // still runs.
                player.stop();
            } catch (Exception ignored) {
            }
            player.release();
            player = null;
            listener.onProgress(100);
        }
        playingId = null;
    }

    public void release() {
        stop();
    }
}
