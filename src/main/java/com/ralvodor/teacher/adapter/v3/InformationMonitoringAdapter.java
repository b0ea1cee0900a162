/*
 * Builds the rows of a monitoring list in which each entry is a timeline post or, when its
 * timeline is null, a reply. Each row shows the author, a relative time, the class name, an open
 * or shielded state label, the content, any attached media and any pending replies. getView
 * inflates or recycles a row, routes the entry to bindTimeline or bindReply, and then to
 * bindPending for the nested reply list. Tapping media opens BigImageActivity or a video screen
 * through intents. The manage button, avatar, name and whole item pass their clicks to the hosting
 * context, which reads the row position from each view's tag. The coloured state labels and the
 * grid cell size are computed once and shared by every row.
 */
package com.ralvodor.teacher.adapter.v3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.helper.AppState;
import com.ralvodor.parseBean.ClassDetailImgBean;
import com.ralvodor.parseBean.v3.InformationMonitoringListParseBean;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ClassDetailPhotoAdapter;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.TimeUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.video.download.VideoDownloadAct;
import com.ralvodor.video.player.BabyVideoPlayActivity;
import com.ralvodor.view.CustomGridView;
import com.ralvodor.view.CustomListView;
import com.ralvodor.sharelibrary.view.TextFont;
import com.ralvodor.view.TextViewConsume;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

import app.prefs.UiUtils;

public class InformationMonitoringAdapter extends BaseAdapter {

    /**
     * Held by reference and never null-checked, so getCount and getItem need a non-null list.
     */
    private List<InformationMonitoringListParseBean.InfomationMonitoringData> dataList;

    private Context context;

    private ImageLoaderManager imageLoader;
    private DisplayOptions avatarOptions;
    private DisplayOptions imageOptions;

    private ExpressionUtil expressionUtil;

    /**
     * Built once in initSpans and set on every row's state view, so each row shows the same span
     * objects.
     */
    private SpannableStringBuilder   openStateText;
    private SpannableStringBuilder   shieldStateText;

    /**
     * Parsed by Color.parseColor, which accepts this #rrggbb form.
     */
    private static final String GREEN_COLOR = "#80c200";
    private static final String ORANGE_COLOR = "#ff560c";

    /**
     * extraSize is passed to PublicUtils.fitImageView when a single image is sized. imageSize is
     * what PublicUtils.calcRemainingWidth returns for the same dimension, and it is handed to
     * every grid adapter.
     */
    private float extraSize;
    private int imageSize;

    public InformationMonitoringAdapter(Context context, List<InformationMonitoringListParseBean
            .InfomationMonitoringData> dataList){
        this.dataList = dataList;
        this.context = context;
        imageLoader = ImageLoaderManager.getInstance();
        avatarOptions = ImageOptions.avatarOptions();
        imageOptions = ImageOptions.bigImageOptions();

        expressionUtil = ExpressionUtil.getInstance(context.getApplicationContext());

        extraSize = context.getResources().getDimension(R.dimen.chat_list_item_extra);

        // Must run after context is assigned, because it reads strings and dimensions through it.
        initSpans();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_information_mationitioring, null);
            bindViews(convertView, holder);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the last row shows the bottom view. Other rows reset it to GONE, because a recycled
        // row may have been last before.
        if (position == getCount() - 1) {
            holder.bottomView.setVisibility(View.VISIBLE);
        }else {
            holder.bottomView.setVisibility(View.GONE);
        }

        InformationMonitoringListParseBean.InfomationMonitoringData data = (InformationMonitoringListParseBean
                .InfomationMonitoringData)getItem(position);
        InformationMonitoringListParseBean.Timeline timeline = data.timeline;

        // A null timeline sends the entry to bindReply, which reads data.reply without a check, so
        // each entry needs one of the two.
        if (timeline == null) {
            bindReply(holder, data);
        } else {
            bindTimeline(holder, timeline);
        }

        // Runs for both timeline and reply entries.
        bindPending(holder, data);

        // Positions are written on every bind because recycled views would otherwise carry an
        // older row's index to the context's click handler.
        holder.manageButton.setTag(position);
        holder.avatarImage.setTag(position);
        holder.nameText.setTag(position);
        holder.timelineItem.setTag(position);

