/*
 * Vertical seek bar whose thumb is dragged along a track or stepped by 0.2 with two buttons,
 * reporting progress where the top of the track is 1 and the bottom is 0. Touch and button input
 * both go through updateProgress, which moves the thumb and notifies the listener, while
 * setProgress only moves the thumb. The field progress keeps the opposite, top-down fraction that
 * the buttons step from.
 */
package com.ralvodor.livestream.activity.business.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvodor.livestream.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.StringUtils;

public class LiveStreamSeekBar extends RelativeLayout {

    private View root;
    private ImageView minusIcon;
    private ImageView addIcon;
    private ImageView seekThumb;
    private View addButton;
    private View minusButton;

    /**
     * Pixel length the thumb's offset is clamped to: 180 dp less trackInset.
     */
    private int trackLength;
    private int thumbSize;
    private int trackInset;
    private int thumbMargin;
    private ProgressListener progressListener;
    /**
     * Top-down fraction of the track, 0 at the top and 1 at the bottom, the inverse of what
     * listeners receive.
     */
    private float progress = 1.0f;

    public LiveStreamSeekBar(Context context) {
        super(context);
        initView();
    }

    public LiveStreamSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveStreamSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        root = inflater.inflate(R.layout.bm_live_stream_seek_bar, this);
        addButton = root.findViewById(R.id.iv_add);
        minusButton = root.findViewById(R.id.iv_minus);
        addIcon = (ImageView) root.findViewById(R.id.iv_add_internal);
        minusIcon = (ImageView) root.findViewById(R.id.iv_minus_internal);
        seekThumb = (ImageView) root.findViewById(R.id.iv_seek);

        thumbMargin = DensityUtil.dip2px(getContext(), 10.0f);
        trackInset = DensityUtil.dip2px(getContext(), 8.0f);
        thumbSize = DensityUtil.dip2px(getContext(), 36.0f);
        trackLength = DensityUtil.dip2px(getContext(), 180.0f) - trackInset;

        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping the top-down fraction down moves the thumb up, which raises reported
                // progress: from 0.5 this gives 0.3 here and 0.7 to the listener.
                float newProgress = progress - 0.2f;
                if (newProgress < 0) {
                    newProgress = 0;
                }
                updateProgress(newProgress * trackLength);
            }
        });

        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the other button: 0.5 becomes 0.7 here, so the listener gets 0.3, and
                // the clamp stops the thumb at the bottom end.
                float newProgress = progress + 0.2f;
                if (newProgress > 1) {
                    newProgress = 1;
                }
                updateProgress(newProgress * trackLength);
            }
        });

        seekThumb.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                float rawY = event.getRawY();
                float by = getY();
                // Turns the finger's screen Y into an offset along the track by removing the bar's
                // Y within its parent and the gap before the track starts, then clamps it to
                // 0..trackLength.
                float currentY = rawY - by - (thumbSize - trackInset);
                currentY = currentY < 0 ? 0 : currentY;
                if (currentY > trackLength) {
                    currentY = trackLength;
                }
                AppLogger.logError("current y is " + currentY);
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    updateProgress(currentY);
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    break;
                }
                // Returning true also consumes ACTION_DOWN, which lets the thumb keep receiving
                // the MOVE events that drive the bar.
                return true;
            }
        });
    }

    private void updateProgress(float currentY) {
        moveThumb(currentY);
        if (progressListener != null) {
            // Reported progress is inverted: an offset of a quarter of the track sends 0.75.
            float progress = currentY / trackLength;
            progress = 1 - progress;
            progressListener.onProgress(progress);
        }
    }

    private void moveThumb(float currentY) {
        // Shifts the track offset into the thumb's own Y by adding the thumb size and removing
        // half the inset and the margin.
        float newY = currentY + thumbSize - (trackInset >> 1) - thumbMargin;
        seekThumb.setY(newY);
        progress = currentY / trackLength;
    }

    public void setOnProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setProgress(float progress) {
        // Callers pass bottom-up progress, which is flipped to the top-down fraction the thumb
        // uses; no listener call is made.
        progress = 1 - progress;
        if (progress == 0.01) {
            progress = 0;
        }
        moveThumb(progress * trackLength);
    }

    public void setThumbColor(String progressThumbColor) {
        // The second argument is passed to parseColor as the fallback colour. A GradientDrawable
        // thumb is recoloured directly, any other drawable gets a colour filter, and both button
        // icons are tinted the same.
        int trackColorResult = StringUtils.parseColor(progressThumbColor, 0xFFFFFF00);
        Drawable thumb = seekThumb.getDrawable();
        if (thumb instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) thumb;
            gradientDrawable.setColor(trackColorResult);
        } else {
            seekThumb.setColorFilter(trackColorResult);
        }
        minusIcon.setColorFilter(trackColorResult);
        addIcon.setColorFilter(trackColorResult);
    }

    public interface ProgressListener {
        void onProgress(float progress);
    }
}
