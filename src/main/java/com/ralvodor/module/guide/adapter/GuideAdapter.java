/*
 * Pager adapter that creates one ImageView for each entry of the given id array, so the page count
 * equals the array length.
 */
package com.ralvodor.module.guide.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 老师端 app 新功能引导页视频页面适配器
 */
public class GuideAdapter extends PagerAdapter {

	private Context context;
	private int[] imageResIds;

	public GuideAdapter(Context context, int[] imageResIds) {
		this.context = context;
		this.imageResIds = imageResIds;
	}

	@Override
	public int getCount() {
		return imageResIds.length;
	}

	/**
	 * instantiateItem returns the page view itself as its key, so an identity check matches it.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		// Wraps the position into range and corrects negatives; for length 4, position -1 gives -1
		// % 4 = -1 and then 3.
		int index = position % imageResIds.length;
		if (index < 0) {
			index += imageResIds.length;
		}
		imageView.setImageResource(imageResIds[index]);
		imageView.setScaleType(ImageView.ScaleType.FIT_START);
		// Each page view starts invisible.
		imageView.setVisibility(View.INVISIBLE);

		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
