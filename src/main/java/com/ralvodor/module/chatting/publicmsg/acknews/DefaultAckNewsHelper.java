/*
 * Leaves both hooks empty, so it builds no view; create() uses it for any other account id, and
 * count changes made through its controller still reach a set count listener.
 */
package com.ralvodor.module.chatting.publicmsg.acknews;

import android.view.View;

/**
 * A simple implementation of {@link AckNewsHelper} that
 * shows no view.
 *
 */
public class DefaultAckNewsHelper extends AckNewsHelper {

    DefaultAckNewsHelper(int topMargin, View targetView, View.OnClickListener clickListener) {
        super(topMargin, targetView, clickListener);
    }

    @Override
    protected void setupView(int topMargin, View targetView, View.OnClickListener clickListener) {
    }

    @Override
    protected void updateView() {
    }
}
