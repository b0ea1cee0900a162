package com.ralvodor.module.chatting.transfergroupowner;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatMemberBean.MembersBean;
import com.ralvodor.view.dialog.DialogBtnClickListener;

import java.util.List;

public class TransferGroupOwnerContract {

	/**
	 * loadMembers receives the group id. transferOwner's first parameter is also passed through as
	 * the group id, despite its name.
	 */
	interface TransferGroupOwnerPresenterContract {

		/**
		 * 获取群成员请求接口
		 * 
		 * @param groupId
		 */
		void loadMembers(String groupId);

		/**
		 * 转让群主身份
		 * @param userId
		 * @param imid
		 */
		void transferOwner(String userId, String imid);
	}

	interface TransferGroupOwnerView {

		/**
		 * 显示群成员列表
		 */
		void showGroupMembers(List<MembersBean> list);

		/**
		 * 显示弹窗
		 * 
		 * @param content
		 *            内容
		 * @param listener
		 *            点击监听
		 */
		void showPopDialog(CharSequence title, CharSequence content,
				DialogBtnClickListener listener);

		/**
		 * 转让群主身份成功操作
		 */
		void onTransferGroupOwnerSucess();

		/**
		 * 转让群主身份失败操作
		 */
		void onTransferGroupOwnerFail();
	}
	
	/**
	 * This is the network boundary for the ownership change. Implementations report through the
	 * raw HttpCallback.
	 */
	interface TransferOwnerApi {

		/**
		 * 转让群主身份
		 * @param groupId
		 * 群id
		 * @param imid
		 * 转给下一位群主对应imid
		 */
		void transferOwner(String groupId, String imid, HttpCallback callback);
	}
}
