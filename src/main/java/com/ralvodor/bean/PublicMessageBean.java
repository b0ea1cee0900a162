/*
 * Flat Serializable message record that combines card fields, text, keywords and metadata. Its id
 * field carries xUtils' @Id so the database layer uses it as the key, and ack starts out false.
 */
package com.ralvodor.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 公众号数据bean 
 */
public class PublicMessageBean implements Serializable {

    private static final long serialVersionUID = 1L;
    public String head_image;
    public String image;
    public String name;
    public String url;
    public String text;
    public String text1;// "原价"
    public String text2;// "价格"
    public String urlLink;

    public boolean ack = false;//true=收到消息发送确认

    @Id
    public int id;

    public String type;
    public String openId;
    public int sender;
    public int createdatetime;
    public int cid;
    public int isRead;
    public int messageType;

    public String content;
    public String keywords;
    public String data;

    public String photo;

    public String head_text;

    public String tail_text;

    public int notifyid;

    public int dataType;
}
