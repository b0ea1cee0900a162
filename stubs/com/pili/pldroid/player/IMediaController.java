/*
 * Stand-in for Qiniu PLDroidPlayer (com.pili.pldroid.player), which no registry serves. There is
 * no decoder or network stream here: the view keeps the path and options it is given and plays
 * nothing; a missing path is reported to the error listener as the SDK does (-2, invalid URI).
 */
package com.pili.pldroid.player;

import android.view.View;

public interface IMediaController {

    interface MediaPlayerControl {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long position);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();
    }

    void setMediaPlayer(MediaPlayerControl player);

    void show();

    void show(int timeout);

    void hide();

    boolean isShowing();

    void setEnabled(boolean enabled);

    void setAnchorView(View view);
}
