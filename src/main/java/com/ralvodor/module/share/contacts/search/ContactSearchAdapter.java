/*
 * Binds contact search results to list rows and shares content with the tapped contact. The user
 * list is owned by the caller, which refills it before each redraw. Each row shows the name from
 * the list entry and an avatar looked up by user id in the current user's table. A tap opens a
 * confirmation dialog when the share data has a title, content and link. Confirming sends a link
 * message, plus the typed note if any, then shows a toast and posts a ShareSuccessEvent.
 */
package com.ralvodor.module.share.contacts.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.constants.AppConstants;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.message.MessageSender;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.chat.store.UserDbHelper;
import com.ralvodor.event.EventBus;
import com.ralvodor.sharelibrary.event.ShareSuccessEvent;
import com.ralvodor.sharelibrary.view.dialog.ShareConfirmDialog;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ToastUtils;
import com.lantemex.ImageLoadHelper;

import java.util.HashMap;
import java.util.List;

public class ContactSearchAdapter extends BaseAdapter {

    private Context context;
    private List<ChatUser> users;
    private View.OnClickListener itemClickListener;
    private String keyword;

    private HashMap<String, String> shareData;

    /**
     * The users list is kept, not copied, so changes made by the caller show on the next refresh.
     */
    public ContactSearchAdapter(Context context, List<ChatUser> users, View.OnClickListener itemClickListener, HashMap<String, String> shareData) {
        this.context = context;
        this.users = users;
        this.itemClickListener = itemClickListener;
        this.shareData = shareData;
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.bm_contact_layout_contacts_item_search, null);
            holder.nameView = (TextView) convertView.findViewById(com.ralvodor.wallet.R.id.tv_name);
            holder.avatarView = (ImageView) convertView.findViewById(com.ralvodor.wallet.R.id.iv_avatar);
            // The holder is stored under the layout id as a tag key and read back below for both
            // new and recycled rows.
            convertView.setTag(R.layout.bm_contact_layout_contacts_item_search, holder);
        }

        holder = (ViewHolder) convertView.getTag(R.layout.bm_contact_layout_contacts_item_search);
        final ChatUser user = users.get(position);
        // The avatar comes from the stored user record, while the name comes from the search
        // result itself.
        ChatUser resolbed = resolveUser(user);

        ImageLoadHelper.displayImage(context, resolbed.getHeadIcon(), holder.avatarView);
        holder.nameView.setText(formatName(user.getRemarkIfExits(), keyword));
        // The listener is set again on every bind, so a recycled row shares with its current user
        // and not an earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToUser(user);
            }
        });
        return convertView;
    }

    private void shareToUser(final ChatUser user) {
        if (shareData != null) {
            final String title = shareData.get("title");
            final String content = shareData.get("content");
            final String image = shareData.get("image");
            final String url = shareData.get(AppConstants.KEY_LINK);
            // Title, content and the link are required; image may be empty. When any is missing, or
            // shareData is null, tapping does nothing.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(url)) {
                new ShareConfirmDialog.Builder(context).setTitle(title).setAvatar(user.getPhoto()).setName(user.getNick()).setListener(new ShareConfirmDialog.OnShareListener() {

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm(String str) {
                        // The link is sent first; the note typed in the dialog follows as a
                        // separate text message only when it is not empty.
                        MessageSender.sendLinkMessage(user.getImid(), title, content, image, url);
                        if (!TextUtils.isEmpty(str)) {
                            MessageSender.sendTextMessage(user.getImid(), str);
                        }
                        ToastUtils.showToastRes(context, com.ralvodor.wallet.R.string.share_success);
                        // Lets the search activity close itself after the share.
                        EventBus.post(new ShareSuccessEvent());
                    }
                }).build().show();
            }
        }
    }

    /**
     * Called by the activity before each search, so the stored keyword matches the current query.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private CharSequence formatName(String name, String keyword) {
        return name;
    }

    /**
     * Looks the user up again on each call and returns a blank ChatUser when the table is
     * unavailable, the user or id is missing, or no record matches, so getView() always has a
     * non-null object.
     */
    private ChatUser resolveUser(ChatUser user) {
        ChatUser ret;
        ChatUserTable ctable = UserDbHelper.openForCurrentUser(context);
        if (ctable != null && user != null && !TextUtils.isEmpty(user.getUserId())) {
            ret = ctable.findUserByUserId(user.getUserId());
            if (ret != null) {
                return ret;
            }
        }

        ret = new ChatUser();

        return ret;
    }

    private class ViewHolder {
        TextView nameView;
        ImageView avatarView;
    }
}
