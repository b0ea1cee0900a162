/*
 * Screen operations the login presenter calls: showing dialogs, handling account errors, moving
 * the soft keyboard, showing the captcha image and reporting verification-code results.
 */
package com.ralvodor.module.login.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralvodor.mvp_base.MvpView;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.mirirex.bean.ManagerEventBean;

public interface LoginView extends MvpView {

    /**
     * LoginPresenter passes the server's errmsg here with actionType 1 for several login error
     * codes.
     */
    void showDialog(String message, int actionType);

    void showDialogConfirm(DialogConfirmBean confirmBean);

    void onLoginSuccess(Context context, ManagerEventBean managerEventBean, String imid, String impwd, boolean needRefetchNewVersion);

    void onSwicherSelected(int position);

    void onAccountOrPwdError();

    void setCpwd(String cpwd);

    void showSoftInput(int delay);

    void hideSoftInput();

    void onUserIsNotExist();

    void onCheckVcodeSucess();

    void setGraphCode(Bitmap bitmap);

    void onGraphCodeInvalid();

    void onGetVerifyCodeSuccess();
}
