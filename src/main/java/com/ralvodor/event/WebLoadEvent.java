package com.ralvodor.event;

/**
 * The load state of a web page (0 = loaded, else the WebViewClient error code).
 */
public class WebLoadEvent {
    public final int errorCode;

    public WebLoadEvent(int errorCode) {
        this.errorCode = errorCode;
    }

    public static void post(int errorCode) {
        EventBus.post(new WebLoadEvent(errorCode));
    }
}
