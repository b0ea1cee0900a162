/*
 * Feeds a three-column grid of media thumbnails whose first cell is a camera tile. A sentinel item
 * is inserted at index 0 by the constructor, and again by notifyDataSetChanged whenever the list
 * doesn't start with it, so the caller's list is changed. Real items show a thumbnail, a check
 * overlay that follows their isSelected flag and, for videos, a duration label. The camera tile
 * switches to a video prompt when the media type is 1. Cell and overlay clicks go to the context,
 * which must implement View.OnClickListener, except camera clicks when a dedicated listener is
 * set.
 */
package com.ralvodor.mediathum;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prefs.UiUtils;
import com.ralvodor.bean.Image;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.sharelibrary.view.TextFont;
import com.lantemex.ImageLoadHelper;

import java.util.List;

/**多媒体大列表*/
public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private List<Image> images;

    /**
     * Recognised only by reference (==), so another Image with an empty path is treated as a
     * normal item.
     */
    private Image cameraItem = new Image("");


    private GridView gridView;
    private android.view.View.OnClickListener cameraClickListener;

    private int itemSize;
    private int mediaType = 0;

    public ImageGridAdapter(Context context, List<Image> beans, GridView gv) {
        this.context = context;
        this.images = beans;
        images.add(0, cameraItem);

        int w = context.getResources().getDisplayMetrics().widthPixels;
        int spacing = DensityUtil.dip2px(context, 5);
        gv.setHorizontalSpacing(0);
        gv.setVerticalSpacing(spacing);
        gv.setPadding(spacing, 0, 0, 0);
        this.gridView = gv;
        // Screen width minus four spacing gaps, split over three columns. If spacing comes to 15
        // px on a 1080 px screen, each cell is (1080 - 60) / 3 = 340 px square.
        itemSize = (w - spacing * 4) / 3;
    }


    public void setSelectable(boolean flag) {

    }

    public void setMediaType(int type) {
        this.mediaType = type;
    }

    public void setCameraClickListener(android.view.View.OnClickListener l) {
        this.cameraClickListener = l;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int i) {
        return getImage(i);
    }

    public Image getImage(int i) {
        // Out-of-range positions give null, which getView and loadThumbnail treat as nothing to
        // bind.
        return (i < 0 || i >= images.size() ? null : images.get(i));
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GridViewHolder viewHolder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.activity_media_select_item, null);
            viewHolder = new GridViewHolder();
            viewHolder.container = (RelativeLayout) view.findViewById(R.id.rel_container);

            viewHolder.cameraLayer = view.findViewById(R.id.lin_media_find);
            viewHolder.cameraIcon = (TextFont) view.findViewById(R.id.textfont_media);
            viewHolder.cameraText = (TextView) view.findViewById(R.id.text_media_find);
            viewHolder.thumbnailView = (ImageView) view.findViewById(com.ralvodor.wallet.R.id.image);
            viewHolder.videoLengthText = (TextView) view.findViewById(R.id.text_video_length);

            viewHolder.checkLayer = view.findViewById(R.id.rel_check);
            viewHolder.checkIcon = (ImageView) view.findViewById(com.ralvodor.wallet.R.id.img_icon);
            viewHolder.maskView = view.findViewById(R.id.bg_menceng);

            // Square cell of itemSize. The check overlay is sized to half the cell's side, and
            // both sizes are set only when a new view is inflated.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemSize, itemSize);
            viewHolder.container.setLayoutParams(lp);

            ViewGroup.LayoutParams lp2 = viewHolder.checkLayer.getLayoutParams();
            lp2.width = itemSize/2;
            lp2.height = itemSize/2;

            view.setTag(R.layout.activity_media_select_item, viewHolder);
        } else {
            viewHolder = (GridViewHolder) view.getTag(R.layout.activity_media_select_item);
        }

        Image imgBean = getImage(i);
        if (imgBean != null) {
            viewHolder.videoLengthText.setVisibility(View.GONE);
            // A tag keyed by the image view id carries the path of the item now bound to this
            // recycled cell.
            viewHolder.thumbnailView.setTag(com.ralvodor.wallet.R.id.image, imgBean.path);

            if (imgBean == cameraItem) {
                viewHolder.cameraLayer.setVisibility(View.VISIBLE);
                if(mediaType == 1){
                    viewHolder.cameraIcon.setText(R.string.shoot_video_icon);
                    viewHolder.cameraText.setText(com.ralvodor.wallet.R.string.take_video);
                }else{
                    viewHolder.cameraIcon.setText(R.string.chat_camera_icon);
                    viewHolder.cameraText.setText(com.ralvodor.wallet.R.string.take_photo);
                }

                viewHolder.checkLayer.setVisibility(View.GONE);
                // The camera tile hides the thumbnail, check overlay and mask. Clearing the
                // animation stops any animation left over from the cell's earlier use.
                viewHolder.thumbnailView.clearAnimation();
                viewHolder.thumbnailView.setVisibility(View.GONE);
                viewHolder.maskView.setVisibility(View.GONE);

            } else {
                viewHolder.cameraLayer.setVisibility(View.GONE);
                viewHolder.thumbnailView.setVisibility(View.VISIBLE);

                viewHolder.checkLayer.setVisibility(View.VISIBLE);
                updateCheckState(viewHolder, imgBean);
                if (imgBean.isVideo) {
                    viewHolder.videoLengthText.setVisibility(View.VISIBLE);
                    //完善视频时长显示
                    if (imgBean.videoDuration > 0) {
                        // videoDuration is divided by 1000 before formatting, so 65400 becomes
                        // "65", which is passed as a string to the minute-second formatter.
                        viewHolder.videoLengthText.setText(UiUtils.formatMinuteSecond(String.valueOf(imgBean.videoDuration / 1000)));
                    } else {
                        AppLogger.logError("错误的视频时长,bean=" + imgBean);
                    }
                }
                loadThumbnail(viewHolder.thumbnailView, i);
            }

            bindItemActions(viewHolder, i);
        }

        return view;
    }

    private void updateCheckState(final GridViewHolder holder, final Image bean) {
        if (bean.isSelected) {
            holder.maskView.setVisibility(View.VISIBLE);
            holder.checkIcon.setImageResource(R.drawable.icon_album_select);
        } else {
            holder.maskView.setVisibility(View.GONE);
            holder.checkIcon.setImageResource(R.drawable.icon_album_normal);
        }
    }

    private void bindItemActions(final GridViewHolder holder, int position) {
        final Image bean = getImage(position);
        holder.checkLayer.setTag(bean);
        // The context handles the toggle first, receiving the overlay whose tag is the item. The
        // overlay and mask are then redrawn from the item's isSelected flag as it now stands.
        holder.checkLayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((View.OnClickListener) context).onClick(view);
                updateCheckState(holder, bean);
            }
        });

        holder.container.setTag(bean);
        // Two tags: the item under the default key and the position under the container id, for
        // click handlers to read.
        holder.container.setTag(R.id.rel_container, position);
        if (bean == cameraItem && cameraClickListener != null) {
            holder.container.setOnClickListener(cameraClickListener);
        } else {
            holder.container.setOnClickListener((View.OnClickListener) context);
        }
    }


    @Override
    public void notifyDataSetChanged() {

        int count = getCount();// 没图片或者图片列表中第0个不是相机图标 的时候需要增加相机图标
        // After setImages clears and refills the list the sentinel is gone, so it is put back at
        // index 0 before the grid redraws.
        if (count == 0 || (count > 0 && getImage(0) != cameraItem)) {
            images.add(0, cameraItem);
        }

        super.notifyDataSetChanged();
    }


    public void setImages(List<Image> beans) {
        images.clear();
        if (beans != null) {
            images.addAll(beans);
        } else {
            AppLogger.logError("beans=" + beans);
        }
        notifyDataSetChanged();
        // Posted on the grid's message queue with a 50 delay, then jumps back to the first cell.
        gridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gridView.setSelection(0);
            }
        }, 50);
    }


    private void loadThumbnail(ImageView imageView, int position) {
        Image imgBean = getImage(position);
        if (imageView == null || imgBean == null || TextUtils.isEmpty(imgBean.path)) {
            return;
        }
        ImageLoadHelper.displayImageCrossFade(context, imgBean.path, imageView);
    }


    public void clearSelection() {
        if (images != null && images.size() != 0) {
            for (Image bean : images) {
                if (bean != null && bean.isSelected) {
                    // Cleared both in the shared selection store and on the item itself, so the
                    // counters and the check overlay agree.
                    SelectedImages.removeSelected(bean);
                    bean.isSelected = false;
                }
            }
            // Refreshes only when the list had items.
            notifyDataSetChanged();
        }
    }

    private class GridViewHolder {
        RelativeLayout container;
        View cameraLayer;
        TextFont cameraIcon;
        TextView cameraText;
        ImageView thumbnailView;
        TextView videoLengthText;

        View checkLayer;
        ImageView checkIcon;
        View maskView;
    }

}
