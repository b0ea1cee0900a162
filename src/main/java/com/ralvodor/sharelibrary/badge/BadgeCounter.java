/*
 * Keeps two badge counts in a lazily created singleton and pushes their sum to the badge whenever
 * either one changes. Each setter stores its count and calls refresh, which clamps a negative sum
 * to 0 and hands the total to a new BadgeManager for the given Context.
 */
package com.ralvodor.sharelibrary.badge;

import android.content.Context;


public class BadgeCounter {

    private static BadgeCounter instance;
    /**
     * The two counts are summed, and setting one leaves the other unchanged. Example: main 3 and
     * extra -5 sum to -2, which refresh sends as 0.
     */
    private int mainCount = 0;
    private int extraCount = 0;

    private BadgeCounter() {
    }

    public static BadgeCounter getInstance() {
        if (instance == null) {
            instance = new BadgeCounter();
        }
        return instance;
    }

    public void setMainCount(Context context, int count) {
        mainCount = count;
        refresh(context);
    }

    public void setExtraCount(Context context, int count) {
        extraCount = count;
        refresh(context);
    }

    private void refresh(Context context) {
        int count = mainCount + extraCount;
        if (count < 0)
            count = 0;
        BadgeManager.create(context).updateBadge(count);
    }

}
