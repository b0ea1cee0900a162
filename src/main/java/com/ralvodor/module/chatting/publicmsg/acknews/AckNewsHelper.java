package com.ralvodor.module.chatting.publicmsg.acknews;

import android.content.Context;
import android.view.View;

/**
 * Class to control behaviors of views displaying unacked news.
 *
 */
public abstract class AckNewsHelper {


    public static AckNewsHelper create(int acc, int topMargin, View targetView, View.OnClickListener clickListener) {
        AckNewsHelper helper;
        if (acc == 6500000) {
            helper = new AckNewsBanner(topMargin, targetView, clickListener);
        } else {
            helper = new DefaultAckNewsHelper(topMargin, targetView, null);
        }
        return helper;
    }

    protected int unackCount;
    private AckCountListener listener;
    private AckController controller;

    AckNewsHelper(int topMargin, View targetView, View.OnClickListener clickListener) {
        Context context = targetView.getContext();
        controller = new AckController(context);
        setupView(topMargin, targetView, clickListener);
    }

    public void setCountListener(AckCountListener listener) {
        this.listener = listener;
    }

    public void refreshView() {
    }

    /** Called when the screen closes: the count listener is dropped. */
    public void release() {
        listener = null;
    }

    protected abstract void setupView(int topMargin, View targetView, View.OnClickListener clickListener);

    protected abstract void updateView();

    public AckController getController() {
        return controller;
    }

    /**
     * Listen to the changes of unacked news count
     */
    public interface AckCountListener {
        /**
         * Called every time when the count changes
         *
         * @param count current count of unacked news
         */
        void onCountChanged(int count);
    }

    /**
     * Control the views displaying unacked news.
     * Provides ways to update the view and count simultaneously
     * or separately.
     */
    public class AckController {
        Context context;

        public AckController(Context context) {
            this.context = context;
        }

        /**
         * Decrement the counter
         */
        public void decrementCount() {
            unackCount--;
            if (unackCount < 0) {
                unackCount = 0;
            }
        }

        /**
         * Increment the counter
         */
        public void incrementCount() {
            unackCount++;
        }

        /**
         * Update the view immediately, and call
         * {@link AckCountListener#onCountChanged(int)} if a
         * {@link AckCountListener} is set.
         */
        public void notifyCountChanged() {
            updateView();
            if (listener != null) {
                listener.onCountChanged(unackCount);
            }
        }

        /**
         * Reset the counter to zero.
         */
        public void resetCount() {
            unackCount = 0;
        }
    }
}
