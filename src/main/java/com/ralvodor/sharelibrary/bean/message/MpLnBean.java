package com.ralvodor.sharelibrary.bean.message;

import java.io.Serializable;

/**
 * The link card a chat message carries in its "ln" attribute, as JSON.
 */
public class MpLnBean implements Serializable {

    public String url;
    public String title;
    public String content;
    public String img;

    public MpLnBean(String url, String title, String content, String img) {
        this.url = url;
        this.title = title;
        this.content = content;
        this.img = img;
    }
}
