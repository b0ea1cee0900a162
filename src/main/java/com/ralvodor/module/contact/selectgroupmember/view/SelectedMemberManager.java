/*
 * Base for the bar that lists chosen members as horizontally scrolling avatars beside a confirm
 * button. The constructor inflates the bar straight into the given container, so it appears as
 * soon as it is built. It also wires up the confirm and avatar click listeners. Subclasses decide
 * how select and deselect change the list and the button.
 */
package com.ralvodor.module.contact.selectgroupmember.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvodor.module.contact.R;
import com.ralvodor.module.contact.selectgroupmember.adapter.SelectGroupMemberAdapter;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;

import java.util.List;

public abstract class SelectedMemberManager {

    protected Context context;
    protected RecyclerView recyclerView;
    protected Button confirmButton;
    protected SelectGroupMemberAdapter adapter;

    /**
     * Only stored here; subclasses decide what it means for the button.
     */
    private boolean locked = false;

    public SelectedMemberManager(ViewGroup container, View.OnClickListener confirmClickListener, View.OnClickListener itemClickListener) {
        this.context = container.getContext();
        View rootView = LayoutInflater.from(context).inflate(R.layout.bm_contact_flow_bar_avator, container, false);
        // The bar is added at once, so building two managers on one container adds two bars.
        container.addView(rootView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        initLayoutManager();
        confirmButton.setOnClickListener(confirmClickListener);
        // Passing null gives an empty list owned by the adapter; select and deselect edit it
        // through getBeans.
        adapter = new SelectGroupMemberAdapter(context, null, itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    private void initLayoutManager() {
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
    }

    /**
     * Returns whether the bean was added.
     */
    public abstract boolean select(SelectGroupMemberViewBean viewBean);

    public abstract void deselect(SelectGroupMemberViewBean viewBean);

    /**
     * Returns the live adapter list; changing it does not redraw the bar by itself.
     */
    public List<SelectGroupMemberViewBean> getSelected() {
        return adapter.getBeans();
    }

    public SelectGroupMemberAdapter getAdapter() {
        return adapter;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
