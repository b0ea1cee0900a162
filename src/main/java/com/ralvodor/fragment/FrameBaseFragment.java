/*
 * Gives every subclass fragment a tracking PageWorker, registers it on the EventBus, and fixes the
 * order in which subclasses build their screen. onCreate gets a worker from TrackerManager and
 * registers with EventBus, and onDestroy unregisters it. onCreateView tells the worker first and
 * then asks the subclass for its root view. onActivityCreated then runs initViews, initListeners
 * and initData, in that order. The start, resume, pause, stop, save-state and destroy callbacks
 * pass the event on to the worker whenever one is set, and onResume also calls refreshData.
 */
package com.ralvodor.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.event.EventBus;
import com.ralvodor.tracker.core.TrackerManager;
import com.ralvodor.tracker.worker.PageWorker;
import com.ralvodor.tracker.worker.TrackablePage;

public abstract class FrameBaseFragment extends Fragment implements View.OnClickListener, TrackablePage {

    protected View rootView;
    private Context attachedContext;

    /**
     * Every use below checks this for null, because setPageWorker stores whatever value it is
     * given.
     */
    PageWorker lifecycleCallback;

    @Override
    @Nullable
    public View getView() {
        // Returns the subclass's root view instead of the Fragment's own view, so this is null
        // until onCreateView has run.
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageWorker(TrackerManager.getInstance().createPageWorker());
        // Any tag set through setTag before onCreate is overwritten here with the class's simple
        // name.
        tag = getClass().getSimpleName();//TAG初始化
        EventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The worker hears about view creation before the subclass inflates anything.
        if (lifecycleCallback != null) {
            //在fragment完成创建前执行
            lifecycleCallback.onFragmentCreateView(this, savedInstanceState);
        }

        // Subclasses must not return null here, or findContentView will throw.
        rootView = createContentView(inflater, container);
        return rootView;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners attach to views found in initViews, and initData may use both, so these three
        // calls must stay in this order.
        initViews();
        initListeners();
        initData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.attachedContext = context;
    }

    /**
     * 优先返回宿主的Context，为空时返回onAttach时保存的Context
     */
    @Override
    public Context getContext() {
        return super.getContext() != null ? super.getContext() : attachedContext;
    }


    /**
     * 从根View中获取指定ID的View
     * findContentView
     *
     * @param viewId ID
     * @param <T>    返回类型
     * @return 指定类型的View
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findContentView(int viewId) {
        // rootView is null before onCreateView, so a call at that point throws a
        // NullPointerException.
        return rootView.findViewById(viewId);
    }

    /**
     * 从给定View中获取指定ID的ViewsView
     * findChildView
     *
     * @param view   给定VIEW
     * @param viewId ID
     * @param <T>    返回类型
     * @return 指定类型的View
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findChildView(View view, int viewId) {
        return view.findViewById(viewId);
    }

    /**
     * 初始化View(不可包含View监听处理，不可包含查询查询网络数据)
     * initView
     */
    protected abstract void initViews();

    /**
     * 初始化View(初始化View监听器)
     * initListener
     */
    protected abstract void initListeners();

    /**
     * 初始化数据 (查询网络数据，初始化变量)
     * initData
     */
    protected abstract void initData();

    /**
     * 加载数据，每次onResume时调用
     * refreshData
     */
    public void refreshData(Object... o) {
    }

    // 销毁时注销事件并通知生命周期回调
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment leaves the EventBus before the worker is told about the destroy.
        EventBus.unregister(this);

        if (lifecycleCallback != null) {
            lifecycleCallback.onFragmentDestroy(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (lifecycleCallback != null) {
            lifecycleCallback.onFragmentStop(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lifecycleCallback != null) {
            lifecycleCallback.onFragmentPause(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (lifecycleCallback != null) {
            lifecycleCallback.onFragmentStart(this);
        }
    }

    protected void setWindowBackground(int drawableRes) {
        // getContext may fall back to the context saved in onAttach, and this cast throws
        // ClassCastException when that context is not an Activity.
        Activity activity = (Activity) getContext();
        activity.getWindow().setBackgroundDrawableResource(drawableRes);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs with no arguments on every resume, before the worker is notified, so subclasses
        // that override refreshData reload each time the page returns.
        refreshData();

        if (lifecycleCallback != null) {
            lifecycleCallback.onFragmentResume(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (lifecycleCallback != null) {
            lifecycleCallback.onFragmentSaveInstanceState(this, outState);
        }
    }

    @Override
    public void setPageWorker(PageWorker lifecycleCallback) {
        this.lifecycleCallback = lifecycleCallback;
    }

    @Nullable
    @Override
    public PageWorker getPageWorker() {
        return lifecycleCallback;
    }

    @Override
    public String getPageName() {
        return getClass().getSimpleName();
    }

    private String tag;

    /**
     * Returns this so calls can be chained. A call made before onCreate is lost when onCreate
     * resets the tag.
     */
    public FrameBaseFragment setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public String getPageTag() {
        return tag;
    }
}
