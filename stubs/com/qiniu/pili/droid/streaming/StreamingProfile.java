/*
 * Stand-in for Qiniu PLDroid MediaStreaming (com.qiniu.pili.droid.streaming), which no registry
 * serves: there is no camera, encoder or RTMP server here, so the manager keeps the settings it is
 * given and reports the state changes a session goes through, without pushing any media.
 */
package com.qiniu.pili.droid.streaming;

import com.qiniu.android.dns.DnsManager;

import java.net.URI;
import java.net.URISyntaxException;

public class StreamingProfile {

    public enum ENCODING_ORIENTATION { LAND, PORT }

    public enum EncoderRCModes { QUALITY_PRIORITY, BITRATE_PRIORITY }

    public enum BitrateAdjustMode { Auto, Manual, Disable }

    public static class StreamStatusConfig {
        public final int intervalSeconds;

        public StreamStatusConfig(int intervalSeconds) {
            this.intervalSeconds = intervalSeconds;
        }
    }

    public static class SendingBufferProfile {
        public final float lowThreshold, highThreshold, durationLimit;
        public final long lowThresholdTimeout;

        public SendingBufferProfile(float low, float high, float durationLimit, long lowThresholdTimeout) {
            this.lowThreshold = low;
            this.highThreshold = high;
            this.durationLimit = durationLimit;
            this.lowThresholdTimeout = lowThresholdTimeout;
        }
    }

    /** One status report of a running session. */
    public static class StreamStatus {
        public int audioFps;
        public int videoFps;
        public int totalAVBitrate;
        public int audioBitrate;
        public int videoBitrate;
        public float meanTcpSendTimeInMilliseconds;
        public int totalAVBitrateProduce;
    }

    /**
     * Apart from the publish URL, every value set on this profile is only stored and read by
     * nothing, so quality, size, orientation, bitrate, DNS and buffer choices have no effect,
     * unlike the SDK, whose encoder and sender use them.
     */
    private int videoQuality, encodingSizeLevel, audioQuality;
    private ENCODING_ORIENTATION orientation = ENCODING_ORIENTATION.PORT;
    private EncoderRCModes rcMode = EncoderRCModes.QUALITY_PRIORITY;
    private BitrateAdjustMode bitrateAdjustMode = BitrateAdjustMode.Disable;
    private boolean fpsController;
    private DnsManager dnsManager;
    private StreamStatusConfig statusConfig;
    private SendingBufferProfile sendingBufferProfile;
    private String pictureStreamingFilePath;
    private URI publishUrl;

    public StreamingProfile setVideoQuality(int quality) {
        this.videoQuality = quality;
        return this;
    }

    public StreamingProfile setEncodingSizeLevel(int level) {
        this.encodingSizeLevel = level;
        return this;
    }

    public StreamingProfile setEncodingOrientation(ENCODING_ORIENTATION orientation) {
        this.orientation = orientation;
        return this;
    }


    public StreamingProfile setEncoderRCMode(EncoderRCModes mode) {
        this.rcMode = mode;
        return this;
    }

    public StreamingProfile setBitrateAdjustMode(BitrateAdjustMode mode) {
        this.bitrateAdjustMode = mode;
        return this;
    }

    public StreamingProfile setFpsControllerEnable(boolean enable) {
        this.fpsController = enable;
        return this;
    }

    public StreamingProfile setAudioQuality(int quality) {
        this.audioQuality = quality;
        return this;
    }

    public StreamingProfile setDnsManager(DnsManager dnsManager) {
        this.dnsManager = dnsManager;
        return this;
    }

    public StreamingProfile setStreamStatusConfig(StreamStatusConfig config) {
        this.statusConfig = config;
        return this;
    }

    public StreamingProfile setSendingBufferProfile(SendingBufferProfile profile) {
        this.sendingBufferProfile = profile;
        return this;
    }

    public StreamingProfile setPictureStreamingFilePath(String path) {
        this.pictureStreamingFilePath = path;
        return this;
    }

    public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
        this.publishUrl = url == null ? null : new URI(url);
        return this;
    }

    public URI getPublishUrl() {
        return publishUrl;
    }
}
