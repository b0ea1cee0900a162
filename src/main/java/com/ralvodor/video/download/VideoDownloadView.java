/*
 * Screen-side callbacks the download helper drives: video length and thumbnail, view refreshes
 * from its state, message codes through downloadSendMsg, numbered error toasts, and local or
 * online playback; implementations must also be a Context.
 */
package com.ralvodor.video.download;

import android.content.Intent;

import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;

public interface VideoDownloadView {

    void setTextVideoLength(String video_length);

    void loadImageViewThum(String video_thum);

    void setViewByStatus();

    void downloadSendMsg(int what, int delay);

    void showErrorToast(int type);

    void startVideoPlay(Intent intent);

    void startVideoPlayOnLine(Intent intent);

    void setDownloadViewStatus();

    void responseTimelineDelete(MemoryBabyDeleteParseBean parseBean);

    void responseTimelineAdd();

    void finishAct();

    void fromTimealbumShow();
}
