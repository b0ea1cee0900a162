/*
 * Turns the presenter's class chat items into a two-level expandable list. Each group row is one
 * timeline post, and its child rows are a like-name row, reply rows, or rows of habit member
 * avatars. getGroupView binds a group row in one of two ways: article posts go through
 * ItemViewHolder.bindPostItem, and every other post goes through bindItemView, which picks a
 * habit, feed or regular layout. Images and video for both paths are handed to the image grid
 * through bindVideoArea. getChildrenCount, getChild and bindChildView share one index mapping:
 * when the like list is non-empty, child 0 is the like row and child n is reply n-1. The adapter
 * keeps the presenter's item list and class bean by reference, and both holder classes route
 * clicks back to the presenter. notifyDataSetChanged re-expands every group through the list view
 * handed in by setListView.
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
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.base.SimpleClickListener;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.InsuranceBean;
import com.ralvodor.bean.PostInfoBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.fragment.classchat.ClassChatPresenter;
import com.ralvodor.module.habit.activity.HabitInfoActivity;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.PlayerActivity;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.ImageOptions;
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

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ClassChatListAdapter
    extends ExpandableListAdapterBase {

    /**
     * Set by setListView and read only by notifyDataSetChanged, which expands every group on it.
     */
    private XExpandableListView listView;
    private boolean apiLevel11 = false;
    /**
     * Background colour resources for the round style icon that bindUserInfo shows on notice
     * (style "2"), homework (style "3") and meal plan (style "4") posts.
     */
    private int mealPlanColorRes = R.color.color_publish_mealplan;
    private int homeworkColorRes = R.color.color_publish_homework;
    private int noticeColorRes = R.color.color_publish_notice;
    /**
     * Month-day hour:minute pattern, used only for the absolute timestamp of article posts in
     * bindPostItem; regular posts show a relative time instead.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    ClassChatPresenter presenter;
    /**
     * Public flag written by setEditMode; nothing in this adapter reads it while binding rows.
     */
    public boolean inEditMode = false;
    private Context context;
    /**
     * The same list object as presenter.chatItems, assigned in the constructor and never copied.
     * Changes the presenter makes to it appear once notifyDataSetChanged runs.
     */
    private ArrayList<ClassChatListBean> chatList;
    /**
     * Class and membership data used for the more-menu permission check in bindReplyVisibility and
     * for the checkinid passed when a habit is opened.
     */
    private CheckinClassBean checkinClass;
    LayoutInflater inflater;
    private Resources resources;
    DisplayOptions avatarOptions;
    private ImageLoaderManager imageLoader;
    private DisplayOptions defaultOptions;
    int darkTextColor;
    int yellowColor;
    int grayColor;
    int lightTextColor;
    Drawable zanSelector;
    Drawable fontButtonSelector;
    int replyTextColor;
    int deletedReplyTextColor;
    private ExpressionUtil expressionUtil;
    /**
     * Copied from the presenter. The values -1 and -2 make regular posts show their class name
     * under the user name; any other value shows a formatted view count there.
     */
    private int listType;
    /**
     * Default font, applied by bindLikeList to the first character of the like row so that it
     * renders as a glyph.
     */
    private Typeface typeface;
    private int whiteColor;
    private int eightDp;
    /**
     * Expression formatter for reply bodies in bindChildView; it comes from the same getInstance
     * call as expressionUtil.
     */
    ExpressionUtil replyExpressionUtil;

    @Override
    public Object getGroup(int groupPosition) {

        return getChatListBean(groupPosition);
    }

    /**
     * Reads the presenter's item list, class bean and list type once, so later replacement of
     * those objects on the presenter is not seen here. Colours, drawables, image options and the
     * expression formatter are resolved once so that row binding does no resource lookups.
     */
    public ClassChatListAdapter(Context context, ClassChatPresenter callback) {
        presenter = callback;
        this.context = context;
        chatList = callback.chatItems;
        checkinClass = callback.checkinBean;
        resources = this.context.getResources();
        inflater = LayoutInflater.from(this.context);
        avatarOptions = ImageOptions.avatarOptionsWithContext(context);
        imageLoader = ImageLoaderManager.getInstance();
        defaultOptions = ImageOptions.defaultDisplayOptions();
        darkTextColor = Color.parseColor("#454545");
        yellowColor = resources.getColor(com.ralvodor.wallet.R.color._fddd33);
        grayColor = resources.getColor(com.ralvodor.wallet.R.color._b4b5b6);
        lightTextColor = Color.parseColor("#666666");
        zanSelector = resources.getDrawable(R.drawable.chatlist_zan_round_selector);
        fontButtonSelector = resources.getDrawable(com.ralvodor.wallet.R.drawable.baby_chat_fontbtn_round_selector);
        replyTextColor = resources.getColor(com.ralvodor.wallet.R.color.text_reply);
        deletedReplyTextColor = resources.getColor(com.ralvodor.wallet.R.color.text_reply_delete);
        expressionUtil = ExpressionUtil.getInstance(this.context.getApplicationContext());
        listType = callback.listType;
        typeface = TextFont.TypefaceUtils.getDefaultTypeface(context);
        whiteColor = resources.getColor(com.ralvodor.wallet.R.color.white);
        // Eight density-independent pixels converted to pixels for the current screen.
        eightDp = DensityUtil.dip2px(context, 8.0F);
        // The field has no initializer, so it is null at this point and this branch runs on every
        // construction.
        if ( replyExpressionUtil == null ) {
             replyExpressionUtil = ExpressionUtil.getInstance(this.context.getApplicationContext());
        }
        if (ConfigUtil.getSdkInt() >= 11) {
            apiLevel11 = true;
        }
    }

    public void setEditMode(boolean editMode) {
        this.inEditMode = editMode;
    }

    @Override
    public void setListView(XExpandableListView listView)
    {
        this.listView = listView;
    }

    /**
     * A null item list throws inside the try, and the method reports zero groups instead.
     */
    @Override
    public int getGroupCount() {
        int count = 0;
        try {
            count = this.chatList.size();
        } catch (Exception e) {}
        return count;
    }

    /**
     * Habit posts show their joined members in rows of seven, rounded up. For example, 15 joins
     * gives 15 / 7 = 2 full rows plus 1 partial row, so 3 rows, and 14 joins gives exactly 2.
     * Other posts get one row per reply, plus one leading row for the like list when it is
     * non-empty. A null like list counts as empty; any other null field is caught and counts as
     * zero children.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        try {
            ClassChatItemDataBean itemData = getChatItemData(groupPosition);
            // The habit check comes first, so a habit post counts only avatar rows and its likes
            // and replies never become children; bindChildView renders such groups the same way.
            if ((itemData.ext != null) &&
                (itemData.ext.task != null)) {
                // habit members are shown seven per row
                if (itemData.ext.task.joins.size() % 7 == 0) {
                    count = itemData.ext.task.joins.size() / 7;
                } else {
                    count = itemData.ext.task.joins.size() / 7 + 1;
                }
            } else if (itemData.like == null || itemData.like.isEmpty()) {
                count = itemData.reply_data.size();
            } else {
                count = itemData.reply_data.size() + 1;
            }
        } catch (Exception e) {}
        return count;
    }

    /**
     * Returns null for an out-of-range index or a null list and logs the exception message;
     * callers such as getChatItemData and getGroupView must handle the null.
     */
    public ClassChatListBean getChatListBean(int groupPosition) {

        try {
            return this.chatList.get(groupPosition);
        } catch (Exception e) {
            AppLogger.logError("ReplyData", "error====>" + e.getMessage());
        }
        return null;
    }

    /**
     * Follows the same shift as getChildrenCount. For example, with 2 likes and 3 replies, child 0
     * is the whole like list and child 2 is reply_data[1]. Without likes, child 2 is
     * reply_data[2]. The method does not look at habit data, and any exception yields null.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object child = null;
        try {
            ClassChatItemDataBean itemData = getChatItemData(groupPosition);
            if (itemData.like == null || itemData.like.isEmpty()) {
                child = itemData.reply_data.get(childPosition);
            } else if (childPosition == 0) {
                child = itemData.like;
            } else {
                child = itemData.reply_data.get(childPosition - 1);
            }
        } catch (Exception e) {}
        return child;
    }

    /**
     * Null when the group is missing or its bean has no data; the null dereference is caught
     * rather than thrown.
     */
    public ClassChatItemDataBean getChatItemData(int groupPosition) {
        ClassChatItemDataBean itemData = null;
        try {
            itemData = getChatListBean(groupPosition).data;
        } catch (Exception e) {}
        return itemData;
    }

    /**
     * Positions double as ids. hasStableIds returns false, so the list does not rely on them
     * surviving data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Group rows keep their holder under the tag_container key, while child rows use the plain
     * tag. The two holder types therefore never share a tag slot.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
             holder = new ItemViewHolder();

             convertView =
                 holder.createView(parent);
             convertView.setTag(R.id.tag_container, holder);
        } else {
             holder = (ItemViewHolder)convertView
                .getTag(R.id.tag_container);
        }
        ClassChatListBean listBean =
            getChatListBean(groupPosition);
        // Article posts use the reduced post binding. All other posts, including a null bean, go
        // to bindItemView, which for null only updates the top line and listeners and skips
        // content binding.
        if ((listBean != null) && ( listBean.isPostItem() )) {
             holder.bindPostItem(holder, groupPosition, listBean);
        } else {
              bindItemView(holder, groupPosition, listBean);
        }
        return convertView;
    }

    /**
     * The first group hides its top separator line. The holder's bean and click listeners are
     * refreshed on every bind because holders are reused across positions.
     */
    private void bindItemView(ItemViewHolder holder, int position, ClassChatListBean listBean) {
        if (position == 0) {
             holder.topLine.setVisibility(View.GONE);
        } else {
             holder.topLine.setVisibility(View.VISIBLE);
        }
        holder.listBean = listBean;
        holder.bindClickListeners();
        if ((holder.listBean != null) && (holder.listBean.data != null))
        {
            ClassChatItemDataBean data = holder.listBean.data;
            bindUserInfo(holder, holder.listBean.isFeedItem(), data);
            String time = "";
            // createdatetime is in seconds and is converted to milliseconds before formatting. For
            // example, 1500 becomes 1500000. A parsed value of 0 leaves the time text empty.
            long createdTime = StringUtils.parseLong(holder.listBean.createdatetime);
            if (createdTime != 0L) {
                createdTime *= 1000L;
                time = TimeUtils.formatRelativeTime(createdTime);
            }
            holder.timeView.setText(time);
            // Picks one of three content modes. Plain content is used when fcontent is empty.
            // Expression content with link data is used when fcontent is set. A link card built
            // from the first vpics entry and the first links entry is used when useLinkContent is
            // true.
            if (!data.useLinkContent()) {
                if (TextUtils.isEmpty(data.fcontent)) {
                    holder.contentView.setContent(data.content);
                } else {

                    ExpressionUtil.LinkBean linkBean = new ExpressionUtil.LinkBean(data.links);
                    linkBean.ilinks = data.ilinks;
                    linkBean.ititle = data.ititle;
                    linkBean.ficon = data.ficon;
                    linkBean.ftitle = data.ftitle;
                    holder.contentView.setExpressionContent(data.fcontent, linkBean);
                }
            } else {
                String picUrl = "";
                if (!ClickUtil.isEmpty(data.vpics)) {
                    picUrl = data.vpics.get(0);
                }
                String linkUrl = "";
                if (!ClickUtil.isEmpty(data.links)) {
                    linkUrl = data.links.get(0);
                }
                holder.contentView.setLink(picUrl, linkUrl, data.content);
                holder.contentView.setOnLinkClickListener(new TimelineClickListener(this.presenter, data));
            }
            // The stored position is compared with the list size when the like button is clicked.
            holder.setItemPosition(position);
            // Habit posts hide the image grid and the insurance block and skip like binding. All
            // other posts bind media, the like button and insurance from their data.
            if ((data.ext != null) &&
                (data.ext.task != null)) {
                holder.imageGrid.setVisibility(View.GONE);
                holder.bindInsurance(null);
            } else {
                if (data.useLinkContent()) {
                    holder.imageGrid.setVisibility(View.GONE);
                    holder.playView.setVisibility(View.GONE);
                    holder.playView2.setVisibility(View.GONE);
                } else {
                    bindVideoArea(holder, holder.listBean, data, position);
                }
                bindLikeView(holder, data, holder.listBean.isFeedItem());
                holder.bindInsurance(data.insurance);
            }
            // Runs last so the more button's visibility reflects the data bound for this position.
            bindReplyVisibility(holder, data, position);
       }
    }

    /**
     * The more button is shown only when the post style is 1, 2, 3, 4, 9 or 11 and the user has
     * role 3, is a manager ("1"), or has an openid equal to the class memberid. For example, style
     * 2 with role 1, no manager flag and a different openid hides it. Any exception also hides it.
     */
    private void bindReplyVisibility(ItemViewHolder holder, ClassChatItemDataBean data, int position) {
        boolean visible = true;
        try {
            // The position and data tags are set before the checks, so they are present whenever
            // the button becomes visible; ItemViewHolder.onClick reads both back for the more
            // menu.
            holder.moreView.setTag(com.ralvodor.wallet.R.id.tv_tag, Integer.valueOf(position));
            holder.moreView.setTag(data);
            boolean styleSupported;
            switch (data.getStyleInt()) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 9:
                case 11:
                    styleSupported = true;
                    break;
                default:
                    styleSupported = false;
                    break;
            }

            // A missing preference gives null, and TextUtils.equals treats two nulls as equal, so
            // a null openid matches a null memberid.
            String openId = PrefsHelper.getString("openid", null);

            if (styleSupported) {
                if ((checkinClass.getRoleId() != 3) &&
                    (!"1".equals(checkinClass.is_manager)) &&
                    (!TextUtils.equals(openId, checkinClass.memberid))) {
                    visible = false;
                }
            } else {
                visible = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            visible = false;
        }
        holder.moreView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Child rows store their holder in the plain view tag, which differs from the tag key that
     * group rows use.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ReplyViewHolder replyHolder;
        if (convertView == null) {
            replyHolder = new ReplyViewHolder();
             convertView =
                replyHolder.createView(parent);
             convertView.setTag(replyHolder);
        } else {
             replyHolder = (ReplyViewHolder)convertView.getTag();
        }
         bindChildView(replyHolder, groupPosition, childPosition, isLastChild);
        return convertView;
    }

    /**
     * The holder records both positions so its later clicks resolve the current reply. The group
     * position is also tagged on the row layout for the habit launch in ReplyViewHolder.onClick.
     */
    private void bindChildView(ReplyViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        holder.setPosition(groupPosition, childPosition);
        ClassChatItemDataBean classChatItemDataBean = getChatItemData(groupPosition);

        holder.childLayout.setTag(R.id.classlife_habit_childview, Integer.valueOf(groupPosition));
        // Habit groups show only avatar rows. The like line carries a fixed completed label when
        // there are joins, and habitGridView receives the full join list with this row index and
        // last-row flag to show its slice.
        if ((classChatItemDataBean != null) && (classChatItemDataBean.ext != null) && (classChatItemDataBean.ext.task != null)) {
            if ((classChatItemDataBean.ext.task.joins != null) && (classChatItemDataBean.ext.task.joins.size() > 0)) {
                 holder.likeView.setVisibility(View.VISIBLE);
                 holder.likeView.setText("已完成");
            } else {
                 holder.likeView.setVisibility(View.GONE);
            }
             holder.contentView.setVisibility(View.GONE);
             holder.habitGridView.setVisibility(View.VISIBLE);
             holder.habitGridView.setHabits(classChatItemDataBean.ext.task.joins, childPosition, isLastChild);
        } else {
             holder.habitGridView.setVisibility(View.GONE);
             if (classChatItemDataBean != null) {
                 ClassChatItemDataBean.ReplyData replyData;

                // With a non-empty like list, child 0 renders the names of those who liked the
                // post and has no reply text. Later children map to replies shifted by one, as in
                // getChild.
                if (classChatItemDataBean.like != null && !( classChatItemDataBean.like.isEmpty() ))
                {
                    if (childPosition > 0)
                    {
                        replyData = (ClassChatItemDataBean.ReplyData) this.getChild(groupPosition, childPosition);
                         holder.likeView.setVisibility(View.GONE);
                    } else {
                        holder.likeView.setVisibility(View.VISIBLE);
                        bindLikeList(holder, classChatItemDataBean);
                        replyData = null;
                    }
                } else {
                     replyData = (ClassChatItemDataBean.ReplyData)this.getChild(groupPosition, childPosition);
                     holder.likeView.setVisibility(View.GONE);
                }
                if (replyData != null) {

                     holder.contentView.setVisibility(View.VISIBLE);
                    String content = replyData.content;
                    boolean hasImage = false;
                    // The image marker is removed from the text, and an inline reply icon is
                    // appended after the body in its place.
                    if ((replyData.content != null) && (replyData.content.contains("[图片]"))) {
                        hasImage = true;
                        content = replyData.content.replace("[图片]", "");
                    }
                    // Builds "nick: " or, when a quoted name exists, "nick" plus the fixed reply
                    // word plus "quotename: ". Each name carries its own click span: mode 1 for
                    // the nick and mode 2 for the quoted name.
                    SpannableStringBuilder nameBuilder;
                    if ( !( TextUtils.isEmpty(replyData.quotename))) {
                        nameBuilder =
                            buildNameSpan(replyData, 1, holder.contentView, holder);
                        nameBuilder.append(" 回复 ");
                        nameBuilder.append(buildNameSpan(replyData, 2, holder.contentView, holder));
                        nameBuilder.append(": ");
                    } else {
                        nameBuilder =
                            buildNameSpan(replyData, 1, holder.contentView, holder);
                        nameBuilder.append(": ");
                    }
                    SpannableStringBuilder contentBuilder = this.replyExpressionUtil.formatText(holder.contentView, content);
                    // The whole reply body uses quote mode -1. The flag is
                    // SPAN_EXCLUSIVE_EXCLUSIVE, so text appended later does not extend the span.
                    contentBuilder.setSpan(createNameClickSpan(holder.contentView, -1, holder),
                        0, contentBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (hasImage) {
                        contentBuilder.append(buildImageSpan());
                    }
                    // append returns the same builder, so the full text is the name prefix
                    // followed by the formatted body.
                    SpannableStringBuilder fullText = nameBuilder.append(contentBuilder);

                    // A link-aware movement method is needed for the LinkSpan clicks in the text
                    // to be delivered.
                    holder.contentView.setMovementMethod(TextViewConsume.ClickLinkMovementMethod.getInstance());
                     holder.contentView.setText(fullText);

                    // Deleted replies use their own colour so they stand out from normal replies.
                    if (replyData.isDeleted()) {
                         holder.contentView.setTextColor(this.deletedReplyTextColor);
                    } else  {
                         holder.contentView.setTextColor(this.replyTextColor);
                    }
                } else {
                    holder.contentView.setVisibility(View.GONE);
                }

             }
        }
        // The last child shows the bottom divider and area that close the group, and child 0 shows
        // the top divider. A group with a single child shows both.
        if ( isLastChild ) {
             holder.bottomDivider.setVisibility(View.VISIBLE);
             holder.bottomView.setVisibility(View.VISIBLE);
        } else {
             holder.bottomDivider.setVisibility(View.GONE);
             holder.bottomView.setVisibility(View.GONE);
        }
        if ( childPosition == 0 ) {
            holder.topDivider.setVisibility(View.VISIBLE);
        } else {
            holder.topDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Rows are never selectable; child interaction comes only from the click listeners set on
     * child views.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Creates a fresh picture handler from the post on every bind and installs it as the grid's
     * data source. mode is 1 when the post has a video and 0 otherwise.
     */
    void bindHabitArea(ItemViewHolder holder, ClassChatListBean listBean, ClassChatItemDataBean data, int mode) {
        holder.imageOptions = new ClassChatPicHandler(context, presenter, data, listBean, mode);
        holder.imageGrid.setDataSource(holder.imageOptions);
    }

    /**
     * The liked flag "1" shows the pressed icon with the cancel text; anything else shows the
     * normal icon and the like text. The post's own bottom area is shown when there are no replies
     * and no likes, because no child row will draw the last-child bottom, and it is always shown
     * for feed items.
     */
    private void bindLikeView(ItemViewHolder holder, ClassChatItemDataBean data, boolean isFeed) {
        if ((data != null) && (data.like != null)) {
            if ("1".equals(data.liked)) {
                holder.likeLayout.setIconAndTextRes(R.drawable.icon_like_pressed, com.ralvodor.wallet.R.string.cancel);
            } else {
                holder.likeLayout.setIconAndTextRes(R.drawable.icon_like_nomal, com.ralvodor.wallet.R.string.zan);
            }
            boolean isReplys,isLikes;
            isReplys = (data.reply_data != null) && ( !data.reply_data.isEmpty() );
            isLikes = (data.like != null) && ( !data.like.isEmpty() );
            if (((!isReplys) && (!isLikes)) || (isFeed)) {
                holder.bottomView.setVisibility(View.VISIBLE);
            } else {
                holder.bottomView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses one of three header layouts. Habit posts show the habit card and hide the social
     * buttons. Feed items show the ad tag and close button and hide time and class name. Regular
     * posts show time, class name, the optional hidden label and the reply and like buttons.
     */
    private void bindUserInfo(ItemViewHolder holder, boolean isFeed, ClassChatItemDataBean bean) {
        int visibility = View.VISIBLE;
        holder.userNameView.setText(bean.nick);
        if ((bean.ext != null) && (bean.ext.task != null)) {
            holder.replyLayout.setVisibility(View.GONE);
            holder.likeLayout.setVisibility(View.GONE);
            holder.closeAdView.setVisibility(View.GONE);
            holder.adTagView.setVisibility(View.GONE);
            holder.iconFont.setVisibility(View.GONE);
            holder.playView.setVisibility(View.GONE);
            holder.playView2.setVisibility(View.GONE);
            holder.hideView.setVisibility(View.GONE);
            holder.userIcon.setVisibility(View.VISIBLE);
            // The habit card background must be a GradientDrawable in the layout; it is recoloured
            // only when the task supplies a colour string.
            if (!TextUtils.isEmpty(bean.ext.task.color)) {
                ((GradientDrawable)holder.habitLayout.getBackground()).setColor(Color.parseColor(bean.ext.task.color + ""));
            }
            holder.habitTitleView.setText(bean.ext.task.title);
            holder.habitContentView.setText(bean.ext.task.content);
            holder.habitView.setVisibility(View.VISIBLE);
            // With no joins there are no child rows, so the habit card shows its own bottom area.
            if ((bean.ext.task.joins == null) || (bean.ext.task.joins.size() == 0)) {
                holder.habitBottomView.setVisibility(View.VISIBLE);
            } else {
                holder.habitBottomView.setVisibility(View.GONE);
            }
            loadImage(bean.ext.task.image_url, holder.habitIcon);
            loadAvatar(bean.photo, holder.userIcon);
        } else if (isFeed) {
            holder.habitView.setVisibility(View.GONE);
            holder.closeAdView.setVisibility(View.VISIBLE);
            holder.hideView.setVisibility(View.GONE);
            holder.adTagView.setVisibility(View.VISIBLE);
            holder.replyLayout.setVisibility(View.GONE);
            holder.likeLayout.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.GONE);
            holder.classNameView.setVisibility(View.GONE);
            holder.iconFont.setVisibility(View.GONE);
            holder.userIcon.setVisibility(View.VISIBLE);
            loadAvatar(bean.photo, holder.userIcon);
        } else {
            holder.habitView.setVisibility(View.GONE);
            holder.closeAdView.setVisibility(View.GONE);
            TextView hideView = holder.hideView;
            // Status "3" shows the hidden label on a regular post.
            if ("3".equals(bean.status)) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            hideView.setVisibility(visibility);
            holder.adTagView.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.VISIBLE);
            holder.classNameView.setVisibility(View.VISIBLE);
            // New-recipe posts drop the reply and like buttons.
            if ((holder.listBean != null) && (holder.listBean.isNewRecipe())) {
                holder.replyLayout.setVisibility(View.GONE);
                holder.likeLayout.setVisibility(View.GONE);
            } else {
                holder.replyLayout.setVisibility(View.VISIBLE);
                holder.likeLayout.setVisibility(View.VISIBLE);
            }
            // Special-icon posts replace the avatar with a coloured round glyph and a fixed title
            // for styles 2, 4 and 3. Other styles keep the nick and whatever background and text
            // the recycled icon view last had.
            if (bean.useSpecialIcon()) {
                holder.iconFont.setVisibility(View.VISIBLE);
                holder.userIcon.setVisibility(View.GONE);
                holder.userNameView.setText(bean.nick);
                if ("2".equals(bean.style)) {
                    holder.userNameView.setText(R.string.publish_notice);
                    holder.iconFont.setBackgroundResource(this.noticeColorRes);
                    holder.iconFont.setText(":");
                } else if ("4".equals(bean.style)) {
                    holder.userNameView.setText(R.string.publish_mealPlan);
                    holder.iconFont.setBackgroundResource(this.mealPlanColorRes);
                    holder.iconFont.setText("<");
                } else if ("3".equals(bean.style)) {
                    holder.userNameView.setText(R.string.publish_homework);
                    holder.iconFont.setBackgroundResource(this.homeworkColorRes);
                    holder.iconFont.setText(";");
                }
            } else {
                holder.iconFont.setVisibility(View.GONE);
                holder.userIcon.setVisibility(View.VISIBLE);
                holder.userNameView.setText(bean.nick);
                loadAvatar(bean.photo, holder.userIcon);
                holder.adTagView.setVisibility(View.GONE);
            }
            // holder.listBean is non-null here because bindItemView calls this method only for a
            // non-null bean.
            if (holder.listBean.isNewRecipe()) {
                holder.classNameView.setText("");
            } else if ((listType != -1) && (listType != -2)) {
                String num = context.getString(R.string.classchat_viewednum, Integer.valueOf(bean.viewcount));
                holder.classNameView.setText(num);
            } else {
                holder.classNameView.setText(bean.classname);
            }
        }
    }


    /**
     * Builds the leading glyph character, a space, then the nicknames joined by ", "; for example,
     * likes from A and B give the glyph followed by " A, B". Only the glyph character gets the
     * default typeface and gray colour; null entries add no name.
     */
    private void bindLikeList(ReplyViewHolder holder, ClassChatItemDataBean bean)
    {
        if (bean.like != null)
        {
            int likeCount = bean.like.size();
            StringBuilder likeNames = new StringBuilder("S");
            likeNames.append(" ");
            for (int index = 0; index < likeCount; index++)
            {
                ClassChatItemDataBean.LikeData like = bean.like.get(index);
                if (like != null) {
                    if (index == 0) {
                        likeNames.append(like.nick);
                    } else {
                        likeNames.append(", ").append(like.nick);
                    }
                }
            }
            SpannableStringBuilder likeText = new SpannableStringBuilder(likeNames);
            int iconLength = "S".length();
            TypefaceInSpan typefaceSpan = new TypefaceInSpan(this.typeface);
            typefaceSpan.setColor(this.resources.getColor(R.color.nine6));
            likeText.setSpan(typefaceSpan, 0, iconLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.likeView.setText(likeText);
        }
    }

    /**
     * nameType 1 takes the reply's nick and any other value takes the quoted name. An empty or
     * null name returns an empty builder with no span, so nothing clickable is added.
     */
    private SpannableStringBuilder buildNameSpan(ClassChatItemDataBean.ReplyData replyData, final int nameType, TextView textView, ReplyViewHolder holder)
    {
        SpannableStringBuilder nameBuilder;
        String name;
        if (nameType == 1){
            name = replyData.nick;
        } else{
            name = replyData.quotename;
        }
        if ((name == null) || (name.length() == 0))
        {
            nameBuilder =  new SpannableStringBuilder();
        } else{
            nameBuilder =  new SpannableStringBuilder(name);
            nameBuilder.setSpan(createNameClickSpan(textView, nameType, holder), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
        return nameBuilder;
    }

    /**
     * The listener sets the holder's quote mode before dispatching, because
     * ReplyViewHolder.onClick reads quoteMode when it calls the presenter. The same mode is also
     * given to LinkSpan.
     */
    private LinkSpan createNameClickSpan(TextView textView, final int nameType, final ReplyViewHolder holder)
    {
        return new LinkSpan(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                holder.setQuoteMode(nameType);
                holder.onClick(view);

            }
        }, nameType);
    }

    /**
     * The icon is scaled to the configured height while keeping its aspect ratio. For example, a
     * 40x20 intrinsic image with size 30 gets bounds of 60x30. The alignment is ALIGN_BASELINE, and
     * the span covers a single space.
     */
    private SpannableString buildImageSpan()
    {
        Drawable drawable = this.resources.getDrawable(R.drawable.item_reply_img);
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int size = (int)this.resources.getDimension(com.ralvodor.wallet.R.dimen.class_reply_iamge_size);
        drawable.setBounds(0, 0, size * intrinsicWidth / intrinsicHeight, size);
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        SpannableString spannableString = new SpannableString(" ");
        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Loads the original-size variant of the URL with the default display options; only the habit
     * icon uses it.
     */
    private void loadImage(String url, ImageView imageView)
    {
        this.imageLoader.displayImageWithOptions(ImageUrlUtil.appendOriginalSuffix(url), imageView, this.defaultOptions);
    }

    /**
     * Loads the square variant of the URL with avatar display options; it is used for user icons.
     */
    private void loadAvatar(String url, ImageView imageView)
    {
        this.imageLoader.displayImageWithOptions(ImageUrlUtil.appendSquareSuffix(url), imageView, this.avatarOptions);
    }

    /**
     * Four cases. With no video and no pictures, everything is hidden. A video with no pictures
     * shows playView. A video with pictures shows playView2 over the grid. Pictures alone show the
     * grid without play icons. The grid's data source is replaced in every case, even when it is
     * hidden.
     */
    private void bindVideoArea(ItemViewHolder holder, ClassChatListBean listBean, ClassChatItemDataBean data, int position)
    {

        boolean hasVideo = (data != null) && (!TextUtils.isEmpty(data.video_url));
        int picCount = (data != null) && (data.vpics != null)?data.vpics.size():0;
        int videoFlag = hasVideo ? 1 : 0;
        if ((!hasVideo) && (picCount == 0)) {
            holder.imageGrid.setVisibility(View.GONE);
            holder.playView.setVisibility(View.GONE);
            holder.playView2.setVisibility(View.GONE);
        } else {
            holder.imageGrid.setVisibility(View.VISIBLE);
            if ( hasVideo ){
                holder.playView.setVisibility((picCount > 0) ? View.GONE : View.VISIBLE);
                holder.playView2.setVisibility((picCount > 0) ? View.VISIBLE : View.GONE);
            }else {
                holder.playView.setVisibility(View.GONE);
                holder.playView2.setVisibility(View.GONE);
            }
        }
        bindHabitArea(holder, listBean, data, videoFlag);
    }

    /**
     * Shows a toast and returns on SDK versions below 8. It picks PlayerActivity when the external
     * storage path is empty and VideoDownloadAct otherwise, and it launches nothing when the post
     * has no timelineid.
     */
    private void openVideoPlayer(ClassChatItemDataBean data)
    {
        if (data == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < 8 ) {
             ToastUtils.showCenterToast(context, context.getString(R.string.videorecoder_lowversion));
             return;
        }
        Intent intent = new Intent();
        if (UiUtils.getExternalStoragePath().equals("")) {
            intent.setClass(this.context, PlayerActivity.class);
        }
        else {
            intent.setClass(this.context, VideoDownloadAct.class);
        }
        if (TextUtils.isEmpty(data.timelineid)) {
            return;
        }
        // Only the checkin, timeline, style, content, id and video fields are copied into the
        // detail bean that the player receives as the "bean" extra.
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
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Opens the full-size viewer on the post's pics list, starting at position; the ItemViewHolder
     * click handler passes 0.
     */
    private void openBigImage(ClassChatItemDataBean data, int position)
    {
        Intent intent = new Intent();
        intent.setClass(this.context, BigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("pics", data.pics);
        bundle.putInt("position", position);
        bundle.putString("unique_id", data.unique_id);
        bundle.putString("content", data.content);
        bundle.putBoolean("ishuati", false);
        bundle.putString("rid", data.timelineid);
        bundle.putBoolean("isClassChatList", true);
        intent.putExtras(bundle);
        ActivityLauncher.startActivity(context, intent);
    }


    /**
     * Every group is re-expanded after a data change so replies always stay visible. Exceptions
     * are swallowed, which covers listView being unset before setListView runs.
     */
    @Override
    public void notifyDataSetChanged() {
        try {
            super.notifyDataSetChanged();
            int groupCount = getGroupCount();
            for (int index = 0; index < groupCount; index++) {
                listView.expandGroup(index);
            }
        } catch (Throwable throwable) {}
    }
    /**
     * Holder and click listener for one group row. It is created once per inflated row and
     * re-pointed at a new bean on every bind, so its click handling always uses the bean bound
     * last.
     */
    private class ItemViewHolder
        extends SimpleClickListener
    {
        ClassChatHabitView habitView;
        private View itemView;
        RelativeLayout itemLayout;
        View moreView;
        ImageView userIcon;
        ImageView habitIcon;
        View playView;
        View playView2;
        TextView userNameView;
        TextView timeView;
        TextView classNameView;
        TimelineLinkContent contentView;
        ImageOptGridView imageGrid;
        ReplyTextLayout likeLayout;
        ReplyTextLayout replyLayout;
        View habitLayout;
        TextFontRound iconFont;
        TextView closeAdView;
        TextView habitContentView;
        TextView habitTitleView;
        TextView hideView;
        public ClassChatListBean listBean;
        ClassChatPicHandler imageOptions;
        View bottomView;
        View habitBottomView;
        TextView adTagView;
        int itemPosition;
        /**
         * Separator above the row, hidden for the first group by both bind paths.
         */
        View topLine;

        public void setItemPosition(int position)
        {
            this.itemPosition = position;
        }

        /**
         * Inflates the group layout without attaching it, caches every child view, and sets the
         * default like and reply icons and texts that bindLikeView later overrides.
         */
        public View createView(ViewGroup parent)
        {
            this.itemView = ClassChatListAdapter.this.inflater.inflate(R.layout.class_chat_list_item, parent, false);
            this.topLine = this.itemView.findViewById(R.id.view_top_line);
            this.moreView = this.itemView.findViewById(R.id.timeline_item_more);
            this.itemLayout = ((RelativeLayout)this.itemView.findViewById(R.id.timeline_item));
            this.userIcon = ((ImageView)this.itemView.findViewById(R.id.imgUserIcon));
            this.playView = this.itemView.findViewById(R.id.img_play);
            this.playView2 = this.itemView.findViewById(R.id.img_play2);

            this.userNameView = ((TextView)this.itemView.findViewById(R.id.textUserName));
            this.contentView = ((TimelineLinkContent)this.itemView.findViewById(R.id.textContent));

            this.timeView = ((TextView)this.itemView.findViewById(R.id.text_time));
            this.classNameView = ((TextView)this.itemView.findViewById(R.id.textClassName));

            this.imageGrid = ((ImageOptGridView)this.itemView.findViewById(R.id.chatlist_images));

            this.likeLayout = ((ReplyTextLayout)this.itemView.findViewById(R.id.text_chatlist_zan));
            this.replyLayout = ((ReplyTextLayout)this.itemView.findViewById(R.id.text_chatlist_reply));

            this.iconFont = ((TextFontRound)this.itemView.findViewById(R.id.item_icon_font));
            this.iconFont.setRoundRatio(0.4F);
            this.adTagView = ((TextView)this.itemView.findViewById(R.id.tv_ad_tag));

            this.hideView = ((TextView)this.itemView.findViewById(R.id.tv_item_hide));
            this.closeAdView = ((TextView)this.itemView.findViewById(R.id.tv_item_close_ad));
            this.habitView = ((ClassChatHabitView)this.itemView.findViewById(R.id.classlife_habit_item));
            this.habitTitleView = ((TextView)this.itemView.findViewById(R.id.classlife_habit_title));
            this.habitContentView = ((TextView)this.itemView.findViewById(R.id.classlife_habit_content));

            this.bottomView = this.itemView.findViewById(R.id.rl_item_bottom);
            this.habitBottomView = this.itemView.findViewById(R.id.rl_item_habit_bottom);
            this.habitIcon = ((ImageView)this.itemView.findViewById(R.id.classlife_habit_icon));

            this.habitLayout = this.itemView.findViewById(R.id.classlife_habit_view);
            this.likeLayout.setIconAndTextRes(R.drawable.icon_like_nomal, com.ralvodor.wallet.R.string.zan);
            this.replyLayout.setIconAndTextRes(R.drawable.icon_reply_normal, com.ralvodor.wallet.R.string.reply);
            return this.itemView;
        }

        /**
         * Called on each regular bind. The insurance views get their listeners separately in
         * bindInsurance.
         */
        public void bindClickListeners()
        {

            this.likeLayout.setOnClickListener(this);
            this.itemLayout.setOnClickListener(this);
            this.replyLayout.setOnClickListener(this);
            this.userIcon.setOnClickListener(this);
            this.closeAdView.setOnClickListener(this);
            this.moreView.setOnClickListener(this);
        }

        private ViewHelper secureHelper = null;

        /**
         * Builds the ViewHelper once per holder, with the detail layout hidden and a background
         * colour set. A null bean hides the whole insurance block. Otherwise the expanded flag
         * drives detail visibility and the toggle text.
         */
        private void bindInsurance(InsuranceBean insuranceBean)
        {
            if (this.secureHelper == null)
                secureHelper = ViewHelper.from(this.itemView.findViewById(R.id.timeline_item_secure)).setVisible(R.id.secure_layout, false).setBackgroundColorRes(R.id.secure_layout, com.ralvodor.wallet.R.color.background);
            if (insuranceBean == null)
            {
                this.secureHelper.setVisible(R.id.timeline_item_secure, false);
            } else
            {
                this.secureHelper.setVisible(R.id.timeline_item_secure, true).setVisible(R.id.secure_layout, insuranceBean.isExpanded).setText(R.id.tv_secure_title, insuranceBean.getShowSpan()).setText(R.id.tv_secure_content, insuranceBean.content).setText(R.id.tv_secure_expand, !insuranceBean.isExpanded ? ClassChatListAdapter.this.context.getString(R.string.secure_fold) : ClassChatListAdapter.this.context.getString(R.string.secure_unfold)).setOnClickListener(R.id.tv_secure_expand, this).setOnClickListener(R.id.secure_layout, this);
                // The helper is stored as a tag on both clickable views so that the toggle click
                // can hand it to the presenter.
                this.secureHelper.findView(R.id.tv_secure_expand).setTag(R.id.tag_container, this.secureHelper);
                this.secureHelper.findView(R.id.secure_layout).setTag(R.id.tag_container, this.secureHelper);
                ImageView secureImage = (ImageView)this.secureHelper.findView(R.id.secure_image);
                ImageLoadHelper.displayImage(ClassChatListAdapter.this.context, ImageUrlUtil.appendSquareSuffix(insuranceBean.image_url), secureImage);
            }
        }

        @Override
        public void onClick(View view)
        {
            // Clicks are ignored until a bean is bound, and the view id selects the action.
            if (this.listBean != null) {
                switch (view.getId()) {
                    case R.id.timeline_item:
                        ClassChatListAdapter.this.presenter.onItemClicked(this.listBean);
                        return;
                    case R.id.imgUserIcon:
                         if (this.listBean.isNewRecipe()) {
                             ClassChatListAdapter.this.presenter.onItemClicked(this.listBean);
                             return;
                         }
                         final ClassChatItemDataBean itemData = this.listBean.data;
                         // After the new-recipe check, a post with checkinid "2" ignores avatar
                         // clicks; any other post opens the user's data.
                         if (itemData.checkinid.equals("2")) {
                             return;
                         }
                         ClassChatListAdapter.this.presenter.openUserData(this.listBean);
                        return;
                    case R.id.text_chatlist_reply:
                         if (this.listBean.data != null) {
                             ClassChatListAdapter.this.presenter.onReplyClicked(this.listBean.data);
                         }
                        return;
                    case R.id.text_chatlist_zan:
                         // The like action needs a list, a data bean and a stored position below
                         // the list size.
                         if ((ClassChatListAdapter.this.chatList != null) && (this.itemPosition < ClassChatListAdapter.this.chatList.size()) && (this.listBean.data != null)) {
                            ClassChatListAdapter.this.presenter.onLikeClicked(this.listBean.data);
                         }
                        return;
                    case R.id.chatlist_img:
                        if (this.listBean.data != null) {
                            ClassChatListAdapter.this.openBigImage(this.listBean.data, 0);
                        }
                        return;
                    case R.id.img_play:
                        if (this.listBean.data != null) {
                            ClassChatListAdapter.this.openVideoPlayer(this.listBean.data);
                        }
                        return;
                    case R.id.tv_item_close_ad:
                        ClassChatListAdapter.this.presenter.onItemDeleted(this.listBean);
                        return;
                    case R.id.timeline_item_more:
                        // Reads the data and position tags set in bindReplyVisibility for this
                        // button.
                        ClassChatListAdapter.this.presenter.onMoreMenuClicked(ClassChatListAdapter.this.context, (ClassChatItemDataBean)view.getTag(), ((Integer)view.getTag(com.ralvodor.wallet.R.id.tv_tag)).intValue());
                        return;
                    case R.id.secure_layout:
                        ClassChatListAdapter.this.presenter.onInsuranceClicked(this.listBean);
                        return;
                    case R.id.tv_secure_expand:
                       ClassChatListAdapter.this.presenter.onInsuranceToggle((ViewHelper)view.getTag(R.id.tag_container), this.listBean);
                       return;
                    default:
                       return;
                }
            }
        }

        /**
         * Called on the holder itself, so item and this are the same object. Article posts hide
         * every social and habit control and the more button, and they remove the insurance block.
         */
        private void bindPostItem(ItemViewHolder item, int position, ClassChatListBean listBean) {
            if (position == 0) {
                item.topLine.setVisibility(View.GONE);
            } else {
                item.topLine.setVisibility(View.VISIBLE);
            }
            item.listBean = listBean;

            item.habitView.setVisibility(View.GONE);
            item.closeAdView.setVisibility(View.GONE);
            item.hideView.setVisibility(View.GONE);
            item.adTagView.setVisibility(View.GONE);
            item.timeView.setVisibility(View.VISIBLE);
            item.classNameView.setVisibility(View.VISIBLE);
            item.replyLayout.setVisibility(View.GONE);
            item.likeLayout.setVisibility(View.GONE);
            item.moreView.setVisibility(View.GONE);
            item.iconFont.setVisibility(View.GONE);
            item.userIcon.setVisibility(View.VISIBLE);
            item.bindInsurance(null);

            final ClassChatItemDataBean itemData = listBean.data;
            PostInfoBean postInfo = listBean.data.post_info;
            item.userNameView.setText(itemData.nick);
            ClassChatListAdapter.this.loadAvatar(itemData.photo, item.userIcon);
            item.timeView.setText("");
            long createdTime = StringUtils.parseLong(listBean.createdatetime);
            String time = "";
            if (createdTime != 0L) {
                time = ClassChatListAdapter.this.dateFormat.format(new Date(createdTime * 1000L));
            }
            // The line under the name combines the absolute time (empty when the timestamp is 0)
            // with the page view count from the post info.
            item.classNameView.setText(String.format("%s被查看%s次", new Object[] {time,Integer.valueOf(postInfo.pv)}));
            item.contentView.setContent(postInfo.post_title);
            // Thumbnails are copied into the shared data bean's vpics only while vpics is empty.
            // Rebinding the same post therefore does not append them again. For example, 2
            // thumbnails and null vpics give a new 2-entry list on the first bind and no change
            // afterwards.
            if ((!ClickUtil.isEmpty(postInfo.thumbnail)) && (ClickUtil.isEmpty(itemData.vpics))) {
                if (itemData.vpics == null) {
                    itemData.vpics = new ArrayList<>();
                }
                itemData.vpics.addAll(postInfo.thumbnail);
            }
            ClassChatListAdapter.this.bindVideoArea(item, listBean, itemData, position);
        }

    }
    /**
     * Holder and click listener for one child row. The positions and quote mode it stores come
     * from the latest bind or span click.
     */
    private class ReplyViewHolder
    extends SimpleClickListener {
    int childIndex;
    TextViewConsume contentView;

    LinearLayout childLayout;
    View bottomDivider;
    TextViewConsume likeView;
    View bottomView;
    int groupIndex;
    ImageHabitHeadGridView habitGridView;
    View topDivider;
    /**
     * Set by the name spans to 1 or 2 and by the body span to -1 before onClick runs.
     */
    int quoteMode;

    private void setPosition(int groupPosition, int childPosition) {
        this.childIndex = childPosition;
        this.groupIndex = groupPosition;
    }

    public void setQuoteMode(int mode) {
        this.quoteMode = mode;
    }

    /**
     * Only the row layout gets this holder as a direct click listener; text clicks arrive through
     * the spans built in bindChildView.
     */
    public View createView(ViewGroup parent) {
        View view = ClassChatListAdapter.this.inflater.inflate(R.layout.class_chat_list_reply_item
                , parent, false);
        this.contentView = ((TextViewConsume)view
                .findViewById(R.id.text_chatlist2_content));

        this.topDivider = view.findViewById(R.id.ll_reply_top);
        this.bottomDivider = view.findViewById(R.id.ll_reply_bottom);
        this.bottomView = view.findViewById(R.id.ll_bottom);

        this.habitGridView = ((ImageHabitHeadGridView)view
                .findViewById(R.id.habit_gridview));

        this.childLayout = ((LinearLayout)view
                .findViewById(R.id.classlife_child_view));
        this.childLayout.setOnClickListener(this);
        this.likeView = ((TextViewConsume)view
                .findViewById(R.id.text_item_zanlist));
        return view;
    }

    /**
     * Resolves the child at the stored positions. The instanceof test drops the like list at child
     * 0 and any null, so only a real reply reaches the presenter.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        final  ClassChatItemDataBean itemData = ClassChatListAdapter.this.getChatItemData(this.groupIndex);
        Object replyData = null;
        try {
            Object child = ClassChatListAdapter.this.getChild(this.groupIndex, this.childIndex);
            if (child instanceof ClassChatItemDataBean.ReplyData) {
                 replyData = (ClassChatItemDataBean.ReplyData)child;
            }
        }
        catch (Exception ex) {
            replyData = null;
        }

        // A content text click sends the reply with the current quote mode and returns. A row
        // layout click falls through to the habit launch below, and any other id is ignored.
        switch ( view.getId()) {
            case R.id.classlife_child_view: break;
            case R.id.text_chatlist2_content:
                if ( (itemData != null) && (replyData != null) ) {
                     ClassChatListAdapter.this.presenter.onReplyItemAction(itemData
                        , (ClassChatItemDataBean.ReplyData)replyData, this.quoteMode);
                }
                return;
            default:
                return;
        }

        // The group position comes from the tag set in bindChildView. For a post without habit
        // data, the null dereference throws and is swallowed, so nothing opens.
        int position = (Integer)view.getTag(R.id.classlife_habit_childview);
        ClassChatListBean classListBean = ClassChatListAdapter.this.getChatListBean(position);
        try {
            if (classListBean.data.ext.task != null) {
                // Opens the habit detail screen with the task id, the template id and the current
                // class checkinid.
                Intent intent = new Intent(ClassChatListAdapter.this.context, HabitInfoActivity.class);
                intent.putExtra("HABIT_TASKID", classListBean.data.ext.task.taskid);
                intent.putExtra("checkinid", ClassChatListAdapter.this.checkinClass.checkinid);
                intent.putExtra("HABIT_TEMPLATEID", classListBean.data.ext.task.templateid);
                ClassChatListAdapter.this.context.startActivity(intent);
                AppLogger.logError("startHabit", "classCheckin.checkinid" + ClassChatListAdapter.this.checkinClass.checkinid + "==bean.data.ext.task.taskid=>" + classListBean.data.ext.task.taskid + "bean.data.ext.task.templateid===>" + classListBean.data.ext.task.templateid);
            }
        }
        catch (Throwable throwable) {
        }
    }
}
}
