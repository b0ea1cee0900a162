/*
 * Runs the template preview and publish flow. The constructor reads the template data and publish
 * bean from the launching Intent, fills the view's template adapter and selects the saved template
 * position. Publishing sets a busy flag, captures the passed view as a bitmap on the UI thread and
 * writes it as a JPEG on a single-thread executor. It then sends the bean with that file path
 * through KuaixinApi. The server response or any failure clears the flag and is reported to the
 * view.
 */
package com.ralvodor.module.kuaixin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.helper.BitmapHelper;
import com.ralvodor.parseBean.KuaixinPreviewBean;
import com.ralvodor.parseBean.KuaixinPublishParseBean;
import com.ralvodor.parseBean.KuaixinTemplateParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.FileTimeFormat;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.UmengUtils;
import app.prefs.PrefsHelper;

import java.io.File;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class KuaixinPreviewPresenter implements KuaixinPreviewContract2.Presenter {
	private final KuaixinTemplateAdapter adapter;
	private final KuaixinPreviewContract2.View2 view;
	private KuaixinTemplateParseBean templateData;
	private KuaixinTemplateParseBean.TemplatesBean currentTemplate;
	private boolean publishing;
	private KuaixinApi sharer;
	private KuaixinPublishBean publishBean;
	/**
	 * One background thread, so share pictures are written one at a time in submission order.
	 */
	private Executor executor = Executors.newSingleThreadExecutor();
	private String sharePicPath;
	/**
	 * A response counts as success only if it parses and carries a non-empty timelineId. Anything
	 * else, or a transport failure, goes through onPublishFailed, which also clears publishing.
	 */
	private HttpCallback uploadCallback = new HttpCallback2() {
		@Override
		public void onSuccess(int statusCode, String content) {
			KuaixinPublishParseBean data = GsonUtil.fromJson(content, KuaixinPublishParseBean.class);
			if (data == null || TextUtils.isEmpty(data.timelineId)) {
				onPublishFailed();
			} else {
				publishBean.timelineId = data.timelineId;
				publishing = false;
				view.showPublishSuccess(publishBean, data.delta);
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable error) {
			onPublishFailed();
		}
	};

	/**
	 * Both extras are read as serializable. start runs from here and uses publishBean without a
	 * null check, so the KuaixinPublishBean extra must be present and the view must already return
	 * its adapter.
	 */
	public KuaixinPreviewPresenter(KuaixinPreviewContract2.View2 view, Intent data) {
		this.view = view;
		sharer = new KuaixinApi();
		adapter = view.getAdapter();
		templateData = (KuaixinTemplateParseBean) data.getSerializableExtra(
				"KuaixinTemplateParseBean");
		publishBean = (KuaixinPublishBean) data.getSerializableExtra("KuaixinPublishBean");
		start();
	}

	@Override
	public void start() {
		view.setShareData(publishBean);
		if (templateData != null) {
			view.loadUrl(templateData.previewUrl);
			// Templates are appended to the adapter's existing list rather than replacing it.
			if (!ClickUtil.isEmpty(templateData.templates)) {
				adapter.getItems().addAll(templateData.templates);
			}
		}
		// Restores the template position stored in the bean.
		onTemplateSelected(publishBean.selectTemplatePos);
	}

	@Override
	public void goPrevious() {
		view.showPrevious();
	}

	@Override
	public void publish(View view) {
		// Ignored while a publish is in flight, before any template is selected, or without a
		// bean. publishing stays true until the upload callback or a failed picture clears it.
		if (currentTemplate != null && !publishing && publishBean != null) {
			Context context = view.getContext();
			UmengUtils.onEvent(context, publishBean.isGroup() ? context
					.getString(R.string.event_group_send_next_article_send) : context.getString(R.string.event_kinder_article_send));
			this.view.showPublishing();
			publishing = true;
			publishBean.templateId = currentTemplate.templateId;
			// onPreExecute runs on the calling UI thread, generateSharePic on the executor, and
			// onPostExecute back on the UI thread.
			new SharePicTask(view).executeOnExecutor(executor);
		}
	}

	@Override
	public void switchSelectMode() {
		view.changeSelectMode();
	}

	@Override
	public String buildPreviewJson() {
		KuaixinPreviewBean previewBean = new KuaixinPreviewBean();
		// With no bean, an empty KuaixinPreviewBean is serialized.
		if (publishBean != null) {
			// Seconds by integer division: 12,345 ms gives 12.
			previewBean.createdatetime = System.currentTimeMillis() / 1000;
			previewBean.contents = publishBean.content;
			previewBean.title = publishBean.title;
			previewBean.nick = PrefsHelper.getString("userName", "");
			previewBean.photo = PrefsHelper.getString("photo", "");
			previewBean.imageCount = publishBean.imageCount;
			previewBean.videoCount = publishBean.videoCount;
			previewBean.className = publishBean.kindergartenName;
			previewBean.template = currentTemplate;
		}
		return GsonUtil.toJson(previewBean);
	}

	@Override
	public void onTemplateSelected(int position) {
		if (templateData != null && !ClickUtil.isEmpty(templateData.templates)) {
			// position must be within the templates list, or get throws. The previous template's
			// isSelect is cleared here.
			if (currentTemplate != null) {
				currentTemplate.isSelect = false;
			}
			currentTemplate = templateData.templates.get(position);
			currentTemplate.isSelect = true;
			publishBean.templateId = currentTemplate.templateId;
		}
		publishBean.selectTemplatePos = position;
		view.showSelectTemplate(position);
		Context context = adapter.getContext();
		UmengUtils.onEvent(context, context.getString(R.string.event_kinder_article_scene));
	}

	private void onPublishFailed() {
		publishing = false;
		view.showPublishFail();
	}

	/**
	 * The view is captured in onPreExecute on the UI thread; only saving the bitmap runs in the
	 * background.
	 */
	private class SharePicTask extends AsyncTask<Object, Void, File> {
		private final View view;
		private Bitmap shareBitmap;

		public SharePicTask(View view) {
			this.view = view;
		}

		@Override
		protected void onPreExecute() {
			shareBitmap = BitmapHelper.captureView(view);
		}

		@Override
		protected File doInBackground(Object... params) {
			return generateSharePic(params);
		}

		@Override
		protected void onPostExecute(File sharePic) {
			onSharePicReady(sharePic);
		}

		protected File generateSharePic(Object... params) {
			File result = null;
			// A failed capture returns null, which onSharePicReady treats as a publish failure.
			if (shareBitmap != null) {
				// The file name is the SharePic app subdirectory plus a FILE_TIME_FORMAT timestamp
				// and ".jpg". The path is also kept in sharePicPath.
				sharePicPath = FileUtils.getAppSubDir("SharePic") + "/" + FileTimeFormat.FILE_TIME_FORMAT.format(
						new Date()) + ".jpg";
				result = BitmapHelper.saveBitmap(sharePicPath, shareBitmap, true);
			}
			return result;
		}

		protected void onSharePicReady(File sharePic) {
			// The absolute path becomes the bean's sharePath before upload; a null or nonexistent
			// file fails the publish instead.
			if (sharePic != null && sharePic.exists()) {
				String picPath = sharePic.getAbsolutePath();
				publishBean.sharePath = picPath;
				sharer.publish(publishBean, uploadCallback);
			} else {
				onPublishFailed();
			}
		}
	}
}
