/*
 * Pairs the contacts screen view with its presenter. The view provides a slot for the list
 * adapter, toasts and a context, and the presenter receives every click and load request from the
 * list rows and the title bar.
 */
package com.ralvodor.homepage.contacts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvodor.homepage.contacts.bean.ContactsParentBean;
import com.ralvodor.homepage.contacts.bean.ContactsParseBean;
import com.ralvodor.sharelibrary.todomvp.BasePresenter;
import com.ralvodor.sharelibrary.todomvp.BaseView;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;

public interface ContactsContract2 {

    /**
     * Implemented by ContactsView; the presenter uses getContext to build intents and to size its
     * spacer rows.
     */
    interface View2 extends BaseView<Presenter> {

        /**
         * Receives the tree adapter that the presenter builds in start.
         */
        void setAdapter(RecyclerView.Adapter adapter);

        void showToast(String content);

        Context getContext();

    }

    /**
     * Implemented by ContactsPresenter, whose start is called when the view binds it and which
     * begins both loads.
     */
    interface Presenter extends BasePresenter {
        /**
         * 找人
         */
        void onFindPeopleClick();

        /**
         * 新建联系人
         */
        void onAddContactClick();

        /**
         * 打开群聊
         */
        void openGroupChatList();

        /**
         * 打开通知
         */
        void openNotifications();

        /**
         * 打开服务号
         */
        void openServiceAccounts();

        /**
         * 加载聊天用户列表
         */
        void loadChatUsers();

        /**
         * 加载园所列表
         */
        void loadKindergartens();

        void onFooterClick();

        void onHeaderClick();

        void onDetach();

        /**
         * 选择了老师联系人的某个组成员
         */
        void onGroupMemberSelected(SelectGroupMemberViewBean viewBean);

        /**
         * 打开幼儿园管理界面
         */
        void openKindergartenManagement(ContactsParseBean.KindergartensBean ksb);

        /**
         * 打开员工列表
         */
        void openEmployeeList(ContactsParseBean.KindergartensBean ksb);

        /**
         * 打开班级列表页
         */
        void openClassList(ContactsParseBean.KindergartensBean ksb);

        /**
         * 选择了某班
         */
        void onParentClassSelected(ContactsParentBean.KindergartensBean ksb, ContactsParentBean.KindergartensBean.CheckinsBean cb);

        /**
         * This overload takes the ContactsParseBean types that loadKindergartens produces; the
         * other takes ContactsParentBean types.
         */
        void onParentClassSelected(ContactsParseBean.KindergartensBean ksb, ContactsParseBean.CheckinsBean cb);

        /**
         * 打开创建幼儿园页面
         */
        void openCreateKindergarten();

        /**
         * 点击标题栏右侧按钮，弹出菜单
         */
        void showPopupMenu2(View view);

        /**
         * 查看聊天好友信息
         *
         * @param nick     姓名
         * @param memberId id
         */
        void openUserInfo(long memberId, String nick);
    }
}
