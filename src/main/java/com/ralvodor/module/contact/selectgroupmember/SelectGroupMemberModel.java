/*
 * Provides the shared group-creation request for selection models. Everything else in the Model
 * contract is left to concrete subclasses.
 */
package com.ralvodor.module.contact.selectgroupmember;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.contact.R;

import java.util.List;

public abstract class SelectGroupMemberModel implements SelectGroupMemberContact.Model {
    @Override
    public void createGroupChat(List<String> imids, String avatarUrl, HttpCallback callback) {
        // Joins imids with commas, then drops the trailing comma: ["a","b","c"] gives "a,b,c".
        // createGroup only calls this with at least two imids.
        StringBuilder stringBuilder = new StringBuilder();
        for (String imid : imids) {
            stringBuilder.append(imid).append(",");
        }
        //http请求
        RequestParams params = new RequestParams();
        params.setHandleResult(false);
        params.addParamValue("imids", stringBuilder.substring(0, stringBuilder.length() - 1));
        params.addParam("avatar", avatarUrl);
        // The endpoint is identified by a string resource. The raw response goes to the callback
        // for the caller to parse.
        HttpClient.getInstance().request(R.string.bm_chat_group_create, params, callback);
    }
}
