/*
 * Runs the newsletter screens under Robolectric against the local BackendServer. The edit screen
 * gets a real PNG and a built KuaixinPublishBean through its intent, launches the preview, and the
 * preview opens the share screen after publishing. Photo uploads go through the ImageUploadQueue
 * singleton, which the test polls until it is drained and holds the uploaded name for the photo's
 * path. The test makes WeChat resolvable by registering an activity with a text/plain ACTION_SEND
 * filter in the shadow package manager, then returns RESULT_OK so the app requests the points
 * credit. Another test wraps the server's credit route through reflection to capture its kid
 * parameter, and a third checks that an unreachable template header does not stop publishing.
 */
package com.ralvodor.module.kuaixin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.backend.DiscoverRoutes;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.kuaixin.upload.ImageUploadQueue;
import com.ralvodor.parseBean.KuaixinTemplateParseBean;
import com.ralvodor.teacher.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A newsletter with one photo: the photo uploads in the background, the title is typed, next
 * opens the preview with the uploaded photo in the content, publish stores the newsletter, and
 * sharing it to WeChat earns the points bonus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KuaixinEditActivityTest {

    @Before
    public void setUp() {
        BackendServer.start();
        DiscoverRoutes.reset();
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.init(app);
        HttpClient.getInstance().init(app, false);
        // Sets the external storage state the screens read to mounted for every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static void await(Callable<Boolean> done) throws Exception {
        assertTrue("timed out", Screens.waitFor(done, 30000));
    }

    @Test
    public void uploadsThePhotoAndPreviewsTheNewsletter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Writes a real 64x48 PNG into the cache directory so the upload queue has an actual file
        // to read and send.
        File photo = new File(app.getCacheDir(), "morning.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(photo.getAbsolutePath()));
        KuaixinPublishBean bean = KuaixinPublishBean.build("2001", "3001", "3001", "阳光幼儿园", "大一班");

        // setup() runs the activity through create, start and resume, so the edit screen receives
        // selectImages and the bean before the wait below.
        final Activity edit = Robolectric.buildActivity(KuaixinEditActivity.class, new Intent(app, KuaixinEditActivity.class)
                .putExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN, bean).putExtra("selectImages", images)).setup().get();
        // Waits for both conditions: the queue is empty and an upload is recorded under the
        // photo's absolute path, which is the key used below to read the server-side name.
        await(() -> ImageUploadQueue.getInstance().isEmpty() && ImageUploadQueue.getInstance().getUploadedImage(photo.getAbsolutePath()) != null);
        ((EditText) edit.findViewById(com.ralvodor.teacher.R.id.tv_title)).setText("大一班的春天");
        // Pressing next is checked only through the intent it starts; getNextStartedActivity
        // returns that intent without launching the preview.
        edit.findViewById(com.ralvodor.wallet.R.id.btn_commit).performClick();

        Intent preview = shadowOf(edit).getNextStartedActivity();
        assertEquals(KuaixinPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the built bean under the key "KuaixinPublishBean". Its content must
        // contain the uploaded name rather than only the local path.
        KuaixinPublishBean built = (KuaixinPublishBean) preview.getSerializableExtra("KuaixinPublishBean");
        assertEquals("大一班的春天", built.title);
        assertEquals(1, built.imageCount);
        String uploaded = ImageUploadQueue.getInstance().getUploadedImage(photo.getAbsolutePath()).uploadname;
        assertTrue(built.content, built.content.contains(uploaded));
        // Builds the preview from the captured intent so it shows exactly the bean the edit screen
        // produced.
        Activity show = Robolectric.buildActivity(KuaixinPreviewActivity.class, preview).setup().get();
        // the shared card is dated as the edit screen's header is
        android.view.View card = show.findViewById(com.ralvodor.teacher.R.id.layout_share);
        // The expected month string uses the current date and default locale, so the check holds
        // only if the card formats the same month.
        assertEquals(new java.text.SimpleDateFormat("yyyy年MM月").format(new java.util.Date()),
                ((android.widget.TextView) card.findViewById(com.ralvodor.teacher.R.id.tv_month)).getText().toString());
        assertTrue(((android.widget.TextView) card.findViewById(com.ralvodor.teacher.R.id.tv_week)).getText().toString().startsWith("星期"));
        Screens.pastTapGuard();
        show.findViewById(com.ralvodor.wallet.R.id.btn_commit).performClick();
        // Screens.nextStarted waits up to 30000 ms for the screen to start an activity and gives
        // null when none is started, hence the assertNotNull.
        Intent next = Screens.nextStarted(show, 30000);
        assertNotNull("publishing opened nothing", next);
        assertEquals(KuaixinShareActivity.class.getName(), next.getComponent().getClassName());
        // The server stored the title typed on the edit screen, which shows the preview published
        // the bean it was handed.
        assertEquals("大一班的春天", DiscoverRoutes.newsletters.get(0).optString("title"));

        // the phone has WeChat; sharing there earns the newsletter's points bonus
        android.content.ComponentName weChat = new android.content.ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        // The ACTION_SEND filter with the text/plain type added below, attached to an activity of
        // the WeChat package, lets a text share intent resolve to that package.
        android.content.IntentFilter send = new android.content.IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(weChat);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(weChat, send);
        Activity share = Screens.open(next);
        // the three share targets show on the screen (微信, 朋友圈, QQ)
        for (int id : new int[]{com.ralvodor.teacher.R.id.img_share_wx, com.ralvodor.teacher.R.id.img_share_wx_circle, com.ralvodor.teacher.R.id.img_share_qq}) {
            // A nonzero width and height means the icons were laid out, not merely present in the
            // view tree.
            assertTrue(share.findViewById(id).getWidth() > 0 && share.findViewById(id).getHeight() > 0);
        }
        assertTrue(Screens.texts(share.getWindow().getDecorView()).contains("朋友圈"));
        share.findViewById(com.ralvodor.teacher.R.id.img_share_wx).performClick();
        Intent toWeChat = Screens.nextStarted(share, 30000);
        assertEquals("com.tencent.mm", toWeChat.getPackage());
        // Returning RESULT_OK for the WeChat intent is what leads the share screen to request the
        // credit.
        shadowOf(share).receiveResult(toWeChat, Activity.RESULT_OK, null);
        String timeline = DiscoverRoutes.newsletters.get(0).optString("timelineId");
        // The test expects credited entries of the form "10001/" plus the stored newsletter's
        // timelineId; for timelineId "5" that would be "10001/5".
        assertTrue(Screens.waitFor(() -> DiscoverRoutes.creditedTimelines.contains("10001/" + timeline), 30000));
    }

    @Test
    public void theShareBonusRequestCarriesTheKindergarten() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        // Reads the private routes map through reflection to get the existing credit handler, so
        // that it can be wrapped here and restored afterwards.
        java.lang.reflect.Field routes = BackendServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        String path = app.getString(com.ralvodor.teacher.R.string.h5_homeland_timeline_share_add_credit);
        // The lookup key is the credit path string from resources, so this is the handler that the
        // share screen's request reaches.
        BackendServer.Handler credit = ((java.util.Map<String, BackendServer.Handler>) routes.get(server)).get(path);
        // A copy-on-write list, because the handler adds to it on the server side while the test
        // thread polls it.
        java.util.List<String> kids = new java.util.concurrent.CopyOnWriteArrayList<>();
        server.route(path, r -> {
            // Records the kid parameter, or "" when it is absent, and then delegates so that the
            // real credit still happens.
            kids.add(r.param("kid", ""));
            return credit.handle(r);
        });
        try {
            KuaixinPublishBean bean = KuaixinPublishBean.build("2001", "3001", "3001", "阳光幼儿园", "大一班");
            // A fixed timelineId lets the share screen open directly, without publishing first.
            bean.timelineId = "1";
            android.content.ComponentName weChat = new android.content.ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            android.content.IntentFilter send = new android.content.IntentFilter(Intent.ACTION_SEND);
            send.addDataType("text/plain");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(weChat);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(weChat, send);
            Activity share = Screens.open(new Intent(app, KuaixinShareActivity.class).putExtra("KuaixinPublishBean", bean));
            share.findViewById(com.ralvodor.teacher.R.id.img_share_wx).performClick();
            Intent toWeChat = Screens.nextStarted(share, 30000);
            shadowOf(share).receiveResult(toWeChat, Activity.RESULT_OK, null);
            assertTrue(Screens.waitFor(() -> !kids.isEmpty(), 30000));
            // The kid sent with the credit request must be the kindergarten id "2001" passed to
            // build.
            assertEquals("2001", kids.get(0));
        } finally {
            // Puts the original handler back even when an assertion fails; otherwise the recording
            // wrapper would stay registered on this server.
            server.route(path, credit);
        }
    }

    @Test
    public void aHeaderPictureThatFailsToLoadStillPublishes() throws Exception {
        // Builds the template list by hand so that the header URL points at loopback port 1, where
        // the connection fails.
        KuaixinTemplateParseBean.TemplatesBean template = new KuaixinTemplateParseBean.TemplatesBean();
        template.templateId = 1;
        template.headUrl = "http://127.0.0.1:1/kx_head_1.png"; // unreachable: the load fails
        KuaixinTemplateParseBean templates = new KuaixinTemplateParseBean();
        templates.templates = new ArrayList<>(java.util.Collections.singletonList(template));
        KuaixinPublishBean bean = KuaixinPublishBean.build("2001", "3001", "3001", "阳光幼儿园", "大一班");
        bean.title = "大一班的春天";
        // Opens the preview directly with EXTRA_TEMPLATE and EXTRA_PUBLISH, which skips the edit
        // screen and its uploads.
        Activity show = Robolectric.buildActivity(KuaixinPreviewActivity.class, new Intent(RuntimeEnvironment.getApplication(), KuaixinPreviewActivity.class)
                .putExtra(KuaixinPreviewActivity.EXTRA_TEMPLATE, templates).putExtra(KuaixinPreviewActivity.EXTRA_PUBLISH, bean)).setup().get();
        Screens.pastTapGuard();
        show.findViewById(com.ralvodor.wallet.R.id.btn_commit).performClick();
        // Reaching the share screen shows that publishing went ahead despite the failed header
        // load.
        Intent next = Screens.nextStarted(show, 30000);
        assertNotNull("publishing opened nothing", next);
        assertEquals(KuaixinShareActivity.class.getName(), next.getComponent().getClassName());
    }
}
