/*
 * A RelativeLayout form for starting a live stream: it inflates its layout, sends cancel, channel
 * and start clicks to a LiveCreateListener, and lets the user pick at most one of three share
 * icons. Share icon clicks go through toggleShare, which clears all icons with resetShareIcons,
 * then selects the tapped one and shows a floating tip above it, or hides the tip if that icon was
 * already selected. The start click reads the name, the channel text and the selected icon and
 * passes them to onStart. applyColors and updateStartMargin restyle and move the start button at
 * runtime.
 */
package com.ralvodor.livestream.activity.business.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.business.support.ClickThrottle;
import com.ralvodor.livestream.activity.business.utils.LiveStreamShareType;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.LoadingAnimUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;

/**
 * 直播-开始视图
 */
public class LiveCreateView extends RelativeLayout {

    EditText nameEdit;
    TextView channelText;
    Button startButton;
    /**
     * The three share icons form a single-choice group; their selected flag is the state read when
     * starting, and alpha 1.0 versus 0.5 only mirrors it.
     */
    ImageView wechatIcon;
    ImageView quanIcon;
    ImageView qqIcon;
    /**
     * May be null; the cancel, channel and start handlers each check it first, so clicks before
     * setListener do nothing.
     */
    LiveCreateListener listener;

    /**
     * The tip bubble is inflated on the first showTip and reused after that; it stays null until
     * then, and hideTip allows for that.
     */
    private View tipView;
    private TextView tipText;

    /**
     * Cached navigation bar height in pixels; 0 means not yet resolved, so updateStartMargin looks
     * it up on first use.
     */
    private int navBarHeight = 0;
    /**
     * Start button bottom margin in pixels when no navigation bar space is reserved; it is set to
     * 9 dp at the end of initViews.
     */
    private int baseMargin = 0;

    /**
     * Used only by the start button, to rate-limit onStart calls.
     */
    ClickThrottle throttle = new ClickThrottle();

    /**
     * Each constructor inflates and wires the same children, so the view works whether built in
     * code or from XML.
     */
    public LiveCreateView(Context context) {
        super(context);
        initViews();
    }

