/*
 * Base chat activity that builds the chat page and presenter, then forwards lifecycle calls, back
 * presses, bus events and activity results to the presenter. Subclasses choose the data and
 * message behavior through injectModel and injectBehavior, and may override
 * handleNotificationIntent. Most event handlers first check that the event's conversation id is
 * this chat, then close the screen, show a dialog or refresh the title. The removal dialogs close
 * the chat indirectly by posting a ConversationRemovedEvent when they are dismissed.
 */
package com.ralvodor.module.chatting.liaoliao;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ralvodor.chat.message.ChatIdUtils;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.ChatOfflineMessageEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.GroupNameChangedEvent;
import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.semantic.SendAnswerBean;
import com.ralvodor.sharelibrary.model.ChatRefreshEvent;
import com.ralvodor.sharelibrary.model.ConversationRemovedEvent;
import com.ralvodor.sharelibrary.event.GroupDestroyedEvent;
import com.ralvodor.sharelibrary.event.GroupKickedOutEvent;
import com.ralvodor.sharelibrary.model.GroupMembersChangedEvent;
import com.ralvodor.sharelibrary.model.UserInfoRefreshEvent;
import com.ralvodor.sharelibrary.event.UserProfileUpdateEvent;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 聊聊聊天界面-基类版
 */
public abstract class ChattingActivity extends ModuleBaseActivity {

    protected ChatContract.ChatView view;
    protected ChatContract.ChatPresenter presenter;

    @Override
    protected void initParams() {
        view = new LiaoliaoChatPage(this);
        // The model and behavior come from the subclass hooks, and the result of
        // handleNotificationIntent is passed on unchanged.
        presenter = new LiaoliaoChatPresenter(view, getIntent(), injectModel(), injectBehavior(), handleNotificationIntent());
        // The view gets its presenter before its root view is set as the content.
        view.setPresenter(presenter);
        setContentView(view.getContentView());
    }

    protected boolean handleNotificationIntent() {
        return false;
    }

    @Override
    protected void onPause() {
        // The presenter pauses before the activity's own pause and resumes only after
        // super.onResume, so its active period lies inside the activity's resumed state.
        presenter.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reuses this activity. The intent is replaced first so that initParams reads
        // it, then the old presenter is destroyed, and a fresh page and presenter are built and
        // set as the content.
        setIntent(intent);
        presenter.destroy();
        initParams();
    }

