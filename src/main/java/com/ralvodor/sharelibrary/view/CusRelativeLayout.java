/*
 * Builds a RelativeLayout that wraps a list screen with an optional title bar and switches among
 * four content states: list, loading image, failure page with retry, and empty message. Each
 * constructor calls initAttributes, which reads the XML attributes, inflates every state view up
 * front and sizes them so content sits below the title. onFinishInflate then attaches the list and
 * the title bar. The show and hide methods add or remove child views and record which ones are
 * attached in the stateFlags bit set, so each view is added at most once and each show call
 * detaches the views it conflicts with. The retry button on the failure page checks connectivity
 * before calling the registered RetryListener or LoadCallback.
 */
package com.ralvodor.sharelibrary.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.LoadingAnimUtil;
import com.ralvodor.util.ToastUtils;

/**
 * 自定义控件 相对布局
 */
public class CusRelativeLayout extends RelativeLayout {
    /**
     * Bit values stored in stateFlags, one per state view that is currently a child; they are
     * distinct powers of two, so each can be set, cleared and tested on its own.
     */
    private static final int FLAG_LIST = 2;
    private static final int FLAG_LOADING = 4;
    private static final int FLAG_FAIL = 8;
    private static final int FLAG_EMPTY = 16;
    /**
     * Title bar height in dp; dpToPx converts it wherever pixels are needed.
     */
    private static final int DEFAULT_TITLE_HEIGHT = 45;

    private Context context;
    private DisplayMetrics displayMetrics;

    /**
     * 加载状态回调
     */
    public interface LoadCallback {
        //是否有数据
        boolean hasData();

        /**
         * Called from setLoadCallback when hasData returns true; in that case the layout changes
         * no view itself.
         */
        void onDataReady();

        /**
         * Called from the failure page's retry button, and only while a network connection is
         * active; the list is shown right after it returns.
         */
        void onRetry();
    }


    /**
     * 重试监听器
     */
    public interface RetryListener {
        public void onRetry();
    }

    public ListView systemListView;//系统方式实现的 列表布局
    public RefreshListView refreshListView;
    public XExpandableListView expandableListView;
    //保存当前的ListView(refreshListView、expandableListView都继承自ListView)
    private ListView currentListView;
    public ImageView loadingView;
    public View failView;
    public TextView emptyText;
    public String emptyMessage;
    public View titleView;
    public View bottomLine;
    public TextView titleTextView;
    public View backButtonView;
    public Button rightButton;
    public Button rightMostButton;//右边更右边位置按钮
    public ImageView rightBarImage; //右边的图片

    public TextView backTextView;
    public TextFont leftTextFont;

    /**
     * Bit set of FLAG_* values naming which state views are children right now; every add and
     * remove of those views checks and updates it.
     */
    private int stateFlags;

    //失败重试对象
    private RetryListener retryListener;
    //重试回调
    private LoadCallback loadCallback;

    //默认构造函数
    public CusRelativeLayout(Context context) {
        super(context);
        initAttributes(context, null);
    }

