/*
 * Draws a two-state slide switch from four bitmaps and keeps its own checked flag rather than the
 * CheckBox one. init forces the track to a 1.64 width-to-height ratio and makes the thumb a square
 * of track height, which fixes how far the thumb can travel. onTouchEvent moves the thumb with a
 * drag. On release, a short, still touch counts as a click; any other release animates toward the
 * side the thumb is nearer to. The animation moves thumbX in 16 ms steps through the private
 * handler. When it reaches an end it posts setChecked, which swaps the track bitmap and notifies
 * both listeners.
 */
package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;

import com.ralvodor.sharelibrary.R;

public class SlideSwitch extends CheckBox {
    /**
     * Pixels a finger may move on each axis while the touch still counts as a tap.
     */
    private int touchSlop;
    /**
     * Longest down-to-up time in milliseconds for a tap: the pressed-state duration plus the tap
     * timeout.
     */
    private int tapTimeout;
    private Bitmap bgGreen;
    private Bitmap bgWhite;
    private Bitmap thumbNormal;
    private Bitmap thumbPressed;
    private Bitmap thumbCurrent;
    private Bitmap bgCurrent;

    private Paint paint;

    /**
     * Full opacity for the layer drawn in onDraw; the disabled state uses a third of it.
     */
    private final int opaqueAlpha;
    private int alpha;
    private boolean checked;
    /**
     * True while listeners run, so a setChecked made from inside a listener changes state but does
     * not notify again.
     */
    private boolean notifying;
    private float bitmapWidth;
    private float bitmapHeight;
    private float thumbWidth;

    /**
     * Range of the thumb's left edge in pixels: it rests at minThumbX when unchecked and at
     * maxThumbX when checked.
     */
    private float minThumbX;
    private float maxThumbX;

    private RectF bounds;
    private OnCheckedChangeListener checkedChangeListener;
    private OnCheckedChangeListener internalCheckedChangeListener;

    /**
     * Thumb position during an animation; it is copied into thumbX after each step.
     */
    private float animPos;
    private float downX;
    private float downY;
    private float thumbX;

    private float animSpeedPx;
    /**
     * Signed speed in pixels per second, positive toward checked.
     */
    private float animVelocity;
    /**
     * Side a non-tap release animates to: set to the current state on down, then recomputed from
     * the thumb's position on every move.
     */
    private boolean dragToChecked;
    private float dragStartThumbX;
    private boolean animating;

    private ClickRunnable clickRunnable;

    private static final int MSG_RUN = 1000;
    public static final int FRAME_DELAY_MS = 16;
    private final float swipeThresholdDp = 350.0f;
    private final int defaultWidth = 82, defaultHeight = 50;
    
