/*
 * Renders a received notice card from the "el" attribute, parsed into MChatNoticeBean, showing a
 * title, tail text and a list of content rows. The card stores its url as a tag, and onClick hands
 * that url to ProtocolRouter. Content rows reuse the child views already in the container across
 * binds: missing ones are inflated and surplus ones hidden.
 */
package com.ralvodor.module.chatting.liaoliao.message;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.MChatNoticeBean;
import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.StringUtils;
import com.easemob.chat.EMMessage;

public class ReceivedNoticeItem extends ChatMessageItem {

    public ReceivedNoticeItem(EMMessage message) {
        super(message);
    }

    @Override
    public int getLayoutId() {
        return R.layout.im_received_notice;
    }

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
        ViewHelper helper = ViewHelper.from(holder.itemView);
        // An empty or unparsable attribute, or a bean without data, returns early and leaves the
        // views as a previous bind left them.
        MChatNoticeBean bean = GsonUtil.fromJson(data.getStringAttribute("el", ""), MChatNoticeBean.class);
        if (bean == null || bean.data == null) {
            return;
        }
        MChatNoticeBean.DataBean data = bean.data;
        // The url tag set here is read back in onClick.
        helper.setTag(R.id.ly_parent, data.url)
                .setOnClickListener(R.id.ly_parent, this)
                .setVisible(R.id.tv_title, !TextUtils.isEmpty(data.title))
                .setText(R.id.tv_title, data.title)
                .setText(R.id.tv_check_now, data.tail_text);
        // With contents null the content container is left untouched.
        if (data.contents != null) {
            ViewGroup parent = helper.findView(R.id.ll_content);
            int old = parent.getChildCount();
            int newSize = data.contents.size();
            // n is the larger count, so every old child is visited. Example: with 3 old and 2 new
            // rows, rows 0 and 1 are reused and row 2 hidden. With 1 old and 3 new, row 0 is
            // reused and rows 1 and 2 inflated.
            for (int i = 0, n = Math.max(old, newSize); i < n; i++) {
                if (i < newSize) {
                    parent.setVisibility(View.VISIBLE);
                    MChatNoticeBean.DataBean.ContentsBean contentBean = data.contents.get(i);
                    View child;
                    if (i >= old) {
                        child = View.inflate(holder.getContext(), R.layout.im_received_notice_item, null);
                        // Appended at the end, so child index i keeps matching contents index i.
                        parent.addView(child);
                    } else {
                        child = parent.getChildAt(i);
                        child.setVisibility(View.VISIBLE);
                    }
                    ViewHelper.from(child)
                            .setTextColor(R.id.tv_content, StringUtils.parseColor(contentBean.color, 0xff454545))
                            .setText(R.id.tv_title, contentBean.title)
                            .setText(R.id.tv_content, contentBean.text);
                } else {
                    // Hidden rather than removed, so a later bind with more rows can reuse it.
                    parent.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first, then the card click is routed.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ly_parent:
                ProtocolRouter.createIntent(view.getContext(), (String) view.getTag());
                break;
        }
    }
}
