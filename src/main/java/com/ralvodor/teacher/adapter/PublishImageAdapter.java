/*
 * Feeds a grid of attachments for a post: entries with no path show an "add" cell, and the others
 * show an image or video thumbnail. Every cell shares one click listener supplied by the caller,
 * and the tag tells which entry was tapped. Each notifyDataSetChanged also resizes the owning
 * GridView, so it must be called after the items change for the grid's height and column count to
 * match.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.ralvodor.bean.Image;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DensityUtil;

public class PublishImageAdapter extends ArrayAdapter<Image> {

	/**
	 * Cell edge in pixels: the screen width minus 42 dp, split over four columns. A 1080 px screen
	 * at 3x density (126 px) gives 238.
	 */
	private int itemSize;
	private int videoSize;

	private final LayoutInflater inflater;
	private final View.OnClickListener clickListener;

	private final GridView gridView;

	private final static int TYPE_ADD = 0;
	private final static int TYPE_IMAGE = 1;
	private final static int TYPE_VIDEO = 2;
	private final static int TYPE_COUNT = 3;

	public PublishImageAdapter(Context context,
			View.OnClickListener clickListener, GridView gridView) {
		super(context, 0);
		this.inflater = LayoutInflater.from(context);
		this.clickListener = clickListener;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		this.itemSize = (dm.widthPixels - DensityUtil.dip2px(context,42)) / 4;
		this.videoSize = DensityUtil.dip2px(context,170);
		this.gridView = gridView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		int count = getCount();
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height;
		int columnCount;

		// A single video alone gets one column sized to the video square. Otherwise the grid has
		// four columns and its height grows with row count: 238 px cells give 238 for up to four
		// items, 499 for five to eight, and 618 beyond. Zero items take the up-to-four branch.
		if (count == 1) {
			Image image = getItem(0);
			if (image != null && image.isVideo) {
				columnCount = 1;
				width = videoSize;
				height = videoSize;
			} else {
				columnCount = 4;
				height = itemSize;
			}
		} else if (count <= 4) {
			columnCount = 4;
			height = itemSize;
		} else if (count <= 8) {
			columnCount = 4;
			height = (int) (itemSize * 2.1f);
		} else {
			columnCount = 4;
			height = (int) (itemSize * 2.6f);
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.width = width;
		params.height = height;
		gridView.setNumColumns(columnCount);
		gridView.setLayoutParams(params);
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {

		Image image = getItem(position);

		// Null items and items with an empty path both become the add cell.
		if (image == null || TextUtils.isEmpty(image.path)) {
			return TYPE_ADD;
		}
		return image.isVideo ? TYPE_VIDEO : TYPE_IMAGE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_ADD:
			convertView = createAddView(position, convertView, parent);
			break;
		case TYPE_IMAGE:
			convertView = createImageView(position, convertView, parent);
			break;
		case TYPE_VIDEO:
			convertView = createVideoView(position, convertView, parent);
			break;
		}
		return convertView;
	}

	private View createAddView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			view = inflater.inflate(R.layout.publish_in_class_item0, parent,
					false);
		} else {
			view = convertView;
		}
		return ViewHelper.from(view).setOnClickListener(R.id.rel_item, clickListener)
						.setSize(R.id.tv_icon, itemSize, itemSize).getView();
	}

	private View createImageView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			view = inflater.inflate(R.layout.publish_in_class_item1, parent,
					false);
		} else {
			view = convertView;
		}

		Image image = getItem(position);

		// The tag is the position minus one, so a tap on the grid's second cell reports index 0.
		return ViewHelper.from(view).setOnClickListener(R.id.rel_item1, clickListener)
				.setTag(R.id.rel_item1, Integer.valueOf(position - 1))
				.setImageUrl(R.id.image, image.path)
				.setSize(R.id.image, itemSize, itemSize).getView();
	}

	private View createVideoView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			view = inflater.inflate(R.layout.publish_in_class_item2, parent,
					false);
		} else {
			view = convertView;
		}

		Image image = getItem(position);

		// Video cells are tagged with the file path rather than an index.
		return ViewHelper.from(view).setOnClickListener(R.id.rel_item2, clickListener)
				.setTag(R.id.rel_item2, image.path)
				.setVideoThumb(R.id.video_thumb, image.path)
				.setSize(R.id.video_thumb, videoSize, videoSize).getView();
	}

}
