/*
 * Maps a class-chat item's optional video and its picture list onto grid positions, and turns taps
 * on those positions into navigation. The constructors cache the picture count and the video flag.
 * getItemCount, getItem and getItemText then put the video thumbnail at position 0 when the flag
 * is non-zero, which shifts the pictures up by one. onItemClick reads the position from the tapped
 * ImageView's tag. Depending on the list entry type, it hands off to the presenter, the protocol
 * router, the video screen or the big-image viewer.
 */
package com.ralvodor.viewopt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.prefs.UiUtils;

import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.fragment.classchat.ClassChatPresenter;
import com.ralvodor.parseBean.ClassDetailImgBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.video.download.VideoDownloadAct;
import com.ralvodor.video.player.BabyVideoPlayActivity;

import java.util.ArrayList;

public class ClassChatPicHandler {

	/**
	 * 图片视频集合
	 * */
	ArrayList<ClassDetailImgBean> detailImages;
	/**
	 * 列表中该条item
	 * */
	ClassChatItemDataBean item;
	/**
	 * 内容的容器
	 * */
	ClassChatListBean chatList;

	/**
	 * Added directly to the picture count, so a value of 1 reserves one extra slot at position 0
	 * for the video thumbnail.
	 */
	int videoFlag;

	/**
	 * Snapshot of vpics.size() taken at construction, so later changes to the list do not alter
	 * it.
	 */
	int picCount;

	Context context;

	ClassChatPresenter callback;

	public ClassChatPicHandler(Context context, ClassChatPresenter callback, ClassChatItemDataBean item, ClassChatListBean chatList,
			int videoFlag) {
		this.item = item;
		this.chatList = chatList;
		this.videoFlag = videoFlag;
		picCount = item.vpics.size();
		this.callback = callback;
		this.context = context;
	}

	/**
	 * Leaves callback null, so onItemClick never forwards feed or recipe entries to a presenter.
	 */
	public ClassChatPicHandler(Context context, ClassChatItemDataBean item, ClassChatListBean chatList,
			int videoFlag) {
		this.item = item;
		this.chatList = chatList;
		this.videoFlag = videoFlag;
		picCount = item.vpics.size();
		this.context = context;
	}

	/**
	 * Prefers video_size when a video URL exists, otherwise the first entry of size. Returns null
	 * when item is null or neither source applies.
	 */
	public String getVideoSizeText() {
		String val = null;
		if (item != null) {
			if (!TextUtils.isEmpty(item.video_url)) {
				val = item.video_size;
			} else if (item.size != null && !item.size.isEmpty()) {
				val = item.size.get(0);
			}
		}
		return val;
	}

	/**
	 * Example: three pictures with videoFlag 1 give 4 slots.
	 */
	int getItemCount() {
		return picCount + videoFlag;
	}

	/**
	 * With a video, position 0 is the thumbnail and positions 1..picCount map to vpics[position -
	 * 1]. Without one, positions map directly. Any position outside these ranges yields an empty
	 * string. Example: with videoFlag 1, position 2 returns vpics[1].
	 */
	Object getItem(int position) {
		Object obj = "";
		if (videoFlag != 0) {
			if (position == 0) {
				obj = item.video_thum + "";
			} else if (position <= picCount) {
				obj = (item.vpics.get(position - 1));
			}
		} else {
			if (position < picCount) {
				obj = (item.vpics.get(position));
			}
		}
		return obj;
	}

	/**
	 * Uses the same position mapping as getItem, typed as String.
	 */
	String getItemText(int position) {
		String objStr = "";
		if (videoFlag != 0) {
			if (position == 0) {
				objStr = item.video_thum + "";
			} else if (position <= picCount) {
				objStr = item.vpics.get(position - 1);
			}
		} else {
			if (position < picCount) {
				objStr = item.vpics.get(position);
			}
		}
		return objStr;
	}

	public boolean hasVideo() {
		return videoFlag != 0;
	}

	void onItemClick(View view) {
		// The view must be an ImageView whose tag holds an Integer position set by the binder,
		// otherwise the cast fails.
		int position = (Integer) ((ImageView) view).getTag();
		// Feed and recipe entries go to the presenter only when one was supplied. Post entries
		// open their detail URL through the router.
		if (callback != null && (chatList.isFeedItem() || chatList.isNewRecipe())) {
			callback.onItemClicked(chatList);
		} else if (chatList.isPostItem()) {
			ProtocolRouter.createIntent(context, chatList.data.post_info.detail_url);
		} else if (item.video_url != null && !item.video_url.equals("")) {
			if (position == 0) {
				openVideo(item);
			} else {
				openBigImage(item, position - 1);

			}
		} else {
			openBigImage(item, position);
		}
	}

	private void openVideo(ClassChatItemDataBean video) {
		if (video != null) {
			EventTracker.getInstance().kinderClickEnabled = 1;
			EventTracker.getInstance().trackKinderVideoView(context, 0);
			// Below API level 8 only a toast is shown.
			if (android.os.Build.VERSION.SDK_INT < 8) {
				ToastUtils.showCenterToast(context, context.getString(R.string.videorecoder_lowversion));
			} else {
				Intent intent = new Intent();
				// An empty external storage path selects the direct player. Otherwise the download
				// activity is used.
				if (UiUtils.getExternalStoragePath().equals("")) {
					intent.setClass(context, BabyVideoPlayActivity.class);
				} else {
					intent.setClass(context,
							VideoDownloadAct.class);
				}
				// Entries without a timelineid launch nothing, although the tracking calls above
				// have already run.
				if (video == null || TextUtils.isEmpty(video.timelineid)) {
					return;
				}
				// Copies the video fields into a detail bean, which travels as the bean extra next
				// to the flat extras.
				ClassChatDetailBean bean = new ClassChatDetailBean();
				bean.checkinid = video.checkinid;
				bean.timelineid = video.timelineid;
				bean.style = video.style;
				bean.content = video.content;
				bean.unique_id = video.unique_id;
				bean.video_length = video.video_length;
				bean.video_size = video.video_size;
				bean.video_status = video.video_status;
				bean.video_thum = video.video_thum;
				bean.video_url = video.video_url;
				intent.putExtra("pathVideo", bean.video_url);
				intent.putExtra("isOnLine", true);
				intent.putExtra("bean", bean);
				intent.putExtra("from", 1);
				intent.putExtra("isRecordEnter", false);
				intent.putExtra("ishuati", false);
				intent.putExtra("canshare", true);
				intent.putExtra("video_definition", video.original_definition);
				ActivityLauncher.startActivity(context, intent);
			}
		}
	}

	private void openBigImage(ClassChatItemDataBean item, int position) {
		EventTracker.getInstance().kinderClickEnabled = 1;
		Intent intent = new Intent();
		intent.setClass(context, BigImageActivity.class);
		Bundle bundle = new Bundle();
		// The viewer receives the full picture list plus a starting index, so position must
		// already exclude the video slot.
		bundle.putSerializable("pics", item.vpics);
		bundle.putInt("position", position);
		bundle.putString("unique_id", item.unique_id);
		bundle.putString("content", item.content);
		bundle.putBoolean("ishuati", false);
		bundle.putString("rid", item.timelineid);
		bundle.putBoolean("isClassChatList", true);
		intent.putExtras(bundle);

		ActivityLauncher.startActivity(context, intent);
		EventTracker.getInstance().trackViewPic(context, 0);
	}

}
