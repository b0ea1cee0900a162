/*
 * Holds a share count fixed at construction and exposed read-only through getCount.
 */
package com.ralvodor.sharelibrary.model;

public class ShareCount {

    private int count;

    public ShareCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
