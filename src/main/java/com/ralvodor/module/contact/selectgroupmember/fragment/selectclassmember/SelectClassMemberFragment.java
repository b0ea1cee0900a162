/*
 * Member-selection screen for a single class, built on the shared member list from
 * SelectMemberFragment. It reads the kindergarten and class identifiers from its arguments and
 * adds a grey header above the list naming the kindergarten and class. Its loadMembers override
 * requests that class's members using the kindergarten id and the class check-in id.
 */
package com.ralvodor.module.contact.selectgroupmember.fragment.selectclassmember;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.module.contact.R;
import com.ralvodor.module.contact.selectgroupmember.fragment.SelectMemberFragment;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.util.DensityUtil;

public class SelectClassMemberFragment extends SelectMemberFragment {

    private String className;
    private int checkinId;
    private int kindergardenId;
    private String kindergardenName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Arguments are read before super.onCreateView so the ids are already set if the
        // superclass loads members while building the view; Bundle.getInt yields 0 for a missing
        // key.
        checkinId = getArguments().getInt("INTENT_CHECKIN_ID");
        className = getArguments().getString("INTENT_CLASS_NAME");
        kindergardenId = getArguments().getInt("INTENT_KINDERGARDEN_ID");
        kindergardenName = getArguments().getString("INTENT_KINDERGARDEN_NAME");

        View view = super.onCreateView(inflater, container, savedInstanceState);

        TextView headerView = new TextView(getContext());
        // Padding is given in dp and converted to pixels: 15 left, 19 top, 10 right, 15 bottom.
        headerView.setPadding(DensityUtil.dip2px(getContext(), 15), DensityUtil.dip2px(getContext(), 19), DensityUtil.dip2px(getContext(), 10), DensityUtil.dip2px(getContext(), 15));
        headerView.setBackgroundColor(getContext().getResources().getColor(R.color._f8f8f8));
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        headerView.setTextColor(getContext().getResources().getColor(R.color._b4b5b6));
        listView.addHeaderView(headerView);

        // Text is set only when both names are non-empty; otherwise the header stays a blank
        // padded bar.
        if (!TextUtils.isEmpty(kindergardenName) && !TextUtils.isEmpty(className)) {
            headerView.setText(getString(R.string.bm_contact_chat_group_select_member_header, kindergardenName, className));
        }

        return view;
    }

    @Override
    protected void loadMembers(RequestCallback callback) {
        // The callback comes from the superclass, which decides how the returned members are
        // shown.
        model.fetchClassMemberList(kindergardenId, checkinId, callback);
    }


}
