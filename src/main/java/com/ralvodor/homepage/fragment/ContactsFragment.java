/*
 * A BaseFragment whose view is a ContactsView bound to a ContactsPresenter. A ContactsEvent makes
 * it reload one of two lists through that presenter.
 */
package com.ralvodor.homepage.fragment;

import android.os.Bundle;

import com.ralvodor.homepage.contacts.ContactsPresenter;
import com.ralvodor.homepage.contacts.ContactsView;
import com.ralvodor.sharelibrary.model.ContactsEvent;

public class ContactsFragment extends BaseFragment {
    private ContactsView view;
    private ContactsPresenter presenter;

    /**
     * The index and the lazy-load flag are stored in the arguments bundle under these keys.
     */
    public static ContactsFragment newInstance(int index,
            boolean lazyLoad) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putBoolean("intent_boolean_lazyLoad", lazyLoad);
        ContactsFragment wifiListFragment = new ContactsFragment();
        wifiListFragment.setArguments(bundle);
        return wifiListFragment;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        view = new ContactsView(getContext());
        // The presenter is built with the view, and the view is then bound back to it. Both links
        // must exist before the content is shown.
        presenter = new ContactsPresenter(view);
        view.bindPresenter(presenter);
        setContentView(view.itemView);
    }

    public void onEvent(ContactsEvent event) {
        // type=0:老师，1：园所
        if(presenter != null) {
            // A count of 0 reloads chat users and a count of 1 reloads kindergartens. Other values
            // are ignored, and so is any event that arrives before initView has created the
            // presenter.
            if(event.count == 0) {
                presenter.loadChatUsers();
            } else if(event.count == 1) {
                presenter.loadKindergartens();
            }
        }
    }
}
