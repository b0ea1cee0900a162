/*
 * Runs the app from its launcher through login to home in one test, printing each screen's visible
 * text and drawing it to a PNG. The launcher activity is built directly; every later screen comes
 * from the intent the previous one started, which next waits for and builds with Screens.open.
 * Because the looper is paused, background replies only reach the screens while a wait idles the
 * main looper, so show idles it before reading or drawing anything.
 */
package com.ralvodor.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ralvodor.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start run (README): starts the backend stand-in, builds the manifest's launcher activity
 * under MyApplication, prints what each screen shows and saves it as a PNG under target/
 * (start.png, then login.png), logs in with the seed account and shows home (home.png).
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The backend must be up before any screen is built, because the welcome and login screens
        // send requests as soon as they run.
        BackendServer.start();
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Screens.grantAll();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityInfo ai = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        // An activity-alias resolves to an entry whose targetActivity names the real class;
        // Class.forName below needs a real class, not an alias name.
        String target = ai.targetActivity != null ? ai.targetActivity : ai.name;
        System.out.println("launcher: " + ai.name + " -> " + target);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(target);
        Activity welcome = Robolectric.buildActivity(cls, launch).setup().get();
        show(welcome, "start");

        // The welcome screen starts the login screen on its own; next waits up to 10 s for that
        // intent.
        Activity login = next(welcome, 10);
        show(login, "login");

        ((EditText) login.findViewById(R.id.edit_phone).findViewById(com.ralvodor.wallet.R.id.edit_content)).setText("13800000000");
        ((EditText) login.findViewById(R.id.edit_pwd).findViewById(com.ralvodor.wallet.R.id.edit_content)).setText("123456");
        login.findViewById(com.ralvodor.wallet.R.id.btn_ok).performClick();
        Activity home = next(login, 20);
        // Lets home's own requests answer and render before it is captured.
        Screens.idle(3000);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        show(home, "home");
    }

    /**
     * Converts seconds to milliseconds (10 becomes 10000) and fails with the latest toast, which
     * is usually the app's error message.
     */
    private static Activity next(Activity from, int seconds) throws Exception {
        Intent intent = Screens.nextStarted(from, seconds * 1000L);
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing; toast: "
                    + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("-> " + Screens.target(intent));
        return Screens.open(intent);
    }

    private static void show(Activity activity, String name) throws Exception {
        // Runs pending main-thread work so the printed text and the drawing show the settled
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + " shows:");
        // The multiline pattern puts two spaces before every line, indenting the screen's texts
        // under its header.
        System.out.print(Screens.texts(decor).replaceAll("(?m)^", "  "));
        // 720 by 1280 pixels is the configured 360dp by 640dp screen at xhdpi's factor of two.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File out = new File("target/" + name + ".png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("saved " + out.getPath());
    }
}
