/*
 * Fills a GridView with photo and video thumbnails from ClassDetailImgBean items. The constructor
 * sizes the grid once from the photo count and an available width, storing the computed cell width
 * in cellWidth, which getView then applies to each newly inflated cell. Each PhotoViewHolder
 * remembers the last URL it loaded, so a rebind with the same URL and an existing drawable skips
 * the image loader.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.parseBean.ClassDetailImgBean;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ImageOptions;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoaderManager;

import java.util.List;

public class ClassDetailPhotoAdapter extends BaseAdapter {
    private Context mContext;
    private List<ClassDetailImgBean> mPhotos;
    private ImageLoaderManager mImageLoader;
    private DisplayOptions mDisplayOptions;
    private int cellWidth;

    public ClassDetailPhotoAdapter(Context context, GridView gridView, int maxWidth, List<ClassDetailImgBean> photos) {
        mContext = context;
        mPhotos = photos;
        mImageLoader = ImageLoaderManager.getInstance();
        mDisplayOptions = ImageOptions.bigImageOptions();
        layoutGrid(gridView, photos.size(), maxWidth);
    }

    /**
     * 布局GridView
     */
    private void layoutGrid(GridView gridView, int size, int maxWidth) {
        // Four cells plus four margins fit into maxWidth. With maxWidth 400 and a 2 dp margin of 4
        // px, width is (400 - 16) / 4 = 96. Exactly nine photos give a fixed three-column grid of
        // (96 + 4) * 3 = 300 px; any other count uses four columns and wrap-content size.
        int margin = DensityUtil.dip2px(mContext, 2.0F);
        int width = (maxWidth - margin * 4) / 4;

        ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
        cellWidth = width;
        if (size == 9) {
            layoutParams.width = (width + margin) * 3;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            gridView.setNumColumns(3);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            gridView.setNumColumns(4);
        }
        gridView.setHorizontalSpacing(0);
        gridView.setVerticalSpacing(margin);
        gridView.setLayoutParams(layoutParams);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        if (null == convertView) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.class_detail_photo_item, parent, false);
            holder = new PhotoViewHolder();
            holder.photoImg = (ImageView) convertView.findViewById(R.id.imgPhoto);
            holder.playIcon = (TextView) convertView.findViewById(R.id.img_play);
            holder.reviewText = (TextView) convertView.findViewById(R.id.class_chat_detail_review);
            holder.videoBgImg = (ImageView) convertView.findViewById(R.id.class_chat_detail_videobg);

            // Cells are sized one pixel smaller than cellWidth in both directions; the check skips
            // sizing when maxWidth was too small to give a positive width.
            if (cellWidth > 0) {
                convertView.setLayoutParams(new AbsListView.LayoutParams(cellWidth - 1, cellWidth - 1));
            }
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }
        // The play icon text is larger, 36 against 20, when the grid holds a single item.
        float size = (getCount() == 1) ? 36f : 20f;
        holder.playIcon.setTextSize(size);

        ClassDetailImgBean item = mPhotos.get(position);

        // All overlays are hidden first so a recycled cell does not keep the video markers of the
        // item it showed before; reviewText stays hidden in every case.
        holder.playIcon.setVisibility(View.GONE);
        holder.videoBgImg.setVisibility(View.GONE);
        holder.reviewText.setVisibility(View.GONE);

        String url;

        int type = item.getType();
        // Type 1 shows the play icon and video background over the plain URL, type 3 adds the
        // square suffix, and any other type uses the URL unchanged.
        if (type == 1) {
            url = item.getImgulrString();
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.videoBgImg.setVisibility(View.VISIBLE);
        } else if (type == 3) {
            url = ImageUrlUtil.appendSquareSuffix(item.getImgulrString());
        } else {
            url = item.getImgulrString();
        }
        holder.loadImage(position, url);

        return convertView;
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public Object getItem(int position) {
        return mPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only replaces the list; the grid layout computed in the constructor from the old size is
     * left as it was, and no change notification is sent here.
     */
    public void setPhotos(List<ClassDetailImgBean> photos) {
        mPhotos = photos;
    }

    private class PhotoViewHolder {
        // 图片
        ImageView photoImg;
        // 视频播放按钮
        TextView playIcon;
        // 审核tip文字
        TextView reviewText;
        // 视频标记背景
        ImageView videoBgImg;

        private String loadedUrl;

        /**
         * Loads when no URL was loaded yet, when the URL differs, or when the ImageView has no
         * drawable; the URL is recorded after the check either way.
         */
        private void loadImage(int position, String url) {
            if (loadedUrl == null || !loadedUrl.equals(url) || photoImg.getDrawable() == null) {
                mImageLoader.displayImageWithOptions(url, photoImg, mDisplayOptions);
            }
            loadedUrl = url;
        }

    }
}
