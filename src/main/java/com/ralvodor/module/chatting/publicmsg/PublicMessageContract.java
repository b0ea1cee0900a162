/*
 * Holds an intent key constant and the callback interface that the adapter, the long-click handler
 * and BasePublicMessageCallback call into. The adapter reports taps, long presses, URL clicks,
 * forwarding and refresh requests through it. Loading, paging, clearing, deletion and status
 * updates are left to whatever implements it.
 */
package com.ralvodor.module.chatting.publicmsg;

import android.app.Activity;
import android.content.Context;

import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.http.HttpCallback;
import com.easemob.chat.EMMessage;

import java.util.List;

public class PublicMessageContract {
    public static final String INTENT_KEY = "INTENT_PUBLIC_MSG_PRESNET";

    public interface PublicMessageCallback {
        List<PublicMessageBean> loadMessages(int sourceType, String groupId);

        List<PublicMessageBean> loadMessagesPage(int sourceType, String groupId, int pageNo);

        void clearMessages();

        void openWebDialog(Context context, int sourceType, String url);

        void deleteMessage(int id);

        void onMessageLongClick(int id);

        void onMessageClick(PublicMessageBean bean);

        void onUrlClick(String url);

        /**
         * LongClickHandler fills sent with its highlighted flag and url with its tag.
         */
        void forwardMessage(Activity activity, boolean sent, String url, int position, int type, EMMessage message);

        void refresh();

        void updateMessageStatus(int sourceType, String groupId);

        void updateItem(int sourceType, HttpCallback callback);
    }


}
