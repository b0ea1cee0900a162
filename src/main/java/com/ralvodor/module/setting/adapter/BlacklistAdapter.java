/*
 * Binds a list of chat users to rows that show each user's nickname and avatar; a row layout is
 * inflated once and then reused through a view holder kept in the row's tag.
 */
package com.ralvodor.module.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.teacher.R;
import com.lantemex.ImageLoadHelper;

import java.util.List;

public class BlacklistAdapter extends BaseAdapter{

    private Context context;

    private List<ChatUser> chatUsers;

    /**
     * The adapter stores the caller's list reference, so changes the caller makes to that list
     * appear after notifyDataSetChanged.
     */
    public BlacklistAdapter(Context context, List<ChatUser> chatUsers) {
        this.context = context;
        this.chatUsers = chatUsers;
    }

    @Override
    public int getCount() {
        return chatUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return chatUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when earlier rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A recycled row already carries its holder in the tag, so the findViewById lookups run
        // only for newly inflated rows.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.activity_chatblacklist_item, null);
            viewHolder.avatarView = (ImageView) convertView.findViewById(com.ralvodor.wallet.R.id.img_avatar);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.textName);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ChatUser chatUser = chatUsers.get(position);

        viewHolder.nameView.setText(chatUser.getNick());
        ImageLoadHelper.displayImage(context, chatUser.getHeadIcon(), viewHolder.avatarView);

        return convertView;
    }

    private class ViewHolder{
        ImageView avatarView;
        TextView nameView;
    }
}
