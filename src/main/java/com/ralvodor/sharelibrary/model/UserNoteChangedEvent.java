/*
 * An event carrying a text value set at construction; the field stays publicly writable.
 */
package com.ralvodor.sharelibrary.model;

/**
 * 备注信息改变事件
 */

public class UserNoteChangedEvent {
    public String text;

    public UserNoteChangedEvent(String text) {
        this.text = text;
    }
}
