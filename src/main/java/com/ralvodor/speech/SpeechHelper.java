/*
 * Wraps one iFlytek speech synthesizer and its listener, both held in static fields, so every
 * caller speaks through the same instance. initUtility first registers the app id and engine mode
 * with the SDK, and initSynthesizer then creates the synthesizer and applies the default voice
 * settings. The remaining methods act on that shared instance, and each does nothing (or reports
 * not speaking) while the synthesizer is still null.
 */
package com.ralvodor.speech;

import android.content.Context;

import com.ralvodor.util.AppLogger;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

/**
 * 讯飞语音合成工具类
 */
public class SpeechHelper {

	private static final String appId = "YOUR_IFLYTEK_APP_ID";
	private static final String voiceName = "xiaoyan";
	/**
	 * Defaults are kept as strings because setParameter takes string values; setSpeed and
	 * setVolume later override speed and volume on the same instance.
	 */
	private static final String defaultSpeed = "55";
	private static final String defaultPitch = "50";
	private static final String defaultVolume = "80";
	private static final String streamType = "3";

	private static SpeechSynthesizer synthesizer;
	private static SynthesizerListener synthesizerListener;

	public static void initUtility(Context context) {
		// Builds the comma-separated key=value form, e.g. appid=<appId>,<ENGINE_MODE
		// key>=<MODE_MSC value>.
		StringBuffer param = new StringBuffer();
		param.append("appid=" + appId);
		param.append(",");
		param.append(SpeechConstant.ENGINE_MODE + "=" + SpeechConstant.MODE_MSC);
		SpeechUtility.createUtility(context, param.toString());
	}

	public static void initSynthesizer(Context context, BLSpeechCallBackListener listener) {
		synthesizerListener = listener;
		// The synthesizer is configured right away; the init callback only logs its result code
		// and does not gate any later call.
		synthesizer = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
			@Override
			public void onInit(int i) {
				AppLogger.logInfo("initSpeechSynthesizer->i=" + i);
			}
		});
		synthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
		synthesizer.setParameter(SpeechConstant.VOICE_NAME, voiceName);

		synthesizer.setParameter(SpeechConstant.SPEED, defaultSpeed);

		synthesizer.setParameter(SpeechConstant.PITCH, defaultPitch);

		synthesizer.setParameter(SpeechConstant.VOLUME, defaultVolume);

		synthesizer.setParameter(SpeechConstant.STREAM_TYPE, streamType);

	}

	public static void setSpeed(int speed) {
		if (synthesizer != null) {
			synthesizer.setParameter(SpeechConstant.SPEED, String.valueOf(speed));
		}
	}

	public static void setVolume(int volume) {
		if (synthesizer != null) {
			synthesizer.setParameter(SpeechConstant.VOLUME, String.valueOf(volume));
		}
	}

	public static void speak(String speakContent) {
		// Both the synthesizer and the listener passed to initSynthesizer are required; otherwise
		// the text is dropped without speaking or logging.
		if (synthesizer != null && synthesizerListener != null) {
			synthesizer.startSpeaking(speakContent, synthesizerListener);
			AppLogger.logInfo("讯飞语音->播读语音:" + speakContent);
		}
	}

	public static void stopSpeaking() {
		if (synthesizer != null) {
			synthesizer.stopSpeaking();
		}
	}

	public static void release() {
		if (synthesizer != null) {
			synthesizer.stopSpeaking();
			synthesizer.destroy();
			AppLogger.logInfo("讯飞语音->TTS release");
		}
	}

	public static boolean isSpeaking() {
		if (synthesizer != null) {
			return synthesizer.isSpeaking();
		}
		return false;
	}
}
