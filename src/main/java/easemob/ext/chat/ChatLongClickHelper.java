package easemob.ext.chat;

import android.app.Activity;

import com.easemob.chat.EMMessage;

import easemob.ext.listener.LinkLongClickListener;

/**
 * Makes the long-press listeners of the old chat list's rows; setUrl sets the link the next ones
 * carry (null: the message text itself).
 */
public class ChatLongClickHelper {

    private final Activity activity;
    private String url;

    public ChatLongClickHelper(Activity activity) {
        this.activity = activity;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** contentOnly: the press is on the text itself, so the menu works on the message, not a link. */
    public LinkLongClickListener create(int position, EMMessage message, boolean contentOnly) {
        return new LinkLongClickListener(activity, position, message, contentOnly ? null : url);
    }
}
