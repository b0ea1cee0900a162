/*
 * Lays out up to three image slots in a timeline row and routes taps on them. The constructor
 * derives pixel sizes from the screen width once. bind counts the media, decides which slots show
 * and tags each slot with its picture index. It then sizes the slots either as one computed single
 * image or as square grid cells, sets the labels and loads the URLs. computeSize, getTargetWidth
 * and getSizeSpec turn the bean type and size string into single-image dimensions.
 */
package com.ralvodor.timeline.holder.grid;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.timeline.R;
import com.ralvodor.timeline.bean.ClassChatItemDataBean;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.timeline.callback.TimelineCallbacks;
import com.ralvodor.timeline.holder.TimelineViewHolder;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.DateUtils;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.StringUtils;
import com.lantemex.ImageLoadHelper;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片宫格
 */
public class ImageGridHelper {

    private ViewHelper holder;
    private int portraitHeight;
    private int defaultWidth;
    private int maxWidth;

    // -----宫格  start---
    private int gridCellSize;
    // -----宫格  end---

    public ImageGridHelper(Context context) {

        // maxWidth is the screen width minus 87 dp, and gridCellSize is a third of the screen
        // width minus 89 dp; at 1080 px and density 3 these are 819 px and (1080 − 267) / 3 = 271
        // px.
        maxWidth = DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 87);
        // Screen width times 0.512 is the target width for non-video entries of unlisted types;
        // 1080 px gives 552 px. defaultWidth is simply a copy of maxWidth.
        portraitHeight = (int) (DensityUtil.getScreenWidth(context) * 0.512f);
        defaultWidth = maxWidth;

