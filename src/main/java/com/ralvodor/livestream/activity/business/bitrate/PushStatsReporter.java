/*
 * Turns a stream of push statistics into two-state quality notices. addSample builds a sample
 * through the subclass's createSample and keeps a sliding window of the latest three; once the
 * window is full, it asks the subclass's isSampleGood about each entry. In the stable state a
 * window with no good sample switches to degraded and calls onDegraded, and in the degraded state
 * a window with any good sample switches back and calls onRecovered. Listener calls happen only on
 * these transitions and run inside the synchronized addSample.
 */
package com.ralvodor.livestream.activity.business.bitrate;

import com.ralvodor.livestream.activity.business.support.StreamInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PushStatsReporter {
    /**
     * Sliding window, oldest first, holding at most three entries; it is only changed inside
     * addSample, which is synchronized.
     */
    private List<StreamInfo> samples = new ArrayList<>();
    /**
     * Not reset when the window is cleared, so after a gap the next full window is judged against
     * the state held before it.
     */
    private int state = STATE_STABLE;
    private static final int STATE_STABLE = 0;
    private static final int STATE_DEGRADED = 1;
    private QualityListener listener;

    public void setListener(QualityListener listener) {
        this.listener = listener;
    }

    protected abstract StreamInfo createSample(
            int audioFps,
            int videoFps,
            int totalAVBitrate,
            int audioBitrate,
            int videoBitrate,
            float meanTcpSendTimeInMilliseconds,
            int totalAlgoAVBitrate,
            int cacheSize);

    protected abstract boolean isSampleGood(StreamInfo sample);

    public synchronized void addSample(int audioFps, int videoFps, int streamBitrate, int audioBitrate,
                                       int videoBitrate, float meanTcpSendTime, int totalAlgoAVBitrate,
                                       int cacheSize) {
        // A sample whose getTime is more than 20000 after the previous one discards the whole
        // window and is not added itself. For times 0, 1000, 25000 the third call empties the
        // list, and evaluation resumes only after three fresh samples.
        int lastPos = samples.size();
        StreamInfo current = createSample(audioFps, videoFps, streamBitrate,
                audioBitrate, videoBitrate, meanTcpSendTime, totalAlgoAVBitrate, cacheSize);
        if (lastPos > 0) {
            StreamInfo previous = samples.get(lastPos - 1);
            if (current.getTime() - previous.getTime() > 20000) {
                samples.clear();
                return;
            }
        }
        samples.add(current);
        // Caps the window at three: the fourth sample pushes out the first.
        if (samples.size() > 3) {
            samples.remove(0);
        }
        evaluate(samples);
    }

    private void evaluate(List<StreamInfo> samples) {
        // A partial window, such as right after start-up or a reset, is never judged, so state
        // cannot change.
        if (samples.size() < 3) {
            return;
        }
        if (state == STATE_STABLE) {
            checkForDegradation(samples);
        } else {
            checkForRecovery(samples);
        }
    }

    private void checkForRecovery(List<StreamInfo> samples) {
        for (StreamInfo sample : samples) {
            if (isSampleGood(sample)) {
                // The listener receives a read-only view of the live window, which later addSample
                // calls keep changing.
                notifyRecovered(Collections.unmodifiableList(samples));
                return;
            }
        }
    }

    private void notifyRecovered(List<StreamInfo> samples) {
        state = STATE_STABLE;
        if (listener != null) {
            listener.onRecovered(samples);
        }
    }

    // Degraded only when none of the samples is good
    private void checkForDegradation(List<StreamInfo> samples) {
        for (StreamInfo sample : samples) {
            if (isSampleGood(sample)) {
                return;
            }
        }
        notifyDegraded(Collections.unmodifiableList(samples));
    }

    private void notifyDegraded(List<StreamInfo> samples) {
        state = STATE_DEGRADED;
        if (listener != null) {
            listener.onDegraded(samples);
        }
    }

    public interface QualityListener {
        void onDegraded(List<StreamInfo> samples);

        void onRecovered(List<StreamInfo> samples);
    }
}
