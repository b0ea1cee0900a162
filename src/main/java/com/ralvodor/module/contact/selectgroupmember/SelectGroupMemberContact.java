/*
 * Groups the contracts for group-member selection. The Model interface declares the network and
 * data calls made by the selection activity and its pages: avatar upload, group creation and
 * fetching kindergarten, class, employee and contact lists. Results come back through callbacks
 * rather than return values. The two nested callback and listener interfaces declare no methods.
 */
package com.ralvodor.module.contact.selectgroupmember;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;

import java.io.Serializable;
import java.util.List;

public class SelectGroupMemberContact {

    public interface SelectionCallback {
    }

    public interface SelectionListener {
    }

    /**
     * Extends Serializable, so a Model instance can be stored in a Bundle or Intent extra.
     * Implementations must keep their fields serializable for that to work.
     */
    public interface Model extends Serializable {

        /**
         * 请求上传头像的Url链接
         *
         * @param file
         * @param callback
         */
        void fetchAvatarUrl(String file, RequestCallback<String> callback);

        /**
         * 请求创建群聊
         * @param imids
         * @param avatarUrl
         * @param callback
         */
        void createGroupChat(List<String> imids, String avatarUrl, HttpCallback callback);

        /**
         * 获取园所列表
         */
        void fetchKindergartenList(boolean addAllChildrenMember,
                                   RequestCallback<List> callback);

        /**
         * 获取班级列表
         */
        void fetchClassList(int kindergartenId, HttpCallback callback);

        /**
         * 获取班级成员
         */
        void fetchClassMemberList(int kindergartenId,
                                  int checkinId,
                                  RequestCallback<List<SelectGroupMemberViewBean>> callback);

        /**
         * 获取员工列表
         */
        void fetchEmployeeList(boolean checkable,
                               int kindergartenId,
                               RequestCallback<List<SelectGroupMemberViewBean>> callback);

        /**
         * 获取通讯录列表
         */
        void fetchContactList(RequestCallback<List<ChatUser>> callback);
    }

}
