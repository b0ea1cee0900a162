/*
 * Holds a tag string fixed at construction and read through getTag.
 */
package com.ralvodor.sharelibrary.model;

public class ShareTag {

    private String tag;

    public ShareTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
