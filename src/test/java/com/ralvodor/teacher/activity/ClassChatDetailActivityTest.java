package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.Image;
import com.ralvodor.http.HttpClient;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.prefs.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A teacher opens one post of the class timeline (seed post 102 of class 2001) and sees it
 * in full. From there they reply; the reply screen sends the text (or a face from its emoji
 * panel and a picture from the gallery), closes with its result and the post shows the reply under it.
 * They share the post, dated as posted, as one picture (with its kindergarten's QR code)
 * through the share board. The menu's 通知家长 lists the class's parents who have not read the post;
 * 提醒 reminds them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassChatDetailActivityTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        PrefsHelper.init(app);
        HttpClient.getInstance().init(app, false);
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the replies of the backend stand-in arrive until the screen shows text (5 s at most). */
    static TextView waitForText(Activity activity, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        TextView found = null;
        while (found == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            View decor = activity.getWindow().getDecorView();
            // a tall window, so that a list lays out all its rows
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 6000);
            found = findText(decor, text);
        }
        assertNotNull("not shown: " + text, found);
        return found;
    }

    private ClassChatDetailActivity openPost() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassChatDetailActivity.class)
                .putExtra("ts_checkinid", "2001").putExtra("ts_timelineid", "102");
        ClassChatDetailActivity detail = Robolectric.buildActivity(ClassChatDetailActivity.class, intent).setup().get();
        waitForText(detail, "明天上午九点开家长会");
        return detail;
    }

    @Test
    public void opensThePostInFull() throws Exception {
        openPost();
    }

    @Test
    public void aPostIsSharedAsOnePicture() throws Exception {
        // seed post 103 in class 3001 of 阳光幼儿园, the lantern photo of two hours ago
        long posted = System.currentTimeMillis() - 2 * 3600 * 1000;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassChatDetailActivity.class)
                .putExtra("ts_checkinid", "3001").putExtra("ts_timelineid", "103");
        ClassChatDetailActivity detail = Robolectric.buildActivity(ClassChatDetailActivity.class, intent).setup().get();
        waitForText(detail, "灯笼");
        detail.findViewById(R.id.btnShare).performClick();
        Intent toShare = shadowOf(detail).getNextStartedActivity();
        // the picture's QR code opens the e-card page of the post's kindergarten
        String page = new java.util.Scanner(new java.net.URL(toShare.getStringExtra("url")).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains("阳光幼儿园"));
        SharePhotoesActivity share = (SharePhotoesActivity) Screens.open(toShare);
        assertNotNull(((android.widget.ImageView) share.findViewById(R.id.two_dimension_code)).getDrawable());
        waitForText(share, new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(posted));
        assertTrue(Screens.waitFor(() -> share.loaded, 30000));
        // 分享: the post with its photo becomes one picture, and the share board offers it
        share.findViewById(R.id.btnShare).performClick();
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("朋友圈"), 30000));
    }

    @Test
    public void aPostWithAPictureThatFailsToLoadIsStillShared() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassChatDetailActivity.class)
                .putExtra("ts_checkinid", "3001").putExtra("ts_timelineid", "103");
        ClassChatDetailActivity detail = Robolectric.buildActivity(ClassChatDetailActivity.class, intent).setup().get();
        waitForText(detail, "灯笼");
        detail.findViewById(R.id.btnShare).performClick();
        Intent toShare = shadowOf(detail).getNextStartedActivity();
        // a second picture on a host that refuses the connection
        ClassChatDetailBean post = toShare.getParcelableExtra("detailBean");
        post.pics.add("http://127.0.0.1:1/gone.jpg");
        post.vpics.add("http://127.0.0.1:1/gone.jpg");
        toShare.putExtra("detailBean", post);
        SharePhotoesActivity share = (SharePhotoesActivity) Screens.open(toShare);
        assertTrue(Screens.waitFor(() -> share.loaded, 30000));
        share.findViewById(R.id.btnShare).performClick();
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("朋友圈"), 30000));
    }

    @Test
    public void theParentsWhoHaveNotReadAreReminded() throws Exception {
        // the seed post in class 3001, whose babies' parents have not read it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassChatDetailActivity.class)
                .putExtra("ts_checkinid", "3001").putExtra("ts_timelineid", "104");
        ClassChatDetailActivity detail = Robolectric.buildActivity(ClassChatDetailActivity.class, intent).setup().get();
        waitForText(detail, "明天上午九点开家长会");
        detail.findViewById(R.id.right_btn).performClick();
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.find(menu, detail.getString(R.string.txjz_more)) != null, 30000));
        View notify = Screens.find(menu, detail.getString(R.string.txjz_more));
        while (!(notify.getTag() instanceof Integer)) {
            notify = (View) notify.getParent();
        }
        notify.performClick();
        ParentsRemindAty remind = (ParentsRemindAty) Screens.open(Screens.nextStarted(detail, 30000));
        waitForText(remind, String.format(remind.getString(R.string.remind_count), 2));
        Screens.idle(600);
        remind.findViewById(R.id.text_remind).performClick();
        assertTrue(Screens.waitFor(remind::isFinishing, 30000));
        assertEquals(remind.getString(R.string.remind_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReplySentFromThePostShowsUnderIt() throws Exception {
        ClassChatDetailActivity detail = openPost();
        detail.findViewById(R.id.rel_bottom).performClick();
        Intent toReply = shadowOf(detail).getNextStartedActivity();
        assertEquals(QuickReplyActivity.class.getName(), toReply.getComponent().getClassName());

        QuickReplyActivity reply = Robolectric.buildActivity(QuickReplyActivity.class, toReply).setup().get();
        ((EditText) reply.findViewById(R.id.edit_content)).setText("收到，准时参加");
        reply.findViewById(R.id.btn_send).performClick();
        long end = System.currentTimeMillis() + 5000;
        while (!reply.isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("the reply screen closes once sent", reply.isFinishing());
        assertEquals(999, shadowOf(reply).getResultCode());

        shadowOf(detail).receiveResult(toReply, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        // the reply lies inside its row, the view a tap on the reply reaches
        View row = waitForText(detail, "收到，准时参加");
        while (row != null && row.getId() != R.id.rel_chatdetail_item) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        assertNotNull(row);
        // a tap on one's own reply offers 删除
        row.performClick();
        assertTrue(Screens.waitFor(() -> Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("删除"), 30000));
    }

    @Test
    public void aReplyWithAFaceAndAPictureShowsUnderThePost() throws Exception {
        ClassChatDetailActivity detail = openPost();
        detail.findViewById(R.id.rel_bottom).performClick();
        Intent toReply = shadowOf(detail).getNextStartedActivity();
        QuickReplyActivity reply = Robolectric.buildActivity(QuickReplyActivity.class, toReply).setup().get();

        // the emoji panel (the text field stays on screen): its first face goes into the reply
        EditText text = (EditText) reply.findViewById(R.id.edit_content);
        Screens.idle(500);
        assertTrue(text.isShown());
        reply.findViewById(R.id.img_expression).performClick();
        ViewPager pager = (ViewPager) reply.findViewById(R.id.viewpager_expression);
        assertTrue(Screens.waitFor(() -> pager.isShown() && pager.getChildCount() > 0, 30000));
        GridView faces = (GridView) pager.getChildAt(0).findViewById(R.id.grid_expressionitem);
        faces.performItemClick(null, 0, 0);
        assertEquals("[微笑]", text.getText().toString());

        // the picture: the gallery picker answers with one photo
        reply.findViewById(R.id.img_extras).performClick();
        Intent toPicker = shadowOf(reply).getNextStartedActivity();
        assertEquals(MediaSelectActivity.class.getName(), toPicker.getComponent().getClassName());
        File photo = new File(reply.getCacheDir(), "reply.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        ArrayList<Image> picked = new ArrayList<Image>();
        picked.add(new Image(photo.getPath()));
        shadowOf(reply).receiveResult(toPicker, 999, new Intent().putExtra("selectImages", picked));

        reply.findViewById(R.id.btn_send).performClick();
        assertTrue("the reply screen closes once sent; toast: " + ShadowToast.getTextOfLatestToast(),
                Screens.waitFor(reply::isFinishing, 30000));
        shadowOf(detail).receiveResult(toReply, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());

        // the reply under the post shows the face as a picture, and the photo beside it
        TextView shown = waitForText(detail, "[微笑]");
        assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);
        View row = (View) shown.getParent();
        while (row.findViewById(R.id.reply_img) == null) {
            row = (View) row.getParent();
        }
        assertTrue(row.findViewById(R.id.reply_img).isShown());
    }

    @Test
    public void aTapOnAReplysPictureOpensItLarge() throws Exception {
        // a reply with a picture, sent as the reply screen sends it
        final boolean[] sent = new boolean[1];
        com.ralvodor.http.RequestParams params = new com.ralvodor.http.RequestParams();
        params.addParam("checkinid", "2001");
        params.addParam("timelineid", "102");
        params.addParam("content", "看照片");
        params.addParam("vpic", "http://127.0.0.1:18080/files/reply.jpg");
        params.addParam("size", "40*30");
        HttpClient.getInstance().request(R.string.teacher_timelinereply, params, new com.ralvodor.http.HttpCallback2() {
            @Override
            public void onSuccess(int task, String result) {
                sent[0] = true;
            }
        });
        assertTrue(Screens.waitFor(() -> sent[0], 30000));
        ClassChatDetailActivity detail = openPost();
        View row = (View) waitForText(detail, "看照片").getParent();
        while (row.findViewById(R.id.reply_img) == null) {
            row = (View) row.getParent();
        }
        Screens.pastTapGuard();
        row.findViewById(R.id.reply_img).performClick();
        Intent big = Screens.nextStarted(detail, 5000);
        assertEquals(com.ralvodor.bigimage.BigImageActivity.class.getName(), big.getComponent().getClassName());
        // the system parcels the extras to send them, and Parcel.writeSerializable writes the
        // list through an ObjectOutputStream
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        new java.io.ObjectOutputStream(bytes).writeObject(big.getSerializableExtra("pics"));
        Object arrived = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(java.util.Collections.singletonList("http://127.0.0.1:18080/files/reply.jpg"), arrived);
    }
}
