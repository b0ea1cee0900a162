package com.ralvodor.bean.event;

/**
 * Umeng 累加事件发送统一bean
 */

public class CommunityDurationEvent extends BaseUmengEvent {

}
