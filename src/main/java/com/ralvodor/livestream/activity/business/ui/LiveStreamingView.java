/*
 * A RelativeLayout implementing LiveStreamView for the screen shown while streaming, with a timer,
 * a record toggle, a seek bar, a status bar and a network tip line. Touches restart a 5 second
 * callback and feed a gesture detector and a pinch-scale detector; the pinch scale builds up over
 * gestures and drives the seek bar and listener.onSeek. statusBar, timer, recordText and seekBar
 * are bound only in hide(), so methods that use them need hide() to have run first. Several
 * interface methods map onto NetworkStateHelper, which keeps four network flags and picks one tip
 * text by priority.
 */
package com.ralvodor.livestream.activity.business.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.livestream.LiveStreamLauncher;
import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.business.widget.LiveStatusBar;
import com.ralvodor.livestream.activity.business.widget.LiveStreamSeekBar;
import com.ralvodor.sharelibrary.livestream.LiveStreamEventListener;
import com.ralvodor.sharelibrary.livestream.LiveStreamView;
import com.ralvodor.sharelibrary.livestream.LiveTimer;
import com.ralvodor.util.ClickUtil;
import com.facebook.rebound.Spring;

import java.util.Arrays;

public class LiveStreamingView extends RelativeLayout implements LiveStreamView {

	private LiveStatusBar statusBar;
	private LiveTimer timer;
	private LiveStreamSeekBar seekBar;
	private TextView recordText;
	private TextView tipsText;
	/**
	 * Record toggle state: true selects label index 0 and false index 1; isFullScreen returns this
	 * flag.
	 */
	private boolean playing;
	private String[] recordLabels;
	private int[] recordColors;

	private LiveStreamEventListener listener;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private NetworkStateHelper networkHelper;

	private Spring spring;
	/**
	 * Last position passed to seekTo, kept so hide() can apply it to the timer, which may not be
	 * bound yet when seekTo runs.
	 */
	private long position = 0;

