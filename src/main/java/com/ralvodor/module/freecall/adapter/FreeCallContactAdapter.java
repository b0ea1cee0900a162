/*
 * Feeds a list view with free-call contacts, one row per entry of the list given to the
 * constructor, and reuses rows through a view holder kept as each row's tag. The click and
 * long-click listeners from the constructor are attached once, when a row is first inflated. Each
 * bind also stores the row's current contact under the rel_item tag key, so those shared listeners
 * can tell which contact was pressed. Tapping a row's detail icon opens FreeCallDetailActivity
 * with that contact passed as a serializable extra.
 */
package com.ralvodor.module.freecall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.FreeCallContactBean;
import com.ralvodor.module.freecall.activity.FreeCallDetailActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.lantemex.ImageLoadHelper;

import java.io.Serializable;
import java.util.List;

/**
 * free call contacts adapter
 */
public class FreeCallContactAdapter extends BaseAdapter {
    private Context context;
    private List<FreeCallContactBean> contacts;
    private LayoutInflater inflater;
    private final View.OnClickListener itemClickListener;
    private final View.OnLongClickListener itemLongClickListener;

    public FreeCallContactAdapter(Context context, List<FreeCallContactBean> contacts, View.OnClickListener listener, View.OnLongClickListener longClickListener) {
        this.context = context;
        this.contacts = contacts;
        this.inflater = LayoutInflater.from(context);
        this.itemClickListener = listener;
        this.itemLongClickListener = longClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView index the list directly, so they are
        // only safe for positions below this count.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list, not the
        // contact.
        return position;
    }

    @Override
    public View getView(final int mPosition, View mView, ViewGroup mGroup) {
        ContactViewHolder contactViewHolder;
        final int position = mPosition;
        if (mView == null) {
            contactViewHolder = new ContactViewHolder();
            // Inflated with no parent, so the parent does not apply the layout parameters of the
            // item's root view.
            mView = inflater.inflate(R.layout.activity_freecall_friend_contact_item, null);

            // The name and avatar ids come from the wallet module's R class; the other ids come
            // from this module's.
            contactViewHolder.nameView = (TextView) mView.findViewById(com.ralvodor.wallet.R.id.tv_name);
            contactViewHolder.dividerView = (TextView) mView.findViewById(R.id.textDivider);
            contactViewHolder.phoneView = (TextView) mView.findViewById(R.id.tv_phone_num);
            contactViewHolder.bottomLine = mView.findViewById(R.id.lineBottom);
            contactViewHolder.avatarView = (ImageView) mView.findViewById(com.ralvodor.wallet.R.id.img_avatar);
            contactViewHolder.dividerLayout = (RelativeLayout) mView.findViewById(R.id.relDivider);
            contactViewHolder.rightLayout = (RelativeLayout) mView.findViewById(R.id.rel_right);
            contactViewHolder.callDetailButton = (ImageView) mView.findViewById(R.id.img_call_detail);
            contactViewHolder.lastTimeView = (TextView) mView.findViewById(R.id.tv_last_time);

            mView.setTag(contactViewHolder);
            // Set only on newly inflated rows; recycled rows keep these listeners, so the
            // listeners must read the contact from the rel_item tag rather than from a fixed
            // position.
            mView.setOnClickListener(itemClickListener);
            mView.setOnLongClickListener(itemLongClickListener);
        } else {
            contactViewHolder = (ContactViewHolder) mView.getTag();
        }
        // Refreshed on every bind, recycled rows included, so the keyed tag always matches the
        // contact shown now; it uses its own tag slot and leaves the holder in the plain tag
        // intact.
        mView.setTag(R.id.rel_item, contacts.get(position));

        // For this list the header is always hidden and the right part, with the last call time
        // and the detail icon, is always shown.
        contactViewHolder.dividerLayout.setVisibility(View.GONE);
        contactViewHolder.rightLayout.setVisibility(View.VISIBLE);
        FreeCallContactBean bean = this.contacts.get(position);
        contactViewHolder.nameView.setText(bean.name);
        contactViewHolder.phoneView.setText(bean.mobile);
        contactViewHolder.lastTimeView.setText(bean.last_call);
        // A new listener is made on each bind and replaces the one left from the row's previous
        // contact; it reads the list only when the icon is clicked.
        contactViewHolder.callDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The cast throws ClassCastException at click time if the bean is not
                // Serializable.
                intent.putExtra("FREE_CALL_DETAIL", (Serializable) contacts.get(position));
                intent.setClass(context,FreeCallDetailActivity.class);
                ActivityLauncher.startActivity(context, intent);
            }
        });
        // When the layout has no avatar view, no image is loaded.
        if (contactViewHolder.avatarView != null) {
            ImageLoadHelper.displayImage(context, bean.photo, contactViewHolder.avatarView);
        }
        return mView;
    }

    private class ContactViewHolder {
        TextView nameView;
        TextView dividerView;
        TextView phoneView;
        TextView lastTimeView;

        View bottomLine;
        ImageView avatarView;
        RelativeLayout dividerLayout;
        RelativeLayout rightLayout;
        ImageView callDetailButton;
    }
}
