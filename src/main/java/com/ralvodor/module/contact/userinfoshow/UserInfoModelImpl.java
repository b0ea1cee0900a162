/*
 * Implements the screen's Model. Two methods send requests through the shared HttpClient
 * singleton, naming each endpoint by a string resource id and passing the caller's callback
 * straight through. The third inserts or updates the viewed user in the current user's chat-user
 * table. No state is kept between calls.
 */
package com.ralvodor.module.contact.userinfoshow;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.chat.store.UserDbHelper;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.contact.R;
import com.ralvodor.sharelibrary.bean.UserInfoParseBean;

public class UserInfoModelImpl implements UserInfoContract.Model {
    @Override
    public void fetchUserInfo(long memberId, HttpCallback2 httpCallback2) {
        RequestParams params = new RequestParams();
        params.setAllowDnspod(true);
        // memberId is boxed and sent as targetid; setAllowDnspod is true here but false in
        // addFriend.
        params.addParamValue("targetid", Long.valueOf(memberId));
        HttpClient.getInstance().request(R.string.bm_contact_teacher_contacts_info, params, httpCallback2);

    }

    @Override
    public void addFriend(String openId, HttpCallback2 httpCallback2) {
        RequestParams params = new RequestParams();
        params.setAllowDnspod(false);
        params.addParam("targetid", openId);
        // type is fixed to 1 for every add request.
        params.addParamValue("type", Integer.valueOf(1));
        HttpClient.getInstance().request(R.string.bm_contact_teacher_user_add, params, httpCallback2);
    }

    @Override
    public void saveChatUser(Context context, UserInfoParseBean.InfoBean userInfoBean) {
        if (userInfoBean != null) {
            ChatUserTable chatUserTable = UserDbHelper.openForCurrentUser(context);
            if (chatUserTable != null && userInfoBean != null) {
                // The nickname is the note when it is non-empty, otherwise the name.
                String nick = TextUtils.isEmpty(userInfoBean.note) ? userInfoBean.name : userInfoBean.note;
                // The lookup uses memberid as text, so an existing row is updated instead of
                // duplicated; a new ChatUser gets only its user id before the shared field copies
                // below.
                ChatUser user = chatUserTable.findUserByUserId(userInfoBean.memberid + "");
                if (user == null) {
                    user = new ChatUser();
                    user.setUserId(userInfoBean.memberid + "");
                }
                user.setHuanxinId(userInfoBean.imid);
                user.setNick(nick);
                user.setHeadIcon(userInfoBean.photo);
                user.setPhoneNum(userInfoBean.mobile);
                user.setIsConttacts(userInfoBean.relation);
                chatUserTable.saveUser(user);
            }
        }
    }

}
