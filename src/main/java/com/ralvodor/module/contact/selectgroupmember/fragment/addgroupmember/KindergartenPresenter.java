/*
 * Narrows GroupMemberPresenter so that start loads only the kindergarten tree and never fetches
 * chat contacts, leaving the contacts list empty.
 */
package com.ralvodor.module.contact.selectgroupmember.fragment.addgroupmember;

import android.content.Context;

import com.ralvodor.module.contact.selectgroupmember.SelectGroupMemberContact;

/**
 * 查看幼儿园成员
 */

public class KindergartenPresenter extends GroupMemberPresenter {

    public KindergartenPresenter(Context context, AddMemberContract.ViewCallback view, SelectGroupMemberContact.Model model) {
        super(context, view, model);
    }

    @Override
    public void start() {

        loadKindergartens();
    }
}
