/*
 * Full-screen video player screen. loadLayout inflates the layout, sizes the player to the screen,
 * registers the callback, reads the "pathVideo" and "isOnLine" intent extras and starts playback
 * with the controller disabled. Playback pauses in onPause and restarts in onResume. Completion
 * and close requests both go through onBackPressed, which releases the player, restores portrait
 * and finishes. The fullscreen toggle flips the requested orientation and tells the player the
 * matching page type.
 */
package com.ralvodor.video.player;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;

import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DensityUtil;

public class BabyVideoPlayActivity extends FrameBaseActivity implements View.OnClickListener {

	private BabyVideoPlayer videoPlayer;
	/**
	 * Static, so all instances share one value, overwritten by each loadLayout with that intent's
	 * "isOnLine" extra.
	 */
	public static boolean isOnLinePlay;

	@Override
	public void onClick(View v) {

	}

	private final BabyVideoPlayer.PlayerCallback playerListener = new BabyVideoPlayer.PlayerCallback() {

		@Override
		public void onPlaybackCompleted() {
			onBackPressed();
		}

		@Override
		public void onFullscreenToggled() {
			// Decides by the requested orientation, not the actual one, so any other value, such
			// as unspecified, switches to landscape.
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				videoPlayer.setPageType(BabyMediaController.PageType.SHRINK);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				videoPlayer.setPageType(BabyMediaController.PageType.EXPAND);
			}
		}

		@Override
		public void onCloseRequested() {
			onBackPressed();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dereferenced without a null check, so this expects loadLayout to have assigned the
		// player.
		videoPlayer.release();
	}


	public void playerStart(final String url, boolean isOnLine){
		videoPlayer.setVisibility(View.VISIBLE);
		videoPlayer.setControllerEnabled(false);
		videoPlayer.playVideo(url, isOnLine);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The guard skips resizing while videoPlayer is still unassigned, since adjustPlayerSize
		// dereferences it.
		if (videoPlayer != null) {
			adjustPlayerSize();
		}
	}


	/**
	 * Switches the window to fullscreen and sizes the player from the screen dimensions.
	 */
	private void adjustPlayerSize() {

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().getDecorView().invalidate();

		float screenHeight = DensityUtil.getScreenHeight(this);
		float screenWidth = DensityUtil.getScreenWidth(this);

        AppLogger.logError("VideoPlayer","========>"+"w"+screenWidth+"h"+screenHeight);

		// Mutates the existing layout params, truncating the float screen sizes to whole pixels.
		videoPlayer.getLayoutParams().height = ((int) (screenHeight ));
		videoPlayer.getLayoutParams().width = ((int) (screenWidth ));

	}

	@Override
	protected void loadLayout() {
		isSetStatusBar = false;
		setContentView(R.layout.player_video_layout);

		videoPlayer = (BabyVideoPlayer)findViewById(R.id.video_player_item_1);

		// Must come after videoPlayer is assigned, because adjustPlayerSize reads its layout
		// params.
		adjustPlayerSize();

		videoPlayer.setCallback(playerListener);

		String pathVideo = getIntent().getStringExtra("pathVideo");
		// A missing extra defaults to offline playback, and a missing "pathVideo" passes null to
		// playerStart.
		boolean isOnLine = getIntent().getBooleanExtra("isOnLine", false);
		isOnLinePlay = isOnLine;
		 AppLogger.logError("VideoPlayer","====>"+pathVideo+isOnLine);
		playerStart(pathVideo, isOnLine);
	}

	@Override
	protected void findViewById() {
		mSwipeBackLayout.setEnableGesture(false);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processBiz() {

	}

	@Override
	public void refresh(Object... params) {

	}

	/**
	 * Acts only when landscape was requested, and the null check lets it run before the player
	 * exists.
	 */
	private void exitLandscape() {
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (videoPlayer != null) {
				videoPlayer.setPageType(BabyMediaController.PageType.SHRINK);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		videoPlayer.pausePlayback(true);
	}


	@Override
	protected void onResume() {
		super.onResume();
		videoPlayer.startPlayback();
	}

	@Override
	public void onBackPressed() {
		if(videoPlayer != null){
			videoPlayer.release();
		}
		exitLandscape();
		finish();
	}

}
