/*
 * Shows a flat list of members from a source the subclass defines, and checks each row against the
 * activity's current selection. onCreateView builds the title bar and attaches a
 * SelectClassMemberAdapter whose row clicks report the tagged bean to SelectGroupMemberActivity.
 * It then injects the model and asks loadMembers for the list. The compared result is cached in
 * selectedBeans, and refreshSelection compares it again whenever the selection changes elsewhere.
 * The host must be SelectGroupMemberActivity, because every access to the activity is a cast.
 */
package com.ralvodor.module.contact.selectgroupmember.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralvodor.module.contact.R;
import com.ralvodor.module.contact.selectgroupmember.SelectGroupMemberActivity;
import com.ralvodor.module.contact.selectgroupmember.SelectGroupMemberContact;
import com.ralvodor.module.contact.selectgroupmember.fragment.selectclassmember.SelectClassMemberAdapter;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;

import java.util.List;

public abstract class SelectMemberFragment extends AbsSelectGroupMemberFragment {

    public static final String SELECT_BEEN_KEY = "INTENT_SELECT_BEEN";

    // Views
    private View rootView;
    protected CusRelativeLayout contentLayout;
    protected ListView listView;
    private SelectClassMemberAdapter adapter;

    protected SelectGroupMemberContact.Model model;

    /**
     * Holds the last list returned by compareSelectedItem; it stays null until loadMembers
     * succeeds.
     */
    protected List<SelectGroupMemberViewBean> selectedBeans;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bm_general_layout_custom, container, false);
        contentLayout = (CusRelativeLayout) rootView.findViewById(R.id.rel_content);
        contentLayout.titleTextView.setText(R.string.bm_contact_chat_group_select_member);
        // When this is the first screen, the back control reads cancel and the left icon is
        // hidden.
        if (((SelectGroupMemberActivity) getActivity()).isFirstFragment()) {
            contentLayout.backTextView.setText(R.string.cancel);
            contentLayout.leftTextFont.setVisibility(View.GONE);
        }
        // The activity's default title replaces the resource title set just above.
        String defaultTitle = ((SelectGroupMemberActivity) getContext()).getDefaultTitle();
        contentLayout.titleTextView.setText(defaultTitle);
        // Back is routed to the activity's onBackPressed.
        contentLayout.backButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SelectGroupMemberActivity) getContext()).onBackPressed();
            }
        });

        // The layout's list is a RefreshListView, and both pull-to-refresh and load-more are
        // switched off.
        listView = contentLayout.refreshListView;
        ((RefreshListView)listView).setPullLoadEnable(false);
        ((RefreshListView)listView).setPullRefreshEnable(false);
        listView.setAdapter(adapter = new SelectClassMemberAdapter(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list redraws first, then the activity is told which bean was tapped; the
                // tapped view's tag must hold a SelectGroupMemberViewBean.
                adapter.notifyDataSetChanged();
                SelectGroupMemberViewBean bean = (SelectGroupMemberViewBean) v.getTag();
                ((SelectGroupMemberActivity) getContext()).notifySelectedMember(bean);
            }
        }));
        // The model is injected before loadMembers runs, so subclasses can already use it inside
        // that call.
        model = ((SelectGroupMemberActivity) getContext()).injectModel();
        loadMembers(new RequestCallback<List<SelectGroupMemberViewBean>>() {
            @Override
            public void onSuccess(List<SelectGroupMemberViewBean> beans) {
                // The response may arrive after the fragment has been detached; in that case it is
                // dropped.
                if (getContext() == null) return;
                selectedBeans = ((SelectGroupMemberActivity) getContext()).compareSelectedItem(beans);
                // The adapter's list is cleared and refilled in place rather than replaced.
                adapter.getItems().clear();
                adapter.getItems().addAll(selectedBeans);
                adapter.notifyDataSetChanged();
            }

            // Errors and progress are ignored, so a failed load leaves the list empty.
            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onProgress(float progress) {

            }
        });

        return rootView;
    }

    @Override
    public void refreshSelection() {
        // Compares the cached list again instead of reloading it, so a change of selection makes
        // no new request.
        if (getContext() == null) return;
        selectedBeans = ((SelectGroupMemberActivity) getContext()).compareSelectedItem(selectedBeans);
        adapter.getItems().clear();
        adapter.getItems().addAll(selectedBeans);
        adapter.notifyDataSetChanged();
    }

    /**
     * Subclasses fetch their members and report them through callback.onSuccess; model is already
     * set when this is called.
     */
    protected abstract void loadMembers(RequestCallback<List<SelectGroupMemberViewBean>> callback);

}
