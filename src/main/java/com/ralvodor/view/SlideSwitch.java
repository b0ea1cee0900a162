/*
 * Implements an on/off switch on top of CheckBox, drawing its own bitmaps and keeping its state in
 * its own field. init scales the on/off backgrounds to a 1.64 aspect ratio (82x50 px by default)
 * and scales the thumbs to squares of the switch height. On touch, DOWN shows the pressed thumb,
 * MOVE drags the thumb between minX and maxX and tracks which half it is in, and UP either counts
 * as a click or slides to the dragged side. beginSlide starts a SlideRunnable, which moves the
 * thumb one 16 ms step per frame through the Handler. When it reaches an end it stops and posts
 * setChecked, which updates the background and notifies both listeners.
 */
package com.ralvodor.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;

import com.ralvodor.teacher.R;

/**
 * 带滑动动画的开关
 */
public class SlideSwitch extends CheckBox {

    /**
     * The message what code the Handler uses to recognise posted animation frames.
     */
    private static final int MSG_RUN = 1000;

    /**
     * Milliseconds per frame, used both as the repost delay and as the time step for each
     * movement.
     */
    public static final int FRAME_INTERVAL = 16;

    private float width;// image width
    private float height;// image height

    private float thumbWidth;// thumb width

    private float minX;// thumb slide to the minimum distance
    private float maxX;// thumb slide to the maximum distance
    private float thumbX;// thumb current coord X

    private float downThumbX;// thumb coord X while finger down
    private float downX;// finger down coord X
    private float downY;// finger down coord Y

    private boolean dragChecked;// state when finger stop drag(LEFT/RIGHT)

    private Paint paint;
    private RectF bounds;

    private int pressTimeout;
    private int touchSlop;

    private final int maxAlpha = 255;
    /**
     * 255 when enabled and 85 when disabled; onDraw applies it as the alpha of a layer.
     */
    private int alpha = maxAlpha;

    private boolean checked = true;// current switch state(ON/OFF)
    private OnCheckedChangeListener listener;
    private OnCheckedChangeListener extraListener;// second listener

    private boolean notifying;// the onCheckedChangeListeners are being called
    private ClickRunnable clickRunnable;

    /**
     * animSpeed rounds this times density: at density 3, 350*3 + 0.5 = 1050.5, which becomes 1050
     * px/s, or 16.8 px per frame.
     */
    private final float animDistance = 350f;// distance per second, scaled by density
    private boolean animating;// slide animation is running
    private float animX;// animated thumb coord X
    private float animVelocity;
    private float animSpeed;


    // Four images as the component
    private Bitmap bitmapOn;// background while switch on
    private Bitmap bitmapOff;// background while switch off
    private Bitmap thumbNormal;// normal thumb
    private Bitmap thumbPressed;// pressed thumb
    private Bitmap thumbDrawn;// thumb currently needs to be displayed(pressed / normal)
    private Bitmap backgroundCurrent;// background currently needs to be displayed

    // the default width of SlideSwitch
    private final int defaultWidth = 82;
    // the default height of SlideSwitch
    private final int defaultHeight = 50;

