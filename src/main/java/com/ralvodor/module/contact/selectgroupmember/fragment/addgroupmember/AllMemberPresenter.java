/*
 * Uses GroupMemberPresenter unchanged, so start loads both the kindergarten tree and the chat
 * contact list.
 */
package com.ralvodor.module.contact.selectgroupmember.fragment.addgroupmember;

import android.content.Context;

import com.ralvodor.module.contact.selectgroupmember.SelectGroupMemberContact;

public class AllMemberPresenter extends GroupMemberPresenter {

    public AllMemberPresenter(Context context, AddMemberContract.ViewCallback view, SelectGroupMemberContact.Model model) {
        super(context, view, model);
    }

}