    public LiveCreateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveCreateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.bm_live_stream_layout_live_create, this);
        channelText = (TextView) findViewById(R.id.tv_channel);
        nameEdit = (EditText) findViewById(R.id.et_live_name);
        wechatIcon = (ImageView) findViewById(R.id.iv_share_wechat);
        quanIcon = (ImageView) findViewById(R.id.iv_share_quan);
        qqIcon = (ImageView) findViewById(R.id.iv_share_qq);
        startButton = (Button) findViewById(R.id.btn_start);
        // Must run after the three icons are bound, because it uses them; it sets the starting
        // state of all three unselected at half alpha.
        resetShareIcons();
        findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.cancel();
                }
            }
        });
        findViewById(R.id.layout_channel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onChannelClick();
                }
            }
        });
        findViewById(R.id.btn_start).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    // Returns early when throttle.tooFrequent(1200) is true, before the name is
                    // read or any toast is shown.
                    if (throttle.tooFrequent(1200)) {
                        return;
                    }
                    String name = nameEdit.getText().toString();
                    // Names shorter than four characters show a toast and stop. Length counts
                    // UTF-16 units with no trimming, so "abc" is rejected and "ab  " passes.
                    if (name.length() < 4) {
                        ToastUtils.showCenterToastRes(getContext(), R.string.bm_live_stream_create_begin_programme_name_not_enough);
                        return;
                    }
                    String channel = channelText.getText().toString();
                    // Icons are checked in wechat, quan, qq order; because toggleShare keeps at
                    // most one selected, at most one matches, and none is reported when nothing is
                    // selected.
                    LiveStreamShareType type = LiveStreamShareType.none;
                    if (wechatIcon.isSelected()) {
                        type = LiveStreamShareType.wechat;
                    } else if (quanIcon.isSelected()) {
                        type = LiveStreamShareType.quan;
                    } else if (qqIcon.isSelected()) {
                        type = LiveStreamShareType.qq;
                    }
                    listener.onStart(name, channel, type);
                }
            }
        });
        setupNameHint(nameEdit);
        // A tap on the form's empty area hides the soft keyboard, but only when the context is an
        // Activity that has a focused view.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (null != imm) {
                        View focus = activity.getCurrentFocus();
                        if (focus != null) {
                            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                        }
                    }
                }
            }
        });
        wechatIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String text = LiveCreateView.this.getContext().getString(R.string.bm_live_stream_create_share_tips_wechat);
                toggleShare(wechatIcon, text);
            }
        });
        quanIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String text = LiveCreateView.this.getContext().getString(R.string.bm_live_stream_create_share_tips_friend);
                toggleShare(quanIcon, text);
            }
        });
        qqIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String text = LiveCreateView.this.getContext().getString(R.string.bm_live_stream_create_share_tips_qq);
                toggleShare(qqIcon, text);
            }
        });
        // updateStartMargin uses this value, which depends on density; for example 9 dp is 27 px
        // at 3x.
        baseMargin = DensityUtil.dip2px(getContext(), 9);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Blanks the hint while the field has focus and restores it from resources when focus leaves;
     * this replaces any earlier focus listener on the EditText.
     */
    private void setupNameHint(final EditText editText) {
        final Context ctx = getContext();
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                editText.setHint(hasFocus ? "" : ctx.getString(R.string.bm_live_stream_create_click_to_name));
            }
        });
    }

    /**
     * Hides the share tip, then sets the start button's bottom margin to navBarHeight + baseMargin
     * when show is true, or to baseMargin alone otherwise.
     */
    @Deprecated
    public void updateStartMargin(boolean show) {
        hideTip();
        if (startButton != null) {
            RelativeLayout.LayoutParams params;
            if (show) {
                if (this.navBarHeight == 0) {
                    Resources rs = getContext().getResources();
                    // Looks up the platform navigation bar height dimension by name. If it is
                    // missing (id 0) or resolves to 0, a 50 dp fallback is cached instead, so the
                    // lookup runs only once.
                    int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
                    if (id > 0) {
                        this.navBarHeight = rs.getDimensionPixelSize(id);
                    }
                    if (this.navBarHeight == 0) {
                        this.navBarHeight = DensityUtil.dip2px(getContext(), 50);
                    }
                }
                params = (RelativeLayout.LayoutParams) startButton.getLayoutParams();
                if (params != null) {
                    // Example: a 126 px bar plus a 27 px base gives a 153 px margin. Layout params
                    // are reapplied only when the margin actually changes, which avoids an extra
                    // layout pass.
                    int margin = this.navBarHeight + this.baseMargin;
                    if (params.bottomMargin != margin) {
                        params.bottomMargin = margin;
                        startButton.setLayoutParams(params);
                    }
                }
            } else {
                params = (RelativeLayout.LayoutParams) startButton.getLayoutParams();
                if (params != null && params.bottomMargin != this.baseMargin) {
                    params.bottomMargin = this.baseMargin;
                    startButton.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * s is the button fill color string and c the text color string. An empty s returns before
     * anything else, so c is ignored too. A string that fails to parse falls back to the value
     * passed to StringUtils.parseColor.
     */
    public void applyColors(String s, String c) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        int sc = StringUtils.parseColor(s, 0xFFFFFF00);
        int scp = sc;
        // Only a 7-character string gets a separate pressed color; any other length keeps the
        // pressed color equal to the normal one.
        if (s.length() == 7) {
            try {
                // pressed color: same color with alpha 0x95 inserted after '#'
                scp = StringUtils.parseColor(s.substring(0, 1) + "95" + s.substring(1), sc);
            } catch (Exception e) {
                // keep the normal color
            }
        }
        applyButtonBackground(sc, scp);
        if (!TextUtils.isEmpty(c)) {
            startButton.setTextColor(StringUtils.parseColor(c, Color.BLACK));
        }
    }

    @SuppressWarnings("deprecation")
    private void applyButtonBackground(int sc, int pc) {
        Context context = getContext();
        StateListDrawable drawable = new StateListDrawable();
        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setColor(sc);
        int radius = DensityUtil.dip2px(context, 4);
        normal.setCornerRadius(radius);
        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(GradientDrawable.RECTANGLE);
        pressed.setColor(pc);
        pressed.setCornerRadius(radius);
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{-android.R.attr.state_pressed}, normal);
        startButton.setBackgroundDrawable(drawable);
    }

    private void toggleShare(ImageView target, String text) {
        // Read before resetShareIcons clears every selected flag. Tapping the selected icon
        // therefore deselects all and hides the tip, while tapping another icon moves the
        // selection to it.
        boolean selected = !target.isSelected();
        resetShareIcons();
        if (selected) {
            target.setSelected(true);
            target.setAlpha(1.0f);
            showTip(target, text);
        } else {
            hideTip();
        }
    }

    private void resetShareIcons() {
        wechatIcon.setAlpha(0.5f);
        quanIcon.setAlpha(0.5f);
        qqIcon.setAlpha(0.5f);
        wechatIcon.setSelected(false);
        quanIcon.setSelected(false);
        qqIcon.setSelected(false);
    }

    /**
     * Places the tip centred horizontally above target with a 6 dp gap, then fades it in over 200
     * ms.
     */
    private void showTip(View target, String text) {
        if (tipView == null) {
            // Inflated with no parent, then added as a child of this layout so setX and setY can
            // place it.
            tipView = LayoutInflater.from(getContext()).inflate(R.layout.bm_live_stream_layout_live_create_popup, null);
            tipText = (TextView) tipView.findViewById(R.id.text);
            addView(tipView);
        }
        tipText.setText(text);
        // Measuring with 0, 0 passes MeasureSpec.UNSPECIFIED on both axes, which gives the tip's
        // natural size for the new text before layout.
        tipView.measure(0, 0);
        int width = tipView.getMeasuredWidth();
        int height = tipView.getMeasuredHeight();
        // Example: an icon at x 100 that is 60 px wide has its centre at 130, so an 80 px wide tip
        // starts at x 90.
        float cx = target.getX() + (target.getWidth() >> 1);
        float y = target.getY();
        tipView.setX(cx - (width >> 1));
        tipView.setY(y - height - DensityUtil.dip2px(getContext(), 6));
        tipView.setVisibility(View.VISIBLE);
        tipView.startAnimation(LoadingAnimUtil.createAlphaAnimation(0.0f, 1.0f, 200L, false, null, null));
    }

    private void hideTip() {
        if (tipView != null) {
            // Stops any running fade-in so GONE takes effect at once; does nothing before the
            // first showTip.
            tipView.clearAnimation();
            tipView.setVisibility(View.GONE);
        }
    }

    public void setChannelName(String text) {
        channelText.setText(text);
    }

    public void setListener(LiveCreateListener listener) {
        this.listener = listener;
    }

    /**
     * Hiding also clears the selection and the tip, so a later start reports
     * LiveStreamShareType.none.
     */
    public void setShareVisible(boolean visible) {
        if (visible) {
            wechatIcon.setVisibility(View.VISIBLE);
            quanIcon.setVisibility(View.VISIBLE);
            qqIcon.setVisibility(View.VISIBLE);
        } else {
            wechatIcon.setVisibility(View.GONE);
            quanIcon.setVisibility(View.GONE);
            qqIcon.setVisibility(View.GONE);
            resetShareIcons();
            hideTip();
        }
    }

    public void setStartText(String text) {
        if (startButton != null) {
            startButton.setText(text);
        }
    }

    /**
     * Checks only the wechat icon, which setShareVisible always switches together with the other
     * two.
     */
    public boolean isShareVisible() {
        return (wechatIcon.getVisibility() == View.VISIBLE);
    }

    /**
     * Callbacks for the three buttons. onStart receives a name already at least four characters
     * long, the channel label text and the chosen share type.
     */
    public interface LiveCreateListener {

        void onStart(String name, String channel, LiveStreamShareType shareType);

        void onChannelClick();

        void cancel();
    }
}
