/*
 * Member selection over the staff of one kindergarten, loading the employee list for the
 * kindergarten id taken from the arguments.
 */
package com.ralvodor.module.contact.selectgroupmember.fragment.selectemploymember;

import com.ralvodor.module.contact.selectgroupmember.fragment.SelectMemberFragment;
import com.ralvodor.sharelibrary.base.RequestCallback;

public class SelectEmployMemberFragment extends SelectMemberFragment {

    private int kindergardenId;

    @Override
    protected void loadMembers(RequestCallback callback) {

        // Read on each load rather than at view creation; a missing key yields 0.
        kindergardenId = getArguments().getInt("INTENT_KINDERGARDEN_ID");

        model.fetchEmployeeList(true, kindergardenId, callback);
    }
}
