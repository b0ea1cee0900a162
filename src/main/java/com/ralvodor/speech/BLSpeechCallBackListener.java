package com.ralvodor.speech;

import android.os.Bundle;

import com.iflytek.cloud.SynthesizerListener;

/**
 * The speech callbacks a screen cares about (onSpeakBegin, onCompleted); the others are empty.
 */
public abstract class BLSpeechCallBackListener implements SynthesizerListener {

    @Override
    public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
    }

    @Override
    public void onSpeakPaused() {
    }

    @Override
    public void onSpeakResumed() {
    }

    @Override
    public void onSpeakProgress(int percent, int beginPos, int endPos) {
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }
}
