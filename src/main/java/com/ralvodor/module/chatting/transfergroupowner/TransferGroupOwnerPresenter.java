/*
 * Connects the owner-transfer view to two sources. GroupChatSettingModel loads the members, and
 * GroupAssignApi sends the transfer. Both answer through callbacks that forward results to the
 * view. Load errors and server refusals are shown as toasts here rather than through the view.
 */
package com.ralvodor.module.chatting.transfergroupowner;

import android.content.Context;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.chatting.R;
import com.ralvodor.module.chatting.groupchatsetting.GroupChatSettingModel;
import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatMemberBean.MembersBean;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

import java.util.List;

/**
 *
 * 转让群主身份presenter
 * 
 */
public class TransferGroupOwnerPresenter implements
		TransferGroupOwnerContract.TransferGroupOwnerPresenterContract {

	private GroupChatSettingModel chatSettingApi;
	private GroupAssignApi groupAssignApi;
	private TransferGroupOwnerContract.TransferGroupOwnerView view;
	private Context context;

	public TransferGroupOwnerPresenter(Context context,
			TransferGroupOwnerContract.TransferGroupOwnerView view) {
		this.context = context;
		this.view = view;
		chatSettingApi = new GroupChatSettingModel(context);
		groupAssignApi = new GroupAssignApi();
	}

	/**
	 * 加载群成员
	 * 
	 * @param groupId
	 */
	@Override
	public void loadMembers(String groupId) {
		chatSettingApi.loadGroupMembers(groupId, new RequestCallback<List<MembersBean>>() {

			@Override
			public void onSuccess(List<MembersBean> list) {
				// A null list is ignored. Otherwise the whole list goes to the view, which then
				// removes the current owner.
				if (list != null) {
					view.showGroupMembers(list);
				}

			}

			@Override
			public void onProgress(float progress) {

			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				// Every load error shows the same network toast, whatever errorCode and message
				// arrive.
				ToastUtils.showCenterToastRes(context, R.string.network_unavailable);
			}
		});

	}

	@Override
	public void transferOwner(String groupId, String imid) {
		groupAssignApi.transferOwner(groupId, imid, new HttpCallback2() {

			@Override
			public void onSuccess(int statusCode, String content) {
				// The body is read as a BaseBean. errcode 0 means the transfer succeeded. Any
				// other code shows the server's errmsg and keeps the screen open. An unparsable
				// body, giving a null bean, shows nothing.
				BaseBean bean = GsonUtil.fromJson(content, BaseBean.class);
				if (bean != null) {
					if (bean.errcode == 0) {
						view.onTransferGroupOwnerSucess();// 转让群主身份成功操作
					} else {
						ToastUtils.showCenterToast(context, bean.errmsg);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				// A transport-level failure is reported through the view's generic failure
				// message.
				view.onTransferGroupOwnerFail();
			}
		});
	}
}
