/*
 * Plays voice messages one at a time across all rows. The static fields name the playing message
 * and its listener, so a tap on any row can stop the current playback before deciding whether to
 * start its own. playVoice prepares and starts a MediaPlayer. stopPlaying, reached by a tap or on
 * completion, releases the player, resets the shared state and refreshes the list.
 */
package easemob.ext.chat;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

/**
 * A tap on a voice message of the old chat list: plays its file (a second tap, or a tap on
 * another voice message, stops the one playing). A received message is marked listened and its
 * unread dot hidden. Only one plays at a time: isPlaying and currentListener tell which.
 */
public class VoicePlayClickListener implements View.OnClickListener {

    public static boolean isPlaying;
    public static VoicePlayClickListener currentListener;
    /**
     * Static so that a fresh listener for the same message, made when its row is bound again,
     * still counts as the one playing.
     */
    private static String playingMsgId;

    private final EMMessage message;
    private final ImageView unreadIcon;
    private final ProgressListener progressListener;
    private final BaseAdapter adapter;
    private MediaPlayer player;

    public VoicePlayClickListener(EMMessage message, ImageView voiceIcon, ImageView unreadIcon, ProgressListener progressListener,
                                  BaseAdapter adapter, Activity activity, String to) {
        this.message = message;
        this.unreadIcon = unreadIcon;
        this.progressListener = progressListener;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Computed before stopping, because stopPlaying clears playingMsgId. Tapping A while A
        // plays: same is true, A stops and nothing restarts. Tapping B instead: A stops and B
        // starts.
        boolean same = isPlaying && message.getMsgId().equals(playingMsgId);
        if (isPlaying && currentListener != null) {
            currentListener.stopPlaying();
        }
        if (!same) {
            playVoice(((VoiceMessageBody) message.getBody()).getLocalUrl());
        }
    }

    private void playVoice(String path) {
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            player = null;
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
            }
        });
        // The shared state is set before start so that a later tap on any row sees this message as
        // playing.
        isPlaying = true;
        currentListener = this;
        playingMsgId = message.getMsgId();
        player.start();
        if (progressListener != null) {
            progressListener.onProgress(0);
        }
        if (message.direct == EMMessage.Direct.RECEIVE && !message.isListened()) {
            EMChatManager.getInstance().setMessageListened(message);
            if (unreadIcon != null) {
                unreadIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void stopPlaying() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        isPlaying = false;
        currentListener = null;
        playingMsgId = null;
        if (progressListener != null) {
            progressListener.onProgress(100);
        }
        // Makes the list bind its rows again once playback ends, whether through a tap or
        // completion.
        adapter.notifyDataSetChanged();
    }

    /** Playback progress of the message, 0 to 100. */
    public interface ProgressListener {
        void onProgress(int percent);
    }
}
