/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize, not served): the Weibo share
 * callback activity. Weibo hands the share result to this screen, which reports it and closes;
 * with no Weibo client there is no result, so it only closes.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
