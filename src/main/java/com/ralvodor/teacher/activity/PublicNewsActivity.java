/*
 * Shows pushed notification messages for one public account, supplying its behaviour to the
 * PublicNewsAbsActivity base through the callback returned from handleNotificationIntent. That
 * callback reads and changes messages in the PushMessageCache singleton, sends requests through
 * HttpClient using string-resource request keys, and opens other screens. initData also logs an
 * analytics event when the launching intent carries a nonzero event code.
 */
package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.igexin.PushMessageCache;
import com.ralvodor.module.chatting.publicmsg.PublicNewsAbsActivity;
import com.ralvodor.module.chatting.publicmsg.BasePublicMessageCallback;
import com.ralvodor.sharelibrary.constants.EventCodes;
import com.ralvodor.sharelibrary.model.ShareCount;
import com.ralvodor.util.EventTracker;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.newteacher.acknotification.PublicNotificationAckNewsTeacherActivity;
import com.ralvodor.util.Md5Util;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.easemob.chat.EMMessage;
import com.umeng.analytics.MobclickAgent;

import easemob.ext.activity.ChattingContextMenu;

import java.util.List;

/**
 * 通知消息
 */
public class PublicNewsActivity extends PublicNewsAbsActivity{

    @Override
    protected void initData() {
        super.initData();
        // 0 is the default meaning that no event was passed.
        int eventCode = getIntent().getIntExtra(EventCodes.EVENT_NAME_RES_KEY,0);
        if(eventCode != 0){
            EventTracker.onEvent(getApplication(), eventCode);
        }
    }



    @Override
    protected BasePublicMessageCallback handleNotificationIntent() {
        return new BasePublicMessageCallback() {
            @Override
            public void onMessageLongClick(final int msgId) {
                DialogConfirmBean bean = new DialogConfirmBean();
                bean.mContent = getString(R.string.newteacher_confirm_del_msg);
                final ConfirmDialog dialog = new ConfirmDialog(PublicNewsActivity.this, bean);
                dialog.rightButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PushMessageCache.getInstance().deletePublicMessage(msgId);
                        dialog.dismiss();
                        EventBus.post(new ShareCount(msgId));// 删除消息后，更新shareCount。
                    }
                });
                dialog.show();
            }

            @Override
            public void refresh() {
                // Only logs analytics, with an extra attendance event for the public account whose
                // id is 18.
                MobclickAgent.onEvent(PublicNewsActivity.this, "CLK_SUBSCRIBE_MESSAGE");
                if(publicId == 18)
                    EventTracker.onEvent(PublicNewsActivity.this.getApplication(), R.string.event_message_attendance_click);
            }

            @Override
            public void deleteMessage(int msgId) {
                PushMessageCache.getInstance().markPublicReadByCid(msgId);
            }

            @Override
            public List<PublicMessageBean> loadMessagesPage(int cid, String openid, int page) {
                return PushMessageCache.getInstance().getMessagesByCidPage(cid, openid, page);
            }

            @Override
            public void onUrlClick(String act) {
                RequestParams params = new RequestParams();
                params.addParam("source", Md5Util.md5(act));
                HttpClient.getInstance().request(R.string.teacher_question_click, params, null);
            }

            @Override
            public void forwardMessage(Activity at, boolean showDelete, String forwardFrom ,int pos, int id, EMMessage rawMessage) {
                Intent menuIntent = new Intent(new Intent(at, ChattingContextMenu.class));
                menuIntent.putExtra("deleteOnly",showDelete);
                menuIntent.putExtra("extUrl", forwardFrom);
                menuIntent.putExtra("position", pos);
                menuIntent.putExtra("type", EMMessage.Type.TXT.ordinal());
                if(rawMessage!=null)
                    menuIntent.putExtra("status", rawMessage.status.ordinal());
                at.startActivityForResult(menuIntent, 3);
            }

            @Override
            public List<PublicMessageBean> loadMessages(int cid, String openid) {
                return PushMessageCache.getInstance().getMessagesByCid(cid, openid);
            }

            @Override
            public void updateItem(int msgId, HttpCallback callback) {
                RequestParams params = new RequestParams();
                params.setLoadCache(false);
                params.addParamValue("targetid", msgId);
                HttpClient.getInstance().request(R.string.teacher_member_short, params, callback);
            }

            @Override
            public void updateMessageStatus(int msgId, String activeId) {
                RequestParams params = new RequestParams();
                params.addParamValue("targetid", msgId);
                params.addParam("id", activeId);
                // Sent with a bare HttpCallback2, so the result does not reach this screen.
                HttpClient.getInstance().request(R.string.teacher_member_mb_send, params, new HttpCallback2());
            }



            @Override
            public void clearMessages() {
                Intent intent = new Intent();
                intent.setClass(PublicNewsActivity.this, PublicNotificationAckNewsTeacherActivity.class);
                PublicNewsActivity.this.startActivity(intent);
                EventTracker.onEvent(PublicNewsActivity.this, getString(R.string.event_list_unconfirmed));
            }

            @Override
            public void onMessageClick(PublicMessageBean bean) {
                // The web dialog opens only for a non-empty url, while the view event is logged
                // for every click.
                if (!TextUtils.isEmpty(bean.url)) {
                    openWebDialog(PublicNewsActivity.this, 6500000, bean.url);
                }
                EventTracker.onEvent(PublicNewsActivity.this, getString(R.string.event_list_unconfirmed_view));
            }
        };
    }
}