    /**
     * 实现自定义标题 （当然也可设置gone隐藏）、
     * 列表、失败 、blank空白 、加载中 布局。
     * 注意需要主动调用显示接口才能显示出上述控件。
     * 标题返回按钮可见时默认添加点击事件，返回是finish()事件
     *
     * @param context
     * @param attrs
     */
    public CusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    //同上
    public CusRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    //同上
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CusRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }


    /**
     * 初始化属性
     *
     * @param context
     * @param attrs
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        // Top offset in pixels for the content views; it stays 0 without attributes and becomes -1
        // when cus_margin_top is not set.
        int customViewHeight = 0;
        boolean isHasListView = true;
        boolean isHasTitleView = true;
        TypedArray cusRelativeLayout = null;

        if (attrs != null) {
            cusRelativeLayout = context.obtainStyledAttributes(attrs, R.styleable.CusRelativeLayout);
            emptyMessage = (String) cusRelativeLayout.getText(R.styleable.CusRelativeLayout_cus_empty_text);

            if (emptyMessage == null) {
                emptyMessage = context.getString(R.string.userhome_allempty);
            }

            customViewHeight = cusRelativeLayout.getDimensionPixelOffset(
                            R.styleable.CusRelativeLayout_cus_margin_top, -1);//-1：未设置顶部边距
            isHasTitleView = cusRelativeLayout.getBoolean(R.styleable.CusRelativeLayout_cus_has_titleview, true);//true:带标题布局
            isHasListView = cusRelativeLayout.getBoolean(R.styleable.CusRelativeLayout_cus_has_listview, true);//true:有listview
        }

        // The state views are inflated without a parent, and none is shown until a show method
        // adds it as a child.
        loadingView = (ImageView) inflate(this.context, R.layout.bm_layout_cus_loadview, null);
        emptyText = (TextView) inflate(this.context, R.layout.bm_layout_cus_emptyview, null);
        failView = inflate(this.context, R.layout.bm_layout_cus_failview, null);
        failView.setVisibility(View.VISIBLE);

        //列表、空白、失败界面的布局参数
        LayoutParams mLprLayoutParams = new LayoutParams(-1, -1);

        //获取默认高度
        int defaultTitleHeight = dpToPx(DEFAULT_TITLE_HEIGHT);

        //当有标题布局
        if (isHasTitleView) {
            // With a title bar, content is pushed down by exactly the title height and any
            // cus_margin_top is ignored; for example 45dp at density 2.0 gives a 90px top margin.
            setupTitleView(cusRelativeLayout, defaultTitleHeight);
            customViewHeight = defaultTitleHeight;
            mLprLayoutParams.setMargins(0, customViewHeight, 0, 0);
        } else if (customViewHeight >= 0) {
            // With no title but cus_margin_top set, that pixel offset becomes the top margin, e.g.
            // 10dp at density 3.0 gives 30px.
            mLprLayoutParams.setMargins(0, customViewHeight, 0, 0);
        } else {
            // With no title and no margin attribute, no margin is applied, but the title height is
            // still passed on, and only the expandable list uses it, as top padding.
            customViewHeight = defaultTitleHeight;
        }

        // Without attributes the list is still built, because isHasListView starts as true.
        if (isHasListView) {
            setupListView(cusRelativeLayout, mLprLayoutParams, customViewHeight);
        }

        // The empty and failure views share the list's parameters object, so all three get the
        // same full-size, top-offset placement.
        emptyText.setLayoutParams(mLprLayoutParams);
        failView.setLayoutParams(mLprLayoutParams);

        // setupBackButton must run after setupTitleView has set the back button's visibility,
        // because it attaches the click handler only to a visible button.
        setupLoadingView();
        setupBackButton();

    }

    /**
     * Inflates the title bar, stores its child views in the public fields and fixes its height to
     * the default title height; the attribute-driven settings are skipped when there are no
     * attributes, which leaves the inflated defaults.
     */
    private void setupTitleView(TypedArray cusRelativeLayout, int defaultTitleHeight) {
        titleView = inflate(context, R.layout.bm_layout_cus_titleview, null);
        rightMostButton = (Button) titleView.findViewById(R.id.btn_right_most);
        rightButton = (Button) titleView.findViewById(R.id.btn_right);
        titleTextView = (TextView) titleView.findViewById(R.id.tv_title);
        backButtonView = titleView.findViewById(R.id.btn_back);
        leftTextFont = (TextFont) backButtonView.findViewById(R.id.text_left);
        backTextView = (TextView) backButtonView.findViewById(R.id.text_back);
        bottomLine = titleView.findViewById(R.id.view_bottom_line);
        rightBarImage = (ImageView) titleView.findViewById(R.id.navi_bar_rightbtn);
        LayoutParams mLprEmptyViewTitle = new LayoutParams(-1, defaultTitleHeight);
        titleView.setLayoutParams(mLprEmptyViewTitle);
        if (cusRelativeLayout != null)
        {
            // The back button is hidden unless the attribute asks for it.
            boolean isVisible = cusRelativeLayout.getBoolean(R.styleable.CusRelativeLayout_cus_has_titleview_btn_back_visible, false);
            backButtonView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            //关闭 取消 按钮
            if (cusRelativeLayout.getBoolean(R.styleable.CusRelativeLayout_cus_is_btn_cancel, false))
            {
                // Cancel mode forces the back area visible even when the visibility attribute was
                // false, hides the icon and turns the text into a dark cancel label.
                backButtonView.setVisibility(View.VISIBLE);
                leftTextFont.setVisibility(View.GONE);
                backTextView.setText(R.string.cancel);
                backTextView.setTextColor(getResources().getColor(R.color._454545));
            }
            boolean isBottomLineVisible = cusRelativeLayout.getBoolean(R.styleable.CusRelativeLayout_cus_title_bottom_line_visible, true);
            bottomLine.setVisibility(!isBottomLineVisible ? View.GONE : View.VISIBLE);
            //标题栏白色背景
            titleView.setBackgroundResource(R.color.white);
        }
    }

    private void setupLoadingView() {
        //实例化参数
        LayoutParams mLprEmptyViewMiddle = new LayoutParams(dpToPx(DEFAULT_TITLE_HEIGHT + 15), -2);
        // Rule 13 is RelativeLayout.CENTER_IN_PARENT; the width is 60dp (e.g. 120px at density
        // 2.0) and the height wraps content.
        mLprEmptyViewMiddle.addRule(13);
        loadingView.setLayoutParams(mLprEmptyViewMiddle);
    }

    /**
     * Uses the plain ListView when cus_system_listview is true, else the expandable list when
     * cus_is_expandlistview is true, else RefreshListView, which is also the choice without
     * attributes; the result goes into currentListView, which the show and hide methods act on.
     */
    private void setupListView(TypedArray cusRelativeLayout, LayoutParams mLprLayoutParams, int customViewHeight) {

        if (cusRelativeLayout == null || !cusRelativeLayout.getBoolean(R.styleable.CusRelativeLayout_cus_system_listview, false))
        {
            //获取是否是扩展列表视图
            if (cusRelativeLayout != null && cusRelativeLayout.getBoolean(R.styleable.CusRelativeLayout_cus_is_expandlistview, false))
            {
                currentListView = expandableListView = (XExpandableListView) inflate(context,
                                R.layout.bm_layout_cus_expandablelistview, null);
                // The expandable list fills the whole layout and takes the offset as top padding
                // instead of a margin, so the view spans the title area and only its content
                // starts below it.
                expandableListView.setPadding(0, customViewHeight, 0, 0);
                expandableListView.setLayoutParams(new LayoutParams(-1, -1));
            }
            else
            {
                currentListView = refreshListView = (RefreshListView) inflate(context,
                                R.layout.bm_layout_cus_listview, null);
                refreshListView.setLayoutParams(mLprLayoutParams);
            }
        }
        else
        {
            currentListView = systemListView = (ListView) inflate(context,
                            R.layout.bm_layout_cus_systemlistview, null);
            systemListView.setLayoutParams(mLprLayoutParams);

        }

        //触摸标题栏返回列表顶部
        if (cusRelativeLayout != null
                && cusRelativeLayout.getBoolean(R.styleable.CusRelativeLayout_cus_click_titleview_listview_go_to_up, true)) {
            // Tap-to-top is on by default when attributes exist, but it is never set up when the
            // layout is built from code without them.
            scrollListToTop();
        }
    }

    /**
     * 点击返回按钮返回上一界面
     */
    private void setupBackButton() {
        // Only a button that is visible at construction gets the handler; making it visible later
        // attaches nothing. The click assumes the view's context is an Activity and finishes it.
        if (backButtonView != null && backButtonView.getVisibility() == View.VISIBLE) {
            backButtonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) v.getContext()).finish();
                }
            });
        }
    }

    /**
     * 显示列表并添加标题栏
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The title bar is added after the list and after the children inflated from XML, so it is
        // the last child and draws above them.
        showListView();
        if (titleView != null) {
            addView(titleView);
        }
    }

    /**
     * 点击标题栏返回列表顶部
     */
    public void scrollListToTop() {
        // Sets a title-bar listener that smoothly scrolls to item 0 with offset 0; only
        // RefreshListView or the expandable list gets one, so the plain ListView has no
        // tap-to-top, and a repeat call replaces the earlier listener.
        if (titleView != null) {
            if (refreshListView != null) {
                titleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshListView.smoothScrollToPosition(0, 0);
                    }
                });
            } else if (expandableListView != null) {
                titleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        expandableListView.smoothScrollToPosition(0, 0);
                    }
                });
            }

        }
    }

    /**
     * 1.显示列表布局
     */
    public void showListView() {
        attachListView(currentListView);
    }

    private void attachListView(ListView listView) {
        // A null list (when cus_has_listview is false) makes this do nothing; otherwise the list
        // is added only while FLAG_LIST is clear, so repeated calls never add it twice, and the
        // empty, failure and loading views are removed.
        if (listView != null) {
            if (!isFlagSet(FLAG_LIST)) {
                stateFlags = stateFlags | FLAG_LIST;
                addViewSafe(listView);
            }
            //确保其他界面隐藏
            hideEmptyView();
            hideFailView();
            hideLoadingView();
        }
    }


    /**
     * 2.显示刷新列表和加载的动画
     * 推荐使用setLoadCallback
     */
    @Deprecated
    public void showRefreshList() {
        // Acts only on RefreshListView; when another list type is active this shows nothing.
        if (refreshListView != null) {
            refreshListView.setVisibility(View.VISIBLE);
            showLoadingView();
        }
    }

    /**
     * 3.显示失败界面，推荐使用setLoadCallback
     */
    @Deprecated
    public void showFailView() {
        // Does nothing until a RetryListener has been set; each call installs a new listener on
        // the retry button.
        if (failView != null && retryListener != null) {

            // 点击重试
            Button btnRetry = (Button) failView.findViewById(R.id.button);
            btnRetry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an active, connected network the user sees a toast and the listener
                    // is not called.
                    if(!isNetworkAvailable(failView.getContext())){
                        ToastUtils.showCenterToastRes(failView.getContext().getApplicationContext(),R.string.network_unavailable);
                        return;
                    }

                    retryListener.onRetry();
                }
            });

            if (!isFlagSet(FLAG_FAIL)) {
                stateFlags |= FLAG_FAIL;//拼接FLAG_FAIL常量
                addViewSafe(failView);
            }

            //确保其他view隐藏
            hideEmptyView();
            hideLoadingView();
            hideList();
        }
    }

    /**
     * 设置失败重试监听器并显示失败界面
     */
    @Deprecated
    public void setRetryListener(RetryListener retryListener) {
        // Stores the listener and immediately shows the failure page.
        this.retryListener = retryListener;
        showFailView();
    }

    /**
     * 设置加载回调：有数据时回调onDataReady，否则显示失败界面
     */
    public void setLoadCallback(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
        if (failView != null && this.loadCallback != null) {
            // If data is present, only onDataReady runs and the shown state is left as it was;
            // otherwise the failure page is shown with its retry button wired to this callback.
            if (this.loadCallback.hasData()) {
                this.loadCallback.onDataReady();
            } else {
                // 点击重试
                Button btnRetry = (Button) failView.findViewById(R.id.button);
                btnRetry.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!isNetworkAvailable(failView.getContext())){
                            ToastUtils.showCenterToastRes(failView.getContext().getApplicationContext(),R.string.network_unavailable);
                            return;
                        }

                        CusRelativeLayout.this.loadCallback.onRetry();
                        // showListView re-attaches the list and already removes the failure page
                        // here.
                        showListView();
                        hideFailView();
                    }
                });

                if (!isFlagSet(FLAG_FAIL)) {
                    stateFlags |= FLAG_FAIL;//拼接FLAG_FAIL常量
                    addViewSafe(failView);
                }

                //确保其他view隐藏
                hideEmptyView();
                hideLoadingView();
                hideList();
            }
        }
    }

    /**
     * 4.显示loading界面，不包含list，想要同时显示需要自己控制，如:listview.setVisibility(View.VISIBLE);
     */
    public void showLoadingView() {
        if (loadingView != null) {
            // The animation starts before the image is attached; the list is not detached, so the
            // loading image appears over any attached list.
            LoadingAnimUtil.setLoadingVisible(loadingView, true);
            if (!isFlagSet(FLAG_LOADING)) {
                stateFlags |= FLAG_LOADING;//拼接FLAG_LOADING常量
                addViewSafe(loadingView);
            }
            //确保其他view隐藏
            hideEmptyView();
            hideFailView();
        }
    }

    /**
     * 5.显示空白界面
     */
    public void showEmptyView() {
        // The text is refreshed on every call, so a new message from setEmptyText shows even when
        // the empty view is already attached.
        emptyText.setText(emptyMessage);
        if (!isFlagSet(FLAG_EMPTY)) {
            stateFlags |= FLAG_EMPTY;//拼接FLAG_EMPTY常量
            addViewSafe(emptyText);
        }
        //确保其他view隐藏
        hideLoadingView();
        hideFailView();
        hideList();
    }

    /**
     * 设置没有数据文案 例如“该收藏夹暂无任何收藏”
     *
     * @param emptyText
     */
    public void setEmptyText(String emptyText) {
        this.emptyMessage = emptyText;
        showEmptyView();
    }


    /**
     * 隐藏列表
     */
    public void hideList() {
        detachListView(currentListView);
    }

    private void detachListView(ListView listView) {
        // Removal is keyed on the flag, so hiding a list that is not attached does nothing.
        if (isFlagSet(FLAG_LIST)) {
            stateFlags &= ~FLAG_LIST;
            removeViewSafe(listView);
        }
    }

    /**
     * 隐藏失败界面
     */
    public void hideFailView() {
        if (isFlagSet(FLAG_FAIL)) {
            stateFlags &= ~FLAG_FAIL;
            if (failView != null) {
                // Clears the click listener on the failure page root; the retry button's own
                // listener stays set.
                failView.setOnClickListener(null);
                removeViewSafe(failView);
            }
        }
    }

    /**
     * 隐藏loading
     */
    public void hideLoadingView() {
        if (isFlagSet(FLAG_LOADING)) {
            stateFlags &= ~FLAG_LOADING;
            // The animation is stopped before the image is detached.
            LoadingAnimUtil.stopLoadingAnimation(loadingView);
            removeViewSafe(loadingView);
        }
    }

    /**
     * 隐藏blank
     */
    public void hideEmptyView() {
        if (isFlagSet(FLAG_EMPTY)) {
            stateFlags &= ~FLAG_EMPTY;
            removeViewSafe(emptyText);
        }
    }

    /**
     * 安全添加子视图
     *
     * @param view
     */
    private void addViewSafe(View view) {
        if (view != null) {
            // super.addView appends the view as the last child, so it draws above the existing
            // children.
            super.addView(view);
        }
    }

    /**
     * 安全移除子视图
     */
    private void removeViewSafe(View view) {
        if (view != null) {
            super.removeView(view);
        }
    }

    /**
     * 判断标记位是否已设置
     *
     * @param flag
     * @return
     */
    private boolean isFlagSet(int flag) {
        // Example: with stateFlags 6 (list and loading), isFlagSet(4) is true and isFlagSet(8) is
        // false.
        return (this.stateFlags & flag) != 0;
    }

    /**
     * dp转换成像素
     *
     * @param dp
     * @return
     */
    private int dpToPx(float dp) {
        // The float result is truncated: 45dp at density 1.5 gives 67.5 and returns 67.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getMetrics());
    }

    private DisplayMetrics getMetrics() {
        // The display metrics are read once and cached for later conversions.
        if (this.displayMetrics == null) {
            this.displayMetrics = getResources().getDisplayMetrics();
        }
        return this.displayMetrics;
    }

    /**
     * 仅为了设置下加载回调，不显示，
     */
    public void setLoadCallbackOnly(LoadCallback loadCallback) {
        // Stores the callback without calling hasData or changing which view is shown.
        this.loadCallback = loadCallback;
    }

    /**
     * 只设置重试监听器，不显示
     *
     * @param retryListener
     */
    public void setRetryCallback(RetryListener retryListener) {
        // Stores the listener without showing the failure page; a later showFailView call uses it.
        this.retryListener = retryListener;
    }

    /**
     * 获取默认的标题栏高度
     *
     * @return
     */
    public int getDefaultTitleHeight() {
        // Returns the dp constant, not pixels; callers must convert it.
        return DEFAULT_TITLE_HEIGHT;
    }


    /**
     * 判断是否有网络连接
     *
     * @param context
     * @return
     */
    private  boolean isNetworkAvailable(Context context) {
        // Returns false for a null context or when there is no active, connected network.
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }
}
