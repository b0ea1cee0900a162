/*
 * Adapts a list of album groups for a list view, and puts a shared "all images" group at the front
 * whenever the list is refreshed while non-empty. Each row shows the group name, a count label
 * hidden when the count is zero, and a cover thumbnail loaded through the image loader manager.
 * The synthetic group borrows its cover from the first image of the group at index 1. Clicks on
 * that group go to a separately set listener, and other rows go to the hosting activity, which
 * must implement View.OnClickListener; the row position is stored as a tag on the row root.
 */
package com.ralvodor.mediathum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.Image;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ImageOptions;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoaderManager;

import java.util.List;

/**相册分组列表*/
public class ImageBucketAdapter extends BaseAdapter {


    private Activity activity;
    private List<ImageBucket> buckets;
    private ImageLoaderManager imageLoader;
    private DisplayOptions displayOptions;
    /**
     * Synthetic group recognised by identity in getView and notifyDataSetChanged. It has no image
     * list of its own, and the constructor sets its name from a string resource.
     */
    private ImageBucket allImagesBucket = new ImageBucket();
    private android.view.View.OnClickListener itemClickListener;

    public ImageBucketAdapter(Activity activity, List<ImageBucket> beans) {
        this.activity = activity;
        // The list is kept, not copied. setBuckets and notifyDataSetChanged change it in place, so
        // the caller's list changes too.
        this.buckets = beans;
        this.imageLoader = ImageLoaderManager.getInstance();
        displayOptions = ImageOptions.bigImageOptions();
        allImagesBucket.bucketName = activity.getString(R.string.mediaselect_allimage);
    }

    public void setItemClickListener(android.view.View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return (buckets == null ? 0 : buckets.size());
    }

    @Override
    public Object getItem(int i) {
        return getBucket(i);
    }

    public ImageBucket getBucket(int i) {
        return buckets.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        BucketViewHolder viewHolder = null;
        // The holder is stored with the layout id as the tag key, so a recycled row reuses the
        // views it already looked up.
        if (view == null) {
            viewHolder = new BucketViewHolder();
            view = View.inflate(activity, R.layout.activity_media_bucket_item, null);
            viewHolder.rootView = view.findViewById(R.id.rel_media_bucket_item);
            viewHolder.thumbnailView = (ImageView) view.findViewById(com.ralvodor.wallet.R.id.image);
            viewHolder.selectedIcon = (ImageView) view.findViewById(R.id.isselected);
            viewHolder.nameText = (TextView) view.findViewById(com.ralvodor.wallet.R.id.name);
            viewHolder.countText = (TextView) view.findViewById(com.ralvodor.wallet.R.id.count);
            view.setTag(R.layout.activity_media_bucket_item, viewHolder);

        } else {
            viewHolder = (BucketViewHolder) view.getTag(R.layout.activity_media_bucket_item);
        }

        ImageBucket item = buckets.get(i);
        if (item.count > 0) {
            viewHolder.countText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.countText.setVisibility(View.GONE);
        }
        viewHolder.countText.setText(activity.getString(R.string.mediaselect_bucket_item, String.valueOf(item.count)));
        viewHolder.nameText.setText(item.bucketName);
        viewHolder.selectedIcon.setVisibility(View.GONE);
        // "全部图片"分组用第二个分组的第一张图片作封面
        if (item == allImagesBucket) {
            String pathForTag = null;
            try {
                // Index 1 because notifyDataSetChanged puts the synthetic group at index 0. With
                // no second group, or an empty one, the exception is logged and the cover is
                // cleared below.
                Image bean = buckets.get(1).imageList.get(0);
                pathForTag = bean.path;
                viewHolder.thumbnailView.setTag(pathForTag);
                imageLoader.displayImageWithOptions(bean.path, viewHolder.thumbnailView, displayOptions);
            } catch (Exception e) {
                AppLogger.logError("", e);
            }
            if (pathForTag == null) {
                viewHolder.thumbnailView.setTag(null);
                viewHolder.thumbnailView.setImageBitmap(null);
            }
        } else if (item.imageList != null && item.imageList.size() > 0) {
            Image imgBean = item.imageList.get(0);
            if (imgBean != null) {
                //设置tag,viewHolder是复用的
                viewHolder.thumbnailView.setTag(imgBean.path);
                imageLoader.displayImageWithOptions(imgBean.path, viewHolder.thumbnailView, displayOptions);
            } else {
                AppLogger.logError("imgBean=" + imgBean);
            }
        } else {
            viewHolder.thumbnailView.setImageBitmap(null);
            AppLogger.logError("no images in bucket " + item.bucketName);
        }

        // The position tag lets the shared click listener tell which group was tapped.
        viewHolder.rootView.setTag(R.id.rel_media_bucket_item, i);
        if (item == allImagesBucket && itemClickListener != null) {
            viewHolder.rootView.setOnClickListener(itemClickListener);
        } else {
            // The cast needs the activity to implement View.OnClickListener, or this throws
            // ClassCastException.
            viewHolder.rootView.setOnClickListener((View.OnClickListener) activity);
        }
        return view;
    }


    @Override
    public void notifyDataSetChanged() {
        int count = getCount();
        // Inserts the synthetic group only when the list is non-empty and its first entry is not
        // judged equal to it, so repeated refreshes don't stack copies. An empty list stays empty.
        if (count > 0 && !ClickUtil.isEqual(getBucket(0), allImagesBucket)) {
            buckets.add(0, allImagesBucket);
        }
        super.notifyDataSetChanged();
    }


    public void setBuckets(List<ImageBucket> beans) {
        // Refills the same list instance the adapter was built with. When the input is judged
        // empty the list stays empty, so no synthetic group is added either.
        buckets.clear();
        if (!ClickUtil.isEmpty(beans)) {
            buckets.addAll(beans);
        }
        notifyDataSetChanged();
    }


    class BucketViewHolder {
        public View rootView;
        private ImageView thumbnailView;
        private ImageView selectedIcon;
        private TextView nameText;
        private TextView countText;
    }

}
