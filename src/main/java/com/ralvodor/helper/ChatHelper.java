/*
 * Static helper layer over the Easemob chat SDK and locally cached contact data. initEasemob must
 * run in the main process before login: it starts keep-alive, push and the SDK, copies
 * notification options from NotifySettings, wires the session manager and event listener, and adds
 * a connection listener that logs out on a "conflict" disconnect. loginHuanxin, also reached from
 * ensureConnected with stored credentials, keeps the HUANXIN_LOGIN_SUCCESS flag and loads
 * conversations and groups on success. Contact lookups read a ClientRestartParseBean stored as
 * JSON under a key tied to the current openid; recent-chat listing, sorting and list sync build on
 * the user table and SDK conversations.
 */
package com.ralvodor.helper;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.bean.ChatItemBean;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.ChatUsersBean;
import com.ralvodor.chat.ChatNotificationHelper;
import com.ralvodor.chat.ChatSessionManager;
import com.ralvodor.chat.HXChatEventListener;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.chat.store.UserDbHelper;
import com.ralvodor.parseBean.ClientRestartParseBean;
import com.ralvodor.parseBean.ContactBean;
import com.ralvodor.parseBean.ImUserListParseBean;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.RecommendMemberCache;
import com.ralvodor.util.RunnableScheduler;
import com.easemob.EMCallBack;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.ralvodor.im.callback.ChatCallbackManager;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import easemob.ext.cache.NotifySettings;
import app.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * 即时聊天辅助类 - 初始化、登录即时聊天、即时会话表 ...
 */
public class ChatHelper {

    /**
     * Set by initEasemob right after the SDK init call and read by canLoadImage; nothing in this
     * class sets it back to false.
     */
    public static boolean isEasemobInited = false;// 是否初始连接环信

    /**
     * 确保"连接环信" 若已连接环信确保能登录即时聊天
     *
     * @return 是否已连接环信
     */
    public static boolean ensureConnected(Context ctx) {
        // The connection state is read before any login is attempted, so a call that starts a
        // login still returns false.
        boolean isConnected = EMChatManager.getInstance().isConnected();
        // A true flag left from an earlier success suppresses the login attempt even while
        // disconnected; only onProgress and onError reset it to false.
        if (!isConnected && !PrefsHelper.getBoolean("HUANXIN_LOGIN_SUCCESS", false)) {
            // Missing stored credentials default to empty strings, which makes loginHuanxin return
            // without doing anything.
            loginHuanxin(ctx, PrefsHelper.getString("CHAT_HUANLIAO_USERNAME", ""), PrefsHelper.getString(
                    "CHAT_HUANLIAO_PASSWORD", ""));
        }
        return isConnected;
    }

    /************************************** 环信初始化 ***************************************/

    /**
     * 初始化 环信 SDK - 通信平台
     * @param ctx
     * @return
     */
    public static boolean initEasemobDefault(Context ctx) {
        // Passing false means a call from a non-main process returns false without initialising
        // anything.
        return initEasemob(ctx, false);
    }

