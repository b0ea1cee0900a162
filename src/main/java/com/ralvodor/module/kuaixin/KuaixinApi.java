/*
 * Builds the HTTP requests for the kuaixin screens through the shared HttpClient singleton:
 * loading templates for a kindergarten id, publishing a filled KuaixinPublishBean, and forming a
 * share link. The first two put their values in a RequestParams and report back through the
 * caller's HttpCallback. getShareUrl only formats a string and sends nothing.
 */
package com.ralvodor.module.kuaixin;

import android.content.Context;

import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.teacher.R;

public class KuaixinApi {
    //    获取快信模板列表
    public void loadTemplates(Context context, String kid, HttpCallback callback){
        RequestParams params = new RequestParams();
        params.addParam("kid", kid);
        String api = HttpClient.getInstance().getServerUrl("SERVER_API3");
        // The path comes from the resource id, joined to the SERVER_API3 base. The same resource
        // id is passed back as the request id so callbacks can tell this request apart.
        HttpClient.getInstance().request(api, R.string.homelandapp_timeline_templatelist, params, callback);
    }

    /**
     * Sends every publish field as a request value, including the counts, cover and cover size
     * that the edit presenter fills in. Unlike loadTemplates, it uses the request overload that
     * takes no base URL.
     */
    public void publish(KuaixinPublishBean publishBean, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.addParamValue("checkinIds", publishBean.checkinIds);
        params.addParamValue("title", publishBean.title);
        params.addParamValue("content", publishBean.content);
        params.addParamValue("templateId", publishBean.templateId);
        params.addParamValue("imageCount", publishBean.imageCount);
        params.addParamValue("videoCount", publishBean.videoCount);
        params.addParamValue("cover", publishBean.cover);
        params.addParamValue("coverPicSize", publishBean.coverPicSize);
        params.addParamValue("groupId", publishBean.groupId);
        params.addParamValue("image", publishBean.kuaixinImage);
        HttpClient.getInstance().request(R.string.homelandapp_timeline_publish, params, callback);
    }

    public String getShareUrl(Context context, String kid, String timelineid) {
        String api = HttpClient.getInstance().getServerUrl("SERVER_API3");
        // Base, share path and id are joined with no separator added, so base "B", path "P" and
        // timeline id "42" give "BP?timelineId=42".
        String urlFormat = "%s%s?timelineId=%s";
        String url = String.format(urlFormat, api, context.getString(R.string.h5_homeland_timeline_share), timelineid);
        return url;
    }
}
