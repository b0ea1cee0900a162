/*
 * Exercises PermissionActivity through an empty subclass together with PermissionManager. Requests
 * are captured by the activity shadow and answered by calling onRequestPermissionsResult by hand.
 * The outcome is read from a recording PermissionCallback and from the latest dialog. The
 * notification helper is checked after turning notifications off through the AppOpsManager shadow,
 * and PrefsHelper is initialised before each test.
 */
package com.ralvodor.sharelibrary.permission;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.app.Dialog;
import android.content.pm.PackageManager;

import com.ralvodor.permission.PermissionCallback;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A screen asks for runtime permissions; the answer reaches the caller (granted, or the
 * first refused permission), a refusal is explained in a dialog, and the notification prompt
 * shows at most once in two days.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionActivityTest {

    /**
     * A concrete subclass with no behaviour of its own, so Robolectric can set it up as an
     * activity.
     */
    public static class Screen extends PermissionActivity {
    }

    /**
     * Each callback appends one entry, so answers.get(n) is the n-th answer received.
     */
    private final List<String> answers = new ArrayList<>();
    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onGranted() {
            answers.add("granted");
        }

        @Override
        public void onDenied(String permission) {
            answers.add("denied " + permission);
        }
    };

    @Before
    public void setUp() {
        PrefsHelper.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void answersReachTheCallerAndARefusalIsExplained() {
        Screen screen = Robolectric.setupActivity(Screen.class);
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        PermissionManager.getInstance().requestPermissions(screen, asked, callback);

        // The shadow keeps the last request instead of showing a system prompt; its code and
        // permissions are fed back in the reply below.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(asked, request.requestedPermissions);
        // Camera granted and audio refused: the first answer recorded names RECORD_AUDIO.
        screen.onRequestPermissionsResult(request.requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("denied " + Manifest.permission.RECORD_AUDIO, answers.get(0));

        // Once granted, a new request is answered at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // With both permissions granted in the shadow application, answers.get(1) is already set
        // when requestPermissions returns, without any onRequestPermissionsResult call.
        PermissionManager.getInstance().requestPermissions(screen, asked, callback);
        assertEquals("granted", answers.get(1));
        assertTrue(PermissionManager.getInstance().hasPermission(screen, Manifest.permission.CAMERA));

        // The screen's own request for the contacts, refused: the tip says what is missing.
        screen.requestPermissionIfNecessary(Manifest.permission.READ_CONTACTS, "通讯录", "用于邀请家长");
        request = shadowOf(screen).getLastRequestedPermission();
        // The reply reuses the recorded request code and permissions, so it matches what the
        // screen asked for.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The refusal tip is the latest dialog, and its body names the label 通讯录 passed with the
        // request.
        ConfirmDialog tip = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("权限提示", tip.titleView.getText().toString());
        assertTrue(tip.contentView.getText().toString().contains("通讯录"));
    }

    @Test
    public void notificationPromptShowsAtMostOnceInTwoDays() throws Exception {
        Screen screen = Robolectric.setupActivity(Screen.class);
        // Notifications turned off for the app.
        int op = AppOpsManager.class.getField("OP_POST_NOTIFICATION").getInt(null);
        shadowOf((AppOpsManager) screen.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(op, screen.getApplicationInfo().uid, screen.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(NotificationPermissionHelper.isNotificationEnabled(screen));
        NotificationPermissionHelper.showTipIfNeeded(screen, null, null);
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("通知权限提示", ((ConfirmDialog) first).titleView.getText().toString());
        first.dismiss();

        // Resetting clears the latest dialog, so a null afterwards means the second call, made
        // moments after the first and well inside two days, showed nothing.
        ShadowDialog.reset();
        NotificationPermissionHelper.showTipIfNeeded(screen, null, null);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
