/*
 * Shows one video's cover, length and download state, sends taps to VideoDownloadHelper, and
 * carries out the VideoDownloadView callbacks the helper makes. The helper reports progress by
 * asking downloadSendMsg to post message codes to a main-thread Handler. handleMessage then reads
 * the helper's public fields (downloadState, downloadProgress, videoStatus, playAfterDownload) to
 * redraw the status line. Pending messages are dropped in onDestroy.
 */
package com.ralvodor.video.download;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantemex.ImageLoadHelper;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.video.player.BabyVideoPlayActivity;

/**
 * A class video: its cover and length, the download (cached in the video folder) with its
 * progress, playing it from the cache or online, and saving it to the album. The work is done by
 * {@link VideoDownloadHelper}; this screen shows what it reports.
 */
public class VideoDownloadAct extends ModuleBaseActivity implements VideoDownloadView {

    /**
     * Created in initData. The handler, onClick and fromTimealbumShow use it without a null check;
     * only setViewByStatus and setDownloadViewStatus allow it to be null.
     */
    private VideoDownloadHelper helper;
    private ImageView thumbView;
    private TextView lengthView;
    private TextView statusView;
    private Button playButton;
    private Button downloadButton;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends the
     * message, and it can touch views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VideoDownloadHelper.MSG_PROGRESS:
                    if (helper.downloadState == VideoDownloadHelper.STATUS_DOWNLOADED) {
                        setViewByStatus();
                        // A play requested during the download starts once the download has
                        // finished. The flag is cleared before playVideo, so a later tick cannot
                        // start playback a second time.
                        if (helper.playAfterDownload) {
                            helper.playAfterDownload = false;
                            helper.playVideo(false);
                        }
                    } else {
                        // For example, downloadProgress 45 shows the downloading string followed
                        // by " 45%".
                        statusView.setText(getString(R.string.downloading) + " " + helper.downloadProgress + "%");
                    }
                    break;
                case VideoDownloadHelper.MSG_DOWNLOAD_SUCCESS:
                    ToastUtils.showCenterToastRes(VideoDownloadAct.this, R.string.VideoDownloadAct_downloadvideo_success);
                    break;
                case VideoDownloadHelper.MSG_DOWNLOAD_FAILED:
                    statusView.setText(R.string.download_failed);
                    break;
                case VideoDownloadHelper.MSG_STATUS_CHANGED:
                    setViewByStatus();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initParams() {
        // initViews looks its views up in this layout, so the layout must be set before that
        // lookup.
        setContentView(R.layout.bm_video_download_activity);
    }

    @Override
    protected void initViews() {
        thumbView = (ImageView) findViewById(R.id.iv_video_thumb);
        lengthView = (TextView) findViewById(R.id.tv_video_length);
        statusView = (TextView) findViewById(R.id.tv_video_status);
        playButton = (Button) findViewById(R.id.btn_play);
        downloadButton = (Button) findViewById(R.id.btn_download);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        playButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // helper is assigned before handleIntent runs, so any callback made during that call can
        // already read the helper's fields.
        helper = new VideoDownloadHelper(this);
        helper.handleIntent(getIntent());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_play) {
            helper.playVideo(true);
        } else if (id == R.id.btn_download) {
            helper.onDownloadClick();
        }
    }

    @Override
    public void setTextVideoLength(String videoLength) {
        lengthView.setText(videoLength);
    }

    @Override
    public void loadImageViewThum(String videoThumb) {
        // A null or empty address leaves the current image in place.
        if (!TextUtils.isEmpty(videoThumb)) {
            ImageLoadHelper.displayImage(this, videoThumb, thumbView);
        }
    }

    @Override
    public void setViewByStatus() {
        if (helper == null) {
            return;
        }
        // The server status takes priority over the local download: "2" shows the failed text and
        // "1" the transcoding text even when a file exists. downloadState decides only when
        // neither applies.
        if ("2".equals(helper.videoStatus)) {
            statusView.setText(R.string.video_status_failed);
        } else if ("1".equals(helper.videoStatus)) {
            statusView.setText(R.string.video_status_transcoding);
        } else if (helper.downloadState == VideoDownloadHelper.STATUS_DOWNLOADED) {
            statusView.setText(R.string.video_status_downloaded);
        } else {
            statusView.setText(getString(R.string.downloading) + " " + helper.downloadProgress + "%");
        }
    }

    @Override
    public void downloadSendMsg(int what, int delay) {
        // delay is in milliseconds.
        handler.sendEmptyMessageDelayed(what, delay);
    }

    @Override
    public void showErrorToast(int type) {
        // Codes 1 to 3 pick their own message; any other code, 0 included, shows the
        // still-downloading toast.
        switch (type) {
            case 1:
                ToastUtils.showCenterToastRes(this, R.string.video_url_empty);
                break;
            case 2:
                ToastUtils.showCenterToastRes(this, R.string.video_status_failed);
                break;
            case 3:
                ToastUtils.showCenterToastRes(this, R.string.video_status_transcoding);
                break;
            default:
                ToastUtils.showCenterToastRes(this, R.string.video_still_downloading);
                break;
        }
    }

    @Override
    public void startVideoPlay(Intent intent) {
        intent.setClass(this, BabyVideoPlayActivity.class);
        ActivityLauncher.startActivity(this, intent);
    }

    @Override
    public void startVideoPlayOnLine(Intent intent) {
        intent.setClass(this, BabyVideoPlayActivity.class);
        ActivityLauncher.startActivity(this, intent);
        // Unlike startVideoPlay, online play also closes this screen, so going back from the
        // player does not return here.
        finish();
    }

    @Override
    public void setDownloadViewStatus() {
        downloadButton.setEnabled(helper == null || helper.isEnabled);
    }

    @Override
    public void responseTimelineDelete(MemoryBabyDeleteParseBean parseBean) {
        ToastUtils.showCenterToastRes(this, R.string.delete_success);
        finish();
    }

    @Override
    public void responseTimelineAdd() {
        ToastUtils.showCenterToastRes(this, R.string.video_added_to_lifetime);
    }

    @Override
    public void finishAct() {
        finish();
    }

    @Override
    public void fromTimealbumShow() {
        // Hidden only when from is 3 and no download was requested; every other case shows the
        // button.
        downloadButton.setVisibility(helper.downloadRequested || helper.from != 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending message, including delayed progress ticks that would
        // otherwise reach the views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
