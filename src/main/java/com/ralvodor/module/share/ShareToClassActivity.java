/*
 * Lets a teacher post a shared link to one class's timeline with an optional note, where the link
 * arrives as a map holding a title, a text and an image URL. processBiz reads the map, shows the
 * cover and title, then calls loadClassList. That method takes the classes from the
 * AppState.checkinClasses cache, or fetches and caches them when the cache is null or empty.
 * filterShareableClasses keeps only classes whose canShare() holds and preselects the first, and
 * the picker screen can replace that choice through onActivityResult. Tapping the right title
 * button sends the share, and ShareResultCallback closes the screen when the server reports
 * errcode 0.
 */
package com.ralvodor.module.share;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.helper.AppState;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.KindergartenParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.activity.SimpleCheckActivity;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.wallet.R;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareToClassActivity extends FrameBaseActivity {

	/**
	 * Request code that ties the class picker's result back to onActivityResult; the launch and
	 * the result check must use the same value.
	 */
	private final static int REQUEST_CODE_SELECT_CLASS = 666;
	private CusRelativeLayoutOnlyTitle titleBar;
	/** 编辑 */
	private RelativeLayout editLayout;
	private EditText contentEdit;
	/** 封面 */
	private RelativeLayout coverLayout;
	private ImageView coverImage;
	/** 已选班级 */
	private RelativeLayout selectedClassLayout;
	private TextView selectedClassText;
	/**
	 * Starts as a blank bean so the share button always has a non-null object to read, and is
	 * later replaced by the preselected class or by the picker's result.
	 */
	private CheckinClassBean selectedClass = new CheckinClassBean();
	/** 标题 */
	private TextView titleText;
	/** 班级列表 */
	private ArrayList<CheckinClassBean> checkinClasses;

	/**
	 * Share parameters from the launching intent, read through the AppConstants title, content and
	 * image keys.
	 */
	private HashMap<String, String> extras;
	private String shareTitle;
	private String shareText;
	private String shareImageUrl;
	private int placeholderIconRes = R.drawable.timeline_link_icon;
	/**
	 * A single callback instance serves every share request and dispatches on the request's string
	 * resource id.
	 */
	private HttpCallback shareCallback = new ShareResultCallback();

	@Override
	protected void loadLayout() {
		setContentView(com.ralvodor.teacher.R.layout.activity_share_to_class);
	}

	@Override
	protected void findViewById() {
		titleBar = (CusRelativeLayoutOnlyTitle) findViewById(com.ralvodor.teacher.R.id.rel_parent);
		editLayout = (RelativeLayout) findViewById(R.id.rel_edit);
		contentEdit = (EditText) findViewById(R.id.edit_content);
		coverLayout = (RelativeLayout) findViewById(com.ralvodor.teacher.R.id.rel_cover);
		coverImage = (ImageView) findViewById(R.id.iv_cover);
		selectedClassLayout = (RelativeLayout) findViewById(com.ralvodor.teacher.R.id.rel_selected_class);
		selectedClassText = (TextView) findViewById(com.ralvodor.teacher.R.id.tv_selected_class);
		titleText = (TextView) findViewById(R.id.tv_title);

		// The title and button texts are blanked, and the back area and right button are made
		// visible so setListener can wire their clicks.
		titleBar.titleTextView.setText("");
		titleBar.backTextView.setText("");
		titleBar.backView.setVisibility(View.VISIBLE);
		titleBar.backIconText.setVisibility(View.GONE);
		titleBar.rightMostButton.setText("");
		titleBar.rightMostButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		titleBar.backView.setOnClickListener(this);
		titleBar.rightMostButton.setOnClickListener(this);
		selectedClassLayout.setOnClickListener(this);
	}

	/**
	 * Chooses between the cached class list and a network fetch; both paths end in
	 * filterShareableClasses, which updates the selected-class row.
	 */
	private void loadClassList() {
		if (AppState.checkinClasses != null && !AppState.checkinClasses.isEmpty()) {
			filterShareableClasses();
		} else {
			RequestParams params = new RequestParams();
			// With setHandleResult(false), parsing and error handling of the response are left to
			// this callback.
			params.setHandleResult(false);
			HttpClient.getInstance().request(com.ralvodor.teacher.R.string.teacher_checkin_v2_list, params, new HttpCallback2() {
				@Override
				public void onSuccess(int where, String data) {
					// Only a parsed bean with errcode 0 refreshes the shared cache and then
					// filters it; empty data, an unparsable body or a nonzero errcode leave the
					// list and the selection as they were.
					if (!TextUtils.isEmpty(data)) {
						KindergartenParseBean parseBean = GsonUtil.fromJson(data, KindergartenParseBean.class);
						int code = parseBean != null ? parseBean.errcode : 0;
						if (parseBean != null && code == 0) {
							cacheKindergartenClasses(parseBean);
							filterShareableClasses();
						}
					}
				}

				@Override
				public void onFailure(int where, Throwable t) {

				}
			});
		}
	}

	/**
	 * Rebuilds the shared AppState list in place, reusing the existing instance when there is one,
	 * so every holder of that list sees the new content. It flattens kindergartens into one entry
	 * per class and skips graduated classes: two kindergartens with three and two classes, one of
	 * them graduated, give four entries.
	 */
	private void cacheKindergartenClasses(KindergartenParseBean parseBean) {
		if (AppState.checkinClasses == null) {
			AppState.checkinClasses = new ArrayList<>();
		} else {
			AppState.checkinClasses.clear();
		}
		int kindergartenSize = parseBean.kindergartens.size();
		for (int kIndex = 0; kIndex < kindergartenSize; kIndex++) {
			KindergartenParseBean.Kindergarten kindergarten = parseBean.kindergartens.get(kIndex);
			int classSize = kindergarten.classes.size();
			for (int cIndex = 0; cIndex < classSize; cIndex++) {
				KindergartenParseBean.Class_ classBean = kindergarten.classes.get(cIndex);
				CheckinClassBean bean = new CheckinClassBean(kindergarten, classBean);
				if (!classBean.isGraduate()) {
					AppState.checkinClasses.add(bean);
				}
			}
		}
	}

	/**
	 * Copies only shareable classes into checkinClasses and leaves the shared cache unfiltered;
	 * when the cache is null, the previous checkinClasses value stays.
	 */
	private void filterShareableClasses() {
		if (AppState.checkinClasses != null) {
			checkinClasses = new ArrayList<>();
			for (CheckinClassBean c : AppState.checkinClasses) {
				if (c.canShare()) {
					checkinClasses.add(c);
				}
			}
		}
		// the first shareable class is preselected, also when the list arrives from the server
		if (!ListUtil.isEmpty(checkinClasses)) {
			selectedClass = checkinClasses.get(0);
			showSelectedClass(selectedClass);
		}
	}

	@Override
	protected void processBiz() {
		Intent intent = getIntent();
		// The launching intent is expected to carry the share map under SHARE_PARAMS, since its
		// entries are read without a null check.
		extras = (HashMap<String, String>) intent.getSerializableExtra(AppConstants.SHARE_PARAMS);
		shareTitle = extras.get(AppConstants.KEY_TITLE);
		shareText = extras.get(AppConstants.KEY_CONTENT);
		shareImageUrl = extras.get(AppConstants.KEY_IMAGE);

		// The link icon is given for both placeholder slots of the image loader.
		ImageLoadHelper.displayImageWithPlaceholder(this, placeholderIconRes, placeholderIconRes, shareImageUrl, coverImage);
		titleText.setText(shareTitle);

		// Runs after the cover and title are set, so a preselected class is shown on the already
		// filled screen.
		loadClassList();
	}

	private void showSelectedClass(CheckinClassBean c) {
		if (c != null) {
			selectedClassText.setText(c.classname);
		}
	}

	/**
	 * Sends one share request with the selected class id in the classids field. Nothing is sent
	 * when classids is null or the text is empty. Image and extraContent are added only when
	 * non-empty, so the server receives only fields that carry values.
	 */
	private void shareToClass(String classids, String text, String imgUrl, String extraContent) {
		if (classids != null && !TextUtils.isEmpty(text)) {
			RequestParams params = new RequestParams();
			params.setHandleResult(false);
			params.addParam("classids", classids);

			if (!TextUtils.isEmpty(imgUrl)) {
				params.addParam("image", imgUrl);
			}
			params.addParam("text", text);

			if (!TextUtils.isEmpty(extraContent)) {
				params.addParam("extraContent", extraContent);
			}

			HttpClient.getInstance().request(com.ralvodor.teacher.R.string.teacher_timeline_share, params, shareCallback);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.ralvodor.teacher.R.id.btn_back:
				finish();
				break;

			case com.ralvodor.teacher.R.id.rel_selected_class:
				// Builds the picker's items from the shareable classes and checks the entry whose
				// classid equals the current selection, so the single-choice screen opens with it
				// marked.
				if (!ListUtil.isEmpty(checkinClasses)) {
					ArrayList<SimpleCheckActivity.SimpleCheckBean> list = new ArrayList<>();
					for (int i = 0; i < checkinClasses.size(); i++) {
						CheckinClassBean item = checkinClasses.get(i);
						SimpleCheckActivity.SimpleCheckBean c = new SimpleCheckActivity.SimpleCheckBean();
						c.id = item.classid;
						c.name = item.classname;
						if (selectedClass != null && !TextUtils.isEmpty(selectedClass.classid)) {
							if (c.id.equals(selectedClass.classid)) {
								c.check = true;
							}
						}
						list.add(c);
					}
					// The picker's answer comes back through onActivityResult under
					// REQUEST_CODE_SELECT_CLASS.
					SimpleCheckActivity.startActivityForResult(this, "", SimpleCheckActivity.TYPE.single, list, REQUEST_CODE_SELECT_CLASS, true);
				}
				break;

			case R.id.btn_right_most:
				// The typed note goes as extraContent, the shared content text as text, and the
				// cover URL as image.
				shareToClass(selectedClass.classid, shareText, shareImageUrl, contentEdit.getText().toString());
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_SELECT_CLASS && resultCode == RESULT_OK) {
			// The picker returns the chosen item under the "INTENT_BEEN" key; only its id and name
			// are copied into a fresh bean, so other fields of the list entry are not carried
			// over.
			SimpleCheckActivity.SimpleCheckBean checkBean = (SimpleCheckActivity.SimpleCheckBean) data.getSerializableExtra("INTENT_BEEN");
			if (checkBean != null) {
				selectedClass = new CheckinClassBean();
				selectedClass.classid = checkBean.id;
				selectedClass.classname = checkBean.name;
				showSelectedClass(selectedClass);
			}
		}
	}

	/**
	 * Handles the share response: errcode 0 shows a success toast and closes the screen, a nonzero
	 * errcode shows the server's message through HttpErrorHandler, and an unparsable body does
	 * nothing.
	 */
	private class ShareResultCallback extends HttpCallback2 {
		@Override
		public void onSuccess(int where, String data) {
			switch (where) {
				case com.ralvodor.teacher.R.string.teacher_timeline_share:
					BaseBean baseBean = GsonUtil.fromJson(data, BaseBean.class);
					if (baseBean != null) {
						if (baseBean.errcode == 0) {
							ToastUtils.showCenterToast(getBaseContext(), getString(R.string.share_success));
							finish();
						} else {
							HttpErrorHandler.showErrorToast(getApplication(), baseBean.errcode, baseBean.errmsg);
						}
					}
					break;
			}
		}
	}
}
