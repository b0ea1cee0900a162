package com.ralvodor.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.chat.store.UserDbHelper;
import com.ralvodor.util.ActivityNavigator;

import org.json.JSONObject;

/**
 * The online customer service: an IM account (CUSTOMER_IMID) that the teacher chats with like
 * with a contact. Its agents change, so each message from it names the agent who wrote it (the
 * "weichat" attribute, as Easemob's customer-service messages do, or else hx_nick / hx_avtar).
 */
public class CustomerServiceManager {

    public static final String CUSTOMER_IMID = "kefu";
    private static final String DISPLAY_NAME = "在线客服";

    private static final CustomerServiceManager INSTANCE = new CustomerServiceManager();

    public static CustomerServiceManager getInstance() {
        return INSTANCE;
    }

    public String getCustomerImid() {
        return CUSTOMER_IMID;
    }

    public boolean isCustomerService(String imid) {
        return CUSTOMER_IMID.equals(imid);
    }

    public ChatUserTable getChatUserStore(Context context) {
        return UserDbHelper.openForCurrentUser(context);
    }

    public String getDisplayName(Context context, ChatUser user) {
        if (user != null && isCustomerService(user.getImid()) && TextUtils.isEmpty(user.getNick())) {
            return DISPLAY_NAME;
        }
        return user == null ? "" : user.getRemarkIfExits();
    }

    /** The agent who wrote the message, or the customer service itself when no agent is named. */
    public ChatUser parseAgentUser(Context context, EMMessage message) {
        ChatUser user = new ChatUser();
        user.setImid(CUSTOMER_IMID);
        user.setNick(DISPLAY_NAME);
        if (message == null) {
            return user;
        }
        try {
            JSONObject agent = message.getJSONObjectAttribute("weichat").getJSONObject("agent");
            user.setNick(agent.optString("userNickname", DISPLAY_NAME));
            user.setPhoto(agent.optString("avatar", ""));
        } catch (Exception e) {
            String nick = message.getStringAttribute("hx_nick", "");
            if (!TextUtils.isEmpty(nick)) {
                user.setNick(nick);
            }
            user.setPhoto(message.getStringAttribute("hx_avtar", ""));
        }
        return user;
    }

    public ChatUser getChatUserFromMessage(Context context, EMMessage message) {
        return parseAgentUser(context, message);
    }

    /** Keeps the customer service among the chat users, so its chat shows a name; openHome then opens the home. */
    public void loginCustomerService(Context context, boolean openHome) {
        ChatUserTable table = getChatUserStore(context);
        if (table != null && table.findUserByHuanxinId(CUSTOMER_IMID) == null) {
            ChatUser user = new ChatUser();
            user.setImid(CUSTOMER_IMID);
            user.setMemberid(CUSTOMER_IMID);
            user.setNick(DISPLAY_NAME);
            table.saveUser(user);
        }
        if (openHome) {
            Intent intent = new Intent();
            VersionRouter.routeToHome(context, intent);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Opens the chat with the customer service, titled with the given name. */
    public void openCustomerService(Context context, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", CUSTOMER_IMID);
        bundle.putString("showName", TextUtils.isEmpty(title) || isCustomerService(title) ? DISPLAY_NAME : title);
        ActivityNavigator.startActivity(context, "com.ralvodor.app.chatting.single", bundle);
    }
}
