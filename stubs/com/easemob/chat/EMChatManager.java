/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob.chat): the chat manager. It logs an account in
 * against the IM stand-in (EMServerLink, backend paths /im/...), keeps this device's
 * conversations per account (the SDK's local store), sends messages (uploading file bodies first)
 * and, while logged in, pulls what the server holds for the account (new messages, cmd messages,
 * read and delivery acks, group changes) on its own thread, stores it and fires the registered
 * listeners there, as the SDK does.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private static final EMChatManager INSTANCE = new EMChatManager();
    private static final long POLL_MILLIS = 200;

    /** What this device keeps for one account: its conversations, groups and blacklist. */
    static final class Store {
        final Hashtable<String, EMConversation> conversations = new Hashtable<>();
        final Map<String, EMGroup> groups = new LinkedHashMap<>();
        final List<String> blacklist = new CopyOnWriteArrayList<>();
    }

    private final Map<String, Store> stores = new HashMap<>();
    private final Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners = new LinkedHashMap<>();
    private final List<Object> connectionListeners = new CopyOnWriteArrayList<>();
    private EMChatOptions options = new EMChatOptions();
    private volatile String currentUser;
    private volatile String accessToken;
    private volatile boolean connected;
    private Thread poller;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    synchronized Store store() {
        String user = currentUser == null ? "" : currentUser;
        Store store = stores.get(user);
        if (store == null) {
            store = new Store();
            stores.put(user, store);
        }
        return store;
    }

    // ---- account and connection ----

    public void login(final String username, final String password, final EMCallBack callback) {
        if (EMChat.getInstance().appContext == null) {
            throw new IllegalStateException("SDK is not initialized! Call EMChat.getInstance().init(context) first");
        }
        new Thread("em-login") {
            @Override
            public void run() {
                try {
                    JSONObject data = (JSONObject) EMServerLink.call("/im/login", "username", username,
                            "password", password);
                    synchronized (EMChatManager.this) {
                        stopPolling();
                        currentUser = username;
                        accessToken = data.optString("token");
                        connected = true;
                    }
                    loadAllConversations();
                    startPolling();
                    fireConnected();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (EaseMobException e) {
                    if (callback != null) {
                        callback.onError(e.getErrorCode(), e.getMessage());
                    }
                }
            }
        }.start();
    }

    public void logout() {
        logout(true);
    }

    /**
     * The unbindDeviceToken argument is ignored in this stub, which only drops the session and
     * tells the server of the logout; in the SDK, true also unbinds the device's push token.
     */
    public void logout(boolean unbindDeviceToken) {
        String user = currentUser;
        synchronized (this) {
            stopPolling();
            currentUser = null;
            accessToken = null;
            connected = false;
        }
        if (user != null) {
            final String name = user;
            new Thread("em-logout") {
                @Override
                public void run() {
                    try {
                        EMServerLink.call("/im/logout", "username", name);
                    } catch (EaseMobException ignored) {
                    }
                }
            }.start();
        }
    }

    /**
     * Calls onSuccess at once on the caller's thread without waiting for the logout request, and
     * never calls onError; the SDK's callback logout reports only when logging out has finished.
     */
    public void logout(EMCallBack callback) {
        logout(true);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        logout(unbindDeviceToken);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public EMChatOptions getChatOptions() {
        return options;
    }

    public void setChatOptions(EMChatOptions options) {
        this.options = options;
    }

    /** A chat screen came to the front: the SDK's own notifier has nothing to do here. */
    public void activityResumed() {
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
        if (connected) {
            listener.onConnected();
        }
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    private void fireConnected() {
        for (Object l : connectionListeners) {
            if (l instanceof EMConnectionListener) {
                ((EMConnectionListener) l).onConnected();
            } else {
                ((ConnectionListener) l).onConnected();
            }
        }
    }

    private void fireDisconnected(int code, String error) {
        for (Object l : connectionListeners) {
            if (l instanceof EMConnectionListener) {
                ((EMConnectionListener) l).onDisconnected(code);
            } else {
                ((ConnectionListener) l).onDisConnected(error);
            }
        }
    }

    // ---- events ----

    public void registerEventListener(EMEventListener listener) {
        synchronized (eventListeners) {
            eventListeners.put(listener, null);
        }
    }

    public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        synchronized (eventListeners) {
            eventListeners.put(listener, Arrays.asList(events));
        }
    }

    public void unregisterEventListener(EMEventListener listener) {
        synchronized (eventListeners) {
            eventListeners.remove(listener);
        }
    }

    void fireEvent(EMNotifierEvent.Event event, Object data) {
        List<EMEventListener> targets = new ArrayList<>();
        synchronized (eventListeners) {
            for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> e : eventListeners.entrySet()) {
                if (e.getValue() == null || e.getValue().contains(event)) {
                    targets.add(e.getKey());
                }
            }
        }
        EMNotifierEvent notifierEvent = new EMNotifierEvent(event, data);
        for (EMEventListener listener : targets) {
            listener.onEvent(notifierEvent);
        }
    }

    public String getNewMessageBroadcastAction() {
        return "easemob.newmsg." + EMChatConfig.getInstance().APPKEY;
    }

    public String getAckMessageBroadcastAction() {
        return "easemob.ackmsg." + EMChatConfig.getInstance().APPKEY;
    }

    public String getDeliveryAckMessageBroadcastAction() {
        return "easemob.deliverymsg." + EMChatConfig.getInstance().APPKEY;
    }

    // ---- conversations ----

    public EMConversation getConversation(String username) {
        boolean group = EMGroupManager.getInstance().getGroup(username) != null;
        return getConversationByType(username, group ? EMConversation.EMConversationType.GroupChat
                : EMConversation.EMConversationType.Chat);
    }

    public EMConversation getConversation(String username, boolean isGroup) {
        return getConversationByType(username, isGroup ? EMConversation.EMConversationType.GroupChat
                : EMConversation.EMConversationType.Chat);
    }

    public EMConversation getConversationByType(String username, EMConversation.EMConversationType type) {
        Hashtable<String, EMConversation> conversations = store().conversations;
        synchronized (conversations) {
            EMConversation conversation = conversations.get(username);
            if (conversation == null) {
                conversation = new EMConversation(username, type);
                conversations.put(username, conversation);
            }
            return conversation;
        }
    }

    public Hashtable<String, EMConversation> getAllConversations() {
        return store().conversations;
    }

    public List<EMConversation> getConversationsByType(EMConversation.EMConversationType type) {
        List<EMConversation> list = new ArrayList<>();
        for (EMConversation conversation : store().conversations.values()) {
            if (conversation.getType() == type) {
                list.add(conversation);
            }
        }
        return list;
    }

    public void loadAllConversations() {
        for (EMConversation conversation : store().conversations.values()) {
            conversation.reload();
        }
    }

    public boolean clearConversation(String username) {
        EMConversation conversation = store().conversations.get(username);
        if (conversation == null) {
            return false;
        }
        conversation.clear();
        return true;
    }

    public boolean deleteConversation(String username) {
        return store().conversations.remove(username) != null;
    }

    public boolean deleteConversation(String username, boolean isGroup, boolean deleteMessages) {
        EMConversation conversation = store().conversations.remove(username);
        if (conversation != null && deleteMessages) {
            conversation.clear();
        }
        return conversation != null;
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : store().conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public EMMessage getMessage(String msgId) {
        for (EMConversation conversation : store().conversations.values()) {
            EMMessage message = conversation.getMessage(msgId, false);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    private static String conversationId(EMMessage message) {
        return message.getUserName();
    }

    private static EMConversation.EMConversationType conversationType(EMMessage message) {
        return message.chatType == EMMessage.ChatType.Chat ? EMConversation.EMConversationType.Chat
                : message.chatType == EMMessage.ChatType.GroupChat ? EMConversation.EMConversationType.GroupChat
                : EMConversation.EMConversationType.ChatRoom;
    }

    public void saveMessage(EMMessage message) {
        getConversationByType(conversationId(message), conversationType(message)).addMessage(message);
    }

    public void importMessage(EMMessage message, boolean addToConversation) {
        if (addToConversation) {
            saveMessage(message);
        }
    }

    /** Bodies are kept in memory with their message: nothing more to write. */
    public boolean updateMessageBody(EMMessage message) {
        return getMessage(message.msgId) != null;
    }

    public void setMessageListened(EMMessage message) {
        message.listened = true;
    }

    // ---- sending ----

    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        message.status = EMMessage.Status.INPROGRESS;
        if (message.from == null) {
            message.from = currentUser;
        }
        if (message.type != EMMessage.Type.CMD) {
            saveMessage(message);
        }
        new Thread("em-send") {
            @Override
            public void run() {
                try {
                    send(message);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (EaseMobException e) {
                    if (callback != null) {
                        callback.onError(e.getErrorCode(), e.getMessage());
                    }
                }
            }
        }.start();
    }

    public void sendMessage(EMMessage message) throws EaseMobException {
        message.status = EMMessage.Status.INPROGRESS;
        if (message.from == null) {
            message.from = currentUser;
        }
        if (message.type != EMMessage.Type.CMD) {
            saveMessage(message);
        }
        send(message);
    }

    private void send(EMMessage message) throws EaseMobException {
        try {
            if (currentUser == null) {
                throw new EaseMobException(-1001, "not logged in");
            }
            message.from = currentUser;
            if (message.body instanceof FileMessageBody) {
                FileMessageBody body = (FileMessageBody) message.body;
                if (body.remoteUrl == null && body.localUrl != null) {
                    body.remoteUrl = upload(new File(body.localUrl));
                }
            }
            JSONObject wire = message.toJson();
            wire.remove("direct");
            JSONObject data = (JSONObject) EMServerLink.call("/im/send", "username", currentUser,
                    "token", accessToken, "message", wire.toString());
            message.msgTime = data.optLong("time", message.msgTime);
            message.status = EMMessage.Status.SUCCESS;
            message.progress = 100;
        } catch (EaseMobException e) {
            message.status = EMMessage.Status.FAIL;
            throw e;
        }
    }

    private String upload(File file) throws EaseMobException {
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            for (int n; off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0; ) {
                off += n;
            }
            in.close();
            JSONObject data = (JSONObject) EMServerLink.call("/im/upload", "username", currentUser,
                    "name", file.getName(), "data", Base64.encodeToString(bytes, Base64.NO_WRAP));
            return data.getString("url");
        } catch (EaseMobException e) {
            throw e;
        } catch (Exception e) {
            throw new EaseMobException(-1, "cannot read " + file + ": " + e);
        }
    }

    public void ackMessageRead(String to, String msgId) throws EaseMobException {
        if (!options.requireAck) {
            return;
        }
        EMMessage message = getMessage(msgId);
        if (message != null) {
            message.isAcked = true;
        }
        EMServerLink.call("/im/ack", "username", currentUser, "to", to, "msgId", msgId);
    }

    /** Downloads the file of a received file message to this device and tells its callback. */
    public void asyncFetchMessage(final EMMessage message) {
        if (!(message.body instanceof FileMessageBody)) {
            return;
        }
        message.status = EMMessage.Status.INPROGRESS;
        new Thread("em-fetch") {
            @Override
            public void run() {
                FileMessageBody body = (FileMessageBody) message.body;
                try {
                    download(body);
                    message.status = EMMessage.Status.SUCCESS;
                    if (body.downloadCallback != null) {
                        body.downloadCallback.onSuccess();
                    }
                } catch (EaseMobException e) {
                    message.status = EMMessage.Status.FAIL;
                    if (body.downloadCallback != null) {
                        body.downloadCallback.onError(e.getErrorCode(), e.getMessage());
                    }
                }
            }
        }.start();
    }

    void download(FileMessageBody body) throws EaseMobException {
        if (body.remoteUrl == null) {
            throw new EaseMobException(-1, "no remote file");
        }
        Context context = EMChat.getInstance().appContext;
        File dir = new File(context.getFilesDir(), "easemob/" + (currentUser == null ? "" : currentUser));
        dir.mkdirs();
        File file = new File(dir, body.fileName == null || body.fileName.isEmpty() ? "file" + System.nanoTime()
                : System.nanoTime() + "_" + body.fileName);
        String id = body.remoteUrl.substring(body.remoteUrl.lastIndexOf('=') + 1);
        JSONObject data = (JSONObject) EMServerLink.call("/im/download", "id", id);
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(Base64.decode(data.getString("data"), Base64.NO_WRAP));
            out.close();
        } catch (Exception e) {
            throw new EaseMobException(-1, "cannot write " + file + ": " + e);
        }
        body.localUrl = file.getAbsolutePath();
    }

    // ---- receiving ----

    private synchronized void startPolling() {
        final String user = currentUser;
        poller = new Thread("em-sync") {
            @Override
            public void run() {
                int failures = 0;
                while (poller == this) {
                    try {
                        JSONArray events = (JSONArray) EMServerLink.call("/im/sync", "username", user,
                                "token", accessToken);
                        if (failures > 0) {
                            failures = 0;
                            connected = true;
                            fireConnected();
                        }
                        for (int i = 0; events != null && i < events.length() && poller == this; i++) {
                            handle(events.getJSONObject(i));
                        }
                    } catch (EaseMobException e) {
                        if (failures++ == 0 && poller == this) {
                            connected = false;
                            fireDisconnected(e.getErrorCode(), e.getMessage());
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        Thread.sleep(POLL_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        poller.setDaemon(true);
        poller.start();
    }

    private synchronized void stopPolling() {
        if (poller != null) {
            poller.interrupt();
            poller = null;
        }
    }

    private void handle(JSONObject event) throws Exception {
        String kind = event.getString("kind");
        if ("message".equals(kind)) {
            EMMessage message = EMMessage.fromJson(event.getJSONObject("message"));
            message.direct = EMMessage.Direct.RECEIVE;
            message.status = EMMessage.Status.SUCCESS;
            message.unread = true;
            message.isAcked = false;
            if (message.type == EMMessage.Type.CMD) {
                fireEvent(EMNotifierEvent.Event.EventNewCMDMessage, message);
                return;
            }
            if (message.body instanceof FileMessageBody && message.type != EMMessage.Type.VIDEO
                    && message.type != EMMessage.Type.FILE) {
                try {
                    download((FileMessageBody) message.body);
                } catch (EaseMobException ignored) {
                    // left for asyncFetchMessage
                }
            }
            saveMessage(message);
            fireEvent(EMNotifierEvent.Event.EventNewMessage, message);
        } else if ("ack".equals(kind) || "delivery".equals(kind)) {
            boolean read = "ack".equals(kind);
            String from = event.getString("from");
            String msgId = event.getString("msgId");
            EMMessage message = getMessage(msgId);
            if (message != null) {
                if (read) {
                    message.isAcked = true;
                }
                message.isDelivered = true;
            }
            fireEvent(read ? EMNotifierEvent.Event.EventReadAck : EMNotifierEvent.Event.EventDeliveryAck, message);
            Context context = EMChat.getInstance().appContext;
            if (context != null) {
                Intent intent = new Intent(read ? getAckMessageBroadcastAction() : getDeliveryAckMessageBroadcastAction());
                intent.setPackage(context.getPackageName());
                intent.putExtra("msgid", msgId).putExtra("from", from);
                context.sendOrderedBroadcast(intent, null);
            }
        } else {
            EMGroupManager.getInstance().handle(kind, event);
        }
    }
}
