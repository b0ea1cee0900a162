/*
 * Sends live-play requests through the shared HTTP client with the loading indicator off: fetching
 * a programme's detail, polling play data and comments after a given comment id, and posting a
 * comment or flower. Only the detail request parses its reply itself; the other two pass the
 * caller's callback straight to the client. The time of the last flower is kept per instance.
 */
package com.ralvodor.sharelibrary.bean.live;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.livestream.LivePlayService;
import com.ralvodor.util.GsonUtil;

public class LivePlayRepository implements LivePlayService {

  /**
   * Epoch milliseconds of the last flower accepted; 0 lets the first one through.
   */
  long lastFlowerTime = 0;

  @Override
  public void loadProgramme(String programmeId, RequestCallback<LivePlayInfoBean.DataBean.ProgrammeBean> callback) {
    RequestParams params = new RequestParams();
    params.setActivityShowLoading(null, false);
    params.addParam("programmeId", programmeId);

    HttpClient.getInstance().request(R.string.api_plus_live_detail, params, new HttpCallback2() {
      @Override
      public void onSuccess(int statusCode, String content) {
        LivePlayInfoBean bean = GsonUtil.fromJson(content, LivePlayInfoBean.class);
        // An unparseable reply, a failure flag or a missing programme all reach onError(-1, "").
        if (bean == null || !bean.isSuccess() || bean.data == null || bean.data.programme == null) {
          if (callback != null) {
            callback.onError(-1, "");
          }
          return;
        }
        if (callback != null) {
          // Copies the outer share link onto the programme, since the programme is all the
          // callback receives.
          bean.data.programme.shareUrl = bean.data.shareUrl;
          callback.onSuccess(bean.data.programme);
        }
      }
    });
  }

  @Override
  public void reportPlayProgress(String programmeId, long commentId, int pageSize, HttpCallback callback) {
    RequestParams params = new RequestParams();
    params.setActivityShowLoading(null, false);
    params.addParam("programmeId", programmeId);
    params.addParamValue("lastCommentId", commentId);
    params.addParamValue("pageSize", pageSize);
    HttpClient.getInstance().request(R.string.api_plus_live_realtime_data, params, callback);
  }

  @Override
  public void reportWatchState(boolean isFlower, String programmeId, String content, HttpCallback callback) {
    // a flower may be sent at most once a minute
    if (isFlower) {
      long current = System.currentTimeMillis();
      // Drops a flower within 60 000 ms of the last one, with no callback; e.g. last 100 000, now
      // 150 000 gives 90 000 < 100 000. The time is stored before sending, so a failed send still
      // counts.
      if (current - 60 * 1000 < lastFlowerTime) {
        return;
      }
      lastFlowerTime = current;
    }
    RequestParams params = new RequestParams();
    params.setAllowDnspod(false);
    params.setActivityShowLoading(null, false);
    params.addParam("programmeId", programmeId);
    params.addParam("content", content);
    params.addParamValue("isFlower", isFlower ? 1 : 0);
    HttpClient.getInstance().request(R.string.api_plus_live_comment_add, params, callback);
  }
}
