/* Stand-in for iFlytek MSC text-to-speech (com.iflytek.cloud, a vendor jar): see SpeechSynthesizer. */
package com.iflytek.cloud;

public interface InitListener {
    /** 0 (ErrorCode.SUCCESS) when the engine is ready. */
    void onInit(int code);
}
