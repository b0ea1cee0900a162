package com.ralvodor.teacher;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: drives the app's screens as a user would. The app's requests answer on background
 * threads, so each wait idles the main looper until the screen reacts.
 */
public final class Screens {

    private Screens() {
    }

    /** The user grants every permission the manifest asks for (storage, camera, phone state …). */
    public static void grantAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Idles the main looper for about the given time. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * Waits out the app's 500 ms double-tap guards (ClickUtil, ActivityLauncher): advances the main
     * looper's clock, and sleeps as long, because the app's classes are not instrumented by
     * Robolectric, so the guards read the real System.currentTimeMillis.
     */
    public static void pastTapGuard() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        Thread.sleep(600);
    }

    /** Idles until the condition holds; false when it still doesn't after the given time. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The next screen that the activity (or the app, for a new-task start) opens, or null. */
    public static Intent nextStarted(Activity from, long millis) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            if (next[0] == null) {
                next[0] = shadowOf(from.getApplication()).getNextStartedActivity();
            }
            return next[0] != null;
        }, millis);
        return next[0];
    }

    /** The class an intent opens; an implicit action resolves through the manifest. */
    public static String target(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    /** Builds and shows the screen an intent opens. */
    public static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(target(intent));
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Logs in on the login screen with the seed teacher (13800000000 / 123456) and opens home. */
    public static Activity logIn() throws Exception {
        Activity login = Robolectric.buildActivity(com.ralvodor.module.login.activity.LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.edit_phone).findViewById(com.ralvodor.wallet.R.id.edit_content))
                .setText("13800000000");
        ((android.widget.EditText) login.findViewById(R.id.edit_pwd).findViewById(com.ralvodor.wallet.R.id.edit_content))
                .setText("123456");
        pastTapGuard();
        login.findViewById(com.ralvodor.wallet.R.id.btn_ok).performClick();
        Intent home = nextStarted(login, 30000);
        if (home == null) {
            throw new AssertionError("login opened nothing; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        Activity screen = open(home);
        settle(screen);
        return screen;
    }

    /**
     * Waits until home has taken the day's open-app reward, takes the guide that the reward opens
     * (when the app's 500 ms double-tap window let it through) and waits that window out, so that
     * the next screen a test opens is the next one started.
     */
    public static void settle(Activity home) throws Exception {
        String openid = app.prefs.PrefsHelper.getString("openid", "");
        if (!waitFor(() -> openid.equals(app.prefs.PrefsHelper.getString("MYBEIMIAO_LOGIN_OPENID", "")), 30000)) {
            throw new AssertionError("home took no open-app reward");
        }
        Intent next = shadowOf(home).peekNextStartedActivity();
        if (next != null && com.ralvodor.teacher.activity.NewGuideActivity.class.getName().equals(target(next))) {
            shadowOf(home).getNextStartedActivity();
        }
        pastTapGuard();
    }

    /** The first view of the type in a view tree, or null. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text view of a view tree that shows exactly this text, or null. */
    public static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every visible text of a view tree (an empty field shows its hint in brackets). */
    public static String texts(View v) {
        StringBuilder out = new StringBuilder();
        collect(v, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText();
            if (s.length() == 0 && t.getHint() != null) {
                s = "[" + t.getHint() + "]";
            }
            if (s.length() > 0) {
                out.append(s).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
