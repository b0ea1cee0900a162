/*
 * Runs an SMS-based phone check: a random code is shown on screen and placed in a prefilled SMS
 * addressed to a number from the launching intent. Once the SMS screen returns, a one-second
 * polling loop asks the server whether that code arrived. The Classtype extra picks both the
 * endpoint and the success path: 1 stores the returned token and opens the change-password page,
 * and 2 stores the new mobile and finishes with result 999. If twenty ticks pass without success,
 * polling stops and a dialog offers to dial a support number.
 */
package com.ralvodor.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import app.prefs.PrefsHelper;

import com.ralvodor.bean.UpdateUserBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.v3.ResetPwdParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.LinkSpan;
import com.ralvodor.view.RoundButton;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.Random;

/**
 * 注册流程短信认证
 * classType = 1 登录流程 ，classType = 2 绑定手机流程
 */

public class RegSMSVerifyActivity extends FrameBaseActivity {


    private TextView titleText, backText, contentText, smsCenterText, tipText;
    private View leftButton;
    private RoundButton sendButton;
    private Handler handler;
    private String phone;
    /**
     * verifyCode is generated once per screen and reused by every send and every poll;
     * smsCenterNum is the SMS recipient taken from the intent.
     */
    private String verifyCode, smsCenterNum;
    /**
     * classType comes from the Classtype extra and defaults to 0, a value for which
     * requestVerifyCode sends nothing.
     */
    private int classType;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_regsmsverify);
    }

    @Override
    protected void findViewById() {
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        leftButton = findViewById(R.id.navi_bar_leftbtn);
        backText = (TextView) findViewById(R.id.text_back);
        contentText = (TextView) findViewById(R.id.regsms_content);
        smsCenterText = (TextView) findViewById(R.id.smscenternum);
        sendButton = (RoundButton) findViewById(R.id.regsms_btn_send);
        tipText = (TextView) findViewById(R.id.text_showtip);

    }

    @Override
    protected void setListener() {
        sendButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // The handler must exist before any send, because startCountdown posts its ticks on it and
        // onDestroy clears it.
        handler = new MessageHandler(this);
        titleText.setText(R.string.regsmsverify_titler);
        leftButton.setVisibility(View.VISIBLE);
        backText.setText(R.string.verifycode_input_hint);
        // 生成验证码
        verifyCode = generateCode(4);
        phone = getIntent().getStringExtra("phone");
        smsCenterNum = getIntent().getStringExtra("SMSCenterNum");
        smsCenterText.setText(smsCenterNum);
        // Shows the same text that sendSmsIntent puts in the SMS body, for example YZM#37KD when
        // the code is 37KD.
        contentText.setText("YZM#" + verifyCode);
        classType = getIntent().getIntExtra("Classtype", 0);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Removing pending runnables ends the polling loop, so no request or fail dialog fires
            // after the screen is gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regsms_btn_send:
                // Resetting the tick count gives each send a full twenty-tick window; the button
                // stays disabled while a window runs.
                counter = 0;
                sendSmsIntent("YZM#" + verifyCode, smsCenterNum);
                break;
            case R.id.navi_bar_leftbtn:
                finish();
                break;
        }
    }

    /**
     * 向服务端校验短信验证码
     */
    private void requestVerifyCode(String vscode) {
        RequestParams params = new RequestParams();
        params.addParam("vscode", vscode);
        params.addParam("mobile", phone);
        params.setLoadCache(false);
        params.setActivityShowLoading(this, true);
        // Only 1 and 2 send a request; for any other classType a poll tick only updates the tip.
        switch (classType) {
            case 1:
                params.addParam("clientid", "1");
                // Both endpoints share one callback, and ResponseCallback tells them apart by the
                // resource id passed here as the request code.
                HttpClient.getInstance().request(R.string.teacher_account_password, params, callback);
                break;
            case 2:
                HttpClient.getInstance().request(R.string.teacher_member_updatemobile, params, callback);
                break;
        }
    }


    /**
     * 发送短信
     */
    private void sendSmsIntent(String smsContent, String smsNumber) {
        Uri smsToUri = Uri.parse("smsto:" + smsNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", smsContent);
        // 888 is matched in onActivityResult, and polling starts once the SMS screen closes,
        // whatever result it returns.
        startActivityForResult(intent, 888);
    }

    private String buildCodeText() {
        StringBuilder codeBuilder = new StringBuilder("YZM#");
        codeBuilder.append(generateCode(4));
        return codeBuilder.toString();
    }

    // generateCode是个字符串随机算法生成验证码,randomLength 是生成验证码的长度
    private String generateCode(int randomLength) {
        StringBuffer sb = new StringBuffer("");
        // The code is two digits from getRandomNumber(2), 10 to 99, followed by randomLength - 2
        // uppercase letters, because nextInt(26) + 65 spans 'A' to 'Z'. For 4 this gives a shape
        // like 58QT, and a randomLength of 2 or less yields just the two digits.
        sb.append(getRandomNumber(2));
        Random random = new SecureRandom();
        for (int i = 0; i < randomLength - 2; i++) {
            sb.append((char) (random.nextInt(26) + 65));
        }
        return sb.toString();
    }

    /**
     * Returns a number with exactly len digits and no leading zero; len must be at least 1, and
     * len 1 gives 1 to 9.
     */
    public static int getRandomNumber(int len) {
        // 不小于该数
        int min = (int) Math.pow(10, len - 1);
        // 小于该数
        int max = (int) Math.pow(10, len);
        Random r = new SecureRandom();
        int num;
        // Rejection sampling: it draws from 0 to max - 1 and retries below min. For len 2 the
        // bounds are 10 and 100, so results run from 10 to 99 and about one draw in ten is thrown
        // away.
        do {
            num = r.nextInt(max);
        } while (num < min);
        return num;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The resultCode isn't checked here. Disabling the button before the first tick keeps a
        // second send from starting while ticks are pending.
        if (requestCode == 888) {
            // 设置按钮为灰色，这时是不可以点击的
            sendButton.setEnabled(false);
            startCountdown();
        }
    }

    private int counter = 0;
    private final int maxCount = 20;// 总共需要跑多少圈
    private final int pollInterval = 5;// 一圈有多长，本例相隔5秒为一圈

    /**
     * The loop is a chain of one-shot delayed posts: each tick schedules the next one a second
     * later instead of using a repeating timer.
     */
    private void startCountdown() {
        AppLogger.logDebug(currentPageName, "toCheckSMS()," + System.currentTimeMillis(), new Object[0]);
        tipText.setVisibility(View.VISIBLE);
        // 1秒后执行
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                counter++;
                // With pollInterval 5 the server is asked on ticks 5, 10, 15 and 20, four requests
                // per send. The waiting tip appears on ticks 2, 7, 12 and 17.
                if (counter % pollInterval == 0) {
                    requestVerifyCode(verifyCode);
                    tipText.setText(R.string.regsmsverify_checking);
                } else if (counter % pollInterval == 2) {
                    tipText.setText(R.string.regsmsverify_waiting);
                }
                // maxCount 20 ends the window about twenty seconds after the SMS screen closes;
                // the tick-20 request is still sent just before the fail dialog shows.
                if (counter < maxCount) {
                    startCountdown();// 循环调用本身
                } else {
                    sendButton.setEnabled(true);
                    tipText.setVisibility(View.GONE);
                    showFailDialog();
                }
            }
        }, 1 * 1000L);

    }

    /**
     * Holds the context only through a weak reference; in the code shown it serves as the
     * scheduler for the countdown runnables.
     */
    private class MessageHandler extends Handler {
        private WeakReference<Context> contextRef;

        public MessageHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            switch (msg.what) {
                case 1:

                    break;
            }

        }
    }

    private DialogConfirmBean dialog;

    private void showFailDialog() {
        // The dialog is built on the first failure and reused for later ones.
        if (dialog == null) {
            // This local phone is the support number from resources and shadows the field that
            // holds the user's number.
            final String phone = getString(R.string.regsms_phone);
            dialog = new DialogConfirmBean();
            dialog.mDrawableImg = ContextCompat.getDrawable(this, R.drawable.regsms_verify);
            dialog.mOkText = getString(R.string.home_manage_dial);
            dialog.mOnClickBtn = new DialogBtnClickListener() {
                @Override
                public void onItemClick3(View view, int which1) {
                    // Button index 1 opens the dialer prefilled with the support number; it does
                    // not place the call.
                    switch (which1) {
                        case 1:
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                            ActivityLauncher.startActivity(RegSMSVerifyActivity.this, intent);
                            break;
                    }
                }
            };

            final String contentPre = getString(R.string.regsms_failtip1);
            final String contentLast = getString(R.string.regsms_failtip2);
            final StringBuilder builder1 = new StringBuilder();
            builder1.append(contentPre).append(phone).append(contentLast);
            SpannableStringBuilder builderLink = new SpannableStringBuilder();
            builderLink.append(builder1);
            LinkSpan linkSpan = new LinkSpan(null);
            // The span covers exactly the number's characters. With a 10-char prefix and an
            // 11-char number it runs from index 10 to 21, and text inserted at either edge stays
            // outside it.
            builderLink.setSpan(linkSpan, contentPre.length(), contentPre.length() + phone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dialog.mContent = builderLink;
        }
        showDialogConfirm(dialog);
    }

    private HttpCallback callback = new ResponseCallback();

    private class ResponseCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int respCode, String json) {
            switch (respCode) {
                case R.string.teacher_account_password:
                    handleResetPwdResult(json);
                    break;
                case R.string.teacher_member_updatemobile:
                    handleUpdateResult(json);
                    break;
            }
        }
    }

    /**
     * 进入登录状态,修改密码
     */
    private void openChangePassword() {
        Intent intent = new Intent();
        intent.setClass(this, SettingChangePasswordActivity.class);
        intent.putExtra("mobile", phone);
        // Forwards the locally generated code as vcode along with the number; this screen is not
        // finished here.
        intent.putExtra("vcode", verifyCode);
        intent.putExtra("isLoginEnter", true);
        ActivityLauncher.startActivity(this, intent);
    }

    /**
     * 重置密码接收到的结果
     */
    private void handleResetPwdResult(String json) {
        ResetPwdParseBean parseBean = GsonUtil.fromJson(json, ResetPwdParseBean.class);
        // A body that fails to parse becomes errcode -1 and so takes the error branch.
        int errcode = parseBean == null ? -1 : parseBean.errcode;
        String errmsg = parseBean == null ? null : parseBean.errmsg;
        if (0 == errcode) {
            if (parseBean != null) {
                // Token, openid and mobile all come from the response, not from the intent.
                PrefsHelper.putStringSync("accesstoken", parseBean.accesstoken);
                PrefsHelper.putStringSync("openid", parseBean.openid);
                PrefsHelper.putStringSync("mobile", parseBean.mobile);
                // Clearing the handler ends polling before navigating, so no later tick
                // re-requests or shows the fail dialog.
                handler.removeCallbacksAndMessages(null);
                sendButton.setEnabled(true);
                tipText.setVisibility(View.GONE);
                openChangePassword();
            }
        } else {
            HttpErrorHandler.showErrorToast(getApplicationContext(), errcode, errmsg);
        }
    }

    /**
     * 绑定手机号接收到的结果
     */
    private void handleUpdateResult(String json) {
        UpdateUserBean parseBean = GsonUtil.fromJson(json, UpdateUserBean.class);
        int errcode = parseBean == null ? -1 : parseBean.errcode;
        String errmsg = parseBean == null ? null : parseBean.errmsg;
        if (0 == errcode) {
            // Unlike the reset path, the stored mobile is the number this screen was launched
            // with. Cancelling the polling is left to onDestroy, which runs after finish.
            PrefsHelper.putStringSync("accesstoken", parseBean.accesstoken);
            PrefsHelper.putStringSync("mobile", phone);
            ToastUtils.showToastRes(this, R.string.update_success);
            this.setResult(999);
            finish();
        } else {
            ToastUtils.showToastLong(this, errmsg);
        }
    }
}
