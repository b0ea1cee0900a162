/*
 * Shows a template's stages in one row layout and reports which stage was tapped. Each row is a
 * StageViewHolder bound to one StagesBean. The holder takes its OnStageClickListener from the
 * first extra argument passed to bindAdapter, so that argument must be supplied before any click.
 */
package com.ralvodor.module.kuaixin;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ralvodor.multitype.GroupChatSettingAdapter;
import com.ralvodor.multitype.ItemViewHolder;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.parseBean.KuaixinTemplateParseBean;
import com.ralvodor.teacher.R;
import com.lantemex.ImageLoadHelper;

public class KuaixinStageAdapter extends GroupChatSettingAdapter<KuaixinTemplateParseBean.StagesBean> {

    public interface OnStageClickListener {
        void onStageClick(KuaixinTemplateParseBean.StagesBean stage);
    }

    public KuaixinStageAdapter(Context context) {
        super(context);
        register(R.layout.kuaixin_edit_select_stage_item, StageViewHolder.class, true);
    }

    /**
     * Every row uses the one registered layout, so the view type is always 0.
     */
    @Override
    public int getDataItemViewType(int index) {
        return 0;
    }

    private static class StageViewHolder extends ItemViewHolder<KuaixinTemplateParseBean.StagesBean>
            implements View.OnClickListener {

        private KuaixinTemplateParseBean.StagesBean stage;
        private OnStageClickListener listener;

        public StageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindAdapter(GroupChatSettingAdapter<KuaixinTemplateParseBean.StagesBean> mAdapter, Object... args) {
            super.bindAdapter(mAdapter, args);
            // An empty args array fails on the index, and a first argument that is not an
            // OnStageClickListener fails the cast with ClassCastException.
            listener = (OnStageClickListener) args[0];
        }

        @Override
        public void bind(int item, KuaixinTemplateParseBean.StagesBean bean) {
            this.stage = bean;
            // The icon URL is set through ViewHelper and also given to ImageLoadHelper with width
            // and height 0. The click goes on the whole row container, not only the image.
            final ImageView imageView = (ImageView) ViewHelper.from(itemView)
                    .setImageUrl(com.ralvodor.wallet.R.id.image, bean.icon)
                    .setOnClickListener(R.id.rel_item, this)
                    .findView(com.ralvodor.wallet.R.id.image);

            ImageLoadHelper.displayImageWithSize(getContext(), 0, 0, bean.icon, imageView);
        }

        @Override
        public void onClick(View v) {
            // Only the row container reacts. It passes the stage from the last bind, so a recycled
            // holder reports the stage it currently shows.
            switch (v.getId()) {
                case R.id.rel_item :
                    listener.onStageClick(stage);
                    break;
            }
        }
    }
}
