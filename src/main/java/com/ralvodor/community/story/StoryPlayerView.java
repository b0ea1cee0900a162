/*
 * Inflates the story player layout and turns taps on its controls into PlayerListener calls. The
 * hosting screen drives it back through showStory, playAnimation, pauseAnimation and
 * setSchedulerText. showStory picks a tint from the story's columnType, applies it to text, icons
 * and the cover mask, and reports it through onTintChanged. The playing flag set by playAnimation
 * and pauseAnimation is what the play/pause tap reports. That flag also gates the cover rotation,
 * so the angle only advances while playing.
 */
package com.ralvodor.community.story;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.community.R;
import com.ralvodor.sharelibrary.bean.community.MusicStoryBean.MusicStory;
import com.ralvodor.view.CircleImageView;
import com.lantemex.ImageLoadHelper;

public class StoryPlayerView extends RelativeLayout {
    /**
     * Null-checked on every tap, so the controls do nothing until setListener is called.
     */
    PlayerListener listener;
    private CircleImageView coverView;
    private ImageView playPauseView, prevView, nextView, arrowView, timeView;
    private TextView titleView, contentView, commentView, moreView;
    private TextView schedulerView;
    private ImageView backgroundView;
    private boolean playing = false, flagUnused = false;
    /**
     * Last applied rotation as a fraction of a full turn; startRotation resumes from it.
     */
    private float rotation;
    private ValueAnimator rotationAnimator;
    private int tintColor;

    public StoryPlayerView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public StoryPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StoryPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Static and public; the activity reads the same values to colour its title bar.
     */
    public static int lightColor = 0xffffffff, darkColor = 0xff333333;

    {
        // The instance initializer runs before each constructor's initViews, so the tint stays
        // dark until the first showStory.
        tintColor = darkColor;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.bm_community_story_layout_player, this);
        playPauseView = findViewById(R.id.iv_playpause);
        prevView = findViewById(R.id.iv_prev);
        nextView = findViewById(R.id.iv_next);
        arrowView = findViewById(R.id.iv_arrow);
        coverView = findViewById(R.id.iv_cover);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        commentView = findViewById(R.id.tv_comment);
        backgroundView = findViewById(R.id.iv_bg);
        moreView = findViewById(R.id.tv_more);
        timeView = findViewById(R.id.iv_time);
        schedulerView = findViewById(R.id.tv_scheduler);

        // The comment text and the arrow share one handler, as do the scheduler label and the
        // clock icon.
        OnClickListener onCommentClick = new OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick();
                }
            }
        };
        commentView.setOnClickListener(onCommentClick);
        arrowView.setOnClickListener(onCommentClick);
        OnClickListener onSchedulerClick = new OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.onSchedulerClick();
                }
            }
        };
        schedulerView.setOnClickListener(onSchedulerClick);
        timeView.setOnClickListener(onSchedulerClick);
        playPauseView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    // Reports the flag as it was before the tap; the icon changes only when the
                    // host later calls playAnimation or pauseAnimation.
                    listener.onPlayPause(playing);
                }
            }
        });
        nextView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    // The next button always passes true as isAuto.
                    listener.onNext(true);
                }
            }
        });
        prevView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.onPrev();
                }
            }
        });
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void onTitleChanged(String title) {
    }

    public void playAnimation() {
        playing = true;
        playPauseView.setImageResource(R.drawable.icon_community_story_player_pause);
        playPauseView.setColorFilter(tintColor);
        // Pivot at the centre of the measured size so the cover spins in place; before layout both
        // values are 0.
        coverView.setPivotX(coverView.getMeasuredWidth() / 2);
        coverView.setPivotY(coverView.getMeasuredHeight() / 2);
        startRotation();
    }

    public void pauseAnimation() {
        // Clearing playing first stops the update listener from moving the cover, even if a frame
        // arrives before cancel.
        playing = false;
        playPauseView.setImageResource(R.drawable.icon_community_story_player_play);
        playPauseView.setColorFilter(tintColor);
        stopRotation();
    }

    public void setSchedulerText(String text) {
        schedulerView.setText(text);
    }

    public void showStory(MusicStory story) {
        // A null story leaves the view, the tint and the listener untouched.
        if (story == null) {
            return;
        }
        boolean isAlbumStory = story.albumId != 0;
        // columnType 1 gets darkColor; every other value, including 0, gets lightColor.
        tintColor = (story.columnType == 1 ? darkColor : lightColor);
        Context context = getContext();
        titleView.setText(story.title);
        contentView.setText(TextUtils.isEmpty(story.albumName) ? "" : context
                .getString(R.string.bm_community_story_detail_album_from, story.albumName));
        titleView.setTextColor(tintColor);
        contentView.setTextColor(tintColor);
        commentView.setTextColor(tintColor);
        schedulerView.setTextColor(tintColor);
        // The mask alpha goes into the top byte with zero colour bits: 0x33 << 24 gives 0x33000000
        // for columnType 0, and 0xd0 << 24 is used for the others.
        coverView.setMaskColor((story.columnType == 0 ? 0x33 : 0xd0) << 24);
        ImageLoadHelper.displayImageWithNothingPlaceholder(context, story.thumbnail, coverView);
        backgroundView
                .setImageResource(story.columnType == 0 ? R.drawable.bm_community_story_night : R.drawable.bm_community_story_day);
        // More and arrow appear only for stories in an album (albumId nonzero); the scheduler
        // label and clock appear only for columnType 0. INVISIBLE keeps their space in the layout.
        moreView.setVisibility(isAlbumStory ? VISIBLE : INVISIBLE);
        arrowView.setVisibility(isAlbumStory ? VISIBLE : INVISIBLE);
        schedulerView.setVisibility(story.columnType == 0 ? VISIBLE : INVISIBLE);
        timeView.setVisibility(story.columnType == 0 ? VISIBLE : INVISIBLE);

        nextView.setColorFilter(tintColor);
        prevView.setColorFilter(tintColor);
        arrowView.setColorFilter(tintColor);
        timeView.setColorFilter(tintColor);
        playPauseView.setColorFilter(tintColor);

        // Lets the host recolour controls outside this view with the same tint.
        if (listener != null) {
            listener.onTintChanged(tintColor);
        }
    }

    private void startRotation() {
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        // Animates a fraction from the saved rotation to one turn further over 40 seconds,
        // linearly and forever. Because it is multiplied by 360 below, each restart jumps back a
        // whole turn to the same visual angle.
        rotationAnimator = ValueAnimator.ofFloat(rotation, rotation + 1);
        rotationAnimator.setDuration(40000);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                float rotationValue = (float) animation.getAnimatedValue();
                // Frames that arrive while not playing are ignored, so the saved angle stays where
                // the pause left it.
                if (playing) {
                    coverView.setRotation(360 * rotationValue);
                    rotation = rotationValue;
                }
            }
        });
        rotationAnimator.start();
    }

    private void stopRotation() {
        // Cancelling leaves rotation at the last applied value, which the next startRotation
        // begins from.
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
    }

    public interface PlayerListener {
        void onPlayPause(boolean isPlaying);

        void onNext(boolean isAuto);

        void onPrev();

        void onSeek(float pos, boolean fromUser);

        void onCommentClick();

        void onTintChanged(int tintColor);

        void onSchedulerClick();
    }
}
