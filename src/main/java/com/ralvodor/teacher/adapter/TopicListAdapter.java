/*
 * Renders community topics from a mixed list of parsed topic objects in two row layouts: one with
 * up to two cover images, and one with status icons. Tapping a row opens a topic detail screen,
 * and tapping the avatar or name opens a user page. getView picks the layout through
 * getItemViewType and inflates a view once with inflateItemView. bindItem then refreshes it,
 * calling bindCovers or bindStatusIcons and then bindMedal. Each TopicViewHolder is also the click
 * listener for its row; bindItem stores the row position and post source in it, and onClick reads
 * them back.
 */
package com.ralvodor.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.helper.VersionRouter;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.TopicDetailActivity;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.TimeUtils;
import com.ralvodor.sharelibrary.view.TextFont;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoaderManager;

import java.lang.ref.WeakReference;
import java.sql.Date;
import java.util.ArrayList;

public class TopicListAdapter extends BaseAdapter {

	private static final String DEFAULT_MEDAL_COLOR = "#51a9e0"; //默认的勋章颜色

	private static final int TYPE_NO_IMAGE = 0;
	private static final int TYPE_IMAGE = 1;
	private static final int VIEW_TYPE_COUNT = 2;

	private Context context;
	private ImageLoaderManager imageLoader;
	private DisplayOptions imageOptions;
	private DisplayOptions avatarOptions;
	private ArrayList<Object> items;

	private boolean showCovers;
	private GradientDrawable medalBackground;
	private int medalColor;

	private int strokeWidth;
	private String plateId;

	private boolean communityPlate;

	private String backString;
	private int postSource;

	/**
	 * Delegates with newUI false, then clears communityPlate, which the three-argument form sets
	 * to true; the flag is sent as COMMUNITY_PLATE when a row is tapped.
	 */
	public TopicListAdapter(Context context, ArrayList<Object> list) {
		this(context, list, false);
		communityPlate = false;
	}

	public TopicListAdapter(Context context, ArrayList<Object> list, Boolean newUI) {
		super();
		this.context = context;
		items = list;
		imageLoader = ImageLoaderManager.getInstance();
		imageOptions = ImageOptions.avatarOptions();
		avatarOptions = ImageOptions.bigImageOptions();
		strokeWidth = DensityUtil.dip2px(this.context, 1.0f);
		showCovers = Boolean.valueOf(newUI);
		communityPlate = true;
	}

	public void setPlateId(String plateId) {
		this.plateId = plateId;
	}

	public void setBackString(String backString) {
		this.backString = backString;
	}

	/**
	 * With covers on, every item must be a NewTopic or the cast fails, and a null or empty cover
	 * list gives the no-image layout. With covers off, every row is TYPE_NO_IMAGE, even a topic
	 * with two covers.
	 */
	@Override
	public int getItemViewType(int position) {
		if (showCovers) {
			TopicListParseBean.NewTopic newTopic = (TopicListParseBean.NewTopic) getItem(position);
			if (newTopic.cover == null) {
				return TYPE_NO_IMAGE;
			} else {
				return (newTopic.cover.size() > 0) ? TYPE_IMAGE : TYPE_NO_IMAGE;
			}
		}
		return TYPE_NO_IMAGE;
	}

