/*
 * Creates a blocked contact through the same HTTP client the app uses and syncs the chat-user
 * cache. It then opens the blacklist screen and removes the entry with a long press and the
 * confirmation dialog. The two-slot boolean array carries completion flags out of the callbacks,
 * because lambdas and anonymous classes can only capture effectively final locals. After the
 * removal, a second sync and a fresh screen confirm that the change was kept on the server and not
 * only in the first list. Sign-in reuses FeedbackAtyTest.signIn.
 */
package com.ralvodor.module.setting.view;

import android.widget.ListView;

import com.ralvodor.homepage.contacts.ChatUserCache;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The teacher sees the member they blocked and removes them from the blacklist with a long press. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatBlackListAtyTest {

    /**
     * Counts only the data rows by leaving out headers and footers. With no adapter set yet it
     * returns 0 instead of throwing.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void longPressRemovesABlockedMember() throws Exception {
        FeedbackAtyTest.signIn();
        // The teacher blocked 李老师 (member 10002) from her profile, and the contacts were synced.
        boolean[] done = new boolean[2];
        RequestParams block = new RequestParams();
        block.addParam("targetid", "10002");
        block.addParamValue("type", 2);
        // done[0] is set only on success, so a failed block request makes the wait below time out.
        HttpClient.getInstance().request(R.string.bm_contact_teacher_user_add, block, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String result) {
                done[0] = true;
            }
        });
        assertTrue(Screens.waitFor(() -> done[0], 30000));
        // The screen is opened only after this sync has finished, so it starts from contacts that
        // already include the block.
        ChatUserCache.getInstance().fetchChatUsers(RuntimeEnvironment.getApplication(), users -> done[1] = true);
        assertTrue(Screens.waitFor(() -> done[1], 30000));

        ChatBlackListAty screen = Robolectric.buildActivity(ChatBlackListAty.class).setup().get();
        ListView list = ((CusRelativeLayout) screen.findViewById(R.id.rel_parent)).refreshListView;
        assertTrue(Screens.waitFor(() -> Screens.texts(list).contains("李老师"), 30000));

        // Adapter positions count the headers first, so the first data row is at the header count.
        // The child view at that index is passed as the pressed row.
        int row = list.getHeaderViewsCount();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, 0);
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.contentView.getText().toString().contains("李老师"));
        // The right button of the confirm dialog carries out the removal.
        confirm.rightButton.performClick();
        assertTrue(Screens.waitFor(() -> rows(list) == 0, 30000));

        // Synced again from the server, the blacklist stays empty.
        done[1] = false;
        ChatUserCache.getInstance().fetchChatUsers(RuntimeEnvironment.getApplication(), users -> done[1] = true);
        assertTrue(Screens.waitFor(() -> done[1], 30000));
        ChatBlackListAty again = Robolectric.buildActivity(ChatBlackListAty.class).setup().get();
        ListView list2 = ((CusRelativeLayout) again.findViewById(R.id.rel_parent)).refreshListView;
        // Idles a fixed second instead of waiting on a condition, because an empty list is also
        // what the screen shows before its load has finished.
        Screens.idle(1000);
        assertEquals(0, rows(list2));
    }
}
