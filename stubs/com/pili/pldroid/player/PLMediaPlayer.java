/*
 * Stand-in for Qiniu PLDroidPlayer (com.pili.pldroid.player), which no registry serves. There is
 * no decoder or network stream here: the view keeps the path and options it is given and plays
 * nothing; a missing path is reported to the error listener as the SDK does (-2, invalid URI).
 */
package com.pili.pldroid.player;

public class PLMediaPlayer {

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer player, int what, int extra);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer player, int errorCode);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer player);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(PLMediaPlayer player, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(PLMediaPlayer player);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(PLMediaPlayer player, int width, int height, int videoSar, int videoDen);
    }
}
