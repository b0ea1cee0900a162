/*
 * Shows a live-stream card with a cover, view count, title, status and a countdown to the start
 * time. bind stores the message and stops any running countdown, then either hides the view or
 * renders it. Rendering sizes the view to the cover and title and decides whether to post
 * countDownTask. That task reposts itself every second until the start time passes, then shows the
 * waiting text.
 */
package com.ralvodor.module.live.stream.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.bean.live.LiveProgrammeBean;
import com.ralvodor.sharelibrary.model.LiveProgrammeMessage;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ProtocolRouter;
import com.lantemex.ImageLoadHelper;

import java.util.Locale;

/**
 * 直播状态显示
 */


public class LiveDisplayView extends RelativeLayout {
    /**
     * 封面图
     */
    private ImageView coverView;
    /**
     * 观看数
     */
    private TextView viewsText;
    /**
     * 标题
     */
    private TextView titleText;
    /**
     * 直播状态
     */
    private TextView statusText;
    /**
     * 倒计时
     */
    private TextView countDownText;
    /**
     * 倒计时描述
     */
    private TextView countDownTitleText;
    /**
     * 封面图的高度
     */
    private int coverHeight;
    /**
     * 控件最大的宽度
     */
    private int maxWidth;

    /**
     * The last bound message; countDownTask reads the start time from it on every tick.
     */
    private LiveProgrammeMessage programme;

    public LiveDisplayView(Context context) {
        super(context);
        initViews();
    }

