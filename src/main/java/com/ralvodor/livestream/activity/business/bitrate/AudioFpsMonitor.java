/*
 * Judges push quality by audio frame rate: each reported sample becomes an AudioFpsSample, and
 * PushStatsReporter asks isSampleGood whether its audio rate reaches MIN_AUDIO_FPS. The nested
 * sample class differs from StreamInfo only in its toString.
 */
package com.ralvodor.livestream.activity.business.bitrate;

import com.ralvodor.livestream.activity.business.support.StreamInfo;

public class AudioFpsMonitor extends PushStatsReporter {
    /**
     * Threshold for isSampleGood: a sample at 15 audio fps counts as bad and one at 16 as good.
     * Three samples in a row below 16 therefore trigger the reporter's degraded notice while it is
     * stable.
     */
    private static final int MIN_AUDIO_FPS = 16;

    @Override
    protected StreamInfo createSample(int audioFps, int videoFps, int totalAVBitrate,
                                      int audioBitrate, int videoBitrate, float meanTcpSendTimeInMilliseconds,
                                      int totalAlgoAVBitrate, int cacheSize) {
        return new AudioFpsSample(audioFps, videoFps, totalAVBitrate,
                audioBitrate, videoBitrate, meanTcpSendTimeInMilliseconds, totalAlgoAVBitrate, cacheSize);
    }

    @Override
    protected boolean isSampleGood(StreamInfo sample) {
        // A sample is good when getAudioFps reports 16 or more.
        return sample.getAudioFps() >= MIN_AUDIO_FPS;
    }

    public static class AudioFpsSample extends StreamInfo {
        public AudioFpsSample(int audioFps, int videoFps, int totalAVBitrate,
                              int audioBitrate, int videoBitrate, float meanTcpSendTimeInMilliseconds, int totalAlgoAVBitrate,
                              int cacheSize) {
            super(audioFps, videoFps, totalAVBitrate, audioBitrate, videoBitrate,
                    meanTcpSendTimeInMilliseconds, totalAlgoAVBitrate, cacheSize);
        }

        @Override
        public String toString() {
            // Lists every field except cacheSize.
            return "StreamInfo{" +
                    "audioFps=" + audioFps +
                    ", videoFps=" + videoFps +
                    ", totalAVBitrate=" + totalAvBitrate +
                    ", audioBitrate=" + audioBitrate +
                    ", videoBitrate=" + videoBitrate +
                    ", meanTcpSendTimeInMilliseconds=" + meanTcpSendTimeMs +
                    ", totalAVBitrateProduce=" + totalAvBitrateProduce +
                    ", time=" + time +
                    '}';
        }
    }
}
