/*
 * Member selection over a list passed in through the arguments instead of fetched from the model.
 * The same screen serves adding and removing: when INTENT_SELECT_TYPE is false the title switches
 * to the remove-member text.
 */
package com.ralvodor.module.contact.selectgroupmember.fragment.selectgroupmember;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.module.contact.R;
import com.ralvodor.module.contact.selectgroupmember.fragment.SelectMemberFragment;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;

import java.util.List;

public class SelectGroupMemberFragment extends SelectMemberFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A missing flag defaults to true and keeps the superclass title.
        if(!getArguments().getBoolean("INTENT_SELECT_TYPE", true)){
            contentLayout.titleTextView.setText(R.string.bm_contact_chat_group_remove_member);
        }

        return view;
    }

    @Override
    protected void loadMembers(RequestCallback callback) {
        // The list is whatever was stored under this key and is passed on unchanged, possibly
        // null; the callback runs at once, with no request.
        List<SelectGroupMemberViewBean> selectedBeans = (List<SelectGroupMemberViewBean>) getArguments().getSerializable("INTENT_SELECT_BEEN");

        if(null != callback){
            callback.onSuccess(selectedBeans);
        }
    }
}