    @Override
    protected void onDestroy() {
        // The presenter releases its chat resources before RESULT_OK is set for the caller.
        presenter.destroy();
        setResult(RESULT_OK);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {

    }

    public abstract ChatContract.ChatModel injectModel();

    public abstract ChatContract.ChatBehavior injectBehavior();

    @Override
    public void onBackPressed() {
        // Back handling is left entirely to the presenter. super.onBackPressed is not called, so
        // the activity closes only if the presenter ends it.
        presenter.handleBack();
    }


    public void onEvent(ConversationRemovedEvent e) {
        // The event's text is compared as a conversation id; only the matching chat finishes.
        if (presenter.isCurrentChat(e.text)) {
            finish();
        }
    }

    public void onEvent(UserInfoRefreshEvent e) {
        // Same id check as above: a user info refresh for this conversation also closes the chat.
        if (presenter.isCurrentChat(e.text)) {
            finish();
        }
    }

    public void onEvent(GroupDestroyedEvent e) {
        if (presenter.isCurrentChat(e.getConversationId())) {
            showGroupDestroyedDialog(e.getConversationId());
        }
    }

    public void onEvent(GroupKickedOutEvent e) {
        if (presenter.isCurrentChat(e.getConversationId())) {
            showKickedOutDialog(e.getConversationId());
        }
    }

    public void onEvent(GroupMembersChangedEvent e) {
        // The conversation id is derived from the event's message before it is compared.
        if (presenter.isCurrentChat(ChatIdUtils.getConversationId(e.getMessage()))) {
            presenter.refreshTitle();
        }
    }

    public void onEventMainThread(ChatNewMessageEvent event) {
        // Every new-message event goes to the presenter without an id check here.
        presenter.onNewMessage(event);
    }

    public void onEvent(ChatOfflineMessageEvent event) {
        // Offline-message delivery and chat refresh both just put the presenter into its loading
        // state.
        presenter.setLoading(true);
    }

    public void onEvent(ChatRefreshEvent event) {
        presenter.setLoading(true);
    }

    /**
     * 通知用户资料更新
     */
    public void onEvent(UserProfileUpdateEvent event) {
        presenter.onUserUpdate();
    }

    /**
     * 群聊名称改变事件
     * @param event
     */
    public void onEvent(GroupNameChangedEvent event) {
        // The null checks skip an event that arrives before the presenter exists or that has no
        // payload.
        if (presenter != null && event != null) {
            presenter.onGroupNameChanged(event.groupName);
        }
    }

    private void showGroupDestroyedDialog(final String conversationId) {
        DialogConfirmBean bean = new DialogConfirmBean();
        // The chat closes from the dismiss listener rather than from a button callback, so any way
        // of dismissing the dialog posts the removal.
        bean.btnType = 1;
        bean.mOkText = getString(R.string.btn_yes);
        bean.mContent = getString(R.string.bm_chat_group_member_quit_destroy_tip);
        ConfirmDialog dialog = new ConfirmDialog(this, bean);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppLogger.logWarn("聊天界面解散群聊，关闭聊天窗口");
                // The removal carries this conversation id, so removal handlers, including
                // onEvent(ConversationRemovedEvent) here, close this chat.
                EventBus.post(new ConversationRemovedEvent(conversationId));
            }
        });
        dialog.show();
    }

    private void showKickedOutDialog(final String conversationId) {
        DialogConfirmBean bean = new DialogConfirmBean();
        bean.btnType = 1;
        bean.mOkText = getString(R.string.btn_yes);
        bean.mContent = getString(R.string.bm_chat_group_member_quit_kickout_tip);
        ConfirmDialog dialog = new ConfirmDialog(this, bean);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppLogger.logWarn("聊天界面被移出群聊，关闭聊天窗口");
                // Same closing path as the group-destroyed dialog.
                EventBus.post(new ConversationRemovedEvent(conversationId));
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result without data is ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            switch (requestCode) {
                case ChatContract.REQUEST_TAKE_PHOTO:
                    String picPath = data.getStringExtra("INTENT_TAKE_PHOTO");
                    if (!TextUtils.isEmpty(picPath)) {
                        presenter.sendPhoto(picPath);
                    }
                    break;
                case ChatContract.REQUEST_SELECT_MEDIA:
                    // Each selected path is sent on its own through sendPhoto, in list order.
                    ArrayList<String> paths = data.getStringArrayListExtra("INTENT_SELECT_MEDIA");
                    if (paths != null && !paths.isEmpty()) {
                        for (String path : paths) {
                            presenter.sendPhoto(path);
                        }
                    }
                    break;
                case ChatContract.REQUEST_CHAT_MESSAGE:
                    String userId = data.getStringExtra("userId");
                    String messageId = data.getStringExtra("INTENT_MESSAGE_ID");
                    // Forwarded messages always go to a single chat with the returned user id.
                    presenter.forwardMessage(messageId, userId, EMMessage.ChatType.Chat);
                    break;
                case ChatContract.REQUEST_MESSAGE_ANSWER:
                    String answerCard = data.getStringExtra("INTENT_MESSAGE_ANSWER");
                    if (!TextUtils.isEmpty(answerCard) && presenter != null) {
                        try {
                            // The whole parse is guarded, so malformed JSON only prints a stack
                            // trace and leaves the screen unchanged.
                            SendAnswerBean sendAnswerBean = (SendAnswerBean) GsonUtil.fromJson2(answerCard, SendAnswerBean.class);
                            if (sendAnswerBean != null) {
                                String conversationID = sendAnswerBean.conversationID;
                                // conversationType 3 maps to a group chat and any other value to a
                                // single chat. For example, type 3 with a conversationID equal to
                                // getChatId shows the card only if this presenter's chat type is
                                // GroupChat.
                                EMMessage.ChatType chatType = sendAnswerBean.conversationType == 3 ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat;
                                if (TextUtils.equals(presenter.getChatId(), conversationID) && chatType == presenter.getChatType()) {
                                    // 发送回答
                                    long answerId = 0;
                                    long questionId = 0;
                                    try {
                                        HashMap<String, Long> idMap = (HashMap) data.getSerializableExtra("INTENT_WEB_PARAMS_TRANSFER");
                                        if (idMap != null) {
                                            // If answerId is missing, unboxing null throws before
                                            // questionId is read, leaving both 0. If only
                                            // questionId is missing, answerId keeps its value and
                                            // questionId stays 0.
                                            answerId = idMap.get("answerId");
                                            questionId = idMap.get("questionId");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    view.showAnswerCard(sendAnswerBean.title, sendAnswerBean.content, sendAnswerBean.thumbnail, sendAnswerBean.link, answerId, questionId);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == 5001) {
            // Result code 5001 is handled apart from RESULT_OK and needs no data.
            presenter.onReturnFromSettings();
        }
    }
}
