/*
 * Renders a subscription-style message from the "dp" attribute, parsed into MpDpBean once and
 * cached on the item. The bean's data is a list of string arrays, and the first one is the header:
 * main title, image URL, content title and link. With one entry the row is a card with content
 * text and a clickable body. With more, it becomes a list whose header image is clickable and
 * whose remaining entries fill a nested list through ChildAdapter. Each child row carries its link
 * as a view tag and hands it to ProtocolRouter when tapped.
 */
package com.ralvodor.module.chatting.liaoliao.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.MpDpBean;
import com.ralvodor.chat.message.ChatIdUtils;
import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.view.CustomListView;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoaderManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Deprecated
public class PublicAccountItem extends ChatMessageItem {

    /**
     * TYPE_CARD is chosen for a single data entry and TYPE_LIST for two or more.
     */
    private static final int TYPE_CARD = 0;
    private static final int TYPE_LIST = 1;
    ImageView image;
    TextView title;
    TextView content;
    LinearLayout itemLayout;
    CustomListView childList;
    LinearLayout readLayout;
    TextView time;
    LinearLayout childLayout;
    /**
     * Cached after the first successful parse, so later binds of this item skip the JSON parsing.
     */
    MpDpBean bean;

    public PublicAccountItem(EMMessage message) {
        super(message);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bm_chatting_liaoliao_item_mp_dp;
    }

