/*
 * An event holding one text value, set at construction and read through getText.
 */
package com.ralvodor.sharelibrary.model;

/**
 * 视频列表刷新标识
 */
public class ProgrammeEvent {

    String text;

    public ProgrammeEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
