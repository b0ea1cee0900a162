package com.ralvodor.sharelibrary.audio;

/**
 * What AudioService reports to its player: playback state, progress, and the notification's
 * control buttons (play, pause, previous, next, stop).
 */
public interface AudioStateListener {

    void onPreparing();

    void onStarted();

    void onPaused();

    void onStopped();

    void onCompleted(int duration);

    void onError();

    void onProgress(int position, int duration);

    void onPlayAction();

    void onPauseAction();

    void onPrevAction();

    void onNextAction();

    void onStopAction();
}
