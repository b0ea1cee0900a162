/*
 * Stand-in for Qiniu PLDroid MediaStreaming (com.qiniu.pili.droid.streaming), which no registry
 * serves: there is no camera, encoder or RTMP server here, so the manager keeps the settings it is
 * given and reports the state changes a session goes through, without pushing any media.
 */
package com.qiniu.pili.droid.streaming;

public enum StreamingState {
    PREPARING, READY, CONNECTING, STREAMING, SHUTDOWN, IOERROR, DISCONNECTED, UNKNOWN,
    SENDING_BUFFER_EMPTY, SENDING_BUFFER_FULL, AUDIO_RECORDING_FAIL, INVALID_STREAMING_URL,
    UNAUTHORIZED_STREAMING_URL
}
