/*
 * Carries out the settings screen's network actions by calling the model with an HttpCallback2 for
 * each one. Every success reply is parsed into BaseBean: errcode 0 calls the matching view method
 * or shows a toast, any other code toasts the server's errmsg, and an unparseable reply does
 * nothing. Network failures toast a fixed message, except a remark update, which goes to the view.
 * clearChatHistory works locally, clearing the chat conversation and posting events without the
 * model.
 */
package com.ralvodor.module.contact.usermoresetting;

import android.content.Context;

import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.contact.usermoresetting.UserMoreSettingContract.UserMoreSettingModel;
import com.ralvodor.module.contact.usermoresetting.UserMoreSettingContract.UserMoreSettingPresenter;
import com.ralvodor.module.contact.usermoresetting.UserMoreSettingContract.UserMoreSettingView;
import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.sharelibrary.bean.UserInfoParseBean.InfoBean;
import com.ralvodor.sharelibrary.model.ConversationDataEvent;
import com.ralvodor.sharelibrary.model.UserInfoRefreshEvent;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.easemob.chat.EMChatManager;

public class UserMoreSettingPresenterImpl implements UserMoreSettingPresenter {

    private UserMoreSettingView view;
    private UserMoreSettingModel model;
    /**
     * Used only as the Context for toasts; saveUserInfo takes its own Context.
     */
    private Context context;

    public UserMoreSettingPresenterImpl(Context context, UserMoreSettingView view, UserMoreSettingModel model) {
        this.context = context;
        this.view = view;
        this.model = model;
    }

    @Override
    public void updateRemarkName(String memberId, final String remarkName) {
        model.updateRemarkName(memberId, remarkName, new HttpCallback2() {

            @Override
            public void onSuccess(int requestId, String responseStr) {
                BaseBean resp = GsonUtil.fromJson(responseStr, BaseBean.class);
                // A null parse result falls through both branches, so neither the view nor the
                // user hears about it.
                if (resp != null && resp.errcode == 0) {
                    // Reports the name that was sent, captured from the call, not a value read
                    // from the response.
                    view.onUpdateRemarkNameSucess(remarkName);
                } else if (resp != null) {
                    ToastUtils.showCenterToast(context, resp.errmsg);
                }

            }

            @Override
            public void onFailure(int requestId, Throwable error) {
                // Unlike the other actions, a remark failure is passed to the view rather than
                // toasted here.
                view.onUpdateRemarkNameFail();
            }
        });
    }

    @Override
    public void reportUser(String memberId, int reportType) {
        model.reportUser(memberId, reportType, new HttpCallback2() {
            @Override
            public void onSuccess(int requestId, String responseStr) {
                BaseBean resp = GsonUtil.fromJson(responseStr, BaseBean.class);
                if (resp != null && resp.errcode == 0) {
                    // Reporting has no view callback; success is only a toast.
                    ToastUtils.showCenterToast(context, "举报成功");
                } else if (resp != null) {
                    ToastUtils.showCenterToast(context, resp.errmsg);
                }
            }

            @Override
            public void onFailure(int requestId, Throwable error) {
                ToastUtils.showCenterToast(context, "由于网络原因，举报失败，请稍后再试");

            }
        });
    }

    @Override
    public void addToBlackList(String memberId) {
        model.addToBlackList(memberId, new HttpCallback2() {
            @Override
            public void onSuccess(int requestId, String responseStr) {
                BaseBean resp = GsonUtil.fromJson(responseStr, BaseBean.class);

                if (resp != null && resp.errcode == 0) {
                    view.onAddUserToBlackListSucess();
                } else if (resp != null) {
                    ToastUtils.showCenterToast(context, resp.errmsg);
                }
            }

            @Override
            public void onFailure(int requestId, Throwable error) {
                ToastUtils.showCenterToast(context, "由于网络原因，拉黑失败，请稍后再试");
            }
        });
    }

    @Override
    public void deleteOrUnblockUser(String memberId) {
        model.deleteOrUnblockUser(memberId, new HttpCallback2() {

            @Override
            public void onSuccess(int requestId, String responseStr) {
                BaseBean resp = GsonUtil.fromJson(responseStr, BaseBean.class);
                if (resp != null && resp.errcode == 0) {
                    // One callback serves both deletion and unblocking, since the model uses a
                    // single call for both.
                    view.onDeleteUserOrRemoveUserFromBlackListSucess();
                } else if (resp != null) {
                    ToastUtils.showCenterToast(context, resp.errmsg);
                }
            }

            @Override
            public void onFailure(int requestId, Throwable error) {
                ToastUtils.showCenterToast(context, "网络连接不上，请稍后再试");
            }
        });

    }

    @Override
    public void saveUserInfo(Context ctx, InfoBean user) {
        // Delegates without checks; what gets stored depends on the model.
        model.saveUserInfo(ctx, user);
    }

    @Override
    public void clearChatHistory(String toChatUsername) {
        // The id is the user's chat id, imid in the activity, not the member id used by the
        // network calls.
        EMChatManager.getInstance().clearConversation(toChatUsername);
        UserInfoRefreshEvent refreshEvent = new UserInfoRefreshEvent(toChatUsername);
        ConversationDataEvent dataEvent = new ConversationDataEvent();
        dataEvent.chatId = toChatUsername;
        // type is set to 7 for ConversationDataEvent listeners, and the refresh event is posted
        // before the data event.
        dataEvent.type = 7;
        EventBus.post(refreshEvent);
        EventBus.post(dataEvent);
    }

}
