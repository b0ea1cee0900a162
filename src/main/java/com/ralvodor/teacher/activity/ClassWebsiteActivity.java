/*
 * Shows a grid of four class-website actions for a kindergarten: manage, preview, electronic card
 * and recruitment. processBiz copies the recruitment and identity extras from the launching intent
 * into fields, builds the fixed item list and binds it to the grid. A grid click carries its
 * WebsiteItem in a view tag. handleItemClick then routes it by position to the manage screen, a
 * preview web page built from meta-data and saved credentials, the electronic card screen, or the
 * recruitment web page.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.prefs.PrefsHelper;

import com.ralvodor.bean.WebsiteItem;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ClassWebsiteAdapter;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.UmengUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能描述：班级小站 <br>
 */
public class ClassWebsiteActivity extends FrameBaseActivity {
    /* 主界面导航 */
    private View navLeftButton;
    /* 标题 */
    private TextView titleView;
    /* 四个按钮 */
    private GridView gridView;
    /* 适配器 */
    private ClassWebsiteAdapter adapter;
    /* 列表数据 */
    private List<WebsiteItem> items = new ArrayList<WebsiteItem>();

    // 从上一个界面得到的数据
    /* 是否招生中 recruittemplate */
    private int recruitType;
    /* 幼儿园地卡 kindergartenCode */
    private String kindergartenId;
    /* 班级地卡 */
    private String className;
    /*电子名片模板id*/
    private String uniqueId;
    /* 招生标题 */
    private String recruitTitle;

