/*
 * Runs the outgoing free-call screen. It reads the callee from the launching intent and, when the
 * network is up, asks the presenter to place the call while two circles pulse in a staggered wave.
 * The presenter answers through the FreeCallView callbacks. Every failure path ends in
 * showErrorMessage, which stops the waves and shows either an error bar or, when free calls are
 * used up, a dialog leading to the points screen. A PhoneStateListener registered at the start of
 * processBiz watches the device call state. The call sid stored on success is what the cancel
 * button hands to hangUp.
 */
package com.ralvodor.module.freecall.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prefs.UiUtils;

import com.ralvodor.bean.FreeCallContactBean;
import com.ralvodor.bean.FreeCallHandUpEvent;
import com.ralvodor.bean.PhoneContactBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.module.beiliao_point.activity.BeiliaoPointActivity;
import com.ralvodor.module.freecall.presenter.FreeCallPresenter;
import com.ralvodor.module.freecall.view.FreeCallView;
import com.ralvodor.mvp_base.BaseMvpActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.CircleImageView;
import com.ralvodor.view.RoundButton;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.lantemex.ImageLoadHelper;

public class FreeCallActivity extends BaseMvpActivity<FreeCallView, FreeCallPresenter> implements FreeCallView {
    private View waveCircleFirst;
    private View waveCircleSecond;
    private Animation waveAnimationFirst;
    private Animation waveAnimationSecond;
    private RelativeLayout normalBottomLayout;
    private RelativeLayout errorBottomLayout;
    private RoundButton errorButton;
    private CircleImageView avatarView;
    private TextView usernameView;
    private TextView messageView;
    private ImageView cancelCallButton;
    private TelephonyManager telephonyManager;

    private String contactName;
    private String contactMobile;
    private String contactPhoto;
    /**
     * Holds whichever bean arrived under "FREE_CALL_ACTION". Only FreeCallContactBean and
     * PhoneContactBean are read, and only FreeCallContactBean supplies memberId and a photo.
     */
    private Object contactExtra;
    private String callSid;
    /**
     * Created with the activity and set to null in stopCallStateListening, so it can be registered
     * once per instance.
     */
    private CallStateListener callStateListener = new CallStateListener();

    /**
     * Message codes for handler: msgStartWave starts the second circle's animation and msgStopWave
     * clears it.
     */
    private final int msgStartWave = 0;
    private final int msgStopWave = 1;
    /**
     * Runs the second circle on a delay behind the first. processBiz starts it 2000 ms after the
     * first, and showErrorMessage stops it 2200 ms after clearing the first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgStartWave:
                    waveCircleSecond.startAnimation(waveAnimationSecond);
                    break;
                case msgStopWave:
                    waveCircleSecond.clearAnimation();
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Stays -1 when the extra is a PhoneContactBean or is absent, and is passed to requestCall as
     * it is.
     */
    private int memberId = -1;
    private DialogConfirmBean confirmDialogBean;
    private AlertDialog callDialog;


