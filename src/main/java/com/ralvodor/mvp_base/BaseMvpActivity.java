/*
 * Base activity that builds its presenter through initPresenter and keeps that presenter attached
 * to itself as the view from onCreate until onDestroy.
 */
package com.ralvodor.mvp_base;

import android.os.Bundle;

import com.ralvodor.teacher.activity.FrameBaseActivity;

public abstract class BaseMvpActivity<V, T extends BasePresenter<V>> extends FrameBaseActivity {

    public T mPresenter;

    public abstract T initPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPresenter = initPresenter();
        // The cast is unchecked, so the subclass must implement V; this runs before
        // super.onCreate, so mPresenter is already set during the base class's creation.
        mPresenter.attachView((V)this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }
}
