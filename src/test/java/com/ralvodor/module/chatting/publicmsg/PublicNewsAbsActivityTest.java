/*
 * Feeds a push payload for service account 18 through the push cache and checks that the account's
 * news screen shows it. The test starts the backend, sets openid 10001 in preferences and as an
 * HTTP param, opens the app database and waits for it, then initializes the push cache and hands
 * it the payload. Once the cache holds a message for account 18 and that user, it builds the
 * screen. It then waits for the message text, the account name and the menu items. Finally it
 * checks the notice bubble's size and that a long press offers deletion.
 */
package com.ralvodor.module.chatting.publicmsg;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.util.DbHelper;
import com.ralvodor.module.chatting.R;
import com.ralvodor.http.HttpClient;
import com.ralvodor.igexin.PushMessageCache;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.teacher.activity.PublicNewsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertTrue;

/**
 * A service account's messages: a message the push service brings for account 18 shows on the
 * account's screen, under the account's name and above its menu bar, both from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PublicNewsAbsActivityTest {

    /**
     * Depth-first search for any TextView whose text contains the given string; it matches
     * substrings, not equality.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Up to 50 rounds, 100 ms apart. Each round drains the looper and lays out the whole window at
     * 1080×2400, because a ListView creates its row views only during layout.
     */
    private static boolean waitShows(Activity activity, View view, String text) throws Exception {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 2400);
            if (shows(view, text)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void pushedMessageShowsWithTheAccountsMenu() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.init(app);
        PrefsHelper.putStringSync("openid", "10001");
        HttpClient.getInstance().init(app, false);
        HttpClient.getInstance().addParam("openid", "10001");
        // As MyApplication does: the app's database, then the push cache on it.
        DbHelper.initDb(app, "beiliao_teacher.db", 1, AppConstants.BEAN_CLASSES, null);
        // Waits up to about five seconds for getDb to return non-null. It gives up silently, and
        // the cache is initialized either way.
        for (int i = 0; i < 50 && DbHelper.getDb() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        PushMessageCache.getInstance().init(app);
        // The cid 18 in the payload's data must match the id extra the screen is opened with.
        JSONObject payload = new JSONObject()
                .put("aps", new JSONObject().put("alert", "贝聊小助手：本周五放假一天"))
                .put("customMsg", new JSONObject().put("type", "public").put("url", "")
                        .put("data", new JSONObject().put("cid", 18).put("type", 0).put("name", "贝聊小助手")
                                .put("text", "本周五放假一天").put("createdatetime", 1700000000)));
        PushMessageCache.getInstance().bindPushClient(app, payload.toString());
        // Waits until the cache stores the message under account 18 for user 10001, so the screen
        // has something to show when built.
        for (int i = 0; i < 50 && PushMessageCache.getInstance().getMessagesByCid(18, "10001").isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        // The name extra differs from the expected title, so the title check shows the account
        // name comes from the server, not the intent.
        Intent intent = new Intent(app, PublicNewsActivity.class).putExtra("id", 18).putExtra("name", "消息");
        Activity news = Robolectric.buildActivity(PublicNewsActivity.class, intent).setup().get();
        CusRelativeLayout content = (CusRelativeLayout) news.findViewById(R.id.rel_content);
        ListView list = content.refreshListView;
        assertTrue(waitShows(news, list, "本周五放假一天"));
        assertTrue(waitShows(news, content.titleTextView, "贝聊小助手"));
        View container = news.findViewById(R.id.container);
        // Once the first menu item shows, the second is checked without waiting.
        assertTrue(waitShows(news, container, "使用帮助"));
        assertTrue(shows(container, "联系客服"));

        // The notice's bubble is the long-press area: it has its text's size, and a press offers deletion.
        View bubble = list.findViewById(R.id.rel_content);
        // The bubble is searched inside the list, because the screen's content layout uses the
        // same id. It must have width and be at least 40 dp tall.
        assertTrue(bubble.getWidth() > 0 && bubble.getHeight() >= 40 * news.getResources().getDisplayMetrics().density);
        bubble.performLongClick();
        ShadowLooper.idleMainLooper();
        // The delete confirmation is read from the latest dialog after one pass of the looper.
        assertTrue(shows(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定删除吗？"));
    }
}
