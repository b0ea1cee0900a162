/*
 * Gives the teacher-side user-info screen its model through handleNotificationIntent, which
 * returns an anonymous UserInfoContract.Model. fetchUserInfo and addFriend send requests through
 * HttpClient and hand the raw response to the caller's callback. saveChatUser writes a profile
 * into the current user's local chat-user table: it updates the row for that member id or creates
 * a new one, then saves it.
 */
package com.ralvodor.teacher.newteacher.userinfoshow;

import android.content.Context;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.chat.store.UserDbHelper;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.contact.userinfoshow.UserInfoShowBaseActivity;
import com.ralvodor.module.contact.userinfoshow.UserInfoContract;
import com.ralvodor.sharelibrary.bean.UserInfoParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;

/**
 * user info show activity 的功能实现实在这里的类来实现的。
 */
public class UserInfoShowActivity extends UserInfoShowBaseActivity {

    /**
     * 创建老师端的数据模型
     */
    @Override
    protected UserInfoContract.Model handleNotificationIntent() {
        AppLogger.logInfo("UserInfoShowActivity-->injectModel()");
        return new UserInfoContract.Model() {
            /**
             * 拉取联系人或者歪声好友
             */
            @Override
            public void fetchUserInfo(long targetId, HttpCallback2 callback) {
                RequestParams params = new RequestParams();
                // The info lookup allows a cached reply, while addFriend below turns the cache
                // off.
                params.setLoadCache(true);
                params.addParamValue("targetid", targetId);
                HttpClient.getInstance().request(R.string.bm_contact_teacher_contacts_info, params, callback);
            }

            /**
             * 添加好友
             */
            @Override
            public void addFriend(String targetId, HttpCallback2 callback) {
                RequestParams params = new RequestParams();
                params.setLoadCache(false);
                params.addParam("targetid", targetId);
                // Type 1 asks this endpoint to add a friend. The more-settings model sends type 2
                // to the same endpoint to block a user.
                params.addParamValue("type", 1);
                HttpClient.getInstance().request(R.string.bm_contact_teacher_user_add, params, callback);
            }

            /**
             * 存储用户信息
             */
            @Override
            public void saveChatUser(Context context, UserInfoParseBean.InfoBean model) {
                if (model == null) {
                    return;
                }
                // The table is opened for whichever user is signed in, so each account keeps its
                // own copy of contacts.
                ChatUserTable userTable = UserDbHelper.openForCurrentUser(context);
                if (userTable != null && model != null) {
                    // The lookup key is memberid turned into a string, so an existing row is
                    // updated in place and no duplicate is added.
                    ChatUser user = userTable.findUserByUserId(model.memberid + "");
                    if (user == null) {
                        user = new ChatUser();
                        user.setUserId(model.memberid + "");
                    }
                    // Each field is overwritten from the server model, including null values. The
                    // note goes into the remark name, separate from the nick.
                    user.setHuanxinId(model.imid);
                    user.setNick(model.name);
                    user.setRemarkname(model.note);
                    user.setHeadIcon(model.photo);
                    user.setPhoneNum(model.mobile);
                    user.setIsConttacts(model.relation);
                    userTable.saveUser(user);
                }
            }
        };
    }
}
