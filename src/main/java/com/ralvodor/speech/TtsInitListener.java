/*
 * Logs whether text-to-speech initialization succeeded, treating result code 0 as success and any
 * other code as failure.
 */
package com.ralvodor.speech;

import com.ralvodor.util.AppLogger;
import com.iflytek.cloud.InitListener;

/**
 * 语音合成初始化结果的日志监听
 */
public class TtsInitListener implements InitListener {
	@Override
	public void onInit(int i) {
		if (i == 0) {
			AppLogger.logInfo("init TTS succee...");
		} else {
			AppLogger.logInfo("Fail to init TTS...");
		}
	}
}
