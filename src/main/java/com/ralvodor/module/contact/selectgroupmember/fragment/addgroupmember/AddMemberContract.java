/*
 * Groups the view-callback and presenter interfaces through which AddGroupMemberFragment and
 * GroupMemberPresenter talk to each other.
 */
package com.ralvodor.module.contact.selectgroupmember.fragment.addgroupmember;

import com.ralvodor.homepage.contacts.item.ActionItem;
import com.ralvodor.sharelibrary.tree.item.TreeItem;

import java.util.List;

public class AddMemberContract {

    interface Marker {
    }

    interface ViewCallback {
        /**
         * Receives the whole flattened list to show, with groups placed before contacts.
         */
        void onTreeLoaded(List<TreeItem> items);


        /**
         * Called when a contact row is tapped.
         */
        void onContactSelected(ActionItem item);
    }

    interface Presenter {

        /**
         * 联系人更新
         *
         * @param contacts 联系人列表
         */
        void setContacts(List<TreeItem> contacts);

        /**
         * 依赖的参数初始化
         *
         * @param objects 参数值
         */
        void setArguments(Object... objects);

        /**
         * 班级更新
         *
         * @param groups 班级列表
         */
        void setGroups(List<TreeItem> groups);

        /**
         * 刷新数据
         */
        void start();

        /**
         * 重新组合并显示
         */
        void mergeAndShow();

    }
}
