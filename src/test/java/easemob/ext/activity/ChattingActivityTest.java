/*
 * Runs the old chat screen end to end under Robolectric: it logs in, syncs a second account, takes
 * the user off the 4.0 generation and checks that routeToChatting puts ChattingActivity on the
 * intent. The test then types text, lays the whole window out to check the list and send-button
 * sizes, and clicks send. It polls the peer's sync events until a "message" event carries that
 * text. Finally the peer replies, and the test keeps laying the list out until some view in it
 * shows the reply.
 */
package easemob.ext.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.chat.ImPeer;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.module.chatting.ChattingTeacherActivityTest;
import com.ralvodor.teacher.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Chatting on the old chat screen, where the router sends users who are not on the 4.0 generation:
 * text sent there reaches the other account, and its reply shows in the screen's list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChattingActivityTest {

    /**
     * Depth-first search of the view tree: true as soon as any TextView's text equals the string
     * exactly, visible or not; a view that is neither a TextView nor a group gives false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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

    /** Lays the list out: the adapter sends a new message when its row is bound. */
    private static void layOut(ListView list) {
        // Queued main-looper work runs first, so changes posted there reach the list before it is
        // measured; the fixed 1080x4000 pass then binds every row that fits.
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    @Test
    public void oneToOneOnTheOldScreen() throws Exception {
        // The reply at the end is addressed to t10001, so that is the account logged in here.
        ChattingTeacherActivityTest.logIn();
        ImPeer li = new ImPeer("t10002", "im10002");
        li.sync();
        // With the 4.0 flag off the router must pick the old screen, and the assertion below
        // checks exactly that.
        VersionRouter.setVersion4User(false, true);
        Intent intent = new Intent().putExtra("userId", "t10002").putExtra("showName", "李老师");
        // routeToChatting sets the component on the intent it is given, which the assertion reads
        // back before the activity is built from the same intent.
        VersionRouter.routeToChatting(RuntimeEnvironment.getApplication(), intent);
        assertEquals(ChattingActivity.class.getName(), intent.getComponent().getClassName());
        Activity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();

        ((EditText) chat.findViewById(R.id.et_content)).setText("下午开会");
        // usable by hand: the list takes most of the screen, the send button a finger's size
        View root = chat.getWindow().getDecorView();
        // An exact 720x1280 window: a list taller than 640 px fills more than half the height, and
        // the send button must be at least 30 dp, for example 60 px at density 2.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        assertTrue(chat.findViewById(R.id.list_chat).getHeight() > 640);
        assertTrue(chat.findViewById(R.id.tv_send).getHeight() >= 30 * chat.getResources().getDisplayMetrics().density);
        chat.findViewById(R.id.tv_send).performClick();
        ListView list = (ListView) chat.findViewById(R.id.list_chat);
        layOut(list);
        JSONObject got = null;
        // Up to 50 rounds with a 100 ms sleep, about 5 seconds; each round lays the list out
        // again, because sending happens when the row is bound, then syncs the peer and keeps the
        // last "message" event.
        for (int i = 0; i < 50 && got == null; i++) {
            layOut(list);
            JSONArray events = li.sync();
            for (int j = 0; j < events.length(); j++) {
                if ("message".equals(events.getJSONObject(j).getString("kind"))) {
                    got = events.getJSONObject(j).getJSONObject("message");
                }
            }
            Thread.sleep(100);
        }
        assertEquals("下午开会", got.getJSONObject("body").getString("text"));

        // The peer replies to t10001; each round sleeps first so the reply can arrive, then lays
        // the list out so its new row is bound and can be searched.
        li.sendText("t10001", "Chat", "收到");
        boolean shown = false;
        for (int i = 0; i < 50 && !shown; i++) {
            Thread.sleep(100);
            layOut(list);
            shown = shows(list, "收到");
        }
        assertTrue(shown);
    }
}
