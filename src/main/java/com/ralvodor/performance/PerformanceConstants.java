/*
 * Deprecated alias exposing PerformanceMonitor's container layout resource id.
 */
package com.ralvodor.performance;

@Deprecated
public class PerformanceConstants {
    public static final int containerLayoutRes = PerformanceMonitor.containerLayoutRes;
}
