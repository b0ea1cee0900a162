/*
 * Builds a mixed contact list from one list of plain objects and picks each row's layout from the
 * item's runtime type. A String becomes a class row and a ChatUser becomes a user row. A Bean
 * becomes a divider, hint or space row depending on its count. Each view type has its own holder,
 * and the hint and space holders reuse the class row layout with restyled views. Text and user
 * rows send clicks through this adapter, which reads back the position stored on the row and
 * passes it to the ItemClickListener.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.Bean;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DensityUtil;
import com.lantemex.ImageLoadHelper;

import java.util.List;

import mvp.adapter.holder.ViewHolder;

public class ContactAdapter2 extends BaseAdapter implements OnClickListener {
    /**
     * ListView needs the type values to fall in 0 to getViewTypeCount()-1; viewTypeFallback works
     * out to 5, the number of real types.
     */
    private final int viewTypeText = 0;
    private final int viewTypeUser = 1;
    private final int viewTypeDivider = 2;
    private final int viewTypeHint = 3;
    private final int viewTypeSpace = 4;
    private final int viewTypeFallback = viewTypeSpace + 1;

    private final Context context;
    private final List<Object> items;
    private final ContactAdapter2.ItemClickListener listener;
    private final LayoutInflater inflater;

    public ContactAdapter2(Context context,
                           List<Object> items,
                           ContactAdapter2.ItemClickListener listener) {
        super();
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        int type = getItemViewType(position);
        ViewHolder holder;
        // Holders are built only for new rows, and the layout they inflate matches the row's type.
        if (convertView == null) {
            if (type == viewTypeText) {
                holder = new ClassItemHolder(inflater);
                convertView = holder.getItemView();
                // Only text and user rows get this adapter as their click listener; dividers,
                // hints and spaces ignore taps.
                convertView.setOnClickListener(this);
            } else if (type == viewTypeUser) {
                holder = new UserItemHolder(inflater);
                convertView = holder.getItemView();
                convertView.setOnClickListener(this);
            } else if (type == viewTypeDivider) {
                holder = new DividerHolder(inflater);
                convertView = holder.getItemView();
            } else if (type == viewTypeHint) {
                holder = new HintHolder(inflater);
                convertView = holder.getItemView();
            } else if (type == viewTypeSpace) {
                holder = new SpaceHolder(inflater);
                convertView = holder.getItemView();
            } else {
                // An unrecognised item gets a bare View. getItemViewType returns -1 for it, which
                // ListView treats as a type it does not recycle.
                holder = new ViewHolder(new View(context));
                convertView = holder.getItemView();
            }
            convertView.setTag(holder);
        } else {
            // ListView returns a recycled view only to a row of the same type, so the holder
            // stored here matches the casts below.
            holder = (ViewHolder) convertView.getTag();
        }
        // Rewritten on every bind because a recycled row can move to another position; onClick
        // reads it back.
        convertView.setTag(R.id.tag_container, position);
        // Each branch casts the item to the class that getItemViewType matched for this type; a -1
        // row has nothing bound.
        if (type == viewTypeText) {
            ((ClassItemHolder) holder).bindText((String) item);
        } else if (type == viewTypeUser) {
            ((UserItemHolder) holder).bindUser((ChatUser) item);
        } else if (type == viewTypeDivider) {
            ((DividerHolder) holder).bindDivider((Bean) item);
        } else if (type == viewTypeHint) {
            ((HintHolder) holder).bindBean((Bean) item);
        } else if (type == viewTypeSpace) {
            ((SpaceHolder) holder).bindBean((Bean) item);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Stays -1 for any item that is not a String, ChatUser or Bean.
        int type = -1;
        Object item = getItem(position);
        if (item instanceof String) {
            type = viewTypeText;
        } else if (item instanceof ChatUser) {
            type = viewTypeUser;
        } else if (item instanceof Bean) {
            // A Bean's count chooses its row: 0 gives a divider, 1 a hint, and any other value,
            // negatives included, a space row.
            switch ((((Bean) item).count)) {
                case 0:
                    type = viewTypeDivider;
                    break;
                case 1:
                    type = viewTypeHint;
                    break;
                default:
                    type = viewTypeSpace;
                    break;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Returns 5, one slot for each type from 0 to 4.
        return viewTypeFallback;
    }

    @Override
    public void onClick(View view) {
        // Reads the position stored at bind time; with a null listener the click does nothing.
        int position = (Integer) view.getTag(R.id.tag_container);
        if (null != listener) {
            listener.clickItem(position);
        }
    }

    private class ClassItemHolder extends ViewHolder {
        public final TextView label;
        public final View icon;
        public final View divider;

        public ClassItemHolder(LayoutInflater inflater) {
            super(inflater.inflate(R.layout.activity_chathome_contact_class_item, null));
            label = (TextView) itemView.findViewById(R.id.text);
            icon = itemView.findViewById(R.id.tv_icon);
            divider = itemView.findViewById(R.id.divider);
        }

        private void bindText(String text) {
            label.setText(text);
        }

        /**
         * Used by the hint and space holders, which show a Bean's name in the inherited label.
         */
        public void bindBean(Bean item) {
            label.setText(item.name);
        }
    }


    private class UserItemHolder extends ViewHolder {
        public final ImageView avatar;
        public final TextView label;
        public final View icon;

        public UserItemHolder(LayoutInflater inflater) {
            super(inflater.inflate(R.layout.activity_chathome_contact_user_item, null));
            avatar = (ImageView) itemView.findViewById(R.id.image);
            label = (TextView) itemView.findViewById(R.id.text);
            icon = itemView.findViewById(R.id.tv_icon);
        }

        /**
         * The tv_icon mark is shown only when the user's group is 0. The avatar is loaded from the
         * photo without any placeholder image.
         */
        private void bindUser(ChatUser user) {
            label.setText(user.getNick());
            icon.setVisibility(user.getGroup() == 0 ? View.VISIBLE : View.GONE);
            ImageLoadHelper.displayImageWithNothingPlaceholder(context,user.getPhoto(),avatar);
        }
    }

    private class DividerHolder extends ViewHolder {

        public final TextView text;

        public DividerHolder(final LayoutInflater inflater) {
            super(inflater.inflate(R.layout.activity_chathome_contact_divider_item, null));
            text = (TextView) itemView.findViewById(R.id.tv_divider);
        }

        public void bindDivider(Bean bean) {
            text.setText(bean.name);
            // Only the divider whose name equals the select_recommened string gets 20 dp of top
            // padding. The others are reset to zero, which also clears padding left over from a
            // recycled row.
            if (context.getString(R.string.select_recommened).equals(bean.name)) {
                itemView.setPadding(0, DensityUtil.dip2px(context, 20), 0, 0);
            } else {
                itemView.setPadding(0, 0, 0, 0);
            }

        }
    }

    /**
     * Reuses the class row layout but drops its background, icon and divider, and shows the label
     * as centered gray hint text with 30 dp of top padding.
     */
    private class HintHolder extends ClassItemHolder {
        public HintHolder(LayoutInflater inflater) {
            super(inflater);

            itemView.setBackgroundResource(0);
            icon.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            int padding = DensityUtil.dip2px(context, 30);
            label.setPadding(0, padding, 0, 0);
            label.setTextColor(0xffb4b5b6);
            label.setTextSize(14);
            label.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Same layout restyled as a left-aligned gray caption with 15 dp of left and top padding.
     */
    private class SpaceHolder extends ClassItemHolder {
        public SpaceHolder(LayoutInflater inflater) {
            super(inflater);

            itemView.setBackgroundResource(0);
            icon.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            int padding = DensityUtil.dip2px(context, 15);
            label.setPadding(padding, padding, 0, 0);
            label.setTextColor(0xffb4b5b6);
            label.setTextSize(14);
            label.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Receives the adapter position of a tapped text or user row.
     */
    public interface ItemClickListener {
        public abstract void clickItem(int position);
    }

}