    /**
     * 初始化 环信 SDK - 通信平台
     *
     * @param ctx
     * @param test 为 true 时在非主进程中也继续初始化
     * @return
     */
    public static boolean initEasemob(Context ctx, boolean test) {
        String processName = ConfigUtil.getProcessName(ctx);
        // The default Android main process is named after the package, so any other name, or a
        // null one, is treated as a service process.
        if (processName == null || !processName.equals(ctx.getPackageName())) {
            // 不在主进程中（被 service 调用）
            AppLogger.logError("easemob enter the service process!");
            // With test true, init continues outside the main process; loginHuanxin uses this when
            // recovering from an "SDK is not initialized" failure.
            if (!test) {
                return false;
            }
        }
        long time = System.currentTimeMillis();

        // These run before the SDK init and before isEasemobInited is set, so an exception thrown
        // here leaves the flag false.
        com.ralvodor.ovkeepalive.KeepAliveHelper.init(ctx.getApplicationContext());
        com.ralvodor.igexin.PushHelper.init(ctx);
        EMChat.getInstance().init(ctx);
        // The flag is set before options and listeners are configured, so canLoadImage already
        // reports true if a later step throws.
        isEasemobInited = true;
        EMChat.getInstance().setDebugMode(AppLogger.DEBUG_ENABLED);
        //init easemob options
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        options.setRequireAck(true);
        options.setAcceptInvitationAlways(true);
        // NotifySettings is read once here; the SDK keeps these booleans until something sets them
        // again.
        options.setNotificationEnable(NotifySettings.getInstance(ctx.getApplicationContext()).isNotification());
        options.setNoticeBySound(NotifySettings.getInstance(ctx.getApplicationContext()).isSound());
        options.setNoticedByVibrate(NotifySettings.getInstance(ctx.getApplicationContext()).isVibrate());
        options.setUseSpeaker(NotifySettings.getInstance(ctx.getApplicationContext()).isSpeaker());

        options.setRequireAck(true);
        // Delivery acknowledgements are enabled alongside the acks turned on above.
        options.setRequireDeliveryAck(true);

        // 初始化会话管理
        ChatSessionManager.getInstance().init(ctx);
        // The notification helper receives the caller's ctx, while the event listener below
        // receives the application context.
        ChatSessionManager.getInstance().setNotificationHelper(new ChatNotificationHelper(ctx));
        // 监听新消息：通知栏提醒、命令消息处理
        EMChatManager.getInstance().registerEventListener(new HXChatEventListener(ctx.getApplicationContext()));
        // 监听登录连接情况
        EMChatManager.getInstance().addConnectionListener(new ConnectionListener() {
            @Override
            public void onConnecting(String arg0) {
            }

            @Override
            public void onConnected() {
            }

            // 重连开始回调
            @Override
            public void onReConnecting() {
                AppLogger.logInfo("ChatHelper,EMChatManager,ConnectionListener", "onReConnecting()");
            }

            // 重连成功回调
            @Override
            public void onReConnected() {
                AppLogger.logWarn("ChatHelper,EMChatManager,ConnectionListener", "onReConnected()");
            }

            // 如果异常了，提到异步去处理
            @Override
            public void onDisConnected(final String errorString) {
                AppLogger.logDebug("EMChatManagerDisConnected", "onDisConnected(),errorString=" + errorString);
                // The logout check runs in a background runnable rather than inside the listener
                // callback.
                RunnableScheduler.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Only an error text containing "conflict" forces a logout; a null
                        // errorString or any other message is just logged above.
                        if (errorString != null && errorString.contains("conflict")) {
                            // Uses the ctx passed to initEasemob, captured by this listener.
                            PublicUtils.logoutWithInfo(ctx, "Relogin due to huanxin disconnected");
                        }
                    }
                });
            }
        });

        // Logs the milliseconds elapsed since the start time taken above.
        AppLogger.logVerbose(String.format("easemob init coast time %sms", System.currentTimeMillis() - time));
        // Nothing checks isEasemobInited first, so each call repeats every step, listener
        // registration included.
        return true;
    }


    /*********************************** 登录即时聊天 ******************************************/

    /**
     * 登录即时聊天
     *
     * @param imid
     * @param password
     */
    public static void loginHuanxin(final Context context, final String imid, final String password) {
        // Same as the four-argument form with no caller callback.
        loginHuanxin(context, imid, password, null);
    }

    public static void loginHuanxin(final Context context, final String imid, final String password,
                                    final EMCallBack callback) {
        AppLogger.logWarn("imid=" + imid + ",EMChatManager.getInstance()="
                + EMChatManager.getInstance().toString());
        // A null or empty imid or password makes the call a no-op: no login, no callback and the
        // flag is left untouched.
        if (!TextUtils.isEmpty(imid) && !TextUtils.isEmpty(password)) {
            //登陆回调，跟踪一下
            EMCallBack loginCallBack = new EMCallBack() {

                @Override
                public void onSuccess() {
                    // The caller's callback runs first, then the shared ChatCallbackManager, then
                    // the flag write and conversation and group loading.
                    if (callback != null) {
                        callback.onSuccess();
                  }
                    ChatCallbackManager.getInstance().onSuccess();
                    // ensureConnected reads this flag; while it is true, that method skips its
                    // automatic login.
                    PrefsHelper.putBooleanSync("HUANXIN_LOGIN_SUCCESS", true);
                    AppLogger.logWarn("LoginHuanxin()___onSuccess");
                    // Conversations and groups are loaded only after a successful login.
                    EMChatManager.getInstance().loadAllConversations();
                    // 处理好友和群组
                    EMGroupManager.getInstance().loadAllGroups();
                }

                @Override
                public void onProgress(int progress, String status) {
                    // Progress reaches only the caller's callback, not ChatCallbackManager.
                    if (callback != null) {
                        callback.onProgress(progress, status);
                   }
                    // Any progress report clears the flag, so a login still in progress counts as
                    // not logged in until onSuccess.
                    PrefsHelper.putBooleanSync("HUANXIN_LOGIN_SUCCESS", false);
                    AppLogger.logWarn("LoginHuanxin()___onProgress");
                }

                @Override
                public void onError(int code, String message) {
                    if (callback != null) {
                        callback.onError(code, message);
                    }
                    ChatCallbackManager.getInstance().onError(code, message);
                    // Clearing the flag lets the next ensureConnected call try the login again.
                    PrefsHelper.putBooleanSync("HUANXIN_LOGIN_SUCCESS", false);
                    AppLogger.logWarn("LoginHuanxin()___onError_______" + message);
                }
            };
            try {
                EMChatManager.getInstance().login(imid, password, loginCallBack);// 登录环信
            } catch (Exception e) {
                AppLogger.logError("LoginHuanxin()___" + e);
                // Only an exception whose text contains "SDK is not initialized" triggers
                // recovery: initEasemob runs with test true, so even outside the main process, and
                // then one more login is made with the same callback. Any other exception is only
                // logged.
                if (String.valueOf(e).contains("SDK is not initialized")) {
                    initEasemob(context, true);
                    try {
                        EMChatManager.getInstance().login(imid, password, loginCallBack);
                    } catch (Exception e1) {
                        // A second failure is printed and not rethrown, so the caller's callback
                        // may never fire.
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /************************************ Current User ***************************************/
    private static String currentUserId;

    /**
     * Held only in memory: it is null until setCurrentUserId runs and is not persisted here.
     */
    public static String getCurrentUserId() {
        return currentUserId;
    }

    public static void setCurrentUserId(String userId) {
        ChatHelper.currentUserId = userId;
    }

    /******************************** 用户表 & 查询用户表 *********************************/

    /**
     * @return An instance of "UserDb" that is associated with current user
     */
    public static ChatUserTable getUserDb(Context ctx) {
        // The result may be null; the save methods below treat null as no store and skip the write
        // silently.
        return UserDbHelper.openForCurrentUser(ctx);
    }

    /**
     * Save chat user to local db
     *
     * @param user
     */
    public static void saveChatUser(Context ctx, ChatUser user) {
        ChatUserTable userDB = getUserDb(ctx);
        if (userDB != null)
            userDB.saveUser(user);
    }

    public static void saveChatUsers(Context ctx, List<ChatUser> chatUser) {
        ChatUserTable userDB = getUserDb(ctx);
        if (userDB != null)
            userDB.saveUsers(chatUser);
    }

    /**
     * 查询uid(分享数据选择)
     *
     * @param bean
     */
    public static void saveUsers(Context ctx, ChatUsersBean bean) {
        // Unlike saveChatUser, this builds a ChatUserTable directly for the stored openid, or an
        // empty string if there is none, and only updates existing profiles entry by entry.
        if (bean.data != null) {
            ChatUserTable table = new ChatUserTable(ctx, PrefsHelper.getString("openid", ""));
            for (int i = 0; i < bean.data.size(); i++) {
                table.updateUserProfile(bean.data.get(i));
            }
        }
    }

    /**
     * save/update client reset data
     *
     * @param parseBean
     */
    public static void saveClientRestart(ClientRestartParseBean parseBean) {
        // Stored per user under "client_restart_contact" plus the openid, so each openid keeps a
        // separate entry and getClientRestart reads only the current one.
        Gson gson = new Gson();
        String json = gson.toJson(parseBean, new TypeToken<ClientRestartParseBean>() {
        }.getType());
        String clientRestartDataKey = "client_restart_contact" + PrefsHelper.getString("openid", "");
        PrefsHelper.putStringSync(clientRestartDataKey, json);
    }

    /**
     * 恢复数据
     *
     * @return
     */
    public static ClientRestartParseBean getClientRestart() {
        // The key must be built exactly as in saveClientRestart; an empty stored value means
        // nothing was saved, and null is returned.
        String clientRestartDataKey = "client_restart_contact" + PrefsHelper.getString("openid", "");
        String json = PrefsHelper.getString(clientRestartDataKey, "");
        if ("".equals(json)) {
            return null;
        }
        Gson gson = new Gson();
        // Malformed stored JSON makes Gson throw JsonSyntaxException, which propagates to the
        // callers.
        ClientRestartParseBean parseBean = gson.fromJson(json, new TypeToken<ClientRestartParseBean>() {
        }.getType());
        return parseBean;
    }

    /************************************ 用户/联系人数据 ***************************************/

    /**
     * 获取联系人
     */
    public static List<ChatUser> getContactUsers() {
        // Each ContactItem yields one ChatUser with only classid (item.i) and classname (item.a)
        // filled, so the list holds one entry per contact group rather than per person.
        List<ChatUser> users = new ArrayList<ChatUser>();
        //获取通讯录信息
        ClientRestartParseBean parseBean = getClientRestart();

        if (parseBean != null && parseBean.contact != null) {
            List<ContactBean.ContactItem> items = parseBean.contact.contact;
            for (ContactBean.ContactItem item : items) {
                ChatUser user = new ChatUser();
                user.setClassid(item.i);
                user.setClassname(item.a);
                users.add(user);
            }
        }
        return users;
    }


    /**
     * 根据 classId 查找该班级下用户
     *
     * @param classid
     * @return
     */
    public static List<ChatUser> getUsersByClass(int classid) {
        List<ChatUser> users = new ArrayList<ChatUser>();
        ChatUser user;

        //获取通讯录信息
        ClientRestartParseBean parseBean = getClientRestart();
        // A classid of 0 returns an empty list straight away, as does the absence of saved restart
        // data.
        if (classid == 0 || parseBean == null || parseBean.contact == null) {
            return users;
        }

        List<ContactBean.ContactItem> items = parseBean.contact.contact;
        for (ContactBean.ContactItem contactItem : items) {
            for (ArrayList<String> item : contactItem.c) {
                // The class test sits inside the row loop, so only rows of the item whose i equals
                // classid produce users.
                if (classid == contactItem.i) {
                    user = new ChatUser();
                    user.setClassid(contactItem.i);
                    user.setClassname(contactItem.a);
                    // Each row is a positional list: 0 userId, 1 phone, 2 nick, 3 huanxinId, 4
                    // head icon. The catch sits before users.add, so a short row still adds a
                    // user; for example, a three-element row gives id, phone and nick but no
                    // huanxinId or icon.
                    try {
                        user.setUserId(item.get(0));
                        user.setPhoneNum(item.get(1));
                        user.setNick(item.get(2));
                        user.setHuanxinId(item.get(3));
                        user.setHeadIcon(item.get(4));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    users.add(user);
                }
            }
        }

        // Ordered by ChatUser's own compareTo.
        Collections.sort(users);
        return users;
    }



    /**
     * 查找所有符合给定字符串的联系人
     *
     * @param inputString
     * @return
     */
    public static List<ChatUser> searchUsers(String inputString) {
        List<ChatUser> users = new ArrayList<ChatUser>();
        ChatUser user;

        //获取通讯录信息
        ClientRestartParseBean parseBean = getClientRestart();
        // A null or empty input returns nothing rather than every contact, since contains("")
        // would match every nick.
        if (inputString == null || inputString.length() <= 0 || parseBean == null || parseBean.contact == null) {
            return users;
        }

        List<ContactBean.ContactItem> items = parseBean.contact.contact;
        for (ContactBean.ContactItem contactItem : items) {
            List<ArrayList<String>> temp = contactItem.c;
            for (ArrayList<String> item : temp) {
                try {
                    // Only the nick is matched, case-sensitively. A row with fewer than five
                    // elements throws before users.add and is skipped, unlike in getUsersByClass.
                    // A person listed in several groups appears once per group.
                    String phone = item.get(1);// 手机号
                    String nick = item.get(2);// 呢称
                    // 名称包含输入文本
                    if (nick != null && nick.contains(inputString)) {
                        user = new ChatUser();
                        user.setClassid(contactItem.i);
                        user.setClassname(contactItem.a);
                        user.setUserId(item.get(0));
                        user.setNick(nick);
                        user.setPhoneNum(phone);
                        user.setHuanxinId(item.get(3));
                        user.setHeadIcon(item.get(4));
                        users.add(user);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return users;
    }


    /************************************ 即时聊天 会话及会话相关 ***************************************/

    /**
     * @return 是否启用环信 SDK
     */
    /** Chat images are decoded (and a failed one fetched again) only once Easemob is up. */
    public static boolean canLoadImage() {
        return isEasemobInited;
    }

    public static boolean isEasemobEnabled(){
        // FLAG_OFF is false, so this currently returns true.
        return !ChatConstants.FLAG_OFF;
    }

    /**
     * 获取用户头像Url
     * @param ctx
     * @param account 账户
     * @param photoUrl 图片Url(相对路径)
     * @return
     */
    public static String getHeadUrl(Context ctx , String account , String photoUrl){
        // The HEAD_URL value and photoUrl are joined with no separator, so one of them must supply
        // the slash; for example, base B plus a.png gives Ba.png.
        String ossUrl = ConfigUtil.getMetaString(ctx , "HEAD_URL");
        return ossUrl + photoUrl;
    }

    /**
     * Get up-to-date recent chat users from local data source
     *
     * @return
     */
    public static synchronized List<ChatUser> getRecentChatUsers(Context context) {
        // Synchronized on ChatHelper.class, so concurrent calls run one at a time.
        List<ChatUser> users = new ArrayList<ChatUser>();

        // The user store comes from CustomerServiceManager rather than getUserDb; without it an
        // empty list is returned.
        ChatUserTable userDB = CustomerServiceManager.getInstance().getChatUserStore(context);
        if (userDB == null) {
            AppLogger.logError("userDB=" + userDB + ", context=" + context);
            return users;
        }

        try {

            Hashtable<String, EMConversation> conversationMap = EMChatManager.getInstance().getAllConversations();
            if (conversationMap == null || conversationMap.size() == 0) {
                AppLogger.logError("conversationMap is empty");
                return users;
            }
            Enumeration<EMConversation> enumeration = conversationMap.elements();
            ChatUser chatUser;
            EMConversation chatConversation = null;
            EMMessage lastMessage;
            while (enumeration.hasMoreElements()) {
                String imid = null;
                chatConversation = enumeration.nextElement();
                // A conversation is kept only if it has messages, a non-empty user name and a last
                // message of single-chat type; group conversations are dropped.
                if (chatConversation != null && chatConversation.getMsgCount() > 0) {
                    imid = chatConversation.getUserName();
                    if (!TextUtils.isEmpty(imid)) {
                        lastMessage = chatConversation.getLastMessage();
                        if (lastMessage != null && lastMessage.getChatType() == EMMessage.ChatType.Chat) {
                            chatUser = userDB.findUserByHuanxinId(imid);
                            if (chatUser != null) {
                                chatUser.setLastMessage(lastMessage);
                                chatUser.setUnReadMsgCount(chatConversation.getUnreadMsgCount());
                                users.add(chatUser);
                            } else {
                                // Unknown peers get a stub built from the last message's hx_openid
                                // attribute. The nick comes from hx_nick only when that message
                                // was received, and stays null when it was sent.
                                chatUser = new ChatUser();
                                String openId = lastMessage.getStringAttribute("hx_openid", "");
                                chatUser.setUserId(openId);
                                String nick = null;
                                if (lastMessage.direct == EMMessage.Direct.RECEIVE) {
                                    nick = lastMessage.getStringAttribute("hx_nick", "");
                                }
                                chatUser.setNick(nick);
                                chatUser.setHuanxinId(imid);
                                chatUser.setLastMessage(lastMessage);
                                chatUser.setUnReadMsgCount(chatConversation.getUnreadMsgCount());
                                users.add(chatUser);
                            }
                        }
                        // This skips the verbose log for every conversation with a non-empty imid,
                        // whether it was added or not.
                        continue;
                    }
                }
                // Reached only for conversations without messages or with an empty user name.
                AppLogger.logVerbose("getMsgCount=" + chatConversation.getMsgCount()
                        + ", getAllMessages().size()=" + chatConversation.getAllMessages().size() + ", imid=" + imid);

            }

        } catch (Exception e) {
            // Any exception ends the scan, but the users gathered up to that point are still
            // returned.
            AppLogger.logInfo("", e);
        }
        return users;
    }

    /**
     * 按最后一条消息的时间倒序排列消息列表
     *
     * @param users
     * @return
     */
    public static List<ChatUser> sortChatUsers(List<ChatUser> users) {
        // Sorts the given list in place and returns the same list.
        Collections.sort(users, new Comparator<ChatUser>() {
            @Override
            public int compare(ChatUser lhs, ChatUser rhs) {
                return compareUsers(lhs, rhs);
            }

            public int compareUsers(ChatUser lhs, ChatUser rhs) {
                try {
                    long lValue = 0;
                    long rValue = 0;
                    // A ChatItemBean supplies its own itemTime; other users take the last message
                    // time of their SDK conversation.
                    if (lhs instanceof ChatItemBean) {
                        lValue = ((ChatItemBean) lhs).itemTime;
                    } else {
                        lValue = EMChatManager.getInstance().getConversation(lhs.getHuanxinId()).getLastMessage()
                                .getMsgTime();
                    }
                    if (rhs instanceof ChatItemBean) {
                        rValue = ((ChatItemBean) rhs).itemTime;
                    } else {
                        rValue = EMChatManager.getInstance().getConversation(rhs.getHuanxinId()).getLastMessage()
                                .getMsgTime();
                    }
                    // Descending order: with times 200 and 100, the 200 user comes first.
                    return rValue == lValue ? 0 : (rValue > lValue ? 1 : -1);
                } catch (Exception e) {
                    AppLogger.logInfo("", e);
                }
                // If the conversation or its last message cannot be read, compare ranks lhs after
                // rhs.
                return 1;
            }
        });
        return users;
    }

    /**
     * 格式化未读消息数
     *
     * @param unReadMsgCount
     * @return
     */
    public static String formatUnreadCount(int unReadMsgCount) {
        // Zero or negative gives null, 1 to 99 gives the digits and 100 or more gives a three-dot
        // mark; for example, 5 gives "5" and 150 gives "···".
        String unReadMsg = null;
        if (unReadMsgCount > 0) {
            if (unReadMsgCount < 100) {
                unReadMsg = String.valueOf(unReadMsgCount);
            } else {
                unReadMsg = "···";
            }
        }
        return unReadMsg;
    }

    /**
     * 判断是否黑名单
     *
     * @param imid
     * @return
     */
    public static boolean isBlacklisted(String imid) {
        // Decided only by the "bl" prefix of the imid; a null imid is not blacklisted.
        return imid != null && imid.startsWith("bl");
    }

    /***
     * 保存用户白名单和黑名单
     *
     * @param context
     * @param parseBean
     */
    public static void syncUserList(Context context, ImUserListParseBean parseBean) {
        if (parseBean != null && parseBean.list != null && parseBean.list.white != null) {
            ArrayList<ImUserListParseBean.Member> blackid = parseBean.list.black;
        }
        try {
            // With a null userDB, both list loops save nothing, but recommendations are still
            // stored.
            ChatUserTable userDB = getUserDb(context);
            // 处理白名单
            if (parseBean != null && parseBean.list != null && parseBean.list.white != null) {

                // Existing users are found by memberid and updated in place, otherwise created,
                // then saved with isConttacts 1 for white. White is processed before black, so a
                // member on both lists ends with 2.
                if (!parseBean.list.white.isEmpty()) {
                    for (ImUserListParseBean.Member member : parseBean.list.white) {
                        if (userDB != null) {
                            ChatUser user = userDB.findUserByUserId(member.memberid);
                            if (user == null) {
                                user = new ChatUser();
                                user.setUserId(member.memberid);
                            }
                            user.setHuanxinId(member.imid);
                            user.setNick(member.nick);
                            user.setHeadIcon(member.photo);
                            user.setIsConttacts(1);
                            userDB.saveUser(user);
                        }
                    }

                }
            }

            //处理黑名单
            if (parseBean != null && parseBean.list != null && parseBean.list.black != null) {
                if (!parseBean.list.black.isEmpty()) {
                    for (ImUserListParseBean.Member member : parseBean.list.black) {
                        if (userDB != null) {
                            ChatUser user = userDB.findUserByUserId(member.memberid);
                            if (user == null) {
                                user = new ChatUser();
                                user.setUserId(member.memberid);
                            }
                            user.setHuanxinId(member.imid);
                            user.setNick(member.nick);
                            user.setHeadIcon(member.photo);
                            // 2 marks a blacklisted member, as against 1 for whitelisted ones.
                            user.setIsConttacts(2);
                            userDB.saveUser(user);
                        }
                    }

                }
            }

            // 处理推荐
            if (parseBean.recom == null) {
                // A null recom becomes an empty list, so saveRecommendMembers always receives a
                // list.
                parseBean.recom = new ArrayList<ImUserListParseBean.Member>();
            }
            RecommendMemberCache.saveRecommendMembers(parseBean.recom);

        } catch (Exception e) {
            // An exception in any step is logged and swallowed; users saved before it stay saved.
            AppLogger.logInfo("", e);
        }
    }


}
