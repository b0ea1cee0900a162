/*
 * Holds an icon string fixed at construction and read through getIcon.
 */
package com.ralvodor.sharelibrary.model;

public class ShareIcon {

    private String icon;

    public ShareIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }
}
