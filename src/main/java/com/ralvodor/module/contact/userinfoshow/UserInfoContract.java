/*
 * Declares the three roles of the user-info screen. Model sends the network requests and writes to
 * the local chat-user store. Presenter turns view actions into model calls and reacts to their
 * results. View2 is the screen the presenter drives. Control runs from view to presenter to model,
 * and each HttpCallback2 carries the reply back to the presenter, which then calls View2 methods.
 */
package com.ralvodor.module.contact.userinfoshow;

import android.content.Context;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.sharelibrary.bean.UserInfoParseBean;
import com.ralvodor.sharelibrary.view.BottomDialog;

import java.util.List;

public class UserInfoContract {

    public interface Model {
        void fetchUserInfo(long memberId, HttpCallback2 httpCallback2);

        void addFriend(String openId, HttpCallback2 httpCallback2);

        /**
         * save model to db
         *
         * @param userInfoBean
         */
        void saveChatUser(Context context, UserInfoParseBean.InfoBean userInfoBean);
    }

    public interface Presenter {
        void loadUserInfo(long memberId);

        void saveUserInfo(UserInfoParseBean.InfoBean userInfoBean);

        void dial(String phoneNumber);

        void sendSms(String phoneNumber);

        void addToContacts(String memberId);
    }

    public interface View2 {
        void showLoadingView();

        void hideLoadingView();

        void setUserInfo(UserInfoParseBean userInfoBean);

        void showBottomDialog(List<String> list, boolean cancalable, BottomDialog.OnItemClickListener callBack);

        void onAddUserToFriendListSucess();

        void onAddUserToFriendListFail();

        /**
         * The activity treats relation 1 as already a contact and shows the send-message label;
         * any other value offers adding.
         */
        void setBottomButtonText(int relation);

        /**
         * 获取用户信息失败
         *
         * @param errorMsg
         */
        void onGetUserInfoFail(String errorMsg);

        /**
         * 显示失败界面。
         */
        void showFailView();

    }
}
