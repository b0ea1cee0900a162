/*
 * Gives the teacher-side user-settings screen its model: a remark-name update, a report, a block
 * and an unblock, each sent through HttpClient with the caller's listener. saveUserInfo writes the
 * profile into the current user's local chat-user table, creating a row if none exists for that
 * member id. Unlike the info screen's save, it stores the remark name as the nick and leaves the
 * remark-name field alone.
 */
package com.ralvodor.teacher.newteacher.usermoresetting;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.chat.store.UserDbHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.contact.usermoresetting.UserMoreSettingBaseActivity;
import com.ralvodor.module.contact.usermoresetting.UserMoreSettingContract;
import com.ralvodor.sharelibrary.bean.UserInfoParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;

/**
 * user more setting activity 的功能实现都放在里面了
 */
public class UserMoreSettingActivity extends UserMoreSettingBaseActivity {

    /**
     * 创建老师端的数据模型
     */
    @Override
    protected UserMoreSettingContract.UserMoreSettingModel handleNotificationIntent() {
        AppLogger.logInfo("UserMoreSettingActivity-->injectModel()");
        return new UserMoreSettingContract.UserMoreSettingModel() {

            /**
             * 更新用户备注名
             */
            @Override
            public void updateRemarkName(String targetId, String remarkname, HttpCallback listener) {
                // No setLoadCache call is made here or in reportUser, so these requests use
                // whatever RequestParams does by default.
                RequestParams params = new RequestParams();
                params.addParam("note", remarkname);
                params.addParam("targetid", targetId);
                HttpClient.getInstance().request(R.string.bm_contact_teacher_user_note, params, listener);
            }

            /**
             * 举报用户
             */
            @Override
            public void reportUser(String targetId, int type, HttpCallback listener) {
                RequestParams params = new RequestParams();
                params.addParam("targetid", targetId);
                // The int type is sent as the "reason" parameter.
                params.addParamValue("reason", type);
                HttpClient.getInstance().request(R.string.bm_contact_teacher_user_report, params, listener);
            }

            /**
             * 将用户移到黑名单中
             */
            @Override
            public void addToBlackList(String targetId, HttpCallback2 callback) {
                RequestParams params = new RequestParams();
                params.setLoadCache(false);
                params.addParam("targetid", targetId);
                // Same endpoint as addFriend in the info model, but type 2 makes it a block.
                params.addParamValue("type", 2);
                HttpClient.getInstance().request(R.string.bm_contact_teacher_user_add, params, callback);
            }

            /**
             * 将用户从黑名单中解除
             */
            @Override
            public void deleteOrUnblockUser(String targetId, HttpCallback2 callback) {
                RequestParams params = new RequestParams();
                params.setLoadCache(false);
                params.addParam("targetid", targetId);
                // Unblocking uses its own endpoint and sends only the target id, with no type
                // parameter.
                HttpClient.getInstance().request(R.string.bm_contact_teacher_user_delete_from_black_list, params, callback);
            }

            /**
             * 保存用户信息
             */
            @Override
            public void saveUserInfo(Context context, UserInfoParseBean.InfoBean model) {
                if (model == null) {
                    return;
                }
                ChatUserTable userTable = UserDbHelper.openForCurrentUser(context);
                if (userTable != null && model != null) {
                    // The note wins when it is non-empty. For example, note "B" with name "A"
                    // stores "B", while an empty or null note stores "A".
                    String remarkName = TextUtils.isEmpty(model.note) ? model.name : model.note;
                    // The string form of memberid is the key, so saving the same member twice
                    // updates one row.
                    ChatUser user = userTable.findUserByUserId(model.memberid + "");
                    if (user == null) {
                        user = new ChatUser();
                        user.setUserId(model.memberid + "");
                    }
                    user.setHuanxinId(model.imid);
                    // The chosen display name replaces the nick. Other fields are overwritten from
                    // the model as they are.
                    user.setNick(remarkName);
                    user.setHeadIcon(model.photo);
                    user.setPhoneNum(model.mobile);
                    user.setIsConttacts(model.relation);
                    userTable.saveUser(user);
                }
            }
        };
    }
}
