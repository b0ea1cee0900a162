package easemob.ext.chat;

import android.view.View;

/**
 * A row of the old chat list (ChattingAdapter): the inflated row view, kept as the view's tag so a
 * recycled row finds its holder again.
 */
public class ChatItemHolder {

    public final View itemView;

    public ChatItemHolder(View itemView) {
        this.itemView = itemView;
    }
}
