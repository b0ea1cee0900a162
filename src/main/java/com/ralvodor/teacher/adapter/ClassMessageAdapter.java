/*
 * Shows a swipeable list of ClassAndCommunityMessageBean messages through BaseSwipeAdapter:
 * generateView inflates class_message_list_item, and fillValues looks up every child view again on
 * each bind and fills it according to the bean's dataType. The SwipeLayout with id swipeLayout is
 * the swipe container; its delete area, the row, the avatar and the title forward clicks to the
 * hosting Context, which must implement View.OnClickListener and reads the bean from the views'
 * tags. The content and quote text are finally passed through ExpressionUtil.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.TimeUtils;
import com.ralvodor.sharelibrary.view.TextFont;
import com.ralvodor.view.TextViewConsume;
import com.ralvodor.view.swipelayout.SwipeLayout;
import com.ralvodor.view.swipelayout.adapter.BaseSwipeAdapter;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoaderManager;

import java.util.List;

public class ClassMessageAdapter extends BaseSwipeAdapter {
	private Context mContext;
	private List<ClassAndCommunityMessageBean> mMessages;
	/**
	 * Holds the avatar DisplayOptions used when loading bean.photo in cases 1 and 29.
	 */
	private DisplayOptions mImageLoader;
	private ExpressionUtil mExpressionUtil;

	public ClassMessageAdapter(Context context,
			List<ClassAndCommunityMessageBean> messages) {
		mContext = context;
		mMessages = messages;
		mImageLoader = ImageOptions.avatarOptions();
		mExpressionUtil = ExpressionUtil.getInstance(context
				.getApplicationContext());
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return (mMessages != null) ? mMessages.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return mMessages.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getSwipeLayoutResourceId(int i) {
		// Each lookup is logged; the same swipe layout id is returned for every position.
		AppLogger.logInfo("getSwipeLayoutResourceId=" + i);
		return R.id.swipeLayout;
	}

	@Override
	public View generateView(int i, ViewGroup viewgroup) {
		// Inflated with a null parent, so the root's layout_ attributes from XML are not turned
		// into layout parameters here.
		return LayoutInflater.from(mContext).inflate(
				R.layout.class_message_list_item, null);
	}

	/**
	 * 绑定列表项数据.
	 * 
	 * @param position
	 * @param view
	 */
	@Override
	public void fillValues(int position, View view) {
		final ClassAndCommunityMessageBean bean = mMessages.get(position);
		// Writes "2" into the status field of the bean held in the list on every bind, so the
		// change outlives this view.
		bean.status = "2";
		final SwipeLayout sw = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
		// The listener only logs opening and closing; all other callbacks are empty.
		sw.addSwipeListener(new SwipeLayout.SwipeListener() {

			@Override
			public void onStartOpen(SwipeLayout layout) {
			}

			@Override
			public void onOpen(SwipeLayout layout) {
				AppLogger.logInfo("--onOpen--");
			}

			@Override
			public void onStartClose(SwipeLayout layout) {
			}

			@Override
			public void onClose(SwipeLayout layout) {
				AppLogger.logInfo("--onClose--");
			}

			@Override
			public void onUpdate(SwipeLayout layout, int i, int i1) {
			}

			@Override
			public void onHandRelease(SwipeLayout layout, float f, float f1) {
			}
		});
		RelativeLayout bgLayout = (RelativeLayout) view
				.findViewById(R.id.bg_layout);
		LinearLayout deleteLayout = (LinearLayout) view
				.findViewById(R.id.lin_delete);
		FrameLayout avatarLayout = (FrameLayout) view
				.findViewById(R.id.avatar_layout);
		ImageView iconImg = (ImageView) view.findViewById(R.id.imgIcon);
		TextView titleText = (TextView) view.findViewById(R.id.textTitle);
		TextViewConsume contentText = (TextViewConsume) view
				.findViewById(R.id.textContent);
		TextViewConsume contentToText = (TextViewConsume) view
				.findViewById(R.id.textContentTo);
		ImageView contentImg = (ImageView) view.findViewById(R.id.iv_content);
		TextView dateText = (TextView) view.findViewById(R.id.textDate);
		TextView classNameText = (TextView) view.findViewById(R.id.textClass);
		TextFont videoIcon = (TextFont) view.findViewById(R.id.tv_video_icon);

		// Clicks from the title, row background, avatar and delete area all go to the Context; the
		// bean is attached to each so the handler can tell which message was touched, with the
		// avatar using the R.id.image key.
		titleText.setOnClickListener((View.OnClickListener) mContext);

		bgLayout.setOnClickListener((View.OnClickListener) mContext);
		iconImg.setOnClickListener((View.OnClickListener) mContext);
		deleteLayout.setOnClickListener((View.OnClickListener) mContext);

		bgLayout.setTag(bean);
		iconImg.setTag(R.id.image, bean);
		titleText.setTag(bean);
		deleteLayout.setTag(bean);

		if (bean != null) {
			// createdatetime is in seconds; multiplying by 1000 as a long gives the milliseconds
			// TimeUtils receives, so 90 becomes 90000.
			String timeStr = TimeUtils.formatRelativeTime(bean.createdatetime * 1000l);
			dateText.setText(timeStr);
		}

		if (bean != null) {
			// The class name line is hidden first and shown only when classname is non-empty, so
			// recycled rows don't keep an old name.
			classNameText.setVisibility(View.GONE);
			String classname = bean.classname;
			if (!TextUtils.isEmpty(classname)) {
				classNameText.setText(classname);
				classNameText.setVisibility(View.VISIBLE);
			}

			// Every case sets the visibility of the views it uses, since rows are reused across
			// data types. The three numbered cases pick the attached picture in the same order:
			// vpic first, then video_thum with the video icon, and otherwise the quote line.
			switch (bean.dataType) {
			case 1:
				contentText.setVisibility(View.VISIBLE);
				avatarLayout.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.VISIBLE);
				ImageLoaderManager.getInstance().displayImageWithOptions(
						bean.photo, iconImg, mImageLoader);

				titleText.setText(bean.nick);
				// When reply_vpic is set, the content gets a grey picture tag appended by
				// buildPictureSuffix.
				if (TextUtils.isEmpty(bean.reply_vpic)) {
					contentText.setText(bean.content);
				} else {
					contentText.setText(buildPictureSuffix(bean.content));
				}
				if (!TextUtils.isEmpty(bean.vpic)) {
					ImageLoaderManager.getInstance().displayImageWithOptions(
							bean.vpic, contentImg, ImageOptions.bigImageOptions());
					contentImg.setVisibility(View.VISIBLE);
					contentToText.setVisibility(View.GONE);
					videoIcon.setVisibility(View.GONE);
				} else if (!TextUtils.isEmpty(bean.video_thum)) {
					ImageLoaderManager.getInstance().displayImageWithOptions(
							bean.video_thum, contentImg, ImageOptions.bigImageOptions());
					contentImg.setVisibility(View.VISIBLE);
					contentToText.setVisibility(View.GONE);
					videoIcon.setVisibility(View.VISIBLE);
				} else {
					contentToText.setText(bean.quotecontent);
					contentImg.setVisibility(View.GONE);
					contentToText.setVisibility(View.VISIBLE);
					videoIcon.setVisibility(View.GONE);
				}
				break;
			case 29:
				contentText.setVisibility(View.VISIBLE);
				avatarLayout.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.VISIBLE);
				ImageLoaderManager.getInstance().displayImageWithOptions(
						bean.photo, iconImg, mImageLoader);

				titleText.setText(bean.nick);
				// In case 29 the content line holds only the sender prefix span, and the message
				// text goes into the quote line when there is no picture or video.
				contentText.setText(buildSenderPrefix());
				if (!TextUtils.isEmpty(bean.vpic)) {
					ImageLoaderManager.getInstance().displayImageWithOptions(
							bean.vpic, contentImg, ImageOptions.bigImageOptions());
					contentImg.setVisibility(View.VISIBLE);
					contentToText.setVisibility(View.GONE);
					videoIcon.setVisibility(View.GONE);
				} else if (!TextUtils.isEmpty(bean.video_thum)) {
					ImageLoaderManager.getInstance().displayImageWithOptions(
							bean.video_thum, contentImg, ImageOptions.bigImageOptions());
					contentImg.setVisibility(View.VISIBLE);
					contentToText.setVisibility(View.GONE);
					videoIcon.setVisibility(View.VISIBLE);
				} else {
					contentToText.setText("" + bean.content);
					contentImg.setVisibility(View.GONE);
					contentToText.setVisibility(View.VISIBLE);
					videoIcon.setVisibility(View.GONE);
				}
				break;
			case 104:
				contentText.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.VISIBLE);
				avatarLayout.setVisibility(View.VISIBLE);
				// Case 104 uses the built-in system icon and title instead of a sender, and falls
				// back to an empty string when quotecontent is empty.
				iconImg.setImageResource(R.drawable.ic_system);
				titleText.setText(com.ralvodor.teacher.R.string.homemes_systemtip);
				contentText.setText("" + bean.content);
				if (!TextUtils.isEmpty(bean.vpic)) {
					ImageLoaderManager.getInstance().displayImageWithOptions(
							bean.vpic, contentImg, ImageOptions.bigImageOptions());
					contentImg.setVisibility(View.VISIBLE);
					contentToText.setVisibility(View.GONE);
					videoIcon.setVisibility(View.GONE);
				} else if (!TextUtils.isEmpty(bean.video_thum)) {
					ImageLoaderManager.getInstance().displayImageWithOptions(
							bean.video_thum, contentImg, ImageOptions.bigImageOptions());
					contentImg.setVisibility(View.VISIBLE);
					contentToText.setVisibility(View.GONE);
					videoIcon.setVisibility(View.VISIBLE);
				} else {
					contentToText
							.setText(!TextUtils.isEmpty(bean.quotecontent) ? bean.quotecontent
									: "");
					contentToText.setVisibility(View.VISIBLE);
					contentImg.setVisibility(View.GONE);
					videoIcon.setVisibility(View.GONE);
				}
				break;
			default: // 系统信息
				// Any other dataType shows the system icon and title with the bean content and an
				// empty quote line, and hides the picture and video icon.
				videoIcon.setVisibility(View.GONE);
				contentImg.setVisibility(View.GONE);
				contentText.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.VISIBLE);
				contentToText.setVisibility(View.VISIBLE);
				avatarLayout.setVisibility(View.VISIBLE);
				iconImg.setImageResource(R.drawable.ic_system);
				titleText.setText(com.ralvodor.teacher.R.string.homemes_systemtip);
				contentText.setText(bean.content);
				contentToText.setText("");
				break;
			}
			// Formatting runs after the switch so it applies to whatever text, spans included,
			// each case left in the two views.
			mExpressionUtil.formatText(contentText, contentText.getText());
			mExpressionUtil.formatTextSimple(contentToText, contentToText.getText());
		}
	}

	private class SwipeViewHolder {
		FrameLayout avatarLayout;
		RelativeLayout rootLayout;
		ImageView avatarImg;
		TextView nameText;
		TextViewConsume contentText;
		TextViewConsume quoteText;
		ImageView contentImg;
		TextView dateText;
		TextView classNameText;
		LinearLayout deleteLayout;
		TextFont videoIcon;
	}

	// 构建前面的标签
	private SpannableStringBuilder buildSenderPrefix() {
		// The character at index 1, S, is drawn with a colored font span in #b4b5b6; the
		// surrounding spaces keep their default style.
		SpannableStringBuilder str = new SpannableStringBuilder(" S ");
		str.setSpan(TextFont.TypefaceUtils.createColoredFontSpan(mContext, Color.parseColor("#b4b5b6")),
				1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return str;
	}

	// 构建图片后缀
	private SpannableStringBuilder buildPictureSuffix(String quoteContent) {
		String suffix = " [图片]";
		String fullStr = quoteContent + suffix;
		SpannableStringBuilder builder = new SpannableStringBuilder(fullStr);
		ForegroundColorSpan blueForeground = new ForegroundColorSpan(
				Color.parseColor("#999999"));
		// The suffix is five characters, so the last four cover [图片] without its leading space:
		// for content "hi" the text is "hi [图片]", length 7, and the span runs from 3 to 7.
		int start = fullStr.length() - 4;
		int end = fullStr.length();
		builder.setSpan(blueForeground, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}
}
