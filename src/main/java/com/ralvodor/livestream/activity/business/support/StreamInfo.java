/*
 * Holds one snapshot of streaming statistics: audio and video frame rates and bitrates, mean TCP
 * send time in milliseconds, total and produced bitrate, and cache size. The constructor stamps
 * time from TrackCrypto.currentTimeSeconds, so time marks when the object was built, not when the
 * figures were measured. There are only getters, so values stay fixed after construction except
 * through subclasses, which can reach the protected fields.
 */
package com.ralvodor.livestream.activity.business.support;

import com.ralvodor.tracker.device.TrackCrypto;

public class StreamInfo {
    protected int audioFps;
    protected int videoFps;
    protected int totalAvBitrate;
    protected int audioBitrate;
    protected int videoBitrate;
    protected float meanTcpSendTimeMs;
    protected int totalAvBitrateProduce;
    protected int cacheSize;
    protected long time;//时间戳

    @Override
    public String toString() {
        // The labels follow the constructor's parameter names, such as totalAVBitrate and
        // meanTcpSendTimeInMilliseconds, not the field names, so anything reading these logs sees
        // those spellings.
        return "StreamInfo{" +
                "audioFps=" + audioFps +
                ", videoFps=" + videoFps +
                ", totalAVBitrate=" + totalAvBitrate +
                ", audioBitrate=" + audioBitrate +
                ", videoBitrate=" + videoBitrate +
                ", meanTcpSendTimeInMilliseconds=" + meanTcpSendTimeMs +
                ", totalAVBitrateProduce=" + totalAvBitrateProduce +
                ", cacheSize=" + cacheSize +
                ", time=" + time +
                '}';
    }

    /**
     * Arguments are stored without checks, and five int parameters come first, so a swapped pair
     * such as audioBitrate and videoBitrate still compiles.
     */
    public StreamInfo(int audioFps, int videoFps, int totalAVBitrate, int audioBitrate, int videoBitrate, float meanTcpSendTimeInMilliseconds, int totalAVBitrateProduce, int cacheSize) {
        this.audioFps = audioFps;
        this.videoFps = videoFps;
        this.totalAvBitrate = totalAVBitrate;
        this.audioBitrate = audioBitrate;
        this.videoBitrate = videoBitrate;
        this.meanTcpSendTimeMs = meanTcpSendTimeInMilliseconds;
        this.totalAvBitrateProduce = totalAVBitrateProduce;
        this.cacheSize = cacheSize;
        time = TrackCrypto.currentTimeSeconds();
    }

    public int getAudioFps() {
        return audioFps;
    }

    public int getVideoFps() {
        return videoFps;
    }

    public int getTotalAvBitrate() {
        return totalAvBitrate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public float getMeanTcpSendTimeMs() {
        return meanTcpSendTimeMs;
    }

    public int getTotalAvBitrateProduce() {
        return totalAvBitrateProduce;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public long getTime() {
        return time;
    }
}
