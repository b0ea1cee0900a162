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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J64: "forgot password" verifies the phone by picture code and SMS code, then opens the new-password screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhoneVerificationActivityTest {

    private PhoneVerificationActivity screen;

    @Before
    public void openFromLogin() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_phone, "13800000000");
        login.findViewById(R.id.tv_tip).performClick();
        screen = (PhoneVerificationActivity) Screens.open(Screens.nextStarted(login, 5000));
        ImageView picture = screen.findViewById(R.id.iv_graph_code);
        assertTrue("no picture code shown", Screens.waitFor(() -> picture.getDrawable() != null, 5000));
    }

    private static void type(Activity a, int row, String text) {
        ((EditText) a.findViewById(row).findViewById(R.id.edit_content)).setText(text);
    }

    private static String shownPictureCode() {
        synchronized (AccountRoutes.captchas) {
            ArrayList<String> codes = new ArrayList<>(AccountRoutes.captchas.values());
            return codes.get(codes.size() - 1);
        }
    }

    @Test
    public void smsCodeOpensTheNewPasswordScreen() throws Exception {
        type(screen, R.id.edit_graph_code, shownPictureCode());
        screen.findViewById(R.id.tv_get_verify_code).performClick();
        assertTrue(Screens.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5000));

        type(screen, R.id.edit_verify_code, AccountRoutes.smsCodes.get("13800000000"));
        screen.findViewById(R.id.btn_ok).performClick();
        Intent next = Screens.nextStarted(screen, 5000);
        assertEquals(SettingChangePasswordActivity.class.getName(), Screens.target(next));
        assertEquals("13800000000", next.getStringExtra("mobile"));
    }

    @Test
    public void wrongPictureCodeIsRefusedAndANewOneShown() throws Exception {
        int before = AccountRoutes.captchas.size();
        type(screen, R.id.edit_graph_code, "abcd");
        screen.findViewById(R.id.tv_get_verify_code).performClick();
        assertTrue(Screens.waitFor(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(Screens.waitFor(() -> AccountRoutes.captchas.size() == before, 5000));
        assertEquals("", ((EditText) screen.findViewById(R.id.edit_graph_code).findViewById(R.id.edit_content)).getText().toString());
    }
}
