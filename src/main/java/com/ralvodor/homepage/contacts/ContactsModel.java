/*
 * Issues the kindergarten list request through the shared HttpClient and leaves parsing of the
 * response to the caller's callback.
 */
package com.ralvodor.homepage.contacts;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.teacher.R;

public class ContactsModel {
    /**
     * 请求园所列表
     */
    public void requestKindergartenList(HttpCallback callback){
        RequestParams params=new RequestParams();
        HttpClient.getInstance().request(R.string.teacher_contacts_kindergarten_list,params,callback);
    }
}
