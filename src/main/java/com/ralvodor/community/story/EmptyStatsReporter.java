/*
 * Offers a report method whose body is empty, so calling it does nothing.
 */
package com.ralvodor.community.story;

public class EmptyStatsReporter {
    public void report() {
    }
}