        // 格子 = (屏宽-左右margin-cell间距)/span
        gridCellSize = (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 89)) / 3;
    }

    /**
     * Resets slot visibility, tags, sizes and labels on every call and replaces this.holder. pos
     * and holder are only passed through to interceptClick.
     */
    public void bind(final View itemView, final TimelineBean timelineBean, final boolean isCornerBottom,
                     final TimelineCallbacks.TimelineItemListener listener, final TimelineViewHolder holder, final int pos) {
        Context context = itemView.getContext();
        List<String> pics = timelineBean.vpics;
        final ClassChatItemDataBean itemBean = timelineBean.chatListBean.data;
        final String videoThumb = itemBean.video_thum;
        final boolean hasVideo = StringUtils.isUrl(videoThumb);
        int count;
        // Only the first child (childPos 0) counts the video cover as an extra item; e.g. a video
        // plus two pictures gives 3 at childPos 0 and 2 otherwise.
        if (timelineBean.childPos == 0) {
            count = (hasVideo ? 1 : 0) + ClickUtil.size(pics);
        } else {
            count = ClickUtil.size(pics);
        }
        // 第一张是视频封面
        final View.OnClickListener mOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtil.isFastClick() || listener.interceptClick(holder, pos)) return;

                int id = view.getId();
                // image1 opens the video only when the cover fills it, which needs both a video
                // and isCornerBottom; otherwise image1 falls through to the picture branch.
                if (id == R.id.image1 && hasVideo && isCornerBottom) {
                    listener.onVideoClick(view.getContext(), timelineBean);
                } else if (id == R.id.image1 || id == R.id.image2 || id == R.id.image3) {
                    // The slot tag plus childPos is the index into the data bean's vpics, and it
                    // is range-checked before onImageClick; e.g. without video at childPos 3,
                    // image2 gives 1 + 3 = 4.
                    int tag = (int) view.getTag(R.id.iv_tag) + timelineBean.childPos;
                    if (ClickUtil.isValidIndex(itemBean.vpics, tag)) {
                        listener.onImageClick(view.getContext(), timelineBean, tag);
                    }
                } else if (id == R.id.chatlist_images) {
                    listener.onItemClick(view.getContext(), timelineBean);
                }
            }
        };

        // A count of 0 hides the whole grid, 1 shows image1, 2 adds image2, and 3 or more shows
        // all three. The video container and icon appear only on the bottom-corner row.
        this.holder = ViewHelper.from(itemView)
                .setVisibility(R.id.chatlist_images, count > 0 ? View.VISIBLE : View.GONE)
                .setVisible(R.id.image1, count > 0)
                .setVisible(R.id.image2, count > 1)
                .setVisible(R.id.image3, count > 2)
                .setVisible(R.id.container, isCornerBottom && (hasVideo || timelineBean.isLiveItem()))
                .setVisible(R.id.icon_video, isCornerBottom && (hasVideo
                        || (timelineBean.isLiveItem() && "3".equals(itemBean.videoStatus))))
                .setVisible(R.id.tv_tip, isCornerBottom && timelineBean.isLiveItem() && "1".equals(itemBean.liveTop))

                .setOnClickListener(R.id.image1, mOnClick)
                .setOnClickListener(R.id.image2, mOnClick)
                .setOnClickListener(R.id.image3, mOnClick)
                .setOnClickListener(R.id.chatlist_images, mOnClick);
        //根据视频标识 动态生成position
        this.holder.findView(R.id.image1).setTag(R.id.iv_tag, 0);
        // When the cover fills image1, image2 and image3 show pictures 0 and 1, so their tags
        // shift down by one to keep the picture indexes right.
        this.holder.findView(R.id.image2).setTag(R.id.iv_tag, (isCornerBottom && hasVideo) ? 0 : 1);
        this.holder.findView(R.id.image3).setTag(R.id.iv_tag, (isCornerBottom && hasVideo) ? 1 : 2);

        int specialShape = 0;
        // 为宫格和单图载入宽高
        if (isCornerBottom && count == 1) {
            int[] sizes = computeSize(hasVideo, timelineBean);
            int sw = sizes[0];
            int sh = sizes[1];
            specialShape = sizes[2];
            this.holder.setSize(R.id.image1, sw, sh);
        } else {
            int sw = gridCellSize;
            int sh = gridCellSize;
            this.holder.setSize(R.id.image1, sw, sh)
                    .setSize(R.id.image2, sw, sh)
                    .setSize(R.id.image3, sw, sh);
        }

        boolean isYoutubeVideo = 104 == timelineBean.chatListBean.type;
        // With a video, tv_left shows the view count and tv_right the formatted length, each only
        // for type 104 and a positive value. Without a video, tv_right shows a label only for
        // shape 1 or 2.
        if (hasVideo) {
            int length = StringUtils.parseInt(itemBean.video_length);
            this.holder.setVisible(R.id.tv_left, isYoutubeVideo && itemBean.viewcount > 0)
                    .setText(R.id.tv_left, String.valueOf(itemBean.viewcount))
                    .setVisible(R.id.tv_right, isYoutubeVideo && length > 0)
                    .setText(R.id.tv_right, DateUtils.formatDuration(length));
        } else {
            this.holder.setVisible(R.id.tv_left, false);
            if (specialShape == 1 || specialShape == 2) {
                this.holder.setVisible(R.id.tv_right, true).setText(R.id.tv_right, (specialShape == 1) ? "全景" : "长图");
            } else {
                this.holder.setVisible(R.id.tv_right, false);
            }
        }


        List<String> datas = new ArrayList<>();
        if (isCornerBottom && hasVideo) {
            datas.add(0, videoThumb);
        }
        if (pics != null) {
            int scale = pics.size();
            for (String p : pics) {
                // A single picture gets the original-size URL suffix; with several pictures each
                // one gets the square suffix to fit a grid cell.
                if (scale == 1) {
                    datas.add(ImageUrlUtil.appendOriginalSuffix(p));
                } else {
                    datas.add(ImageUrlUtil.appendSquareSuffix(p));
                }
            }
        }
        int size = datas.size();

        if (size > 0) {
            // Live items on the bottom-corner row load image1 through ImageLoadHelper, passing the
            // live drawable for both drawable arguments; all other rows use the plain URL setter.
            if (isCornerBottom && timelineBean.isLiveItem()) {
                ImageView imageView = (ImageView) this.holder.findView(R.id.image1);
                ImageLoadHelper.displayImageWithSize(context, R.drawable.timeline_bm_live,
                        R.drawable.timeline_bm_live, datas.get(0), imageView);
            } else {
                this.holder.setImageUrl(R.id.image1, datas.get(0));
            }
        }
        if (size > 1) {
            this.holder.setImageUrl(R.id.image2, datas.get(1));
        }
        if (size > 2) {
            this.holder.setImageUrl(R.id.image3, datas.get(2));
        }
    }


    /**
     * Returns {width, height, shape} in pixels, where shape is 0 for normal, 1 for very wide and 2
     * for very tall; the longer side always gets getTargetWidth's value.
     */
    private int[] computeSize(boolean hasVideo, TimelineBean item) {
        String size = getSizeSpec(hasVideo, item);
        float def = getTargetWidth(hasVideo, item);
        float sw = 0, sh = 0;
        try {
            String[] wxh = size.split("x");
            sw = Float.parseFloat(wxh[0]);
            sh = Float.parseFloat(wxh[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int specialShape = 0;
        float maxWidth = def;
        float width, height;
        // A missing, malformed or non-positive size string leaves sw or sh at 0, which gives a def
        // × def square.
        if (sw <= 0 || sh <= 0) {
            width = def;
            height = def;
        } else {
            float ratio = sw / sh;
            // Ratios above 3 are clamped to 16:9 and ratios below 1/3 to 9:16; e.g. 1200x300
            // (ratio 4) with def 819 gives 819 × 460 and shape 1.
            if (ratio > 3) {
                width = maxWidth;
                height = width * 9 / 16; //全景 16:9
                specialShape = 1;
            } else if (ratio < 1f / 3) {
                specialShape = 2;
                width = maxWidth * 9 / 16;
                height = maxWidth; //长图 9:16
            } else if (sw > sh) {
                //横向
                width = maxWidth;
                height = width / ratio;
            } else {
                // Portrait images keep their ratio with the height fixed at def; the default
                // 300x400 with def 819 gives 614 × 819.
                width = maxWidth * ratio;
                height = maxWidth;
            }
        }
        return new int[]{(int) width, (int) height, specialShape};
    }

    private float getTargetWidth(boolean hasVideo, TimelineBean item) {
        float def;
        switch (item.chatListBean.type) {
            case 10:
            case 101:
                def = maxWidth;
                break;
            case 103:
            case 104:
            case 105:
            case 106:
                def = maxWidth;
                break;
            default:
                if (hasVideo) {
                    def = defaultWidth;
                } else {
                    def = portraitHeight;
                }
                break;
        }
        return def;
    }

    /**
     * Listed types use fixed size strings. For other types, a video uses 160x90 and a picture
     * reads data.size at childPos; any exception keeps the 300x400 default.
     */
    private String getSizeSpec(boolean hasVideo, TimelineBean item) {
        String size = "300x400";
        try {
            switch (item.chatListBean.type) {
                case 10:
                case 101:
                    size = "800x400";
                    break;
                case 103:
                case 104:
                case 105:
                case 106:
                    size = "580x320";
                    break;
                default:
                    if (hasVideo) {
                        size = "160x90";
                    } else {
                        size = item.chatListBean.data.size.get(item.childPos);
                    }
                    break;
            }
        } catch (Exception ignored) {
        }
        return size;
    }


}
