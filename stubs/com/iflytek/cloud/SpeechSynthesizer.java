/*
 * Stand-in for iFlytek MSC text-to-speech (com.iflytek.cloud, a vendor jar that no registry
 * serves). It speaks through Android's TextToSpeech engine: speed, pitch and volume (0-100, 50 is
 * normal) and the stream type are applied, and the listener gets begin and completion.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    private static SpeechSynthesizer instance;

    private final TextToSpeech tts;
    private final Map<String, String> params = new HashMap<>();
    private SynthesizerListener listener;
    private boolean speaking;

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (initListener != null) {
                    initListener.onInit(status == TextToSpeech.SUCCESS ? 0 : 21001);
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                if (listener != null) {
                    listener.onSpeakBegin();
                }
            }

            @Override
            public void onDone(String utteranceId) {
                speaking = false;
                if (listener != null) {
                    listener.onCompleted(null);
                }
            }

            @Override
            public void onError(String utteranceId) {
                speaking = false;
                if (listener != null) {
                    listener.onCompleted(new SpeechError(20999, "speech failed"));
                }
            }
        });
    }

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        instance = new SpeechSynthesizer(context, listener);
        return instance;
    }

    public static SpeechSynthesizer getSynthesizer() {
        return instance;
    }

    /**
     * Only speed and pitch take effect at once, with value/50 as the Android rate, so 50 gives 1.0
     * and 100 gives 2.0; a missing or non-numeric value counts as 50. Volume and stream type are
     * only read by startSpeaking. Other keys, such as the voice name or engine type, are stored
     * but never reach TextToSpeech.
     */
    public boolean setParameter(String key, String value) {
        params.put(key, value);
        if (SpeechConstant.SPEED.equals(key)) {
            tts.setSpeechRate(number(value, 50) / 50f);
        } else if (SpeechConstant.PITCH.equals(key)) {
            tts.setPitch(number(value, 50) / 50f);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    /**
     * Volume maps as value/100, so an unset volume gives 1.0. An unset or non-numeric stream type
     * gives 3, Android's music stream. QUEUE_FLUSH drops any utterance still queued. If speak
     * fails, 20999 is returned without calling the listener.
     */
    public int startSpeaking(String text, SynthesizerListener listener) {
        this.listener = listener;
        Bundle b = new Bundle();
        b.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, number(params.get(SpeechConstant.VOLUME), 100) / 100f);
        b.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, number(params.get(SpeechConstant.STREAM_TYPE), 3));
        speaking = true;
        int r = tts.speak(text, TextToSpeech.QUEUE_FLUSH, b, "utterance-" + System.nanoTime());
        if (r != TextToSpeech.SUCCESS) {
            speaking = false;
            return 20999;
        }
        return 0;
    }

    public void stopSpeaking() {
        speaking = false;
        tts.stop();
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public boolean destroy() {
        tts.shutdown();
        return true;
    }

    private static int number(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
