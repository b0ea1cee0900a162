/*
 * Builds the form for starting a live programme from an inflated layout, with a name field, start
 * and cancel buttons and a text toggle for orientation. The chosen orientation lives only in the
 * toggle's label text, which both the toggle handler and the start handler compare with the
 * change-to-portrait string. User actions reach the host through the single ExtensionListener,
 * which must be set with setListener before the buttons do anything. applyColors restyles the
 * start button, and clicking the view's background hides the soft keyboard.
 */
package com.ralvodor.livestream.activity.business.extensionbiz;

import android.app.Activity;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.business.support.ClickThrottle;
import com.ralvodor.sharelibrary.livestream.LiveStreamOrientationType;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;

/**
 * 开始直播页，输入节目名称等，然后点击开始
 */

public class LiveCreateExtensionView extends RelativeLayout {
    EditText nameEditText;
    Button startButton;
    TextView orientationText;
    ExtensionListener listener;
    /**
     * Consulted by the start button so that rapid repeated taps do not each send onStart.
     */
    ClickThrottle clickThrottle = new ClickThrottle();

    public LiveCreateExtensionView(Context context) {
        super(context);
        initViews();
    }

    public LiveCreateExtensionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveCreateExtensionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Every constructor ends here, so views are found and listeners attached however the view is
     * created. The inflated layout must contain each id looked up below, because the listeners are
     * set on the found views directly.
     */
    private void initViews() {
        final Context context = getContext();
        LayoutInflater.from(context).inflate(R.layout.bm_live_stream_layout_live_create_extension, this);
        nameEditText = (EditText) findViewById(R.id.et_live_name);
        startButton = (Button) findViewById(R.id.btn_start);
        orientationText = (TextView) findViewById(R.id.tv_change_orientation);
        findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.cancel();
                }
            }
        });
        // Looks up btn_start again instead of using startButton; both refer to the same view id.
        findViewById(R.id.btn_start).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing without a listener, and in that case the throttle is not consulted.
                // Otherwise the throttle is asked with 1200 on each tap, and a tap it reports as
                // too frequent is dropped before the name is read.
                if(listener != null && !clickThrottle.tooFrequent(1200)) {
                    String name = nameEditText.getText().toString();
                    // An empty name shows a toast and sends nothing. A name made only of spaces
                    // has a length above zero and is passed on.
                    if(name.length() < 1) {
                        ToastUtils.showToastRes(getContext(),
                                R.string.bm_live_stream_create_begin_programme_name_not_enough);
                    } else {
                        // When the toggle still offers to change to portrait, the current choice
                        // is landscape and landscape is sent; any other label text yields
                        // portrait.
                        LiveStreamOrientationType orientation = TextUtils.equals(orientationText.getText().toString(),
                                getContext().getString(R.string.bm_live_stream_create_change_to_portrait))
                                ? LiveStreamOrientationType.landscape : LiveStreamOrientationType.portrait;
                        listener.onStart(name, orientation);
                    }
                }
            }
        });
        orientationText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // Each tap swaps the label to the other string and reports the newly chosen
                // orientation. A label matching neither string is treated like the horizontal one,
                // becoming the change-to-portrait text and reporting landscape.
                if(TextUtils.equals(orientationText.getText().toString(),
                        context.getString(R.string.bm_live_stream_create_change_to_portrait))) {
                    orientationText.setText(R.string.bm_live_stream_create_change_to_horizontal);
                    if (listener != null) {
                        listener.onSwitchedToLandscape();
                    }
                } else {
                    orientationText.setText(R.string.bm_live_stream_create_change_to_portrait);
                    if (listener != null) {
                        listener.onSwitchedToPortrait();
                    }
                }
            }
        });
        bindHintOnFocus(nameEditText);
        // Tapping the view outside its child controls hides the keyboard for whichever view holds
        // focus. This needs the context to be an Activity and does nothing otherwise.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                if(context != null && context instanceof Activity) {
                    Activity activity = (Activity) context;
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    if (null != inputMethodManager) {
                        View currentFocus = activity.getCurrentFocus();
                        if (null != currentFocus) {
                            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                        }
                    }
                }
            }
        });
    }

    public String getName() {
        return nameEditText.getText().toString();
    }

    public void setName(String name) {
        nameEditText.setText(name);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Clears the hint while the field has focus and restores the click-to-name text when focus
     * leaves, replacing any hint set in the layout.
     */
    private void bindHintOnFocus(final EditText editText) {
        final Context context = getContext();
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                editText.setHint(hasFocus ? "" :
                        context.getString(R.string.bm_live_stream_create_click_to_name));
            }
        });
    }

    /**
     *
     * @param backgroundColor e.g #FF00FF
     * @param textColor e.g. #000000
     */
    public void applyColors(String backgroundColor, String textColor) {
        // Nothing changes when backgroundColor is empty, and textColor is then ignored as well.
        // Color.YELLOW is passed as parseColor's fallback for the background.
        if (!TextUtils.isEmpty(backgroundColor)) {
            int normalColor = StringUtils.parseColor(backgroundColor, Color.YELLOW);
            // increase transparent degree
            int pressedcolor = normalColor;
            // Only a seven-character value such as "#FF00FF" gets a separate pressed color: "95"
            // is inserted after the first character, giving "#95FF00FF". If that parse throws, or
            // the value has any other length, pressed stays equal to normal.
            if (backgroundColor.length() == 7) {
                try {
                    pressedcolor = StringUtils.parseColor(
                            backgroundColor.substring(0, 1) + "95" + backgroundColor.substring(1), normalColor);
                } catch (Exception e) {
                    pressedcolor = normalColor;
                }
            }
            applyBackground(normalColor, pressedcolor);

            if (!TextUtils.isEmpty(textColor)) {
                // Color.BLACK is passed as the fallback when textColor cannot be parsed.
                startButton.setTextColor(StringUtils.parseColor(textColor, Color.BLACK));
            }
        }
    }

    /**
     * Builds a two-state background with 4dp corners converted to pixels. drawableNormal carries
     * pressedColor and is the pressed entry, while drawablePressed carries normalColor and is
     * shown in every other state.
     */
    private void applyBackground(int normalColor, int pressedColor) {
        Context context = getContext();

        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable drawablePressed = new GradientDrawable();
        drawablePressed.setShape(GradientDrawable.RECTANGLE);
        drawablePressed.setColor(normalColor);
        drawablePressed.setCornerRadius(DensityUtil.dip2px(context, 4.0F));

        GradientDrawable drawableNormal = new GradientDrawable();
        drawableNormal.setShape(GradientDrawable.RECTANGLE);
        drawableNormal.setColor(pressedColor);
        drawableNormal.setCornerRadius(DensityUtil.dip2px(context, 4.0F));

        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawableNormal);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, drawablePressed);

        // Replaces the start button's whole background, so a later applyColors call discards the
        // earlier one.
        startButton.setBackgroundDrawable(stateListDrawable);
    }

    public void setListener(ExtensionListener listener) {
        this.listener = listener;
    }

    public void setStartButtonText(String text) {
        // Skips the update when startButton was not found in the layout.
        if(startButton != null) {
            startButton.setText(text);
        }
    }

    /**
     * Host callbacks: onStart receives the entered name and orientation, and one of the two switch
     * callbacks fires on each toggle tap.
     */
    public interface ExtensionListener {
        void cancel();
        void onStart(String name, LiveStreamOrientationType orientation);
        void onSwitchedToLandscape();
        void onSwitchedToPortrait();
    }
}
