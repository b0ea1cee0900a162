/*
 * Shows an image message as a picture sized to at most a third of the screen width, on top of the
 * parent's avatar, status and timestamp binding. The display size is worked out on the first bind
 * and cached in fields. Taps on the picture open it through the listener. A long press offers
 * delete through the parent's popup menu. The ImageLoadListener callbacks switch the loading
 * overlay and swap the bitmap.
 */
package com.ralvodor.module.chatting.liaoliao.message;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.ralvodor.chat.message.ChatIdUtils;
import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.util.ImageSizeUtils;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.lantemex.ImageLoadHelper;
import com.lantemex.listener.ImageLoadListener;
import com.lantemex.assist.FailReason;

public class ImageMessageItem extends ChatMessageItem implements ImageLoadListener {

    private ImageView imageView;
    /**
     * The cast runs at construction, so a message whose body is not an ImageMessageBody fails when
     * the item is built.
     */
    private ImageMessageBody imageBody;

    public ImageMessageItem(EMMessage message) {
        super(message);
        this.imageBody = (ImageMessageBody) message.getBody();
    }

    @Override
    public int getLayoutId() {
        return data.direct == EMMessage.Direct.SEND ? R.layout.im_sent_picture : R.layout.im_received_picture;
    }

    /**
     * The cached display size; zero means it has not been computed yet.
     */
    private int viewWidth, viewHeight;

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
        super.bindViewHolder(holder);
        boolean fromMe = data.direct == EMMessage.Direct.SEND;
        if (viewWidth == 0 || viewHeight == 0) {
            int width = ((ImageMessageBody) imageBody).getWidth();
            int height = ((ImageMessageBody) imageBody).getHeight();
            // When the body carries no dimensions, the sizes are read from the local file's
            // header; inJustDecodeBounds fills only outWidth and outHeight and decodes no pixels.
            if (width == 0 || height == 0) {
                String filePath = imageBody.getLocalUrl();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                width = options.outWidth;
                height = options.outHeight;
            }
            // The size limit is a third of the screen width; for example, a 1080 px wide screen
            // gives 360.
            int maxSize = viewHolder.getContext().getResources().getDisplayMetrics().widthPixels / 3;
            String size = width + "x" + height;
            int[] newSizes = ImageSizeUtils.computeImageSize(viewHolder.getContext(), size, maxSize);
            viewWidth = newSizes[0];
            viewHeight = newSizes[1];
        }
        viewHolder.setSize(R.id.iv_show_picture, viewWidth, viewHeight)
            .setText(R.id.percentage, data.progress + "%");
        if (fromMe) {
            // The loading overlay is shown only on sent images, and only while the upload is in
            // progress.
            viewHolder.setVisible(R.id.ll_loading, data.status == EMMessage.Status.INPROGRESS);
        }
        imageView = viewHolder.findView(R.id.iv_show_picture);
        // Registers this item on the avatar again. This overrides the parent's rule that leaves
        // the avatar unclickable for received messages on the service side.
        viewHolder.setOnClickListener(R.id.iv_userhead, this);
        viewHolder.setOnClickListener(R.id.iv_show_picture, this);
        String thumbUrl = ChatIdUtils.getImageUrl(data);

        ImageLoadHelper.displayImageWithNothingPlaceholder(imageView.getContext(), thumbUrl, imageView);
        // The long press goes on the picture only, and through bindLongClick, so it is ignored
        // while the list scrolls.
        bindLongClick(holder.itemView, viewHolder.findView(R.id.iv_show_picture), this);
    }

    /**
     * Clears the old bitmap so a recycled row does not show a previous picture while loading.
     */
    @Override
    public void onLoadingStarted(String imageUri, View view) {
        viewHolder.setImageBitmap(R.id.iv_show_picture, null)
            .setVisible(R.id.ll_loading, true);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // On failure the picture is replaced by the nothing_icon drawable and the overlay is
        // hidden.
        viewHolder.setImageResource(R.id.iv_show_picture, R.drawable.nothing_icon)
            .setVisible(R.id.ll_loading, false);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        viewHolder.setImageBitmap(R.id.iv_show_picture, loadedImage).setVisible(R.id.ll_loading, false);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void onClick(View v) {
        // The parent handles taps on the avatar, status icon and content; only picture taps are
        // added here.
        super.onClick(v);
        if (listener == null) {
            return;
        }

        EMMessage image = getData();
        int id = v.getId();
        if (id == R.id.iv_show_picture) {
            listener.onImageClick(image);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener == null) {
            return false;
        }
        int id = v.getId();
        if (id == R.id.iv_show_picture) {
            EMMessage message = data;
            if (message.direct == EMMessage.Direct.SEND &&
                message.status == EMMessage.Status.SUCCESS &&
                System.currentTimeMillis() - data.getMsgTime() < ONE_DAY_MILLIS) {
                // nothing extra for recently sent images
            }
            String[] options = new String[]{getString2(R.string.chatting_delete)};
            showMenu(v.getContext(), options);
        }
        return true;
    }
}
