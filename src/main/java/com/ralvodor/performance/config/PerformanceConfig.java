/*
 * A Builder starts from PerformanceMonitor's default panel layout, containerLayout may replace it,
 * and build copies the choice into an immutable config.
 */
package com.ralvodor.performance.config;

import android.content.Context;

import com.ralvodor.performance.PerformanceMonitor;

/**
 * How the performance monitor shows itself: the layout of the panel laid over each activity.
 */
public class PerformanceConfig {

    public final int containerLayoutRes;

    private PerformanceConfig(Builder builder) {
        this.containerLayoutRes = builder.containerLayoutRes;
    }

    public static class Builder {
        /**
         * This default is used when containerLayout is never called.
         */
        private int containerLayoutRes = PerformanceMonitor.containerLayoutRes;

        public Builder(Context context) {
        }

        public Builder containerLayout(int layoutRes) {
            this.containerLayoutRes = layoutRes;
            // Returning the builder lets calls chain before build.
            return this;
        }

        public PerformanceConfig build() {
            return new PerformanceConfig(this);
        }
    }
}