	private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
		// Lives in the listener rather than per gesture, so it builds up across pinches; it is
		// clamped to [0.01, 1.0]. Example: 0.5 with factor 1.5 gives 0.75, and 0.8 with factor 2
		// gives 1.6, clamped to 1.0.
		private float scale = 1;

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			scale = scale * detector.getScaleFactor();
			scale = Math.max(0.01f, Math.min(scale, 1.0f));
			boolean handled = false;
			// Without a listener the seek bar is not moved, though scale still changes; seekBar is
			// the one bound in hide().
			if (listener != null) {
				seekBar.setProgress(scale);
				handled = listener.onSeek(scale);
			}
			return handled;
		}
	};

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Returning false marks the tap as unhandled by the gesture detector, so onTouchEvent
			// still passes the event to the scale detector.
			if (listener != null) {
				listener.dispatchTouch(e);
			}
			return false;
		}
	};

	public LiveStreamingView(Context context) {
		super(context);
		initViews();
	}

	public LiveStreamingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public LiveStreamingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
		gestureDetector = new GestureDetector(getContext(), gestureListener);
		networkHelper = new NetworkStateHelper();
		LayoutInflater.from(getContext()).inflate(R.layout.bm_live_stream_layout_streaming, this);
		tipsText = (TextView) findViewById(R.id.tv_tips);

		recordLabels = new String[] {
				getContext().getString(R.string.bm_live_stream_create_record_pause),
				getContext().getString(R.string.bm_live_stream_create_record_resume), };
		recordColors = new int[] { 0xFFFFFFFF, 0xFFFFFFFF };
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		resume();
		// Because of short-circuiting, the scale detector sees an event only when the gesture
		// detector did not handle it, and the scale detector's result decides whether the event is
		// consumed.
		return !gestureDetector.onTouchEvent(event) && scaleDetector.onTouchEvent(event);
	}

	@Override
	public String getRoomId() {
		return (timer != null ? timer.getFormattedTime() : "");
	}

	@Override
	public long getPosition() {
		return (timer != null ? timer.getTimeMillis() : 0);
	}

	@Override
	public void seekTo(long position) {
		this.position = position;
		if (timer != null) {
			timer.setTime(position);
		}
	}

	@Override
	public void show() {
		if (timer != null) {
			timer.setVisibility(VISIBLE);
		}
	}

	@Override
	public boolean isLoading() {
		return (statusBar != null && statusBar.getVisibility() == VISIBLE);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
		// Removing before posting keeps at most one pending run, so each touch pushes it 5 seconds
		// further back.
		removeCallbacks(hideControlsRunnable);
		postDelayed(hideControlsRunnable, 5000);
	}

	@Override
	public void hide() {
		// The child views are bound here rather than in initViews, and the seek and record
		// listeners are installed here, so calling hide() again rebinds them and sets the
		// listeners again.
		statusBar = (LiveStatusBar) findViewById(R.id.statusBar);
		timer = (LiveTimer) findViewById(R.id.timer);
		recordText = (TextView) findViewById(R.id.tv_record);
		seekBar = (LiveStreamSeekBar) findViewById(R.id.seekBar);

		// Applies a position stored earlier by seekTo.
		timer.setTime(position);
		recordText.setVisibility(VISIBLE);

		seekBar.setOnProgressListener(new LiveStreamSeekBar.ProgressListener() {
			@Override
			public void onProgress(float progress) {
				resume();
				listener.onSeek(progress);
			}
		});
		// Starts in the not-playing state, which shows recordLabels[1].
		setPlaying(false);

		recordText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClickUtil.isFastClick(500)) {
					return;
				}
				if (listener != null) {
					// The label shown decides the action. recordLabels[1] turns recording on, but
					// only when the context is not an Activity or
					// LiveStreamLauncher.checkLivePermissions returns true; any other label turns
					// it off.
					if (TextUtils.equals(recordText.getText().toString(), recordLabels[1])) {
						Context context = getContext();
						if (context == null || !(context instanceof Activity)
								|| LiveStreamLauncher.checkLivePermissions((Activity) context)) {
							setPlaying(true);
							listener.setFullScreen(true);
						}
					} else {
						setPlaying(false);
						listener.setFullScreen(false);
					}
				}
			}
		});
	}

	@Override
	public void setEventListener(LiveStreamEventListener listener) {
		this.listener = listener;
		// Needs hide() to have run first, since statusBar is null until then.
		statusBar.setListener(listener);
	}

	@Override
	public void setTitle(String title) {
		statusBar.setTitle(title);
	}

	@Override
	public void setPlaying(boolean playing) {
		this.playing = playing;
		// Example: playing true shows recordLabels[0] (the pause string), and false shows
		// recordLabels[1] (the resume string).
		int index = playing ? 0 : 1;
		recordText.setText(recordLabels[index]);
		recordText.setTextColor(recordColors[index]);
	}

	@Override
	public boolean isFullScreen() {
		return playing;
	}

	/**
	 * showControls and hideControls start and stop the timer, so both need hide() to have bound
	 * it.
	 */
	@Override
	public void showControls() {
		timer.start();
	}

	@Override
	public void hideControls() {
		timer.stop();
	}

	private Runnable hideControlsRunnable = new Runnable() {
		@Override
		public void run() {
			if (isLoading()) {
				pause();
			}
		}
	};

	@Override
	public boolean isShareVisible() {
		return true;
	}

	@Override
	public void setMuted(boolean isMuted) {
		// Shows the test tips view while muted and hides it otherwise; does nothing when
		// findViewById finds no such view.
		View testTipsView = findViewById(R.id.tv_test_tips);
		if (testTipsView != null) {
			testTipsView.setVisibility(isMuted ? VISIBLE : GONE);
		}
	}

	/**
	 * Tracks four network flags by index. Disconnected, mobile and wifi exclude each other, while
	 * unstable can be set alongside any of them.
	 */
	class NetworkStateHelper {

		/**
		 * Set once and never cleared, so after the first disconnect or mobile report every later
		 * wifi report is honoured.
		 */
		private boolean sticky = false;

		final int unstableState = 0;
		final int disconnectedState = 1;
		final int mobileState = 2;
		final int wifiState = 3;

		boolean[] states = new boolean[4];

		{
			Arrays.fill(states, false);
		}

		/**
		 * Picks one tip by priority: disconnected, then wifi, then mobile, then unstable. With no
		 * flag set the tip becomes INVISIBLE and keeps its space; the wifi and mobile tips also
		 * schedule clearRunnable after 5 s.
		 */
		Runnable updateTipRunnable = new Runnable() {
			@Override
			public void run() {
				if (tipsText != null) {
					if (states[disconnectedState]) {
						tipsText.setVisibility(View.VISIBLE);
						tipsText.setText(R.string.bm_live_stream_streaming_network_disconnected);
					} else if (states[wifiState]) {
						tipsText.setVisibility(VISIBLE);
						tipsText.setText(R.string.bm_live_stream_streaming_network_switch_to_wifi);
						postDelayed(clearRunnable, 5000);
					} else if (states[mobileState]) {
						tipsText.setVisibility(VISIBLE);
						tipsText.setText(R.string.bm_live_stream_streaming_network_switch_to_mobile);
						postDelayed(clearRunnable, 5000);
					} else if (states[unstableState]) {
						tipsText.setVisibility(VISIBLE);
						tipsText.setText(R.string.bm_live_stream_streaming_network_unstable);
					} else {
						tipsText.setVisibility(View.INVISIBLE);
					}
				}
			}
		};
		/**
		 * Clears only the passing wifi and mobile flags, so an unstable or disconnected flag keeps
		 * its tip after the 5 s.
		 */
		Runnable clearRunnable = new Runnable() {
			@Override
			public void run() {
				clearState(mobileState);
				clearState(wifiState);

				refresh();
			}
		};

		void setState(int state) {
			// the wifi tip is only shown once a disconnect or mobile switch has been seen
			if (!sticky && (state == disconnectedState || state == mobileState)) {
				sticky = true;
			}
			// Example: wifi before any disconnect or mobile report is dropped. Mobile sets sticky,
			// clears the other exclusive flags and shows the mobile tip, which clearRunnable
			// removes 5 s later.
			if (sticky || state != wifiState) {
				if (state != unstableState) {
					states[disconnectedState] = false;
					states[mobileState] = false;
					states[wifiState] = false;
				}
				states[state] = true;

				refresh();
			}
		}

		void clearState(int state) {
			states[state] = false;

			refresh();
		}

		void refresh() {
			// Cancels any pending auto-clear first, so a new state change restarts the 5 s wait
			// only if its own tip schedules it again. The update is posted rather than run
			// directly.
			removeCallbacks(clearRunnable);
			post(updateTipRunnable);
		}
	}

	/**
	 * showShare and showError set and clear unstable; enterFullScreen and exitFullScreen set and
	 * clear disconnected; release reports mobile and retry reports wifi.
	 */
	@Override
	public void showShare() {
		networkHelper.setState(networkHelper.unstableState);
	}

	@Override
	public void showError() {
		networkHelper.clearState(networkHelper.unstableState);
	}

	@Override
	public void setCoverUrl(String url) {
	}

	@Override
	public void enterFullScreen() {
		networkHelper.setState(networkHelper.disconnectedState);
	}

	@Override
	public void exitFullScreen() {
		networkHelper.clearState(networkHelper.disconnectedState);
	}

	@Override
	public void release() {
		networkHelper.setState(networkHelper.mobileState);
	}

	@Override
	public void retry() {
		networkHelper.setState(networkHelper.wifiState);
	}

	@Override
	public void setSubtitle(String subtitle) {
		// The streaming screen shows no subtitle line.
	}
}
