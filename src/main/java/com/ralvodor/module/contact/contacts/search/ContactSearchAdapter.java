/*
 * Binds contact search results to rows that show an avatar and a name, and opens a user's profile
 * when a row is tapped. The row list belongs to the caller and is read directly, so its contents
 * decide what getCount and getView return. The avatar comes from the current user's database
 * record, looked up by user id. The name comes from the list entry.
 */
package com.ralvodor.module.contact.contacts.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.chat.store.UserDbHelper;
import com.ralvodor.module.contact.R;
import com.ralvodor.sharelibrary.toast.ChatNavigator;
import com.lantemex.ImageLoadHelper;

import java.util.List;

public class ContactSearchAdapter extends BaseAdapter {
    private Context context;
    private List<ChatUser> users;
    private View.OnClickListener itemClickListener;

    public ContactSearchAdapter(Context context, List<ChatUser> users, View.OnClickListener listener) {
        this.context = context;
        // Stores the caller's list by reference; the caller must change it on the UI thread and
        // then refresh the list view.
        this.users = users;
        this.itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New row views get a ViewHolder stored under a tag keyed by the layout id. Recycled views
        // reuse it, so the findViewById calls run once per inflated row.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.bm_contact_layout_contacts_item_search, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            convertView.setTag(R.layout.bm_contact_layout_contacts_item_search, holder);
        }
        holder = (ViewHolder) convertView.getTag(R.layout.bm_contact_layout_contacts_item_search);

        final ChatUser user = users.get(position);
        // The database record supplies only the avatar. The name and the click data still come
        // from the search result entry.
        ChatUser chatUser = resolveChatUser(user);
        ImageLoadHelper.displayImage(context, chatUser.getHeadIcon(), holder.avatarView);
        holder.nameView.setText(highlight(user.getRemarkIfExits(), this.keyword));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final user captured here makes each row's click open the profile of the
                // entry bound to that row, even after the view is recycled.
                ChatNavigator.getInstance().getListener().openUserInfo(v.getContext(), user.getMemberid(), null, user.getImid(), user.getNick(), user.getPhoto(), user.getPhoneNum());
            }
        });
        return convertView;
    }


    private class ViewHolder {
        TextView nameView;
        ImageView avatarView;
    }

    private String keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Returns the name unchanged, so the keyword stored by setKeyword has no effect on the
     * displayed text.
     */
    private CharSequence highlight(String remarkIfExits, String keyword) {
        return remarkIfExits;
    }

    private ChatUser resolveChatUser(ChatUser chatUser) {
        ChatUser target = null;
        ChatUserTable chatUserTable = UserDbHelper.openForCurrentUser(context);
        // Looks up a user only when a table is available and the entry has a non-empty user id.
        if (chatUserTable != null && chatUser != null && !TextUtils.isEmpty(chatUser.getUserId())) {
            target = chatUserTable.findUserByUserId(chatUser.getUserId());
        }
        if (target != null) {
            return target;
        }
        // Falls back to an empty ChatUser so getView can call getHeadIcon without a null check.
        return new ChatUser();
    }
}
