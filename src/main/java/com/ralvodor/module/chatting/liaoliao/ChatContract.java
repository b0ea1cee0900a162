/*
 * Defines the contract between the chat screen's view, presenter, model and behavior, plus shared
 * constants. ChattingActivity creates the view and presenter, hands the presenter the model and
 * behavior its subclass supplies, and then calls setPresenter so the view can call back. Lifecycle
 * calls, bus events and activity results are forwarded to ChatPresenter. ChatModel resolves users
 * and message nodes, and ChatBehavior covers message actions such as recall, voice playback and
 * forwarding.
 */
package com.ralvodor.module.chatting.liaoliao;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.module.chatting.liaoliao.message.ChatMessageItem;
import com.ralvodor.module.chatting.liaoliao.message.EnquiryMessageItem.EnquiryListener;
import com.ralvodor.module.chatting.menu.item.ChatMenuItem;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.bean.config.BeiliaoPluginsBean;
import com.ralvodor.sharelibrary.todomvp.BasePresenter;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;

import easemob.ext.bean.ImageShowBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface ChatContract {

    String CHAT_TAG = "Liaoliao";
    int PAGE_COUNT = 20;
    /**
     * Each request code selects a branch in ChattingActivity.onActivityResult: take photo, select
     * media, forward a message, or send an answer card.
     */
    int REQUEST_TAKE_PHOTO = 1001;
    int REQUEST_SELECT_MEDIA = 1002;
    int REQUEST_CHAT_MESSAGE = 1116;
    int REQUEST_MESSAGE_ANSWER = 1117;

    /**
     * Display side of the chat screen, driven by the presenter.
     */
    interface ChatView {

        Activity getActivity();

        /**
         * 显示消息提示
         * @param message
         * @param tip
         */
        void showMessageTip(EMMessage message, String tip);

        /**
         * 显示Dialog
         */
        void showLoading();

        /**
         * 隐藏Dialog
         */
        void dismissDialog();

        // 列表相关
        /**
         * 设置下拉刷新状态
         */
        void setRefreshing(boolean refreshing);

        /**
         * 添加Adapter
         */
        void setAdapter(RecyclerView.Adapter adapter);

        /**
         * 初始化聊天界面
         */
        void initChatView();

        /**
         * 显示默认背景
         */
        void setBackground(int resId);

        /**
         * 显示空图标
         */
        void showEmptyView();

        void hideLoadingView();

        void applyStyle(KindergartenStyleBean styleBean);

        void setHint(CharSequence hint);

        /**
         * 设置发送按钮是否可用
         */
        void setSendEnabled(boolean enabled);

        /**
         * 重新刷新列表
         */
        void refreshList();

        /**
         * 设置标题
         */
        void setTitle(CharSequence title);

        /**
         * 获取标题
         */
        String getTitleText();

        /**
         * 设置标题
         */
        void setTitleResId(int resId);

        /**
         * 设置副标题
         */
        void setSubtitle(CharSequence subtitle);

        /**
         * 显示菜单
         */
        void setMenuVisible(boolean visible);

        /**
         * ChattingActivity calls this directly with the fields of a parsed answer card. answerId
         * and questionId are 0 when no id map came with the result.
         */
        void showAnswerCard(String title, String content, String thumbnail, String link, long answerId, long questionId);

        /**
         * Called right after the presenter is constructed, before getContentView is set as the
         * activity's content, including again after onNewIntent.
         */
        void setPresenter(ChatPresenter presenter);

        void setEmptyTip(int resId);

        /**
         * Root view that ChattingActivity passes to setContentView.
         */
        View getContentView();
    }

    /**
     * Besides its own methods, receives chat action and enquiry callbacks through the interfaces
     * it extends.
     */
    interface ChatPresenter extends ChatActionListener, EnquiryListener, BasePresenter {

        EMMessage.ChatType getChatType();

        void sendText(String text);

        void sendWithParams(String ext, HashMap<Object, Object> params);

        boolean isSingleChat();

        /**
         * 清除聊天记录
         */
        void clearMessages();

        void sendCardMessage(EMMessage emMessage, String cardId, String content, String link);

        EMConversation getConversation();

        /**
         * 加载更多
         */
        void loadMoreMessages();

        /**
         * 加载聊天记录
         */
        void loadHistory();

        /**
         * Called when an activity result arrives with result code 5001.
         */
        void onReturnFromSettings();

        /**
         * 退出当前聊天室，释放资源
         */
        void destroy();

        /**
         * 发送图片或者视频
         */
        void sendMediaMessage(String path, int type);

        /**
         * 发送图片
         */
        void sendPhoto(final String photoUri);

        /**
         * 隐藏输入及扩展面板
         */
        void hideInput();

        /**
         * 判断是否有权限继续浏览
         */
        boolean hasPermission();

        boolean isVoiceMode();

        /**
         * 停止语音播放
         */
        void stopVoice();

        /**
         * 隐藏扩展面板
         */
        void hideAllPanels();

        /**
         * 用户资料更新时调用（用于刷新用户头像等）
         */
        void onUserUpdate();

        /**
         * 群聊名称更改事件处理
         * @param groupName
         */
        void onGroupNameChanged(String groupName);

        /**
         * 页面暂停时调用
         */
        void pause();

        void scrollToBottom();

        /**
         * 判断是否是当前的聊天会话
         */
        boolean isCurrentChat(String conversationId);

        void clearUnread();

        void resume();

        boolean isInputEnabled();

        /**
         * 处理新消息
         */
        void onNewMessage(ChatNewMessageEvent e);

        /**
         * The activity's back press comes here without calling super, so leaving the screen is up
         * to this method.
         */
        void handleBack();

        void setHandler(Handler handler);

        /**
         * ChattingActivity passes true when an offline-message event or a chat-refresh event
         * arrives.
         */
        void setLoading(boolean loading);

        void sendLinkMessage(String url, String title, String desc, String imgUrl);

        /**
         * ChattingActivity always passes ChatType.Chat, along with the message id and user id from
         * the forward result.
         */
        void forwardMessage(String messageId, String userId, EMMessage.ChatType chatType);

        boolean isLoading();

        void reloadConversation();

        void refreshAll();

        void markConversationRead();

        /**
         * 获取所有的插件功能
         */
        List<BeiliaoPluginsBean> getPlugins();

        boolean hasMoreHistory();

        /**
         * 获取显示的消息元素
         */
        List<ChatMenuItem> getDisplayItems();

        void refreshTitle();

        /**
         * Compared with an answer card's conversationID. The card is shown only when this and
         * getChatType both match.
         */
        String getChatId();

        void showMenu();

        String getChatTitle();

        void refreshList();

    }

    /**
     * Data side, supplied by ChattingActivity subclasses through injectModel.
     */
    interface ChatModel {
        List<ChatMenuItem> getMessageItems();

        TreeItem getMessageNode(EMMessage message);

        @Deprecated
        TreeItem getLegacyMessageNode(EMMessage message);

        ChatUser getSender(EMMessage message);

        ChatUser findUser(String imid, boolean current);

        String getUserId();

        boolean isMember(String userId);

        void fetchUser(String imid, HttpCallback callback);

        void fetchUserInfo(String userId, RequestCallback<ChatUser> callback);

        String getConversationId();
    }

    /**
     * Message actions, supplied by subclasses through injectBehavior and handed to the presenter
     * constructor.
     */
    interface ChatBehavior {

        boolean canRecall(EMMessage message);

        void sendLinkCard(String link, String desc, String icon, String title, String cardType);

        void handleTextClick(TextMessageBody body, String text);

        boolean canHandleMessage(EMMessage message, String executeId);

        void playVoice(VoiceMessageBody voice);

        void handleImageClick(ImageMessageBody imgBody);

        void sendAnswerCard(String desc, String title, String summary, String questionId, String answerId);

        void showImages(ArrayList<ImageShowBean> datas, int defaultPosition);

        void forward(EMMessage msg);

        List<Integer> getSelectedPositions();
    }
}
