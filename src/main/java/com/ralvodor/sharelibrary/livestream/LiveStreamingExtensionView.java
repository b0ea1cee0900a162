/*
 * A viewer-side overlay for a live stream that shows programme details, a scrolling comment list,
 * flower and share buttons and a network notice banner above the player. Most of the setup happens
 * in hide(): it wires the click handlers, loads the programme for roomId through liveApi, creates
 * the comment adapter and starts a polling loop that reschedules itself every 3 seconds on handler
 * while the host Activity is not finishing. setLiveApi and setCoverUrl must be called before
 * hide(), because the requests use liveApi and roomId. The nested controller keeps four network
 * flags and redraws tipsView from them; showShare, showError, enterFullScreen, exitFullScreen,
 * release and retry only set or clear those flags. Single taps are forwarded to the listener, and
 * pinch gestures become a clamped scale that is passed to listener.onSeek.
 */
package com.ralvodor.sharelibrary.livestream;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.adapter.BaseListAdapter2;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.livestream.activity.business.widget.LiveCounter;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.sharelibrary.base.SimpleRequestCallback;
import com.ralvodor.sharelibrary.bean.live.LivePlayInfoBean;
import com.ralvodor.sharelibrary.bean.live.LivePlayInteractiveBean;
import com.ralvodor.sharelibrary.toast.ChatNavigator;
import com.ralvodor.util.EventTracker;
import com.ralvodor.sharelibrary.view.FlowersAnimator;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.facebook.rebound.Spring;
import com.lantemex.ImageLoadHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class LiveStreamingExtensionView extends RelativeLayout implements LiveStreamView {
    /**
     * Keeps which network notices are active as four flags indexed by the constants below, and
     * shows the highest-priority one in tipsView. Every change goes through refreshTips, so the
     * banner is redrawn by a post to the view rather than immediately.
     */
    class NetworkStateController {
        final int unstableState = 0;
        final int disconnectedState = 1;
        final int mobileState = 2;
        final int wifiState = 3;

        /**
         * Indexed by unstableState to wifiState. Only the unstable flag can be true together with
         * one of the other three, because setting any of those clears the rest.
         */
        boolean states[] = new boolean[4];

        /**
         * Becomes true the first time a disconnected or mobile state arrives and is never reset;
         * until then wifi reports are dropped.
         */
        private boolean flag = false;

        NetworkStateController() {
            Arrays.fill(states, false);
        }

        /**
         * Example: wifi, then mobile, then wifi. The first wifi is ignored because flag is still
         * false. Mobile sets flag, clears the other two flags and sets mobile. The second wifi
         * clears mobile and sets wifi, so the switch-to-wifi notice shows for 5 seconds.
         */
        void setNetworkState(int state) {
            if (!flag && (state == disconnectedState || state == mobileState)) {
                flag = true;
            }
            if (!flag && state == wifiState) {
                // a switch to wifi is ignored until the network was lost or switched to mobile once
            } else {
                // Disconnected, mobile and wifi exclude one another, while unstable is kept
                // alongside them so it shows again once the others are cleared.
                if (state != unstableState) {
                    states[disconnectedState] = false;
                    states[mobileState] = false;
                    states[wifiState] = false;
                }

                states[state] = true;

                refreshTips();
            }
        }

        /**
         * Accepts any index from 0 to 3 without the flag check; an index outside that range throws
         * ArrayIndexOutOfBoundsException.
         */
        void clearNetworkState(int state) {
            states[state] = false;

            refreshTips();
        }

        /**
         * Priority is disconnected, then wifi, then mobile, then unstable. Only the wifi and
         * mobile branches schedule clearTask, so those notices disappear after 5 seconds, while
         * disconnected and unstable stay until they are cleared explicitly.
         */
        Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                if (tipsView != null) {
                    if (states[disconnectedState]) {
                        tipsView.setVisibility(VISIBLE);
                        tipsView.setText(R.string.bm_live_stream_streaming_network_disconnected);
                    } else if (states[wifiState]) {
                        tipsView.setVisibility(VISIBLE);
                        tipsView.setText(R.string.bm_live_stream_streaming_network_switch_to_wifi);
                        postDelayed(clearTask, 5000);
                    } else if (states[mobileState]) {
                        tipsView.setVisibility(VISIBLE);
                        tipsView.setText(R.string.bm_live_stream_streaming_network_switch_to_mobile);
                        postDelayed(clearTask, 5000);
                    } else if (states[unstableState]) {
                        tipsView.setVisibility(VISIBLE);
                        tipsView.setText(R.string.bm_live_stream_streaming_network_unstable);
                    } else {
                        tipsView.setVisibility(INVISIBLE);
                    }
                }
            }
        };

        /**
         * Each clearNetworkState call also posts a refresh, so refreshTask runs three times here;
         * all three runs see the same final flags.
         */
        Runnable clearTask = new Runnable() {
            @Override
            public void run() {
                clearNetworkState(mobileState);
                clearNetworkState(wifiState);

                refreshTips();
            }
        };

        /**
         * Cancelling the pending clearTask first means each new state restarts the 5-second
         * window. refreshTask schedules it again if a wifi or mobile notice is still the one
         * shown.
         */
        void refreshTips() {
            LiveStreamingExtensionView.this.removeCallbacks(clearTask);
            LiveStreamingExtensionView.this.post(refreshTask);
        }
    }

    private NetworkStateController networkState;

    /**
     * Set by showProgramme when loadProgramme succeeds; share does nothing beyond tracking while
     * it is null.
     */
    private LivePlayInfoBean.DataBean.ProgrammeBean programme;

    /**
     * Created on the thread that builds the view and used only for the polling loop;
     * onDetachedFromWindow drops everything it has queued.
     */
    private Handler handler;

    private BaseListAdapter2<LivePlayInteractiveBean.DataBean.CommentsBean, CommentHolder> adapter;
    private RecyclerView commentList;
    private View userLayout;
    private TextView infoView;
    private EditText commentInput;
    private TextView titleView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView closeView;
    private ImageView flowerView;
    private ImageView shareView;
    private TextView testTipsView;
    private TextView tipsView;
    private FlowersAnimator flowersAnimator;

    private View controllerLayout;
    private TextView toggleView;
    private LiveTimer timer;
    private LivePlayController mediaController;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    private LiveStreamEventListener listener;

    private LivePlayService liveApi;

    /**
     * Assigned through setCoverUrl and sent with the programme, poll, comment and flower requests.
     */
    private String roomId;

    /**
     * Written by setPlaying and returned by isFullScreen. True means toggleView shows
     * labelTexts[0].
     */
    private boolean paused;

    /**
     * setPlaying picks one entry from each array: true selects index 0 and false selects index 1.
     */
    private String labelTexts[];
    private int labelColors[];

    private LiveCounter counter;

    private Spring spring;

    /**
     * Stored by seekTo and applied to the timer again when hide() runs.
     */
    private long playTime = 0;

    public LiveStreamingExtensionView(Context context) {
        super(context);
        initViews();
    }

    public LiveStreamingExtensionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveStreamingExtensionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Inflates the layout into this view and binds the children. Title, user info, viewer count
     * and controller start hidden; listeners and the adapter are attached later in hide().
     * setStackFromEnd makes a short comment list sit at the bottom, next to the input.
     */
    private void initViews() {
        handler = new Handler();

        scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
        gestureDetector = new GestureDetector(getContext(), tapListener);
        networkState = new NetworkStateController();

        LayoutInflater.from(getContext())
                .inflate(R.layout.bm_live_stream_layout_streaming_extension, this);

        tipsView = (TextView) findViewById(R.id.tv_tips);
        labelTexts = new String[]{
                getContext().getString(R.string.bm_live_stream_create_record_pause),
                getContext().getString(R.string.bm_live_stream_create_record_resume)
        };
        labelColors = new int[]{Color.WHITE, Color.WHITE};
        commentList = (RecyclerView) findViewById(R.id.list);
        flowerView = (ImageView) findViewById(R.id.iv_send_flower);
        shareView = (ImageView) findViewById(R.id.iv_share);
        titleView = (TextView) findViewById(R.id.tv_title);
        avatarView = (RoundedCornerImageView) findViewById(R.id.iv_avatar);
        nameView = (TextView) findViewById(R.id.tv_name);
        infoView = (TextView) findViewById(R.id.tv_info);
        closeView = (TextView) findViewById(R.id.tv_close);
        testTipsView = (TextView) findViewById(R.id.tv_test_tips);
        commentInput = (EditText) findViewById(R.id.et_comment);
        flowersAnimator = (FlowersAnimator) findViewById(R.id.flowersAnimator);
        timer = (LiveTimer) findViewById(R.id.timer);
        mediaController = (LivePlayController) findViewById(R.id.bottom_media_controller);
        userLayout = findViewById(R.id.layout_user);
        controllerLayout = findViewById(R.id.layout_controller);
        titleView.setVisibility(INVISIBLE);

        userLayout.setVisibility(INVISIBLE);
        infoView.setVisibility(INVISIBLE);
        controllerLayout.setVisibility(INVISIBLE);
        setControllerVisible(false);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setStackFromEnd(true);
        commentList.setLayoutManager(manager);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the polling loop once the view leaves the window. Tasks posted on the view itself,
        // such as autoHideTask and the flower burst, are not in this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the gesture as soon as a second finger goes down keeps children from consuming a
        // pinch, so onTouchEvent receives it for the scale detector.
        if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch restarts the 5-second autoHideTask countdown.
        resume();

        // Because of short-circuit evaluation, scaleDetector only sees the event when
        // gestureDetector returned false. The result is true only in that case and when the scale
        // detector also returns true.
        return !gestureDetector.onTouchEvent(event) && scaleDetector.onTouchEvent(event);
    }

    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // Accumulates across gestures for the life of the view and is not reset in onScaleBegin.
        private float currentScale = 1f;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector go on to deliver onScale calls for this gesture.
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = detector.getScaleFactor();
            currentScale *= scale;

            // Example: from 1.0, a pinch factor of 0.5 gives 0.5 and a second gives 0.25; a spread
            // of 3.0 then gives 0.75. Results above 1 are capped at 1 and results below 0.01 are
            // held at 0.01. Without a listener the scale is not consumed.
            currentScale = Math.max(0.01f, Math.min(currentScale, 1f));
            return listener != null ? listener.onSeek(currentScale) : false;
        }
    };

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Any key event that reaches this view before the IME, such as back, takes focus away from
        // the comment box.
        if (commentInput != null) {
            commentInput.clearFocus();
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public void setLiveApi(LivePlayService liveApi) {
        this.liveApi = liveApi;
    }

    /**
     * Leaves only the passive parts: the flower button is hidden but keeps its space, while the
     * input and the media controller are removed from the layout.
     */
    public void hideInteractionViews() {
        flowerView.setVisibility(INVISIBLE);
        commentInput.setVisibility(GONE);

        setControllerVisible(false);
    }

    /**
     * Moves the flower button into the share button's place: share is removed and the flower is
     * aligned to the right edge with a 20dp right margin. The params object is changed in place.
     */
    public void adjustFlowerButton() {
        shareView.setVisibility(GONE);

        ViewGroup.LayoutParams layoutParams = flowerView.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutParams;
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            lp.setMargins(0, 0, DensityUtil.dip2px(getContext(), 20), 0);
        }
    }

    @Override
    public void setEventListener(LiveStreamEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {

    }

    @Override
    public String getRoomId() {
        // Returns the timer's formatted time, or an empty string when the layout has no timer.
        return timer != null ? timer.getFormattedTime() : "";
    }

    @Override
    public long getPosition() {
        // Position in milliseconds as reported by the timer, or 0 without a timer.
        return timer != null ? timer.getTimeMillis() : 0;
    }

    @Override
    public void seekTo(long position) {
        this.playTime = position;
        if (timer != null) {
            timer.setTime(position);
        }
    }

    @Override
    public boolean isLoading() {
        // Reports only whether this view is currently visible.
        return getVisibility() == VISIBLE;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        // Moves autoHideTask to 5 seconds from now. Because pause() has an empty body, the task
        // has no effect beyond its visibility check.
        removeCallbacks(autoHideTask);
        postDelayed(autoHideTask, 5000);
    }

    @Override
    public void hide() {
        // Sets up the whole overlay, not only its visibility. Calling it again registers the
        // listeners again and replaces the adapter, which empties the comment list.
        final Context context = getContext();

        timer.setTime(playTime);
        flowerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flower animates locally before the request is sent, so it appears even when
                // sending fails.
                EventTracker.onEvent(context, R.string.event_live_flower);

                flowersAnimator.addFlower();
                sendFlower();
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        if (liveApi != null) {
            liveApi.loadProgramme(roomId, new SimpleRequestCallback<LivePlayInfoBean.DataBean.ProgrammeBean>() {
                @Override
                public void onSuccess(LivePlayInfoBean.DataBean.ProgrammeBean data) {
                    showProgramme(context, data);
                }
            });
        }
        if (toggleView != null) {
            toggleView.setVisibility(VISIBLE);

            // Starts in the state where labelTexts[1] is shown.
            setPlaying(false);
            toggleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps within 500 ms of the previous one are ignored.
                    if (ClickUtil.isFastClick(500))
                        return;

                    if (listener != null) {
                        // The current label decides the direction: labelTexts[1] switches to
                        // playing with full screen on, and any other label switches back with full
                        // screen off.
                        if (TextUtils.equals(toggleView.getText().toString(), labelTexts[1])) {
                            setPlaying(true);

                            listener.setFullScreen(true);
                        } else {
                            setPlaying(false);

                            listener.setFullScreen(false);
                        }
                    }
                }
            });
        }
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers a hardware Enter key. Returning true for these actions stops the
                // editor from running its default action.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_NULL) {
                    sendComment();
                    return true;
                }
                return false;
            }
        });
        // A new adapter is created on every hide(), so getLastCommentId returns 0 until the first
        // poll fills it.
        commentList.setAdapter(adapter = new BaseListAdapter2<LivePlayInteractiveBean.DataBean.CommentsBean, CommentHolder>(context) {
            @Override
            public int getLayoutId() {
                return R.layout.bm_live_stream_layout_item_streaming_extension;
            }

            @Override
            public CommentHolder createHolder(View item, int viewType) {
                return new CommentHolder(item);
            }

            @Override
            public void bindHolder(int position, View itemView, CommentHolder holder, LivePlayInteractiveBean.DataBean.CommentsBean entity) {
                // Flower entries get no separator; other entries get a full-width colon after the
                // nickname. Example: nick "abc" and content "hi" give "abc：hi", with the first 4
                // characters coloured. A null nick gives an empty name and a zero-length span.
                String name = entity.nick != null ? entity.nick : "";
                if (!entity.isFlower()) {
                    name += "：";
                }

                SpannableString spannableString = new SpannableString(name + entity.content);
                // If the colour lookup or span fails, the stack trace is printed and the text is
                // shown uncoloured.
                try {
                    ForegroundColorSpan span = new ForegroundColorSpan(LiveStreamingExtensionView.this.getResources().getColor(R.color._83C8FF));
                    spannableString.setSpan(span, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.contentView.setText(spannableString);
            }
        });

        // isCounterEnabled returns false here and can be overridden. When it returns true, the
        // controller stays hidden until the counter finishes, and then listener.onResume is
        // called.
        if (isCounterEnabled()) {
            counter = (LiveCounter) findViewById(R.id.counter);
            counter.setOnCountdownFinishListener(new LiveCounter.OnCountdownFinishListener() {
                @Override
                public void onFinish() {
                    controllerLayout.setVisibility(VISIBLE);

                    if (listener != null) {
                        listener.onResume();
                    }
                }
            });
            counter.start();
        } else {
            controllerLayout.setVisibility(VISIBLE);
        }

        // Removing a pending post first stops a repeated hide() from queuing a second immediate
        // poll.
        handler.removeCallbacks(hideControlsTask);
        handler.post(hideControlsTask);
    }

    public void setSource(LiveProgressListener source) {
        mediaController.setProgressListener(source);
    }

    public LivePlayController getMediaController() {
        return mediaController;
    }

    /**
     * Calls pause() while the view is visible; pause() currently has an empty body.
     */
    private Runnable autoHideTask = new Runnable() {
        @Override
        public void run() {
            if (isLoading()) {
                pause();
            }
        }
    };

    protected boolean isCounterEnabled() {
        return false;
    }

    /**
     * When false, flowers in polled comments start no burst; the comments are still added.
     */
    private boolean autoScroll = true;

    public void setAutoScroll(boolean value) {
        this.autoScroll = value;
    }

    /**
     * Despite its name this task polls comments. It passes itself along so that each response
     * schedules the next poll 3 seconds later.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            pollComments(this);
        }
    };

    /**
     * Runs one poll: it asks for comments after the last shown id with 100 as the count argument,
     * updates the viewer count, appends new comments and may start a flower burst. When task is
     * non-null, both success and failure schedule it again after 3 seconds; a call with null, as
     * made after sending, runs once. Without liveApi nothing is requested and the loop stops.
     */
    private void pollComments(final Runnable task) {
        final long lastId = getLastCommentId();

        if (liveApi != null) {
            liveApi.reportPlayProgress(roomId, lastId, 100, new HttpCallback2() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    LivePlayInteractiveBean bean = GsonUtil.fromJson(response, LivePlayInteractiveBean.class);
                    if (bean != null && bean.isSuccess() && bean.data != null) {
                        infoView.setText(getContext().getString(R.string.bm_live_stream_streaming_watching, bean.data.playCount));

                        // Comparing with lastId drops a response if another poll has appended
                        // comments in the meantime, so a batch is not added twice.
                        if (bean.data.comments != null && !bean.data.comments.isEmpty() && getLastCommentId() == lastId) {
                            // Measured before adding, because adding items increases the scroll
                            // range.
                            boolean atBottom = isAtBottom();

                            adapter.addAll(bean.data.comments);
                            // Scrolls to the end only if the user was already there, so reading
                            // older comments is not interrupted.
                            if (atBottom) {
                                commentList.smoothScrollToPosition(adapter.getData().size());
                            }

                            if (autoScroll) {
                                final int MAX_COUNTS = 10;

                                // Only the first 10 comments of a batch are checked. One flower
                                // among them starts a single burst, however many flowers there
                                // are.
                                int maxCount = Math.min(bean.data.comments.size(), MAX_COUNTS);
                                for (int i = 0; i < maxCount; i++) {
                                    LivePlayInteractiveBean.DataBean.CommentsBean entity = bean.data.comments.get(i);

                                    if (entity != null && entity.isFlower()) {
                                        showFlowerBurst();
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if (task != null) {
                        Context context = getContext();
                        // Stops the loop once the Activity is finishing. A context that is not an
                        // Activity never gets a rescheduled poll.
                        if (context instanceof Activity && !((Activity) context).isFinishing()) {
                            handler.postDelayed(task, 3000);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    super.onFailure(statusCode, error);

                    if (task != null) {
                        Context context = getContext();
                        if (context instanceof Activity && !((Activity) context).isFinishing()) {
                            handler.postDelayed(task, 3000);
                        }
                    }
                }
            });
        }
    }

    /**
     * Example: range 1000 and extent 400 give a limit of 600; an offset of 600 counts as the
     * bottom, but 599 does not. An empty list gives a limit of 0, so offset 0 counts as the
     * bottom. A negative offset also counts.
     */
    private boolean isAtBottom() {
        int offset = commentList.computeVerticalScrollOffset();
        int extent = commentList.computeVerticalScrollRange() - commentList.computeVerticalScrollExtent();

        return offset < 0 || offset > extent - 1;
    }

    /**
     * The id of the last item in the adapter, or 0 when it is empty; polling uses it as its
     * cursor.
     */
    private long getLastCommentId() {
        List<LivePlayInteractiveBean.DataBean.CommentsBean> comments = adapter.getData();
        return (comments != null && !comments.isEmpty()) ? comments.get(comments.size() - 1).id : 0;
    }

    private void showFlowerBurst() {
        // A one-element array serves as a counter that the anonymous Runnable can change.
        // Post-increment lets the check pass for counts 0 to 9, so the burst adds 11 flowers, each
        // within 0 to 200 ms of the previous one.
        final int counts[] = new int[]{0};
        final Random random = new Random();

        post(new Runnable() {
            @Override
            public void run() {
                flowersAnimator.addFlower();

                if (counts[0]++ < 10) {
                    postDelayed(this, (long) (200 * random.nextFloat()));
                }
            }
        });
    }

    /**
     * data must be non-null, because its fields are read directly. The viewer count shows 0 until
     * the first poll replaces it. The title is replaced only when the programme name is non-empty.
     */
    private void showProgramme(Context context, LivePlayInfoBean.DataBean.ProgrammeBean programme) {
        this.programme = programme;

        titleView.setVisibility(VISIBLE);
        userLayout.setVisibility(VISIBLE);
        infoView.setVisibility(VISIBLE);

        ImageLoadHelper.displayImage(context, programme.avatar, avatarView);
        nameView.setText(programme.createMemberName);
        infoView.setText(context.getString(R.string.bm_live_stream_streaming_watching, 0));

        if (!TextUtils.isEmpty(programme.name)) {
            setTitle(programme.name);
        }
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setSubtitle(String subtitle) {

    }

    @Override
    public void setCoverUrl(String roomId) {
        // The value is stored as roomId and sent with every request.
        this.roomId = roomId;
    }

    @Override
    public void setPlaying(boolean value) {
        this.paused = value;

        // true selects index 0 of the label arrays and false selects index 1.
        int index = value ? 0 : 1;

        if (toggleView != null) {
            toggleView.setText(labelTexts[index]);
            toggleView.setTextColor(labelColors[index]);
        }
    }

    @Override
    public boolean isFullScreen() {
        // Returns the flag last written by setPlaying.
        return paused;
    }

    @Override
    public void showControls() {
        timer.start();
    }

    @Override
    public void hideControls() {
        timer.stop();
    }

    @Override
    public boolean isShareVisible() {
        return true;
    }

    @Override
    public void setMuted(boolean value) {
        // Looks up tv_test_tips again instead of using testTipsView; true shows it and false
        // removes it from the layout.
        View view = findViewById(R.id.tv_test_tips);
        if (view != null) {
            view.setVisibility(value ? VISIBLE : GONE);
        }
    }

    @Override
    public void showShare() {
        // Raises the unstable notice, which stays until showError clears it.
        networkState.setNetworkState(networkState.unstableState);
    }

    @Override
    public void showError() {
        networkState.clearNetworkState(networkState.unstableState);
    }

    @Override
    public void enterFullScreen() {
        // Raises the disconnected notice, which outranks every other notice.
        networkState.setNetworkState(networkState.disconnectedState);
    }

    @Override
    public void exitFullScreen() {
        networkState.clearNetworkState(networkState.disconnectedState);
    }

    @Override
    public void release() {
        // Raises the mobile notice, which is cleared again after 5 seconds.
        networkState.setNetworkState(networkState.mobileState);
    }

    @Override
    public void retry() {
        // Raises the wifi notice, which is ignored until a disconnected or mobile state has been
        // seen once.
        networkState.setNetworkState(networkState.wifiState);
    }

    /**
     * The input is cleared and the keyboard hidden before the empty check, so an empty submit
     * still resets the box. On success a one-shot poll fetches the new comment.
     */
    private void sendComment() {
        String content = commentInput.getText().toString();
        commentInput.setText("");

        hideKeyboard(commentInput);

        if (TextUtils.isEmpty(content)) {
            return;
        }

        if (liveApi != null) {
            liveApi.reportWatchState(false, roomId, content, new HttpCallback2() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    BaseBean bean = GsonUtil.fromJson(response, BaseBean.class);
                    if (bean != null && bean.isSuccess()) {
                        ToastUtils.showToastRes(getContext(), R.string.bm_live_stream_streaming_input_send_succeed);

                        pollComments(null);
                    } else if (bean != null && bean.errcode == 10023 && !TextUtils.isEmpty(bean.errmsg)) {
                        ToastUtils.showToastLong(getContext(), bean.errmsg);
                    } else {
                        // Other replies go through onFailure with status -1 and a null error, so
                        // they show the generic failure toast.
                        onFailure(-1, (Throwable) null);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    super.onFailure(statusCode, error);

                    ToastUtils.showToastRes(getContext(), R.string.bm_live_stream_streaming_input_send_failed);
                }
            });
        }
    }

    /**
     * Sent with true and empty content. Only a successful reply triggers a one-shot poll; failures
     * show nothing.
     */
    private void sendFlower() {
        if (liveApi != null) {
            liveApi.reportWatchState(true, roomId, "", new HttpCallback2() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    BaseBean bean = GsonUtil.fromJson(response, BaseBean.class);
                    if (bean != null && bean.isSuccess()) {
                        pollComments(null);
                    }
                }
            });
        }
    }

    private void share() {
        Context context = getContext();

        EventTracker.onEvent(context, R.string.event_live_share);
        if (programme != null) {
            // Passes name, kname, picUrl and shareUrl from the loaded programme to the shared
            // navigator's listener.
            ChatNavigator.getInstance().getListener().shareContent(context,
                    programme.name, programme.kname, programme.picUrl, programme.shareUrl);
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method service is available.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void setControllerVisible(boolean value) {
        if (mediaController != null) {
            // false removes the controller from the layout instead of just hiding it.
            mediaController.setVisibility(value ? VISIBLE : GONE);
        }
    }

    private GestureDetector.SimpleOnGestureListener tapListener = new GestureDetector.SimpleOnGestureListener() {
        // Forwards single taps to the listener; returning false leaves the tap unhandled by this
        // listener.
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (listener != null) {
                listener.dispatchTouch(e);
            }
            return false;
        }
    };

    /**
     * Holds the tv_content view of one comment row; bindHolder writes the styled text into it.
     */
    class CommentHolder extends RecyclerView.ViewHolder {
        TextView contentView;

        public CommentHolder(View v) {
            super(v);

            contentView = (TextView) v.findViewById(R.id.tv_content);
        }
    }
}
