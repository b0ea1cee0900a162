/*
 * Full-width panel for creating a timeline draft, with four entry options (kuaixin, text, video,
 * photo) and a close control, each routed to a matching DraftCreatePresenter callback. The
 * presenter is bound through setPresenter or bindPresenter, which also starts it. Calling show
 * slides the block view up and rotates the close icon. After 140 ms it schedules staggered spring
 * animations that move the four initially invisible icons into place.
 */
package com.ralvodor.view.feature;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.todomvp.BasePresenter;
import com.ralvodor.sharelibrary.todomvp.BaseView;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.AppLogger;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

public class TimelineDraftCreateView extends LinearLayout implements View.OnClickListener, BaseView {

    /**
     * Base step in milliseconds between icon entrances; showItemsDelayed schedules the icons at
     * DELAY_TIME * n + 10, i.e. 60, 110, 160 and 210 ms.
     */
    public static final int DELAY_TIME = 50;
    private DraftCreatePresenter presenter;
    private final ViewHelper binder;

    /**
     * BaseView entry point; the cast throws ClassCastException for any object that is not a
     * DraftCreatePresenter, while null passes the cast and unbinds.
     */
    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((DraftCreatePresenter)presenter);
    }

    /**
     * Both the label (tv_) and the icon (iv_) of an option call the same method, and close is also
     * fired by view_item.
     */
    public interface DraftCreatePresenter extends BasePresenter {
        void onKuaixinClick();

        void onTextClick();

        void onVideoClick();

        void onPhotoClick();

        void onCloseClick();
    }

    public TimelineDraftCreateView(Context context) {
        this(context,null);
    }

    public TimelineDraftCreateView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TimelineDraftCreateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.bm_timeline_draft_create,this);
        // The four icons start INVISIBLE and only appear once springInView animates them; labels
        // and icons all use this view as click listener.
        binder = ViewHelper.from(this)
                .setVisibility(R.id.iv_kuaixin, View.INVISIBLE)
                .setVisibility(R.id.iv_text,View.INVISIBLE)
                .setVisibility(R.id.iv_video,View.INVISIBLE)
                .setVisibility(R.id.iv_photo,View.INVISIBLE)

                .setOnClickListener(R.id.tv_kuaixin, this)
                .setOnClickListener(R.id.tv_text,this)
                .setOnClickListener(R.id.tv_video,this)
                .setOnClickListener(R.id.tv_photo,this)

                .setOnClickListener(R.id.iv_kuaixin, this)
                .setOnClickListener(R.id.iv_text,this)
                .setOnClickListener(R.id.iv_video,this)
                .setOnClickListener(R.id.iv_photo,this)

                .setOnClickListener(R.id.iv_close,this)
                .setOnClickListener(R.id.view_item,this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while no presenter is bound or when ClickUtil reports a fast click.
        if(ClickUtil.isFastClick() || presenter== null){
            return;
        }
        int vId = v.getId();
        AppLogger.logError("presenter is null");
        if(vId == R.id.tv_kuaixin || vId == R.id.iv_kuaixin){
            presenter.onKuaixinClick();
        }else if(vId == R.id.tv_text || vId == R.id.iv_text){
            presenter.onTextClick();
        }else if(vId == R.id.tv_video || vId == R.id.iv_video){
            presenter.onVideoClick();
        }else if(vId == R.id.tv_photo || vId == R.id.iv_photo){
            presenter.onPhotoClick();
        }else if(vId == R.id.iv_close || vId == R.id.view_item){
            presenter.onCloseClick();
        }
    }


    /**
     * Stores the presenter and calls start only when it is non-null; passing null detaches it, so
     * later clicks are ignored.
     */
    public void bindPresenter(DraftCreatePresenter presenter) {
        this.presenter = presenter;
        if(presenter == null){
            return;
        }
        presenter.start();
    }

    /**
     * Moves one icon from the bottom of view_block up to 30dp below its top. The spring runs from
     * 0 to 1 and y = top + (bottom - top) * (1 - value), so at 0 the icon sits at bottom and at 1
     * at top; a bouncy spring can pass 1 briefly, lifting the icon above top before it settles.
     * Both positions are read when the animation starts, so view_block must already be laid out.
     */
    private void springInView(final View view) {
        final float bottom = binder.findView(R.id.view_block).getBottom();
        final float top = binder.findView(R.id.view_block).getTop() + DensityUtil.dip2px(getContext(),30);
        Spring spring = SpringSystem.create().createSpring();
        spring.setSpringConfig(SpringConfig.fromBouncinessAndSpeed(10, 20));
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float mappedValue = (float) spring.getCurrentValue();
                float y = top + (bottom - top) * (1f - mappedValue);
                view.setY(y);
            }
        });
        spring.setEndValue(1);
        // The constructor left the icon INVISIBLE, so it is shown here once its spring has been
        // started.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Posts one runnable per icon in a fixed order, each 50 ms after the previous one, so the
     * icons enter one by one.
     */
    private void showItemsDelayed() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                springInView(binder.findView(R.id.iv_kuaixin));
            }
        }, DELAY_TIME + 10);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                springInView(binder.findView(R.id.iv_text));
            }
        }, DELAY_TIME * 2 + 10);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                springInView(binder.findView(R.id.iv_video));
            }
        }, DELAY_TIME * 3 + 10);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                springInView(binder.findView(R.id.iv_photo));
            }
        }, DELAY_TIME * 4 + 10);
    }

    public void show(){
        // Slides view_block from one full height of its own below its place back to its place over
        // 200 ms at constant speed.
        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        ta.setInterpolator(new LinearInterpolator());
        ta.setDuration(200);
        binder.findView(R.id.view_block).startAnimation(ta);

        // Rotates the close icon from -90 to 0 degrees around its centre over the same 200 ms.
        RotateAnimation ra = new RotateAnimation(-90, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(200);
        binder.findView(R.id.iv_close).startAnimation(ra);

        // The icons begin before the 200 ms slide ends; with the offsets in showItemsDelayed the
        // first starts at 140 + 60 = 200 ms and the last at 140 + 210 = 350 ms.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showItemsDelayed();
            }
        }, 140);
    }
}
