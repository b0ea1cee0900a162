/*
 * A serializable, xUtils-persisted snapshot of a chat contact. It is built from a ChatUser and can
 * be turned back into one.
 */
package com.ralvodor.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Unique;

import java.io.Serializable;

public class ChatHomeSelectBean implements Serializable {
    /**
     * Marks id as the table's primary key for xUtils.
     */
    @Id
    public int id;
    public String phoneNum;//班主任手机号
    public String classname;//兴趣班的班级名称
    public String memberid;//老师的ID

    public String imid;//老师的imid
    /**
     * Puts a unique constraint on the nick column, so two rows cannot share a nickname.
     */
    @Unique
    public String nick;//老师的昵称
    public String photo;//老师头像
    /**
     * Set to the current time in milliseconds whenever an instance is created.
     */
    public long createdatetime=System.currentTimeMillis();

    /**
     * A null chatUser leaves the six contact fields null and only the timestamp set.
     */
    public ChatHomeSelectBean(ChatUser chatUser) {
        this();
        if (chatUser!=null){
            imid=chatUser.getImid();
            nick=chatUser.getNick();
            photo=chatUser.getPhoto();
            classname=chatUser.getClassname();
            phoneNum=chatUser.getPhoneNum();
            memberid=chatUser.getMemberid();
        }
    }

    public ChatHomeSelectBean() {
    }

    /**
     * Copies back only the six contact fields. id and createdatetime are not carried over.
     */
    public ChatUser toChatUser(){
        ChatUser chatUser=new ChatUser();
        chatUser.setImid(imid);
        chatUser.setNick(nick);
        chatUser.setPhoto(photo);
        chatUser.setPhoneNum(phoneNum);
        chatUser.setClassname(classname);
        chatUser.setMemberid(memberid);
        return chatUser;
    }
}
