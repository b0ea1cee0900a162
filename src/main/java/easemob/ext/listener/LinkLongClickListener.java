package easemob.ext.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.easemob.chat.EMMessage;

import easemob.ext.activity.ChattingContextMenu;

/**
 * Long press on a chat row: opens the row's context menu (copy, delete, forward, resend) for the
 * message at position. With a link, copy and forward take the link instead of the message text.
 * The menu's answer comes back to the activity under request code 3.
 */
public class LinkLongClickListener implements View.OnLongClickListener {

    private final Activity activity;
    private final int position;
    private final EMMessage message;
    private final String link;

    public LinkLongClickListener(Activity activity, int position, EMMessage message, String link) {
        this.activity = activity;
        this.position = position;
        this.message = message;
        this.link = link;
    }

    /** The same menu for another link (a card's child rows each carry their own). */
    public LinkLongClickListener withLink(String link) {
        return new LinkLongClickListener(activity, position, message, link);
    }

    @Override
    public boolean onLongClick(View v) {
        Intent intent = new Intent(activity, ChattingContextMenu.class)
                .putExtra("position", position)
                .putExtra("type", EMMessage.Type.TXT.ordinal())
                .putExtra("extUrl", link);
        if (message != null) {
            intent.putExtra("status", message.status.ordinal());
        }
        activity.startActivityForResult(intent, 3);
        return true;
    }
}
