package com.ralvodor.sharelibrary.model;

/**
 * 允许私聊、加好友状态改变事件
 */

public class ChatSettingsChangedEvent {
}
