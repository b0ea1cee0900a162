/*
 * Binds a list of Plate objects to rows that show an icon, a name, a post count or an alternative
 * label, a description and an unread marker. Taps are not handled here. Each row's clickable area
 * carries its Plate as a tag and forwards clicks to the hosting CommunityActivity, so the adapter
 * must be created with that activity as its Context.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.parseBean.CommunityParseBean.Plate;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.CommunityActivity;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.ViewFinder;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoaderManager;

import java.util.ArrayList;

public class CommunityPlateAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<Plate> plates;
	private ImageLoaderManager imageLoader;
	private DisplayOptions imageCache;

	public CommunityPlateAdapter(Context context, ArrayList<Plate> plates)
	{
		super();
		this.context = context;
		this.plates = plates;
		imageLoader = ImageLoaderManager.getInstance();
		imageCache = ImageOptions.bigImageOptions();
	}

	public int getCount()
	{
		return plates.size();
	}

	public Object getItem(int pos)
	{
		return plates.get(pos);
	}

	public long getItemId(int id)
	{
		return id;
	}

	public View getView(int position, View contentView, ViewGroup parent)
	{
		if (contentView == null)
		{
			contentView = View.inflate(context, R.layout.classhome_huati_list_item, null);
		}
		// ViewFinder does the lookups on every bind, for new and recycled rows alike, so no holder
		// object is kept.
		View rel_item = ViewFinder.findViewCached(contentView, R.id.rel_item);
		RoundedCornerImageView icon = (RoundedCornerImageView) ViewFinder.findViewCached(contentView, R.id.iv_head_icon);
		ImageView unreadIcon = (ImageView) ViewFinder.findViewCached(contentView, R.id.huati_item_unreadicon);
		TextView title = (TextView) ViewFinder.findViewCached(contentView, R.id.classchat_huatilist_item_title);// 板块名称
		TextView postCount = (TextView) ViewFinder.findViewCached(contentView, R.id.classchat_huatilist_item_num);// 贴数
		TextView content = (TextView) ViewFinder.findViewCached(contentView, R.id.classchat_huatilist_item_content);
		Plate p = plates.get(position);

		ImageLoadHelper.displayImageWithNothingPlaceholder(context, p.photo, icon);
		title.setText(p.name);
		// A plate without a link shows the label followed by its post count, for example the label
		// then 12. A plate with a link shows a fixed string instead of a count.
		if (TextUtils.isEmpty(p.link))
		{
			postCount.setText(context.getString(R.string.classhome_huatinum_text) + p.post_count);
		}
		else
		{
			postCount.setText(context.getString(R.string.community_shiyong));
		}
		content.setText(p.desc);
		// Both branches set the visibility, so a recycled row never keeps the previous plate's
		// marker.
		if (p.isRead)
		{
			unreadIcon.setVisibility(View.GONE);
		}
		else
		{
			unreadIcon.setVisibility(View.VISIBLE);
		}
		// The activity's click handler reads the Plate back from this tag. The cast throws
		// ClassCastException if the context is not a CommunityActivity.
		rel_item.setTag(p);
		rel_item.setOnClickListener((CommunityActivity) context);
		return contentView;
	}

}
