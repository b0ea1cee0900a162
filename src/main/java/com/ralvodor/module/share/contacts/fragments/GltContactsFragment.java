/*
 * Fills the base contact list with the DUDAO list. A refresh goes through the repository's cache
 * and fetches only on a miss, while a plain load always fetches. The kindergarten and class ids
 * stored by newInstance are not read by this class.
 */
package com.ralvodor.module.share.contacts.fragments;

import android.os.Bundle;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.module.share.contacts.ContactsRepository;
import com.ralvodor.sharelibrary.base.RequestCallback;

import java.util.List;

public class GltContactsFragment extends BaseContactsFragment {
    /**
     * One repository per fragment, so its cache lasts only as long as this fragment instance.
     */
    private ContactsRepository repository = new ContactsRepository();

    public static GltContactsFragment newInstance(String kid, String classid) {
        GltContactsFragment fragment = new GltContactsFragment();
        Bundle args = new Bundle();
        args.putString("kindergartenid", kid);
        args.putString("classid", classid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadData(boolean isRefresh, RequestCallback<List<ChatUser>> callback) {
        if (isRefresh) {
            this.repository.loadDudaoContacts(this.getContext(), callback);
        } else {
            this.repository.fetchDudaoList(this.getContext(), callback);
        }
    }



    @Override
    public CharSequence getSectionTitle() {
        return "督导";
    }

    @Override
    protected String getEmptyText() {
        return "暂无督导联系人";
    }
}
