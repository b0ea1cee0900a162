package com.mirirex;

/**
 * The result of forwarding web content into a chat, handed back to the web page that asked for
 * it. code 200 = sent.
 */
public class ForwardContentEvent {
    public int code;
    public String content;
    public String target;
    public String targetHxId;

    public ForwardContentEvent(int code) {
        this.code = code;
    }
}
