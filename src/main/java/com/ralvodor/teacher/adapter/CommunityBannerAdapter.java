/*
 * Supplies a BannerView with one page per community ad. Each page is a RelativeLayout padded on
 * the left, top and right, holding a full-size, center-cropped ImageView loaded with the ad
 * picture. Every image shares the given click listener and keeps its ad as the tag under
 * R.id.img_item, so the listener can tell which ad was tapped.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.view.BannerView;
import com.lantemex.ImageLoadHelper;

import java.util.List;

/**
 * banner conversion for every item.
 */
public class CommunityBannerAdapter extends BannerView.BannerAdapter{

	public CommunityBannerAdapter(final Context context, List<CommunityParseBean.Ads> list, final int padding, final View.OnClickListener listener) {

		super(context, list, new BannerView.BannerItemFactory() {
			@Override
			public View createView(Object item) {
				CommunityParseBean.Ads adsObject = (CommunityParseBean.Ads)item;

				RelativeLayout layout = new RelativeLayout(context);

				layout.setPadding(padding,padding,padding,0);

				ImageView imageView = new ImageView (context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				// Each -1 is MATCH_PARENT, so the image fills the padded layout.
				layout.addView(imageView,-1,-1);

				if(adsObject != null){
					ImageLoadHelper.displayImageWithNothingPlaceholder(context, adsObject.pic, imageView);
				}

				imageView.setOnClickListener(listener);
				imageView.setTag(R.id.img_item,adsObject);

				return layout;
			}
		});
	}
}