    /* 招生参数 */
    private HashMap<String, String> recruitParams;
    /* 招生URL */
    private String recruitUrl;
    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_classwebsite);
    }

    @Override
    protected void findViewById() {
        navLeftButton = findViewById(R.id.navi_bar_leftbtn);
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        gridView = (GridView) findViewById(R.id.gridview);
    }

    @Override
    protected void setListener() {
        navLeftButton.setVisibility(View.VISIBLE);
        navLeftButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        Intent intent = getIntent();
        // Each extra stays null, or 0 for recruit, when the launcher did not supply it; the
        // recruit fields are used only when item 3 is tapped.
        recruitType = intent.getIntExtra("recruit", 0);
        kindergartenId = intent.getStringExtra("kidcard");
        className = intent.getStringExtra("classNameCard");
        uniqueId = intent.getStringExtra("unique_id");
        recruitTitle = intent.getStringExtra("recruit_title");
        // The cast is unchecked; a missing extra leaves recruitParams null for openRecruitPage.
        recruitParams = (HashMap<String, String>) intent
                .getSerializableExtra("recruit_map");
        recruitUrl = intent.getStringExtra("recruit_url");
        titleView.setText(R.string.cls_web_title);

        adapter = new ClassWebsiteAdapter(this, createWebsiteItems());
        gridView.setAdapter(adapter);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Horizontal padding is one eighteenth of the screen width on each side, for example 60 px
        // on a screen 1080 px wide.
        int padding = dm.widthPixels / 18;
        gridView.setPadding(padding, 0, padding, 0);

    }

    private List<WebsiteItem> createWebsiteItems() {
        // The field list is cleared first, so repeated calls still leave exactly four items.
        items.clear();
        // The first constructor argument is the position that handleItemClick switches on, so
        // these numbers must match its cases 0 to 3.
        items.add(new WebsiteItem(0, "%", R.string.cls_web_manage, R.string.cls_web_manage_info,
                R.drawable.icon_kindergarten_website_manage));
        items.add(new WebsiteItem(1, "\"", R.string.cls_web_preview, R.string.cls_web_preview_info,
                R.drawable.icon_kindergarten_preview_website));
        items.add(new WebsiteItem(2, "#", R.string.cls_web_ecard, R.string.cls_web_ecard_info,
                R.drawable.icon_kindergarten_qrcode));
        items.add(new WebsiteItem(3, "$", R.string.cls_web_recruit, R.string.cls_web_recruit_info,
                R.drawable.icon_kindergarten_recruitnormal));
        return items;

    }

    @Override
    public void refresh(Object... param) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_container: // 每一个item点击事件
                // Items are tagged on the view under R.id.lin_container. A view without that tag
                // yields null, which handleItemClick ignores.
                WebsiteItem websiteItem = (WebsiteItem) v.getTag(R.id.lin_container);
                handleItemClick(websiteItem);
                break;
            case R.id.navi_bar_leftbtn:
                // Back is tracked with -1, while item clicks are tracked with their position, 0 to
                // 3.
                EventTracker.getInstance().trackWebMobile(this, -1);
                finish();
                break;
            default:
                break;
        }

    }

    private void handleItemClick(WebsiteItem item) {
        if (item != null) {
            EventTracker.getInstance().trackWebMobile(this, item.position);
            switch (item.position) {
                case 0:
                    // The manage screen reads the kindergarten id under the extra name
                    // "kindergartenid".
                    ActivityLauncher.startActivity(this, new Intent(this, ClassWebsiteManageActivity.class).putExtra("kindergartenid", kindergartenId));
                    break;
                case 1:
                    // Position 1, the preview item, opens the kindergarten site preview page.
                    openPreviewPage(kindergartenId);
                    break;
                case 2:
                    openElectronicCard();
                    break;
                case 3:
                    openRecruitPage();
                    break;
                default:
                    break;
            }
        }
    }

    private void openRecruitPage() {
        // 打开招生界面
        UmengUtils.onEvent(this,
                getString(R.string.event_teacher_statistics));
        PublicUtils.openWebView(this, recruitUrl, false, true,
                recruitParams, recruitTitle);
    }

    private void openPreviewPage(String kid) {
        // The host comes from the app's meta-data under MASHUP_HOST. The URL uses clientid 1, and
        // the same openid, accesstoken and kid values are also passed to the web view as a map.
        // Values are inserted as they are, without URL encoding.
        String kinderHost = ConfigUtil.getMetaString(this, "MASHUP_HOST");
        String openId = PrefsHelper.getString("openid", "");
        String accessToken = PrefsHelper.getString("accesstoken", "");
        String url = String.format(
                "%s?openid=%s&accesstoken=%s&clientid=%s&kid=%s",
                kinderHost, openId, accessToken, "1", kid);
        HashMap<String, String> map = new HashMap<>();
        map.put("accesstoken", accessToken);
        map.put("openid", openId);
        // The map uses the kindergartenId field, which equals kid for the only call, the one from
        // case 1.
        map.put("kid", kindergartenId);
        PublicUtils.openWebView(this,
                url, false, true, map);
    }

    private void openElectronicCard() {
        Intent intent = getIntent();
        // The launching intent is reused, so every extra this screen received is forwarded to
        // ElectronicCardActivity.
        intent.setClass(this,ElectronicCardActivity.class);
        ActivityLauncher.startActivity(this,intent);
    }

    private void openEcardManager(String kid) {
        String kinderHost = ConfigUtil.getMetaString(this,
                "REQUEST_ECARD_MANAGER");
        String openId = PrefsHelper.getString("openid", "");
        String accessToken = PrefsHelper.getString("accesstoken", "");

        // The parameter order here is kid, openid, accesstoken, unlike the preview URL.
        String url = String.format(
                "%s?kid=%s&openid=%s&accesstoken=%s", kinderHost,
                kid, openId, accessToken);
        HashMap<String, String> map = new HashMap<>();
        map.put("accesstoken", accessToken);
        map.put("openid", openId);
        map.put("kid", kid);

        PublicUtils.openWebView(this, url,
                false, true, map);
    }

    private void openEcardPreview() {
        // Nothing opens when uniqueId is null. Otherwise it is appended straight after the
        // REQUEST_ECARD_LOOK meta-data value, and the page is opened with an empty map.
        if (uniqueId!=null){
            String ecardUrl = ConfigUtil.getMetaString(this,
                    "REQUEST_ECARD_LOOK") + uniqueId;
            HashMap<String,String> map = new HashMap<>();
            PublicUtils.openWebView(this, ecardUrl,
                    false, false, map);
        }
    }
}
