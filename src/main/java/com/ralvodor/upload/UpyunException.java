package com.ralvodor.upload;

/**
 * A failed upload: a numeric code (the store's status, or 0-5 for the app's own failures), a
 * message, and the URL involved when known.
 */
public class UpyunException extends Exception {

    public int code;
    public String message;
    public String url;

    public UpyunException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public UpyunException(int code, Throwable cause) {
        super(cause);
        this.code = code;
        this.message = cause == null ? null : cause.getMessage();
    }

    @Override
    public String toString() {
        return "UpyunException [code=" + code + ", message=" + message + (url == null ? "" : ", url=" + url) + "]";
    }
}
