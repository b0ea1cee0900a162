/*
 * Holds one public boolean flag, set at construction and mutable afterwards.
 */
package com.ralvodor.sharelibrary.model;

public class ShareFlag {

    public boolean flag;

    public ShareFlag(boolean flag) {
        this.flag = flag;
    }
}
