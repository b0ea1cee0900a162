/*
 * Static checks that throw unchecked exceptions.
 */
package com.ralvodor.performance.timing;

/**
 * 验证辅助类
 */

public class Preconditions {

    /**
     * 验证非空
     */
    public static void requireNonNull(Object target, String msg) {
        // The message gets a suffix, so requireNonNull(x, "config") throws "config cannot be null
        // !".
        if (target == null)
            throw new NullPointerException(msg+" cannot be null !");
    }

    /**
     * 直接抛异常
     */
    public static void fail(String msg) {
        throw new RuntimeException(msg);
    }
}
