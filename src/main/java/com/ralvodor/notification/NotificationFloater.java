/*
 * Fetches, for one class, the count of unacknowledged notices and the notice to float on screen,
 * and hands the result to a RequestCallback as a NotificationFloatBean. The response JSON is
 * parsed into the nested Data shape and copied field by field. Only the success callback is
 * implemented, so the caller hears nothing when a request fails.
 */
package com.ralvodor.notification;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.bean.notification.NotificationFloatBean;
import com.ralvodor.util.GsonUtil;

import java.io.Serializable;

public class NotificationFloater {

    /**
     * Sends only classId. The endpoint is named by a string resource id that HttpClient resolves.
     */
    public void fetchFloat(int classId, final RequestCallback<NotificationFloatBean> callback) {
        final RequestParams params = new RequestParams();
        params.setActivityShowLoading(null, false);
        params.addParamValue("classId", classId);

        HttpClient.getInstance().request(R.string.notify_teacher_noack_survey, params, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String result) {
                final Data data = GsonUtil.fromJson(result, Data.class);
                NotificationFloatBean bean = new NotificationFloatBean();
                // If data or notify is missing, the exception stops the copying at that point, and
                // the bean keeps only the fields already set. For example, a response with
                // noAckNum 3 but no notify yields noAckNum 3 with null title, content, url and
                // icon and id 0.
                try {
                    bean.noAckNum = data.data.noAckNum;
                    bean.id = data.data.notify.id;
                    bean.title = data.data.notify.title;
                    bean.content = data.data.notify.content;
                    bean.url = data.data.notify.url;
                    bean.icon = data.data.notify.icon;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On every successful response the callback gets a bean, even if parsing filled
                // none of its fields.
                if (callback != null) {
                    callback.onSuccess(bean);
                }
            }
        });
    }

    /**
     * Mirrors the response layout: data holds noAckNum and a notify object with title, content,
     * url, id and icon.
     */
    class Data extends BaseBean implements Serializable {

        public DataBean data;

        class DataBean implements Serializable {

            public int noAckNum;
            public NotifyBean notify;

            public class NotifyBean {
                public String title;
                public String content;
                public String url;
                public int id;
                public String icon;
            }
        }

    }

}
