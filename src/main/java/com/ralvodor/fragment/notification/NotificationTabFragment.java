package com.ralvodor.fragment.notification;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.fragment.FrameBaseFragment;
import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.fragment.tab1.KindergartenListEvent;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.notification.NotificationDotKeeper;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.model.ClassInfoEvent;
import com.ralvodor.sharelibrary.model.KindergartenRefreshEvent;
import com.ralvodor.sharelibrary.model.NotificationReadEvent;
import com.ralvodor.sharelibrary.model.ThemeChangeEvent;
import com.ralvodor.util.EventTracker;
import com.ralvodor.sharelibrary.view.FlexibleViewPager;
import com.ralvodor.teacher.R;
import com.ralvodor.tracker.worker.TrackerWorker;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.view.SlidingTabLayout;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class NotificationTabFragment extends FrameBaseFragment {

    View rootView;
    View markView;
    View tabsLayout;
    FlexibleViewPager viewPager;
    SlidingTabLayout slidingTabs;

    private static final int UNREAD_TAB_INDEX = 2;
    private LayoutInflater inflater;

    private ClassGuideFragmentAty guideActivity;
    private String kindergartenId, classId;
    private String[] tabTitles;
    private TabPagerAdapter pagerAdapter;
    private List<NotificationFragment> fragments;

    public static NotificationTabFragment newInstance() {
        return new NotificationTabFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.register(this);

        Context context = getContext();
        if (context instanceof ClassGuideFragmentAty) {
            guideActivity = (ClassGuideFragmentAty) context;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void refreshData(Object... params) {
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.bm_notification_layout_tab_list, container, false);
        return rootView;
    }

    @Override
    protected void initViews() {
        markView = rootView.findViewById(R.id.view_mark);
        tabsLayout = rootView.findViewById(R.id.layout_tabs);
        viewPager = (FlexibleViewPager) rootView.findViewById(R.id.viewPager);
        slidingTabs = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);

        slidingTabs.setDistributeEvenly(false);
        slidingTabs.setSelectedIndicatorColors(new int[] { getContext().getResources().getColor(com.ralvodor.wallet.R.color._ffe100) });
        slidingTabs.setDividerColors(new int[] { getResources().getColor(com.ralvodor.wallet.R.color.white) });
        slidingTabs.setIndicatorHeight(getContext().getResources().getColor(com.ralvodor.wallet.R.color._333333));
        slidingTabs.setCustomTabView(R.layout.bm_notification_layout_tab_list_title, com.ralvodor.wallet.R.id.tv_title);
        slidingTabs.setTabGravity(1);
        slidingTabs.setDividerColor(DensityUtil.dip2px(getContext(), 20.0F));
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        setPageWorker(null);
        NotificationCache cache = NotificationCache.getInstance();
        if (cache != null) {
            cache.invalidate();
        }
        loadKindergartenData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    public void onEventMainThread(KindergartenListEvent event) {
    }

    public void onEventMainThread(KindergartenRefreshEvent event) {
        initData();
    }

    public void onEventMainThread(ClassInfoEvent event) {
        if (event != null) {
            String id = event.kindergartenId;
            String classId = event.classId;
            String type = event.className;
            if (!TextUtils.isEmpty(id)) {
                if (!TextUtils.isEmpty(classId)) {
                    // 班级切换
                    selectClass(id, classId, type);
                } else {
                    // 园所切换
                    selectKindergarten(id);
                }
            }
        }
    }

    public void onEventMainThread(NotificationReadEvent event) {
        if (event != null) {
            String kid = event.getKey();
            if (TextUtils.equals(kindergartenId, kid)) {
                NotificationFragment fragment = getCurrentFragment();
                if (fragment != null && fragment.removeFooter()) {
                    NotificationDotKeeper.getInstance().removeDot(kindergartenId);
                } else {
                    refreshUnreadIndicator();
                }
            }
        }
    }

    public void onEventMainThread(ThemeChangeEvent event) {
        updateAppStyle();
    }

    /**
     * 根据主界面园所班级数据更新
     */
    private void loadKindergartenData() {
        List<Kindergarten> allKindergartens = KindergartenListManager.getInstance().kindergartens;
        List<Kindergarten> unverifiedKindergartens = KindergartenListManager.getInstance().unverifiedKindergartens;
        if (unverifiedKindergartens != null && !unverifiedKindergartens.isEmpty()) {
            allKindergartens.addAll(unverifiedKindergartens);
        }
        if (allKindergartens != null && !allKindergartens.isEmpty()) {
            Kindergarten currentKindergarten = KindergartenListManager.getInstance().getCurrentKindergarten();
            Kindergarten.KindergartenClass currentClass = KindergartenListManager.getInstance().currentClass;
            if (currentKindergarten != null) {
                if (currentClass != null) {
                    applySelection(String.valueOf(currentKindergarten.memberCount), currentClass.checkinClass.classid, currentClass.checkinClass.classname);
                } else {
                    applySelection(String.valueOf(currentKindergarten.memberCount), null, null);
                }
            } else {
                // 如果没有，默认选取第一个
                Map<String, Kindergarten> indexedData = NotificationCache.getInstance().getKindergartenMap();
                if (indexedData == null || indexedData.isEmpty()) {
                    return;
                }
                String kindergartenId = indexedData.keySet().iterator().next();
                applySelection(kindergartenId, null, null);
            }
        }
    }

    public void onStyleChanged() {
        updateAppStyle();
    }

    public void publishNotification() {
        NotificationCache cache = NotificationCache.getInstance();
        if (cache == null || TextUtils.isEmpty(kindergartenId)) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        NotificationFragment fragment = getCurrentFragment();
        if (fragment != null) {
            if (fragment.addFooter()) {
                // 未认证
                EventTracker.onEvent(
                        context,
                        R.string.event_unidentification_notification_publish);
            } else {
                // 普通
                EventTracker.onEvent(
                        context,
                        R.string.event_notification_issue);
            }
            cache.openNotificationPage(context, kindergartenId, null, true);
        }
    }

    private void initPagers(String kindergartenId, String classId) {
        if (pagerAdapter == null) {
            Context context = getContext();
            tabTitles = (context == null
                    ? new String[] {"", "", ""}
                    : new String[] {
                            context.getString(R.string.bm_notification_tab_all),
                            context.getString(R.string.bm_notification_tab_self),
                            context.getString(R.string.bm_notification_tab_manager)
                    }
            );

            fragments = Arrays.asList(
                    new NotificationFragment[] {
                            NotificationFragment.newInstanceWithClass(
                                    kindergartenId,
                                    classId,
                                    isSpecialKindergarten(kindergartenId),
                                    false,
                                    0
                            ),
                            NotificationFragment.newInstanceWithClass(
                                    kindergartenId,
                                    classId,
                                    false,
                                    true,
                                    1
                            ),
                            NotificationFragment.newEduInstance(
                                    kindergartenId,
                                    false,
                                    2
                            )
                    }
            );
            pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(pagerAdapter);
            slidingTabs.setViewPager(viewPager);
            slidingTabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (position == UNREAD_TAB_INDEX) {
                        if (NotificationDotKeeper.getInstance().removeDot(NotificationTabFragment.this.kindergartenId)) {
                            refreshUnreadIndicator();
                        }
                    }
                }
            });
        }
    }

    private NotificationFragment getCurrentFragment() {
        return pagerAdapter != null
                ? pagerAdapter.getFragments().get(viewPager.getCurrentItem())
                : null;
    }

    private void selectKindergarten(String kindergartenId) {
        if (!TextUtils.equals(this.kindergartenId, kindergartenId) || classId != null) {
            applySelection(kindergartenId, null, null);
        }
    }

    private void selectClass(String kindergartenId, String classId, String classTitle) {
        if (!TextUtils.equals(this.kindergartenId, kindergartenId)
                || !TextUtils.equals(classId, this.classId)) {
            applySelection(kindergartenId, classId, classTitle);
        }
    }

    private void applySelection(String kindergartenId, String classId, String classTitle) {
        initPagers(kindergartenId, classId);
        this.kindergartenId = kindergartenId;
        this.classId = classId;

        if (isManagerNotification(classId)) {
            NotificationDotKeeper.getInstance().removeDot(this.kindergartenId);
        }
        boolean teacherClass = isTeacherClass(classTitle);
        boolean internal = isSpecialKindergarten(kindergartenId);
        int lock = teacherClass || internal ? 1 : 0;
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment instanceof NotificationFragment) {
                NotificationFragment notificationFragment = (NotificationFragment) fragment;
                notificationFragment.refresh(kindergartenId, classId);
            }
            if (lock == 1) {
                break;
            }
        }

        viewPager.setScrollEnabled(lock != 1);
        viewPager.setCurrentItem(0);
        setTabBarVisible(lock != 1);
        refreshUnreadIndicator();
    }

    private void setTabBarVisible(boolean visible) {
        tabsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private boolean isTeacherClass(String classTitle) {
        return TextUtils.equals("老师班", classTitle);
    }

    private void updateAppStyle() {
        if (guideActivity != null) {
            KindergartenStyleBean appStyle = guideActivity.getAppStyle();
            applyNavColor(appStyle);
        }
    }

    private void refreshUnreadIndicator() {
        Context context = getContext();
        if (context == null || slidingTabs.getTabCount() < 2) {
            return;
        }
        View tabView = slidingTabs.getTabView(UNREAD_TAB_INDEX);
        View titleView = tabView.findViewById(com.ralvodor.wallet.R.id.tv_title);
        if (titleView instanceof TextView) {
            TextView tab = (TextView) titleView;
            if (hasUnread(kindergartenId)) {
                Drawable unreadDrawable = context.getResources().getDrawable(R.drawable.shape_unread_oval_boder);
                unreadDrawable.setBounds(0, 0, DensityUtil.dip2px(context, 6.0F), DensityUtil.dip2px(context, 6.0F));
                tab.setCompoundDrawablesWithIntrinsicBounds(null, null, unreadDrawable, null);
            } else {
                tab.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    private void applyNavColor(KindergartenStyleBean appStyle) {
        String color = appStyle == null ? "" : appStyle.navColor;
        if (slidingTabs != null) {
            slidingTabs.setSelectedIndicatorColors(new int[] {
                    StringUtils.parseColor(
                            color,
                            getContext().getResources().getColor(com.ralvodor.wallet.R.color._ffe100)
                    )
            });
        }
    }

    private boolean hasUnread(String kindergartenId) {
        return NotificationDotKeeper.getInstance().hasDot(kindergartenId);
    }

    private boolean isSpecialKindergarten(String kindergartenId) {
        Map<String, Kindergarten> mapping = NotificationCache.getInstance().getKindergartenMap();
        Kindergarten kindergarten = mapping == null ? null : mapping.get(kindergartenId);
        return kindergarten != null && kindergarten.expanded;
    }

    private boolean isManagerNotification(String classId) {
        return TextUtils.equals("MANAGER_NOTIFICATION", classId);
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        private final List<NotificationFragment> fragments;

        TabPagerAdapter(FragmentManager fm, List<NotificationFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        public List<NotificationFragment> getFragments() {
            return fragments;
        }
    }
}
