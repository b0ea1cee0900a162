/*
 * Holds a stored message row, with id marked as the xUtils database key and myMsg and msgId
 * reached through getters and setters.
 */
package com.ralvodor.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class MpQrBtnBean implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private int id;

    private String myMsg;

    private String msgId;

    public MpQrBtnBean(int id, String myMsg, String msgId) {
        this.id = id;
        this.myMsg = myMsg;
        this.msgId = msgId;
    }

    /**
     * Leaves every field at its default: id 0 and null strings.
     */
    public MpQrBtnBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMyMsg() {
        return myMsg;
    }

    public void setMyMsg(String myMsg) {
        this.myMsg = myMsg;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

}
