/*
 * Builds a chat message payload whose type field tells which other fields hold data. Each get
 * method fills fields on this same instance and returns it, so calls can be chained.
 */
package com.mirirex.bean;

public class ImmsgBean {

    public String type;
    public String msg;
    public String url;
    public String secret;
    public String filename;
    public String length;
    /**
     * Set only by getImgContent, holding width and height as strings.
     */
    public ImgSize size;

    public static class ImgSize {
        public String width;
        public String height;

        public ImgSize(String width, String height) {
            this.width = width;
            this.height = height;
        }
    }

    public ImmsgBean getTxtContent(String content) {
        type = "txt";
        msg = content;
        return this;
    }

    /**
     * Sets type to img without clearing msg or length, so a reused instance keeps their earlier
     * values.
     */
    public ImmsgBean getImgContent(String url, String filename, String secret, ImgSize size) {
        type = "img";
        this.url = url;
        this.secret = secret;
        this.filename = filename;
        this.size = size;
        return this;
    }

    /**
     * Marks the message as audio, with length kept as a string.
     */
    public ImmsgBean getVoiceContent(String url, String filename, String secret, String length) {
        type = "audio";
        this.url = url;
        this.secret = secret;
        this.filename = filename;
        this.length = length;
        return this;
    }
}
