/*
 * Plays one video, either a local file from the "path" extra or a remote URL from a parcelled
 * bean, on a SurfaceView with a play overlay that toggles on tap. The surface callback drives the
 * player's life: surfaceCreated calls show() to build and asynchronously prepare a MediaPlayer,
 * and surfaceDestroyed releases it. The shared flags paused and loading, together with the
 * overlay's visibility, decide whether a tap, the back key or onPause pauses or resumes. play()
 * starts the player and kicks off an 800 ms progress loop that stops once paused turns true. When
 * entered from recording, retake and use buttons either return to the recorder or pass the file on
 * to publishing or to an event bus.
 */
package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.Image;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.VideoSelectedEvent;
import com.ralvodor.mediathum.SelectedImages;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.video.record.VideoRecordActivity;
import com.umeng.socialize.UMShareAPI;

import app.prefs.UiUtils;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

public class PlayerActivity extends Activity  implements OnErrorListener{

	private boolean fromHuati;
	private boolean canShare;
	private boolean autoStart;
	public final static int AUTOSTART = 10*1000+1;
	private Button restartButton;
	private Button useButton;
	private MediaPlayer mediaPlayer;
	private String videoPath;
	private SurfaceView surfaceView;
	private View backButton;
	private TextView timesText, totalTimeText, currentTimeText;
	/**
	 * Both values are in milliseconds; seekPosition is saved on pause, reset to 0 on completion
	 * and reapplied by onPrepared when a new player is built.
	 */
	private int duration = 0, seekPosition = 0;
	private View playOverlay;													//播放控制
	private SurfaceHolder surfaceHolder;
	/**
	 * True means the next play() call must actually start the player; overlay hidden plus paused
	 * false is how the handlers recognise "currently playing".
	 */
	private boolean paused = false;	
	private boolean isRecordEnter = false;
	
	private ClassChatDetailBean bean;
	private boolean hasBean=false;
	TextView loadingText;
	/**
	 * Set while a remote video is preparing so that taps on the surface are ignored until
	 * onPrepared clears it.
	 */
	private boolean loading = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideSystemUi();
		setContentView(R.layout.activity_player);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		videoPath = getIntent().getStringExtra("path");
		isRecordEnter = getIntent().getBooleanExtra("isRecordEnter", false);
		fromHuati=getIntent().getBooleanExtra("ishuati", false);
		canShare=getIntent().getBooleanExtra("canshare", false);
		autoStart=getIntent().getBooleanExtra("autostart", false);
		bean=getIntent().getParcelableExtra("bean");
		// A bean switches the data source to its video_url and makes onPrepared start playback
		// without a tap.
		if(bean!=null)
			hasBean=true;
		playOverlay = findViewById(R.id.play);
		playOverlay.setOnClickListener(new ClickHandler());
		totalTimeText = (TextView)findViewById(R.id.total_time);
		currentTimeText = (TextView)findViewById(R.id.current_time);
		timesText = (TextView)findViewById(R.id.times);
		backButton = findViewById(R.id.img_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new ClickHandler());
		if( isRecordEnter ){
			 findViewById(R.id.tab).setVisibility(View.VISIBLE);
		}
		restartButton = (Button)findViewById(R.id.restart);
		restartButton.setOnClickListener(new ClickHandler());
		useButton = (Button)findViewById(R.id.use);
		useButton.setOnClickListener(new ClickHandler());
		loadingText=(TextView) findViewById(R.id.loading);
		//是否需要加载视频
		if(hasBean) {
			loadingText.setText("正在加载视频...");
			loadingText.setVisibility(View.VISIBLE);
			// Hiding the overlay and setting loading keeps the user from toggling playback before
			// the remote stream is prepared.
			loading=true;
			playOverlay.setVisibility(View.GONE);
		}
		if(autoStart) {
			playOverlay.setVisibility(View.GONE);
		}
		if( !isRecordEnter ){
			restartButton.setVisibility(View.GONE);
			useButton.setVisibility(View.GONE);
		}
		getIntent().getStringExtra("video_definition");
		
