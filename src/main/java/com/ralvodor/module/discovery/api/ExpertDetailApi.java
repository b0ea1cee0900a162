/*
 * Requests one page of an expert's personal home and reports the parsed ExpertPersonalHomeBean to
 * an ExpertDetailView. loadExpertDetail sends the request under a string resource id. The private
 * handler matches that id and either parses the response or, on failure, reports false with null.
 * Other ids are ignored.
 */
package com.ralvodor.module.discovery.api;

import com.ralvodor.bean.ExpertPersonalHomeBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

public class ExpertDetailApi {
    private ExpertDetailView view;
    private HttpCallback2 callback = new ExpertDetailResponseHandler();

    public ExpertDetailApi(ExpertDetailView view) {
        this.view = view;
    }

    public void loadExpertDetail(boolean needCache, int expertid, int page, int pageSize) {
        RequestParams params = new RequestParams();
        params.setLoadCache(needCache);
        params.addParam("page", "" + page);
        // The expert id is added as an int through addParamValue, while the paging values are
        // first turned into strings, so page 1 becomes "1".
        params.addParamValue("expertid", expertid);
        params.addParam("page_size", "" + pageSize);

        HttpClient.getInstance().request(R.string.api_teacher_discover_expert_detail,
                params,
                callback);
    }

    private class ExpertDetailResponseHandler extends HttpCallback2 {
        @Override
        public void onSuccess(int what, String response) {
            switch (what) {
                case R.string.api_teacher_discover_expert_detail: {
                    ExpertPersonalHomeBean data = GsonUtil.fromJson(response, ExpertPersonalHomeBean.class);
                    view.onExpertDetailLoaded(true, data);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onFailure(int what, Throwable throwable) {
            switch (what) {
                case R.string.api_teacher_discover_expert_detail: {
                    // The failure reason is dropped; only the false flag reaches the view.
                    view.onExpertDetailLoaded(false, null);
                    break;
                }
                default:
                    break;
            }
        }
    }

}
