/*
 * Checks text chat messages against keyword lists fetched from the server and reports any matches.
 * Checks are skipped until the asynchronous response from loadKeywords has been parsed into
 * keywords. checkMessage stores warning-keyword hits on the message, reports any hit through
 * uploadSensitive, and re-stores the message in its group conversation so the local copy carries
 * the new attribute. uploadRemoval reports a removed message id.
 */
package com.ralvodor.module.chatting.liaoliao.monitor;

import android.text.TextUtils;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.chatting.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.GsonUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.List;

/**
 * 聊天消息敏感词检测
 */
public class KeywordMonitor {
    /**
     * Null until loadKeywords receives a successful response; replaced as a whole on each reload.
     */
    private MonitorKeywordsParseBean keywords;

    public void loadKeywords(int kid) {
        RequestParams params = new RequestParams(true);
        params.addParamValue("kindergartenId", kid);
        HttpClient.getInstance().request(R.string.monitor_chat_keywords_get, params, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String content) {
                keywords = GsonUtil.fromJson(content, MonitorKeywordsParseBean.class);
            }
        });
    }

    public void checkMessage(int kid, String groupId, EMMessage emMessage) {
        // The body is cast to TextMessageBody, so only text messages may be passed in; any other
        // body type throws ClassCastException.
        String message = ((TextMessageBody) emMessage.getBody()).getMessage();
        if (!TextUtils.isEmpty(message) && keywords != null) {
            StringBuilder str = new StringBuilder();
            // 检查预警词
            matchKeywords(str, message, keywords.warnKeywords);
            // A warning hit stores the comma-joined matches on the message and skips the system
            // and kindergarten lists; hits from those two lists are only reported, not stored.
            if (str.length() > 0) {
                emMessage.setAttribute("hx_info_monitor_string", str.toString());
            } else {
                // 系统级别敏感词检查
                matchKeywords(str, message, keywords.systemKeywords);
                // 园级别敏感词检查
                matchKeywords(str, message, keywords.kindergartenKeywords);
            }
            // 有匹配结果时上报
            if (str.length() > 0) {
                uploadSensitive(kid, groupId, emMessage);
            }
            // Runs for every non-empty text once keywords are loaded, whether or not anything
            // matched; the message is removed by id and imported again so the stored copy holds
            // any attribute set above.
            EMChatManager.getInstance().getConversation(groupId).removeMessage(emMessage.getMsgId());
            EMChatManager.getInstance().importMessage(emMessage, true);
        }
    }

    private void matchKeywords(StringBuilder target, String message, List<String> keywords) {
        long start = System.currentTimeMillis();
        if (!ClickUtil.isEmpty(keywords)) {
            for (String keyword : keywords) {
                // Case-sensitive substring test; matching keywords are joined with commas in list
                // order, for example "a,b".
                if (message.contains(keyword)) {
                    if (target.length() > 0) {
                        target.append(",");
                    }
                    target.append(keyword);
                }
            }
        }
        AppLogger.logWarn("共" + (System.currentTimeMillis() - start) + " ms");
    }

    public void uploadSensitive(int kid, String groupId, EMMessage emMessage) {
        RequestParams params = new RequestParams();
        params.addParamValue("kindergartenId", kid);
        params.addParamValue("groupId", groupId);
        params.addParamValue("messageId", emMessage.getMsgId());
        params.addParamValue("content", ((TextMessageBody) emMessage.getBody()).getMessage());
        // sendTime is sent in seconds, derived from the message time in milliseconds.
        params.addParamValue("sendTime", emMessage.getMsgTime() / 1000);
        // No callback is given, so the server's reply is ignored.
        HttpClient.getInstance().request(R.string.monitor_chat_upload_sensitive, params, null);
    }

    public void uploadRemoval(int kid, String groupId, String id) {
        RequestParams params = new RequestParams();
        params.addParamValue("kindergartenId", kid);
        params.addParamValue("groupId", groupId);
        params.addParamValue("messageId", id);
        HttpClient.getInstance().request(R.string.monitor_chat_upload_remove, params, null);
    }

}
