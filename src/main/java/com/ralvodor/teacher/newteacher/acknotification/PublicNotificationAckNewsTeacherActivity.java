/*
 * Teacher-side screen for subscription notices, which reuses the parent notification activity and
 * supplies only its behaviour callback. handleNotificationIntent hands back the callback built by
 * loadAckMessages. That callback reads and changes messages in the shared PushMessageCache
 * singleton, sends requests through the HttpClient singleton, and opens a context menu, a web
 * dialog or a new copy of this screen. A subclass can override loadAckMessages to supply different
 * behaviour.
 */
package com.ralvodor.teacher.newteacher.acknotification;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.igexin.PushMessageCache;
import com.ralvodor.module.chatting.publicmsg.BasePublicMessageCallback;
import com.ralvodor.module.chatting.publicmsg.PublicMessageContract;
import com.ralvodor.module.chatting.publicmsg.acknews.PublicNotificationAckNewsActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.util.Md5Util;
import com.easemob.chat.EMMessage;
import com.umeng.analytics.MobclickAgent;

import easemob.ext.activity.ChattingContextMenu;

import java.util.List;

public class PublicNotificationAckNewsTeacherActivity extends PublicNotificationAckNewsActivity {

    /**
     * @return 教师端的订阅消息回调
     */
    @Override
    protected PublicMessageContract.PublicMessageCallback handleNotificationIntent() {
        // The callback is rebuilt on every call, not cached.
        return loadAckMessages();
    }

    /**
     * @return BasePublicMessageCallback 用于处理教师端逻辑的实现
     */
    protected BasePublicMessageCallback loadAckMessages() {
        return new BasePublicMessageCallback() {

            @Override
            public List<PublicMessageBean> loadMessages(int cid, String tempTimestamp) {
                // Returns the cached messages for one cid, filtered by the timestamp passed in.
                return PushMessageCache.getInstance().getMessagesByCid(cid, tempTimestamp);
            }

            @Override
            public List<PublicMessageBean> loadMessagesPage(int cid, String tempTimestamp, int page) {
                // Same as loadMessages, but one page at a time.
                return PushMessageCache.getInstance().getMessagesByCidPage(cid, tempTimestamp, page);
            }

            @Override
            public void updateItem(int cid, HttpCallback callback) {
                RequestParams requestParams = new RequestParams();
                // Caching is turned off so that the member details come fresh from the server.
                requestParams.setLoadCache(false);
                requestParams.addParamValue("targetid", cid);
                HttpClient.getInstance().request(R.string.teacher_member_short, requestParams, callback);
            }

            @Override
            public void updateMessageStatus(int cid, final String source) {
                RequestParams requestParams = new RequestParams();
                requestParams.addParamValue("targetid", cid);
                // The source string is sent as the id. The empty HttpCallback2 means the response
                // is not handled here.
                requestParams.addParam("id", source);
                HttpClient.getInstance().request(R.string.teacher_member_mb_send, requestParams, new HttpCallback2());
            }

            @Override
            public void deleteMessage(int cid) {
                // Only marks the cid's public messages as read in the cache; nothing is removed by
                // this call.
                PushMessageCache.getInstance().markPublicReadByCid(cid);
            }

            @Override
            public void onUrlClick(String url) {
                RequestParams params = new RequestParams();
                // The URL is sent only as an MD5 hash. A null callback means the result is
                // ignored.
                params.addParam("source", Md5Util.md5(url));
                HttpClient.getInstance().request(R.string.teacher_question_click, params, null);
            }

            @Override
            public void forwardMessage(Activity activity, boolean hidePositionDialog, String url, int position, int type, EMMessage emMessage) {
                Intent intent = new Intent(new Intent(activity, ChattingContextMenu.class));
                intent.putExtra("deleteOnly", hidePositionDialog);
                intent.putExtra("extUrl", url);
                intent.putExtra("position", position);
                // The menu always receives the TXT type ordinal.
                intent.putExtra("type", EMMessage.Type.TXT.ordinal());
                // A status is added only when a message is given.
                if (null != emMessage) {
                    intent.putExtra("status", emMessage.status.ordinal());
                }
                // The menu's result comes back to the calling activity under request code 3.
                activity.startActivityForResult(intent, 3);
            }

            @Override
            public void clearMessages() {
                Intent intent = new Intent();
                // Starts a new copy of this same screen.
                intent.setClass(PublicNotificationAckNewsTeacherActivity.this, PublicNotificationAckNewsTeacherActivity.class);
                PublicNotificationAckNewsTeacherActivity.this.startActivity(intent);

            }

            @Override
            public void onMessageLongClick(int cid) {
                // A long press deletes the cid's public message from the cache.
                PushMessageCache.getInstance().deletePublicMessage(cid);

            }

            @Override
            public void onMessageClick(PublicMessageBean messageBean) {
                // Messages without a URL do nothing when tapped.
                if (!TextUtils.isEmpty(messageBean.url)) {
                    openWebDialog(PublicNotificationAckNewsTeacherActivity.this, 6500000, messageBean.url);
                }
            }

            @Override
            public void refresh() {
                // Records the analytics event each time a refresh is made.
                MobclickAgent.onEvent(PublicNotificationAckNewsTeacherActivity.this, "CLK_SUBSCRIBE_MESSAGE");
            }
        };
    }
}
