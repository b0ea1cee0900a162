/*
 * Contact tab for the parents list. It reads kindergartenid and classid from the arguments set by
 * newInstance and passes them to ContactsRepository, calling loadParents when update is true and
 * fetchParents otherwise. The base callback is forwarded unchanged, so results go straight to
 * showContacts.
 */
package com.ralvodor.module.contact.contacts.fragments;

import android.os.Bundle;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.module.contact.contacts.ContactsRepository;
import com.ralvodor.sharelibrary.base.RequestCallback;

import java.util.List;

public class ParentContactsFragment extends BaseContactsFragment {
    private ContactsRepository repository = new ContactsRepository();

    public static ParentContactsFragment newInstance(String kgid, String classid) {
        ParentContactsFragment f = new ParentContactsFragment();
        Bundle arg = new Bundle();
        arg.putString("kindergartenid", kgid);
        arg.putString("classid", classid);
        f.setArguments(arg);
        return f;
    }

    @Override
    protected void fetchContacts(boolean update, RequestCallback<List<ChatUser>> callback) {
        // The base implementation has an empty body, so this call does nothing.
        super.fetchContacts(update, callback);
        // Requires arguments, which newInstance sets; a fragment built any other way has null
        // here.
        Bundle arg = getArguments();
        String kgid = arg.getString("kindergartenid");
        String classid = arg.getString("classid");
        if (update) {
            repository.loadParents(getContext(), kgid, classid, callback);
        } else {
            repository.fetchParents(getContext(), kgid, classid, callback);
        }
    }

    @Override
    public CharSequence getTitle() {
        return "\u5bb6\u957F";
    }

    @Override
    protected String getEmptyHint() {
        return "\u6682\u65E0\u5BB6\u957F\u8054\u7CFB\u4EBA";
    }
}
