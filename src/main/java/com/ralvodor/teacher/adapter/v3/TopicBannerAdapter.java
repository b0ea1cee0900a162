/*
 * Turns topic notices into banner pages: the factory given to BannerView.BannerAdapter inflates a
 * new page for each notice. A notice with a cover shows only the image. One without a cover but
 * with a title shows only the text block. With neither, or with a null notice, the factory returns
 * null. Each clickable view carries the notice's post_id as its tag, so the one shared
 * clickListener can tell which notice was tapped.
 */
package com.ralvodor.teacher.adapter.v3;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.ViewFinder;
import com.ralvodor.view.BannerView;
import com.lantemex.ImageLoaderManager;

import java.util.List;

public class TopicBannerAdapter extends BannerView.BannerAdapter<TopicListParseBean.Notice> {
		public TopicBannerAdapter(final Context context, List<TopicListParseBean.Notice>  mDataList, final View.OnClickListener clickListener) {
			super(context, mDataList, new BannerView.BannerItemFactory() {
				@Override
				public View createView(Object item) {
					TopicListParseBean.Notice noticeBrief = (TopicListParseBean.Notice) item;
					if(noticeBrief == null){
						return null;
					}
					View bannerView = View.inflate(context, R.layout.item_topic_banner_list, null);
					RoundedCornerImageView iv_banner = (RoundedCornerImageView) ViewFinder.findViewCached(bannerView, R.id.iv_banner);
					iv_banner.setCornerRadius(4);
					TextView tv_banner = (TextView) ViewFinder.findViewCached(bannerView, R.id.tv_banner);
					View rel_banner = ViewFinder.findViewCached(bannerView, R.id.rel_banner);

					// The page starts disabled with all three views hidden and no listeners, so
					// exactly one branch below decides what becomes visible and clickable.
					bannerView.setEnabled(false);
					iv_banner.setVisibility(View.GONE);
					tv_banner.setVisibility(View.GONE);
					rel_banner.setVisibility(View.GONE);
					iv_banner.setOnClickListener(null);
					rel_banner.setOnClickListener(null);
					tv_banner.setOnClickListener(null);
					// The cover takes priority. When it is present the title is ignored, even if
					// set.
					if (!TextUtils.isEmpty(noticeBrief.cover)) {
						ImageLoaderManager.getInstance().displayImageWithOptions(noticeBrief.cover, iv_banner, ImageOptions.bigImageOptions());
						iv_banner.setVisibility(View.VISIBLE);
						iv_banner.setOnClickListener(clickListener);
						iv_banner.setTag(noticeBrief.post_id);
						return bannerView;
					} else if (!TextUtils.isEmpty(noticeBrief.title)) {
						// Only the title layout is enabled, and only in this branch.
						rel_banner.setEnabled(true);
						tv_banner.setText(noticeBrief.title);
						tv_banner.setVisibility(View.VISIBLE);
						rel_banner.setVisibility(View.VISIBLE);
						tv_banner.setTag(noticeBrief.post_id);
						rel_banner.setTag(noticeBrief.post_id);
						tv_banner.setOnClickListener(clickListener);
						rel_banner.setOnClickListener(clickListener);
						return bannerView;
					}
					return null;
				}
			});
		}
	}
