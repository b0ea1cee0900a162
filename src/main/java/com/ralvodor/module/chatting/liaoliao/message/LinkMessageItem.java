/*
 * Shows a shared-link card parsed from the ln attribute into an MpLnBean, with a title, content
 * and an optional resized image. A tap on the content opens the link URL instead of notifying the
 * listener. A long press offers forward and delete.
 */
package com.ralvodor.module.chatting.liaoliao.message;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ralvodor.chat.message.ChatIdUtils;
import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.bean.message.MpLnBean;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ProtocolRouter;
import com.easemob.chat.EMMessage;
import com.lantemex.ImageLoadHelper;

public class LinkMessageItem extends ChatMessageItem {

    /**
     * Parsed on the first bind that finds a non-empty ln attribute, and kept after that.
     */
    MpLnBean linkBean;

    public LinkMessageItem(EMMessage message) {
        super(message);
    }

    @Override
    public int getLayoutId() {
        return data.direct == EMMessage.Direct.SEND ? R.layout.im_sent_link : R.layout
            .im_received_link;
    }

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
        super.bindViewHolder(holder);
        if (data.direct == EMMessage.Direct.SEND) {
            // The sending spinner shows only for sent links that are still in progress.
            viewHolder.setVisible(R.id.pb_sending, data.status == EMMessage.Status.INPROGRESS);
        }
        if (linkBean == null) {
            EMMessage message = getData();
            String ln = ChatIdUtils.getStringAttributeSafe(message, "ln");
            // With no ln attribute, the bind stops here: no text is set, and no long press is
            // attached.
            if (TextUtils.isEmpty(ln)) {
                return;
            }
            linkBean = (MpLnBean) GsonUtil.fromJson2(ln, MpLnBean.class);
        }
        viewHolder.setText(R.id.tv_title, linkBean.title);
        viewHolder.setText(R.id.tv_content, linkBean.content);
        // The image view is hidden when there is no image URL; otherwise it loads a 200×200
        // resized URL with no placeholder drawable.
        if(TextUtils.isEmpty(linkBean.img)){
            viewHolder.setVisible(R.id.iv_img, false);
        }else {
            viewHolder.setVisible(R.id.iv_img, true);
            ImageLoadHelper.displayImageWithPlaceholder(holder.getContext(), 0,0, ImageUrlUtil.withResize(linkBean.img,200,200), viewHolder.<ImageView>findView(R.id.iv_img));
        }

        bindLongClick(holder.itemView, viewHolder.findView(R.id.rel_content), this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onContentClick(View v, ChatMessageItem i, EMMessage d) {
        // Replaces the parent's listener call, so a content tap only opens the link, and does
        // nothing when the URL is empty or the card was never parsed.
        if (linkBean != null && !TextUtils.isEmpty(linkBean.url)) {
            ProtocolRouter.createIntent(v.getContext(), linkBean.url);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener == null) {
            return false;
        }
        int id = v.getId();
        if (id == R.id.rel_content) {
            // The menu offers forward and then delete, for long presses on the content only.
            String[] options = new String[]{getString2(R.string.chatting_transmit), getString2(R.string.chatting_delete)};
            showMenu(v.getContext(), options);
        }
        return true;
    }
}