    private RelativeLayout.LayoutParams imageParams;

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
        Context context = holder.getContext();
        // The image spans the screen width minus the list margin on both sides, at half that
        // height. Example: a 1080 px screen with a 30 px margin gives 1020 × 510.
        int w = DensityUtil.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.chat_mp_lv_margin) * 2;
        imageParams = new RelativeLayout.LayoutParams(w, (int) (w * 0.5f));

        View view = holder.itemView;
        image = (ImageView) view.findViewById(R.id.iv);
        image.setLayoutParams(imageParams);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        title = (TextView) view.findViewById(R.id.tv_title);
        content = (TextView) view.findViewById(R.id.tv_content);
        itemLayout = (LinearLayout) view.findViewById(R.id.ly_item);
        childList = (CustomListView) view.findViewById(R.id.lv_chilid);
        readLayout = (LinearLayout) view.findViewById(R.id.ly_read);
        time = (TextView) view.findViewById(R.id.tv_time);
        childLayout = (LinearLayout) view.findViewById(R.id.ly_lv_child);


        // An empty attribute returns before bindData, so neither the timestamp nor the content is
        // touched in that case.
        if (bean == null) {
            String el = ChatIdUtils.getStringAttributeSafe(getData(), "dp");
            if (TextUtils.isEmpty(el)) {
                return;
            } else {
                bean = (MpDpBean) GsonUtil.fromJson2(el, MpDpBean.class);
            }
        }

        if (bean != null) {
            // Exceptions from bindData are caught here, so a malformed entry leaves the row partly
            // bound instead of breaking the bind.
            try {
                bindData(context, getData(), bean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindData(Context context, EMMessage message, MpDpBean bean2) {
        // The timestamp is set before the null checks, so it shows even when the bean carries no
        // data.
        setTimestamp(message, time);

        if (bean2 == null)
            return;
        List<String[]> data = bean2.getData();
        if (data == null)
            return;

        int type = TYPE_CARD;
        // Example: one entry gives a card; three entries give a list with a header and two child
        // rows.
        if (data.size() > 1) {
            type = TYPE_LIST;
        }

        // An empty data list throws IndexOutOfBoundsException here, and the catch in
        // bindViewHolder absorbs it.
        String[] sa = data.get(0);
        if (sa == null || sa.length <= 0) {
            return;
        }

        String uri = "";
        String imgUrl = "";
        String mainTitle = "";
        String contentTitle = "";
        // mainTitle,imgUrl,contentTitle,uri
        int index = 0;
        // index advances for every element, including null or empty ones, so position alone picks
        // the field. Empty elements keep the "" default, and elements past index 3 are ignored.
        for (String s : sa) {
            if (!TextUtils.isEmpty(s)) {
                switch (index) {
                    case 0:
                        mainTitle = s;
                        break;
                    case 1:
                        imgUrl = s;
                        break;
                    case 2:
                        contentTitle = s;
                        break;
                    case 3:
                        uri = s;
                        break;
                    default:
                        break;
                }
            }
            index++;
        }

        switch (type) {
            case TYPE_CARD:
                // In card mode only the whole item is clickable, not the image.
                image.setClickable(false);
                content.setVisibility(View.VISIBLE);
                readLayout.setVisibility(View.VISIBLE);
                childLayout.setVisibility(View.GONE);

                content.setText(contentTitle);
                title.setText(mainTitle);
                ImageLoadHelper.displayImageWithNothingPlaceholder(context, imgUrl, image);
                final String link = uri;
                itemLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // An empty link makes the tap do nothing.
                        if (!TextUtils.isEmpty(link)) {
                            openLink(link);
                            listener.openLink(link);
                            MobclickAgent.onEvent(context, "CLK_SUBSCRIBE_MESSAGE");
                        }
                    }
                });
                break;
            case TYPE_LIST:
                // Clears the item listener a previous card bind may have left on this reused view,
                // and moves the click target to the image.
                itemLayout.setOnClickListener(null);
                image.setClickable(true);
                childLayout.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
                readLayout.setVisibility(View.GONE);
                title.setText(mainTitle);
                ImageLoadHelper.displayImageWithNothingPlaceholder(context, imgUrl, image);

                final String uriLink = uri;

                image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(uriLink)) {
                            openLink(uriLink);
                            listener.openLink(uriLink);
                        }
                    }
                });
                // 构造数据
                List<String[]> data2 = new ArrayList<String[]>();
                int index2 = 0;
                // Drops the header at index 0. Example: [header, a, b] yields children [a, b].
                for (String[] strings : data) {
                    if (index2 != 0) {
                        data2.add(strings);
                    }
                    index2++;
                }
                // A new adapter is built on every bind from that bind's children.
                childList.setAdapter(new ChildAdapter(context, data2));
                break;
            default:
                break;
        }
    }

    private void openLink(String link1) {
    }

    private void setTimestamp(EMMessage message, TextView time) {
        time.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
        time.setVisibility(View.VISIBLE);
    }

    /**
     * The list adapter for the child entries, which also serves as the click listener for every
     * row it builds.
     */
    public class ChildAdapter extends BaseAdapter implements View.OnClickListener {

        private List<String[]> items;
        private LayoutInflater inflater;
        private Context context;
        private DisplayOptions displayOptions;
        private ImageLoaderManager imageLoaderManager;

        public ChildAdapter(Context context, List<String[]> items) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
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
            ViewHolder holder = null;
            // Recycles convertView and keeps its ViewHolder in the view's default tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.bm_chatting_liaoliao_item_mp_dp_child, null);

                holder.icon = (ImageView) convertView.findViewById(R.id.iv);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String[] strings = items.get(position);
            // Child entries hold fields in the same order as the header; missing fields read as
            // empty.
            String uri = strings != null && strings.length > 3 ? strings[3] : "";
            // Example: {"T", "img"} gives title "T", image "img", and "" for both eid and uri.
            String image = strings != null && strings.length > 1 ? strings[1] : "";
            String title = strings != null && strings.length > 0 ? strings[0] : "";
            String eid = strings != null && strings.length > 2 ? strings[2] : "";

            ImageLoadHelper.displayImageCrossFade(context, image, holder.icon);
            holder.title.setText(title);
            // A keyed tag, separate from the ViewHolder stored in the default tag, so the two
            // never overwrite each other.
            convertView.setTag(R.id.rel_list_item, uri);
            convertView.setOnClickListener(this);
            return convertView;
        }

        private class ViewHolder {

            public ImageView icon;
            public TextView title;
        }

        private void trackClick(String event_id) {
        }

        @Override
        public void onClick(View view) {
            // Reads the link stored by getView; rows with an empty link ignore the tap.
            String tag = (String) view.getTag(R.id.rel_list_item);
            if (!TextUtils.isEmpty(tag)) {
                trackClick(tag);
                ProtocolRouter.createIntent(context, tag);
            }
        }

    }
}
