/*
 * A serializable carrier of a conversation id and type plus thumbnail, title, content and link;
 * with no serialVersionUID, Java computes one from the class.
 */
package com.ralvodor.sharelibrary.bean.semantic;

import java.io.Serializable;

/**
 * 向客户端传递数据
 */

public class SendAnswerBean implements Serializable {

    public String conversationID;
    public int conversationType;
    public String thumbnail;
    public String title;
    public String content;
    public String link;
}
