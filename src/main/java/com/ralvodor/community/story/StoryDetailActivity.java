/*
 * Hosts the detail screen for one story: it reads the story and album ids from the launching
 * Intent, creates a StoryPlayer, then starts and binds AudioService. Only after the binding
 * connects does it attach the service to the player and load the story. Player events come back
 * through StoryPlayer.PlayerListener and update StoryPlayerView and the title bar. Taps on
 * StoryPlayerView arrive through its own PlayerListener and become StoryPlayer calls. The app-wide
 * SleepScheduler singleton is shared: this screen registers a tick listener for its countdown
 * label and removes it in onDestroy. Subclasses decide what the more, comment and share actions
 * do.
 */
package com.ralvodor.community.story;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.community.R;
import com.ralvodor.sharelibrary.audio.AudioService;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.community.MusicStoryBean.MusicStory;
import com.ralvodor.util.EventTracker;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.util.DateUtils;
import com.ralvodor.util.FileSizeUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.util.HashMap;
import java.util.Locale;

/**
 * Abstract detail screen for one story. It owns a StoryPlayer, binds to AudioService and relays
 * player-view and sleep-timer events. Subclasses supply the more, comment and share actions.
 */
public abstract class StoryDetailActivity extends ModuleBaseActivity {
    /**
     * Assigned in initData; every callback that reaches it, including the share button, relies on
     * initData having run first.
     */
    protected StoryPlayer playlist;
    protected CusRelativeLayout rootLayout;
    /**
     * Passed unchanged to each loadStory call, including the one made by a retry.
     */
    long storyId;
    /**
     * Kept so onReloadRequested can call onNext(false) on the same handler the view uses for its
     * buttons.
     */
    protected StoryPlayerView.PlayerListener playerListener;
    StoryPlayerView playerView;
    ServiceConnection serviceConnection;
    /**
     * Set only in onServiceConnected and cleared in unbindAudioService; null means there is no
     * live binding to release.
     */
    AudioService audioService;
    /**
     * True from the bindService call until onServiceConnected runs, so ensureServiceBound does not
     * issue a second bind while one is pending.
     */
    boolean binding = false;
    /**
     * Held so onDestroy can remove exactly this listener from the SleepScheduler singleton.
     */
    SleepScheduler.SchedulerTickListener timerListener;
    long albumId;
    protected StoryPlayer.PlayerListener playlistListener;

    @Override protected void initParams() {
        setContentView(R.layout.bm_community_story_activity_detail);
    }

    public static final String INTENT_STORY = "INTENT_STORY";
    public static final String INTENT_ALBUM = "INTENT_ALBUM";

    @Override protected void initViews() {
        rootLayout = (CusRelativeLayout) findViewById(R.id.container);
        playerView = (StoryPlayerView) findViewById(R.id.storyPlayerView);
        // Clears the title background so the title bar does not cover what is drawn behind it
        // under the transparent bar.
        rootLayout.titleView.setBackgroundDrawable(null);
        setUseTransparentBar(rootLayout.titleView);
    }

    @Override protected void initListeners() {
        ViewHelper.from(rootView).setOnClickListener(R.id.tv_more, this);
        // Each tick shows the remaining seconds, formatted, on the player; at zero or below it
        // shows the close-scheduler label instead.
        SleepScheduler.getInstance().addTickListener(timerListener = new SleepScheduler.SchedulerTickListener() {
            @Override public void onTick(int leftSeconds) {
                if (playerView != null) {
                    playerView.setSchedulerText(
                            leftSeconds > 0 ? DateUtils.formatDuration(leftSeconds) :
                                    getString(R.string.bm_community_close_scheduler));
                }
            }
        });
    }

