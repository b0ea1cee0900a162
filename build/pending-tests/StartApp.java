package com.ralvodor.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.ralvodor.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start run (README): starts the backend stand-in, builds the manifest's launcher activity
 * under MyApplication, prints what each screen shows and saves it as a PNG under target/
 * (start.png, then login.png), logs in with the seed account and shows home (home.png).
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        Context app = ApplicationProvider.getApplicationContext();
        System.out.println("application: " + app.getClass().getName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        ActivityInfo ai = info.activityInfo;
        String target = ai.targetActivity != null ? ai.targetActivity : ai.name;
        System.out.println("launcher: " + ai.name + " -> " + target);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(target);
        Activity welcome = Robolectric.buildActivity(cls, launch).setup().get();
        show(welcome, "start");

        Activity login = next(welcome, 10);
        show(login, "login");

        EditText[] fields = editTexts(login);
        fields[0].setText("13800000000");
        fields[1].setText("123456");
        login.findViewById(com.ralvodor.wallet.R.id.btn_ok).performClick();
        Activity home = next(login, 20);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        show(home, "home");
    }

    /** Idles the main looper (the app's requests answer on background threads) until the
     *  activity starts another one, and builds that one. */
    static Activity next(Activity from, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        Intent intent = null;
        while (intent == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing; toast: "
                    + ShadowToast.getTextOfLatestToast());
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    static void show(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + " shows:");
        print(decor);
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        File out = new File("target/" + name + ".png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("saved " + out.getPath());
    }

    static void print(View v) {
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
                System.out.println("  " + s);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i));
            }
        }
    }

    static EditText[] editTexts(Activity a) {
        java.util.List<EditText> list = new java.util.ArrayList<>();
        collect(a.getWindow().getDecorView(), list);
        return list.toArray(new EditText[0]);
    }

    private static void collect(View v, java.util.List<EditText> list) {
        if (v instanceof EditText) {
            list.add((EditText) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), list);
            }
        }
    }
}
