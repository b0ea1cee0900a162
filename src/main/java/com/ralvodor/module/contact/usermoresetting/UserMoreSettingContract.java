/*
 * Defines the view, presenter and model roles for the user settings screen: the activity
 * implements the view, and the presenter turns view requests into model calls and calls the view
 * back with the results.
 */
package com.ralvodor.module.contact.usermoresetting;

import android.content.Context;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.sharelibrary.bean.UserInfoParseBean.InfoBean;
import com.ralvodor.sharelibrary.view.BottomDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;

import java.util.List;

public class UserMoreSettingContract {
    /**
     * Implemented by the activity; the presenter calls the success methods only after a reply with
     * errcode 0.
     */
    public interface UserMoreSettingView {

        void onUpdateRemarkNameSucess(String remarkName);

        void onUpdateRemarkNameFail();

        void showBottomDialog(List<String> texts, boolean cancelable, BottomDialog.OnItemClickListener listener);

        void showPopDialog(String title, String content, DialogBtnClickListener itemListener3);

        void onAddUserToBlackListSucess();

        void onDeleteUserOrRemoveUserFromBlackListSucess();
    }

    public interface UserMoreSettingPresenter {

        void updateRemarkName(String memberId, String remarkName);

        void reportUser(String memberId, int reportType);

        void addToBlackList(String memberId);

        void deleteOrUnblockUser(String memberId);

        void saveUserInfo(Context context, InfoBean userInfo);

        void clearChatHistory(String imId);
    }

    public interface UserMoreSettingModel {
        /**
         * The presenter passes an HttpCallback2 to every model method, so HttpCallback2 must be
         * assignable to HttpCallback.
         */
        void updateRemarkName(String memberId, String remarkName, HttpCallback httpCallback);

        void reportUser(String memberId, int reportType, HttpCallback httpCallback);

        void addToBlackList(String memberId, HttpCallback2 httpCallback);

        void deleteOrUnblockUser(String memberId, HttpCallback2 httpCallback);

        void saveUserInfo(Context context, InfoBean userInfo);
    }
}
