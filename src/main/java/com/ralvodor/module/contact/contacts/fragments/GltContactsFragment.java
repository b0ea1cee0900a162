/*
 * Contact tab whose data comes from ContactsRepository's glt lists: update true calls loadGlts and
 * false calls fetchGlts, both forwarding the base callback unchanged. newInstance stores
 * kindergartenid and classid as arguments, but fetchContacts here does not read them.
 */
package com.ralvodor.module.contact.contacts.fragments;

import android.os.Bundle;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.module.contact.contacts.ContactsRepository;
import com.ralvodor.sharelibrary.base.RequestCallback;

import java.util.List;

public class GltContactsFragment extends BaseContactsFragment {
    private ContactsRepository repository = new ContactsRepository();

    public static GltContactsFragment newInstance(String kgid, String classid) {
        GltContactsFragment f = new GltContactsFragment();
        Bundle arg = new Bundle();
        arg.putString("kindergartenid", kgid);
        arg.putString("classid", classid);
        f.setArguments(arg);
        return f;
    }

    @Override
    protected void fetchContacts(boolean update, RequestCallback<List<ChatUser>> callback) {
        if (update) {
            repository.loadGlts(getContext(), callback);
        } else {
            repository.fetchGlts(getContext(), callback);
        }
    }

    @Override
    public CharSequence getTitle() {
        // Fixed strings used as the tab title and as the empty-state hint.
        return "督导";
    }

    @Override
    protected String getEmptyHint() {
        return "暂无督导联系人";
    }
}