    public LiveDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        Context context = getContext();
        LayoutInflater.from(context).inflate(R.layout.bm_live_stream_layout_diaplay, this);
        coverView = (ImageView) findViewById(R.id.view_live_stream_image);
        viewsText = (TextView) findViewById(R.id.view_live_stream_views);
        titleText = (TextView) findViewById(R.id.view_live_stream_title);
        statusText = (TextView) findViewById(R.id.view_live_stream_status);
        countDownText = (TextView) findViewById(R.id.view_live_stream_count_down);
        countDownTitleText = (TextView) findViewById(R.id.view_live_stream_count_down_title);
        // Using the shorter screen side keeps the width the same in either orientation, and the
        // cover is 16:9. Example: 1080×1920 at density 3 gives 1080−90=990 and a cover height of
        // 990×9/16=556.
        maxWidth = Math.min(DensityUtil.getScreenWidth(context), DensityUtil.getScreenHeight(context)) - DensityUtil.dip2px(context, 30f);
        coverHeight = maxWidth * 9 / 16;
    }

    public void bind(LiveProgrammeMessage message) {
        programme = message;
        // Stopping first keeps only one countdown chain posted when bind is called repeatedly.
        stopCountDown();
        // A null message or a null programme hides the whole card.
        if (programme == null || programme.programme == null) {
            setVisibility(GONE);
        } else {
            renderProgramme(message);
        }
    }

    /**
     * 停止倒计时刷新
     */
    private void stopCountDown() {
        removeCallbacks(countDownTask);
    }

    /**
     * 渲染直播状态
     */
    private void renderProgramme(LiveProgrammeMessage message) {
        final Context context = getContext();
        LiveProgrammeBean programme = message.programme;
        setVisibility(VISIBLE);
        int height;
        // A zero programmeId takes the compact layout, with 15dp under the cover instead of 60dp
        // and no view count or title.
        boolean hasProgramme = programme.programmeId != 0;
        if (hasProgramme) {
            // Example at density 3 with a 556px cover: 556+180=736 with a programme, or 556+45=601
            // without.
            height = coverHeight + DensityUtil.dip2px(context, 60f);
        } else {
            height = coverHeight + DensityUtil.dip2px(context, 15f);
        }
        int nameLength;
        if (hasProgramme) {
            viewsText.setVisibility(VISIBLE);
            viewsText.setText(String.format(Locale.CHINA, "观看数：%d", programme.pv));
            if (TextUtils.isEmpty(programme.programmeName)) {
                nameLength = 0;
                titleText.setVisibility(GONE);
                titleText.setText(programme.programmeName);
            } else {
                titleText.setVisibility(VISIBLE);
                nameLength = programme.programmeName.length();
                titleText.setText(programme.programmeName);
            }
        } else {
            viewsText.setVisibility(GONE);
            nameLength = 0;
            titleText.setVisibility(GONE);
        }
        if (nameLength > 0) {
            // Measured with the title's own Paint in pixels; a title wider than maxWidth adds
            // 15dp, for example 736 becomes 781.
            float nameWidth = titleText.getPaint().measureText(programme.programmeName);
            if (nameWidth > maxWidth) {
                height += DensityUtil.dip2px(context, 15f);
            }
        }

        // Params are replaced only when the height differs, and they are LinearLayout params with
        // a MATCH_PARENT width.
        if (getLayoutParams().height != height) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            setLayoutParams(params);
        }
        String statusString = programme.getStatusString();
        if (TextUtils.isEmpty(statusString)) {
            statusText.setVisibility(GONE);
        } else {
            statusText.setVisibility(VISIBLE);
            statusText.setText(statusString);
        }
        // Booking or waiting hides the view count even after it was shown above.
        if (programme.isBookingOrWaiting()) {
            viewsText.setVisibility(GONE);
        }
        ImageLoadHelper.displayImageWithPlaceholder(context, R.drawable.icon_live_stream_default,
                R.drawable.icon_live_stream_default, programme.picUrl, coverView);
        // A finished programme shows the waiting text, isLiveNow starts the countdown, and any
        // other state hides both countdown views.
        if (message.isFinished()) {
            showWaitingState();
        } else if (message.isLiveNow()) {
            post(countDownTask);
        } else {
            countDownText.setVisibility(View.GONE);
            countDownTitleText.setVisibility(View.GONE);
        }
        // An empty link sets a null listener, clearing the one from an earlier bind.
        coverView.setOnClickListener(TextUtils.isEmpty(message.link) ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolRouter.createIntent(context, message.link);
                EventTracker.onEvent(context, R.string.event_Tv);
            }
        });

    }

    /**
     * 倒计时任务
     */
    Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            if (programme != null) {
                long startTime = programme.programme.startTimeStamp;
                countDownText.setVisibility(VISIBLE);
                // startTimeStamp is compared against currentTimeMillis, so it is in milliseconds;
                // the difference is truncated to whole seconds.
                long timeDiff = (startTime - System.currentTimeMillis()) / 1000;
                // Once the start time is reached, the waiting text is shown and the task is not
                // reposted, which ends the chain.
                if (timeDiff <= 0) {
                    showWaitingState();
                } else {
                    countDownText.setTextSize(14f);
                    countDownTitleText.setVisibility(VISIBLE);
                    // Example: 90061 s gives 1 day, and the remaining 3661 s give 1 hour, 1 minute
                    // and 1 second, shown as "1天1小时1分钟1秒"; zero parts are still appended.
                    int day = (int) (timeDiff / (24 * 60 * 60));
                    int hour = (int) (timeDiff - day * 24 * 60 * 60) / 60 / 60;
                    int minute = (int) (timeDiff - day * 24 * 60 * 60 - hour * 60 * 60) / 60;
                    int second = (int) (timeDiff - day * 24 * 60 * 60 - hour * 60 * 60 - minute * 60);
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    appendPart(builder, "%d天", day);
                    appendPart(builder, "%d小时", hour);
                    appendPart(builder, "%d分钟", minute);
                    appendPart(builder, "%d秒", second);
                    if (countDownText != null) {
                        countDownText.setText(builder);
                    }
                    // Reposts itself one second later; stopCountDown in bind removes it.
                    postDelayed(this, 1000);
                }
            }
        }

        /**
         * 构造倒计时显示
         */
        private SpannableString appendPart(SpannableStringBuilder builder, String format, int number) {
            // Each format starts with %d, so the 31dip span covers only the digits and the unit
            // keeps the view's text size; callers ignore the return value.
            SpannableString part = new SpannableString(String.format(format, number));
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(31, true);
            String numberString = String.valueOf(number);
            part.setSpan(sizeSpan, 0, numberString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.append(part);
            return part;
        }
    };

    /**
     * 显示等待老师
     */
    private void showWaitingState() {
        countDownText.setText("等待老师开播中...");
        // This 20sp size replaces the countdown's 14, which the task sets again only while time
        // remains.
        countDownText.setTextSize(20f);
        countDownText.setVisibility(VISIBLE);
        countDownTitleText.setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
