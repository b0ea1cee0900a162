/*
 * Runs a share through the Umeng share library to WeChat and then WeChat's return into the app.
 * shareToWeChat registers a WeChat activity for text/plain sends in Robolectric's package manager,
 * so the library finds WeChat installed. It then shares a text with a listener that appends each
 * outcome to results. returnFromWeChat builds WXEntryActivity with the intent WeChat would send
 * back, carrying the send-message command type and an error code. Each test then checks what the
 * listener recorded.
 */
package com.ralvodor.teacher.wxapi;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After a share in WeChat, WeChat starts the app's WXEntryActivity with its result; the
 * pending share learns the outcome and the callback screen closes. (MyApplication is not in the
 * build yet, so the plain Application runs.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WXEntryActivityTest {

    /**
     * Filled by the share listener; JUnit makes a new instance for each test method, so every test
     * starts with it empty.
     */
    private final List<String> results = new ArrayList<>();

    private void shareToWeChat() throws Exception {
        // WeChat installed: it takes the share intent.
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        // The filter matches ACTION_SEND with the DEFAULT category and text/plain, the shape of a
        // text share intent, so resolving it finds the WeChat activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        // The activity has to exist in the package manager before a filter can be attached to it.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(wechat);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(wechat, filter);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The share starts from a plain activity; the listener appends one word per outcome, in
        // the order the callbacks arrive.
        new ShareAction(from).setPlatform(SHARE_MEDIA.WEIXIN).withText("班级动态").setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                results.add("shared");
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                results.add("error " + t.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                results.add("cancelled");
            }
        }).share();
    }

    private WXEntryActivity returnFromWeChat(int errCode) throws Exception {
        shareToWeChat();
        // EXTRA_COMMAND_TYPE and EXTRA_ERRCODE are the WeChat SDK keys read when the returning
        // intent is parsed into a response.
        Intent back = new Intent()
                .putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
                .putExtra(WXAPIFactory.EXTRA_ERRCODE, errCode);
        // The class name is set explicitly, so the intent names the app's package and entry
        // activity as WeChat's return would.
        back.setClassName("com.ralvodor.teacher", WXEntryActivity.class.getName());
        return Robolectric.buildActivity(WXEntryActivity.class, back).setup().get();
    }

    @Test
    public void aSuccessfulShareIsReportedAndTheScreenCloses() throws Exception {
        WXEntryActivity activity = returnFromWeChat(0);
        // Error code 0 must give exactly one callback, onResult.
        assertEquals("[shared]", results.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aShareCancelledInWeChatIsReportedAsCancelled() throws Exception {
        // With -2 the list must hold the single entry from onCancel.
        returnFromWeChat(-2);
        assertEquals("[cancelled]", results.toString());
    }
}
