package com.ralvodor.module.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralvodor.backend.AccountRoutes;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.module.login.logic.LoginPresenter;
import com.ralvodor.module.login.presenter.AccountPresenter;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J65: a new teacher registers with the SMS code sent to their phone (nickname and password) and
 * then signs in with the new account.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PasswordSettingActTest {

    private static void type(Activity a, int row, String text) {
        ((EditText) a.findViewById(row).findViewById(R.id.edit_content)).setText(text);
    }

    @Test
    public void registersAndSignsInWithTheNewAccount() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        String mobile = "13900000123";
        new AccountPresenter(new LoginPresenter()).requestVcode(mobile);
        assertTrue(Screens.waitFor(() -> AccountRoutes.smsCodes.containsKey(mobile), 5000));

        // What LoginActivity.onCheckVcodeSucess opens once the code checks out.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordSettingAct.class)
                .putExtra("mobile", mobile).putExtra("vcode", AccountRoutes.smsCodes.get(mobile));
        PasswordSettingAct setting = Robolectric.buildActivity(PasswordSettingAct.class, intent).setup().get();
        type(setting, R.id.edit_nickname, "李老师");
        type(setting, R.id.edit_pwd, "li123456");
        setting.findViewById(R.id.btn_ok).performClick();

        Intent toLogin = Screens.nextStarted(setting, 5000);
        assertNotNull("nothing opened; toast: " + ShadowToast.getTextOfLatestToast(), toLogin);
        assertEquals(setting.getString(R.string.register_sucess_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), Screens.target(toLogin));
        // The app logged out before opening login, so the teacher signs in with the new account.
        Activity login = Screens.open(toLogin);
        type(login, R.id.edit_phone, mobile);
        type(login, R.id.edit_pwd, "li123456");
        login.findViewById(R.id.btn_ok).performClick();
        Intent home = Screens.nextStarted(login, 15000);
        assertNotNull("not signed in; toast: " + ShadowToast.getTextOfLatestToast(), home);
        assertEquals(ClassGuideFragmentAty.class.getName(), Screens.target(home));
    }
}
