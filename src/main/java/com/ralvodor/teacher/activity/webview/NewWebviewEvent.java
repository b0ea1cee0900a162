/*
 * Holds a numeric code and a title as a plain event payload.
 */
package com.ralvodor.teacher.activity.webview;

public class NewWebviewEvent {

    public int code;
    public String title;

}
