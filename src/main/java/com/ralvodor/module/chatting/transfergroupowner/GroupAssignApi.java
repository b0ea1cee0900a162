/*
 * Sends the group-owner transfer request. transferOwner packs the group id and the next owner's
 * imid into request params, then hands them to the shared HttpClient together with the caller's
 * callback.
 */
package com.ralvodor.module.chatting.transfergroupowner;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.chatting.R;

/**
 * 群主转让
 * 
 */
public class GroupAssignApi implements TransferGroupOwnerContract.TransferOwnerApi {

	/**
	 * 转让群主身份
	 * @param groupId
	 * 群id
	 * @param imid
	 * 转给下一位群主对应imid
	 */
	@Override
	public void transferOwner(String groupId, String imid, HttpCallback callback) {
		RequestParams params = new RequestParams();
		params.setActivityShowLoading(null, false);
		params.addParam("groupid", groupId);
		params.addParam("imid", imid);
		// The endpoint is looked up by string resource, and the response is delivered to the
		// caller's callback.
		HttpClient.getInstance().request(R.string.bm_chat_group_assign, params, callback);
	}
}
