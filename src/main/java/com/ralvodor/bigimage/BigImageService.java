/*
 * Sends the viewer's network requests through the shared HttpClient and reports outcomes to
 * BigImagePresenter. Delete and add-picture requests share one ResponseCallback, which dispatches
 * on the string resource id used as the request key. File saves use a dedicated download callback.
 */
package com.ralvodor.bigimage;

import com.ralvodor.http.DownloadCallback;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.GsonUtil;

import java.io.File;

public class BigImageService {

    BigImagePresenter model;
    private HttpCallback callback;

    public BigImageService(BigImagePresenter presenter) {
        callback = new ResponseCallback();
        model = presenter;
    }

    /**
     * The reply arrives in ResponseCallback under the same resource id, and the presenter is
     * notified only when errcode is 0.
     */
    public void deleteLifetime(String memoryId) {
        RequestParams params = new RequestParams();
        params.addParam("id", memoryId);
        HttpClient.getInstance().request(R.string.teacher_lifetime_delete, params, callback);
    }

    /**
     * Despite its name, this downloads the resource identified by token into file. On success the
     * presenter receives that file; on failure it is asked to show warning code 3.
     */
    public void uploadFile(String token, final File file) {
        HttpClient.getInstance().download(token, file, new DownloadCallback() {

            @Override
            public void onDownloadProgress(int requestId, float process, long filesize) {
                // Download progress is only logged. Completion goes to the presenter with the
                // saved file.
                AppLogger.logWarn(String.format("action=%s,process=%s,filesize=%s", requestId, process, filesize));
            }

            @Override
            public void onSuccess(int requestId, String response) {
                model.onSaveComplete(file);
            }

            @Override
            public void onFailure(int requestId, Throwable throwable) {
                model.showWarningToast(3);
            }
        });
    }

    /**
     * The picture id is sent under "url". Width and height are added as integer values rather than
     * strings.
     */
    public void addLifetimePic(int w, int h, String picId, String rid, String rtype) {
        RequestParams params = new RequestParams();
        params.addParam("url", picId);
        params.addParam("rid", rid);
        params.addParam("rtype", rtype);
        params.addParamValue("width", Integer.valueOf(w));
        params.addParamValue("height", Integer.valueOf(h));
        HttpClient.getInstance().request(R.string.teacher_lifetime_pic_add, params, callback);
    }

    private class ResponseCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int requestId, String response) {
            switch (requestId) {
                case R.string.teacher_lifetime_delete:
                    MemoryBabyDeleteParseBean parseBean = GsonUtil.fromJson(response, MemoryBabyDeleteParseBean.class);
                    if (parseBean == null) {
                        return;
                    }

                    if (parseBean.errcode == 0) {
                        model.onLifetimeDeleted(parseBean);
                    }
                    break;
                case R.string.teacher_lifetime_pic_add:
                    BaseBean bean = GsonUtil.fromJson(response, BaseBean.class);
                    if (bean != null && bean.errcode == 0) {
                        model.addToLifetime();
                    }
                default:
                    break;
            }
            DialogUtil.dismissProgressDialog();
        }

        @Override
        public void onFailure(int requestId, Throwable throwable) {
            // Failures only dismiss the progress dialog. The presenter is not told.
            DialogUtil.dismissProgressDialog();
        }
    }

}