    @Override protected void initData() {
        rootLayout.bottomLine.setVisibility(View.GONE);
        rootLayout.backButtonView.setVisibility(View.VISIBLE);
        rootLayout.backButtonView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
        rootLayout.rightButton.setVisibility(View.VISIBLE);
        rootLayout.rightButton.setText(R.string.share);
        rootLayout.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Reads the current story at click time rather than at setup, so the share follows
                // whatever is playing.
                onShareStory(StoryDetailActivity.this.playlist.getCurrentStory());
            }
        });
        // A missing extra yields 0 for either id.
        storyId = getIntent().getLongExtra(INTENT_STORY, 0);
        albumId = getIntent().getLongExtra(INTENT_ALBUM, 0);

        playlist = new StoryPlayer();
        playlist.setListener(playlistListener = new StoryPlayer.PlayerListener() {
            @Override public void onCommentRequested() {
                // Builds a confirmation dialog that quotes the story's media size. Confirming
                // dismisses the player's wifi prompt, toggles playback and closes the dialog; the
                // left button only closes it.
                MusicStory story = playlist.getCurrentStory();
                int size = (story == null ? 0 : story.mediaSize);
                // 小于 1MB 时按 1MB 提示
                if (size > 0 && size < 1048576) {
                    // For example, a mediaSize of 300000 is raised to 1048576 before formatting,
                    // and 5000000 is kept as is. A size of 0, or a null story, skips the size and
                    // uses the plain message below.
                    size = 1048576;
                }
                Context context = StoryDetailActivity.this;
                DialogConfirmBean bean = new DialogConfirmBean();

                if (size == 0) {
                    bean.mContent = context.getString(R.string.bm_community_story_detail_no_wifi);
                } else {
                    bean.mContent = context
                            .getString(R.string.bm_community_story_detail_no_wifi_2, FileSizeUtil.getInstance().formatSize(size));
                }
                bean.mTitle = context.getString(R.string.tip);
                final ConfirmDialog dialog = new ConfirmDialog(context, bean);
                dialog.rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        playlist.dismissWifiConfirm();
                        playlist.togglePlayback();
                        dialog.dismiss();
                    }
                });
                dialog.leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }

            @Override public void onPrepare() {
                // Playback is toggled automatically once the player reports it is prepared.
                playlist.togglePlayback();
            }

            @Override public void onLoadFailed() {
                showRetry();
            }

            @Override
            public void onStoryChanged(MusicStory current, MusicStory last) {
                playerView.onTitleChanged(last != null ? last.title : null);
                // columnType 0 picks the second title string; any other value, or a null story,
                // picks the first.
                rootLayout.titleTextView.setText(current != null && current.columnType == 0 ?
                        getString(R.string.bm_community_story_detail_title2) :
                        getString(R.string.bm_community_story_detail_title)
                );
                playerView.showStory(current);
                // Dark only for columnType 1, so columnType 0 and a null story get lightColor.
                // This is the same rule StoryPlayerView.showStory applies before reporting through
                // onTintChanged.
                int tintColor = (current != null && current.columnType == 1 ? StoryPlayerView.darkColor
                        : StoryPlayerView.lightColor);
                rootLayout.titleTextView.setTextColor(tintColor);
                rootLayout.leftTextFont.setTextColor(tintColor);
                rootLayout.rightButton.setTextColor(tintColor);

                // 同时停用预约关闭
                if (current != null && current.columnType != 0) {
                    // StoryPlayerView shows the scheduler controls only for columnType 0, so for
                    // other columns the countdown and its custom label are cleared rather than
                    // left running unseen.
                    SleepScheduler.getInstance().reset();
                    SleepScheduler.getInstance().setCustomText(null);
                }
            }

            @Override
            public void onPlaying() {
                playerView.playAnimation();
            }

            @Override public void onPaused() {
                playerView.pauseAnimation();
            }

            @Override public void onBuffering() {
                playerView.pauseAnimation();
                ToastUtils.showToastRes(StoryDetailActivity.this, R.string.bm_community_story_detail_play_failed);
            }

            @Override public void onStopped() {
                // After playback stops, the service binding is released; ensureServiceBound starts
                // and binds the service again on the next control tap.
                playerView.pauseAnimation();
                handleNotificationIntent();
                unbindAudioService();
            }

            @Override public void onReloadRequested() {
                // Handled as an automatic next: onNext(false) ends up calling playNext(true).
                playerView.pauseAnimation();
                handleNotificationIntent();
                if (playerListener != null) {
                    playerListener.onNext(false);
                }
            }

            @Override public void onProgress(int current, int duration) {
                // 如果设置了定时器
                if (SleepScheduler.getInstance().isArmed()) {
                    // Converts the millisecond gap to whole seconds: a duration of 180000 and
                    // current of 60500 give 119. With 999 ms or less left the result is 0, and the
                    // close label is shown.
                    int last = (duration - current) / 1000;
                    String text = (last > 0 ? DateUtils.formatDuration(last) :
                            getString(R.string.bm_community_close_scheduler));
                    playerView.setSchedulerText(text);
                }
            }

            @Override public void onStoryLoaded(MusicStory story) {}

            @Override public void onPlayEnded() {}

            @Override public void onStoryUpdated(MusicStory musicStory) {}

            @Override
            public void onProgressDragStart() {

            }
        });
        serviceConnection = new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder binder) {
                // The service is attached before loadStory so the player has it when loading
                // begins. Clearing binding afterwards lets ensureServiceBound act again.
                audioService = ((AudioService.LocalBinder) binder).getService();
                playlist.attachService(audioService);
                playlist.loadStory(storyId, albumId);
                binding = false;
            }

            @Override public void onServiceDisconnected(ComponentName name) {
            }
        };
        // Starting the service before binding keeps it alive after this screen unbinds, which a
        // bind alone would not do.
        startAudioService();
        bindAudioService();
        playerView.setListener(playerListener = new StoryPlayerView.PlayerListener() {
            // isPlaying is the view's own flag at tap time; it is only reported, and
            // togglePlayback decides the new state.
            @Override public void onPlayPause(boolean isPlaying) {
                ensureServiceBound();
                playlist.reportPlayToggle(isPlaying);
                playlist.togglePlayback();
            }

            @Override public void onPrev() {
                ensureServiceBound();
                playlist.reportPreviousClick();

                // A false result from playPrevious means nothing earlier was played, so only a
                // toast appears.
                if (playlist.playPrevious()) {
                    handleNotificationIntent();
                } else {
                    ToastUtils.showToastRes(StoryDetailActivity.this, R.string.bm_community_story_detail_no_more_prev);
                }
            }

            @Override public void onNext(boolean isAuto) {
                ensureServiceBound();
                playlist.reportNextClick();

                // isAuto is inverted here: the view's next button passes true, so a tap calls
                // playNext(false), while onReloadRequested passes false and gets playNext(true).
                // The end-of-list toast appears only when the move failed and isAtEnd is true;
                // other failures stay silent.
                if (playlist.playNext(!isAuto)) {
                    handleNotificationIntent();
                } else if (playlist.isAtEnd()) {
                    ToastUtils.showToastRes(StoryDetailActivity.this, R.string.bm_community_story_detail_no_more_next);
                }
            }

            @Override public void onSeek(float pos, boolean fromUser) {
                playlist.seekTo(pos, fromUser);
                // Only seeks made by the user are reported for tracking; programmatic seeks just
                // move the position.
                if (fromUser) {
                    playlist.reportProgressChange();
                }
            }

            @Override public void onCommentClick() {
                // The comment tap is handed to the subclass through onStoryPrepared with the
                // current story, and then reported.
                onStoryPrepared(StoryDetailActivity.this.playlist.getCurrentStory());
                playlist.reportCommentClick();
            }

            @Override
            public void onTintChanged(int tintColor) {
                // Repeats the title-bar recolouring from onStoryChanged each time showStory
                // computes a new tint.
                rootLayout.titleTextView.setTextColor(tintColor);
                rootLayout.leftTextFont.setTextColor(tintColor);
                rootLayout.rightButton.setTextColor(tintColor);
            }

            @Override
            public void onSchedulerClick() {
                EventTracker.onEvent(getApplicationContext(), R.string.event_timer_switch);
                // Each tap creates a new dialog whose choices go to a new ScheduleOptionHandler.
                SchedulerDialog dialog = new SchedulerDialog(StoryDetailActivity.this);
                dialog.setOptionListener(new ScheduleOptionHandler(StoryDetailActivity.this));
                dialog.show();
            }
        });

        playlist.setListener(playlistListener);
    }

    @Override protected void onDestroy() {
        // SleepScheduler is a singleton that would otherwise keep calling into this destroyed
        // activity, so its listener is removed. Playback is then paused as a user pause and the
        // binding released. unbindAudioService does nothing if onStopped already released it.
        super.onDestroy();
        SleepScheduler.getInstance().removeTickListener(timerListener);
        playlist.clearListener(playlistListener);
        playlist.pauseByUser();
        unbindAudioService();
    }

    /**
     * Installs a retry handler on the root layout; retrying reloads with the same story and album
     * ids read in initData.
     */
    public void showRetry() {
        rootLayout.setRetryListener(new CusRelativeLayout.RetryListener() {
            @Override public void onRetry() {
                playlist.loadStory(storyId, albumId);
            }
        });
    }

    private void handleNotificationIntent() {
    }

    /**
     * Guarded by audioService rather than binding, so it only unbinds after onServiceConnected has
     * run. Nulling the field makes a second call do nothing.
     */
    private void unbindAudioService() {
        if (audioService != null) {
            unbindService(serviceConnection);
            audioService = null;
        }
    }


    /**
     * Formats milliseconds as mm:ss and adds an hh: prefix only when hours are nonzero: 3723500
     * gives 01:02:03, and 83000 gives 01:23.
     */
    private String formatTime(long time) {
        long secondCount = time / 1000;
        long hr = secondCount / 3600;
        long min = secondCount % 3600 / 60;
        long sec = secondCount % 3600 % 60;
        String hrStr = (hr != 0 ? String.format(Locale.CHINA, "%02d:", hr) : "");
        return hrStr + String.format(Locale.CHINA, "%02d:%02d", min, sec);
    }

    private void startAudioService() {
        // Uses the application context, so the started service is not tied to this activity's
        // context.
        Context context = getApplicationContext();
        context.startService(new Intent(context, AudioService.class));
    }

    private void bindAudioService() {
        binding = true;
        Intent bindIntent = new Intent();
        bindIntent.setClass(this, AudioService.class);
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns true only when no bind is pending and a service is attached. With no service and no
     * pending bind, it starts and binds again and returns false. While a bind is pending, it
     * returns false without acting.
     */
    private boolean ensureServiceBound() {
        if (!binding) {
            if (audioService == null) {
                startAudioService();
                bindAudioService();
                return false;
            }
            return true;
        }
        return false;
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        // Only the more button is routed here; it was registered in initListeners.
        if (id == R.id.tv_more) {
            onStoryMore(playlist.getCurrentStory());
        }
    }

    /**
     * Called with the story that is current when more is tapped.
     */
    protected abstract void onStoryMore(MusicStory story);

    /**
     * Called from the comment tap with the current story.
     */
    protected abstract void onStoryPrepared(MusicStory story);

    protected abstract void onShareStory(MusicStory currentStory);


    /**
     * Maps the chosen label back to an action by comparing it with five string resources, so the
     * dialog's option texts must equal those resources exactly.
     */
    private class ScheduleOptionHandler implements SchedulerDialog.OptionListener {
        private final Context context;

        public ScheduleOptionHandler(Context context) {
            this.context = context;
        }

        private void recordScheduleOption(int optionId) {
            HashMap<String, String> params = new HashMap<>();
            params.put("optionid", String.valueOf(optionId));
            EventTracker.onEvent(context, R.string.event_time_options, params);
        }

        @Override public void onOptionSelected(String text) {
            // The label and custom text are set before matching, so an unrecognised text still
            // updates them while starting no timer and logging no event.
            playerView.setSchedulerText(getString(R.string.bm_community_close_scheduler));
            SleepScheduler.getInstance().setCustomText(text);

            // The options map to tracking ids 0 to 4. The first resets, the next three start
            // timers of 900, 1800 and 3600 seconds, and the last calls arm() instead of a fixed
            // countdown.
            if (context.getString(R.string.bm_community_story_scheduler1).equals(text)) {
                recordScheduleOption(0);
                SleepScheduler.getInstance().reset();
            } else if (context.getString(R.string.bm_community_story_scheduler2).equals(text)) {
                recordScheduleOption(1);
                SleepScheduler.getInstance().startTimer(15 * 60);
            } else if (context.getString(R.string.bm_community_story_scheduler3).equals(text)) {
                recordScheduleOption(2);
                SleepScheduler.getInstance().startTimer(30 * 60);
            } else if (context.getString(R.string.bm_community_story_scheduler4).equals(text)) {
                recordScheduleOption(3);
                SleepScheduler.getInstance().startTimer(60 * 60);
            } else if (context.getString(R.string.bm_community_story_scheduler5).equals(text)) {
                recordScheduleOption(4);
                SleepScheduler.getInstance().arm();
            }
        }
    }
}
