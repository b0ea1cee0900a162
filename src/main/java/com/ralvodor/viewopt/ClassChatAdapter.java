/*
 * Feeds an expandable list of class timeline posts: each group row is one post, and its child rows
 * are either a likes row followed by the replies, or, for habit-task posts, rows of the members
 * who joined the task, seven per row. The group list is the presenter's own chatItems reference,
 * so the presenter edits the data and this adapter only reads it and redraws. Group rows are bound
 * through ClassChatViewHolder and child rows through ReplyViewHolder; both turn clicks into
 * presenter callbacks or activity launches. setListView must be called first so that
 * notifyDataSetChanged can expand every group and keep the children visible.
 */
package com.ralvodor.viewopt;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.base.SimpleClickListener;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatItemDataBean.LikeData;
import com.ralvodor.bean.ClassChatItemDataBean.ReplyData;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.InsuranceBean;
import com.ralvodor.bean.PostInfoBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.fragment.classchat.ClassChatPresenter;
import com.ralvodor.drawable.IconDrawable;
import com.ralvodor.module.habit.activity.WeeklyRankingActivity;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassResultListActivity;
import com.ralvodor.teacher.activity.PlayerActivity;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.TimeUtils;
import com.ralvodor.util.TimelineClickListener;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.video.download.VideoDownloadAct;
import com.ralvodor.view.LinkSpan;
import com.ralvodor.sharelibrary.view.TextFont;
import com.ralvodor.view.TextFontRound;
import com.ralvodor.view.TextViewConsume;
import com.ralvodor.sharelibrary.view.TypefaceInSpan;
import com.ralvodor.view.feature.TimelineLinkContent;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoaderManager;
import app.prefs.UiUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClassChatAdapter extends ExpandableListAdapterBase {
	/**
	 * Read once from presenter.listType, so later changes to the presenter are not seen. -2 hides
	 * the reply, like and manager buttons and highlights search keywords, -1 shows reply and like,
	 * 7, 10 and 11 show only the manager button, and any other value shows reply and like.
	 */
	private int viewType;
	private ClassChatPresenter presenter;
	/**
	 * Same list object as presenter.chatItems, so the presenter's additions and removals appear
	 * here after notifyDataSetChanged.
	 */
	private ArrayList<ClassChatListBean> groups;
	private Context context;
	LayoutInflater inflater;
	DisplayOptions avatarOptions;
	private ImageLoaderManager imageLoader;
	private DisplayOptions thumbOptions;
	IconDrawable pressedEffect;
	int colorNick;
	int colorSecondary;
	int colorHint;
	Drawable zanDrawable;
	Drawable replyDrawable;
	private ExpressionUtil expressionUtil;
	int colorHighlight;
	private int style;
	private ClassResultListActivity activity;
	private Typeface typeface;
	private int colorWhite;
	private int padding;
	private String source;
	private ExpressionUtil linkExpressionUtil;
	int colorReply;
	int colorReplyDelete;
	/**
	 * Background resources for the round icon that replaces the avatar on meal plan, homework and
	 * notice posts.
	 */
	private int mealPlanColorRes = R.color.color_publish_mealplan;
	private int homeworkColorRes = R.color.color_publish_homework;
	private int noticeColorRes = R.color.color_publish_notice;
	/**
	 * Formats a post's creation time as month-day hour:minute in bindPostItem.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private Resources resources;
    private XExpandableListView expandableListView;
    
    public boolean expanded = false;

    /**
     * Copies list type, item list and checkin id from the presenter and resolves colors and
     * drawables once. When the context is a ClassResultListActivity, style is overridden by that
     * activity's load type.
     */
    public ClassChatAdapter(Context context, ClassChatPresenter presenter) {

		this.context = context;
		this.presenter = presenter;
		viewType = presenter.listType;
		this.groups = presenter.chatItems;
		this.source = presenter.checkinId;

		resources = context.getResources();
		inflater = LayoutInflater.from(context);
		avatarOptions = ImageOptions.avatarOptionsWithContext(context);
		imageLoader = ImageLoaderManager.getInstance();
		thumbOptions = ImageOptions.defaultDisplayOptions();
		pressedEffect = new IconDrawable(0xffefeeec, 0xffefeeec);
		colorNick = resources.getColor(com.ralvodor.wallet.R.color._454545);
		colorSecondary = resources.getColor(com.ralvodor.wallet.R.color._666666);
		colorHint = resources.getColor(com.ralvodor.wallet.R.color._b4b5b6);
		zanDrawable = resources.getDrawable(R.drawable.chatlist_zan_round_selector);
		replyDrawable = resources.getDrawable(com.ralvodor.wallet.R.drawable.baby_chat_fontbtn_round_selector);
		colorHighlight = resources.getColor(com.ralvodor.wallet.R.color._fddd33);
        colorReply = resources.getColor(com.ralvodor.wallet.R.color.text_reply);
        colorReplyDelete = resources.getColor(com.ralvodor.wallet.R.color.text_reply_delete);
		expressionUtil = ExpressionUtil.getInstance(context.getApplicationContext());
		style = presenter.listType;
		if (context instanceof ClassResultListActivity) {
			activity = (ClassResultListActivity) context;
			style = activity.getStyle_loadtype();
		}
		typeface = TextFont.TypefaceUtils.getDefaultTypeface(context);
		colorWhite = resources.getColor(com.ralvodor.wallet.R.color.white);
		// 8 dp converted to pixels for the current screen density.
		padding = DensityUtil.dip2px(context, 8.0f);
		if (linkExpressionUtil == null) {
			linkExpressionUtil = ExpressionUtil.getInstance(context.getApplicationContext());
		}
	}
    
    @Override
    public void setListView(XExpandableListView expandableListView) {
        this.expandableListView = expandableListView;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupi) {
		int size = 0;
		try {
			ClassChatItemDataBean itemData = getItemData(groupi);
			if (itemData.ext != null && itemData.ext.task != null) {
				// Ceiling division by 7, the number of members in one grid row.
				if (itemData.ext.task.joins.size() % 7 == 0) {
					size = itemData.ext.task.joins.size() / 7;
				} else {
					size = itemData.ext.task.joins.size() / 7 + 1;
				}
			} else {
				if (itemData.like == null || itemData.like.isEmpty()) {
					size = getItemData(groupi).reply_data.size();
				} else {
					size = getItemData(groupi).reply_data.size() + 1;
				}
			}
		} catch (Exception e) {
		}
		return size;
	}

	/**
	 * Returns null instead of throwing when the position is out of range, so callers must
	 * null-check.
	 */
	public ClassChatListBean getGroupBean(int groupPosition) {
		ClassChatListBean item = null;
		try {
			item = groups.get(groupPosition);
		} catch (Exception e) {
		}
		return item;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupBean(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object child = null;
		try {
			ClassChatItemDataBean itemData = getItemData(groupPosition);
			if (itemData.ext != null && itemData.ext.task != null) {
				child = "";
			} else {
				if (itemData.like == null || itemData.like.isEmpty()) {
					child = itemData.reply_data.get(childPosition);
				} else {
					if (childPosition == 0) {
						child = itemData.like;
					} else {
						child = itemData.reply_data.get(childPosition - 1);
					}
				}
			}
		} catch (Exception e) {
		}
		return child;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * The id is only the child index; this matches hasStableIds returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ClassChatViewHolder holder;
		if (null == convertView) {
			holder = new ClassChatViewHolder();
			convertView = holder.createView(parent);
			convertView.setTag(R.id.tag_container, holder);
		} else {
			holder = (ClassChatViewHolder) convertView.getTag(R.id.tag_container);
		}

		ClassChatListBean item = getGroupBean(groupPosition);
		if (item != null) {
			if ((!item.isPostItem())) {
				bindGroupItem(holder, groupPosition, item);
			} else {
				holder.bindPostItem(holder, groupPosition, item);
			}
		}
		return convertView;
	}

	/**
	 * Looks the bean up again by position rather than using the item argument, then fills every
	 * view. Since holders are recycled, each branch must set the visibility of every view it
	 * affects.
	 */
	private void bindGroupItem(ClassChatViewHolder holder, int groupPosition, ClassChatListBean item) {
		holder.listItem = getGroupBean(groupPosition);
        // The divider above a row is hidden only for the first row of the list.
        holder.topLine.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
		if (null != holder.listItem && null != holder.listItem.data) {
			holder.itemData = holder.listItem.data;
			ClassChatItemDataBean data = holder.itemData;
			if (holder.listItem.isNewRecipe()) {
				holder.classNameView.setText("");
			} else {
				holder.classNameView.setText(context.getString(R.string.classchat_viewednum, data.viewcount));
			}
                // createdatetime holds seconds and is scaled to milliseconds; a result of 0 leaves
                // the time blank.
                long time = StringUtils.parseLong(holder.listItem.createdatetime) * 1000L;
                holder.timeView.setText(time == 0 ? "" : TimeUtils.formatRelativeTime(time));
			String nick = data.nick;
			holder.nameView.setText(nick);
			// Three content modes: a link card built from the first picture and first link, plain
			// text when fcontent is empty, or expression text with the link metadata.
			if (data.useLinkContent()) {
				String imageUrl = ClickUtil.isEmpty(data.vpics) ? "" : data.vpics.get(0);
				String linkUrl = ClickUtil.isEmpty(data.links) ? "" : data.links.get(0);
				holder.linkContent.setLink(imageUrl, linkUrl, data.content);
				holder.linkContent.setOnLinkClickListener(new TimelineClickListener(presenter, data));
			} else {
				if (TextUtils.isEmpty(data.fcontent)) {
					holder.linkContent.setContent(data.content);
				} else {
					ExpressionUtil.LinkBean linkBean = new ExpressionUtil.LinkBean(data.links);
					linkBean.ilinks = data.ilinks;
					linkBean.ititle = data.ititle;
					linkBean.ficon = data.ficon;
					linkBean.ftitle = data.ftitle;
					holder.linkContent.setExpressionContent(data.fcontent,linkBean);
				}
			}
			// Habit-task posts replace the image, reply, like and manager areas with the habit
			// card; their joins are shown as child rows instead of replies.
			if (data.ext != null && holder.itemData.ext.task != null) {
					holder.imageGrid.setVisibility(View.GONE);
					holder.replyLayout.setVisibility(View.GONE);
					holder.zanLayout.setVisibility(View.GONE);

					holder.playButton.setVisibility(View.GONE);
					holder.playButton2.setVisibility(View.GONE);
					holder.hideTag.setVisibility(View.GONE);
					holder.iconFont.setVisibility(View.GONE);
	                holder.fromView.setVisibility(View.VISIBLE);
	                holder.avatar.setVisibility(View.VISIBLE);
	                holder.managerLayout.setVisibility(View.GONE);

				if (!TextUtils.isEmpty(data.ext.task.color)) {
                    // The container's background must be a GradientDrawable for this cast; its
                    // fill is set from the task's color string.
                    GradientDrawable gradient = (GradientDrawable) holder.habitContainer.getBackground();
					gradient.setColor(Color.parseColor("" + holder.itemData.ext.task.color));
				}
				holder.habitTitle.setText(data.ext.task.title);
				holder.habitContent.setText(data.ext.task.content);
				holder.habitView.setVisibility(View.VISIBLE);
				// The card's bottom part is shown only when nobody has joined, because any joins
				// are drawn in the child grid rows below.
				if (data.ext.task.joins == null || data.ext.task.joins.size() == 0) {
					holder.habitBottom.setVisibility(View.VISIBLE);
				} else {
					holder.habitBottom.setVisibility(View.GONE);
				}
				loadThumb(data.ext.task.image_url, holder.habitIcon);
				loadAvatar(data.photo, holder.avatar);
				// Called with null to hide an insurance block left over from a recycled row.
				holder.bindInsurance(null);
			} else {
				holder.habitView.setVisibility(View.GONE);
				holder.fromView.setVisibility(View.VISIBLE);// 此处是班级区分
				String from = TextUtils.isEmpty(data.classname) ? "" : context.getString(R.string.classchat_classfrom, data.classname);
				holder.fromView.setText(from);
				bindManageButton(holder, holder.listItem);
				holder.setPosition(groupPosition);
				// Status "3" marks the post as hidden and shows the hide tag.
				if ("3".equals(data.status)) {
					holder.hideTag.setVisibility(View.VISIBLE);
				} else {
					holder.hideTag.setVisibility(View.GONE);
				}
				// Button set chosen by viewType; the manager button is the only one that gets the
				// holder as click listener here.
				if (viewType == -2) {
					holder.replyLayout.setVisibility(View.GONE);
					holder.zanLayout.setVisibility(View.GONE);
					holder.managerLayout.setVisibility(View.GONE);

				} else if (viewType == -1) {
					holder.replyLayout.setVisibility(View.VISIBLE);
					holder.zanLayout.setVisibility(View.VISIBLE);
	                holder.managerLayout.setVisibility(View.GONE);

				} else if (viewType == 7 || viewType == 10 || viewType == 11) {
					holder.replyLayout.setVisibility(View.GONE);
					holder.zanLayout.setVisibility(View.GONE);

					holder.managerLayout.setVisibility(View.VISIBLE);
					holder.managerLayout.setOnClickListener(holder);
				} else {
					holder.replyLayout.setVisibility(View.VISIBLE);
					holder.zanLayout.setVisibility(View.VISIBLE);
	                holder.managerLayout.setVisibility(View.GONE);
				}

				// For special-icon posts, the avatar is replaced by a colored round glyph, and the
				// name shows the publish type: style "2" notice, "4" meal plan, "3" homework.
				if (data.useSpecialIcon()) {
					holder.iconFont.setVisibility(View.VISIBLE);
					holder.avatar.setVisibility(View.GONE);

					if ("2".equals(data.style)) {
						holder.nameView.setText(R.string.publish_notice);
						holder.iconFont.setBackgroundResource(noticeColorRes);
						holder.iconFont.setText(":");
					} else if ("4".equals(data.style)) {
						holder.nameView.setText(R.string.publish_mealPlan);
						holder.iconFont.setBackgroundResource(mealPlanColorRes);
						holder.iconFont.setText("<");
					} else if ("3".equals(data.style)) {
						holder.nameView.setText(R.string.publish_homework);
						holder.iconFont.setBackgroundResource(homeworkColorRes);
						holder.iconFont.setText(";");
					}
				} else {
					// 其余一律显示用户头像
					holder.iconFont.setVisibility(View.GONE);
					holder.avatar.setVisibility(View.VISIBLE);
					holder.nameView.setText(nick);
					loadAvatar(data.photo, holder.avatar);

					holder.adTag.setVisibility(View.GONE);
				}
				// 最新动态，隐藏一堆东西
				if (holder.listItem != null && holder.listItem.isNewRecipe()) {
					holder.replyLayout.setVisibility(View.GONE);
					holder.zanLayout.setVisibility(View.GONE);
	                holder.managerLayout.setVisibility(View.GONE);

					holder.fromView.setVisibility(View.GONE);
				}
				// Must come after the content is set, because it rebuilds the text view's current
				// text with red spans.
				if (viewType == -2) {
					// 应该展示搜索标签
					highlightKeywords(holder.linkContent.getContentView(), holder.listItem.data.keyword);
				}
				// Link-card posts never show the picture grid or play buttons.
				if (data.useLinkContent()) {
					holder.imageGrid.setVisibility(View.GONE);
					holder.playButton.setVisibility(View.GONE);
					holder.playButton2.setVisibility(View.GONE);
				} else {
					bindImageArea(holder, holder.listItem, data, groupPosition);
				}
				bindLikeButton(holder, data);

				// 有赞或回复时隐藏底部分割线区域
				boolean hasReply = data.reply_data != null && !data.reply_data.isEmpty();
				boolean hasLike = holder.itemData.like != null && !data.like.isEmpty();

				if (!hasReply && !hasLike) {
					holder.bottomLayout.setVisibility(View.VISIBLE);
				} else {
					holder.bottomLayout.setVisibility(View.GONE);
				}
				holder.bindInsurance(null != holder.listItem.data ? holder.listItem.data.insurance : null);
			}
			// 根据权限显示更多按钮
			bindDeleteButton(holder, data, groupPosition);
		}
	}

	/**
	 * The group position is stored under the tv_tag key and the data bean as the plain tag;
	 * onClick reads both back. The button is shown only for styles 1, 2, 3, 4, 9 and 11. Managers
	 * ("1") always see it. Other users see it only when their role id is 3 and their class id
	 * equals the post's class id. Any exception, such as a missing checkinBean, hides it.
	 */
	private void bindDeleteButton(ClassChatViewHolder holder, ClassChatItemDataBean data, int groupPosition) {
		boolean hasrule = true;
		int visibility = View.VISIBLE;
		try {
			holder.moreButton.setTag(com.ralvodor.wallet.R.id.tv_tag, groupPosition);
			holder.moreButton.setTag(data);
			boolean need = false;
			switch (data.getStyleInt()) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 9:
			case 11:
				need = true;
				break;
			}
			CheckinClassBean className = presenter.checkinBean;
			if (need) {
				if (!"1".equals(className.is_manager)) {// 不是管理员
					if (className.getRoleId() == 3 && ClickUtil.isEqual(className.classid, data.classid)) {
						hasrule = true;
					} else {
						hasrule = false;
					}
				}
			} else {
				hasrule = false;
			}
		} catch (Exception e) {
			hasrule = false;
			e.printStackTrace();
		}
		visibility = hasrule ? View.VISIBLE : View.GONE;
		holder.moreButton.setVisibility(visibility);
	}

	/**
	 * Null when the position is out of range or the group has no bean.
	 */
	public ClassChatItemDataBean getItemData(int groupPosition) {

		ClassChatItemDataBean data = null;
		try {
			data = getGroupBean(groupPosition).data;
		} catch (Exception e) {

		}
		return data;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		ReplyViewHolder holder;
		if (null == convertView) {
			holder = new ReplyViewHolder();
			convertView = holder.createView(parent);
			convertView.setTag(holder);
		} else {
			holder = (ReplyViewHolder) convertView.getTag();
		}

		bindReplyItem(holder, groupPosition, childPosition, isLastChild);
		return convertView;
	}

	private void bindReplyItem(ReplyViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
		// The indexes are stored so the holder's onClick can look the data up again later.
		holder.setIndexes(groupPosition, childPosition);
		ClassChatItemDataBean item = getItemData(groupPosition);
        // The group position is stored on the child layout so a tap can open the weekly ranking
        // for that group's task.
        holder.childLayout.setTag(R.id.classlife_habit_childview, groupPosition);
		if (item != null && item.ext != null && item.ext.task != null) {// 作息日程

			// The grid receives the full join list together with this row's index and the last-row
			// flag.
			if (item.ext.task.joins != null && item.ext.task.joins.size() > 0) {
                holder.likeText.setVisibility(View.VISIBLE);
                holder.likeText.setText("已完成");

				holder.habitGrid.setHabits(item.ext.task.joins, childPosition, isLastChild);
			} else {
				holder.likeText.setVisibility(View.GONE);
			}
			holder.replyContent.setVisibility(View.GONE);
			holder.habitGrid.setVisibility(View.VISIBLE);

		} else {
			holder.habitGrid.setVisibility(View.GONE);
			if (null != item) {
				ReplyData current = null;
				// With likes present, child 0 shows the like names and the later children show
				// replies. Without likes, every child is a reply.
				if (item.like != null && !item.like.isEmpty()) {
					if (childPosition > 0) {
						current = (ReplyData) getChild(groupPosition, childPosition);
						holder.likeText.setVisibility(View.GONE);
					} else {
						holder.likeText.setVisibility(View.VISIBLE);
						bindLikes(holder, item);
					}
				} else {
					current = (ReplyData) getChild(groupPosition, childPosition);
					holder.likeText.setVisibility(View.GONE);
				}
				if (null != current) {
					holder.replyContent.setVisibility(View.VISIBLE);
					// 要检查里面是否有图片
					String replyString = current.content;
					boolean isImage = false;
					// The "[图片]" marker is removed from the text and replaced by an image span
					// appended at the end. For example, "nice[图片]" shows as "nice" followed by the
					// icon.
					if (null != current.content && current.content.contains("[图片]")) {
						isImage = true;
						replyString = current.content.replace("[图片]", "");
					}
					// 在此拼接好这个类
					SpannableStringBuilder nameStrings;
					// Builds "nick 回复 quotename: " when the reply quotes someone, and "nick: "
					// otherwise; each name carries its own click span.
					if (!TextUtils.isEmpty(current.quotename)) {
						nameStrings = buildNameSpan(current, 1, holder.replyContent,holder).append(" 回复 ")
								.append(buildNameSpan(current, 2, holder.replyContent,holder)).append(": ");
					} else {
						nameStrings = buildNameSpan(current, 1, holder.replyContent,holder).append(": ");
					}
					SpannableStringBuilder linkedString = linkExpressionUtil.formatText(holder.replyContent, replyString);
					// The body carries a span with source -1, so tapping the text rather than a
					// name reports -1 to the presenter.
					linkedString.setSpan(createNameClickSpan(holder.replyContent, -1,holder), 0, linkedString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					if (isImage) {
						SpannableString imageSpan = buildImageSpan();
						linkedString.append(imageSpan);
					}
					SpannableStringBuilder totalString = nameStrings.append(linkedString);
					// Without a link movement method, the LinkSpans inside the text would not
					// receive clicks.
					holder.replyContent.setMovementMethod(TextViewConsume.ClickLinkMovementMethod.getInstance());
					holder.replyContent.setText(totalString);

					// Reads groups directly, so groupPosition must be in range here.
					holder.replyContent.setTag(R.layout.class_chat_list_reply_item, groups.get(groupPosition).data);
					holder.replyContent.setTag(R.id.text_chatlist2_content, current);
				} else {
					holder.replyContent.setVisibility(View.GONE);

				}

			}
		}
		// Only the last child draws the closing bottom area, and only the first child draws the
		// top area, so a post and its children look like one block.
		if (isLastChild) {
			holder.bottomLayout.setVisibility(View.VISIBLE);
			holder.bottomView.setVisibility(View.VISIBLE);
		} else {
			holder.bottomLayout.setVisibility(View.GONE);
			holder.bottomView.setVisibility(View.GONE);
		}
		if (childPosition == 0) {
			holder.topLayout.setVisibility(View.VISIBLE);
		} else {
			holder.topLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Builds "S " followed by the nicks joined by ", ". For example, likes from A and B give "S A,
	 * B". Null entries add nothing. Only the leading "S" gets the TypefaceInSpan, with the default
	 * custom typeface and the nine6 color.
	 */
	private void bindLikes(ReplyViewHolder holder, ClassChatItemDataBean item) {
		if (null != item.like) {
			int len = item.like.size();

			StringBuilder builder = new StringBuilder("S" + " ");
			for (int i = 0; i < len; i++) {
				LikeData like = item.like.get(i);
				if (null != like) {
					if (i == 0) {
						// 拼第一个
						builder.append(like.nick);
					} else {
						// 拼后续的名字
						builder.append(", ").append(like.nick);
					}
				}
			}
			SpannableStringBuilder buffer = new SpannableStringBuilder(builder);
			// 先改变字体的color
			int start = "S".length();
			TypefaceInSpan fontSpan = new TypefaceInSpan(typeface);
			fontSpan.setColor(resources.getColor(R.color.nine6));
			buffer.setSpan(fontSpan, 0, start, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

			holder.likeText.setText(buffer);

		}

	}

	/**
	 * where 1 takes the replier's nick and 2 the quoted name. An empty name gives an empty builder
	 * with no span, so nothing clickable is added.
	 */
	private SpannableStringBuilder buildNameSpan(ReplyData current, int where, TextView replyContent, ReplyViewHolder holder) {
		String name = null;
		if (where == 1) {
			name = current.nick;
		} else {
			name = current.quotename;
		}
		SpannableStringBuilder nameBuilder;
		if (TextUtils.isEmpty(name)) {
			nameBuilder = new SpannableStringBuilder();
		} else {
			nameBuilder = new SpannableStringBuilder(name);
			nameBuilder.setSpan(createNameClickSpan(replyContent, where,holder), 0, name.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return nameBuilder;
	}

	/**
	 * The click first records where on the holder, then runs the holder's onClick with the tapped
	 * text view, whose id routes to onReplyItemAction with that source. The source stays set on
	 * the holder until the next span click.
	 */
	private LinkSpan createNameClickSpan(final TextView replyContent, final int where,final ReplyViewHolder holder) {
		LinkSpan nameSpan = new LinkSpan(new OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.setSource(where);
				holder.onClick(v);
			}
		},where);
		return nameSpan;
	}

	/*
	 * 构建一个图片的span，该span布局内容为一个字
	 */
	private SpannableString buildImageSpan() {

		Drawable drawable = resources.getDrawable(R.drawable.item_reply_img);
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		int heightWant = (int) resources.getDimension(com.ralvodor.wallet.R.dimen.class_reply_iamge_size);
		int widthWant = width * heightWant / height;
		drawable.setBounds(0, 0, widthWant, heightWant);

		ImageSpan ispan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		// A single space is the character that the image span draws over.
		SpannableString sstr = new SpannableString(" ");
		sstr.setSpan(ispan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sstr;
	}

	/**
	 * One holder per recycled group row. It is also the click listener for its views, and it reads
	 * listItem and itemData, which are rebound on every getGroupView.
	 */
	private class ClassChatViewHolder extends SimpleClickListener {
		private com.ralvodor.base.ViewHelper insuranceHelper;


		public void setPosition(int position) {
			this.position = position;
		}

		View moreButton;

		RelativeLayout contentLayout;
		public ClassChatItemDataBean itemData;
		public ClassChatListBean listItem;
		View habitBottom;
		View habitContainer;
		View topLine;

		private View itemView;
		ClassChatHabitView habitView;

		ImageView habitIcon;
		ImageView avatar;
		TextView nameView;
		TimelineLinkContent linkContent;

		TextView classNameView;
		TextView timeView;
		TextView habitTitle;
		TextView habitContent;
		ImageOptGridView imageGrid;
		ReplyTextLayout zanLayout;
		ReplyTextLayout replyLayout;
		ReplyTextLayout managerLayout;
		ClassChatPicHandler videoClickListener;
		View playButton;

		View playButton2;
		TextFontRound iconFont;
		View bottomLayout;
		TextView adTag;
		TextView fromView;

		TextView hideTag;
		int position;

		/**
		 * Inflates the row, finds the views once and registers this holder for clicks. The zan and
		 * reply labels set here are defaults that later binding overrides.
		 */
		public View createView(ViewGroup parent) {
			itemView = inflater.inflate(R.layout.class_chat_list_item_manager, parent, false);

            topLine = itemView.findViewById(R.id.view_top_line);
			moreButton = itemView.findViewById(R.id.timeline_item_more);

			contentLayout = (RelativeLayout) itemView.findViewById(R.id.timeline_item);
			avatar = (ImageView) itemView.findViewById(R.id.imgUserIcon);
			playButton = itemView.findViewById(R.id.img_play);
			playButton2 = itemView.findViewById(R.id.img_play2);
			nameView = (TextView) itemView.findViewById(R.id.textUserName);
			linkContent = (TimelineLinkContent) itemView.findViewById(R.id.textContent);

			timeView = (TextView) itemView.findViewById(R.id.text_time);
			classNameView = (TextView) itemView.findViewById(R.id.textClassName);
			hideTag = (TextView) itemView.findViewById(R.id.tv_item_hide);

			fromView = (TextView) itemView.findViewById(R.id.tv_class_from);

			imageGrid = (ImageOptGridView) itemView.findViewById(R.id.chatlist_images);

			bottomLayout = itemView.findViewById(R.id.rl_item_bottom);
			zanLayout = (ReplyTextLayout) itemView.findViewById(R.id.text_chatlist_zan);
			replyLayout = (ReplyTextLayout) itemView.findViewById(R.id.text_chatlist_reply);

			managerLayout = (ReplyTextLayout) itemView.findViewById(R.id.text_chatlist_manager);
			iconFont = (TextFontRound) itemView.findViewById(R.id.item_icon_font);
			adTag = (TextView) itemView.findViewById(R.id.tv_ad_tag);

			habitView = (ClassChatHabitView) itemView.findViewById(R.id.classlife_habit_item);
			habitTitle = (TextView) itemView.findViewById(R.id.classlife_habit_title);
			habitContent = (TextView) itemView.findViewById(R.id.classlife_habit_content);
			habitBottom = itemView.findViewById(R.id.rl_item_habit_bottom);
			habitIcon = (ImageView) itemView.findViewById(R.id.classlife_habit_icon);

			habitContainer = itemView.findViewById(R.id.classlife_habit_view);
			iconFont.setRoundRatio(0.4f);
			pressedEffect.setScale(.5f);
			zanLayout.setIconAndTextRes(R.drawable.icon_like_nomal, com.ralvodor.wallet.R.string.reply);
			replyLayout.setIconAndTextRes(R.drawable.icon_reply_normal, com.ralvodor.wallet.R.string.reply);
			zanLayout.setOnClickListener(this);
			contentLayout.setOnClickListener(this);
			replyLayout.setOnClickListener(this);

			moreButton.setOnClickListener(this);

			avatar.setOnClickListener(this);
			return itemView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgUserIcon:
				if (listItem.isNewRecipe()) {
					presenter.onItemClicked(listItem);
				} else {
					if (!listItem.data.checkinid.equals("2")) {
						presenter.openUserData(listItem);
					}
				}
				break;
			case R.id.timeline_item:
				presenter.onItemClicked(listItem);
				break;
			case R.id.timeline_item_more:
				// The data bean and position come from the tags set in bindDeleteButton, not from
				// this holder's fields.
				presenter.onMoreMenuClicked(context, (ClassChatItemDataBean) v.getTag(), (int) (v.getTag(com.ralvodor.wallet.R.id.tv_tag)));
				break;
			case R.id.img_play:
				playVideo(itemData);
				break;
			case R.id.text_chatlist_reply:
				presenter.onReplyClicked(itemData);
				break;
			case R.id.text_chatlist_zan:
				presenter.onLikeClicked(itemData);
				break;
			case R.id.text_chatlist_manager:
				presenter.onItemLongClicked(listItem);
				break;
			case R.id.secure_layout:
				presenter.onInsuranceClicked(listItem);
				break;
			case R.id.chatlist_img:
				openBigImage(itemData, 0);
				break;
			case R.id.tv_secure_expand:
				// The helper comes from the tag set in bindInsurance, so the presenter can redraw
				// the block after toggling.
				presenter.onInsuranceToggle((com.ralvodor.base.ViewHelper)v.getTag(R.id.tag_container), listItem);
				break;
			}

		}

		/**
		 * The helper is created lazily on first use with the inner layout hidden. A null bean
		 * hides the whole block. Otherwise the bean's isExpanded decides whether the body shows
		 * and which label the toggle text gets, and the helper is tagged onto both clickable views
		 * for onClick.
		 */
		private void bindInsurance(InsuranceBean insuranceBean) {
			if (insuranceHelper == null) {
				View insuranceView = itemView.findViewById(R.id.timeline_item_secure);
				insuranceHelper = com.ralvodor.base.ViewHelper.from(insuranceView)
						.setVisible(R.id.secure_layout, false)
						.setBackgroundColorRes(R.id.secure_layout, com.ralvodor.wallet.R.color.background);
			}
			if (insuranceBean == null) {
				insuranceHelper.setVisible(R.id.timeline_item_secure, false);
			} else {
				insuranceHelper.setVisible(R.id.timeline_item_secure, true)
						.setVisible(R.id.secure_layout, insuranceBean.isExpanded)
						.setText(R.id.tv_secure_title, insuranceBean.getShowSpan())
						.setText(R.id.tv_secure_content, insuranceBean.content)
						.setText(R.id.tv_secure_expand, !insuranceBean.isExpanded ? context.getString(R.string.secure_fold) : context.getString(R.string.secure_unfold))
						.setOnClickListener(R.id.tv_secure_expand, this)
						.setOnClickListener(R.id.secure_layout, this);
				insuranceHelper.findView(R.id.tv_secure_expand).setTag(R.id.tag_container, insuranceHelper);
				insuranceHelper.findView(R.id.secure_layout).setTag(R.id.tag_container, insuranceHelper);
                ImageView imageView = (ImageView) insuranceHelper.findView(R.id.secure_image);
                ImageLoadHelper.displayImageWithNothingPlaceholder(context, ImageUrlUtil.appendSquareSuffix(insuranceBean.image_url), imageView);
			}
		}

		/**
		 * Binds an article-style post: no habit card, tags, reply, like, more or icon views.
		 * post_info must be non-null. The post time and view count go into the class-name line.
		 */
		private void bindPostItem(ClassChatViewHolder holder, int groupPosition, ClassChatListBean item) {
            holder.topLine.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
			holder.listItem = item;
			holder.habitView.setVisibility(View.GONE);
			holder.hideTag.setVisibility(View.GONE);
			holder.adTag.setVisibility(View.GONE);
			holder.timeView.setVisibility(View.VISIBLE);
			holder.classNameView.setVisibility(View.VISIBLE);
			holder.replyLayout.setVisibility(View.GONE);
			holder.zanLayout.setVisibility(View.GONE);

			holder.moreButton.setVisibility(View.GONE);
			holder.iconFont.setVisibility(View.GONE);
			holder.avatar.setVisibility(View.VISIBLE);
			holder.bindInsurance(null);
			ClassChatItemDataBean data = item.data;
			PostInfoBean post_info = item.data.post_info;
			holder.nameView.setText(data.nick);
			loadAvatar(data.photo, holder.avatar);
			holder.timeView.setText("");
			long time = StringUtils.parseLong(post_info.createdatetime) * 1000L;
			// A zero time leaves the date part empty, so the line starts directly with "被查看".
			String format = time == 0 ? "" : dateFormat.format(new Date(time));
			holder.classNameView.setText(String.format("%s被查看%s次", format, post_info.pv));
			holder.linkContent.setContent(post_info.post_title);
			// Thumbnails are copied into the bean's vpics only while vpics is empty, so binding
			// the same row again does not append them twice; this changes the shared bean.
			if (!ClickUtil.isEmpty(post_info.thumbnail) && ClickUtil.isEmpty(data.vpics)) {
				if (null == data.vpics) {
					data.vpics = new ArrayList<>();
				}
				data.vpics.addAll(post_info.thumbnail);
			}
			bindImageArea(holder, item, data, groupPosition);
		}

	}

	/**
	 * A new picture handler is created on each bind. bindImageArea passes 1 in the groupPosition
	 * argument when the post has a video and 0 otherwise.
	 */
	void bindVideoClick(final ClassChatViewHolder holder, final ClassChatListBean item, final ClassChatItemDataBean data, final int groupPosition) {
		holder.videoClickListener = new ClassChatPicHandler(context, presenter, data, item,groupPosition);
		holder.imageGrid.setDataSource(holder.videoClickListener);

	}

	/**
	 * The grid is hidden when there is neither a video nor a picture. With a video, playButton
	 * shows when there are no pictures and playButton2 when there are. The grid's handler is set
	 * even when the grid is hidden.
	 */
	private void bindImageArea(ClassChatViewHolder holder, ClassChatListBean item, ClassChatItemDataBean data, int groupPosition) {
		int count = 0;
		boolean hasVideo = data != null && !TextUtils.isEmpty(data.video_url);
		count = data != null && data.vpics != null ? data.vpics.size() : 0;
		boolean addStyle = hasVideo;
		if (!hasVideo && count == 0) {
			holder.imageGrid.setVisibility(View.GONE);
			holder.playButton.setVisibility(View.GONE);
			holder.playButton2.setVisibility(View.GONE);
		} else {
			holder.imageGrid.setVisibility(View.VISIBLE);
			if (hasVideo) {
				holder.playButton.setVisibility(count <= 0 ? View.VISIBLE : View.GONE);
				holder.playButton2.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			} else {
				holder.playButton.setVisibility(View.GONE);
				holder.playButton2.setVisibility(View.GONE);
			}
		}
		bindVideoClick(holder, item, data, addStyle ? 1 : 0);
	}

	/**
	 * Does nothing when the like list is null, so the button keeps its earlier icon and label; "1"
	 * in liked means the current user already liked.
	 */
	private void bindLikeButton(ClassChatViewHolder holder, ClassChatItemDataBean data) {
		if (data != null && data.like != null) {
			if ("1".equals(data.liked)) {
				// 已经点过赞了
				holder.zanLayout.setIconAndTextRes(R.drawable.icon_like_pressed, com.ralvodor.wallet.R.string.cancel);
			} else {
				holder.zanLayout.setIconAndTextRes(R.drawable.icon_like_nomal, com.ralvodor.wallet.R.string.zan);
			}

		}
	}

    /**
     * Label only, with no icon. Type 7 toggles web sync, types 10 and 11 toggle web add or delete
     * by hasSync, and other types show the general manage text.
     */
    private void bindManageButton(ClassChatViewHolder holder, ClassChatListBean chatItem) {
        if (viewType == 7) {
            holder.managerLayout.setIconAndTextRes(0, !chatItem.hasSync() ? R.string.timelineWebSync : R.string.timelineWebSyncCancel);
        } else if (viewType == 10 || viewType == 11) {
            holder.managerLayout.setIconAndTextRes(0, !chatItem.hasSync() ? R.string.timelineWebAdd : R.string.timelineWebDel);
        } else {
            holder.managerLayout.setIconAndTextRes(0, R.string.classchat_managemore);
        }
    }

    private void loadAvatar(String avatar, ImageView avatarView) {
        imageLoader.displayImageWithOptions(ImageUrlUtil.appendSquareSuffix(avatar), avatarView, avatarOptions);
    }

    private void loadThumb(String url, ImageView view) {
        imageLoader.displayImageWithOptions(ImageUrlUtil.appendOriginalSuffix(url), view, thumbOptions);
    }

    /**
     * Below SDK 8 only a toast is shown. Otherwise PlayerActivity is used when the external
     * storage path is empty, and VideoDownloadAct when it is not. Nothing starts unless timelineid
     * is set; the video fields are copied into a detail bean passed as an extra.
     */
    private void playVideo(ClassChatItemDataBean data) {
        if (data != null) {
            if (Build.VERSION.SDK_INT < 8) {
                ToastUtils.showCenterToast(context, context.getString(R.string.videorecoder_lowversion));
            } else {
                Intent intent = new Intent();

                boolean canPlay = false;
                if (UiUtils.getExternalStoragePath().equals("")) {
                    intent.setClass(context, PlayerActivity.class);
                } else {
                    intent.setClass(context, VideoDownloadAct.class);
                }
                if (data != null && !TextUtils.isEmpty(data.timelineid)) {
                    canPlay = true;
                    ClassChatDetailBean detailBean = new ClassChatDetailBean();
                    detailBean.checkinid = data.checkinid;
                    detailBean.timelineid = data.timelineid;
                    detailBean.style = data.style;
                    detailBean.content = data.content;
                    detailBean.unique_id = data.unique_id;

                    detailBean.video_length = data.video_length;
                    detailBean.video_size = data.video_size;
                    detailBean.video_status = data.video_status;
                    detailBean.video_thum = data.video_thum;
                    detailBean.video_url = data.video_url;
                    intent.putExtra("pathVideo", detailBean.video_url);
                    intent.putExtra("isOnLine", true);
                    intent.putExtra("bean", detailBean);
                    intent.putExtra("from", 1);
                    intent.putExtra("isRecordEnter", false);
                    intent.putExtra("ishuati", false);
                    intent.putExtra("canshare", true);
                    intent.putExtra("video_definition", data.original_definition);

                }
                if (canPlay) {
                    ActivityLauncher.startActivity(context, intent);
                }
            }
        }
    }

    /**
     * Opens the picture viewer on all of the post's pictures, starting at the given index, with
     * the ids needed to identify the post.
     */
    private void openBigImage(ClassChatItemDataBean data, int position) {
        Intent mIntent = new Intent();
        mIntent.setClass(context, BigImageActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("pics", data.vpics);
        mBundle.putInt("position", position);
        mBundle.putString("unique_id", data.unique_id);
        mBundle.putString("content", data.content);
        mBundle.putBoolean("ishuati", false);
        mBundle.putString("rid", data.timelineid);
        mBundle.putBoolean("isClassChatList", true);
        mIntent.putExtras(mBundle);
        ActivityLauncher.startActivity(context, mIntent);
    }

    /**
     * Joins the quoted keywords into one alternation, so they match literally. For example,
     * ["a.b","c"] becomes \Qa.b\E|\Qc\E, and "a.b" does not match "axb". Every non-overlapping
     * match is colored red. A null or empty list leaves the text unchanged.
     */
    private void highlightKeywords(TextView textView, ArrayList<String> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        SpannableStringBuilder spannable = new SpannableStringBuilder(textView.getText());

        StringBuilder patternBuilder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            String item = Pattern.quote(String.valueOf(list.get(i)));
            if (i == 0) {
                patternBuilder.append(item);
            } else {
                patternBuilder.append("|").append(item);
            }
        }
        Pattern pattern = Pattern.compile(patternBuilder.toString());
        Matcher matcher = pattern.matcher(spannable);
        // 查找字符串中是否有匹配正则表达式的字符/字符串
        while (matcher.find()) {
            int highlightStart = matcher.start();
            int highlightEnd = matcher.end();
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), highlightStart, highlightEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

	@Override
	public void notifyDataSetChanged() {
		try {
			super.notifyDataSetChanged();
			int groupCount = getGroupCount();
			if (expandableListView != null) {
				for (int i = 0; i < groupCount; i++) {
					expandableListView.expandGroup(i);
				}
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * One holder per recycled child row. It keeps the row's group and child indexes and the last
	 * clicked span source for onClick.
	 */
	private class ReplyViewHolder extends SimpleClickListener {

		TextViewConsume replyContent;
		TextViewConsume likeText;
		View topLayout;
		View bottomLayout;
		View bottomView;
		LinearLayout childLayout;
		ImageHabitHeadGridView habitGrid;// 作息日程使用
		int childIndex;
		int groupIndex;
		/**
		 * 0 正常点击 1 点击回复者名字 2 点击被回复者名字 -1 点击回复内容
		 */
		int source = 0;

		private void setIndexes(int groupIndex, int childIndex) {
			this.childIndex = childIndex;
			this.groupIndex = groupIndex;
		}

		public void setSource(int source) {

			this.source = source;
		}

		public View createView(ViewGroup parent) {
			View v = LayoutInflater.from(context).inflate(R.layout.class_chat_list_reply_item, parent, false);
			replyContent = (TextViewConsume) v.findViewById(R.id.text_chatlist2_content);

			topLayout = v.findViewById(R.id.ll_reply_top);
			bottomLayout = v.findViewById(R.id.ll_reply_bottom);
			bottomView = v.findViewById(R.id.ll_bottom);
			habitGrid = (ImageHabitHeadGridView) v.findViewById(R.id.habit_gridview);
			likeText = (TextViewConsume) v.findViewById(R.id.text_item_zanlist);
			childLayout = (LinearLayout) v.findViewById(R.id.classlife_child_view);
			// Only the child layout registers this holder directly; clicks on the reply text
			// arrive through the LinkSpans.
			childLayout.setOnClickListener(this);
			return v;
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);
			final ClassChatItemDataBean dataBean = getItemData(groupIndex);
			ReplyData replyData = null;
			try {
				replyData = (ReplyData) getChild(groupIndex, childIndex);
			} catch (Exception e) {
			}
			switch (v.getId()) {
			case R.id.text_chatlist2_content:
				if (dataBean != null && replyData != null) {
					presenter.onReplyItemAction(dataBean, replyData, source);
				}
				break;
			case R.id.classlife_child_view:
				// The group position comes from the tag set in bindReplyItem. The task's
				// templateid is passed as an int with the school id, and any error is swallowed.
				int tag = (int) v.getTag(R.id.classlife_habit_childview);
                ClassChatListBean chatList = getGroupBean(tag);
                try {
                    if(null!=chatList.data.ext.task){
                        Intent intent = new Intent(context, WeeklyRankingActivity.class);
                        intent.putExtra("templateid", StringUtils.parseInt(chatList.data.ext.task.templateid));
                        intent.putExtra("kindergartenid",presenter.checkinBean.kindergartenid);
                        context.startActivity(intent);
                        AppLogger.logError("startHabit", "classCheckin.kid"+presenter.checkinBean.kindergartenid+"==templateid=>"+chatList.data.ext.task.templateid);
                    }
                }catch (Throwable e){
                }
				break;
			}
		}
	}

}
