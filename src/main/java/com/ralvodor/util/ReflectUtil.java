package com.ralvodor.util;

import java.lang.reflect.Method;

/**
 * Calls a no-argument method that a class declares (also a private one) on an object.
 */
public class ReflectUtil {

    public static Object invoke(String className, String methodName, Object target) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Exception e) {
            AppLogger.logWarn("invoke " + className + "." + methodName + " failed", e);
            return null;
        }
    }
}