    public SlideSwitch(Context context){
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs){
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public SlideSwitch(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        paint = new Paint();
        paint.setColor(0xFFFFFFFF);

        Resources resource = context.getResources();

        // get default attrs
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);

        // Width and height are taken in pixels from indices 0 and 1 of the SwitchButton styleable.
        // Zero means unset.
        int defWidth = typedArray.getDimensionPixelSize(0, 0);
        int defHeight = typedArray.getDimensionPixelSize(1, 0);
        int switchWidth = defWidth;
        int switchHeight= defHeight;

        typedArray.recycle();

        // android:checked from XML is read here, as the field initializer above overwrote it; the
        // switch starts checked when the attribute is absent.
        typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.checked});
        checked = typedArray.getBoolean(0, true);
        typedArray.recycle();

        // default width/height of SlideSwitch
        if(defWidth <= 0 || defHeight <= 0){
            switchWidth = defaultWidth;
            switchHeight = defaultHeight;
        }
        else if((float)switchWidth / switchHeight > 1.64f){
            switchWidth = (int) (switchHeight * 1.64f);
        }
        else if((float)switchWidth / switchHeight < 1.64f){
            switchHeight = (int) (switchWidth / 1.64f);
        }

        // init timeout & touchslop
        pressTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // decode resource
        bitmapOn = BitmapFactory.decodeResource(resource,
                R.drawable.switch_btn_bg_green);

        bitmapOff = BitmapFactory.decodeResource(resource,
                R.drawable.switch_btn_bg_white);

        thumbNormal = BitmapFactory.decodeResource(resource,
                R.drawable.switch_btn_normal);

        thumbPressed = BitmapFactory.decodeResource(resource,
                R.drawable.switch_btn_pressed);

        bitmapOn = Bitmap.createScaledBitmap(bitmapOn, switchWidth, switchHeight, true);
        bitmapOff = Bitmap.createScaledBitmap(bitmapOff, switchWidth, switchHeight, true);

        // Both thumbs are squares of the switch height, so thumbWidth equals height. With the
        // 82x50 default, maxX is 32.
        thumbNormal = Bitmap.createScaledBitmap(thumbNormal, switchHeight, switchHeight, true);
        thumbPressed = Bitmap.createScaledBitmap(thumbPressed, switchHeight, switchHeight, true);

        // init drawn's bitmap
        thumbDrawn = thumbNormal;
        backgroundCurrent = checked ? bitmapOn : bitmapOff;

        // init size
        width = bitmapOn.getWidth();
        height = bitmapOn.getHeight();

        thumbWidth = thumbNormal.getWidth();

        // init thumb coordinate
        minX = 0;
        maxX = width - thumbWidth;
        thumbX = checked ? maxX : minX;

        animSpeed = (int) (animDistance * resource.getDisplayMetrics().density + 0.5f);

        bounds = new RectF(0, 0, width, height);
    }

    @Override
    public void setEnabled(boolean enabled){
        // 85 of 255 draws the disabled switch at one-third opacity.
        alpha = enabled ? maxAlpha : 85;
        super.setEnabled(enabled);
    }

    @Override
    public boolean isChecked(){
        return checked;
    }

    @Override
    public void toggle(){
        // Switches immediately through setChecked, with no slide animation.
        setChecked(!checked);
    }

    /**
     * The 10 ms delay moves the state change and listener calls out of the current animation frame
     * and onto the view's message queue.
     */
    private void postChecked(final boolean check){
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setChecked(check);
            }
        }, 10);
    }

    @Override
    public void setChecked(boolean check){
        if(this.checked != check){
            this.checked = check;
            // Snaps the thumb and background to the new state, so a direct call skips the
            // animation.
            thumbX = check ? maxX : minX;
            backgroundCurrent = check ? bitmapOn : bitmapOff;

            invalidate();

            // If a listener calls setChecked while being notified, the state still changes but the
            // listeners are not called again for that nested change.
            if (!notifying) {
                notifying = true;
                if (listener != null) {
                    listener.onCheckedChanged(this, this.checked);
                }
                if (extraListener != null) {
                    extraListener.onCheckedChanged(this, this.checked);
                }
                notifying = false;
            }
        }
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener){
        this.listener = listener;
    }

    void setExtraListener(OnCheckedChangeListener listener){
        this.extraListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        boolean result = true;
        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction();

        float curX = event.getX();
        float curY = event.getY();

        // Distances are measured from the last DOWN, which the MOVE and UP branches rely on.
        float deltaX = Math.abs(curX - downX);
        float deltaY = Math.abs(curY - downY);

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                // Stops parents such as scroll containers from taking over horizontal moves during
                // the drag.
                ViewParent pa = getParent();
                if(pa != null)
                    pa.requestDisallowInterceptTouchEvent(true);

                downX = curX;
                downY = curY;

                thumbDrawn = thumbPressed;
                // The drag is measured from the thumb's resting position for the current state,
                // not from where it was last drawn.
                downThumbX = checked ? maxX : minX;
                dragChecked = checked;
                break;
            case MotionEvent.ACTION_UP:
                thumbDrawn = thumbNormal;
                float pressedTime = event.getEventTime() - event.getDownTime();

                // It counts as a click only if the finger moved less than the touch slop on both
                // axes and was held for less than the pressed duration plus the tap timeout.
                if(deltaY < touchSlop && deltaX < touchSlop && pressedTime < pressTimeout){
                    // click
                    if(clickRunnable == null){
                        clickRunnable = new ClickRunnable();
                    }
                    // post returns false when the runnable cannot be queued; the click is then run
                    // directly.
                    if(!post(clickRunnable))
                        performClick();
                }
                else{
                    // dragChecked starts at the current state on DOWN, so a slow press with no
                    // movement slides back to where it was.
                    beginSlide(dragChecked);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                pressedTime = event.getEventTime() - event.getDownTime();
                thumbX = downThumbX + event.getX() - downX;

                if (thumbX >= maxX) {
                    thumbX = maxX;
                }
                if (thumbX <= minX) {
                    thumbX = minX;
                }
                // The thumb counts as on once its left edge passes the midpoint of its travel:
                // with width 82 and thumbWidth 50, that is past x 16.
                dragChecked = thumbX > width/2.0f - thumbWidth/2.0f;

                break;
        }

        invalidate();

        // Events are ignored while disabled; the method returns false before handling them.
        return isEnabled() ? result : false;
    }

    @Override
    public boolean performClick(){
        // Animates toward the opposite state. checked only changes when the slide reaches an end.
        beginSlide(!checked);
        return true;
    }

    private class ClickRunnable implements Runnable {
        public void run() {
            performClick();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The alpha layer dims both bitmaps together when the switch is disabled.
        canvas.saveLayerAlpha(bounds, alpha, Canvas.ALL_SAVE_FLAG);

        canvas.drawBitmap(backgroundCurrent, 0, 0, paint);
        canvas.drawBitmap(thumbDrawn, thumbX, 0, paint);

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size always equals the scaled background bitmap, whatever the parent offers.
        setMeasuredDimension((int) width, (int) height);
    }

    private final class SlideRunnable implements Runnable {
        @Override
        public void run() {
            // Stops reposting itself once endSlide clears the flag.
            if (animating) {
                stepSlide();
                postFrame(this);
            }
        }
    }

    private void beginSlide(boolean orientation) {
        animating = true;
        // A positive velocity moves right, toward the checked end at maxX.
        animVelocity = orientation ? animSpeed : -animSpeed;
        animX = thumbX;
        // run the first frame; later frames are posted through the handler
        new SlideRunnable().run();
    }

    private void endSlide() {
        animating = false;
    }

    private void stepSlide() {
        // Each frame moves velocity times 16 ms: 1050 px/s gives 16.8 px, so a 32 px travel takes
        // two frames.
        animX += animVelocity * FRAME_INTERVAL / 1000f;
        if (animX <= minX) {
            endSlide();
            animX = minX;
            // If the slide returns to the state it started in, setChecked does nothing and no
            // listener fires.
            postChecked(false);
        } else if (animX >= maxX) {
            endSlide();
            animX = maxX;
            postChecked(true);
        }
        thumbX = animX;

        invalidate();
    }

    /**
     * Bound to the looper of the thread that constructs the view; it runs Runnables carried in
     * MSG_RUN messages.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_RUN:
                    if(msg.obj != null){
                        Runnable runnable = (Runnable) msg.obj;
                        runnable.run();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void postFrame(Runnable run) {
        Message msg = new Message();
        msg.what = MSG_RUN;
        msg.obj = run;

        // Queues the next frame one frame interval later.
        handler.sendMessageDelayed(msg, FRAME_INTERVAL);
    }

}
