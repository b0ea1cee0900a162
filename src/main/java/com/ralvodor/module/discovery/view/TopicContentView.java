/*
 * Renders the body of a topic post: title, reply and like counts, date, formatted text, tags,
 * attached media and recommended posts, all from one TopicDetailBean given to setData.
 * Construction inflates the layout, caches its views and prepares the image loader and its
 * options; setData keeps the bean and its post, and bindData fills the views. Media is gathered
 * into mediaItems, a video entry (type 1) ahead of picture entries (type 2), and that list's size
 * picks a single cover image or a photo grid. Taps lead to the big image viewer, a video screen or
 * another topic's detail page.
 */
package com.ralvodor.module.discovery.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prefs.UiUtils;

import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpClient;
import com.ralvodor.parseBean.ClassDetailImgBean;
import com.ralvodor.parseBean.JsCommunityParseBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.TopicDetailActivity;
import com.ralvodor.teacher.adapter.ClassDetailPhotoAdapter;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.video.download.VideoDownloadAct;
import com.ralvodor.video.player.BabyVideoPlayActivity;
import com.ralvodor.view.CustomGridView;
import com.ralvodor.sharelibrary.view.TextFont;
import com.ralvodor.view.TextViewConsume;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoaderManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicContentView extends FrameLayout {
    private View rootView;

    private LinearLayout contentLayout, tagsLayout;
    private TextView tagsView;
    private View dividerView;
    private TextView dateView;
    private TextView titleView;
    private TextView  viewCountView;
    private TextView  likeCountView;
    private TextViewConsume contentTextView;
    private LinearLayout recommendLayout;
    private LinearLayout recommendContentLayout;
    //photo grid
    private CustomGridView photoGrid;
    private ClassDetailPhotoAdapter photoAdapter;

    //single cover image
    private ImageView singleImageView;
    private ImageView maskView;  //mask layer over the cover image, shown for a video
    private View playView; //play button shown over the cover image of a video

    /**
     * Loads every image here, avatars and covers alike; avatarOptions or imageOptions picks the
     * display setup per call.
     */
    private ImageLoaderManager avatarLoader;
    private DisplayOptions avatarOptions, imageOptions;

    /**
     * Set only by setData, where post is taken from topicDetail.post; bindData and every click
     * handler read these fields.
     */
    private TopicDetailBean topicDetail;
    private TopicDetailBean.PostBean post;

    /**
     * Rebuilt by each bindData; when the post has a video it sits at index 0, so grid positions
     * run one ahead of post.pics.
     */
    private ArrayList<ClassDetailImgBean> mediaItems;
    /**
     * The text actually shown, also handed to the big image viewer as its content extra.
     */
    private String content;

    public TopicContentView(Context context) {
        super(context);
        init();
    }

    public TopicContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopicContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        findViews();

        avatarLoader =  ImageLoaderManager.getInstance();
        avatarOptions = ImageOptions.avatarOptions();
        imageOptions = ImageOptions.bigImageOptions();
    }


    public void setData(TopicDetailBean topicDetail) {
        this.topicDetail = topicDetail;
        // Dereferences topicDetail at once, so it must not be null; a null post is accepted and
        // makes bindData show nothing.
        this.post = this.topicDetail.post;
        bindData();
    }


    private void findViews() {
        // Inflating with this view as root attaches the layout here and returns this view, which
        // is why the later findViewById calls on this and on rootView search the same tree.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_topic_content, this);
        contentLayout = rootView.findViewById(R.id.ll_content);
        // The content block stays hidden until bindData runs with a post.
        contentLayout.setVisibility(GONE);
        tagsLayout = rootView.findViewById(R.id.layout_tags);
        tagsView = rootView.findViewById(R.id.tv_tags);
        dividerView = rootView.findViewById(R.id.divider_tag);
        dateView = rootView.findViewById(R.id.textDate);
        titleView = rootView.findViewById(com.ralvodor.wallet.R.id.tv_title);
        viewCountView = rootView.findViewById(R.id.text_viewcount);
        likeCountView = rootView.findViewById(R.id.text_likecount);
        contentTextView = rootView.findViewById(R.id.textContent);
        this.photoGrid = rootView.findViewById(R.id.gridPhotoList);
        this.singleImageView = (ImageView) rootView.findViewById(R.id.imgbig_single);
        this.maskView = (ImageView) rootView.findViewById(R.id.img_mengceng);
        this.playView = rootView.findViewById(R.id.img_play);

        recommendLayout = findViewById(R.id.layout_recommend);
        recommendContentLayout = findViewById(R.id.layout_recommend_content);
    }


    private void bindData() {
        if (topicDetail == null || post == null) {
            return;
        }
        contentLayout.setVisibility(VISIBLE);
        titleView.setText(post.title);
        // Counts are joined directly to localized suffix strings, e.g. replys 12 becomes "12"
        // followed by the reply string.
        viewCountView.setText(post.replys + getContext().getString(com.ralvodor.wallet.R.string.reply));
        likeCountView.setText(post.likeCount + getContext().getString(R.string.topic_like));
        dateView.setText(TextUtils.isEmpty(post.post_time) ? "" : post.post_time);
        // native_content wins when non-empty, otherwise content is used; if both are empty the
        // text view is hidden.
        content = TextUtils.isEmpty(post.native_content) ? post.content : post.native_content;
        if (TextUtils.isEmpty(content)) {
            contentTextView.setVisibility(GONE);
        } else {
            contentTextView.setVisibility(VISIBLE);
            ExpressionUtil.getInstance(getContext()).formatTextWithLinks(contentTextView, content);
        }

        // Tags are joined with a full-width comma and the last character cut off: tags a and b
        // build "a，b，" and show "a，b".
        if (post.tags != null && !post.tags.isEmpty()) {
            tagsLayout.setVisibility(VISIBLE);
            dividerView.setVisibility(VISIBLE);
            StringBuilder builder = new StringBuilder();
            for (String string : post.tags) {
                builder.append(string).append("，");
            }
            tagsView.setText(builder.subSequence(0, builder.length() - 1));
        }

        this.mediaItems = new ArrayList<>();
        this.mediaItems.clear();

        // A video counts only when video_url is non-empty and not the literal text "null"; the
        // grid click handler repeats this test to decide whether position 0 is the video.
        if (!TextUtils.isEmpty(post.video_url) && !"null".equals(post.video_url)) {
            ClassDetailImgBean vedioBean = new ClassDetailImgBean();
            vedioBean.setImgulrString(post.video_thum);
            vedioBean.setVedioUrl(post.video_url);
            vedioBean.setType(1);
            vedioBean.setVideo_status(post.video_status);
            vedioBean.setVideo_length(post.video_length);
            vedioBean.setVideo_size(post.video_size);
            this.mediaItems.add(vedioBean);
        }
        // 添加图片
        if (post.pics != null) {
            for (int i = 0; i < post.pics.size(); i++) {
                ClassDetailImgBean imgBean = new ClassDetailImgBean();
                imgBean.setImgulrString(post.pics.get(i));
                imgBean.setType(2);
                this.mediaItems.add(imgBean);
            }
        }

        // Every media view is hidden first so a rebind with fewer items leaves no old cover, mask
        // or play button showing.
        maskView.setVisibility(View.GONE);
        playView.setVisibility(View.GONE);
        singleImageView.setVisibility(GONE);
        photoGrid.setVisibility(View.GONE);

        // Example: a video with no pics, or one pic and no video, lands here; a video plus one pic
        // makes two items and goes to the grid.
        if (this.mediaItems.size() == 1) { //should use one imageview instead of a photo grid
            singleImageView.setVisibility(View.VISIBLE);
            // Sizes the single image view before loading, passing whether the lone item is the
            // video.
            setSingleImage(singleImageView, this.mediaItems.get(0).getType() == 1);

            String imgUrl = mediaItems.get(0).getImgulrString();
            if (this.mediaItems.get(0).getType() == 1) {
                avatarLoader.displayImageWithOptions(imgUrl, singleImageView, imageOptions);
                //show the mask and play button when there is a video
                maskView.setVisibility(View.VISIBLE);
                playView.setVisibility(View.VISIBLE);
                // Tapping either the play button or the cover image plays the post's video.
                View.OnClickListener listener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        playVideo(post);
                    }
                };
                playView.setOnClickListener(listener);
                singleImageView.setOnClickListener(listener);

            } else {
                avatarLoader.displayImageWithOptions(imgUrl, singleImageView, imageOptions);

                // Only reached for a single picture item, which came from post.pics, so the
                // listener's read of pics index 0 has an entry.
                singleImageView.setOnClickListener(createImageClickListener());
            }
        } else if (mediaItems.size() > 1) { //show the items in the photo grid and bind the item click listener
            photoGrid.setVisibility(View.VISIBLE);
            // The adapter gets mediaItems itself, so grid cells follow the same
            // video-then-pictures order the item click listener maps back onto post.pics; the
            // width comes from PublicUtils.calcRemainingWidth given 30dp converted to pixels.
            photoAdapter = new ClassDetailPhotoAdapter(getContext(), photoGrid, PublicUtils.calcRemainingWidth(getContext(), DensityUtil.dip2px(getContext(), 30.0F)), this.mediaItems);
            photoGrid.setAdapter(photoAdapter);
            photoGrid.setOnItemClickListener(createItemClickListener());
        }
        // Each recommended post appends one row to recommendContentLayout; existing rows are not
        // removed first, so each bind adds rows.
        if (topicDetail.extra_data != null) {
            ArrayList<TopicDetailBean.ExtraDataBean.RecommendArrayBean> recommendArrayBeans = topicDetail.extra_data.recommendArray;
            if (recommendArrayBeans != null && !recommendArrayBeans.isEmpty()) {
                recommendLayout.setVisibility(VISIBLE);

                for (final TopicDetailBean.ExtraDataBean.RecommendArrayBean recommend : recommendArrayBeans) {
                    addRecommendItem(recommendContentLayout, recommend);
                }
            }
        }

    }

    /**
     * Builds one recommendation row: cover from the first thumbnail when the list is non-empty,
     * avatar, title, the nick as description and the pv count.
     */
    private void addRecommendItem(LinearLayout recommendContentLayout, final TopicDetailBean.ExtraDataBean.RecommendArrayBean recommend) {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.layout_topic_recommend, null);
        RelativeLayout layout = item.findViewById(R.id.rel_topic_article_item);
        RoundedCornerImageView ivCover = item.findViewById(com.ralvodor.wallet.R.id.iv_cover);
        TextView tvTitle = item.findViewById(com.ralvodor.wallet.R.id.tv_title);
        RoundedCornerImageView ivAvater = item.findViewById(com.ralvodor.wallet.R.id.iv_avater);
        TextView tvDescription = item.findViewById(R.id.tv_description);
        LinearLayout linViewNum = item.findViewById(R.id.lin_view_num);
        TextFont tfPvIcon = item.findViewById(R.id.tv_pv_icon);
        TextView tvViewNum = item.findViewById(R.id.tv_view_num);
        LinearLayout linCommentNum = item.findViewById(R.id.lin_comment_num);

        if (recommend.thumbnail != null && !recommend.thumbnail.isEmpty()) {
            ImageLoaderManager.getInstance().displayImageWithOptions(recommend.thumbnail.get(0), ivCover, imageOptions);
        }
        ImageLoaderManager.getInstance().displayImageWithOptions(recommend.photo, ivAvater, avatarOptions);
        tvTitle.setText(recommend.title);
        tvDescription.setText(recommend.nick);
        tfPvIcon.setText("\"");
        tvViewNum.setText(String.valueOf(recommend.pv));

        // The whole row opens that recommended post in TopicDetailActivity, passing the plate_id
        // of the post shown here.
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                intent.putExtra("COMMUNITY_POST_SOURCE", "post_source_10");
                intent.putExtra("post_id", recommend.post_id);
                intent.putExtra("plate_id", post.plate_id);
                intent.putExtra("COMMUNITY_PLATE", true);
                ActivityLauncher.startActivity(getContext(), intent);
            }
        });
        recommendContentLayout.addView(item);
    }

    @Deprecated
    void loadPolyvVideo(ClassDetailImgBean imgBean) {
        String vid;
        try {
            String vedioUrl = imgBean.getVedioUrl();
            String[] strArr = vedioUrl.split("vid=");
            vid = strArr[1];
        } catch (Exception e) {
            AppLogger.logError("", e);
            return;
        }

        RequestParams request = new RequestParams();
        request.addParam("vid", vid);
        request.addParam("readtoken", "YOUR_POLYV_READ_TOKEN");

        HttpClient.getInstance().request("http://v.polyv.net/uc/services/rest?method=getById", request, new HttpCallback2() {

            @Override
            public void onSuccess(int statusCode, String content) {

                try {
                    JSONObject object = new JSONObject(content);
                    String error = object.optString("error");
                    if ("0".equals(error)) {
                        handleVideoStatus(object);
                    }
                } catch (JSONException e) {
                    AppLogger.logError("", e);
                }
            }
        });
    }

    /**
     * Chooses the string passed as imgUrl: with neither video_thum nor original_definition set,
     * the first entry of post.size when pics and size exist and size is non-empty; otherwise
     * original_definition.
     */
    private void setSingleImage(ImageView imageView, boolean isVideo) {
        String imgUrl = null;
        // fall back to the first picture's size when the post has no video info
        if (TextUtils.isEmpty(post.video_thum) && TextUtils.isEmpty(post.original_definition)) {
            if (post != null && post.pics != null && post.size != null && post.size.size() != 0) {
                imgUrl = post.size.get(0);
            }
        } else {
            imgUrl = post.original_definition;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The placeholder width is 0.512 of the screen width, e.g. 1080 px wide gives 552.96.
        float screenWidth = dm.widthPixels * 0.512F;
        PublicUtils.setPlaceholderImage(getContext(), imageView, isVideo, imgUrl, screenWidth);
    }

    @Deprecated
    void onVideoStatus(boolean coming) {

    }

    /**
     * For a non-null post: below API level 8 it shows a toast and stops. Otherwise it picks
     * BabyVideoPlayActivity, playing video_url online, when UiUtils.getExternalStoragePath returns
     * the empty string, and VideoDownloadAct when it returns a path. Both targets get the same
     * community bean, flags and original_definition.
     */
    private void playVideo(TopicDetailBean.PostBean data) {
        if (data != null) {
            if (Build.VERSION.SDK_INT < 8) {
                ToastUtils.showCenterToast(getContext(), getContext().getString(R.string.videorecoder_lowversion));
                return;
            }

            Intent intent = new Intent();
            if ("".equals(UiUtils.getExternalStoragePath())) {
                intent.setClass(getContext(), BabyVideoPlayActivity.class);
                intent.putExtra("pathVideo", data.video_url);
                intent.putExtra("isOnLine", true);
            } else {
                intent.setClass(getContext(), VideoDownloadAct.class);
            }
            JsCommunityParseBean bean = new JsCommunityParseBean();
            // buildJsBean returns null when topicDetail or its post is missing, in which case the
            // extra carries null.
            bean = buildJsBean();
            intent.putExtra("COMMUNITY_JSCOMMUNITYPARSEBEAN", bean);
            intent.putExtra("from", 1);
            intent.putExtra("isRecordEnter", false);
            intent.putExtra("ishuati", true);
            intent.putExtra("canshare", false);
            intent.putExtra("video_definition", data.original_definition);

            getContext().startActivity(intent);

        } else {
            if (Build.VERSION.SDK_INT > 11) {
                openVideoExternally(data);
            }
        }
    }

    private void openVideoExternally(TopicDetailBean.PostBean data) {
        Intent intent = new Intent();
        Uri uri = Uri.parse(data.video_url + "&df=2");
        intent.setDataAndType(uri, "video/*"); // 视频播放
        intent.setAction(Intent.ACTION_VIEW);
        getContext().startActivity(intent);
    }

    @Deprecated
    private void handleVideoStatus(JSONObject object) {
        JSONArray jsonArr = object.optJSONArray("data");
        boolean videoEnable;
        String status = null;
        if (jsonArr.length() > 0) {
            try {
                status = jsonArr.getJSONObject(0).optString("status");
                status = jsonArr.getJSONObject(0).optString("status");
                if ("60".equals(status) || "61".equals(status)) {
                    videoEnable = true;
                    onVideoStatus(videoEnable);
                } else if ("51".equals(status)) {
                    videoEnable = false;
                    onVideoStatus(videoEnable);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens BigImageActivity on a one-item list holding post.pics index 0, at position 0, with the
     * post ids, share id and shown text.
     */
    private OnClickListener createImageClickListener() {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), BigImageActivity.class);
                Bundle bundle = new Bundle();
                ArrayList<String> singlePic = new ArrayList<String>();
                singlePic.add(post.pics.get(0));
                bundle.putSerializable("pics", singlePic);
                bundle.putInt("position", 0);
                bundle.putString("unique_id", post.unique_id);
                bundle.putString("content", content);
                bundle.putString("post_id", post.post_id);
                bundle.putString("COMMUNITY_SHARE_ID", topicDetail.share_id);
                bundle.putBoolean("ishuati", true);
                bundle.putBoolean("isClassChatList", true);
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        };
    }
    /**
     * Maps a grid position onto post.pics: without a video the position is the picture index; with
     * a video, position 0 plays it and position n opens picture n-1. Example: a video plus three
     * pics, tapping position 2 opens picture index 1.
     */
    private AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            //photogrid listener
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (TextUtils.isEmpty(post.video_url) || "null".equals(post.video_url)) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), BigImageActivity.class);
                    Bundle bundle = new Bundle();
                    AppLogger.logDebug("familyListParseBean", "pic", new Object[0]);
                    bundle.putSerializable("pics", post.pics);
                    bundle.putInt("position", position);
                    bundle.putString("unique_id", post.unique_id);
                    bundle.putString("post_id", post.post_id);
                    bundle.putString("COMMUNITY_SHARE_ID", topicDetail.share_id);
                    bundle.putString("content", content);
                    bundle.putBoolean("ishuati", true);
                    bundle.putBoolean("isClassChatList", true);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                } else {
                    if (position == 0) {
                        playVideo(post);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), BigImageActivity.class);
                        AppLogger.logDebug("familyListParseBean", "vedio", new Object[0]);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("pics", post.pics);
                        bundle.putInt("position", position - 1);
                        bundle.putString("unique_id", post.unique_id);
                        bundle.putString("post_id", post.post_id);
                        bundle.putString("COMMUNITY_SHARE_ID", topicDetail.share_id);
                        bundle.putString("content", content);
                        bundle.putBoolean("ishuati", true);
                        bundle.putBoolean("isClassChatList", true);
                        intent.putExtras(bundle);
                        getContext().startActivity(intent);
                    }

                }
            }
        };
    }


    /**
     * Copies member and plate ids, share info, the topic-level pics and the post's video fields
     * into a JsCommunityParseBean for the video screens; returns null when topicDetail or its post
     * is null.
     */
    private JsCommunityParseBean buildJsBean() {
        JsCommunityParseBean bean = null;
        if (topicDetail != null && topicDetail.post != null) {
            bean = new JsCommunityParseBean();

            bean.memberid = String.valueOf(topicDetail.post.memberid);
            bean.plate_id = topicDetail.post.plate_id;
            bean.share_id = topicDetail.share_id;
            bean.share_url = topicDetail.share_url;
            // Takes pics from topicDetail, not from post.pics.
            bean.pics = topicDetail.pics;

            JsCommunityParseBean.MyVideo video = new JsCommunityParseBean.MyVideo();
            video.video_url = topicDetail.post.video_url;
            video.video_thum = topicDetail.post.video_thum;
            video.video_size = topicDetail.post.video_size;
            video.video_length = topicDetail.post.video_length;
            video.video_status = topicDetail.post.video_status;
            video.original_definition = topicDetail.post.original_definition;
            bean.video = video;
        }
        return bean;
    }


    /**
     * Rejects an empty url with a long toast. Otherwise it queues the launch through View.post, so
     * BabyVideoPlayActivity opens in online mode from the UI thread.
     */
    public void playOnlineVideo(final String url) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToastLong(getContext(), "视频地址不合法...");
            return;
        }
        // This post is the View method that queues a Runnable, not the post field.
        TopicContentView.this.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getContext(), BabyVideoPlayActivity.class);
                intent.putExtra("pathVideo", url);
                intent.putExtra("isOnLine", true);
                intent.putExtra("ishuati", true);
                getContext().startActivity(intent);
            }
        });
    }
}
