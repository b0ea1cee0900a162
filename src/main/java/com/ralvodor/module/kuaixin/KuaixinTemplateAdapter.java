/*
 * Lists templates with a single view type. Each row shows the name on a rounded block colored from
 * the template's background string (fallback 0xFF8ED4ED) and the thumbnail, with a 1 dp border
 * when isSelect is true. Each holder takes its OnTemplateSelectListener from the first payload in
 * bindAdapter and reports its row position when the block is tapped. Changing which template is
 * selected is left to the listener.
 */
package com.ralvodor.module.kuaixin;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.ralvodor.multitype.GroupChatSettingAdapter;
import com.ralvodor.multitype.ItemViewHolder;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.parseBean.KuaixinTemplateParseBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.StringUtils;
import com.lantemex.ImageLoadHelper;

public class KuaixinTemplateAdapter extends GroupChatSettingAdapter<KuaixinTemplateParseBean.TemplatesBean> {

    public KuaixinTemplateAdapter(Context context) {
        super(context);
        register(R.layout.kuaixin_preview_item, TemplateViewHolder.class, true);
    }

    @Override
    public int getDataItemViewType(int i) {
        return 0;
    }

    private static class TemplateViewHolder extends ItemViewHolder<KuaixinTemplateParseBean.TemplatesBean> implements View.OnClickListener {
        /**
         * dip values are converted to pixels once per holder; for example, 8 dp at density 2 gives
         * 16 px.
         */
        private float selectedWidth = DensityUtil.dip2px(getContext(), 1);
        private float cornerRadius = DensityUtil.dip2px(getContext(), 8);
        private OnTemplateSelectListener listener;
        private int position;

        public TemplateViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindAdapter(GroupChatSettingAdapter<KuaixinTemplateParseBean.TemplatesBean> adapter, Object... payloads) {
            // The first payload must be an OnTemplateSelectListener. With no payloads the index
            // throws, and another type fails the cast.
            listener = (OnTemplateSelectListener) payloads[0];
        }

        @Override
        public void bind(int position, KuaixinTemplateParseBean.TemplatesBean bean) {
            // Stored on every bind, so a recycled holder reports the row it shows now.
            this.position = position;
            int textColor = StringUtils.parseColor(bean.background, 0xFF8ED4ED);
            GradientDrawable background = new GradientDrawable();
            background.setColor(textColor);
            background.setCornerRadius(cornerRadius);
            RoundedCornerImageView imageView = (RoundedCornerImageView) ViewHelper.from(itemView)
                    .setText(com.ralvodor.wallet.R.id.text, bean.name)
                    .setBackground(com.ralvodor.wallet.R.id.view_block, background)
                    .setOnClickListener(com.ralvodor.wallet.R.id.view_block, this)
                    .findView(com.ralvodor.wallet.R.id.image);
            ImageLoadHelper.displayImage(getContext(), bean.thumUrl, imageView);
            // The border is reset to 0 for unselected rows, so a recycled holder does not keep an
            // old highlight.
            if (bean.isSelect) {
                imageView.setBorderWidth(selectedWidth);
            } else {
                imageView.setBorderWidth(0);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case com.ralvodor.wallet.R.id.view_block:
                    // With no listener, taps are ignored.
                    if (listener != null) {
                        listener.onTemplateSelected(position);
                    }
                    break;
            }
        }
    }

    /**
     * Receives the tapped row position; KuaixinPreviewContract2.Presenter extends it.
     */
    public interface OnTemplateSelectListener {
        void onTemplateSelected(int position);
    }
}
