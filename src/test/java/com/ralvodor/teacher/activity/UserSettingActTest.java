/*
 * Exercises the own-profile settings screen against the local backend. It covers renaming, picking
 * a province and city, uploading a cropped gallery photo, listing one's posts for a class, and
 * keeping an avatar delivered by event. setUp signs in before each test and adds the returned
 * access token to the shared HttpClient's parameters, so the screens' later requests carry it.
 * Child screens are built from the intents the settings screen starts, and their outcomes are
 * handed back by hand with receiveResult, using the child's result code and intent. The static
 * sign-in, open-settings and wait helpers are shared with the password-change test.
 */
package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.mediathum.MediaSelectActivityTest;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.prefs.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;

import static com.ralvodor.module.beiliao_point.activity.BeiliaoPointActivityTest.mineTab;
import static com.ralvodor.module.beiliao_point.activity.BeiliaoPointActivityTest.nextTo;
import static com.ralvodor.module.beiliao_point.activity.BeiliaoPointActivityTest.tap;
import static com.ralvodor.teacher.activity.ClassChatDetailActivityTest.waitForText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the own-profile settings the teacher renames themself, picks a region in the region
 * picker and uploads a new avatar (picked from the gallery and cropped).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserSettingActTest {

    @Before
    public void setUp() throws Exception {
        Screens.pastTapGuard(); // the test before's launches
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        PrefsHelper.init(app);
        HttpClient.getInstance().init(app, false);
        // Signs in with the seeded password. The token from that answer must be added before any
        // screen is built, or the screens' requests go out without it.
        JSONObject login = new JSONObject(post(R.string.teacher_account_signin, "13800000000", "123456"));
        HttpClient.getInstance().addParam("accesstoken", login.getString("accesstoken"));
    }

    /** Signs in with mobile and password through the app's HttpClient; the raw reply. */
    static String post(int api, String mobile, String password) throws InterruptedException {
        // A one-element array lets the anonymous callback hand the reply back, since captured
        // locals must be effectively final.
        final String[] reply = new String[1];
        RequestParams params = new RequestParams();
        params.addParam("mobile", mobile);
        params.addParam("password", password);
        // Only onSuccess fills the reply. An answer that never reaches it leaves the array empty,
        // and the test fails at the assertNotNull below.
        HttpClient.getInstance().request(api, params, new HttpCallback2() {
            @Override
            public void onSuccess(int task, String result) {
                reply[0] = result;
            }
        });
        // Polls for up to 5 seconds, idling the main looper each round so that callbacks queued on
        // it can run, and sleeping 20ms between rounds.
        long end = System.currentTimeMillis() + 5000;
        while (reply[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull(reply[0]);
        return reply[0];
    }

    /**
     * Builds the settings screen from a hand-made member info in which only the name is filled.
     */
    static UserSettingAct openSettings() {
        MemberInfoParseBean info = new MemberInfoParseBean();
        info.data = new MemberInfoParseBean.Data();
        info.data.name = "王老师";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSettingAct.class).putExtra("infoBean", info);
        return Robolectric.buildActivity(UserSettingAct.class, intent).setup().get();
    }

    /**
     * Fails the test unless the activity starts finishing within 30 seconds.
     */
    static void waitUntilFinishing(Activity activity) throws Exception {
        assertTrue(Screens.waitFor(activity::isFinishing, 30000));
    }

    @Test
    public void renamesTheTeacher() throws Exception {
        UserSettingAct settings = openSettings();
        waitForText(settings, "王老师");
        settings.findViewById(R.id.rel_userhome_name).performClick();
        // The name screen is built from the intent the settings row started, and the same intent
        // is later used to deliver its result.
        Intent toName = shadowOf(settings).getNextStartedActivity();
        UserHomeNameAty name = Robolectric.buildActivity(UserHomeNameAty.class, toName).setup().get();
        ((EditText) name.findViewById(R.id.edit_content)).setText("王小美");
        name.findViewById(R.id.btn_right_most).performClick();
        waitUntilFinishing(name);

        // Delivers the name screen's result code and intent to the settings screen. Without this
        // step the settings screen would never see the new name.
        shadowOf(settings).receiveResult(toName, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        waitForText(settings, "王小美");
    }

    /** Logs in and opens the own-profile settings from the Mine tab, as the teacher does. */
    static UserSettingAct fromMine() throws Exception {
        Screens.grantAll();
        FragmentActivity home = (FragmentActivity) Screens.logIn();
        View mine = mineTab(home);
        Screens.idle(1000); // the Mine tab's member info, which the settings screen is handed
        tap(mine.findViewById(R.id.layout_personal));
        // The settings screen is opened from the intent the Mine tab started, so it gets the
        // member info that tab loaded.
        return (UserSettingAct) Screens.open(nextTo(home, UserSettingAct.class));
    }

    /** Taps the region picker's row that shows this name; returns the screen it opens for a result. */
    private static Intent pick(Activity picker, String name) throws Exception {
        // Waits up to 30 seconds for the row text to appear. It then climbs from the text view to
        // the first ancestor that has a click listener, because the label itself takes no click.
        assertTrue(Screens.waitFor(() -> Screens.find(picker.getWindow().getDecorView(), name) != null, 30000));
        View row = Screens.find(picker.getWindow().getDecorView(), name);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        tap(row);
        // Returns the next intent the picker started, or null if the tap started none.
        return shadowOf(picker).getNextStartedActivity();
    }

    /** One login a JVM: the second login of a run opens nothing, so both edits share one. */
    @Test
    public void picksARegionAndUploadsAnAvatar() throws Exception {
        // Writes a real 60 by 40 JPEG into the cache dir so the gallery and crop screens have a
        // decodable file.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Gives the fake gallery one row pointing at that file and registers its provider under
        // the authority media before any screen queries it.
        MediaSelectActivityTest.Gallery.photos = new String[][]{{"1", photo.getPath()}};
        Robolectric.buildContentProvider(MediaSelectActivityTest.Gallery.class).create("media");
        UserSettingAct settings = fromMine();
        // Each of these rows must be laid out with a nonzero height and show some text; on
        // failure, the assertion message lists the row's texts.
        for (int row : new int[]{R.id.relPassword, R.id.relAddressInfo, R.id.rel_time_photo, R.id.rel_account}) {
            View shown = settings.findViewById(row);
            assertTrue(Screens.texts(shown), shown.getHeight() > 0 && Screens.texts(shown).length() > 0);
        }
        tap(settings.findViewById(R.id.relAddressInfo));
        Intent toProvince = shadowOf(settings).getNextStartedActivity();
        Activity province = Screens.open(toProvince);
        Intent toCity = pick(province, "浙江");
        Activity city = Screens.open(toCity);
        pick(city, "杭州");
        // Results travel innermost first, from the city screen to the province screen and then
        // from the province screen to settings. The row is then expected to show both names joined
        // by a space.
        shadowOf(province).receiveResult(toCity, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        shadowOf(settings).receiveResult(toProvince, shadowOf(province).getResultCode(), shadowOf(province).getResultIntent());
        TextView address = (TextView) settings.findViewById(R.id.relAddressInfo).findViewById(R.id.tv_right);
        assertTrue(address.getText().toString(), Screens.waitFor(() -> "浙江 杭州".contentEquals(address.getText()), 30000));

        tap(settings.findViewById(R.id.rel_userhome_icon));
        Dialog menu = ShadowDialog.getLatestDialog();
        String change = settings.getString(R.string.usersetting_change_avater);
        assertTrue(Screens.waitFor(() -> Screens.find(menu.getWindow().getDecorView(), change) != null, 30000));
        View item = Screens.find(menu.getWindow().getDecorView(), change);
        // The menu's clickable item is the ancestor tagged with an Integer, so the loop climbs
        // from the label until it reaches it.
        while (!(item.getTag() instanceof Integer)) {
            item = (View) item.getParent();
        }
        item.performClick();
        Activity gallery = Screens.open(Screens.nextStarted(settings, 30000));
        GridView grid = (GridView) gallery.findViewById(R.id.grid_media);
        assertTrue(Screens.waitFor(() -> grid.getChildCount() == 2, 30000)); // the camera tile and the photo
        // Child 1 is the photo tile, because child 0 is the camera tile.
        tap(grid.getChildAt(1).findViewById(R.id.rel_container));
        Activity crop = Screens.open(Screens.nextStarted(gallery, 30000));
        Screens.find(crop.getWindow().getDecorView(), crop.getString(R.string.confirm)).performClick();
        assertTrue(Screens.waitFor(crop::isFinishing, 30000));

        // the settings screen shows and keeps the photo the server answered for the upload
        String shown = PrefsHelper.getString("photo", "");
        // A stored URL under the local backend's avatar path shows that the upload was answered
        // and that its answer was saved to prefs.
        assertTrue(shown, shown.startsWith("http://127.0.0.1:" + BackendServer.PORT + "/files/avatar/"));

        // 个人动态, a class picked, lists my posts of that class
        tap(settings.findViewById(R.id.rel_personal_dynamic));
        Activity classes = Screens.open(Screens.nextStarted(settings, 30000));
        // The label's parent is tapped, because the row rather than the text handles the click.
        tap((View) waitForText(classes, "大一班").getParent());
        Activity posts = Screens.open(nextTo(classes, ClassTimelineListActivity.class));
        assertTrue(Screens.texts(posts.getWindow().getDecorView()), Screens.waitFor(() -> Screens.texts(posts.getWindow().getDecorView())
                .contains("明天上午九点开家长会"), 10000));
    }

    /** Opened by an app link, with no member info, the screen still keeps an uploaded avatar. */
    @Test
    public void keepsANewAvatarWithoutMemberInfo() {
        // Built from an intent with no extras, so the screen has no member info at all when the
        // event arrives.
        UserSettingAct settings = Robolectric.buildActivity(UserSettingAct.class,
                new Intent(RuntimeEnvironment.getApplication(), UserSettingAct.class)).setup().get();
        com.ralvodor.event.AvatarChangedEvent uploaded = new com.ralvodor.event.AvatarChangedEvent();
        uploaded.setContent("http://127.0.0.1:" + BackendServer.PORT + "/files/avatar/new.png");
        settings.onEvent(uploaded); // what the crop screen posts once the upload is answered
        org.junit.Assert.assertEquals(uploaded.getContent(), PrefsHelper.getString("photo", ""));
    }
}
