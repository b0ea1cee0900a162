/*
 * A long-click listener that passes a chat message to the callback's forwardMessage, along with
 * the activity, a highlight flag, a URL tag and the list position. It always reports a text-type
 * message and always consumes the event. bind and setTag change this instance and return it for
 * chaining, while withTag may return a copy.
 */
package com.ralvodor.module.chatting.publicmsg;

import android.app.Activity;
import android.view.View;

import com.ralvodor.module.chatting.publicmsg.PublicMessageContract.PublicMessageCallback;
import com.easemob.chat.EMMessage;

public class LongClickHandler implements View.OnLongClickListener {
    private final Activity activity;
    private int position;
    private PublicMessageCallback callback;
    private EMMessage message;
    private boolean highlighted;
    private String tag;

    public LongClickHandler(Activity activity, PublicMessageCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public LongClickHandler bind(int position, EMMessage message, boolean highlighted) {
        this.position = position;
        this.message = message;
        this.highlighted = highlighted;
        return this;
    }

    public LongClickHandler setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Returns this only when the new tag is non-null and equal to the current one. Otherwise it
     * builds a fresh handler with the same activity, callback, position, message and flag, so a
     * null tag always yields a new instance. Example: with tag "a", withTag("a") gives this and
     * withTag("b") gives a copy tagged "b".
     */
    public LongClickHandler withTag(String tag) {
        if (tag == null || !tag.equals(this.tag)) {
            return new LongClickHandler(activity, callback).bind(position, message, highlighted).setTag(tag);
        }
        return this;

    }

    @Override
    public boolean onLongClick(View v) {
        // The tag is passed as the URL argument. Returning true stops the view from also treating
        // the press as a click.
        callback.forwardMessage(activity, highlighted, tag, position, EMMessage.Type.TXT.ordinal(), message);
        return true;
    }
}
