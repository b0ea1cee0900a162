package com.ralvodor.module.chatting.publicmsg.sender;

/**
 * 公共账号发送消息的基础接口
 */
public interface PublicMessageSender {

    /**
     * 处理发送消息的操作
     *
     * @param msgContent content of the message
     * @param accId      id of public account
     */
    void send(String msgContent, int accId);
}
