/*
 * Header row of the timeline list, holding the ad banner, the publish-progress strip and the
 * live-stream view. Because bind does nothing, the owner calls bindAdapter once to attach the
 * presenter and then pushes state through updateSendStatus, showBanners and sendLiveProgramme. A
 * banner click records tracking fields in adParams and tells the presenter's feed request.
 * reportAdDuration later sends those fields with an end time and clears them. Taps on the progress
 * or error row open the outbox screen.
 */
package com.ralvodor.module.home.action;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.module.live.stream.widget.LiveDisplayView;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.parseBean.TeacherBannersParseBean;
import com.ralvodor.sharelibrary.bean.live.LiveProgrammeBean;
import com.ralvodor.sharelibrary.model.LiveProgrammeMessage;
import com.ralvodor.ad.AdStatistics;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.OutBoxActivity;
import com.ralvodor.teacher.adapter.CommunityBannerAdapter;
import com.ralvodor.tracker.device.TrackCrypto;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.view.BannerView;
import com.ralvodor.view.ShadeProcessBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.ralvodor.multitype.BaseViewHolder;

public class TimelineHeaderHolder extends BaseViewHolder implements View.OnClickListener {

    private TimelinePresenter presenter;
    BannerView bannerView;
    private TextView progressText;
    private TextView errorText;
    /**
     * Tracking fields for the last banner click. A start_time entry marks a pending report, and
     * reportAdDuration empties the map after sending.
     */
    private HashMap<String, String> adParams = new HashMap<>();
    private View.OnClickListener outboxClickListener;
    private View closeAdView;
    private ShadeProcessBar progressBar;
    private LiveDisplayView liveDisplayView;

