package com.ralvodor.module.chatting.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Records the voice message of one chat with the IM SDK's recorder. The handler hears the sound
 * level while recording; stopAndGetStatus gives the length in seconds, or -1011 when nothing
 * could be recorded (no microphone permission).
 */
public class VoiceRecorder {
    private final Context context;
    private final String chatId;
    private Handler handler;
    private com.easemob.util.VoiceRecorder recorder;

    public VoiceRecorder(Context context, Handler handler, String chatId) {
        this.context = context;
        this.chatId = chatId;
        this.handler = handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
        this.recorder = null;
    }

    public void start() {
        if (recorder == null) {
            recorder = new com.easemob.util.VoiceRecorder(handler != null ? handler : new Handler(Looper.getMainLooper()));
        }
        recorder.startRecording(null, chatId, context);
    }

    /** Drops the recording. */
    public void stop() {
        if (recorder != null) {
            recorder.discardRecording();
        }
    }

    public int stopAndGetStatus() {
        if (recorder == null || recorder.getVoiceFilePath() == null) {
            return -1011;
        }
        return recorder.stopRecoding();
    }

    public String getOutputPath() {
        return recorder == null ? null : recorder.getVoiceFilePath();
    }

    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }
}
