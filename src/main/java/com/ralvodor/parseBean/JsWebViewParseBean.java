/*
 * Holds a web page's display request: a show flag, plus the url, title, image and content that go
 * with it.
 */
package com.ralvodor.parseBean;

public class JsWebViewParseBean {
    //显示与隐藏，0为隐藏1为显示
    public int show;

    public String url;
    public String title;
    public String image;
    public String content;

    @Override public String toString() {
        return "JsWebViewParseBean{"
            + "show="
            + show
            + ", url='"
            + url
            + '\''
            + ", title='"
            + title
            + '\''
            + ", image='"
            + image
            + '\''
            + ", content='"
            + content
            + '\''
            + '}';
    }
}
