/*
 * Calls VirtualUrlUtils.fetchVirtualUrl and swallows anything it throws.
 */
package com.ralvodor.util;

public class CacheWarmer {
    public static void warmUp() {
        try {
            VirtualUrlUtils.fetchVirtualUrl();
        } catch (Throwable e) {
            // ignored
        }
    }
}
