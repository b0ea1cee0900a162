/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob.util): records a voice message (AMR, through
 * MediaRecorder) into the app's files, and reports the sound level (0..13) to the handler
 * every 100 ms while it records.
 */
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;

public class VoiceRecorder {
    private final Handler handler;
    private MediaRecorder recorder;
    private boolean recording;
    private long startTime;
    private String voiceFilePath;
    private String voiceFileName;
    private File file;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    public String startRecording(String base, String toChatUsername, Context context) {
        file = null;
        try {
            if (recorder != null) {
                recorder.release();
            }
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(8000);
            recorder.setAudioEncodingBitRate(64);
            voiceFileName = getVoiceFileName(toChatUsername);
            File dir = new File(context.getFilesDir(), "voice");
            dir.mkdirs();
            file = new File(dir, voiceFileName);
            voiceFilePath = file.getAbsolutePath();
            // The AMR header the recorder writes first (a device's recorder writes over it).
            FileOutputStream header = new FileOutputStream(file);
            header.write("#!AMR\n".getBytes("US-ASCII"));
            header.close();
            recorder.setOutputFile(voiceFilePath);
            recorder.prepare();
            recording = true;
            recorder.start();
        } catch (Exception e) {
            recording = false;
            return null;
        }
        startTime = SystemClock.elapsedRealtime();
        new Thread("voice-level") {
            @Override
            public void run() {
                while (recording) {
                    try {
                        int level = recorder.getMaxAmplitude() * 13 / 0x7FFF;
                        handler.sendMessage(handler.obtainMessage(Math.max(0, Math.min(13, level))));
                        Thread.sleep(100);
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }.start();
        return voiceFilePath;
    }

    public void discardRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception ignored) {
            }
            recorder.release();
            recorder = null;
            if (file != null && file.exists() && !file.isDirectory()) {
                file.delete();
            }
            recording = false;
        }
    }

    /** Stops and returns the length in seconds; -1011 (EMError.INVALID_FILE) when nothing was recorded. */
    public int stopRecoding() {
        if (recorder == null) {
            return 0;
        }
        recording = false;
        try {
            recorder.stop();
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            return -1011;
        }
        recorder.release();
        recorder = null;
        if (file == null || !file.exists() || !file.isFile()) {
            return -1011;
        }
        return (int) (SystemClock.elapsedRealtime() - startTime) / 1000;
    }

    public boolean isRecording() {
        return recording;
    }

    public String getVoiceFilePath() {
        return voiceFilePath;
    }

    public String getVoiceFileName(String uid) {
        return uid + System.currentTimeMillis() + ".amr";
    }
}
