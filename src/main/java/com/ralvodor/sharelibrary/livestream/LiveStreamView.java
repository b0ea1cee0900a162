/*
 * Operations a live stream player view exposes: title, subtitle and cover, play, mute, pause and
 * seek control, share and control overlays, loading and error states, full-screen switching and
 * release.
 */
package com.ralvodor.sharelibrary.livestream;

public interface LiveStreamView {
    void setTitle(String title);

    void setSubtitle(String subtitle);

    void setPlaying(boolean play);

    void show();

    void hide();

    long getPosition();

    void setMuted(boolean mute);

    void setEventListener(LiveStreamEventListener listener);

    void showShare();

    void retry();

    void showControls();

    String getRoomId();

    void setCoverUrl(String coverUrl);

    void hideControls();

    boolean isShareVisible();
    
    void seekTo(long position);

    boolean isFullScreen();

    boolean isLoading();

    void showError();

    void enterFullScreen();

    void exitFullScreen();

    void release();

    void pause();
    
    void resume();
}
