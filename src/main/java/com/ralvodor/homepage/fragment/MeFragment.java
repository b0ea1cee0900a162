/*
 * A LazyFragment that shows the "me" layout when its lazy view creation runs. Its factory stores
 * the index and the lazy-load flag as arguments.
 */
package com.ralvodor.homepage.fragment;

import android.os.Bundle;

import com.ralvodor.teacher.R;

public class MeFragment extends LazyFragment {

    public static MeFragment newInstance(int index,
            boolean lazyLoad) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putBoolean("intent_boolean_lazyLoad", lazyLoad);
        MeFragment wifiListFragment = new MeFragment();
        wifiListFragment.setArguments(bundle);
        return wifiListFragment;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // The layout is set only after the superclass lazy step.
        setContentView(R.layout.fragment_me);
    }
}
