/*
 * Lists seven website-management entries and opens each one as a web page. processBiz binds the
 * fixed item list with a ManageItemListener. It then reads the kindergarten id from the intent,
 * credentials from preferences, the host from meta-data and the app version name into fields. The
 * listener turns a row position into a URL by indexing urlFormats with that same position, so the
 * order of buildManageItems and urlFormats must stay aligned.
 */
package com.ralvodor.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.prefs.PrefsHelper;

import com.ralvodor.bean.WebsiteManageBean;
import com.ralvodor.drawable.IconDrawable;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.WebsiteManageAdapter;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.PublicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：班级小站 --- 网站管理 <br>
 * 
 */
public class ClassWebsiteManageActivity extends FrameBaseActivity {

	/* 标题 */
	private TextView titleView;
	/* 主界面导航 */
	private View navLeftButton;
	/* Web管理按钮列表容器 */
	private RefreshListView listView;
	/* 幼儿园编号 */
	private String kindergartenId;
	/* 用户身份 */
	private String openId;
	/* 身份验证 */
	private String accessToken;
	/* 幼儿园主机 */
	private String kinderHost;
	/* 客户端版本 */
	private String clientVersion;
	/**
	 * Set in loadLayout and used for the meta-data lookups and the web view launches.
	 */
	private Context context;

	@Override
	protected void loadLayout() {
		// 保存Activity上下文
		context = this;
		setContentView(R.layout.activity_classwebsite_manage);
	}

	@Override
	protected void findViewById() {
		navLeftButton = findViewById(R.id.navi_bar_leftbtn);
		titleView = (TextView) findViewById(R.id.title_bar_center_text);
		listView = (RefreshListView) findViewById(R.id.list_manage);
		// 删除刷新控件
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		titleView.setText(R.string.cls_web_manage_title);
	}

	@Override
	protected void setListener() {
		navLeftButton.setVisibility(View.VISIBLE);
		navLeftButton.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		WebsiteManageAdapter websiteManageAdapter = new WebsiteManageAdapter(
				this,buildManageItems(), new ManageItemListener());
		// The fields below are filled after the adapter is attached, but the listener reads them
		// only when a row is clicked.
		listView.setAdapter(websiteManageAdapter);
		Intent intent = getIntent();
		kindergartenId = intent.getStringExtra("kindergartenid");
		openId = PrefsHelper.getString("openid", "");
		accessToken = PrefsHelper.getString("accesstoken", "");
		kinderHost = ConfigUtil.getMetaString(context, "kinder_host");
		clientVersion = ConfigUtil.getVersionName(context);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn: // 返回按钮
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void refresh(Object... param) {
	}

	/**
	 * Item order is the row position that the listener uses as an index into urlFormats; both hold
	 * seven entries.
	 */
	private List buildManageItems() {
		List<WebsiteManageBean> items = new ArrayList();
		items.add(new WebsiteManageBean(
				getString(R.string.cls_web_manage1), R.drawable.icon_manage_website_brief));
		items.add(new WebsiteManageBean(
				getString(R.string.cls_web_manage2), R.drawable.icon_manage_website_grace));
		items.add(new WebsiteManageBean(
				getString(R.string.cls_web_manage3), R.drawable.icon_manage_website_unique));
		items.add(new WebsiteManageBean(
				getString(R.string.cls_web_manage4), R.drawable.icon_manage_website_enroll));
		items.add(new WebsiteManageBean(
				getString(R.string.cls_web_manage5), R.drawable.icon_manage_website_recipes));
		items.add(new WebsiteManageBean(
				getString(R.string.cls_web_manage6), R.drawable.icon_manage_website_timeline));
		items.add(new WebsiteManageBean(
				getString(R.string.cls_web_manage7), R.drawable.icon_manage_website_qrcode));
		return items;
	}

	private IconDrawable createImageOptions(int loadingResourceId) {
		IconDrawable imageOptions = new IconDrawable(loadingResourceId,
				loadingResourceId);
		imageOptions.setScale(0.4f);
		return imageOptions;

	}
	private class ManageItemListener implements WebsiteManageAdapter.ItemClickListener{

		/**
		 * The first four formats take the host, kindergarten id, openid and token; the last three
		 * add the client version name as a fifth value.
		 */
		private String[] urlFormats = {"%s/k/brief/%s?openid=%s&token=%s",
				"%s/k/grace/%s?openid=%s&token=%s",
				"%s/k/unique/%s?openid=%s&token=%s",
				"%s/k/enroll/%s?openid=%s&token=%s",
				"%s/web/recipes/%s?openid=%s&token=%s&version=%s",
				"%s/web/timeline/%s?openid=%s&token=%s&version=%s",
				"%s/web/enrollQrCode/%s?openid=%s&token=%s&version=%s"
		};

		@Override
		public void onItemClick(int pos) {
			// Rapid repeat clicks, as judged by ClickUtil, are dropped before any URL is built.
			if (ClickUtil.isFastClick()) return;
			String url = null;
			// 列表点击事件
			if (pos >= 0 && pos<=3){
				url = String.format(urlFormats[pos],kinderHost,kindergartenId,openId,accessToken);
			}else if (pos<=6){
				// Positions 4 to 6 also pass clientVersion. For example, position 4 builds host +
				// "/web/recipes/" + kid + "?openid=…&token=…&version=" + version name. A position
				// above 6 leaves url null, so nothing opens.
				url = String.format(urlFormats[pos],kinderHost,
						kindergartenId,openId,accessToken,clientVersion);
			}
			if (url != null)
				PublicUtils.openWebView(context,url,false);
		}
	}

}