    /**
     * Child views are looked up once here, and the close, error and progress views route their
     * taps to onClick.
     */
    TimelineHeaderHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_list_header, parent, false));
        bannerView = (BannerView) itemView.findViewById(R.id.bv_class_ads);
        closeAdView = itemView.findViewById(R.id.tv_close_ad);
        progressBar = (ShadeProcessBar) itemView.findViewById(R.id.animation_view);
        progressText = (TextView) itemView.findViewById(R.id.text_publish_progress);
        errorText = (TextView) itemView.findViewById(R.id.text_publish_error);
        liveDisplayView = (LiveDisplayView) itemView.findViewById(R.id.view_live_stream);
        closeAdView.setOnClickListener(this);
        errorText.setOnClickListener(this);
        progressText.setOnClickListener(this);
    }

    /** The header is a fixed view of the list, filled by its own calls, not bound to a row. */
    @Override
    public void bind(int position, Object item) {
    }

    /**
     * Must run before any other update, since updateSendStatus and the click handlers call the
     * presenter. Passing null then hides both rows and stops the bar.
     */
    public void bindAdapter(TimelinePresenter presenter) {
        this.presenter = presenter;
        updateSendStatus(null);
    }

    public void updateSendStatus(List<ChatdetailPublish> sendingCheckins) {
        if (progressText == null || errorText == null) {
            return;
        }
        // The row listener is built once and set on the parents of both texts, so a tap anywhere
        // in either row opens the outbox, not only a tap on the text.
        if (outboxClickListener == null) {
            outboxClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), OutBoxActivity.class));
                }
            };
            ((ViewGroup) progressText.getParent()).setOnClickListener(outboxClickListener);
            ((ViewGroup) errorText.getParent()).setOnClickListener(outboxClickListener);
        }
        presenter.getCheckinId();
        int sendingCount = 0;
        int pauseCount = 0;
        int failCount = 0;
        // progress starts at 1. Each sending entry sets it to its own value, and any entry of any
        // state raises it when larger. For example, [sending 30, failed 50] ends at 50.
        int progress = 1;
        boolean hasCompress = false;
        boolean isTargetStatus = true;

        int size = sendingCheckins != null ? sendingCheckins.size() : 0;
        for (int i = 0; i < size; i++) {
            ChatdetailPublish checkins = sendingCheckins.get(i);
            // statu -1 counts as failed, 1 as sending and 3 as paused. Any other value is in no
            // count, but it still adds to size and can raise progress.
            if (checkins.statu == -1) {
                failCount++;
            } else if (checkins.statu == 1) {
                sendingCount++;
                progress = checkins.progress;
                // Recomputed for each sending entry, so only the last sending entry decides the
                // compress text. It needs a video with videoStatus 0 and progress at most 1.
                hasCompress = checkins.videoStatus == 0 && checkins.isHasSendVideo && progress <= 1;
            } else if (checkins.statu == 3) {
                pauseCount++;
            }
            if (progress < checkins.progress) {
                progress = checkins.progress;
            }
        }
        if (sendingCount == 0 && pauseCount == 0 && failCount == 0) {
            ((ViewGroup) progressText.getParent()).setVisibility(View.GONE);
            ((ViewGroup) errorText.getParent()).setVisibility(View.GONE);
            hideProgress();
        } else if (sendingCount > 0 || pauseCount > 0) {
            if (failCount == 0) {
                ((ViewGroup) progressText.getParent()).setVisibility(View.VISIBLE);
                ((ViewGroup) errorText.getParent()).setVisibility(View.GONE);
                if (pauseCount > 0) {
                    // The count shown is size, the whole list including failed and uncounted
                    // entries, not sendingCount. The paused text wins over the compress text.
                    progressText.setText(getContext().getString(R.string.classchat_sendpause, size, progress));
                } else if (hasCompress) {
                    progressText.setText(R.string.classchat_video_compress);
                } else {
                    progressText.setText(getContext().getString(R.string.classchat_sending, size, progress));
                }
                showProgress();
            } else {
                ((ViewGroup) progressText.getParent()).setVisibility(View.GONE);
                ((ViewGroup) errorText.getParent()).setVisibility(View.VISIBLE);
                errorText.setText(getContext().getString(R.string.classchat_sendfail, failCount));
                hideProgress();
            }
        } else {
            ((ViewGroup) progressText.getParent()).setVisibility(View.GONE);
            ((ViewGroup) errorText.getParent()).setVisibility(View.VISIBLE);
            // Reached only when failCount is the only non-zero count.
            errorText.setText(getContext().getString(R.string.classchat_sendfail, failCount));
            hideProgress();
        }
        AppLogger.logWarn(String.format("isTarget=%s,sending=%s,pause=%s,fail=%s,progress=%s", isTargetStatus, sendingCount, pauseCount, failCount, progress));
    }

    /**
     * Visibility is paired with start and stop so the animation runs only while the bar is shown.
     */
    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.start();
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.stop();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 显示班级Banner
     */
    public void showBanners(TeacherBannersParseBean parseBean) {
        if (bannerView == null || closeAdView == null) {
            return;
        }

        // Only errcode 0 with a non-null list shows the banner. An empty list hides it without
        // logging, while a null bean or an error code hides it and logs.
        if (parseBean != null && parseBean.errcode == 0 && parseBean.banner != null) {/*可以显示*/
            if (parseBean.banner.isEmpty()) {
                bannerView.setVisibility(View.GONE);
                closeAdView.setVisibility(View.GONE);
            } else {
                bannerView.setVisibility(View.VISIBLE);
                closeAdView.setVisibility(View.VISIBLE);
                /*如果返回宽高，调整为合理的显示大小*/
                final int bannerWidth = parseBean.width;
                final int bannerHeight = parseBean.height;
                if (bannerWidth > 0 && bannerHeight > 0) {
                    int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                    ViewGroup.LayoutParams params = bannerView.getLayoutParams();
                    params.width = screenWidth;
                    // The height keeps the server's aspect ratio at full screen width, using
                    // integer division. For example, a 1080 screen and a 750 by 300 banner give
                    // 1080 * 300 / 750 = 432.
                    params.height = screenWidth * bannerHeight / bannerWidth;
                    bannerView.setLayoutParams(params);
                }

                /*转换数据*/
                final List<CommunityParseBean.Ads> adsList = new ArrayList<>();
                // Each banner entry is copied into the Ads type the banner adapter takes, with
                // cover used as the picture.
                for (TeacherBannersParseBean.BannerBean banner : parseBean.banner) {
                    CommunityParseBean.Ads ads = new CommunityParseBean.Ads();
                    ads.url = banner.url;
                    ads.width = banner.width;
                    ads.height = banner.height;
                    ads.pic = banner.cover;
                    ads.id = banner.ad_id;
                    adsList.add(ads);
                }

                final View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked view carries its Ads under the tag key R.id.img_item.
                        CommunityParseBean.Ads adsItem = (CommunityParseBean.Ads) v.getTag(R.id.img_item);
                        // start_time is stamped on every click, so a later reportAdDuration
                        // measures from the latest click.
                        adParams.put("start_time", "" + TrackCrypto.currentTimeSeconds());
                        adParams.put("ad_action", "1");
                        adParams.put("ad_id", "" + adsItem.id);
                        adParams.put("ad_size", bannerWidth + "*" + bannerHeight);
                        adParams.put("ad_position", "0");
                        adParams.put("ad_source", "0");
                        adParams.put("ad_type", "1");
                        adParams.put("ad_url", adsItem.url);
                        // ad_sort is the 1-based index of the first list entry equal to the
                        // clicked one. If none is equal, sort stays 0 and the report sends 1.
                        int sort = 0;
                        for (int i = 0; i < adsList.size(); i++) {
                            if (adsItem.equals(adsList.get(i))) {
                                sort = i;
                                break;
                            }
                        }
                        adParams.put("ad_sort", String.valueOf(sort + 1));
                        presenter.feedRequest.clickAd2(String.valueOf(adsItem.id));
                        ProtocolRouter.createIntent(getContext(), adsItem.url, "post_source_1");
                    }
                };
                bannerView.setAdapter(new CommunityBannerAdapter(getContext(), adsList, 0, onClickListener));
            }
        } else {
            bannerView.setVisibility(View.GONE);
            closeAdView.setVisibility(View.GONE);
            AppLogger.logError("获取班级Banner出现异常：" + parseBean);
        }
    }

    /**
     * 广告上报
     */
    public void reportAdDuration() {
        // Sends only after a click has stored start_time. The map is copied before the report and
        // then cleared, so a second call without a new click sends nothing.
        if (adParams != null && !TextUtils.isEmpty(adParams.get("start_time"))) {
            adParams.put("end_time", "" + TrackCrypto.currentTimeSeconds());
            long startTime = StringUtils.parseLong(adParams.get("start_time"));
            long endTime = StringUtils.parseLong(adParams.get("end_time"));
            HashMap<String, String> params = new HashMap<>();
            params.putAll(adParams);
            AdStatistics.report(getContext(), startTime, endTime, params);
            adParams.clear();
        }
    }

    public void sendLiveProgramme(String checkinId, LiveProgrammeBean liveProgrammeBean) {
        // Wraps the programme in a message with the leading values 0 and 1, the checkin id and an
        // empty string, then hands it to the live view when present.
        LiveProgrammeMessage liveProgrammeMessage = new LiveProgrammeMessage(0, 1, checkinId, "", liveProgrammeBean);
        if (liveDisplayView != null) {
            liveDisplayView.bind(liveProgrammeMessage);
        }
    }

    /**
     * Inserts the view at child index 2 of the header layout, ahead of whatever child held that
     * slot.
     */
    public void insertView(View v) {
        ((ViewGroup) itemView).addView(v, 2);
    }

    @Override
    public void onClick(View v) {
        // Closing the banner hides it locally and tells the presenter's feed request. Both text
        // views open the outbox, just as their rows do.
        switch (v.getId()) {
            case R.id.tv_close_ad:/*关闭广告*/
                closeAdView.setVisibility(View.GONE);
                bannerView.setVisibility(View.GONE);
                presenter.feedRequest.closeBanner();
                break;
            case R.id.text_publish_progress:
            case R.id.text_publish_error:
                getContext().startActivity(new Intent(getContext(), OutBoxActivity.class));
                break;
        }
    }
}
