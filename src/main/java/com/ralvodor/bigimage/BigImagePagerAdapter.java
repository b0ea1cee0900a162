/*
 * Supplies the pages of a full-screen image viewer, one per entry in the presenter's pics list.
 * Each page is inflated fresh. It shows either a video thumbnail with size, length and play
 * button, when the presenter's memoryBean.videoMap has an entry for that picture, or a zoomable
 * photo. The photo comes from chat beans, a local file, the loader cache or the network. The image
 * listener records, per page position, whether a bitmap arrived and its width and height. The
 * presenter reads these back through isLoaded, getBitmapWidth and getBitmapHeight when it sends a
 * reply with the picture.
 */
package com.ralvodor.bigimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prefs.UiUtils;

import com.ralvodor.parseBean.LifeListParseBean;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.UriUtils;
import com.ralvodor.view.ProgressLayout;
import com.bm.library.photoview.PhotoView;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoaderManager;
import com.lantemex.assist.FailReason;
import com.lantemex.listener.ImageLoadListener;
import com.zhy.http.okhttp.callback.BitmapCallback;

import easemob.ext.bean.ImageShowBean;
import easemob.ext.cache.ImageCache;
import easemob.ext.task.LocalImageLoadTask;
import easemob.ext.task.RemoteImageLoadTask;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

public class BigImagePagerAdapter extends PagerAdapter {

	BigImagePresenter presenter;

	private Context context;
	private LayoutInflater inflater;
	private DisplayOptions displayOptions;
	ImageLoaderManager imageLoader;
	public BigImagePagerAdapter(Context context,BigImagePresenter presenter) {
		this.context = context;
		this.presenter = presenter;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoaderManager.getInstance();
		displayOptions = ImageOptions.argbImageOptions();
	}

	/**
	 * Keyed by page position and filled only by the load listener; a missing key reads as not
	 * loaded and as size 0 in the getters below.
	 */
	private HashMap<Integer, Boolean> loadedStates = new HashMap<>();
	private HashMap<Integer, Integer> bitmapWidths = new HashMap<>();
	private HashMap<Integer, Integer> bitmapHeights = new HashMap<>();

