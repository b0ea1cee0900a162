/*
 * Applies pinch-zoom factors to a MediaStreamingManager at a limited rate. onScale pushes each
 * factor into an Observable built in the constructor, and the sample operator passes on only the
 * latest factor every 62 ms. The subscriber then scales that factor by maxZoom and sets the zoom.
 * Single taps are forwarded only after setTapEnabled(true), and release stops the sampling timer.
 */
package com.ralvodor.livestream.activity.business.zoom;

import android.view.MotionEvent;

import com.ralvodor.util.AppLogger;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

public class StreamingZoomController implements ZoomListener {

    private MediaStreamingManager manager;
    private int zoomValue = 0;
    private int maxZoom = 0;
    /**
     * Set by the subscribe call in the constructor; onScale emits factors through it.
     */
    private Subscriber subscriber;
    private Subscription subscription;
    private boolean tapEnabled = false;

    public StreamingZoomController(MediaStreamingManager streamingManager) {
        manager = streamingManager;

        // sample runs its timer on RxJava's computation scheduler by default, so applyZoom is
        // called on a background thread, not on the thread that called onScale.
        subscription = Observable.create(new Observable.OnSubscribe<Float>() {
            @Override
            public void call(Subscriber<? super Float> sub) {
                setSubscriber(sub);
            }

            public void setSubscriber(Subscriber<? super Float> sub) {
                subscriber = sub;
            }
        })
                .sample(62, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Float>() {
                    @Override
                    public void call(Float factor) {
                        applyZoom(factor);
                    }

                    public void applyZoom(Float factor) {
                        if (manager.isZoomSupported()) {
                            // The factor is read as a fraction of the maximum: with maxZoom 40,
                            // 0.5 gives 20 and 1.3 gives 52, cut to 40, while a negative factor
                            // gives 0. Until setMaxZoom is called, maxZoom is 0 and every zoom
                            // value is 0.
                            zoomValue = (int) (maxZoom * factor);
                            zoomValue = Math.min(zoomValue, maxZoom);
                            zoomValue = Math.max(0, zoomValue);

                            AppLogger.logInfo((Object) ("zoom ongoing, scale: " + zoomValue + ",factor:" + factor + ",maxZoom:" + maxZoom));
                            manager.setZoomValue(zoomValue);
                        }
                    }

                });
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if (tapEnabled && event != null) {
            manager.doSingleTapUp((int) event.getX(), (int) event.getY());
        }
        // Returns false so the event is not consumed here.
        return false;
    }

    @Override
    public boolean onScale(float scale) {
        if(subscriber != null) {
            subscriber.onNext(scale);
        }
        return false;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setTapEnabled(boolean tapEnabled){
        this.tapEnabled = tapEnabled;
    }

    /**
     * Stops the sampling timer; called when the screen is destroyed.
     */
    public void release() {
        subscription.unsubscribe();
    }
}
