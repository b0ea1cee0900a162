/*
 * Routes a badge count to a manufacturer-specific helper. The static block picks one Badger for
 * the whole process from Build.MANUFACTURER. Each create call wraps a Context, so updateBadge can
 * pass that Context and the count to the shared Badger.
 */
package com.ralvodor.sharelibrary.badge;

import android.content.Context;
import android.os.Build;

class BadgeManager {
    /**
     * Chosen once when the class loads and shared by every BadgeManager instance.
     */
    private static Badger badger;

    // Picks the badge implementation that matches the device manufacturer.
    static {
        String manufacturer = Build.MANUFACTURER;
        // Matching ignores case, so a reported name that differs only in casing still selects its
        // badger; any unmatched manufacturer gets DefaultBadger.
        if (manufacturer.equalsIgnoreCase(ManufacturerNames.HUAWEI)) {
            badger = new HuaweiBadger();
        } else if (manufacturer.equalsIgnoreCase(ManufacturerNames.XIAOMI)) {
            badger = new XiaomiBadger();
        } else if (manufacturer.equalsIgnoreCase(ManufacturerNames.VIVO)) {
            badger = new VivoBadger();
        } else if (manufacturer.equalsIgnoreCase(ManufacturerNames.OPPO)) {
            badger = new OppoBadger();
        } else {
            badger = new DefaultBadger();
        }
    }

    /**
     * Returns a new wrapper on each call; instances differ only in the Context they hold.
     */
    public static BadgeManager create(Context context) {
        return new BadgeManager(context);
    }

    private Context context;

    private BadgeManager(Context context) {
        this.context = context;
    }

    public void updateBadge(int num) {
        badger.setCount(context, num);
    }

    /**
     * One implementation per listed manufacturer; each receives the Context and the count exactly
     * as updateBadge was given them.
     */
    interface Badger {
        void setCount(Context context, int count);
    }

    static class VivoBadger implements Badger {
        @Override
        public void setCount(Context context, int count) {
            VivoBadgeUtil.setBadgeCount(context, count);
        }
    }

    static class OppoBadger implements Badger {
        @Override
        public void setCount(Context context, int count) {
            OppoBadgeUtil.setBadgeCount(context, count);
        }
    }

    static class HuaweiBadger implements Badger {
        @Override
        public void setCount(Context context, int count) {
            HuaweiBadgeUtil.setBadgeCount(context, count);
        }
    }

    static class XiaomiBadger implements Badger {
        @Override
        public void setCount(Context context, int count) {
        }
    }

    static class DefaultBadger implements Badger {
        @Override
        public void setCount(Context context, int count) {
        }
    }
}