    /**
     * Runs the Runnable carried by each MSG_RUN message; postRunnable uses this to schedule
     * animation frames on the thread that built the view.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_RUN:
                if (msg.obj != null) {
                    ((Runnable) msg.obj).run();
                }
                break;

            default:
                break;
            }
        };
    };

    public SlideSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        opaqueAlpha = 255;
        init(context, attrs);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public SlideSwitch(Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        alpha = opaqueAlpha;
        // The switch starts checked, with the thumb at the right end, unless the layout sets
        // android:checked.
        TypedArray checkedAttr = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.checked});
        checked = checkedAttr.getBoolean(0, true);
        checkedAttr.recycle();
        paint = new Paint();
        paint.setColor(Color.WHITE);

        Resources resources = context.getResources();
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.switchbutton);
        int width = styledAttributes.getDimensionPixelSize(R.styleable.switchbutton_sbWidth, 0);
        int height = styledAttributes.getDimensionPixelSize(R.styleable.switchbutton_sbHeight, 0);
        styledAttributes.recycle();
        // Only one side is shrunk to reach the 1.64 ratio: 100x50 gives 2.0, so width becomes
        // (int)(50 * 1.64) = 82; 164x120 gives about 1.37, so height becomes (int)(164 / 1.64) =
        // 100.
        if (width > 0 && height > 0) {
            float baseRate = 1.64f;
            float value = (float) width / (float) height;
            if (value > baseRate) {
                width = (int) (height * baseRate);
            } else if (value < baseRate) {
                height = (int) (width / baseRate);
            }
        } else {
            width = defaultWidth;
            height = defaultHeight;
        }
        tapTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        bgGreen = BitmapFactory.decodeResource(resources, R.drawable.bm_switch_btn_bg_green);
        bgWhite = BitmapFactory.decodeResource(resources, R.drawable.bm_switch_btn_bg_white);
        thumbNormal = BitmapFactory.decodeResource(resources, R.drawable.bm_switch_btn_normal);
        thumbPressed = BitmapFactory.decodeResource(resources, R.drawable.bm_switch_btn_pressed);
        // The track is scaled to width by height and the thumb to height by height, so the 82x50
        // default gives a 50x50 thumb.
        bgGreen = Bitmap.createScaledBitmap(bgGreen, width, height, true);
        bgWhite = Bitmap.createScaledBitmap(bgWhite, width, height, true);
        thumbNormal = Bitmap.createScaledBitmap(thumbNormal, height, height, true);
        thumbPressed = Bitmap.createScaledBitmap(thumbPressed, height, height, true);
        thumbCurrent = thumbNormal;
        bgCurrent = checked ? bgGreen : bgWhite;
        bitmapWidth = bgGreen.getWidth();
        bitmapHeight = bgGreen.getHeight();
        thumbWidth = thumbNormal.getWidth();
        minThumbX = 0 + 0;
        // Travel equals track width minus thumb width, 82 - 50 = 32 px for the defaults.
        maxThumbX = bitmapWidth - 0 - thumbWidth;
        thumbX = checked ? maxThumbX : minThumbX;

        float skewRatio = 0.5f;
        float defaultSpeed = 350.0f;
        // Speed is 350 dp per second, rounded by adding 0.5 before truncation; at density 2.0 this
        // is 700 px/s, or 11.2 px per 16 ms frame.
        animSpeedPx = (int) (resources.getDisplayMetrics().density * defaultSpeed + skewRatio);
        bounds = new RectF(0.0f, 0.0f, bitmapWidth, bitmapHeight);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabled draws at 255 / 3 = 85 alpha.
        alpha = enabled ? opaqueAlpha : opaqueAlpha / 3;
        super.setEnabled(enabled);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        boolean checked = !this.checked;
        setChecked(checked);
    }

    /**
     * Runs setChecked 10 ms later from the view's message queue instead of inside the animation
     * step.
     */
    private void setCheckedDelayed(final boolean checked) {
        postDelayed(new Runnable() {
            public void run() {
                setChecked(checked);
            }
        }, 10);
    }

