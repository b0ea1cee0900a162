package com.ralvodor.homepage.fragment;

import android.os.Bundle;

/**
 * A page whose view is made only when it is first shown, when its arguments ask for lazy loading
 * ("intent_boolean_lazyLoad"); otherwise at once.
 */
public abstract class LazyFragment extends BaseFragment {

    private boolean created;
    private Bundle savedState;

    @Override
    public void initView(Bundle savedInstanceState) {
        savedState = savedInstanceState;
        created = false;
        boolean lazy = getArguments() != null && getArguments().getBoolean("intent_boolean_lazyLoad", false);
        if (!lazy || getUserVisibleHint()) {
            createLazyView();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            createLazyView();
        }
    }

    private void createLazyView() {
        if (!created) {
            created = true;
            onCreateViewLazy(savedState);
        }
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }
}
