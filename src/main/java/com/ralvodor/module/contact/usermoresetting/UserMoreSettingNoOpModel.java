/*
 * Model whose methods all do nothing and never invoke their callbacks, so a presenter built on it
 * never calls the view back and no action changes the screen.
 */
package com.ralvodor.module.contact.usermoresetting;

import android.content.Context;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.contact.usermoresetting.UserMoreSettingContract.UserMoreSettingModel;
import com.ralvodor.sharelibrary.bean.UserInfoParseBean.InfoBean;

public class UserMoreSettingNoOpModel implements UserMoreSettingModel {


    @Override
    public void updateRemarkName(String memberId, String remarkName, HttpCallback httpCallback) {

    }

    @Override
    public void reportUser(String memberId, int reportType, HttpCallback httpCallback) {

    }

    @Override
    public void addToBlackList(String memberId, HttpCallback2 httpCallback) {

    }

    @Override
    public void deleteOrUnblockUser(String memberId, HttpCallback2 httpCallback) {
    }

    /**
     * Nothing is stored, so presenter.saveUserInfo has no effect with this model.
     */
    @Override
    public void saveUserInfo(Context ctx, InfoBean userInfo) {

    }

}
