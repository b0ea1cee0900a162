/*
 * Stand-in for Qiniu PLDroid MediaStreaming (com.qiniu.pili.droid.streaming), which no registry
 * serves: there is no camera, encoder or RTMP server here, so the manager keeps the settings it is
 * given and reports the state changes a session goes through, without pushing any media.
 */
package com.qiniu.pili.droid.streaming;

public enum AVCodecType {
    SW_VIDEO_CODEC, SW_VIDEO_WITH_SW_AUDIO_CODEC, HW_VIDEO_SURFACE_AS_INPUT_WITH_HW_AUDIO_CODEC
}
