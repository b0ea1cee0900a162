/*
 * Runs a one-second countdown that writes each remaining count into a TextView through a string
 * resource and reports ticks and completion to an optional listener. Only the most recent
 * countdown is held in the static subscription, which cancelCountDown unsubscribes.
 */
package com.ralvodor.sharelibrary.toast;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.util.AppLogger;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.Subscription;
import rx.functions.Func1;

public class CountDownUtil
{

    private static Subscription subscription;

    /**
     * delayTime is in seconds, the same unit as the period. Example: count 3 emits 3, 2 and 1, one
     * second apart after the first delay, then completes.
     */
    public static void startCountDown(final Context context, final TextView textView, final int resId, long delayTime, final int count, final CountDownListener listener)
    {
        subscription = Observable.interval(delayTime, 1, TimeUnit.SECONDS).take(count)
                .map(new Func1<Long, Long>()
                {
                    @Override
                    public Long call(final Long aLong)
                    {
                        // interval emits 0, 1, 2 and so on, so subtracting from count gives the
                        // remaining number, ending at 1 rather than 0.
                        return count - aLong;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>()
        {
            @Override
            public void onCompleted()
            {
                AppLogger.logInfo("--onCompleted--");
                if (listener != null)
                {
                    listener.onCountDownCompleted();
                }
            }

            @Override
            public void onError(Throwable e)
            {
                e.printStackTrace();
            }

            // observeOn delivers this on the main thread, which lets it update the view; resId
            // must be a string taking one integer argument.
            @Override
            public void onNext(Long aLong)
            {
                textView.setText(context.getString(resId, aLong.intValue()));
                textView.setVisibility(View.VISIBLE);
                if (listener != null)
                {
                    listener.onCountDown(aLong.intValue());
                }
            }
        });
    }

    /**
     * After this no further ticks or completion callback arrive.
     */
    public static void cancelCountDown()
    {
        if (subscription != null)
        {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    public interface CountDownListener
    {
        void onCountDownCompleted();

        void onCountDown(final int count);
    }
}
