/*
 * VideoView that fills whatever size its parent gives and plays a muted video from a path.
 * playVideo sets the source, registers preparation and error listeners, then starts playback. The
 * background is cleared once the first frame renders, and playback errors are sent to
 * CrashReporter.
 */
package com.ralvodor.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.ralvodor.crash.CrashReporter;

public class BLVideoView extends VideoView {

    /************************* Constructor ************************/

    private static final String TAG = "BLVideoView";

    public BLVideoView(Context context) {
        super(context);
    }

    public BLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BLVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /************************* Override ************************/

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with a minimum of 0 returns the spec size for exact or at-most specs and
        // 0 for unspecified, so the video's own aspect ratio never affects the view's size.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /************************* Method ************************/

    public void playVideo(String url) {
        this.setVideoPath(url);
        this.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(0, 0);//初始化静音
                //视频开始播放时，取消黑色背景
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // Only the first-frame event clears the background; every info event is
                        // reported as handled.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            setBackgroundColor(Color.TRANSPARENT);
                        }
                        return true;
                    }
                });
            }
        });

        //视频异常错误监听
        this.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                CrashReporter.report(new Exception("splash video onError->what=" + what + " extra=" + extra));
                // Returning true marks the error as handled, so the completion listener is not
                // called for it.
                return true;
            }
        });

        this.start();
    }
}
