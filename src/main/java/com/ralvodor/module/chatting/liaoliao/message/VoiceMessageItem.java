/*
 * Renders a voice message bubble: the layout and icon frames depend on direction, the length label
 * shows the duration, and its width grows with the duration up to a cap. Received messages also
 * show an unread mark. nextVoiceFrame and resetVoiceFrame change iconIndex and ask the adapter for
 * a payload rebind, which redraws the icon frame. A long press offers only delete.
 */
package com.ralvodor.module.chatting.liaoliao.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

public class VoiceMessageItem extends ChatMessageItem {

    /**
     * Three direction-specific frames. Index 0 is also the frame shown at rest after
     * resetVoiceFrame.
     */
    private int[] voiceIcons;
    /**
     * Current playback frame, an index into voiceIcons.
     */
    private int iconIndex;

    public VoiceMessageItem(EMMessage message) {
        super(message);
        voiceIcons = message.direct == EMMessage.Direct.SEND
                ? new int[]{R.drawable.bm_icon_voice_play_right_3,
                R.drawable.bm_icon_voice_play_right_1,
                R.drawable.bm_icon_voice_play_right_2}
                : new int[]{R.drawable.bm_icon_voice_play_left_3,
                R.drawable.bm_icon_voice_play_left_1,
                R.drawable.bm_icon_voice_play_left_2};
    }

    @Override
    public int getLayoutId() {
        return data.direct == EMMessage.Direct.SEND ? R.layout.im_sent_voice : R.layout.im_received_voice;
    }

    private int maxWidth;

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
        super.bindViewHolder(holder);
        // Computed on the first bind and cached per item: screen width minus four avatar sizes.
        // Example: 1080 − 4 × 120 = 600 px.
        if (maxWidth == 0) {
            int padding = (int) viewHolder.getContext().getResources().getDimension(R.dimen.im_avatar_size);
            maxWidth = viewHolder.getContext().getResources().getDisplayMetrics().widthPixels - (padding << 2);
        }

        int voiceLength = ((VoiceMessageBody) data.getBody()).getLength();
        TextView lengthView = viewHolder.findView(R.id.tv_length);
        lengthView.setText(formatDuration(voiceLength));
        viewHolder.setText(R.id.tv_length, formatDuration(voiceLength));
        ViewGroup.LayoutParams params = lengthView.getLayoutParams();
        // Example: 10 s gives 80 px; 200 s gives 840 px, which is capped at a maxWidth of 600.
        params.width = 40 + voiceLength * 4;
        if (params.width > maxWidth) {
            params.width = maxWidth;
        }
        lengthView.setLayoutParams(params);

        if (data.direct == EMMessage.Direct.RECEIVE) {
            // The unread mark applies only to received messages, shown until the message is
            // listened to.
            viewHolder.setVisible(R.id.iv_unread_voice, !data.isListened());
        }
        View icon = viewHolder.findView(R.id.icon_voice);
        icon.setBackgroundResource(voiceIcons[iconIndex]);
        bindLongClick(holder.itemView, viewHolder.findView(R.id.rel_content), this);
    }

    private CharSequence formatDuration(int seconds) {
        // Example: 45 gives 45", and 125 gives 2'5".
        if (seconds < 60) {
            return seconds + "\"";
        } else {
            return (seconds / 60) + "'" + (seconds % 60) + "\"";
        }
    }

    public void nextVoiceFrame() {
        // Cycles 0, 1, 2, 0, matching the three-entry frame array.
        iconIndex++;
        if (iconIndex == 3) {
            iconIndex = 0;
        }
        // The holder's position is read at call time, and the item itself is passed as the change
        // payload.
        adapter.notifyItemChanged(holder.getAdapterPosition(), this);
    }

    public void resetVoiceFrame() {
        iconIndex = 0;
        adapter.notifyItemChanged(holder.getAdapterPosition(), this);
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener == null)
            return false;
        switch (v.getId()) {
            case R.id.rel_content:
                if (data.direct == EMMessage.Direct.SEND && data.status == EMMessage.Status.SUCCESS) {
                    long msgTime = data.getMsgTime();
                    long now = System.currentTimeMillis();
                    if (now - msgTime < 24 * 60 * 60 * 1000) {
                    }
                }
                // The menu holds only the delete entry.
                String[] strings = new String[1];
                strings[0] = getString2(R.string.chatting_delete);
                showMenu(v.getContext(), strings);
                break;
        }
        // Consumes every long click that reaches here while a listener is set.
        return true;
    }
}
