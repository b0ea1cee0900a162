package com.ralvodor.sharelibrary.model;

/**
 * 返回此页面刷新标识
 */

public class ChatRefreshEvent {
}