    @Override
    public void setChecked(boolean checked) {
        // A call with the current state returns without redraw or notification, so an animation
        // that ends on the starting side fires no listeners.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        // Snaps the thumb to the resting end, replacing any position left by a drag or animation.
        thumbX = checked ? maxThumbX : minThumbX;
        bgCurrent = checked ? bgGreen : bgWhite;
        invalidate();

        // A nested call made from a listener stops here after updating state, so listeners see
        // only the outer change.
        if (notifying) {
            return;
        }
        notifying = true;
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, this.checked);
        }
        if (internalCheckedChangeListener != null) {
            internalCheckedChangeListener.onCheckedChanged(this, this.checked);
        }
        notifying = false;
    }
    
    /**
     * Does what setChecked does except notify listeners, so code can set the state without
     * triggering callbacks.
     */
    public void setCheckedSilently(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        thumbX = checked ? maxThumbX : minThumbX;
        bgCurrent = checked ? bgGreen : bgWhite;
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    /**
     * Package-private second listener, called after the public one.
     */
    void setInternalCheckedChangeListener(OnCheckedChangeListener listener) {
        this.internalCheckedChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled switch returns false so the gesture can go to other views.
            return false;
        }
        int actionMask = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        // Offsets from the down point; only the ACTION_UP branch reads them.
        float dx = Math.abs(x - downX);
        float dy = Math.abs(y - downY);
        float duration = 0;
        ViewParent parent;
        switch (actionMask) {
        case MotionEvent.ACTION_DOWN:
            parent = getParent();
            if (parent != null) {
                // Stops parents such as scrolling lists from taking over the drag.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            downX = x;
            downY = y;
            thumbCurrent = thumbPressed;
            // Drag offsets are measured from the resting end of the current state, not from
            // wherever thumbX is.
            dragStartThumbX = checked ? maxThumbX : minThumbX;
            dragToChecked = checked;
            break;
        case MotionEvent.ACTION_MOVE:
            duration = event.getEventTime() - event.getDownTime();
            // The thumb follows the finger relative to the down point, clamped to
            // minThumbX..maxThumbX.
            float thumbRestrictedX = dragStartThumbX + event.getX() - downX;
            thumbX = thumbRestrictedX;
            if (thumbRestrictedX >= maxThumbX) {
                thumbX = maxThumbX;
            }
            if (thumbX <= minThumbX) {
                thumbX = minThumbX;
            }
            // Midpoint rule: with the defaults the boundary is 41 - 25 = 16, half of the 32 px
            // travel, so a thumb past 16 px settles on checked.
            dragToChecked = thumbX > (bitmapWidth / 2 - thumbWidth / 2);
            break;
        case MotionEvent.ACTION_UP:
            thumbCurrent = thumbNormal;
            duration = event.getEventTime() - event.getDownTime();
            // A tap needs both offsets below the slop and a duration below tapTimeout; anything
            // else is handled as a drag.
            if (dy < touchSlop && dx < touchSlop && duration < tapTimeout) {
                if (clickRunnable == null) {
                    clickRunnable = new ClickRunnable();
                }
                // post returns false when the view has no queue to post to, so the click then runs
                // directly.
                if (!post(clickRunnable)) {
                    performClick();
                }
            } else {
                startAnimation(dragToChecked);
            }
            break;
        }

        invalidate();
        // Reached only while enabled, so this returns true and the view keeps receiving the rest
        // of the gesture.
        return isEnabled();
    }

    private class ClickRunnable implements Runnable {
        public void run() {
            performClick();
        }
    }

    @Override
    public boolean performClick() {
        boolean result = false;
        // A click animates toward the opposite state; checked changes only when the animation
        // reaches an end, and the result is always true.
        startAnimation(!checked);
        result = true;
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing inside a layer at alpha dims both bitmaps together when disabled.
        canvas.saveLayerAlpha(bounds, alpha, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.drawBitmap(bgCurrent, 0, 0, paint);
        canvas.drawBitmap(thumbCurrent, thumbX, 0, paint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs, so the view is always the size of the scaled track.
        setMeasuredDimension((int) bitmapWidth, (int) bitmapHeight);
    }

    private void startAnimation(boolean checked) {
        animating = true;
        // The first step runs at once; the handler runs every later step.
        animVelocity = checked ? animSpeedPx : -animSpeedPx;
        animPos = thumbX;
        new AnimationRunnable().run();
    }

    private void stopAnimation() {
        animating = false;
    }

    private void animationStep() {
        // Each step moves by velocity times 16 ms: at 700 px/s this is 11.2 px, so going from 0 to
        // 32 takes three steps (11.2, 22.4, then 33.6, clamped to 32).
        animPos += animVelocity * FRAME_DELAY_MS / 1000.0f;
        // Reaching either end clamps the position, stops the loop and posts the matching state.
        if (animPos <= minThumbX) {
            stopAnimation();
            animPos = minThumbX;
            setCheckedDelayed(false);
        } else if (animPos >= maxThumbX) {
            stopAnimation();
            animPos = maxThumbX;
            setCheckedDelayed(true);
        }
        thumbX = animPos;
        invalidate();
    }

    private final class AnimationRunnable implements Runnable {

        public void run() {
            if (animating) {
                animationStep();
                // The step that stops the animation still reposts; the next run sees animating
                // false and ends the chain.
                postRunnable(this);
            }
        }
    }

    public void postRunnable(Runnable runnable) {
        Message msg = new Message();
        msg.what = MSG_RUN;
        msg.obj = runnable;
        // Each frame is queued 16 ms after the previous step finishes, so frames are at least 16
        // ms apart.
        handler.sendMessageDelayed(msg, FRAME_DELAY_MS);
    }
}
