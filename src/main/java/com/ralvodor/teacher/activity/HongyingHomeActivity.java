/*
 * Shows a stored TV page URL in the web view inherited from WebviewAct, with a settings button in
 * place of the left navigation button. The static HongyingPresenter writes a league id and URL to
 * preferences. Later it launches this activity only when both are set. A TvUrlChangedEvent reloads
 * the URL from preferences, and a ThemeChangeEvent recolours the title and status bar.
 */
package com.ralvodor.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.prefs.PrefsHelper;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.event.TvUrlChangedEvent;
import com.ralvodor.sharelibrary.model.ThemeChangeEvent;
import com.ralvodor.skinchange.SkinStyleManager;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.webview.WebviewAct;

public class HongyingHomeActivity extends WebviewAct {


    public static class HongyingPresenter {
        /**
         * Stores both values with the synchronous setters and returns the same presenter, so calls
         * can be chained.
         */
        public HongyingPresenter saveTvConfig(int cityId, String url) {
            PrefsHelper.putIntSync("KEY_HONGYING_LEAGUE_ID", cityId);
            PrefsHelper.putStringSync("KEY_HONGYING_TV_URL", url);
            return this;
        }

        public boolean launchIfConfigured(Context ctx) {
            boolean launched = false;

            // Missing settings fall back to 0 and null. Either one fails the check below, so
            // nothing starts and false is returned.
            int cityId = PrefsHelper.getInt("KEY_HONGYING_LEAGUE_ID", 0);
            String url = PrefsHelper.getString("KEY_HONGYING_TV_URL", null);

            // Runs with the stored id whatever the outcome of the launch check below.
            SkinStyleManager.getKindergartenStyleByLeagueId(ctx, cityId);

            if (cityId > 0 && !TextUtils.isEmpty(url)) {
                // Passes the URL to WebviewAct, with encoded and hideBar both set to false.
                ctx.startActivity(new Intent(ctx, HongyingHomeActivity.class)
                        .putExtra("weburl", url)
                        .putExtra("encoded", false)
                        .putExtra("hideBar", false)
                );
                launched = true;
            }

            return launched;
        }
    }

    public static final HongyingPresenter presenter = new HongyingPresenter();

    @Override
    protected void processBiz() {
        super.processBiz();

        // Runs after super.processBiz so it acts on views the base class has prepared. It hides
        // navi_bar_leftbtn and webview_off and turns webview_right into a "设置" button that opens
        // HongyingSettingActivity.
        ViewHelper.from(mContentView)
                .setVisible(R.id.navi_bar_leftbtn, false)
                .setVisible(R.id.webview_off, false)
                .setText(R.id.webview_right, "设置")
                .setVisible(R.id.webview_right, true).setOnClickListener(R.id.webview_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), HongyingSettingActivity.class));
            }
        });
    }

    public void onEvent(ThemeChangeEvent e) {
        setTitleColorWithStatusBar();

    }

    /**
     * 页面返回
     */
    @Override
    public void onBackPressed() {
        // Only steps back through web history. super is not called, so when there is no history
        // the press does nothing and the activity stays open.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void onEvent(TvUrlChangedEvent e) {
        if (webView != null) {
            // Reads the URL from preferences, not from the event, so it must be saved before the
            // event is posted. A missing value loads an empty string.
            String url = PrefsHelper.getString("KEY_HONGYING_TV_URL", "");
            webView.loadUrl(url);
        }
    }
}
