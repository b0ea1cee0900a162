/*
 * Adapter for the editable list of a post: an addition row plus image, video and template rows,
 * each turning its taps into calls on the preview presenter. getDataItemViewType picks a row's
 * holder from the bean's typeInt. Every holder extends ImageHolder, which takes the adapter and
 * the presenter in bindAdapter. Each position sent to the presenter is the holder's adapter
 * position minus one. Up, down and delete taps on data rows are ignored while ClickUtil reports a
 * fast repeat click.
 */
package com.ralvodor.module.kuaixin;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.KuaixinEditBean;
import com.ralvodor.multitype.GroupChatSettingAdapter;
import com.ralvodor.multitype.ItemViewHolder;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.lantemex.ImageLoadHelper;

/**
 * Binds KuaixinEditBean rows; the four layouts registered here match the holder classes below.
 */
public class KuaixinEditAdapter extends GroupChatSettingAdapter<KuaixinEditBean> {

    public KuaixinEditAdapter(Context context) {
        super(context);
        register(R.layout.kuaixin_edit_item_addition, AdditionHolder.class, true);
        register(R.layout.kuaixin_edit_item_image, ImageHolder.class);
        register(R.layout.kuaixin_edit_item_video, VideoHolder.class);
        register(R.layout.kuaixin_edit_item_template, TemplateHolder.class);
    }

    @Override
    public int getDataItemViewType(int position) {
        KuaixinEditBean bean = (KuaixinEditBean) getItem(position);
        // A null bean or a negative typeInt both map to -1, so only non-negative typeInt values
        // are passed through as view types.
        return bean != null && bean.typeInt >= 0 ? bean.typeInt : -1;
    }

    /**
     * Row with an add button and the activity, image and video choices; it reuses ImageHolder's
     * adapter and listener fields but has its own click handling.
     */
    private static class AdditionHolder extends ImageHolder {

        public AdditionHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position, KuaixinEditBean data) {
            ViewHelper h = ViewHelper.from(itemView);

            h.setOnClickListener(R.id.btn_add, this)
                    .setOnClickListener(R.id.tv_activity, this)
                    .setOnClickListener(R.id.tv_image, this)
                    .setOnClickListener(com.ralvodor.wallet.R.id.tv_video, this)
            ;

            // An unselected bean shows the add area (rel_add); a selected one swaps it for the
            // button area (rel_button).
            setAddMode(!data.isSelected);
        }

        @Override
        public void onClick(View v) {
            // No fast-click filter here, unlike ImageHolder; with no presenter bound, every tap is
            // ignored.
            if (listener != null) {
                int vid = v.getId();
                // Subtracting one shifts the holder's adapter position into the index the
                // presenter is given.
                int position = getAdapterPosition() - 1;
                switch (vid) {
                    case R.id.btn_add:
                        listener.onAddClick(position);
                        break;
                    case R.id.tv_activity:
                        listener.onActivityClick(position);
                        break;
                    case R.id.tv_image:
                        listener.onImageClick(position);
                        break;
                    case com.ralvodor.wallet.R.id.tv_video:
                        listener.onVideoClick(position);
                        break;
                }
            }
        }

