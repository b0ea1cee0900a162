/*
 * Runs queryData for each send on one worker thread and hands its result to onResult on the main
 * thread; both hooks do nothing by default, so subclasses supply the work.
 */
package com.ralvodor.module.chatting.publicmsg.sender;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class AsyncPublicMessageSender implements PublicMessageSender {
    /**
     * One thread and a queue of one: while one send runs and another waits, further sends are
     * dropped without error by the discard policy.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue(1),
            new ThreadPoolExecutor.DiscardPolicy());

    @Override
    public void send(String msgContent, int accId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // queryData is evaluated here, on the worker thread, before just wraps the value.
                Observable.just(queryData(msgContent, accId))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                onResult(o);
                            }
                        });
            }
        });
    }


    protected Object queryData(String msgContent, int accId) {
        return null;
    }


    protected void onResult(Object result) {
    }
}
