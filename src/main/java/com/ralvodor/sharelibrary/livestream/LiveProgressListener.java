/*
 * Callbacks for a live progress session: start, fractional progress updates, stop.
 */
package com.ralvodor.sharelibrary.livestream;

public interface LiveProgressListener {
    void onStart();

    void onProgressChanged(float progressFactor);

    void onStop();
}
