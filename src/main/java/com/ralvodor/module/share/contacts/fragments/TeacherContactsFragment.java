/*
 * Fills the base contact list with the teacher list for the kindergarten and class in its
 * arguments. It puts the secretary user from BlacklistUtils at the top of every successful result
 * before passing it to the base fragment.
 */
package com.ralvodor.module.share.contacts.fragments;

import android.os.Bundle;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.message.BlacklistUtils;
import com.ralvodor.module.share.contacts.ContactsRepository;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.base.SimpleRequestCallback;

import java.util.List;

public class TeacherContactsFragment extends BaseContactsFragment {
    private ContactsRepository repository = new ContactsRepository();

    public static TeacherContactsFragment newInstance(String kid, String classid) {
        TeacherContactsFragment fragment = new TeacherContactsFragment();
        Bundle args = new Bundle();
        args.putString("kindergartenid", kid);
        args.putString("classid", classid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadData(final boolean isRefresh, final RequestCallback<List<ChatUser>> callback) {
        super.loadData(isRefresh, callback);
        Bundle arguments = this.getArguments();
        String kindergartenid = arguments.getString("kindergartenid");
        String classid = arguments.getString("classid");

        //加载数据，如果成功，需要在头部追加班级管家
        SimpleRequestCallback<List<ChatUser>> proxy = new SimpleRequestCallback<List<ChatUser>>() {

            @Override
            public void onSuccess(List<ChatUser> members) {
                // Each load delivers a newly built list, so inserting at index 0 never stacks
                // secretaries across reloads. The secretary row sits ahead of the sorted teachers.
                // A null list or a missing secretary passes through unchanged.
                ChatUser chatUser = BlacklistUtils.getSecretaryUser(TeacherContactsFragment.this.getContext());
                if (members != null && chatUser != null) {
                    members.add(0,chatUser);
                }
                if (null != callback) {
                    callback.onSuccess(members);
                }
            }

            @Override
            public void onError(int code, String message) {
                // Errors pass straight through with their code and message.
                if (null != callback) {
                    callback.onError(code, message);
                }
            }
        };

        // A refresh reads the repository cache first, while a plain load always goes to the
        // server; both report through the proxy.
        if (isRefresh) {
            this.repository.loadTeacherContacts(this.getContext(), kindergartenid, classid, proxy);
        } else {
            this.repository.fetchTeacherList(this.getContext(), kindergartenid, classid, proxy);
        }
    }

    @Override
    public CharSequence getSectionTitle() {
        return "老师";
    }

    @Override
    protected String getEmptyText() {
        return "暂无老师联系人";
    }
}
