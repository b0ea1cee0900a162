/*
 * Connects the user-info view to its model. Loading and friend-adding go through the model's HTTP
 * calls, whose callbacks parse the JSON reply with GsonUtil and choose which view method to call.
 * Dialing and texting build system intents directly. The context, view and model are fixed at
 * construction and shared by all callbacks. A successful load also writes the user into the local
 * chat-user store, and saveUserInfo posts a ContactsEvent after saving so subscribers learn of the
 * change.
 */
package com.ralvodor.module.contact.userinfoshow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.sharelibrary.bean.UserInfoParseBean;
import com.ralvodor.sharelibrary.model.ContactsEvent;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

public class UserInfoPresenter implements UserInfoContract.Presenter {

    private Context context;

    private UserInfoContract.View2 view;

    private UserInfoContract.Model model;

    public UserInfoPresenter(Context context, UserInfoContract.View2 view, UserInfoContract.Model model) {
        this.context = context;
        this.view = view;
        this.model = model;
    }

    @Override
    public void loadUserInfo(long memberId) {
        model.fetchUserInfo(memberId, new HttpCallback2() {

            @Override
            public void onSuccess(int code, String encryptedStr) {
                // The loading view is hidden before parsing, so every outcome below starts with
                // the spinner cleared.
                view.hideLoadingView();
                UserInfoParseBean userInfoBean = GsonUtil.fromJson(encryptedStr, UserInfoParseBean.class);
                // errcode 0 shows the data and caches info locally. errcode 5125 shows a fixed
                // not-found message. Any other code shows the server's errmsg. A reply that cannot
                // be parsed shows the retry view.
                if (userInfoBean != null && userInfoBean.errcode == 0) {
                    view.setUserInfo(userInfoBean);
                    model.saveChatUser(context, userInfoBean.info);
                } else if (userInfoBean != null && userInfoBean.errcode == 5125) {
                    view.onGetUserInfoFail("用户不存在...");
                } else if (userInfoBean != null) {
                    view.onGetUserInfoFail(userInfoBean.errmsg);
                } else {
                    view.showFailView();
                }
            }

            @Override
            public void onFailure(int code, Throwable error) {
                view.hideLoadingView();
                view.showFailView();
            }

        });
    }

    @Override
    public void dial(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            // An empty or null number does nothing; otherwise ACTION_DIAL opens the dialer with
            // the number filled in, without placing the call.
            final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            ActivityLauncher.startActivity(context, intent);
        }
    }

    @Override
    public void sendSms(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number.
            final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
            ActivityLauncher.startActivity(context, intent);
        }
    }

    @Override
    public void addToContacts(String openId) {
        model.addFriend(openId, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String encryptedStr) {
                BaseBean beanN = GsonUtil.fromJson(encryptedStr, BaseBean.class);
                if (beanN != null && beanN.errcode == 0) {
                    view.onAddUserToFriendListSucess();
                } else if (beanN != null) {
                    ToastUtils.showCenterToast(context, beanN.errmsg);
                } else {
                    view.onAddUserToFriendListFail();
                }
            }

            @Override
            public void onFailure(int code, Throwable error) {
                view.onAddUserToFriendListFail();
            }

        });
    }

    @Override
    public void saveUserInfo(UserInfoParseBean.InfoBean userInfoBean) {
        model.saveChatUser(context, userInfoBean);
        EventBus.post(new ContactsEvent());
    }
}