	/**
	 * Two types make ListView recycle image rows only into image rows, so a holder's cover or icon
	 * fields match the layout being bound.
	 */
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicViewHolder holder;
		int itemViewType = getItemViewType(position);
		View view;
		if (convertView == null) {
			holder = new TopicViewHolder();
			view = inflateItemView(itemViewType, holder);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (TopicViewHolder) view.getTag();
		}
		// Divider visibility is reset on each bind because a recycled view may still carry another
		// row's state.
		holder.topLine.setVisibility(View.GONE);
		holder.bottomLine.setVisibility(View.VISIBLE);
		bindItem(position, itemViewType, holder);
		return view;
	}

	/**
	 * Only the image layout fills cover1 and cover2, and only the no-image layout fills the four
	 * icon views. The others stay null in that holder, so binding code checks the type before
	 * using them.
	 */
	@NonNull
	private View inflateItemView(int itemViewType, TopicViewHolder holder) {
		View view;
		if (itemViewType == TYPE_IMAGE) {
			view = View.inflate(context, R.layout.activity_discovery_item_img, null);
			holder.cover1 = (ImageView) view.findViewById(R.id.iv_cover_1);
			holder.cover2 = (ImageView) view.findViewById(R.id.iv_cover_2);
		} else {
			view = View.inflate(context, R.layout.activity_discovery_item_no_img, null);
			holder.hotIcon = (TextView) view.findViewById(R.id.tv_icon_hot);
			holder.topIcon = (TextView) view.findViewById(R.id.tv_icon_top);
			holder.essenceIcon = (TextView) view.findViewById(R.id.tv_icon_essence);
			holder.imgIcon = (TextView) view.findViewById(R.id.tv_icon_img);
		}

		holder.itemLayout = view.findViewById(R.id.rel_item);
		holder.nameText = (TextView) view.findViewById(R.id.tv_man_name);
		holder.medalText = (TextView) view.findViewById(R.id.tv_medal);
		holder.titleText = (TextView) view.findViewById(R.id.tv_title);
		holder.dateText = (TextView) view.findViewById(R.id.tv_date);
		holder.replyText = (TextView) view.findViewById(R.id.tv_reply_value);
		holder.pvText = (TextView) view.findViewById(R.id.tv_pv_value);
		holder.dateText = (TextView) view.findViewById(R.id.tv_date);
		holder.replyIcon = (TextFont) view.findViewById(R.id.tv_reply_icon);
		holder.pvIcon = (TextFont) view.findViewById(R.id.tv_pv_icon);
		holder.avatar = (RoundedCornerImageView) view.findViewById(R.id.iv_man_avatar);

		holder.topLine = view.findViewById(R.id.v_line_top);
		holder.bottomLine = view.findViewById(R.id.v_line_bottom);

		holder.itemLayout.setOnClickListener(holder);
		holder.avatar.setOnClickListener(holder);
		holder.nameText.setOnClickListener(holder);
		return view;
	}

	private void bindItem(int position, int itemViewType, TopicViewHolder holder) {
		holder.position = position;
		Object item = items.get(position);
		if (itemViewType == TYPE_NO_IMAGE) {
			holder.topIcon.setVisibility(View.GONE);
		}
		TopicListParseBean.NewTopic newTopic;
		// All four accepted classes are NewTopic subtypes; any other item returns early and leaves
		// the row as it was last bound. The Top branch does not assign postSource, so the holder
		// gets the adapter field's current value.
		if (item instanceof TopicListParseBean.Top) {
			newTopic = (TopicListParseBean.Top) item;
			// With covers off, every row uses the no-image layout, so topIcon exists here.
			if (!showCovers) {
				holder.topIcon.setVisibility(View.VISIBLE);
			}
		} else if (item instanceof TopicListParseBean.Main) {
			// postSource is one field for the whole adapter; each holder copies it at bind time so
			// a click sends the source of its own row.
			postSource = 0;
			newTopic = (TopicListParseBean.Main) item;
		} else if (item instanceof TopicListParseBean.Recommend) {
			postSource = 1;
			newTopic = (TopicListParseBean.Recommend) item;
		} else if (item instanceof TopicListParseBean.PostRecord) {
			postSource = 2;
			newTopic = (TopicListParseBean.PostRecord) item;
		} else {
			return;
		}
		holder.postSource = postSource;

		holder.titleText.setText(newTopic.title);
		holder.medalText.setText(newTopic.medal);
		holder.nameText.setText(newTopic.nick);
		// createdatetime is in seconds and is scaled to milliseconds before relative formatting;
		// for example, 1500000000 becomes 1500000000000.
		holder.dateText.setText(TimeUtils.formatRelativeTime(new Date(newTopic.createdatetime * 1000L).getTime()));
		holder.pvText.setText(newTopic.pv);
		// Falls back to reply_data_count when replys is null or empty.
		holder.replyText.setText(TextUtils.isEmpty(newTopic.replys) ? newTopic.reply_data_count : newTopic.replys);

		ImageLoadHelper.displayImage(context, newTopic.photo, holder.avatar);


		if (itemViewType == TYPE_IMAGE) {
			bindCovers(holder, newTopic);
		} else {
			bindStatusIcons(holder, newTopic);
		}

		bindMedal(holder, newTopic);
	}

	/**
	 * Each icon shows only when its count is positive and covers are off; pic_count 3 with hot 0
	 * shows the image icon and hides the hot icon.
	 */
	private void bindStatusIcons(TopicViewHolder holder, TopicListParseBean.NewTopic newTopic) {
		holder.imgIcon.setVisibility(newTopic.pic_count > 0 && !showCovers ? View.VISIBLE : View.GONE);
		holder.essenceIcon.setVisibility(newTopic.recommend > 0 && !showCovers ? View.VISIBLE : View.GONE);
		holder.hotIcon.setVisibility(newTopic.hot > 0 && !showCovers ? View.VISIBLE : View.GONE);
	}

	/**
	 * Both covers are hidden first so a recycled row keeps no stale image. At most two are shown:
	 * three URLs fill cover1 and cover2 and skip the third.
	 */
	private void bindCovers(TopicViewHolder holder, TopicListParseBean.NewTopic newTopic) {
		holder.cover1.setVisibility(View.GONE);
		holder.cover2.setVisibility(View.GONE);

		int size = newTopic.cover.size();
		for (int i = 0; i < size; i++) {
			switch (i) {
				case 0:
					ImageLoadHelper.displayImageCrossFade(context, ImageUrlUtil.appendOriginalSuffix(newTopic.cover.get(i)), holder.cover1);
					holder.cover1.setVisibility(View.VISIBLE);
					break;
				case 1:
					ImageLoadHelper.displayImageCrossFade(context, ImageUrlUtil.appendOriginalSuffix(newTopic.cover.get(i)), holder.cover2);
					holder.cover2.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The medal background must be a GradientDrawable for this cast. An empty color, or one not
	 * starting with "#", falls back to DEFAULT_MEDAL_COLOR. The chosen color is used for both the
	 * border and the text.
	 */
	private void bindMedal(TopicViewHolder holder, TopicListParseBean.NewTopic newTopic) {
		if (!TextUtils.isEmpty(newTopic.medal)) {
			medalBackground = (GradientDrawable) holder.medalText.getBackground();
			medalColor = TextUtils.isEmpty(newTopic.color) || !newTopic.color.startsWith("#") ? Color.parseColor(DEFAULT_MEDAL_COLOR) : Color.parseColor(newTopic.color);
			medalBackground.setStroke(strokeWidth, medalColor);
			holder.medalText.setTextColor(medalColor);
			holder.medalText.setText(newTopic.medal);
			holder.medalText.setVisibility(View.VISIBLE);
		} else {
			holder.medalText.setVisibility(View.GONE);
		}
	}

	private class TopicViewHolder implements View.OnClickListener {
		RoundedCornerImageView avatar;
		TextFont replyIcon;
		TextFont pvIcon;
		TextView nameText;
		TextView titleText;
		TextView medalText;
		TextView dateText;
		TextView pvText;
		TextView replyText;

		ImageView cover1;
		ImageView cover2;

		TextView topIcon;
		TextView hotIcon;
		TextView essenceIcon;
		TextView imgIcon;

		View itemLayout;

		View topLine;
		View bottomLine;

		int position;
		int postSource;

		WeakReference<Context> contextRef;

		@Override
		public void onClick(View view) {
			// position was stored by this holder's latest bindItem, so the entry read is the row
			// currently shown.
			TopicListParseBean.NewTopic topic = (TopicListParseBean.NewTopic) items.get(position);
			if (topic != null) {
				contextRef = new WeakReference<>(view.getContext());
				Intent intent = new Intent();
				intent.putExtra("backString", backString);
				switch (view.getId()) {
					case R.id.rel_item:
						if (!TextUtils.isEmpty(topic.post_id)) {
							intent.setClass(contextRef.get(), TopicDetailActivity.class);
							// postSource here is the holder's copy, which shadows the adapter
							// field. 1 maps to post_source_11, 2 to post_source_12, and anything
							// else to post_source_5.
							switch (postSource) {
								case 1:
									intent.putExtra("COMMUNITY_POST_SOURCE", "post_source_11");
									break;
								case 2:
									intent.putExtra("COMMUNITY_POST_SOURCE", "post_source_12");
									break;
								default:
									intent.putExtra("COMMUNITY_POST_SOURCE", "post_source_5");
									break;
							}
							intent.putExtra("post_id", topic.post_id);
							// An empty plate_id on the topic falls back to the value given to
							// setPlateId.
							intent.putExtra("plate_id", TextUtils.isEmpty(topic.plate_id) ? plateId : topic.plate_id);
							intent.putExtra("COMMUNITY_PLATE", communityPlate);
							// The view's context must be an Activity for this cast; the result
							// comes back with request code 888.
							Activity activity = (Activity) contextRef.get();
							activity.startActivityForResult(intent, 888);
						}
						break;
					case R.id.iv_man_avatar:
					case R.id.tv_man_name: {
						intent.putExtra("targetid", topic.memberid);
						intent.putExtra("showName", topic.nick);
						intent.putExtra("showIconUrl", topic.photo);
						intent.putExtra("sourceType", 1);
						Bundle bundle = new Bundle();
						bundle.putString("INTENT_USER_NAME", topic.nick);
						// memberid goes out twice: as the raw string under targetid, and parsed
						// with StringUtils.parseLong under INTENT_MEMBER_ID.
						bundle.putLong("INTENT_MEMBER_ID", StringUtils.parseLong(topic.memberid));

						intent.putExtras(bundle);
						// The same intent is passed to VersionRouter.routeToUserInfo and then
						// started directly.
						VersionRouter.routeToUserInfo(contextRef.get(), intent);
						contextRef.get().startActivity(intent);
					}
					break;
				}
			}
		}
	}
}
