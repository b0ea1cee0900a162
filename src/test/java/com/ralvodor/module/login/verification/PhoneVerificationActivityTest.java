/*
 * Covers PhoneVerificationActivity in two uses: reached from the login screen's tip link for a
 * password reset, and from UserSettingAct to change the account's number. Each path waits for the
 * picture code, types the latest captcha the server issued, requests the SMS and types the code
 * stored in AccountRoutes.smsCodes. The reset continues into SettingChangePasswordActivity, which
 * must finish with result code 999 and leave openid "10001" saved. A wrong picture code must give
 * a toast, a cleared field and a new picture. The number change first registers and signs in its
 * own account, then passes the verification result back to the settings screen.
 */
package com.ralvodor.module.login.verification;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvodor.backend.AccountRoutes;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;
import com.ralvodor.teacher.activity.SettingChangePasswordActivity;

import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.login.logic.LoginPresenter;
import com.ralvodor.module.login.presenter.AccountPresenter;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.teacher.activity.UserSettingAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A phone is verified by picture code and SMS code: "forgot password" then opens the
 * new-password screen; from the profile settings the account moves to a new number.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhoneVerificationActivityTest {

    private PhoneVerificationActivity screen;

    @Before
    public void start() throws Exception {
        Screens.pastTapGuard(); // the test before's launch
        BackendServer.start();
        Screens.grantAll();
    }

    /**
     * Opens verification the way forgot-password does, with the seeded phone typed on the login
     * form. It then waits for the picture code, whose captcha the tests type next.
     */
    private void openFromLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_phone, "13800000000");
        login.findViewById(R.id.tv_tip).performClick();
        screen = (PhoneVerificationActivity) Screens.open(Screens.nextStarted(login, 30000));
        awaitPicture();
    }

    private void awaitPicture() throws Exception {
        ImageView picture = screen.findViewById(R.id.iv_graph_code);
        assertTrue("no picture code shown", Screens.waitFor(() -> picture.getDrawable() != null, 30000));
    }

    private static void type(Activity a, int row, String text) {
        ((EditText) a.findViewById(row).findViewById(R.id.edit_content)).setText(text);
    }

    /**
     * Copies the values while holding the map's lock and takes the last one as the code on screen;
     * an empty map would make get(-1) throw.
     */
    private static String shownPictureCode() {
        synchronized (AccountRoutes.captchas) {
            ArrayList<String> codes = new ArrayList<>(AccountRoutes.captchas.values());
            return codes.get(codes.size() - 1);
        }
    }

    @Test
    public void smsCodeOpensTheNewPasswordScreen() throws Exception {
        openFromLogin();
        type(screen, R.id.edit_graph_code, shownPictureCode());
        screen.findViewById(R.id.tv_get_verify_code).performClick();
        // The "sent" toast shows that the captcha was accepted, so an SMS code for the number is
        // now stored.
        assertTrue(Screens.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 30000));

        type(screen, R.id.edit_verify_code, AccountRoutes.smsCodes.get("13800000000"));
        screen.findViewById(R.id.btn_ok).performClick();
        Intent next = Screens.nextStarted(screen, 30000);
        assertEquals(SettingChangePasswordActivity.class.getName(), Screens.target(next));
        // The verified number travels to the password screen as the "mobile" extra.
        assertEquals("13800000000", next.getStringExtra("mobile"));

        // the new password is set with the token the reset handed back
        Activity password = Screens.open(next);
        type(password, R.id.edit_text1, "new12345");
        type(password, R.id.edit_text2, "new12345");
        Screens.pastTapGuard(); // the new password's screen launches the login screen
        password.findViewById(R.id.roundbtn_next).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), Screens.waitFor(password::isFinishing, 30000));
        // A finish with result code 999 and a saved openid shows that the reset also signed the
        // account in.
        assertEquals(999, shadowOf(password).getResultCode());
        assertEquals("home opens signed in", "10001", PrefsHelper.getString("openid", ""));
    }


    @Test
    public void wrongPictureCodeIsRefusedAndANewOneShown() throws Exception {
        openFromLogin();
        // The count is taken before the wrong attempt. An equal count after a new picture is shown
        // means one captcha was dropped for the one added.
        int before = AccountRoutes.captchas.size();
        type(screen, R.id.edit_graph_code, "abcd");
        screen.findViewById(R.id.tv_get_verify_code).performClick();
        assertTrue(Screens.waitFor(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertTrue(Screens.waitFor(() -> AccountRoutes.captchas.size() == before, 30000));
        // The refused code is cleared from the field so the next one can be typed.
        assertEquals("", ((EditText) screen.findViewById(R.id.edit_graph_code).findViewById(R.id.edit_content)).getText().toString());
    }

    @Test
    public void aSignedInTeacherMovesTheAccountToANewNumber() throws Exception {
        // A teacher of her own (registered by SMS code) signs in and opens her profile settings.
        String old = "13900000456", fresh = "13900000789";
        // Requesting a code through AccountPresenter stores an SMS code for the old number, which
        // the raw register request then sends as vcode.
        new AccountPresenter(new LoginPresenter()).requestVcode(old);
        assertTrue(Screens.waitFor(() -> AccountRoutes.smsCodes.containsKey(old), 30000));
        RequestParams register = new RequestParams();
        register.addParam("mobile", old);
        register.addParam("vcode", AccountRoutes.smsCodes.get(old));
        register.addParam("nick", "赵老师");
        register.addParam("password", "zhao1234");
        // The callback is null, so completion is detected when the code leaves smsCodes, because
        // the server consumes it on registration.
        HttpClient.getInstance().request(R.string.teacher_account_register_add, register, null);
        assertTrue(Screens.waitFor(() -> !AccountRoutes.smsCodes.containsKey(old), 30000));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_phone, old);
        type(login, R.id.edit_pwd, "zhao1234");
        login.findViewById(R.id.btn_ok).performClick();
        // A saved access token shows that this account's login finished; the settings screen needs
        // a signed-in account.
        assertTrue(Screens.waitFor(() -> !PrefsHelper.getString("accesstoken", "").isEmpty(), 30000));

        // A minimal profile bean, carried as "infoBean", lets UserSettingAct be built with just a
        // name.
        MemberInfoParseBean info = new MemberInfoParseBean();
        info.data = new MemberInfoParseBean.Data();
        info.data.name = "赵老师";
        UserSettingAct settings = Robolectric.buildActivity(UserSettingAct.class,
                new Intent(login, UserSettingAct.class).putExtra("infoBean", info)).setup().get();
        settings.findViewById(R.id.relUpdatePhone).performClick();
        Intent toVerify = Screens.nextStarted(settings, 30000);
        screen = (PhoneVerificationActivity) Screens.open(toVerify);
        awaitPicture();
        type(screen, R.id.edit_phone, fresh);
        type(screen, R.id.edit_graph_code, shownPictureCode());
        screen.findViewById(R.id.tv_get_verify_code).performClick();
        assertTrue(Screens.waitFor(() -> AccountRoutes.smsCodes.containsKey(fresh), 30000));
        type(screen, R.id.edit_verify_code, AccountRoutes.smsCodes.get(fresh));
        screen.findViewById(R.id.btn_ok).performClick();
        assertTrue(Screens.waitFor(screen::isFinishing, 30000));
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());

        // Hands the verification screen's result code and intent to the settings screen as its
        // activity result, which is what makes the new number appear on it.
        shadowOf(settings).receiveResult(toVerify, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(Screens.texts(settings.getWindow().getDecorView()).contains(fresh));
        assertEquals(fresh, PrefsHelper.getString("mobile", ""));
    }
}
