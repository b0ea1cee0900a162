/*
 * Shared contract for publish detail beans. It holds string constants for intent extra keys and
 * publish-type values, and declares getType and isDraft, which each implementation answers from
 * its own state.
 */
package com.ralvodor.bean;

public interface PublishDetailbean {
	String INTENT_EXTRAKEY_PUBLISH_KEY = "PublishDetailbean";
	String INTENT_EXTRAKEY_PUBLISH_TYPE = "PUBLISH_TYPE";// 区分具体的发表类型，动态、课程、话题、个人
	String INTENT_EXTRAKEY_PUBLISH_TYPE_DONGTAI = "TYPE_DONGTAI";
	String INTENT_EXTRAKEY_PUBLISH_TYPE_KECHENG = "TYPE_KECHENG";
	String INTENT_EXTRAKEY_PUBLISH_TYPE_TONGZHI = "TYPE_TONGZHI";
	String INTENT_EXTRAKEY_PUBLISH_TYPE_HUATI = "TYPE_HUATI";
	String INTENT_EXTRAKEY_PUBLISH_TYPE_CAIPU = "TYPE_CAIPU";// 发表菜谱

	String getType();

	boolean isDraft();
}
