/*
 * Builds the conversation list shown on the home page by joining the chat SDK's conversations with
 * items saved through ConversationItemHelper. It then fills in each item's title, avatar, time,
 * unread count, pin and mute state. Titles and avatars come from the local chat-user store, a map
 * of locally stored groups, SDK group data, message attributes and, as a last resort, a group
 * repository and server lookup. Public-message and community items from PushMessageCache are
 * appended after the chat items, and the full list is saved back. Pin times and the set of pinned
 * chat ids are read and written through ConversationCache, which other code shares.
 */
package com.ralvodor.homepage.conversation;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Pair;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.chat.message.ChatMessageHelper;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.CustomerServiceManager;
import com.ralvodor.homepage.conversation.data.ConversationCache;
import com.ralvodor.homepage.conversation.item.ConversationItem;
import com.ralvodor.homepage.conversation.item.ConversationItemHelper;
import com.ralvodor.homepage.conversation.task.ConversationPreviewHelper;
import com.ralvodor.http.HttpSubscriber;
import com.ralvodor.igexin.PushMessageCache;
import com.ralvodor.im.callback.ChatCallbackManager;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatSettingsBean;
import com.ralvodor.sharelibrary.database.bean.GroupInfo;
import com.ralvodor.sharelibrary.group.GroupInfoRepository;
import com.ralvodor.sharelibrary.model.ConversationDataEvent;
import com.ralvodor.util.AppLogger;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import app.prefs.PrefsHelper;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ConversationHelper {

    private List<EMConversation> conversationList = new ArrayList();

    public ArrayList<ConversationItem> loadConversations(Context context, ArrayMap<String, GroupInfo> groupMap, boolean isSynTimeOut) {
        // The SDK table is keyed by conversation user name, which is the same value stored in
        // ConversationItem.chatid, so saved items can be looked up here directly.
        Hashtable<String, EMConversation> conversationHashtable = EMChatManager.getInstance().getAllConversations();
        List<ConversationItem> list = ConversationItemHelper.loadAll();
        ArrayList<ConversationItem> conversationItems = new ArrayList<>();
        conversationHashtable.size();
        if (list != null) {
            // The path depends on the counts. If the saved list has at least as many entries as
            // the SDK has conversations, the saved list drives the result and SDK conversations
            // without a saved item are added. For example, 5 saved
            // and 3 SDK conversations merge, but 2 saved and 3 SDK rebuild everything from SDK
            // conversations alone.
            if (list.size() >= conversationHashtable.size()) {
                mergeExistingConversations(context, groupMap, conversationHashtable, isSynTimeOut, list, conversationItems);
                // Conversations that the merge above already covered must not be built twice. A
                // copy of the SDK table is therefore taken under its lock and pruned, leaving the
                // SDK's own table unchanged.
                Hashtable<String, EMConversation> unsaved;
                synchronized (conversationHashtable) {
                    unsaved = new Hashtable<>(conversationHashtable);
                }
                synchronized (list) {
                    // Every saved chatid is removed, including ones whose SDK conversation was
                    // missing, so only SDK conversations with no saved item remain in the copy.
                    for (ConversationItem saved : list) {
                        if (saved.chatid != null) {
                            unsaved.remove(saved.chatid);
                        }
                    }
                }
                collectAllConversations(context, groupMap, isSynTimeOut, unsaved, conversationItems);
            } else {
                collectAllConversations(context, groupMap, isSynTimeOut, conversationHashtable, conversationItems);
            }
        } else {
            // With no saved list at all, every item is built fresh from SDK conversations.
            collectAllConversations(context, groupMap, isSynTimeOut, conversationHashtable, conversationItems);
        }
        // Extra items are added after all chat items so they are not affected by the merge, and
        // the combined list is then persisted in one call.
        addExtraItems(conversationItems);
        ConversationItemHelper.saveOrUpdateList(conversationItems);
        return conversationItems;
    }

    /**
     * Reuses each saved item that has a non-empty chatid. If the SDK still holds a matching
     * conversation, the item is refreshed from it. Otherwise the item is kept only if it can still
     * be shown: a group needs an SDK group entry, and a single chat needs some title. Kept stale
     * items get status 0 and unread count 0 because there is no conversation to read them from.
     * Items whose chatid is empty are skipped entirely.
     */
    private void mergeExistingConversations(Context context, ArrayMap<String, GroupInfo> groupMap, Hashtable<String, EMConversation> conversationHashtable,
            boolean isSynTimeOut, List<ConversationItem> list, ArrayList<ConversationItem> conversationItems) {
        synchronized (list) {
            for (ConversationItem mItem : list) {
                if (!TextUtils.isEmpty(mItem.chatid)) {
                    EMConversation conversationUserName = conversationHashtable.get(mItem.chatid);
                    // A conversation whose group flag differs from the saved item's is handled the
                    // same way as a missing one.
                    if (conversationUserName == null || mItem.isgroup != conversationUserName.isGroup()) {
                        AppLogger.logError("emptyconversation", "empty----" + mItem.title + "content--" + mItem.content, new Object[0]);
                        if (mItem.isgroup) {
                            // Group items are kept only while the SDK group manager still returns
                            // the group; otherwise the saved item is dropped from the result.
                            EMGroup mEmConverGroup = EMGroupManager.getInstance().getGroup(mItem.chatid);
                            if (mEmConverGroup != null) {
                                fillGroupOrUserInfo(context, mItem);
                                // Title fallback order for a stale group: repository lookup, then
                                // the SDK group name, then the saved newtitle, then one more
                                // repository lookup.
                                if (TextUtils.isEmpty(mItem.title)) {
                                    mItem.title = mEmConverGroup.getGroupName();
                                }
                                if (TextUtils.isEmpty(mItem.title)) {
                                    mItem.title = mItem.newtitle;
                                }
                                mItem.status = 0;
                                mItem.unreadCount = 0;
                                applyTopState(mItem);
                                if (TextUtils.isEmpty(mItem.title)) {
                                    fillGroupOrUserInfo(context, mItem);
                                }
                                conversationItems.add(mItem);
                            }
                        } else {
                            // fillUserInfo sets title to null when it finds nothing. The null test
                            // below therefore separates a found name from a miss, in which case
                            // newtitle is used. If newtitle is also empty, the item is dropped.
                            fillUserInfo(context, mItem.chatid, mItem, null);
                            if (mItem.title != null) {
                                mItem.status = 0;
                                mItem.unreadCount = 0;
                                applyTopState(mItem);
                                if (TextUtils.isEmpty(mItem.title)) {
                                    fillGroupOrUserInfo(context, mItem);
                                }
                                conversationItems.add(mItem);
                            } else if (!TextUtils.isEmpty(mItem.newtitle)) {
                                mItem.title = mItem.newtitle;
                                mItem.status = 0;
                                mItem.unreadCount = 0;
                                applyTopState(mItem);
                                conversationItems.add(mItem);
                            }
                        }
                    } else {
                        EMMessage emLastMessage = conversationUserName.getLastMessage();
                        // buildConversationItem fills and returns the same saved object, so
                        // currentItem is mItem with fresh SDK data written over it.
                        ConversationItem currentItem = buildConversationItem(context, mItem, conversationUserName, emLastMessage, groupMap, isSynTimeOut);
                        if (emLastMessage != null) {
                            // For a CMD last message, the preview built above is replaced by the
                            // message's display text. A group_update_action command also takes the
                            // title from the message's group_name attribute.
                            if (emLastMessage.getType() == EMMessage.Type.CMD) {
                                CmdMessageBody cmdBody = (CmdMessageBody) emLastMessage.getBody();
                                if (cmdBody != null && cmdBody.action.equals("group_update_action")) {
                                    currentItem.title = ChatMessageHelper.getDisplayAttribute(emLastMessage, "group_name");
                                }
                                currentItem.content = ChatMessageHelper.getDisplayText(emLastMessage);
                            }
                            currentItem.setTimeString(emLastMessage.getMsgTime());
                            // A message flagged hx_revoke_type is shown by its display text rather
                            // than the normal preview.
                            if (emLastMessage.getBooleanAttribute("hx_revoke_type", false)) {
                                currentItem.content = ChatMessageHelper.getDisplayText(emLastMessage);
                            }
                        }
                        // Title fallback chain: saved newtitle, then the peer's hx_nick (single
                        // chats with a last message only), then the user store or group
                        // repository. Each later step runs only while the title is still empty.
                        if (TextUtils.isEmpty(currentItem.title)) {
                            currentItem.title = currentItem.newtitle;
                        }
                        if (emLastMessage != null && emLastMessage.getChatType() == EMMessage.ChatType.Chat && TextUtils.isEmpty(currentItem.title)) {
                            fillTitleFromNick(conversationUserName, currentItem);
                        }
                        AppLogger.logDebug("conver", "--IMCmdKit----" + currentItem.content, new Object[0]);
                        if (TextUtils.isEmpty(currentItem.title)) {
                            fillGroupOrUserInfo(context, currentItem);
                        }
                        conversationItems.add(currentItem);
                    }
                }
            }
        }
    }

    /**
     * Creates one new item per SDK conversation in the given table, using the same building and
     * title fallback steps as the merge above. The table's lock is held for the whole iteration,
     * so the SDK cannot change the table mid-loop through synchronized access.
     */
    private void collectAllConversations(Context context, ArrayMap<String, GroupInfo> groupMap, boolean isSynTimeOut, Hashtable<String, EMConversation> conversationHashtable, ArrayList<ConversationItem> conversationItems) {
        synchronized (conversationHashtable) {
            for (EMConversation conversation : conversationHashtable.values()) {
                ConversationItem item = new ConversationItem();
                EMMessage emLastMessage = conversation.getLastMessage();
                ConversationItem currentItem = buildConversationItem(context, item, conversation, emLastMessage, groupMap, isSynTimeOut);
                if (emLastMessage != null) {
                    if (emLastMessage.getType() == EMMessage.Type.CMD) {
                        CmdMessageBody cmdBody = (CmdMessageBody) emLastMessage.getBody();
                        if (cmdBody != null && cmdBody.action.equals("group_update_action")) {
                            currentItem.title = ChatMessageHelper.getDisplayAttribute(emLastMessage, "group_name");
                        }
                        currentItem.content = ChatMessageHelper.getDisplayText(emLastMessage);
                    }
                    currentItem.setTimeString(emLastMessage.getMsgTime());
                    if (emLastMessage.getBooleanAttribute("hx_revoke_type", false)) {
                        currentItem.content = ChatMessageHelper.getDisplayText(emLastMessage);
                    }
                }
                if (TextUtils.isEmpty(currentItem.title)) {
                    currentItem.title = currentItem.newtitle;
                }
                if (emLastMessage != null && emLastMessage.getChatType() == EMMessage.ChatType.Chat && TextUtils.isEmpty(currentItem.title)) {
                    fillTitleFromNick(conversation, currentItem);
                }
                if (TextUtils.isEmpty(currentItem.title)) {
                    fillGroupOrUserInfo(context, currentItem);
                }
                conversationItems.add(currentItem);
            }
        }
    }

    /**
     * Writes SDK conversation data into converItem and returns that same object. Later sources
     * override earlier ones: for groups, the SDK group avatar and name come first, then the local
     * group photo and verified flag. Message attributes are used only while the title or avatar is
     * still empty.
     */
    public ConversationItem buildConversationItem(Context context, ConversationItem converItem,
            EMConversation conversation, EMMessage emLastMessage, ArrayMap<String, GroupInfo> dbGroupMap, boolean isSynTimeOut) {
        EMGroup group = EMGroupManager.getInstance().getGroup(conversation.getUserName());
        GroupInfo groupInfo = dbGroupMap.get(conversation.getUserName());
        // groupInfoFlag is true only once the local group map holds at least one entry;
        // updateGroupDestroyed depends on this.
        boolean groupInfoFlag = dbGroupMap.size() != 0;
        if (conversation.getIsGroup()) {
            updateGroupDestroyed(isSynTimeOut, converItem, group, groupInfo, groupInfoFlag);
            if (group != null) {
                // The SDK group description is parsed as JSON for an avatar key. Any failure, such
                // as a description that is not JSON, is swallowed and leaves converurl as it was.
                try {
                    String avater = new JSONObject(group.getDescription()).optString("avatar");
                    if (!TextUtils.isEmpty(avater)) {
                        converItem.converurl = avater;
                    }
                } catch (Throwable e) {
                }
                converItem.title = group.getGroupName();
            }
        } else {
            fillUserInfo(context, conversation.getUserName(), converItem, emLastMessage);
        }
        if (emLastMessage != null) {
            converItem.setTimeString(emLastMessage.getMsgTime());
        } else {
            converItem.setTimeString(System.currentTimeMillis());
        }
        converItem.isgroup = conversation.isGroup();
        converItem.chatid = conversation.getUserName();
        converItem.unreadCount = conversation.getUnreadMsgCount();
        applyTopState(converItem);
        if (emLastMessage != null) {
            converItem.content = ConversationPreviewHelper.buildPreview(context, emLastMessage, converItem.chatid);
            // status stores the ordinal of the last message's SDK status enum, so it depends on
            // the enum's declaration order.
            converItem.status = emLastMessage.status.ordinal();
        }
        if (groupInfo != null && conversation.isGroup()) {
            if (!TextUtils.isEmpty(groupInfo.photo)) {
                converItem.converurl = groupInfo.photo;
            }
            converItem.showidentify = groupInfo.isVerified();
        }
        // Only groups that have a last message look for a group name in their messages. Every
        // other case tries the last message's avatar attribute, which does nothing when the
        // message is null.
        if (conversation.isGroup() && emLastMessage != null) {
            fillGroupNameFromMessages(conversation, converItem);
        } else {
            fillAvatarFromMessage(emLastMessage, converItem);
        }
        return converItem;
    }

    /**
     * A non-zero top time from ConversationCache pins the item and adds its chatid to the shared
     * topChatIds set. A zero top time leaves top and toptime untouched. The mute flag is always
     * overwritten from the cache.
     */
    private void applyTopState(ConversationItem converItem) {
        long toptime = ConversationCache.getTopTime(converItem.chatid);
        if (toptime != 0) {
            converItem.top = 1;
            converItem.toptime = toptime;
            ConversationCache.topChatIds.add(converItem.chatid);
        }
        converItem.isinterruptionfree = ConversationCache.isInterruptionFree(converItem.chatid);
    }

    /**
     * Walks all messages in order and stops at the first non-null one sent by the peer (from
     * equals the conversation user name) that has a non-empty hx_nick. That nick becomes both
     * title and newtitle. If no message qualifies, the item is left unchanged.
     */
    public static void fillTitleFromNick(EMConversation conversation, ConversationItem currentItem) {
        if (conversation != null) {
            Iterator iterator = conversation.getAllMessages().iterator();

            EMMessage message;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                message = (EMMessage) iterator.next();
            } while (message == null || !message.getFrom().equals(conversation.getUserName()) || TextUtils.isEmpty(message.getStringAttribute("hx_nick", "")));

            currentItem.title = message.getStringAttribute("hx_nick", "");
            currentItem.newtitle = message.getStringAttribute("hx_nick", "");
        }
    }

    /**
     * Title priority: the stored user's remark name, then their nick, then the last message's
     * hx_nick. A head icon from the store replaces the avatar. An empty result is turned into null
     * so that callers can test title != null.
     */
    public static void fillUserInfo(Context context, String userName, ConversationItem converItem, EMMessage emLastMessage) {
        ChatUser chatUser = null;
        ChatUserTable userTable = CustomerServiceManager.getInstance().getChatUserStore(context);
        if (userTable != null) {
            chatUser = userTable.findUserByHuanxinId(userName);
        }
        if (chatUser != null) {
            if (!TextUtils.isEmpty(chatUser.getRemarkname())) {
                converItem.title = chatUser.getRemarkname();
            } else if (!TextUtils.isEmpty(chatUser.getNick())) {
                converItem.title = chatUser.getNick();
            }
            if (!TextUtils.isEmpty(chatUser.getHeadIcon())) {
                converItem.converurl = chatUser.getHeadIcon();
            }
        }
        if (emLastMessage != null && TextUtils.isEmpty(converItem.title)) {
            converItem.title = emLastMessage.getStringAttribute("hx_nick", "");
        }
        if (TextUtils.isEmpty(converItem.title)) {
            converItem.title = null;
        }
    }

    /**
     * Same user-store lookup as fillUserInfo, but only the avatar is filled and the title is never
     * touched.
     */
    public static void fillUserAvatar(Context context, String userName, ConversationItem converItem) {
        ChatUserTable userTable;
        ChatUser chatUser = null;
        userTable = CustomerServiceManager.getInstance().getChatUserStore(context);
        if (userTable != null) {
            chatUser = userTable.findUserByHuanxinId(userName);
        }
        if (chatUser != null) {
            if (!TextUtils.isEmpty(chatUser.getHeadIcon())) {
                converItem.converurl = chatUser.getHeadIcon();
            }
        }
    }

    /**
     * Two independent rules set isgroupdestroy, and neither ever clears it, so a flag carried on a
     * saved item stays set. Rule one: sync did not time out, the local group map is non-empty, and
     * this group is absent from it. For example, a map of 4 groups without this chatid marks it
     * destroyed, while an empty map never fires this rule. Rule two: the SDK has no group and
     * ConversationModel.isHXSuccess equals 1.
     */
    private void updateGroupDestroyed(boolean isSynTimeOut, ConversationItem converItem, EMGroup group, GroupInfo groupInfo, boolean groupInfoFlag) {
        if (!isSynTimeOut && groupInfo == null && groupInfoFlag) {
            converItem.isgroupdestroy = true;
        }
        if (group == null && ConversationModel.isHXSuccess == 1 && !converItem.isgroupdestroy) {
            converItem.isgroupdestroy = true;
        }
    }


    /**
     * Runs only while the title or avatar is empty. Group items go through GroupInfoRepository.
     * Single-chat items with a title only get an avatar from the user store, and items without a
     * title get the full user lookup.
     */
    public static void fillGroupOrUserInfo(final Context context, final ConversationItem converItem) {
        if (TextUtils.isEmpty(converItem.title) || TextUtils.isEmpty(converItem.converurl)) {
            if (converItem.isgroup) {
                final GroupInfoRepository groupRepository = GroupInfoRepository.create(context);
                groupRepository.loadGroupInfoOnCurrentThread(converItem.chatid, new RequestCallback<GroupInfo>() {
                    @Override
                    public void onSuccess(GroupInfo o) {
                        // A found record always overwrites the avatar and verified flag, even with
                        // empty values, but it replaces the title only when the stored name is
                        // non-empty.
                        if (o != null) {
                            if (!TextUtils.isEmpty(o.name)) {
                                converItem.title = o.name;
                            }
                            converItem.converurl = o.photo;
                            converItem.showidentify = o.isVerified();
                        } else {
                            try {
                                // With no stored record, the group name is fetched through the
                                // SDK's server call. Failures are printed and ignored, and a
                                // settings request is then started to broadcast the group's
                                // details.
                                EMGroup group = EMGroupManager.getInstance().getGroupFromServer(converItem.chatid);
                                converItem.title = group.getGroupName();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            postGroupInfoEvent(converItem.chatid, groupRepository);
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                    }

                    @Override
                    public void onProgress(float percent) {
                    }
                });
            } else {
                if (!TextUtils.isEmpty(converItem.title)) {
                    if (TextUtils.isEmpty(converItem.converurl)) {
                        fillUserAvatar(context, converItem.chatid, converItem);
                    }
                } else {
                    fillUserInfo(context, converItem.chatid, converItem, null);
                }
            }
        }
    }

    /**
     * Requests group settings and, when they convert to a GroupInfo, posts a type 9
     * ConversationDataEvent carrying the chat id, photo, name and verified flag through EventBus.
     * Errors, a null repository and a missing info block all end without posting.
     */
    public static void postGroupInfoEvent(final String mConverId, final GroupInfoRepository mGroupRepository) {
        if (mGroupRepository != null) {
            mGroupRepository.fetchGroupSettings(mConverId, false, new RequestCallback<GroupChatSettingsBean>() {
                @Override
                public void onSuccess(GroupChatSettingsBean bean) {
                    if (bean.info != null) {
                        GroupInfo groupInfo = mGroupRepository.toGroupInfo(mConverId, bean.info);
                        if (groupInfo != null) {
                            ConversationDataEvent mDataEvent = new ConversationDataEvent();
                            mDataEvent.chatId = mConverId;
                            mDataEvent.type = 9;
                            mDataEvent.converUrl = groupInfo.photo;
                            mDataEvent.title = groupInfo.name;
                            mDataEvent.showIdentify = groupInfo.isVerified();
                            EventBus.post(mDataEvent);
                        }
                    }
                }

                @Override
                public void onError(int code, String message) {

                }

                @Override
                public void onProgress(float percent) {

                }
            });
        }
    }

    /**
     * Orders pairs by their Long key from largest to smallest; equal keys compare as 0.
     */
    private void sortByTime(List<Pair<Long, ConversationItem>> sortList) {
        Collections.sort(sortList, new Comparator<Pair<Long, ConversationItem>>() {
            public int compare(Pair<Long, ConversationItem> con1, Pair<Long, ConversationItem> con2) {
                if (con1.first.longValue() == con2.first.longValue()) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

    public static void addExtraItems(List<ConversationItem> allConversationList) {
        // The user id comes from the openid preference, defaulting to an empty string, and scopes
        // both cache lookups.
        String uid = PrefsHelper.getString("openid", "");
        addPublicMessageItems(allConversationList, uid);
        addCommunityItem(allConversationList, uid);
    }

    /**
     * Adds the extra items and sorts the given list in place by ConversationItem's natural order
     * on a computation thread. The view is then told the data set changed on the main thread. The
     * mapped value is null, so onNext receives null. The caller's list is modified off the main
     * thread.
     */
    public static void refreshConversationsAsync(final List<ConversationItem> items, final ConversationView view) {
        Observable.just((Object) items).map(new Func1() {
            @Override
            public Object call(Object o) {
                ConversationHelper.addExtraItems(items);
                Collections.sort(items);
                return null;
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new HttpSubscriber<Object>() {
            @Override
            public void onNext(Object o) {
                super.onNext(o);
                AppLogger.logDebug("asyncAddBeiliaoItems", "notifyDataSetChanged", new Object[0]);
                view.onDataSetChanged();
            }
        });
    }

    /**
     * Adds one item per distinct cid, and the first bean seen for each cid wins. Null beans and
     * later duplicates are skipped. When the iterator runs out, the whole method returns.
     */
    private static void addPublicMessageItems(List<ConversationItem> list, String uid) {
        List<PublicMessageBean> publicMessages = PushMessageCache.getInstance().getPublicMessages(uid);
        if (publicMessages != null) {
            List<Integer> cidList = new ArrayList();
            Iterator iterator = publicMessages.iterator();

            while (true) {
                while (true) {
                    PublicMessageBean messageBean;
                    do {
                        if (!iterator.hasNext()) {
                            return;
                        }

                        messageBean = (PublicMessageBean) iterator.next();
                    } while (messageBean == null || cidList.contains(messageBean.cid));

                    cidList.add(messageBean.cid);
                    ConversationItem converItem = new ConversationItem();
                    converItem.chatid = messageBean.cid + "";
                    converItem.cid = messageBean.cid;
                    converItem.msgType = 2;
                    converItem.title = messageBean.name;
                    converItem.newtitle = messageBean.name;
                    converItem.content = messageBean.text;
                    converItem.converurl = messageBean.photo;
                    // createdatetime is in seconds and is scaled to milliseconds; for example,
                    // 1,700,000,000 becomes 1,700,000,000,000.
                    converItem.setTimeString(messageBean.createdatetime * 1000L);
                    converItem.unreadCount = PushMessageCache.getInstance().getUnreadCountByCid(uid, messageBean.cid);
                    // Any entry equal to the new item, as ConversationItem.equals decides, is
                    // removed first. The new item is then appended at the end.
                    list.remove(converItem);
                    list.add(converItem);
                }
            }
        }
    }

    /**
     * Adds a single community item with the fixed chatid Community123, a fixed title and a
     * built-in icon. Its content is the replier's nick joined to the reply text. Like public
     * items, it replaces an equal entry and is appended at the end.
     */
    private static void addCommunityItem(List<ConversationItem> list, String uid) {
        ClassAndCommunityMessageBean communityMessageBean = PushMessageCache.getInstance().getCommunityMessage(uid);
        if (communityMessageBean != null) {
            ConversationItem converItem = new ConversationItem();
            converItem.msgType = 1;
            converItem.chatid = "Community123";
            converItem.cid = communityMessageBean.id;
            converItem.title = "社区消息";
            converItem.newtitle = "社区消息";
            converItem.content = communityMessageBean.nick + "回复：" + communityMessageBean.content;
            converItem.converurl = communityMessageBean.photo;
            converItem.setTimeString(communityMessageBean.createdatetime * 1000L);
            converItem.unreadCount = PushMessageCache.getInstance().getUnreadCommunityCount(uid);
            converItem.resIcon = com.ralvodor.wallet.R.drawable.msg_item_community;
            list.remove(converItem);
            list.add(converItem);
        }
    }

    public EMConversation getConversation2(String conversationId, boolean isGroup) {
        return EMChatManager.getInstance().getConversation(conversationId, isGroup);
    }

    /**
     * ConversationModel receives both chat events and group changes. Each registration should be
     * paired with unregisterListeners on the same instance.
     */
    public void registerListeners(ConversationModel listener) {
        EMChatManager.getInstance().registerEventListener(listener);
        EMGroupManager.getInstance().addGroupChangeListener(listener);
    }


    public void unregisterListeners(ConversationModel listener) {
        EMChatManager.getInstance().unregisterEventListener(listener);
        EMGroupManager.getInstance().removeGroupChangeListener(listener);
    }

    public void removeConnectionCallback(EMCallBack callback) {
        ChatCallbackManager.getInstance().removeCallback(callback);
    }

    public void addConnectionCallback(EMCallBack callback) {
        ChatCallbackManager.getInstance().addCallback(callback);
    }

    /**
     * The one-argument getStringAttribute can throw EaseMobException, for example when the message
     * lacks hx_avtar. The exception is printed and converurl stays empty. An existing avatar is
     * never replaced.
     */
    public static void fillAvatarFromMessage(EMMessage emLastMessage, ConversationItem converItem) {
        try {
            if (emLastMessage != null) {
                if (TextUtils.isEmpty(converItem.converurl)) {
                    converItem.converurl = emLastMessage.getStringAttribute("hx_avtar");
                }
            }
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans messages in order until the title is set, taking the first non-empty hx_group_name as
     * both title and newtitle. It also sets showidentify when hx_group_verify equals 1. Any
     * exception, such as from a message missing an attribute, ends the whole scan instead of
     * moving to the next message.
     */
    public static void fillGroupNameFromMessages(EMConversation conversation, ConversationItem converItem) {
        if (conversation != null) {
            Iterator iterator = conversation.getAllMessages().iterator();
            while (iterator.hasNext()) {
                EMMessage message = (EMMessage) iterator.next();
                try {
                    if (!TextUtils.isEmpty(converItem.title)) {
                        break;
                    }
                    if (!TextUtils.isEmpty(message.getStringAttribute("hx_group_name"))) {
                        converItem.title = message.getStringAttribute("hx_group_name");
                        converItem.newtitle = message.getStringAttribute("hx_group_name");
                        if (TextUtils.isEmpty(converItem.title)) {
                            converItem.title = message.getStringAttribute("hx_group_name");
                            converItem.newtitle = message.getStringAttribute("hx_group_name");
                        }
                        if (message.getIntAttribute("hx_group_verify") == 1) {
                            converItem.showidentify = true;
                        }
                        break;
                    }
                } catch (Exception e) {
                    break;
                }
            }
        }
    }

    /**
     * Single-message form of the scan above. It acts only while the title is empty, and all
     * exceptions are swallowed, leaving the item as it was at that point.
     */
    public static void fillGroupNameFromMessage(EMMessage message, ConversationItem converItem) {
        try {
            if (TextUtils.isEmpty(converItem.title) && !TextUtils.isEmpty(message.getStringAttribute("hx_group_name"))) {
                converItem.title = message.getStringAttribute("hx_group_name");
                converItem.newtitle = message.getStringAttribute("hx_group_name");
                if (TextUtils.isEmpty(converItem.title)) {
                    converItem.title = message.getStringAttribute("hx_group_name");
                    converItem.newtitle = message.getStringAttribute("hx_group_name");
                }
                if (message.getIntAttribute("hx_group_verify") == 1) {
                    converItem.showidentify = true;
                }
            }
        } catch (Exception e) {
        }
    }
}
