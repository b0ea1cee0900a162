/*
 * Runs a full-screen guide that pairs a swipeable page set with a background video for each page,
 * a row of indicator dots and a confirm button. Subclasses supply the raw video ids and an
 * optional top image id. onCreate builds the pager, the dots and the listeners from these, and
 * each page selection moves the dot, swaps the video and shows or hides the button. Playback
 * restarts in onResume and stops in onStop or on a button click. When no video ids are given,
 * setup ends right after the views are looked up, and onResume plays nothing.
 */
package com.ralvodor.module.guide;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvodor.crash.CrashReporter;
import com.ralvodor.module.guide.adapter.GuideAdapter;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.view.BLVideoView;

/**
 * 引导页
 */
public abstract class AppGuideActivity extends Activity implements View.OnClickListener {
	/**
	 * Raw resource ids of the videos, one per guide page; a null or empty result stops the guide
	 * setup.
	 */
	protected abstract int[] getVideoResIds();

	/**
	 * Drawable id for the top image; zero or less means no image is set and the image is not
	 * moved.
	 */
	protected abstract int getTopImageResId();

	private ViewPager viewPager;

	private ImageView[] indicatorImages;

	private LinearLayout indicatorLayout;
	private View okButton;

	private BLVideoView videoView;
	private GuideAdapter guideAdapter;
	private int[] videoResIds;
	/**
	 * Per-page array sized to the video count and filled with zeros; it is handed to the adapter
	 * and sets both the page count and the dot count.
	 */
	private int[] pageStates;
	private int topImageResId;

	/**
	 * Index of the selected page; onResume replays the video at this index.
	 */
	private int currentPage = 0;
	private ImageView topImage;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.bm_activity_app_guide);

		indicatorLayout = (LinearLayout) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		videoView = (BLVideoView) findViewById(R.id.video_view);
		topImage = (ImageView) findViewById(R.id.iv_top);
		okButton = (View) findViewById(R.id.btn_ok);
		videoResIds = getVideoResIds();
		// Returning here means the adapter, dots, listeners and button setup never run.
		if (videoResIds == null || videoResIds.length <= 0) {
			return;
		}
		pageStates = new int[videoResIds.length];
		for (int i = 0; i < videoResIds.length; i++) {
			pageStates[i] = 0;
		}
		topImageResId = getTopImageResId();
		if (topImageResId > 0) {
			topImage.setImageResource(topImageResId);
			moveTopImage();
		}

		initOkButton();

		guideAdapter = new GuideAdapter(this, pageStates);

		viewPager.setAdapter(guideAdapter);
		viewPager.setCurrentItem(currentPage);
		// On first creation currentPage is 0, so the first video is sized and played directly
		// instead of through the page listener.
		if (currentPage == 0) {
			adjustVideoSize();
			// The video URI is built from the package name and the raw resource id.
			videoView.playVideo("android.resource://" + getPackageName() + "/" + videoResIds[0]);
		}
		initIndicator();
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Any failure while switching pages is reported to CrashReporter instead of
				// escaping the pager callback.
				try {
					updateIndicator(position);
					currentPage = position;
					playVideoAt(currentPage);
					videoView.start();
					// The button is visible only while the page at index 3 is selected.
					if (position == 3) {
						okButton.setVisibility(View.VISIBLE);
					} else {
						okButton.setVisibility(View.INVISIBLE);
					}
				} catch (Throwable throwable) {
					CrashReporter.report(throwable);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		okButton.setOnClickListener(this);
	}

	/**
	 * Only sets the URI; callers start playback afterwards, as onPageSelected and onResume do.
	 */
	private void playVideoAt(int index) {
		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + videoResIds[index]));
	}

	/**
	 * Adds one dot per page. The first starts yellow and the others white with a 20-pixel left
	 * margin, and the whole row is then shifted 263dp down.
	 */
	private void initIndicator() {
		indicatorImages = new ImageView[pageStates.length];
		for (int i = 0; i < pageStates.length; i++) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View v = inflater.inflate(R.layout.bm_app_guide_indicator_image, null);
			View item = v.findViewById(R.id.indicator_image);
			item.setBackgroundResource(R.drawable.bm_shape_app_guide_point_yellow);

			ImageView imageView = new ImageView(this);
			indicatorImages[i] = imageView;
			if (i == 0) {
				indicatorImages[i].setBackgroundResource(R.drawable.bm_shape_app_guide_point_yellow);
			} else {
				indicatorImages[i].setBackgroundResource(R.drawable.bm_shape_app_guide_point_white);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(20, 0, 0, 0);
				indicatorImages[i].setLayoutParams(layoutParams);
			}
			indicatorLayout.addView(indicatorImages[i]);
		}

		indicatorLayout.setTranslationY(DensityUtil.dip2px(this, 263));
	}

	/**
	 * Makes the dot at currentPosition modulo the page count yellow and every other dot white;
	 * with four pages, position 5 selects dot 1.
	 */
	private void updateIndicator(int currentPosition) {
		int position = currentPosition % pageStates.length;
		for (int i = 0; i < pageStates.length; i++) {
			indicatorImages[i].setBackgroundResource(R.drawable.bm_shape_app_guide_point_yellow);
			if (position != i) {
				indicatorImages[i].setBackgroundResource(R.drawable.bm_shape_app_guide_point_white);
			}
		}
	}

	/**
	 * Empty override, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Stops the video; subclasses override this to choose where the button leads.
	 */
	@Override
	public void onClick(View v) {
		videoView.stopPlayback();
	}

	@Override
	protected void onStop() {
		super.onStop();
		videoView.stopPlayback();
	}


	/**
	 * Sizes the video to the full display width at a 9:16 portrait ratio; a display 1080 pixels
	 * wide gives a height of 1080 * 16 / 9 = 1920.
	 */
	private void adjustVideoSize() {
		int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		int displayHeight = getWindowManager().getDefaultDisplay().getHeight();

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
		layoutParams.width = displayWidth;
		layoutParams.height = displayWidth * 16 / 9;
		videoView.setLayoutParams(layoutParams);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Same guard as in onCreate, so nothing plays when no videos were supplied.
		if (videoResIds == null || videoResIds.length <= 0) {
			return;
		}
		playVideoAt(currentPage);
		videoView.start();
	}

	/**
	 * Shifts the top image 220dp upward.
	 */
	private void moveTopImage() {
		topImage.setTranslationY(-DensityUtil.dip2px(this, 220));
	}

	/**
	 * Moves the button 211dp down and hides it until the page at index 3 is selected.
	 */
	private void initOkButton() {
		okButton.setTranslationY(DensityUtil.dip2px(this, 211));
		okButton.setVisibility(View.INVISIBLE);
	}
}