    @Override
    public FreeCallPresenter initPresenter() {
        return new FreeCallPresenter();
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_free_call);
    }

    @Override
    protected void findViewById() {
        waveCircleFirst = findViewById(R.id.circle1);
        waveCircleSecond = findViewById(R.id.circle2);
        // This avatar id comes from the wallet module's R class, not this module's.
        avatarView = (CircleImageView) findViewById(com.ralvodor.wallet.R.id.img_avatar);
        usernameView = (TextView) findViewById(R.id.tv_username);
        messageView = (TextView) findViewById(R.id.tv_message);
        normalBottomLayout = (RelativeLayout) findViewById(R.id.rel_free_call_bottom_normal);
        errorBottomLayout = (RelativeLayout) findViewById(R.id.rel_free_call_bottom_error);
        errorButton = (RoundButton) findViewById(R.id.btn_error);
        cancelCallButton = (ImageView) findViewById(R.id.img_cancel_call);
    }

    @Override
    protected void setListener() {
        errorButton.setOnClickListener(this);
        cancelCallButton.setOnClickListener(this);
        // Must come after setOnClickListener, which makes the view clickable again. Cancel stays
        // dead until the presenter calls setCancelButtonCliable(true).
        cancelCallButton.setClickable(false);
    }

    @Override
    protected void processBiz() {
        // Registered before any branching, so the listener is active on the no-network path too
        // and onDestroy always has something to unregister.
        startCallStateListening();

        contactExtra = getIntent().getSerializableExtra("FREE_CALL_ACTION");

        if (contactExtra != null) {

            if (contactExtra instanceof FreeCallContactBean) {
                contactName = ((FreeCallContactBean) contactExtra).name;
                contactMobile = ((FreeCallContactBean) contactExtra).mobile;
                memberId = ((FreeCallContactBean) contactExtra).memberid;
                contactPhoto = ((FreeCallContactBean) contactExtra).photo;
            } else if (contactExtra instanceof PhoneContactBean) {
                contactName = ((PhoneContactBean) contactExtra).displayName;
                contactMobile = ((PhoneContactBean) contactExtra).phoneNum;
            }
            // For an extra of any other type, contactName is still null here.
            usernameView.setText(contactName);
        }

        // With a network: start the first wave, queue the second, and request the call. Without
        // one: show the no-network avatar and title, then take the error path, which has no
        // running second wave to stop.
        if (UiUtils.isNetworkConnected(this)) {

            waveAnimationFirst = AnimationUtils.loadAnimation(this, R.anim.anim_free_call_wave);
            // Two Animation instances are loaded from the same resource so each circle runs on its
            // own timing.
            waveAnimationSecond = AnimationUtils.loadAnimation(this, R.anim.anim_free_call_wave);
            waveCircleFirst.startAnimation(waveAnimationFirst);
            handler.sendEmptyMessageDelayed(msgStartWave, 2000);
            mPresenter.requestCall(memberId, contactMobile, contactName);
        } else {
            avatarView.setImageResource(R.drawable.free_call_no_network);
            usernameView.setText(R.string.free_call_no_network);
            showErrorMessage(getString(R.string.freecall_network_error));
        }
        // Runs on both branches, after any no-network drawable was set. contactPhoto is null
        // unless the extra was a FreeCallContactBean.
        ImageLoadHelper.displayImage(this, contactPhoto, avatarView);
    }

    /**
     * Toast and loading callbacks from the presenter have no effect on this screen.
     */
    @Override
    public void showToast(String message) {
    }

    @Override
    public void showToast(int strId) {
    }

    @Override
    public void showLoadingView() {

    }

    @Override
    public void stopLoadingView() {

    }

    @Override
    public void setReTryView() {

    }

    /**
     * Null messages are ignored. The freecall_out_error text is matched by string equality: it
     * hides the error button and opens the confirm dialog with free_call_run_out_tip2. Any other
     * text is shown in messageView with the error button, which closes the screen.
     */
    @Override
    public void showErrorMessage(String message) {

        if (message != null) {

            waveCircleFirst.clearAnimation();
            // Example: an error arriving 100 ms after start queues the stop for 2300 ms, after the
            // start pending at 2000 ms, so the second circle ends up stopped.
            handler.sendEmptyMessageDelayed(msgStopWave, 2200);
            normalBottomLayout.setVisibility(View.GONE);
            errorBottomLayout.setVisibility(View.VISIBLE);
            if (getString(R.string.freecall_out_error).equals(message)) {
                errorButton.setVisibility(View.GONE);
                showConfirmDialog(getString(R.string.free_call_run_out_tip2));
            } else {
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
                errorButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRequestFreeCallSucess(String call_sid) {
        // callSid stays null until this callback arrives, and onClick passes whatever it holds to
        // hangUp.
        callSid = call_sid;
        AppLogger.logInfo("onRequestFreeCallSucess-->call_sid=" + call_sid);
    }

    @Override
    public void onOutOfFreeCall(String message) {
        // Passes the fixed out-of-calls string so showErrorMessage picks the dialog branch.
        showErrorMessage(getString(R.string.freecall_out_error));
        UmengUtils.onEvent(this, getString(R.string.event_freecall_no_money));
    }

    @Override
    public void onNeedUpdate(String message) {
        showErrorMessage(message);
    }

    @Override
    public void onFreeCallFail() {
        showErrorMessage(getString(R.string.freecall_fail));
        UmengUtils.onEvent(this, getString(R.string.event_freecall_error_msg));
    }

    /**
     * Cancel does not close the screen by itself. The screen closes when the presenter answers
     * with onCancelFreeCallSucess or onCancelFreeCallFail.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_error:
                finish();
                break;
            case R.id.img_cancel_call:
                mPresenter.hangUp(callSid);
                break;
            default:
                break;
        }
    }

    @Override
    public void setCancelButtonCliable(boolean clicable) {
        cancelCallButton.setClickable(clicable);
    }

    @Override
    public void onCancelFreeCallSucess() {
        finish();
    }

    @Override
    public void onCancelFreeCallFail() {
        // The screen closes whether the hang-up succeeded or failed.
        finish();
    }

    /**
     * The dialog bean and its listener are built on the first call and reused; only the content
     * text changes between calls. Position 0 closes the screen. Position 1 opens
     * BeiliaoPointActivity with from=freecall, then closes this screen.
     */
    private void showConfirmDialog(String mContent) {
        if (confirmDialogBean == null) {
            confirmDialogBean = new DialogConfirmBean();
            confirmDialogBean.mCancelText = getString(R.string.go_to_exchange_no);
            confirmDialogBean.mOkText = getString(R.string.go_to_exchange_yes);
            confirmDialogBean.mOnClickBtn = new DialogBtnClickListener() {
                @Override
                public void onItemClick3(View v, int position) {
                    switch (position) {
                        case 0:
                            finish();
                            break;
                        case 1:
                            Intent intent = new Intent(FreeCallActivity.this, BeiliaoPointActivity.class);
                            intent.putExtra("from", "freecall");
                            ActivityLauncher.startActivity(FreeCallActivity.this, intent);
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        confirmDialogBean.mContent = mContent;
        showDialogConfirm(confirmDialogBean);
    }


    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops any queued wave messages so none run after destruction. The handler field is
            // then nulled so the null check here holds.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // Unregisters the phone listener before the base teardown. This also nulls the manager and
        // the listener.
        stopCallStateListening();
        super.onDestroy();
    }

    /**
     * Back is swallowed. The screen closes only through the error button, a cancel result, the
     * dialog, or an incoming ring.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onStop() {
        // Stops both wave animations whenever the screen leaves view.
        waveCircleFirst.clearAnimation();
        waveCircleSecond.clearAnimation();
        super.onStop();
    }

    @Override
    public void refresh(Object... params) {

    }

    /**
     * Maps call states to screen actions. IDLE posts FreeCallHandUpEvent, which
     * FreeCallCenterActivity answers by querying again. RINGING closes this screen. OFFHOOK only
     * logs.
     */
    class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    AppLogger.logInfo("[Listener]电话挂断:" + incomingNumber);
                    EventBus.post(new FreeCallHandUpEvent());
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    AppLogger.logInfo("[Listener]电话号码来了:" + incomingNumber);
                    finish();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    AppLogger.logInfo("[Listener]通话中:" + incomingNumber);
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    private void startCallStateListening() {
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_CALL_STATE limits callbacks to call-state changes. stopCallStateListening undoes
        // this with LISTEN_NONE on the same listener.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void stopCallStateListening() {
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        telephonyManager = null;
        callStateListener = null;
    }
}