		surfaceView = (SurfaceView)this.findViewById(R.id.play_view);
		surfaceView.setFocusable(false);
		// Taps toggle playback: overlay hidden and not paused means playing, so show the overlay
		// and pause; any other state hides it and plays. Returning false leaves the touch
		// unconsumed.
		surfaceView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!loading) {
					if (View.GONE == playOverlay.getVisibility() && !paused ){
						playOverlay.setVisibility(View.VISIBLE);
						pasueVideo();
					}else{
						playOverlay.setVisibility(View.GONE);
						play();
					}
				}
				
				return false;
			}
		});
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Releasing here and rebuilding in surfaceCreated means a returning surface gets a
				// fresh player that resumes from seekPosition.
				if( mediaPlayer != null ){
					mediaPlayer.release();
					mediaPlayer = null;
				}
				surfaceHolder = null;
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				surfaceHolder = holder;
				show();
				// The 500 ms delay gives show() time to begin; paused is forced true so play()
				// really calls start().
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(autoStart) {
							paused=true;
							playOverlay.setVisibility(View.GONE);
							play();

						}
					}
				}, 500);
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
			}
		});
	}
	
	/**
	 * One instance is attached to each button and dispatches on the clicked view's id.
	 */
	private final class ClickHandler implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.play:
				if( View.GONE == playOverlay.getVisibility() && !paused ){
					playOverlay.setVisibility(View.VISIBLE);
					pasueVideo();
				}else{
					playOverlay.setVisibility(View.GONE);
					play();
				}
				break;
			case R.id.img_back:
				if( View.GONE == playOverlay.getVisibility() && !paused ){
					playOverlay.setVisibility(View.VISIBLE);
					pasueVideo();
				}
				relaseMedioPlayer();
				finish();
				break;
			// Reuses the incoming intent, keeping its extras, redirected to the recorder with the
			// current path.
			case R.id.restart:
				restartButton.setFocusable(false);
				Intent intent = getIntent();
				intent.setClass( PlayerActivity.this , VideoRecordActivity.class);
				intent.putExtra("path", videoPath);
				ActivityLauncher.startActivityAndFinish(PlayerActivity.this,intent);
				break;

			case R.id.use:
				//友盟统计
				if( View.GONE == playOverlay.getVisibility() && !paused ){
					playOverlay.setVisibility(View.VISIBLE);
					// The analytics event is logged only when the video was playing at the moment
					// Use was tapped.
					UmengUtils.onEvent(PlayerActivity.this, getString(R.string.event_click_take_video_use));
					pasueVideo();
				}
				//更新数据库
				if(videoPath != null && new File(videoPath).exists()){
					// Registers the file with the media scanner only when it exists on disk.
					FileUtils.scanMediaFile(videoPath, getBaseContext() );
				}
				// With the publish marker present, the video is wrapped as a single selected Image
				// and forwarded with the original extras to the publish screen; otherwise a
				// VideoSelectedEvent carries the path to its subscribers. Both paths finish this
				// screen.
				if( getIntent().getStringExtra("INTENT_SELECT_PUBLISH") != null ){
					ArrayList<Image> selectedImages = new ArrayList<Image>();
					Image image = new Image(null, false, videoPath , "video", true);
					image.isVideo = true;
					selectedImages.add(image);
					SelectedImages.addSelected(image);
					Intent intent2 = getIntent();
					intent2.setClass( PlayerActivity.this , PublishInClassActivity.class);
					intent2.putExtra("selectImages", selectedImages);
					intent2.putExtra("isrecord", true);
					ActivityLauncher.startActivity(PlayerActivity.this,intent2);
				}else{
					EventBus.post(new VideoSelectedEvent(videoPath));
				}
				finish();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Runs after prepareAsync finishes: clears the background (0 is transparent) so video frames
	 * show, seeks to the saved position, records the real duration and marks paused so play() will
	 * start. Remote videos begin at once.
	 */
	private final class PreparedListener implements OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer player) {
			surfaceView.setBackgroundColor(0);
			player.seekTo(seekPosition);
			duration = player.getDuration();
			paused = true;
			loading = false;
			if(hasBean) {
				playOverlay.setVisibility(View.GONE);
				play();
			}
			loadingText.setVisibility(View.GONE);
		}
	}
	@Override
	public void onBackPressed() {
		if( View.GONE == playOverlay.getVisibility() && !paused ){
			playOverlay.setVisibility(View.VISIBLE);
			pasueVideo();
		}
		relaseMedioPlayer();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the share SDK so its callbacks complete.
		UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);

	}

	/**
	 * Builds a new MediaPlayer each time the surface is created. The total label first shows the
	 * file size, from bean.video_size or the file length, until play() overwrites it with the
	 * mm:ss duration.
	 */
	public void show() {
		timesText.setVisibility(View.VISIBLE);
		currentTimeText.setVisibility(View.GONE);
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					seekPosition = 0;
					// Only videos shorter than 30 minutes (1,800,000 ms) show the overlay again; a
					// 45-minute video (2,700,000 ms) ends with it hidden. Either way the video
					// rewinds to 0 and paused is set so the next tap restarts it.
					if (duration < 30 * 60 * 1000) {
						playOverlay.setVisibility(View.VISIBLE);
					}
					mediaPlayer.seekTo(seekPosition);
					currentTimeText.setText("00:00");
					paused = true;
				}
			});
			// Remote URLs get "&df=2" appended as a further query parameter.
			mediaPlayer.setDataSource(hasBean?bean.video_url+"&df=2":videoPath);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setOnPreparedListener(new PreparedListener());
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.seekTo(seekPosition);
			duration = mediaPlayer.getDuration();
			paused = true;
			int minute = duration / 1000 / 60;
			int second = duration / 1000 % 60;

			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setMinimumFractionDigits(2);
			totalTimeText.setText(format(minute) + ":" + format(second));
			totalTimeText.setText(""+UiUtils.formatFileSize(hasBean?Long.parseLong(bean.video_size):new File(videoPath).length())+"");

		}catch (IOException exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Shows the duration as mm:ss, for example 125,000 ms gives minute 2 and second 5, displayed
	 * as "02:05". start() is called only when paused.
	 */
	public void play(){
		currentTimeText.setVisibility(View.VISIBLE);
		timesText.setVisibility(View.GONE);
		int second = duration / 1000 % 60;
		int slidePosition = duration % 1000 / 10;
		int minute = duration / 1000 / 60;
		totalTimeText.setText(format(minute) + ":" + format(second ));
		if (paused) {
			if( mediaPlayer != null ){
				mediaPlayer.start();
			}
			paused = false;
		}else if(mediaPlayer != null && mediaPlayer.isPlaying() ){
			
		}
		handler.post(progressUpdater);
	}
	
	private Handler handler = new Handler();
	/**
	 * Reposts itself every 800 ms while not paused, so it stops on its own once paused is true. A
	 * position of 75,400 ms becomes 75 s and shows "01:15".
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if (!paused) {
				handler.postDelayed(this, 800);
				if( mediaPlayer != null ){
					int currentTime = mediaPlayer.getCurrentPosition();
					currentTime = currentTime / 1000;
					currentTimeText.setText(format(currentTime / 60) + ":" + format(currentTime % 60));
				}
			}
		}
	};
	
	@Override
	protected void onPause() {
		if( View.GONE == playOverlay.getVisibility() && !paused ){
			playOverlay.setVisibility(View.VISIBLE);
			pasueVideo();
		}
		super.onPause();
	}
	
	/**
	 * Pads single-digit values with a leading zero: 7 gives "07", while 12 stays "12".
	 */
	public String format(int time) {
		String timeStr = null;
		timeStr = time + "";
		if (timeStr.length() == 1)
			timeStr = 0 + timeStr;
		return timeStr;
	}
	
	/**
	 * Acts only while playing, saving the position so a rebuilt player resumes there.
	 */
	public void pasueVideo(){
		if( mediaPlayer != null ){
			if( mediaPlayer.isPlaying()){
				mediaPlayer.pause();
				seekPosition = mediaPlayer.getCurrentPosition();
				paused = true;
			}
		}
	}
	
	public void relaseMedioPlayer(){
		if( mediaPlayer != null ){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Only the unknown-plus-unsupported error pair hands the file to an external viewer as an mp4
	 * via ACTION_VIEW. Returning true marks every error as handled, so MediaPlayer does not then
	 * call the completion listener.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if(what==MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED){
			/*调用系统的播放器播放，此处MIME类型为自己使用的视频格式*/
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + videoPath), "video/mp4");
			ActivityLauncher.startActivity(PlayerActivity.this,intent);
		}
		return true;
	}


	/**
	 * The low-profile flag dims the system bars rather than hiding them; it is applied before
	 * setContentView.
	 */
	private void hideSystemUi() {
		final Window window = getWindow();
		final WindowManager.LayoutParams params = window.getAttributes();
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		window.setAttributes(params);
	}
}
