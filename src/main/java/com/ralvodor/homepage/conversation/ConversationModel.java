/*
 * Builds the home screen's conversation list and keeps it current. A load reads the chats on an io
 * thread, matched against group info, sorts them and hands them to a Callback on the main thread.
 * loadLocalConversation starts a two-stage chain: the local read is shown first, then
 * loadGroupIdsThenConversations waits for the chat SDK's connection callback, gathers the SDK's
 * group ids, fetches their GroupInfo through the repository and reads again with that info. SDK
 * message and group events are turned into single updated items and sent back to the presenter.
 * Loads and group destruction share ConversationCache, whose conversationItems list is locked by
 * keepNewerShown and onGroupDestroy. buildConversationSummary turns a message or a draft into the
 * short preview text.
 */
package com.ralvodor.homepage.conversation;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;

import com.ralvodor.bean.MpDpBean;
import com.ralvodor.bean.MpMbBean;
import com.ralvodor.bean.MpQrBean;
import com.ralvodor.homepage.conversation.data.ConversationCache;
import com.ralvodor.homepage.conversation.data.ConversationEventSource;
import com.ralvodor.homepage.conversation.item.ConversationItem;
import com.ralvodor.homepage.conversation.item.ConversationItemHelper;
import com.ralvodor.homepage.conversation.task.ConversationNewMessageTask;
import com.ralvodor.homepage.conversation.task.ConversationNotifyTask;
import com.ralvodor.http.HttpSubscriber;
import com.ralvodor.module.chatting.helper.ChatEnquiryHelper;
import com.ralvodor.module.chatting.helper.ChatDisplayHelper;
import com.ralvodor.sharelibrary.database.bean.GroupInfo;
import com.ralvodor.sharelibrary.group.GroupInfoRepository;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.AppLogger;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class ConversationModel implements EMEventListener, GroupChangeListener {

    public static int MESSAGE_LINT_TIME;

    /**
     * 环信回调成功为1，失败为0
     */
    public static volatile int isHXSuccess;


    /**
     * Does the SDK listener registration, holds the connection callbacks and performs the actual
     * conversation read used by both load methods.
     */
    public ConversationHelper mConversationHelper = new ConversationHelper();

    private GroupInfoRepository mGroupRepository;

    /**
     * Public and used for every outcome: its context feeds every load, and failures, empty states
     * and item refreshes are all reported through it.
     */
    public ConversationPresenter mConversationPresenter;

    ArrayList<ConversationItem> loaditems = null;

    /**
     * The context argument is not kept; the presenter's getContext is used throughout. Listeners
     * are registered here, so events can arrive from this point on; unregisterListener is the
     * matching detach call.
     */
    public ConversationModel(ConversationPresenter conversationPresenter, Context mContext) {
        mConversationPresenter = conversationPresenter;
        initConversation();
    }

    /**
     * Receives the sorted list on the main thread; the list is null when the read in
     * loadConversations threw, and loadConversations passes that null on.
     */
    public interface Callback {
        void onConversationsLoaded(ArrayList<ConversationItem> conversationItems);
    }

    /**
     * Registers this model for message and group events, then creates the group repository that
     * loadGroupsFromRepository relies on.
     */
    public void initConversation() {
        mConversationHelper.registerListeners(this);
        mGroupRepository = GroupInfoRepository.create(mConversationPresenter.getContext());
        // the saved list of this account (its rows are read by loadAll, deleted by delete)
        ConversationItemHelper.init(mConversationPresenter.getContext());
    }

    /**
     * Pass-throughs to the helper; loadGroupIdsThenConversations adds one callback per run and
     * removes it from inside that callback.
     */
    public void addEventCallback(EMCallBack callBack) {
        mConversationHelper.addConnectionCallback(callBack);
    }

    /**
     * A null group list means an empty group map, and isLocalData is true; the remote refresh
     * follows only once this read succeeds.
     */
    public void loadLocalConversation(final Callback callback) {
        AppLogger.logInfo("loadLocalConversation", "mcontext" + mConversationPresenter.getContext());
        loadConversationsAndRefresh(mConversationPresenter.getContext(), null, callback, true);
    }


    public void removeEventCallback(EMCallBack callBack) {
        mConversationHelper.removeConnectionCallback(callBack);
    }

    /**
     * A single read with the given group info, off the main thread; unlike
     * loadConversationsAndRefresh it starts no further remote refresh, so it ends the chain begun
     * there. The context parameter is not used.
     */
    public void loadConversations(final Context context, final List<GroupInfo> groupInfos, final
    Callback callback, final boolean isLocalData) {

        Observable.just(groupInfos).flatMap(new Func1<List<GroupInfo>, Observable<ArrayList<ConversationItem>>>() {
                    @Override
                    public Observable<ArrayList<ConversationItem>> call(
                            List<GroupInfo> groupInfos) {

                        try {
                            ArrayMap<String, GroupInfo> groupInfoMap = new ArrayMap<>();

                            // A null list leaves the map empty and null entries are skipped; for a
                            // repeated groupid the later entry replaces the earlier one in the
                            // map. Each verified id is added to the shared
                            // ConversationCache.verifiedGroupIds, which this code only adds to.
                            if (groupInfos != null) {
                                final int size = groupInfos.size();
                                GroupInfo groupInfo;
                                for (int i = 0; i < size; i++) {
                                    groupInfo = groupInfos.get(i);
                                    if (groupInfo != null) {
                                        groupInfoMap.put(groupInfo.groupid, groupInfo);
                                        if (groupInfo.isVerified()) {
                                            ConversationCache.verifiedGroupIds.add(groupInfo.groupid);
                                        }
                                    }
                                }
                            }

                            ArrayList<ConversationItem> data = mConversationHelper
                                    .loadConversations(mConversationPresenter.getContext(), groupInfoMap,
                                            isLocalData);

                            // Order comes from ConversationItem's own compareTo, so the callback
                            // receives an already sorted list.
                            Collections.sort(data);
                            return Observable.just(data);
                        } catch (Throwable e) {
                            return Observable.just((ArrayList<ConversationItem>) null);
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).

                subscribe(new HttpSubscriber<ArrayList<ConversationItem>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onNext(ArrayList<ConversationItem> conversationItems) {
                        super.onNext(conversationItems);
                        // With a callback, even a null list goes to it and the callback has to
                        // cope with null; a failure is reported here only when there is no
                        // callback.
                        if (callback != null) {
                            // Runs before the callback so that a chat updated by a newer message
                            // since the read keeps its shown copy; it accepts a null list.
                            keepNewerShown(conversationItems);
                            callback.onConversationsLoaded(conversationItems);
                        } else if (mConversationPresenter != null) {
                            mConversationPresenter.notifyLoadFailed();
                        }
                    }
                });
    }

    /**
     * 先加载会话，再拉取群组刷新会话列表
     */
    public void loadConversationsAndRefresh(Context context, List<GroupInfo> groupInfos, final
    Callback callback, final boolean isLocalData) {
        // The first stage goes to the caller's callback; the second stage always merges into
        // ConversationPresenter.mConversationItems and refreshes the view, whatever callback was
        // passed.
        Observable.just(groupInfos).flatMap(new Func1<List<GroupInfo>, Observable<ArrayList<ConversationItem>>>() {
            @Override
            public Observable<ArrayList<ConversationItem>> call(List<GroupInfo> groupInfos) {
                try {
                    ArrayMap<String, GroupInfo> groupInfoMap = new ArrayMap<>();
                    if (groupInfos != null) {
                        final int size = groupInfos.size();
                        GroupInfo groupInfo;
                        for (int i = 0; i < size; i++) {
                            groupInfo = groupInfos.get(i);
                            if (groupInfo != null) {
                                groupInfoMap.put(groupInfo.groupid, groupInfo);
                                if (groupInfo.isVerified()) {
                                    ConversationCache.verifiedGroupIds.add(groupInfo.groupid);
                                }
                            }
                        }
                    }
                    ArrayList<ConversationItem> data = mConversationHelper
                            .loadConversations(mConversationPresenter
                                            .getContext(),
                                    groupInfoMap,
                                    isLocalData);
                    Collections.sort(data);
                    return Observable.just(data);
                } catch (Throwable e) {
                    return Observable.just((ArrayList<ConversationItem>) null);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new HttpSubscriber<ArrayList<ConversationItem>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onNext(final ArrayList<ConversationItem> conversationItems) {
                super.onNext(conversationItems);
                AppLogger.logInfo("loadCoversation", "conversationItems"
                        + conversationItems.size());
                // A null list means the read failed; both stages are skipped and the retry view is
                // shown instead.
                if (conversationItems != null) {
                    if (callback != null) {
                        keepNewerShown(conversationItems);
                        callback.onConversationsLoaded(conversationItems);
                    }
                    // Second stage: its items replace equal items in the presenter's static list
                    // by removeAll then addAll, so refreshed chats move to the end and the list is
                    // not re-sorted here. Example: shown [A, B, C] and reloaded [B] gives [A, C,
                    // B].
                    loadGroupIdsThenConversations(new Callback() {
                        @Override
                        public void onConversationsLoaded(ArrayList<ConversationItem>
                                                                  conversationItems) {
                            ConversationPresenter.mConversationItems.removeAll(conversationItems);
                            ConversationPresenter.mConversationItems.addAll(conversationItems);
                            mConversationPresenter.refreshView();
                        }
                    });
                } else if (mConversationPresenter != null) {
                    mConversationPresenter.notifyLoadFailed();
                }
            }

            // Errors raised inside the read never get here, because the flatMap turns them into a
            // null list.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (mConversationPresenter != null) {
                    mConversationPresenter.notifyLoadFailed();
                }
            }
        });
    }

    /**
     * A load reads the chats off the main thread and hands them to its callback, which replaces
     * the shown items with them. A message that came after the read has already put a newer item
     * in the list (ConversationNewMessageTask); the load's older copy of that chat is dropped here
     * so that it does not replace it.
     */
    private static void keepNewerShown(ArrayList<ConversationItem> loaded) {
        // Holds the cache list's lock, the same one onGroupDestroy takes, while walking it.
        synchronized (ConversationCache.conversationItems) {
            for (ConversationItem shown : ConversationCache.conversationItems) {
                // Matching uses ConversationItem.equals, and only the first match in the loaded
                // list is checked. Example: a shown othertime of 200 against a loaded copy at 150
                // removes the copy; equal times keep it. A null loaded list removes nothing.
                int i = loaded == null ? -1 : loaded.indexOf(shown);
                if (i >= 0 && loaded.get(i).othertime < shown.othertime) {
                    loaded.remove(i);
                }
            }
        }
    }

    /**
     * 收集环信中的群组id然后加载群组
     */
    public void loadGroupIdsThenConversations(final Callback callback) {
        // Nothing is emitted until the connection callback fires; subscribeOn(io) only moves the
        // callback registration onto an io thread, and the group ids are then collected on
        // whichever thread the helper calls back on.
        Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(final Subscriber<? super List<String>> subscriber) {

                // A callback is added each time this runs; it removes itself when it fires, so
                // repeated loads do not pile them up on the helper.
                addEventCallback(new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        removeEventCallback(this);
                        collectGroupIds(subscriber);
                        // Success and error both read the groups the SDK knows locally; only the
                        // isHXSuccess flag tells the two apart.
                        isHXSuccess = 1;
                    }

                    @Override
                    public void onError(int i, String s) {
                        removeEventCallback(this);
                        collectGroupIds(subscriber);
                        isHXSuccess = 0;
                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new HttpSubscriber<List<String>>() {
            @Override
            public void onNext(final List<String> groupIds) {
                super.onNext(groupIds);
                try {
                    // A null list comes from collectGroupIds catching a failure and leads to the
                    // retry view; an empty list still goes to the repository.
                    if (groupIds != null) {
                        loadGroupsFromRepository(groupIds, callback);
                    } else {
                        if (mConversationPresenter != null) {
                            mConversationPresenter.notifyLoadFailed();
                        }
                    }
                } catch (Throwable e) {
                    // A failure thrown while starting the repository load also shows the retry
                    // view.
                    if (mConversationPresenter != null) {
                        mConversationPresenter.notifyLoadFailed();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (mConversationPresenter != null) {
                    mConversationPresenter.notifyLoadFailed();
                }
            }
        });
    }

    /**
     * Gathers the ids of the SDK's known groups, skipping null groups. When the SDK returns a null
     * group list nothing is emitted, and the load ends with neither a result nor a failure report;
     * a thrown error emits null instead.
     */
    private void collectGroupIds(final Subscriber<? super List<String>> subscriber) {
        try {
            List<EMGroup> allGroups = EMGroupManager.getInstance().getAllGroups();
            List<String> groupIds = new ArrayList<>();
            if (allGroups != null) {
                EMGroup group;
                for (int i = 0, size = allGroups.size(); i < size; i++) {
                    group = allGroups.get(i);
                    if (group != null) {
                        groupIds.add(group.getGroupId());
                    }
                }

                subscriber.onNext(groupIds);
            }
        } catch (Throwable e) {
            subscriber.onNext(null);
        }
    }

    /**
     * Fetches GroupInfo for the ids and reads the conversations again with isLocalData false. On
     * success loadConversations gets the fetched info; on failure the read still runs without
     * group info if the SDK knows any group, and otherwise the presenter shows the empty state.
     */
    private void loadGroupsFromRepository(final List<String> groupIds, final Callback callback) {
        mGroupRepository.loadGroups(groupIds, new com.ralvodor.sharelibrary.base
                .RequestCallback<List<GroupInfo>>() {
            @Override
            public void onSuccess(List<GroupInfo> groupInfos) {
                loadConversations(mConversationPresenter.getContext(), groupInfos,
                        callback, false);
            }

            @Override
            public void onProgress(float v) {

            }

            @Override
            public void onError(int i, String s) {
                if (EMGroupManager.getInstance().getAllGroups().size() != 0) {

                    loadConversations(mConversationPresenter.getContext(), null, callback, false);
                } else {
                    mConversationPresenter.onNoGroups();
                }
            }
        });
    }


    /**
     * Draft text for the peer takes priority over the last message; the peer is the recipient for
     * sent messages and the sender for received ones. textSize is 14sp converted to pixels, the
     * size at which emoji codes are drawn. Example: a draft "see you" gives the draft prefix
     * coloured #fe4444 followed by "see you", with emoji codes converted.
     */
    public CharSequence buildConversationSummary(Context context, EMMessage message) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        final EMMessage.Direct direct = message.direct;
        final String to = direct == EMMessage.Direct.SEND ? message.getTo() : message.getFrom();
        String shortRemarkContact = ChatDisplayHelper.getDraft(to);
        final int textSize =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources
                        ().getDisplayMetrics());

        if (!TextUtils.isEmpty(shortRemarkContact)) {
            SpannableStringBuilder builder = new SpannableStringBuilder("[草稿] " +
                    shortRemarkContact);
            // The colour span covers the prefix and its trailing space only, not the draft text
            // itself.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#fe4444")), 0, "[草稿] "
                    .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(builder);
            // Emoji conversion runs over the whole built text, prefix included, using the
            // application context.
            stringBuilder =
                    ExpressionUtil.getInstance(context.getApplicationContext()).createEmojiText
                            (stringBuilder, textSize);
        } else {
            // With no draft, the message digest is converted to emoji text and appended.
            String lastMessageText = buildLastMessageText(message, context);
            stringBuilder.append(ExpressionUtil.getInstance(context).createEmojiText
                    (lastMessageText, textSize));
        }

        return stringBuilder;
    }

    /**
     * Picks a digest for each message type. A received location returns early, formatted with the
     * sender, and skips the length limit below; an unknown type returns an empty string.
     */
    private String buildLastMessageText(EMMessage message, Context context) {
        String digest;
        switch (message.getType()) {
            case LOCATION:
                if (message.direct == EMMessage.Direct.RECEIVE) {
                    return String.format(getStringRes(context, com
                            .ralvodor.wallet.R.string.location_recv), message.getFrom());
                }
                digest = getStringRes(context, com.ralvodor.wallet.R.string
                        .location_prefix);
                break;
            case IMAGE:
                digest = getStringRes(context, com.ralvodor.wallet.R.string.picture);
                break;
            case VOICE:
                digest = getStringRes(context, com.ralvodor.wallet.R.string.voice);
                break;
            case VIDEO:
                digest = getStringRes(context, com.ralvodor.wallet.R.string.video);
                break;
            // A text message first tries its custom-attribute digest. An enquiry type overrides
            // that with a fixed string, and the plain body text is used only when the custom
            // digest is empty; the body is cast to TextMessageBody here.
            case TXT:
                digest = getCustomMessageText(context, message);
                String type = ChatEnquiryHelper.getEnquiryType(message);
                if ("inviteEnquiry".equals(type)) {
                    digest = context.getString(com.ralvodor.teacher.R.string.chat_enquiry_invite);
                } else if ("enquiry".equals(type)) {
                    digest = context.getString(com.ralvodor.teacher.R.string.chat_enquiry_commit);
                } else {
                    if (TextUtils.isEmpty(digest)) {
                        digest = ((TextMessageBody) message.getBody()).getMessage();
                    }
                }
                break;
            case FILE:
                digest = getStringRes(context, com.ralvodor.wallet.R.string.file);
                break;
            default:
                System.err.println("error, unknow type");
                return "";
        }
        // A digest over 30 characters is cut after the last ']' in its first 30 characters when
        // that cut falls past index 27, and otherwise at 27; then "..." is added, so a bracketed
        // code closing at index 27 to 29 is kept whole. Example: a 40-character digest with ']' at
        // index 28 keeps 29 characters; with ']' at index 10, or none, it keeps 27.
        if (digest.length() > 30) {
            int li = digest.substring(0, 30).lastIndexOf("]") + 1;
            digest = digest.substring(0, li > 27 ? li : 27) + "...";
        }
        return digest;
    }


    /**
     * Reads the int attribute "type": 9, 10 and 11 select the JSON attribute dp, mb or qr, parsed
     * with Gson. Any other type, or a failure in any case, returns null, so the caller falls back
     * to the body text.
     */
    private String getCustomMessageText(Context context, EMMessage message) {
        String digest = null;
        Gson gson = GsonUtil.getGson();
        if (message != null) {
            int type = message.getIntAttribute("type", -1);
            switch (type) {
                case 9: {
                    try {
                        String dpJson = message.getStringAttribute("dp", "");

                        MessageBody body = message.getBody();
                        if (body instanceof TextMessageBody) {
                            AppLogger.logInfo("文本消息=[" + ((TextMessageBody) body).getMessage() +
                                    "],HX_OPENID=" + message
                                    .getStringAttribute("hx_openid", "null") + ",HX_NICK=" + message
                                    .getStringAttribute("hx_nick", "null"));
                        }

                        AppLogger.logWarn("dpJson=" + dpJson);
                        MpDpBean dp = gson.fromJson(dpJson, new TypeToken<MpDpBean>() {
                        }.getType());
                        // The digest is the first cell of the first row of dp's data; missing data
                        // or bad JSON throws, and the exception is swallowed, leaving null.
                        digest = dp.getData().get(0)[0];
                    } catch (Exception e) {

                    }
                }
                break;
                case 10: {
                    try {
                        String mbJson = message.getStringAttribute("mb", "");
                        AppLogger.logWarn("mbJson=" + mbJson);
                        MpMbBean mb = gson.fromJson(mbJson, new TypeToken<MpMbBean>() {
                        }.getType());

                        // An absent or empty head_text falls back to a fixed string resource; the
                        // qr case below follows the same rule.
                        if (mb == null || TextUtils.isEmpty(mb.head_text)) {
                            digest = context.getString(com.ralvodor.teacher.R.string
                                    .chathome_tuwen);
                        } else {
                            digest = mb.head_text;
                        }
                    } catch (Exception e) {

                    }
                }
                break;
                case 11: {
                    try {
                        String qrJson = message.getStringAttribute("qr", "");
                        AppLogger.logWarn("qrJson=" + qrJson);
                        MpQrBean qr = gson.fromJson(qrJson, new TypeToken<MpQrBean>() {
                        }.getType());
                        if (qr == null || TextUtils.isEmpty(qr.head_text)) {
                            digest = context.getString(com.ralvodor.teacher.R.string
                                    .chathome_tuwen);
                        } else {
                            digest = qr.head_text;
                        }
                    } catch (Exception e) {

                    }
                }
                break;
            }
        }
        return digest;
    }

    private String getStringRes(Context context, int id) {
        return context.getResources().getString(id);
    }

    /**
     * New and offline messages go through ConversationNewMessageTask and CMD messages through
     * ConversationNotifyTask; both end in refreshItemObserver on the main thread. When the event
     * data is not a single EMMessage, the whole list is reloaded instead, and other event types
     * are ignored. With no subscribeOn, each task runs on whatever thread fromNotifierEvent emits
     * on.
     */
    @Override
    public void onEvent(final EMNotifierEvent event) {


        // notify new message
        if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage || event.getEvent() ==
                EMNotifierEvent.Event.EventOfflineMessage) {
            if (event.getData() instanceof EMMessage) {
                ConversationEventSource.fromNotifierEvent(event, mConversationPresenter.getContext())
                        .map(new ConversationNewMessageTask())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(refreshItemObserver);
            } else {
                mConversationPresenter.reloadConversations();
            }

        } else if (event.getEvent() == EMNotifierEvent.Event.EventNewCMDMessage) {
            if (event.getData() instanceof EMMessage) {
                ConversationEventSource.fromNotifierEvent(event, mConversationPresenter.getContext())
                        .map(new ConversationNotifyTask())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(refreshItemObserver);
            } else {
                mConversationPresenter.reloadConversations();
            }
        }
    }

    /**
     * Shared by onEvent and the presenter's handleConversationEvent. A null item is ignored and an
     * item with exception 1 shows the retry view. Any other item is placed in the view according
     * to isNew and its two positions, then saved through updateItem.
     */
    public HttpSubscriber refreshItemObserver = new HttpSubscriber<ConversationItem>() {

        @Override
        public void onNext(ConversationItem item) {
            refreshItem(item);
        }

        public void refreshItem(ConversationItem conversationItem) {
            super.onNext(conversationItem);
            if (conversationItem != null) {

                if (conversationItem.exception == 1) {
                    mConversationPresenter.notifyLoadFailed();
                } else {
                    mConversationPresenter.refreshItemView(conversationItem,
                            conversationItem.isNew,
                            conversationItem.topLastPosition,
                            conversationItem.position);
                    mConversationPresenter.updateItem(conversationItem);
                }
            }
        }
    };


    private ExecutorService exec = Executors.newSingleThreadExecutor();


    /**
     * The group callbacks below, apart from onGroupDestroy, only log or do nothing; they leave the
     * list untouched.
     */
    @Override
    public void onInvitationReceived(String groupId, String groupName, String inviter, String
            reason) {

    }


    @Override
    public void onApplicationReceived(String s, String s1, String s2, String s3) {
        AppLogger.logError("refreshItem", "--onApplicationReceived--" + s + s1);
    }

    @Override
    public void onApplicationAccept(String s, String s1, String s2) {
        AppLogger.logError("refreshItem", "--onApplicationAccept--" + s + s1);
    }

    @Override
    public void onApplicationDeclined(String s, String s1, String s2, String s3) {
        AppLogger.logError("refreshItem", "--onApplicationDeclined--" + s + s1);
    }

    @Override
    public void onInvitationAccpted(String s, String s1, String s2) {
        AppLogger.logError("refreshItem", "--onInvitationAccpted--" + s + s1 + s2);
    }

    @Override
    public void onInvitationDeclined(String s, String s1, String s2) {
        AppLogger.logError("refreshItem", "--onInvitationDeclined--" + s + s1 + s2);
    }

    @Override
    public void onUserRemoved(String s, String s1) {
        AppLogger.logError("refreshItem", "--onUserRemoved--" + s + s1);
    }

    /**
     * Expects the caller to hold the lock on ConversationCache.conversationItems and position to
     * be a valid index into it, as onGroupDestroy ensures. The item is marked as destroyed and
     * given the new content.
     */
    @NonNull
    public ConversationItem updateConversationItem(int topLastPosition, int position, String
            content, String groupName) {
        ConversationItem conversationItem = ConversationCache.conversationItems.get(position);
        conversationItem.isgroupdestroy = true;
        conversationItem.content = content;
        // From here a pinned chat (one in topChatIds) stays where it is and gets isNew 2, which
        // refreshItemView treats as an in-place update.
        conversationItem.position = position;

        //判断当前被解散群的群标签
        if (ConversationCache.topChatIds.contains(conversationItem.chatid)) {
            // 更新群标签的群item
            conversationItem.isNew = 2;
            ConversationCache.conversationItems.set(position, conversationItem);
            conversationItem.topLastPosition = position;
            conversationItem.position = position;
        } else {
            // An unpinned chat moves to index topLastPosition, the count of pinned chats, with
            // isNew 0 so the view replaces it there. Example: with 3 pinned chats and the group at
            // index 7, it is removed from 7 and inserted at 3, giving topLastPosition 3 and
            // position 7.
            conversationItem.isNew = 0;
            ConversationCache.conversationItems.remove(position);
            ConversationCache.conversationItems.add(topLastPosition, conversationItem);
            conversationItem.topLastPosition = topLastPosition;
            conversationItem.position = position;
        }
        // The group name is used only when the item has no title yet.
        if (TextUtils.isEmpty(conversationItem.title)) {
            conversationItem.title = groupName;
        }
        return conversationItem;
    }

    /**
     * No subscribeOn, so the cache work runs on the SDK callback thread, holding the list's lock,
     * while the view update is moved to the main thread.
     */
    @Override
    public void onGroupDestroy(final String groupId, final String groupName) {
        Observable.just(groupId)
                .map(new Func1<String, ConversationItem>() {
                    @Override
                    public ConversationItem call(String chatid) {
                        // A new item holding only the chat id is the probe for indexOf, so the
                        // lookup finds the cached item only if ConversationItem.equals matches on
                        // the chat id.
                        final ConversationItem conversationItem = new ConversationItem();
                        conversationItem.chatid = chatid;
                        synchronized (ConversationCache.conversationItems) {
                            // The count of pinned chats, read under the lock, is the slot an
                            // unpinned destroyed group moves to.
                            int mTopLastPosition = ConversationCache.topChatIds.size();
                            int position = ConversationCache.conversationItems.indexOf(conversationItem);
                            if (position >= 0) {
                                final ConversationItem item = updateConversationItem(mTopLastPosition,
                                        position,
                                        "该群已经被群主解散", groupName);
                                return item;
                            }
                        }

                        // A group with no cached chat yields null, which refreshItem below
                        // ignores.
                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new HttpSubscriber<ConversationItem>() {
            @Override
            public void onNext(ConversationItem item) {
                refreshItem(item);
            }

            // Only the view is refreshed here; unlike refreshItemObserver, the changed item is not
            // saved through updateItem.
            public void refreshItem(ConversationItem conversationItem) {
                super.onNext(conversationItem);
                if (conversationItem != null) {
                    mConversationPresenter.refreshItemView(conversationItem,
                            conversationItem.isNew,
                            conversationItem.topLastPosition,
                            conversationItem.position);
                }
            }
        });
        AppLogger.logError("refreshItem", "--onGroupDestroy--" + groupId + groupName);
    }


    /**
     * Counterpart of the registration in initConversation.
     */
    public void unregisterListener() {
        mConversationHelper.unregisterListeners(this);
    }
}
