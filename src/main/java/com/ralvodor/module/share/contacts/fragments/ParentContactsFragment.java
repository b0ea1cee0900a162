/*
 * Fills the base contact list with the parent list for the kindergarten and class passed to
 * newInstance. A refresh uses the repository cache keyed by those ids; a plain load always asks
 * the server.
 */
package com.ralvodor.module.share.contacts.fragments;

import android.os.Bundle;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.module.share.contacts.ContactsRepository;
import com.ralvodor.sharelibrary.base.RequestCallback;

import java.util.List;

public class ParentContactsFragment extends BaseContactsFragment {
    private ContactsRepository repository = new ContactsRepository();

    public static ParentContactsFragment newInstance(String kid, String classid) {
        ParentContactsFragment fragment = new ParentContactsFragment();
        Bundle args = new Bundle();
        args.putString("kindergartenid", kid);
        args.putString("classid", classid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadData(boolean isRefresh, RequestCallback<List<ChatUser>> callback) {
        // The base loadData does nothing, so this call has no effect on the result.
        super.loadData(isRefresh, callback);
        // Both ids are read on every call, so the fragment needs arguments as set by newInstance;
        // getArguments is used without a null check.
        Bundle arguments = this.getArguments();
        String kindergartenid = arguments.getString("kindergartenid");
        String classid = arguments.getString("classid");
        if (isRefresh) {
            this.repository.loadParentContacts(this.getContext(), kindergartenid, classid, callback);
        } else {
            this.repository.fetchParentList(this.getContext(), kindergartenid, classid, callback);
        }
    }

    @Override
    public CharSequence getSectionTitle() {
        return "家长";
    }

    @Override
    protected String getEmptyText() {
        return "暂无家长联系人";
    }
}
