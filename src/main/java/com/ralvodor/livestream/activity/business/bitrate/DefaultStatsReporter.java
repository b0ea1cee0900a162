/*
 * Judges push quality by the cacheSize value: each reported sample becomes a CacheSizeSample and
 * is counted good while its cacheSize is at most MAX_CACHE_SIZE. PushStatsReporter turns runs of
 * these verdicts into degraded and recovered notices.
 */
package com.ralvodor.livestream.activity.business.bitrate;

import com.ralvodor.livestream.activity.business.support.StreamInfo;

public class DefaultStatsReporter extends PushStatsReporter {
    /**
     * Inclusive limit: cache sizes 6, 7 and 8 in a row mark the stream degraded. A later window
     * such as 9, 9, 4 brings it back because 4 is within the limit.
     */
    private static final int MAX_CACHE_SIZE = 5;

    @Override
    protected StreamInfo createSample(int audioFps, int videoFps, int totalAVBitrate,
                                      int audioBitrate, int videoBitrate, float meanTcpSendTimeInMilliseconds,
                                      int totalAlgoAVBitrate, int cacheSize) {
        return new CacheSizeSample(audioFps, videoFps, totalAVBitrate,
                audioBitrate, videoBitrate, meanTcpSendTimeInMilliseconds, totalAlgoAVBitrate, cacheSize);
    }

    @Override
    protected boolean isSampleGood(StreamInfo sample) {
        return sample.getCacheSize() <= MAX_CACHE_SIZE;
    }

    public static class CacheSizeSample extends StreamInfo {
        public CacheSizeSample(int audioFps, int videoFps, int totalAVBitrate,
                              int audioBitrate, int videoBitrate, float meanTcpSendTimeInMilliseconds,
                              int totalAlgoAVBitrate, int cacheSize) {
            super(audioFps, videoFps, totalAVBitrate, audioBitrate, videoBitrate,
                    meanTcpSendTimeInMilliseconds, totalAlgoAVBitrate, cacheSize);
        }

        @Override
        public String toString() {
            // Prints only videoFps, both bitrates, cacheSize and time, leaving out audioFps and
            // the other inherited totals.
            return "StreamInfo{" +
                    "videoFps=" + videoFps +
                    ", audioBitrate=" + audioBitrate +
                    ", videoBitrate=" + videoBitrate +
                    ", cacheSize=" + cacheSize +
                    ", time=" + time +
                    '}';
        }
    }
}
