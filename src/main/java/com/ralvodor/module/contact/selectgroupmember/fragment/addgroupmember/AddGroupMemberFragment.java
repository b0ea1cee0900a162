/*
 * Shows an expandable tree of kindergartens and chat contacts for picking members, driven by a
 * GroupMemberPresenter. onCreateView inflates the layout and sets up the title and header. It then
 * chooses the presenter from the arguments, binds a TreeAdapter to it, passes the kindergarten id
 * and starts loading. The presenter calls back onTreeLoaded with the combined list, and
 * onContactSelected when a contact row is tapped. refreshSelection compares the presenter's stored
 * lists again when the activity's selection changes. The host must be SelectGroupMemberActivity,
 * and the fragment must have arguments.
 */
package com.ralvodor.module.contact.selectgroupmember.fragment.addgroupmember;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.homepage.contacts.item.ActionItem;
import com.ralvodor.module.contact.R;
import com.ralvodor.module.contact.selectgroupmember.SelectGroupMemberActivity;
import com.ralvodor.module.contact.selectgroupmember.fragment.AbsSelectGroupMemberFragment;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.sharelibrary.tree.adpater.TreeAdapter;
import com.ralvodor.sharelibrary.tree.adpater.TreeRecyclerViewType;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;

import java.util.List;

import pull.pullableview.RefreshLayout;

public class AddGroupMemberFragment extends AbsSelectGroupMemberFragment implements AddMemberContract.ViewCallback {

    public static final String ARGUMENT_ALL_MEMBER_KEY = "ARGUEMENT_ALL_MEMBER";

    private View rootView;

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TreeAdapter treeAdapter;

    private CusRelativeLayout rootLayout;
    private GroupMemberPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bm_contact_chat_group_fragment, container, false);
        // In this layout the RefreshLayout carries the id recyclerView and wraps the actual
        // RecyclerView.
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.recyclerView);
        recyclerView = refreshLayout.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        initTitleBar(rootView);
        addHeader(inflater, recyclerView);
        // The presenter must exist before the TreeAdapter is given it. setArguments must also come
        // before start, because the kindergarten filter is read when the results arrive.
        initPresenter();
        treeAdapter = new TreeAdapter<>(getContext(), TreeRecyclerViewType.SHOW_COLLAPSE_CHILDS);
        treeAdapter.setArguments(presenter);
        recyclerView.setAdapter(treeAdapter);
        // A missing id defaults to -1, which keeps every kindergarten.
        presenter.setArguments(getArguments().getInt("INTENT_KINDERGARDEN_ID", -1));
        presenter.start();
        return rootView;
    }

    protected void initPresenter() {
        // A missing flag counts as true. AllMemberPresenter loads both kindergartens and contacts;
        // KindergartenPresenter loads kindergartens only.
        if (getArguments().getBoolean(ARGUMENT_ALL_MEMBER_KEY, true)) {
            presenter = new AllMemberPresenter(getContext(), this, ((SelectGroupMemberActivity) getContext()).injectModel());
        } else {
            presenter = new KindergartenPresenter(getContext(), this, ((SelectGroupMemberActivity) getContext()).injectModel());
        }
    }


    private void initTitleBar(View rootView) {
        rootLayout = (CusRelativeLayout) rootView.findViewById(R.id.rel_content);
        rootLayout.titleTextView.setText(R.string.bm_contact_chat_group_add);
        // On the first screen, the back control shows cancel and the left icon is hidden.
        if (((SelectGroupMemberActivity) getActivity()).isFirstFragment()) {
            rootLayout.backTextView.setText(R.string.cancel);
            rootLayout.leftTextFont.setVisibility(View.GONE);
        }
        // When the fragment is attached, the activity's default title replaces the add title.
        if (getContext() != null) {
            String defaultTitle = ((SelectGroupMemberActivity) getContext()).getDefaultTitle();
            rootLayout.titleTextView.setText(defaultTitle);
        }
    }


    private void addHeader(LayoutInflater inflater, RecyclerView recyclerView) {
        View headerView = inflater.inflate(R.layout.bm_contact_chat_group_add_group_header, recyclerView, false);
        // The header is added to the RefreshLayout, not as an item of the tree adapter.
        refreshLayout.addHeaderView(headerView);

    }


    @Override
    public void onTreeLoaded(List<TreeItem> items) {
        // Receives the full combined list on each presenter update and replaces what was shown.
        treeAdapter.setData(items, true);
    }

    @Override
    public void onContactSelected(ActionItem actionItem) {
        // Skipped when detached; otherwise the activity records the contact and the presenter
        // redraws with the updated check state.
        if (getContext() != null) {
            ((SelectGroupMemberActivity) getContext()).notifySelectedMember(actionItem);
            presenter.mergeAndShow();
        }
    }

    @Override
    public void refreshSelection() {
        if (getContext() != null) {
            // Each setter redraws, so one refresh pushes the tree to the view twice; the compared
            // lists replace the stored ones.
            presenter.setGroups(((SelectGroupMemberActivity) getContext()).compareSelectedContactsItem(presenter.getGroups()));
            presenter.setContacts(((SelectGroupMemberActivity) getContext()).compareSelectedContactsItem(presenter.getContacts()));
        }
    }
}
