/*
 * Opens ContactsActivity for a given kindergarten and class and works the rows of the page on
 * show. The row helper builds and binds each adapter position itself to find a name, and it
 * returns null until the pager and list are ready, which lets waitFor keep polling. A tapped row
 * starts the profile Intent, the profile is opened from it with Screens.open, and its fields are
 * polled until the server's data has shown. setUp signs in seed teacher 10001 and installs the
 * same navigation hooks as the app.
 */
package com.ralvodor.module.contact.contacts;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpClient;
import com.ralvodor.sharelibrary.toast.ChatNavigator;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityNavigator;
import com.ralvodor.util.ShareLauncherImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.prefs.PrefsHelper;
import com.ralvodor.teacher.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A class's address book opens on its teachers; a tap on one opens that person's profile,
 * which shows their name and phone; the profile's history row opens the topics they posted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactsActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.pastTapGuard(); // the test before's launch
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        HttpClient.getInstance().init(app, false);
        // the signed-in seed teacher (the address book is kept in their chat users)
        PrefsHelper.init(app);
        // The putStringSync calls make the openid and token readable before any screen is built.
        PrefsHelper.putStringSync("openid", "10001");
        PrefsHelper.putStringSync("accesstoken", "token-10001");
        // as MyApplication does
        ActivityNavigator.setPackageOverride(ActivityNavigator.TEACHER_PACKAGE);
        ChatNavigator.getInstance().setListener(new ShareLauncherImpl());
    }

    /** The row of the shown page that holds this name, bound as the list binds it. */
    private static View row(ContactsActivity book, String name) {
        // Only the pager's first child is looked at; before the pager has any child, the result is
        // null.
        ViewPager pager = (ViewPager) book.findViewById(R.id.viewPager);
        View page = pager.getChildCount() > 0 ? pager.getChildAt(0) : null;
        RecyclerView list = page == null ? null : (RecyclerView) page.findViewById(R.id.recyclerView);
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        RecyclerView.Adapter adapter = list.getAdapter();
        // Each position is bound into a new holder instead of reading views already laid out, so
        // rows that are off screen are found too.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView text = (TextView) holder.itemView.findViewById(R.id.text);
            if (text != null && name.contentEquals(text.getText())) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Test
    public void teacherTapOpensTheProfile() throws Exception {
        ContactsActivity small = Robolectric.buildActivity(ContactsActivity.class, new Intent()
                .putExtra("kindergartenid", "2002").putExtra("classid", "3003")).setup().get();
        // The book of class 3003 in kindergarten 2002 must show 王老师 before the book of class 3001
        // is built.
        org.junit.Assert.assertTrue("小一班's teacher", Screens.waitFor(() -> row(small, "王老师") != null, 30000));
        ContactsActivity book = Robolectric.buildActivity(ContactsActivity.class, new Intent()
                .putExtra("kindergartenid", "2001").putExtra("classid", "3001")).setup().get();
        Screens.waitFor(() -> row(book, "李老师") != null, 30000);
        View li = row(book, "李老师");
        assertNotNull(li);
        li.performClick();
        // The profile Intent is read from the application's shadow, not from the book's.
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(profile);
        // The id reaches the profile as a String extra, so it is compared as "10002", not as a
        // number.
        assertEquals("10002", profile.getStringExtra("targetid"));
        assertEquals("李老师", profile.getStringExtra("showName"));

        // the profile screen shows the card the server holds for the teacher
        android.app.Activity card = Screens.open(profile);
        TextView phone = (TextView) card.findViewById(R.id.text_userhome_phone);
        // The phone text arrives from the server after the card opens, so the test polls for it
        // instead of reading it at once.
        Screens.waitFor(() -> "13800000002".contentEquals(phone.getText()), 30000);
        assertEquals("13800000002", phone.getText().toString());
        assertEquals("李老师", ((TextView) card.findViewById(R.id.text_userhome_name)).getText().toString());
    }

    @Test
    public void historyRowOpensTheTopicsTheyPosted() throws Exception {
        ContactsActivity book = Robolectric.buildActivity(ContactsActivity.class, new Intent()
                .putExtra("kindergartenid", "2001").putExtra("classid", "3001")).setup().get();
        Screens.waitFor(() -> row(book, "王老师") != null, 30000);
        row(book, "王老师").performClick();
        android.app.Activity card = Screens.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TextView history = (TextView) card.findViewById(R.id.text_userhome_history);
        // The history label holds the count of topics, here one, so waiting for it also waits for
        // the card's data.
        Screens.waitFor(() -> "历史记录（1）".contentEquals(history.getText()), 30000);
        // Waits out the tap guard so that the click on the history row is not ignored.
        Screens.pastTapGuard();
        card.findViewById(R.id.lin_homeshow).performClick();
        // nextStarted waits up to 30 s for the card to start the topics screen, and Screens.open
        // then builds it.
        android.app.Activity topics = Screens.open(Screens.nextStarted(card, 30000));
        Screens.waitFor(() -> Screens.find(topics.getWindow().getDecorView(), "孩子午睡总是不肯睡怎么办") != null, 30000);
        assertNotNull(Screens.find(topics.getWindow().getDecorView(), "孩子午睡总是不肯睡怎么办"));
    }
}