        return convertView;
    }

    private void initSpans() {
        openStateText = new SpannableStringBuilder(context.getString(R.string.information_open));
        shieldStateText = new SpannableStringBuilder(context.getString(R.string.information_shield));

        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor
                (GREEN_COLOR));
        // The open label is green across its whole length.
        openStateText.setSpan(span, 0, openStateText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        span = new ForegroundColorSpan(Color.parseColor
                (ORANGE_COLOR));
        // Only the first three characters of the shield label are orange. setSpan throws if that
        // string is shorter than three characters.
        shieldStateText.setSpan(span, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Computed here once rather than per row, since the grid adapters of every row use it.
        imageSize = PublicUtils.calcRemainingWidth(context, context.getResources().getDimension(R.dimen
                .chat_list_item_extra));
    }

    private void bindTimeline(ViewHolder holder, InformationMonitoringListParseBean.Timeline timeline) {
        holder.nameText.setText(timeline.nick);
        // createdatetime is in seconds. Multiplying by the long literal 1000l keeps the result in
        // long range: 1500000000 seconds becomes 1500000000000 ms, which would overflow an int.
        holder.timeText.setText(TimeUtils.formatRelativeTime(timeline.createdatetime * 1000l));
        holder.classNameText.setText(timeline.classname);

        imageLoader.displayImageWithOptions(timeline.photo, holder.avatarImage, avatarOptions);
        holder.stateTypeText.setText(R.string.information_timeline);
        // A status of 1 shows the open label; every other value, including 0, shows the shield
        // label.
        setStateLabel(holder, timeline.status);

        bindContent(holder, timeline);
        bindImages(holder, timeline);
    }

    /**
     * Fills the same header views as bindTimeline, but from data.reply, and shows at most one
     * image.
     */
    private void bindReply(ViewHolder holder, InformationMonitoringListParseBean.InfomationMonitoringData data) {
        InformationMonitoringListParseBean.Reply reply = data.reply;

        holder.nameText.setText(reply.nick);
        holder.timeText.setText(TimeUtils.formatRelativeTime(reply.createdatetime * 1000l));
        holder.classNameText.setText(reply.classname);

        imageLoader.displayImageWithOptions(reply.photo, holder.avatarImage, avatarOptions);
        holder.stateTypeText.setText(R.string.information_reply);
        setStateLabel(holder, reply.status);

        // The format string receives three arguments in this order: the replier's nick, the quoted
        // name and the reply text. The result then goes through expression formatting.
        String replyContent = String.format(context.getResources().getString(R.string.information_monitoring_reply_content), reply.nick,
                reply.quotename, reply.content);
        expressionUtil.formatText(holder.contentText, replyContent);

        holder.singleLayout.setVisibility(View.VISIBLE);
        // Without a vpic, every media view is hidden. With one, only the single-image layout stays
        // visible; the mask, play icon and grid stay hidden, because a reply carries no video or
        // image set.
        if (TextUtils.isEmpty(reply.vpic)) {
            holder.singleLayout.setVisibility(View.GONE);
            holder.singleMask.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.GONE);
            holder.imageGrid.setVisibility(View.GONE);
        } else {
            holder.singleLayout.setVisibility(View.VISIBLE);
            holder.singleMask.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.GONE);
            holder.imageGrid.setVisibility(View.GONE);

            bindReplyImage(holder, reply);
        }
    }

    private void bindPending(ViewHolder holder, InformationMonitoringListParseBean.InfomationMonitoringData data) {
        // A null or empty pending list hides both the replies container and its list.
        boolean hasPending = data.pending != null && data.pending.size() > 0;
        if (hasPending) {
            holder.repliesLayout.setVisibility(View.VISIBLE);
            holder.replyList.setVisibility(View.VISIBLE);

            bindReplyComments(holder, data);
        } else {
            holder.repliesLayout.setVisibility(View.GONE);
            holder.replyList.setVisibility(View.GONE);
        }
    }

    private void bindReplyComments(ViewHolder holder, InformationMonitoringListParseBean.InfomationMonitoringData data) {
        if (data != null && data.pending != null) {
            // The reply adapter is created once per row holder. Later binds on the recycled row
            // only swap in the new pending list and notify, which avoids building a new adapter on
            // every scroll.
            if (holder.replyAdapter == null) {
                holder.replyAdapter = new ReplyAdapter(context, data);
                holder.replyList.setAdapter(holder.replyAdapter);
            } else {
                holder.replyAdapter.setReplyList(data.pending);
                holder.replyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called once per newly inflated row. Views looked up here are reused for all later binds of
     * that row.
     */
    private void bindViews(View convertView, ViewHolder holder){
        holder.timelineItem = convertView.findViewById(R.id.timeline_item);

        holder.singleLayout = convertView.findViewById(R.id.rel_single);
        holder.singleMask = convertView.findViewById(R.id.img_mengceng);
        holder.repliesLayout = convertView.findViewById(R.id.lin_chatlist_allreplys);
        holder.manageButton = convertView.findViewById(R.id.btn_manager);

        holder.nameText = (TextView)convertView.findViewById(R.id.textUserName);
        holder.timeText = (TextView)convertView.findViewById(R.id.text_time);
        holder.classNameText = (TextView)convertView.findViewById(R.id.textClassName);
        holder.stateText = (TextView)convertView.findViewById(R.id.tv_state);
        holder.contentText = (TextViewConsume)convertView.findViewById(R.id.textContent);

        holder.singleImage = (ImageView)convertView.findViewById(R.id.chatlist_img);
        holder.imageGrid = (CustomGridView)convertView.findViewById(R.id.chatlist_images);

        holder.replyList = (CustomListView)convertView.findViewById(R.id.chatlist_reply_comments);

        holder.avatarImage = (RoundedCornerImageView)convertView.findViewById(R.id.imgUserIcon);

        holder.playIcon = convertView.findViewById(R.id.img_play);

        holder.bottomView = convertView.findViewById(R.id.view_bottom);

        holder.stateTypeText = (TextView)convertView.findViewById(R.id.tv_state_type);

        ((TextFont)holder.manageButton.findViewById(R.id.text_left)).setText("t");
        ((TextView)holder.manageButton.findViewById(R.id.text_back)).setText(R.string.information_manage);
        // The cast requires the context to implement View.OnClickListener; otherwise inflating the
        // first row throws ClassCastException.
        holder.manageButton.setOnClickListener((View.OnClickListener)context);

        holder.avatarImage.setOnClickListener((View.OnClickListener)context);
        holder.nameText.setOnClickListener((View.OnClickListener)context);
        holder.timelineItem.setOnClickListener((View.OnClickListener)context);
    }

    private void setStateLabel(ViewHolder holder, int state) {
        if (state == 1) {
            holder.stateText.setText(openStateText);
        } else {
            holder.stateText.setText(shieldStateText);
        }
    }

    /**
     * An empty fcontent shows content with expression formatting. Otherwise fcontent is shown as a
     * link, with the post's links, icon and title.
     */
    private void bindContent(ViewHolder holder, InformationMonitoringListParseBean.Timeline timeline) {
        if (TextUtils.isEmpty(timeline.fcontent)) {
            expressionUtil.formatText(holder.contentText, timeline.content);
        } else {
            ExpressionUtil.LinkBean linkBean = new ExpressionUtil.LinkBean(timeline.links);
            linkBean.ficon = timeline.ficon;
            linkBean.ftitle = timeline.ftitle;
            expressionUtil.formatTextWithLinkBean(holder.contentText, timeline.fcontent, linkBean);
        }
    }

    private void bindImages(ViewHolder holder, final InformationMonitoringListParseBean.Timeline timeline) {
        // Every media view is hidden first, because a recycled row may still show the previous
        // post's image, video or grid.
        holder.singleLayout.setVisibility(View.GONE);
        holder.singleMask.setVisibility(View.GONE);
        holder.playIcon.setVisibility(View.GONE);

        holder.imageGrid.setVisibility(View.GONE);

        // When vpics has items it replaces the contents of pics, which changes the timeline object
        // itself; this runs before the null check below, so a null timeline fails here
        // first.
        if (timeline.vpics != null && timeline.vpics.size() > 0) {
            if (timeline.pics == null) {
                timeline.pics = new ArrayList<>(timeline.vpics);
            } else {
                timeline.pics.clear();
                timeline.pics.addAll(timeline.vpics);
            }
        }

        // A null pics list ends here before the video is considered, so such a post shows no media
        // even if video_url is set.
        if (timeline == null || timeline.pics == null) {
            return;
        }

        // Order matters: the video, if present, is added first as type 1. The pictures follow as
        // type 3 when vpics supplied them and type 2 otherwise. With no video and an empty pics
        // list, nothing is added and no media is shown.
        final ArrayList<ClassDetailImgBean> images = new ArrayList<>();
        if (timeline.video_url != null && !timeline.video_url.equals("")) {
            ClassDetailImgBean bean = new ClassDetailImgBean();
            bean.setImgulrString(timeline.video_thum);
            bean.setVedioUrl(timeline.video_url);
            bean.setType(1);
            bean.setVideo_status(timeline.video_status);
            bean.setVideo_length(timeline.video_length);
            bean.setVideo_size(timeline.video_size);
            images.add(bean);
        }

        final List<String> pics = timeline.pics;
        for (int i = 0, len = pics.size(); i < len; i++) {
            ClassDetailImgBean bean = new ClassDetailImgBean();
            bean.setImgulrString(pics.get(i));
            if (timeline.vpics != null && timeline.vpics.size() > 0) {
                bean.setType(3);
            } else {
                bean.setType(2);
            }
            images.add(bean);
        }

        // Exactly one item uses the single-image layout, sized by loadVideoThumb. A video shows
        // its thumbnail with the mask and play icon, and both the image and the icon start
        // playback.
        if (images.size() == 1) {
            holder.singleLayout.setVisibility(View.VISIBLE);

            loadVideoThumb(holder.singleImage, timeline, images.get(0).getType() == 1);
            final String imageUrl = images.get(0).getImgulrString();
            if (images.get(0).getType() == 1) {
                imageLoader.displayImageWithOptions(imageUrl, holder.singleImage, imageOptions);
                holder.singleMask.setVisibility(View.VISIBLE);
                holder.playIcon.setVisibility(View.VISIBLE);
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVideo(timeline);
                    }
                };
                holder.singleImage.setOnClickListener(clickListener);
                holder.playIcon.setOnClickListener(clickListener);
            } else {
                bindSingleImage(holder, timeline, imageUrl);
            }

        } else if (images.size() > 1) {
            // Two or more items use the grid, whose adapter is rebuilt on each bind.
            holder.imageGrid.setVisibility(View.VISIBLE);
            bindImageGrid(holder, images);
            holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // When a video leads the grid, cell 0 plays it and the other cells open the
                    // viewer at position minus one, because pics does not contain the video. For
                    // example, a video plus three pictures with cell 2 tapped opens pics index 1.
                    if (timeline.video_url != null && !timeline.video_url.equals("")) {
                        if (position == 0) {
                            playVideo(timeline);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(context, BigImageActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("pics", timeline.pics);
                            bundle.putInt("position", position - 1);
                            bundle.putString("unique_id", timeline.unique_id);
                            bundle.putString("content", timeline.content);
                            bundle.putBoolean("ishuati", false);
                            bundle.putString("rid", timeline.timelineid);
                            bundle.putBoolean("isClassChatList", true);

                            intent.putExtras(bundle);
                            ActivityLauncher.startActivity(context, intent);
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, BigImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("pics", timeline.pics);
                        bundle.putInt("position", position);
                        bundle.putString("unique_id", timeline.unique_id);
                        bundle.putString("content", timeline.content);
                        bundle.putBoolean("ishuati", false);
                        bundle.putString("rid", timeline.timelineid);
                        bundle.putBoolean("isClassChatList", true);

                        intent.putExtras(bundle);
                        ActivityLauncher.startActivity(context, intent);
                    }
                }
            });
        }
    }

    /**
     * The displayed URL gets ImageUrlUtil.appendTimelineSuffix only when vpics is non-empty. The
     * viewer opened on tap always receives the unmodified imageUrl.
     */
    private void bindSingleImage(ViewHolder holder, final InformationMonitoringListParseBean.Timeline timeline, final String imageUrl) {
        String url = imageUrl;
        if (timeline.vpics == null || timeline.vpics.size() == 0) {
        } else {
            url = ImageUrlUtil.appendTimelineSuffix(url);
        }
        imageLoader.displayImageWithOptions(url, holder.singleImage, imageOptions);
        holder.singleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, BigImageActivity.class);
                Bundle bundle = new Bundle();
                ArrayList<String> pcis = new ArrayList<String>();
                pcis.add(imageUrl);
                bundle.putSerializable("pics", pcis);
                bundle.putInt("position", 0);
                bundle.putString("unique_id", timeline.unique_id);

                bundle.putString("content", timeline.content);
                bundle.putBoolean("ishuati", false);
                bundle.putString("rid", timeline.timelineid);
                bundle.putBoolean("isClassChatList", true);

                intent.putExtras(bundle);
                ActivityLauncher.startActivity(context, intent);
            }
        });
    }

    /**
     * Reached only with a non-empty vpic, so the suffix is always appended before display and
     * before the viewer's one-item list is built.
     */
    private void bindReplyImage(ViewHolder holder, final InformationMonitoringListParseBean.Reply reply) {
        String replyImageUrl = reply.vpic;
        if (!TextUtils.isEmpty(replyImageUrl)) {
            replyImageUrl = ImageUrlUtil.appendTimelineSuffix(replyImageUrl);
        }

        final String imageUrl = replyImageUrl;

        imageLoader.displayImageWithOptions(replyImageUrl, holder.singleImage, imageOptions);
        holder.singleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, BigImageActivity.class);
                Bundle bundle = new Bundle();
                ArrayList<String> pcis = new ArrayList<String>();
                pcis.add(imageUrl);
                bundle.putSerializable("pics", pcis);
                bundle.putInt("position", 0);
                // For replies, the viewer gets replyid as unique_id and the reply's timelineid as
                // rid.
                bundle.putString("unique_id", reply.replyid);

                bundle.putString("content", reply.content);
                bundle.putBoolean("ishuati", false);
                bundle.putString("rid", reply.timelineid);
                bundle.putBoolean("isClassChatList", true);

                intent.putExtras(bundle);
                ActivityLauncher.startActivity(context, intent);
            }
        });
    }

    /**
     * Unlike the reply adapter, a new ClassDetailPhotoAdapter is built on every bind with the
     * shared imageSize.
     */
    private void bindImageGrid(ViewHolder holder, ArrayList<ClassDetailImgBean> images) {
        holder.imageGridAdapter = new ClassDetailPhotoAdapter(context, holder.imageGrid, imageSize, images);
        holder.imageGrid.setAdapter(holder.imageGridAdapter);
    }

    /**
     * Picks the URL used to size the single image view. When both video_thum and
     * original_definition are empty, it uses the first entry of timeline.size, provided size and
     * pics are non-null and size is non-empty, and null otherwise. When either is set, it uses
     * original_definition, even if that is the empty one.
     */
    private void loadVideoThumb(ImageView imageView, InformationMonitoringListParseBean.Timeline timeline, boolean isVideo) {
        String videoThumb = timeline.video_thum;
        String videoDefinition = timeline.original_definition;
        String fitImageUrl = null;

        if (TextUtils.isEmpty(videoThumb) && TextUtils.isEmpty(videoDefinition)) {

            if (timeline.size == null || timeline.pics == null || timeline.size.size() == 0) {
            } else {
                fitImageUrl = timeline.size.get(0);
            }
        } else {
            fitImageUrl = videoDefinition;
        }
        PublicUtils.fitImageView(context, imageView, fitImageUrl, extraSize, isVideo);
    }

    /**
     * Stops with a toast when AppState.isVibrateEnabled is false or the SDK level is below 8. An
     * empty external storage path selects BabyVideoPlayActivity; any other path selects
     * VideoDownloadAct.
     */
    private void playVideo(InformationMonitoringListParseBean.Timeline timeline) {
        if (!AppState.isVibrateEnabled) {
            ToastUtils.showCenterToast(context, context.getString(R.string.videoplay_not));
            return;
        }
        if (timeline != null) {
            if (Build.VERSION.SDK_INT < 8) {
                ToastUtils.showCenterToast(context, context.getString(R.string.videorecoder_lowversion));
                return;
            }

            Intent intent = new Intent();

            if (UiUtils.getExternalStoragePath().equals("")) {// 外置sd不可用
                intent.setClass(context,
                        BabyVideoPlayActivity.class);
            } else {
                intent.setClass(context, VideoDownloadAct.class);
            }
            // An empty timelineid launches nothing and shows no message.
            if (!TextUtils.isEmpty(timeline.timelineid)) {
                ClassChatDetailBean bean = new ClassChatDetailBean();
                bean.checkinid = timeline.checkinid;
                bean.timelineid = timeline.timelineid;
                // style is converted to a String because the detail bean's field is textual.
                bean.style = timeline.style + "";
                bean.content = timeline.content;
                bean.unique_id = timeline.unique_id;

                bean.video_length = timeline.video_length;
                bean.video_size = timeline.video_size;
                bean.video_status = timeline.video_status;
                bean.video_thum = timeline.video_thum;
                bean.video_url = timeline.video_url;

                intent.putExtra("pathVideo", bean.video_url);
                intent.putExtra("isOnLine", true);
                intent.putExtra("bean", bean);
                intent.putExtra("from", 1);
                intent.putExtra("isRecordEnter", false);

                intent.putExtra("ishuati", false);

                intent.putExtra("canshare", true);

                intent.putExtra("video_definition", timeline.original_definition);
                ActivityLauncher.startActivity(context, intent);
            }
        }
    }

    /**
     * Static, so holders do not keep a reference to the adapter. Each holder also keeps its row's
     * grid and reply adapters across recycling.
     */
    private static class ViewHolder {
        View timelineItem;

        View singleLayout;
        View singleMask;
        View repliesLayout;
        View manageButton;

        TextView nameText;
        TextView timeText;
        TextView classNameText;
        TextView stateText;
        TextViewConsume contentText;

        ImageView singleImage;
        CustomGridView imageGrid;
        ClassDetailPhotoAdapter imageGridAdapter;

        CustomListView replyList;
        ReplyAdapter replyAdapter;

        View playIcon;

        RoundedCornerImageView avatarImage;

        View bottomView;

        TextView stateTypeText;
    }
}
