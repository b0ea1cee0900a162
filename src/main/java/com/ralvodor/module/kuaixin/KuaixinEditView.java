/*
 * Builds and drives the article edit screen: a RecyclerView whose adapter gets a dated header with
 * a one-line title field and a footer with a publish-target row, plus a title bar with back and
 * next buttons. User actions go to the presenter set through setPresenter. The presenter calls
 * back into the view methods to open the media picker, the rich text editor, a stage picker
 * dialog, the preview screen or an upload progress dialog. The header, footer and container share
 * one background color, which is applied to all three from the chosen template.
 */
package com.ralvodor.module.kuaixin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.event.CloseEditEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.module.kuaixin.upload.ImageUploadQueue;
import com.ralvodor.parseBean.KuaixinTemplateParseBean;
import com.ralvodor.sharelibrary.dialog.ShareDialog;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.DotProgressBar;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.wallet.R;
import com.lantemex.ImageLoadHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class KuaixinEditView extends mvp.adapter.holder.ViewHolder implements View.OnClickListener, KuaixinPreviewContract.PreviewView {
	private final Activity activity;
	private final ViewHelper viewHelper;
	private final RecyclerView listView;
	private View containerView;
	private View headerView;
	private View bottomView;
	private EditText titleEdit;
	private KuaixinStageAdapter stageAdapter;
	private View publishToView;
	private TextView publishToText;
	private ShareDialog shareDialog;
	private final KuaixinEditAdapter listAdapter;
	/**
	 * Assigned only by setPresenter; every click handler and dialog callback dereferences it, so
	 * it must be set before the screen takes input.
	 */
	private KuaixinPreviewContract.Presenter presenter;

	public KuaixinEditView(View itemView) {
		super(itemView);
		activity = (Activity) itemView.getContext();
		viewHelper = ViewHelper.from(itemView);
		containerView = viewHelper.findView(R.id.container);
		listView = (RecyclerView) viewHelper.findView(R.id.listview);
		listView.setLayoutManager(new LinearLayoutManager(activity));
		LayoutInflater from = LayoutInflater.from(activity);
		listAdapter = new KuaixinEditAdapter(activity);
		addHeader(from);
		addBottom(from);
		listView.setAdapter(listAdapter);

		viewHelper
				.setVisible(R.id.navi_bar_leftbtn, true)
				.setVisible(R.id.btn_commit, true)
				.setTextRes(R.id.title_bar_center_text, com.ralvodor.teacher.R.string.kuaixin_edit_title)
				.setTextRes(R.id.text_back, R.string.back)
				.setTextRes(R.id.btn_commit, R.string.btn_next)
				.setOnClickListener(R.id.navi_bar_leftbtn, this)
				.setOnClickListener(R.id.btn_commit, this);
	}

	private void addHeader(LayoutInflater from) {
		headerView = from.inflate(com.ralvodor.teacher.R.layout.kuaixin_edit_activity_header, listView, false);
		ViewHelper viewHelper = ViewHelper.from(headerView);
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
		String strDate = sdf.format(calendar.getTime());
		String week = getWeekName(calendar.get(Calendar.DAY_OF_WEEK));
		String d = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		// Sizes are in pixels and derive from the screen width: on a 1080 px wide screen the
		// background image becomes 1080 × 887 (1080 × 616 / 750, truncated) and the container 1080
		// × 540.
		int width = DensityUtil.getScreenWidth(getContext());
		viewHelper
				.setText(com.ralvodor.teacher.R.id.tv_month, strDate)
				.setText(com.ralvodor.teacher.R.id.tv_week, week)
				.setText(com.ralvodor.teacher.R.id.tv_date, d)
				.setSize(com.ralvodor.teacher.R.id.img_bg, width, (int) (width * 616f / 750))
				.setSize(R.id.container, width, (int) (width * 0.5));

		titleEdit = (EditText) viewHelper.findView(R.id.tv_title);
		// swallow the enter key so the title stays on one line
		titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// When the callback arrives with no key event, false leaves the editor's default
				// action handling in place.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});

		listAdapter.addHeader(headerView);
	}

	private void addBottom(LayoutInflater from) {
		bottomView = from.inflate(com.ralvodor.teacher.R.layout.kuaixin_edit_activity_bottom_bg, listView, false);
		publishToView = bottomView.findViewById(com.ralvodor.teacher.R.id.layout_publish_to);
		publishToText = (TextView) bottomView.findViewById(com.ralvodor.teacher.R.id.tv_publish_to);
		publishToView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the publish-to row only asks the presenter; this view changes the row's
				// text in loadUrl.
				presenter.getLetterPreview();
			}
		});
		listAdapter.addFooter(bottomView);
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to a Chinese weekday name;
	 * for example, 4 gives Wednesday's name. Any other value returns an empty string.
	 */
	private String getWeekName(int week) {
		String name = "";
		switch (week) {
			case 1:
				name = "星期日";
				break;
			case 2:
				name = "星期一";
				break;
			case 3:
				name = "星期二";
				break;
			case 4:
				name = "星期三";
				break;
			case 5:
				name = "星期四";
				break;
			case 6:
				name = "星期五";
				break;
			case 7:
				name = "星期六";
				break;
		}
		return name;
	}

	@Override
	public void onClick(View v) {
		// Both title bar buttons pass through this guard, so taps that ClickUtil reports as too
		// fast never reach the presenter.
		if (ClickUtil.isFastClick()) return;
		// The left button asks the presenter to change template; the commit button calls
		// presenter.onBack and then logs an analytics event.
		switch (v.getId()) {
			case R.id.navi_bar_leftbtn:
				presenter.onChangeTemplate();
				break;
			case R.id.btn_commit:
				presenter.onBack();
				UmengUtils.onEvent(activity, activity.getString(com.ralvodor.teacher.R.string.event_kinder_article_next));
				break;
		}
	}

	@Override
	public void selectTemplate(int position) {
		ToastUtils.showToastRes(activity, position);
	}

	@Override
	public KuaixinEditAdapter getAdapter() {
		return listAdapter;
	}

	@Override
	public void showPrevious() {
		// Request codes 100, 101 and 102 let the activity's result handler tell which picker or
		// editor returned. This call opens the media picker in mode 0 with at most 50 images.
		Intent intent = new Intent(activity, MediaSelectActivity.class);
		intent.putExtra("select_mode", 0);
		intent.putExtra("select_image_max", 50);
		ActivityLauncher.startActivityForResult(activity, intent, 100);
	}

	@Override
	public void showPublishing() {
		Intent intent = new Intent(activity, MediaSelectActivity.class);
		// Opens the same picker in mode 1 with no image limit, under request code 101.
		intent.putExtra("select_mode", 1);

		ActivityLauncher.startActivityForResult(activity, intent, 101);
	}

	@Override
	public void showHtml(String html) {
		UmengUtils.onEvent(activity, activity.getString(com.ralvodor.teacher.R.string.event_kinder_article_txt));
		Intent intent = new Intent(activity, KuaixinEditContentActivity.class);
		// Passes the current HTML as the "content" extra so the editor opens with it.
		intent.putExtra("content", html);
		ActivityLauncher.startActivityForResult(activity, intent, 102);
	}

	@Override
	public void showStages(List<KuaixinTemplateParseBean.StagesBean> stages) {
		// The dialog, its list and the stage adapter are built on the first call only; later calls
		// reuse them and just replace the items.
		if (shareDialog == null) {
			shareDialog = new ShareDialog(activity);
			View view = View.inflate(activity, com.ralvodor.teacher.R.layout.kuaixin_edit_select, null);
			RecyclerView listView = (RecyclerView) view.findViewById(com.ralvodor.teacher.R.id.list_view);
			listView.setLayoutManager(new LinearLayoutManager(activity));
			stageAdapter = new KuaixinStageAdapter(activity);
			stageAdapter.setPayloads(new KuaixinStageAdapter.OnStageClickListener() {
				@Override
				public void onStageClick(KuaixinTemplateParseBean.StagesBean bean) {
					// The picker is dismissed before applyStage, so it closes whatever the
					// presenter then does.
					shareDialog.dismiss();
					presenter.applyStage(bean);
				}
			});
			// A tap on the dialog content's root view closes the dialog without applying a stage.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareDialog.dismiss();
				}
			});
			listView.setAdapter(stageAdapter);
			shareDialog.setContentView(view);
		}
		stageAdapter.setItems(stages);
		stageAdapter.notifyDataSetChanged();
		shareDialog.show();
	}

	@Override
	public void setupPreview(KuaixinTemplateParseBean templateData, KuaixinPublishBean publishBean) {
		// Any progress dialog is closed first, whether or not validation passes.
		DialogUtil.dismissProgressDialog();
		if (checkPublishable(publishBean)) {
			// The bean's title is overwritten with the field's current text before the bean goes
			// to the preview screen as a serializable extra.
			publishBean.title = titleEdit.getText().toString();
			if (TextUtils.isEmpty(publishBean.title)) {
				publishBean.title = activity.getString(com.ralvodor.teacher.R.string.kuaixin_title_publish);
			}
			ActivityLauncher.startActivity(activity,
					new Intent(activity, KuaixinPreviewActivity.class)
							.putExtra("KuaixinTemplateParseBean", templateData)
							.putExtra("KuaixinPublishBean", publishBean));
		}
	}

	/**
	 * Checks run in order and stop at the first failure, each showing one toast: no classes in
	 * checkinIds, then an empty title, then a list data count of 0 or 1. A null bean fails with no
	 * toast.
	 */
	private boolean checkPublishable(KuaixinPublishBean bean) {
		boolean result = false;
		if (bean != null) {
			if (TextUtils.isEmpty(bean.checkinIds)) {
				ToastUtils.showToastRes(activity, com.ralvodor.teacher.R.string.publish_in_class_choose_class_please);
			} else if (titleEdit.getText().length() == 0) {
				ToastUtils.showToastRes(activity, com.ralvodor.teacher.R.string.kuaixin_edit_title_empty);
			} else if (listAdapter.getDataCount() <= 1) {
				ToastUtils.showToastRes(activity, com.ralvodor.teacher.R.string.kuaixin_edit_content_empty);
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void showPublishFail() {
		DialogConfirmBean dialogBean = new DialogConfirmBean();
		dialogBean.mContent = activity.getString(com.ralvodor.teacher.R.string.kuaixin_dialog_msg_giveup);
		dialogBean.mOnClickBtn = new DialogBtnClickListener() {
			@Override
			public void onItemClick3(View v, int which) {
				switch (which) {
					// Only button index 1 acts, posting CloseEditEvent on the event bus; other
					// indexes just return.
					case 1:
						EventBus.post(new CloseEditEvent());
						break;
				}
			}
		};
		ConfirmDialog confirmDialog = new ConfirmDialog(activity);
		confirmDialog.setConfirmBean(dialogBean);
		confirmDialog.show();
	}

	@Override
	public void showTemplate(KuaixinTemplateParseBean.TemplatesBean template) {
		// The head image goes into the header's background image. The template's background string
		// is parsed to a color, with 0x6338A4 passed as the fallback, and applied to the
		// container, header and footer.
		ImageLoadHelper.displayImageWithPlaceholder(getContext(), 0, 0, template.headUrl,
				(ImageView) ViewHelper.from(headerView).findView(com.ralvodor.teacher.R.id.img_bg));
		applyBackgroundColor(StringUtils.parseColor(template.background, 0x6338A4));
	}

	@Override
	public void changeSelectMode() {
		View view = View.inflate(getContext(), R.layout.kuaixin_edit_progress, null);
		final DotProgressBar bar = (DotProgressBar) view.findViewById(R.id.kuaixin_progress);
		final ImageView icon = (ImageView) view.findViewById(R.id.img_icon);
		// the icon follows the moving dot, swings and swaps its frame every 100 ms
		bar.setProgressListener(new DotProgressBar.ProgressListener() {
			private Bitmap[] frames;

			{
				// Both frames are decoded once, when the listener is created, not on each progress
				// tick.
				frames = new Bitmap[]{
						BitmapFactory.decodeResource(getContext().getResources(), R.drawable.kuaixin_dot2),
						BitmapFactory.decodeResource(getContext().getResources(), R.drawable.kuaixin_dot3),
				};
			}

			@Override
			public void onProgress(int x, int y, float progress, long currentTime) {
				// Rotation is 10·sin(2π·progress) degrees, so it swings between −10 and 10:
				// progress 0.25 gives 10, 0.75 gives −10, and 0 and 0.5 give 0.
				icon.setRotation((float) (10 * Math.sin(Math.PI * 2 * progress)));
				// The frame alternates per 100 ms slot: currentTime 250 is slot 2 and gives frame
				// 0, while 350 is slot 3 and gives frame 1.
				Bitmap frame = frames[((currentTime / 100) % 2 == 0) ? 0 : 1];
				icon.setImageBitmap(frame);
				// Subtracting half the frame's size centers the icon on the dot's x,y.
				icon.setX(x - frame.getWidth() / 2);
				icon.setY(y - frame.getHeight() / 2);
			}
		});
		final AlertDialog dialog = DialogUtil.createContentDialog(getContext(), view);
		// If no dialog is created, nothing else is set up and no upload listener is registered.
		if (dialog != null) {
			Window window = dialog.getWindow();
			if (window != null) {
				window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			}
			view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// Receives uploaded and total counts. The bar's max is reset on every call, so a total
			// that changes during upload is followed.
			final rx.functions.Action2<Integer, Integer> progressCallback = new rx.functions.Action2<Integer, Integer>() {
				@Override
				public void call(Integer uploadedSize, Integer totalSize) {
					bar.setMax(totalSize.intValue());
					bar.setProgress(uploadedSize.intValue());
					// Once uploaded equals total, presenter.onBack runs and the dialog closes 300
					// ms later, leaving the full bar on screen briefly.
					if (ClickUtil.isEqual(uploadedSize, totalSize)) {
						bar.postDelayed(
								new Runnable() {
									public void run() {
										presenter.onBack();
										dialog.dismiss();
									}
								},
								300);
					}
				}
			};
			// The listener sits on the shared ImageUploadQueue instance, so it has to be removed
			// again. The dismiss listener below does that whether the dialog closes by cancel or
			// by completion.
			ImageUploadQueue.getInstance().addProgressListener(progressCallback);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Stops the bar's animation as well as unregistering the upload listener.
					bar.stop();
					ImageUploadQueue.getInstance().removeProgressListener(progressCallback);
				}
			});
		}
	}

	@Override
	public void loadUrl(String previewUrl) {
		publishToText.setText(previewUrl);
	}

	@Override
	public void setPresenter(KuaixinPreviewContract.Presenter presenter) {
		this.presenter = presenter;
	}

	/**
	 * Container, header and footer get the same color so the list reads as one background.
	 */
	private void applyBackgroundColor(int color) {
		containerView.setBackgroundColor(color);
		headerView.setBackgroundColor(color);
		bottomView.setBackgroundColor(color);
	}
}
