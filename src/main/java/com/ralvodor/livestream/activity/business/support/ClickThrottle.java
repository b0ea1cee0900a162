/*
 * Rate-limits actions by time. With tooFrequent(500) accepted at t=1000, a call at t=1300 returns
 * true and leaves lastTime alone. A call at t=1500 returns false and becomes the new reference.
 */
package com.ralvodor.livestream.activity.business.support;

public class ClickThrottle {
    private long lastTime;

    public boolean tooFrequent(long duration) {
        boolean ret;

        long now = System.currentTimeMillis();
        if (now - lastTime < duration) {
            ret = true;
        } else {
            ret = false;
            lastTime = now;
        }

        return ret;
    }
}
