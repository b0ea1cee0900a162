/*
 * Contact tab for the teachers list, fetched with kindergartenid and classid from the arguments,
 * using loadTeachers when update is true and fetchTeachers otherwise. Instead of passing the base
 * callback straight through, it wraps it so that on success the user from
 * BlacklistUtils.getSecretaryUser is inserted at the top of the list before forwarding. The base
 * class then leaves that isSecretary row out of the letter index and gives it no header, and
 * errors pass through unchanged.
 */
package com.ralvodor.module.contact.contacts.fragments;

import android.os.Bundle;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.message.BlacklistUtils;
import com.ralvodor.module.contact.contacts.ContactsRepository;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.base.SimpleRequestCallback;

import java.util.List;

public class TeacherContactsFragment extends BaseContactsFragment {
    private ContactsRepository repository = new ContactsRepository();

    public static TeacherContactsFragment newInstance(String kgid, String classid) {
        TeacherContactsFragment f = new TeacherContactsFragment();
        Bundle arg = new Bundle();
        arg.putString("kindergartenid", kgid);
        arg.putString("classid", classid);
        f.setArguments(arg);
        return f;
    }

    @Override
    protected void fetchContacts(boolean update, final RequestCallback<List<ChatUser>> callback) {
        super.fetchContacts(update, callback);
        Bundle arg = getArguments();
        String kgid = arg.getString("kindergartenid");
        String classid = arg.getString("classid");

        // Wrapper callback: it edits the list before handing it on, and passes errors through with
        // the same code and message.
        SimpleRequestCallback<List<ChatUser>> cb = new SimpleRequestCallback<List<ChatUser>>() {
            @Override
            public void onSuccess(List<ChatUser> t) {
                // The extra user goes in at index 0 only when both the list and the user are
                // non-null, so a null result is forwarded as null and the base class shows the
                // empty hint.
                ChatUser contact = BlacklistUtils.getSecretaryUser(TeacherContactsFragment.this.getContext());
                if (t != null && contact != null) {
                    t.add(0, contact);
                }

                if (callback != null) {
                    callback.onSuccess(t);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        };
        if (update) {
            repository.loadTeachers(getContext(), kgid, classid, cb);
        } else {
            repository.fetchTeachers(getContext(), kgid, classid, cb);
        }
    }

    @Override
    public CharSequence getTitle() {
        // Fixed strings used as the tab title and as the empty-state hint.
        return "\u8001\u5E08";
    }

    @Override
    protected String getEmptyHint() {
        return "\u6682\u65E0\u8001\u5E08\u8054\u7CFB\u4EBA";
    }
}
