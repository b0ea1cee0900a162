/*
 * Stand-in for Qiniu PLDroidPlayer (com.pili.pldroid.player), which no registry serves. There is
 * no decoder or network stream here: the view keeps the path and options it is given and plays
 * nothing; a missing path is reported to the error listener as the SDK does (-2, invalid URI).
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;

public class PLVideoView extends FrameLayout implements IMediaController.MediaPlayerControl {

    private static final int ERROR_CODE_INVALID_URI = -2;

    private String videoPath;
    private AVOptions options;
    private int aspectRatio;
    private boolean playing;
    private long position;
    private View coverView, bufferingIndicator;
    private IMediaController controller;
    private PLMediaPlayer.OnErrorListener errorListener;

    public PLVideoView(Context context) {
        super(context);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCoverView(View view) {
        this.coverView = view;
    }

    public void setBufferingIndicator(View view) {
        this.bufferingIndicator = view;
    }

    /**
     * These five setters drop their listener, so no info, size, buffering, completion or seek
     * event is ever delivered, unlike the SDK, which calls them during playback.
     */
    public void setOnInfoListener(PLMediaPlayer.OnInfoListener listener) {
    }

    public void setOnVideoSizeChangedListener(PLMediaPlayer.OnVideoSizeChangedListener listener) {
    }

    public void setOnBufferingUpdateListener(PLMediaPlayer.OnBufferingUpdateListener listener) {
    }

    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener listener) {
    }

    public void setOnSeekCompleteListener(PLMediaPlayer.OnSeekCompleteListener listener) {
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
        this.position = 0;
    }

    public void setDisplayAspectRatio(int ratio) {
        this.aspectRatio = ratio;
    }

    public int getDisplayAspectRatio() {
        return aspectRatio;
    }

    public void setMediaController(IMediaController controller) {
        this.controller = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
        }
    }

    @Override
    public void start() {
        if (TextUtils.isEmpty(videoPath)) {
            if (errorListener != null) {
                errorListener.onError(null, ERROR_CODE_INVALID_URI);
            }
            return;
        }
        // With a path set, only the playing flag changes; no stream is opened or decoded, unlike
        // the SDK.
        playing = true;
    }

    @Override
    public void pause() {
        playing = false;
    }

    public void stopPlayback() {
        playing = false;
        position = 0;
    }

    @Override
    public long getDuration() {
        // Fixed at 0, unlike the SDK, which gives the length of the opened stream.
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return position;
    }

    @Override
    public void seekTo(long position) {
        this.position = Math.max(0, position);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }
}