	@Override
	public int getCount() {
		// Relies on readIntent having already filled presenter.pics; the count follows that list,
		// not chatPics.
		return presenter.pics.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated page root itself as the key object, so an identity
		// comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final PageViewHolder holder = new PageViewHolder();
		// No parent is passed to inflate; the page is attached explicitly with addView at the end
		// of this method.
		View imageLayout = inflater.inflate(R.layout.big_image_item, null);
		holder.photoView = (PhotoView) imageLayout.findViewById(R.id.imgPicture); // 图片
		holder.photoView.enable();
		holder.loadingLayout = (ProgressLayout) imageLayout.findViewById(R.id.proLoading);     // 加载进度
		holder.videoThumb = (ImageView) imageLayout.findViewById(R.id.imgVideoThum); // 视频版小图
		holder.videoIcon = imageLayout.findViewById(R.id.ly_video_icon); // 视频版小图播放按钮
		holder.videoLayout = (RelativeLayout) imageLayout.findViewById(R.id.rel_video);// 视频播放播放按钮
		holder.playLayout = (RelativeLayout) imageLayout.findViewById(R.id.rel_play_view);// 视频播放按钮及时长
		holder.videoLength = (TextView) imageLayout.findViewById(R.id.text_video_length);// 视频版时长
		holder.videoSize = (TextView) imageLayout.findViewById(R.id.text_video_size);     // 视频版大小
		holder.smallImage = (ImageView) imageLayout.findViewById(R.id.imageSmall);
		holder.seeOriginalButton = (TextView) imageLayout.findViewById(R.id.btn_see_original);
		final ProgressLayout pb = holder.loadingLayout;
		final ImageView image = holder.smallImage;
		// One listener per page captures this position and this page's holder, progress layout and
		// preview image, so its callbacks touch only their own page.
		ImageLoadListener listener = new ImageLoadListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// Reset to not loaded so isLoaded reports false while a reload for this position
				// is in flight.
				loadedStates.put(position, false);
				pb.setProgressVisible(true);
				AppLogger.logDebug("HackyPagerAdapter", "onLoadingStarted()");
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// A failed load leaves the state false, so handleReply will not send a reply for
				// this page.
				pb.setProgressVisible(false);
				AppLogger.logVerbose("HackyPagerAdapter", "onLoadingFailed(),arg0=" + imageUri, failReason.getCause());
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				int bitmapWidth = 0;
				int bitmapHeight = 0;
				// Sizes stay 0 when no bitmap is delivered; the long-image test below then
				// compares 0 > 0 and fails.
				if (loadedImage != null) {
					bitmapWidth = loadedImage.getWidth();
					bitmapHeight = loadedImage.getHeight();
					AppLogger.logDebug("HackyPagerAdapter", "onLoadingComplete()-bitmapWidth=" + bitmapWidth + " bitmapHeigth=" + bitmapHeight);
					loadedStates.put(position, true);
					bitmapWidths.put(position, Integer.valueOf(loadedImage.getWidth()));
					bitmapHeights.put(position, Integer.valueOf(loadedImage.getHeight()));
				}
				pb.setProgressVisible(false);
				// The full image has arrived, so the low-resolution preview beneath it is hidden.
				image.setVisibility(View.GONE);
				// 检测是否是长图
				if (bitmapHeight > bitmapWidth * 2) {
					AppLogger.logDebug("HackyPagerAdapter", "长图浏览模式");
					// Reached for images more than twice as tall as wide, e.g. 500x1200 since 1200
					// > 1000; FIT_START anchors them at the top instead of fitting the whole
					// height into the page.
					if (holder != null && holder.photoView != null)
					holder.photoView.setScaleType(ImageView.ScaleType.FIT_START);
				}

			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				AppLogger.logDebug("HackyPagerAdapter", "onLoadingCancelled()");
				pb.setProgressVisible(false);
			}
		};

		// Both optional controls start hidden; the branches below reveal only what the page type
		// needs.
		holder.videoLayout.setVisibility(View.GONE);
		holder.seeOriginalButton.setVisibility(View.GONE);
		//视频显示
		if (presenter.memoryBean != null && presenter.memoryBean.videoMap != null
				&& presenter.memoryBean.videoMap.get(presenter.pics.get(position)) != null) {
			// Video page: the video is looked up by the picture URL, and the same listener records
			// the thumbnail's size as this page's bitmap size.
			holder.photoView.setVisibility(View.GONE);
			holder.videoThumb.setVisibility(View.VISIBLE);
			holder.videoIcon.setVisibility(View.VISIBLE);
			imageLoader.displayImageWithOptionsAndListener(presenter.pics.get(position), holder.videoThumb, displayOptions, listener);
			// 赋值
			LifeListParseBean.VideoInfo info = presenter.memoryBean.videoMap
					.get(presenter.pics.get(position));
			if (info != null) {
				holder.videoLayout.setVisibility(View.VISIBLE);
				String size = info.size;
				String length = info.length;
				String definition = info.original_definition;
				// Resizes the play layout from the definition string, and only when one is given.
				presenter.showBubble(holder.playLayout, definition);
				// A missing size or length shows as empty text rather than a formatted zero.
				holder.videoSize
						.setText(size == null ? "" : UiUtils
								.formatFileSize(StringUtils.parseLong(size)));
				holder.videoLength
						.setText(length == null ? "" : UiUtils
								.formatMinuteSecond(length));
			}

			// 点击图片进行的操作
			holder.videoThumb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onItemClick();
				}
			});
			// Playing and downloading share presenter.playVideo; false asks to play, which falls
			// through to the download screen when no local copy exists.
			holder.videoIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 播放/下载按钮统一处理
					presenter.playVideo(false);
				}
			});

			//图片显示
		} else { // 图片
			holder.photoView.setVisibility(View.VISIBLE);
			holder.videoThumb.setVisibility(View.GONE);
			holder.videoIcon.setVisibility(View.GONE);
			holder.photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick();
				}
			});

			String pic = presenter.pics.get(position);
			// Chat pictures are read from presenter.chatPics at the same position, not from pics.
			if (presenter.fromChat) {
				loadShowBean(holder.photoView, holder.loadingLayout, position);
			} else {
				// An existing local path is shown directly as a file URI without the listener, so
				// loadedStates is not set for this page and isLoaded returns false.
				if (!TextUtils.isEmpty(pic) && FileUtils.fileExists(pic)) {
					// 判断是否存在本地，如何存在直接判断
					pic = UriUtils.toUriString(pic);
					imageLoader.displayImageWithOptions(pic, holder.photoView, displayOptions);
					pb.setVisibility(View.GONE);
				} else {
					String picUrl = "";
					if (presenter.memoryBean != null && presenter.memoryBean.pics != null) {
						picUrl = presenter.memoryBean.pics.get(position);
					} else {
						if (pic != null && pic.startsWith("http://")) {
							picUrl = ImageUrlUtil.appendTimelineSuffix(pic);
						} else {
							picUrl = null;
						}
					}
					if (!TextUtils.isEmpty(picUrl)) {
						imageLoader.displayImage(picUrl, image);
					}
					// The full picture is requested with pic itself, not with the preview URL.
					loadPicture(pic, holder, listener);
				}
			}
		}
		AppLogger.logWarn("instantiateItem(),position=" + position + ",pic=" + presenter.pics.get(position));
		container.addView(imageLayout);
		return imageLayout;
	}

	/**
	 * Shows a cached copy at once when the loader's cache file for url exists. Otherwise it loads
	 * url with the original suffix through the page listener and offers a button that fetches url
	 * into the cache on demand.
	 */
	private void loadPicture(final String url, final PageViewHolder holder, ImageLoadListener listener) {
		if (ImageLoadHelper.getCacheFile(url).exists()) {
			ImageLoadHelper.loadCachedImage(url, holder.photoView, null);
			holder.smallImage.setVisibility(View.GONE);
			holder.loadingLayout.setProgressVisible(false);
			holder.seeOriginalButton.setVisibility(View.GONE);
		} else {
			imageLoader.displayImageWithOptionsAndListener(ImageUrlUtil.appendOriginalSuffix(url), holder.photoView, displayOptions, listener);
			holder.seeOriginalButton.setVisibility(View.VISIBLE);
			holder.seeOriginalButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled while the request runs so repeated taps do not start parallel
					// loads; onError re-enables it and restores its label.
					holder.seeOriginalButton.setEnabled(false);
					holder.loadingLayout.setProgressVisible(true);
					ImageLoadHelper.loadCachedImage(url, holder.photoView, new BitmapCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							holder.seeOriginalButton.setEnabled(true);
							holder.seeOriginalButton.setText(com.ralvodor.wallet.R.string.bm_bigimage_see_original);
							holder.loadingLayout.setProgressVisible(false);
							holder.smallImage.setVisibility(View.VISIBLE);
						}

						@Override
						public void onResponse(Bitmap response, int id) {
							holder.seeOriginalButton.setVisibility(View.GONE);
							holder.loadingLayout.setProgressVisible(false);
							holder.photoView.setImageBitmap(response);
							holder.smallImage.setVisibility(View.GONE);
						}

						@Override
						public void inProgress(float progress, long total, int id) {
							// progress is a fraction turned into a whole percent on the button:
							// 0.456 becomes 45 and shows "45%".
							int p = (int) (progress * 100);
							holder.seeOriginalButton.setText(String.format("%d%%", p));
						}
					});
				}
			});
		}
	}

	/**
	 * Taps on either page type go to the presenter, which passes them on to the view.
	 */
	private void onItemClick() {
		presenter.onImageClick();
	}

	private class PageViewHolder {
		PhotoView photoView; // 大图
		ProgressLayout loadingLayout; // 大图加载进度
		RelativeLayout videoLayout;// 视频版图片布局
		ImageView videoThumb; //视频版小图
		View videoIcon; // 视频版小图播放按钮
		RelativeLayout playLayout; // 视频版播放布局
		TextView videoLength; // 视频版时长
		TextView videoSize; // 视频版大小
		TextView seeOriginalButton;
		ImageView smallImage;
	}

	/**
	 * Prefers an existing local file, taken from ImageCache when present and otherwise decoded by
	 * LocalImageLoadTask with the sizes 640 and 960. Without one it uses RemoteImageLoadTask with
	 * the remote, local and thumbnail paths, and a placeholder drawable when there is no remote
	 * URL.
	 */
	private void loadShowBean(PhotoView image, ProgressLayout pb, int position) {
		ImageShowBean item = presenter.chatPics.get(position);

		String localPath = item.localUrl;
		String remote = item.remoteUrl;
		String thumb = item.thumbnailUrl;
		AppLogger.logVerbose((Object) ("item=" + item));
		if (localPath != null && new File(localPath).exists()) {
			pb.setVisibility(View.GONE);
			Bitmap bitmap = ImageCache.getInstance().get(localPath);
			if (bitmap == null) {
				new LocalImageLoadTask(context, localPath, image, pb, 640, 960).execute();
			} else {
				image.setImageBitmap(bitmap);
			}
		} else if (remote != null) {
			// The cast requires the adapter to be built with an Activity context.
			new RemoteImageLoadTask((Activity) context, remote, localPath, thumb, image, pb).execute();
		} else {
			image.setImageResource(com.ralvodor.wallet.R.drawable.all_noimg);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the page view is removed; the per-position maps keep their entries.
		container.removeView((View) object);
	}

	/**
	 * True only when a bitmap was delivered for that position since its last load started; unknown
	 * positions and failed loads give false.
	 */
	public boolean isLoaded(int viewpagerCurrentItem) {
		Boolean value = loadedStates.get(Integer.valueOf(viewpagerCurrentItem));
		if (value != null && value.booleanValue()) {
			return true;
		}
		return false;
	}

	/**
	 * Gives 0 for a position with no recorded bitmap; handleReply checks isLoaded before calling
	 * this.
	 */
	public int getBitmapWidth(int viewpagerCurrentItem) {
		Integer result = bitmapWidths.get(viewpagerCurrentItem);
		return result == null ? 0 : result.intValue();
	}

	public int getBitmapHeight(int viewpagerCurrentItem) {
		Integer result = bitmapHeights.get(viewpagerCurrentItem);
		return result == null ? 0 : result.intValue();
	}
}