        private void setAddMode(boolean addMode) {
            ViewHelper h = ViewHelper.from(itemView);
            h.setVisible(R.id.rel_add, addMode)
                    .setVisible(R.id.rel_button, !addMode);
        }
    }

    /**
     * Base holder for the data rows: an editable caption, up and down arrows, a delete button and
     * a picture.
     */
    private static class ImageHolder extends ItemViewHolder<KuaixinEditBean> implements View.OnClickListener {
        /**
         * Set in bindAdapter and read in bind to count items and, on delete, to check isShortList.
         */
        GroupChatSettingAdapter<KuaixinEditBean> adapter;
        KuaixinPreviewContract.Presenter listener;

        public ImageHolder(View itemView) {
            super(itemView);
        }

        /**
         * The presenter comes from the first extra argument only when it is a
         * KuaixinPreviewContract.Presenter; otherwise listener stays null and taps do nothing.
         */
        @Override
        public void bindAdapter(GroupChatSettingAdapter<KuaixinEditBean> adapter, Object... args) {
            super.bindAdapter(adapter, args);
            this.adapter = adapter;
            if (args != null && args[0] instanceof KuaixinPreviewContract.Presenter) {
                listener = (KuaixinPreviewContract.Presenter) args[0];
            }
        }

        @Override
        public void bind(int position, KuaixinEditBean data) {

            ViewHelper h = ViewHelper.from(itemView);

            // Arrows depend on the bound position: with getDataCount() of 5, up shows from
            // position 2 and down shows up to position 2, so position 2 shows both.
            ImageView showImage = (ImageView) h
                    .setText(R.id.tv_input, data.content)
                    .setVisible(R.id.img_up, position > 1)
                    .setVisible(R.id.img_down, position < adapter.getDataCount() - 2)
                    .setOnClickListener(R.id.tv_input, this)
                    .setOnClickListener(R.id.img_up, this)
                    .setOnClickListener(R.id.img_down, this)
                    .setOnClickListener(R.id.img_del, this)
                    .findView(com.ralvodor.wallet.R.id.image);

            ImageLoadHelper.displayImage(getContext(), data.filePath, showImage);
        }

        @Override
        public void onClick(View v) {
            if (!ClickUtil.isFastClick()) {
                if (listener != null) {
                    int vid = v.getId();
                    // Final because the delete dialog's listener below captures it.
                    final int position = getAdapterPosition() - 1;
                    switch (vid) {
                        case R.id.tv_input:

                            listener.onEditText(position);
                            break;
                        case R.id.img_up:
                            listener.onMoveUp(position);
                            break;
                        case R.id.img_down:
                            listener.onMoveDown(position);
                            break;
                        case R.id.img_del:

                            DialogConfirmBean bean = new DialogConfirmBean();
                            // The cast holds because this private holder is only registered by
                            // KuaixinEditAdapter.
                            if (((KuaixinEditAdapter) adapter).isShortList()) {
                                // With three or fewer items the dialog uses btnType 1 and its own
                                // message and OK text, and its button handler does nothing, so the
                                // item stays.
                                bean.btnType = 1;
                                bean.mContent = getContext().getString(R.string.kuaixin_edit_confirm_delete_last);
                                bean.mOkText = getContext().getString(R.string.kuaixin_edit_confirm_delete_ok);
                                bean.mOnClickBtn = new DialogBtnClickListener() {
                                    @Override
                                    public void onItemClick3(View v, int pos) {

                                    }
                                };
                            } else {
                                bean.mContent = getContext().getString(R.string.kuaixin_edit_confirm_delete);
                                bean.mOnClickBtn = new DialogBtnClickListener() {
                                    @Override
                                    public void onItemClick3(View v, int pos) {
                                        switch (pos) {
                                            // Only button index 1 of the confirm dialog deletes;
                                            // any other index leaves the list unchanged.
                                            case 1:
                                                listener.onDelete(position);
                                                break;
                                        }
                                    }
                                };
                            }

                            new ConfirmDialog(getContext(), bean).show();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Video rows bind exactly like ImageHolder: caption, arrows, delete and a picture loaded from
     * filePath.
     */
    private static class VideoHolder extends ImageHolder {
        public VideoHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position, KuaixinEditBean data) {

            ViewHelper h = ViewHelper.from(itemView);

            ImageView showImage = (ImageView) h
                    .setText(R.id.tv_input, data.content)
                    .setVisible(R.id.img_up, position > 1)
                    .setVisible(R.id.img_down, position < adapter.getDataCount() - 2)
                    .setOnClickListener(R.id.tv_input, this)
                    .setOnClickListener(R.id.img_up, this)
                    .setOnClickListener(R.id.img_down, this)
                    .setOnClickListener(R.id.img_del, this)
                    .findView(com.ralvodor.wallet.R.id.image);

            ImageLoadHelper.displayImage(getContext(), data.filePath, showImage);
        }
    }

    /**
     * Template rows have no caption; the picture comes from data.src instead of filePath.
     */
    private static class TemplateHolder extends ImageHolder {
        public TemplateHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position, KuaixinEditBean data) {

            ViewHelper h = ViewHelper.from(itemView);

            h.setVisible(R.id.img_up, position > 1)
                    .setVisible(R.id.img_down, position < adapter.getDataCount() - 2)
                    .setOnClickListener(R.id.img_up, this)
                    .setOnClickListener(R.id.img_down, this)
                    .setOnClickListener(R.id.img_del, this)
                    .setImageUrl(com.ralvodor.wallet.R.id.image, data.src);
        }
    }

    /**
     * 列表中的条目不超过 3 个
     */
    private boolean isShortList() {
        // With getDataCount() of 3 this is true and deleting shows the single-button notice; at 4
        // it is false and the normal confirm appears.
        return getDataCount() <= 3;
    }

    /**
     * Row callbacks; each receives the adjusted position computed in the holders' onClick.
     */
    public interface EditListener {
        void onAddClick(int position);

        void onActivityClick(int position);

        void onImageClick(int position);

        void onVideoClick(int position);

        void onMoveUp(int position);

        void onMoveDown(int position);

        void onEditText(int position);

        void onDelete(int position);
    }
}
