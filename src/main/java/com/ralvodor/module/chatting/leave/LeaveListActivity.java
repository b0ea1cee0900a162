/*
 * Shows two paged leave lists in a ViewPager, one LeaveListPage per tab, with a back button and
 * two tab labels in the title area. initListeners builds both pages and wires the pager. initData
 * then asks each page for its first page of data. Tapping a tab label switches pages, and the
 * page-change listener moves the tab indicator. The pager's listener is removed in onDestroy.
 */
package com.ralvodor.module.chatting.leave;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.base.pager.ViewPagerAdapter;
import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 请假列表页
 */
public class LeaveListActivity extends ModuleBaseActivity {

    /**
     * Wraps the inflated root so that child views are found and updated by id through chained
     * calls.
     */
    private ViewHelper viewHelper; // 通用ViewHolder
    private ViewPager viewPager;
    private LeaveListPage leftPage;
    private LeaveListPage rightPage;
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    protected void initParams() {
        View view = getLayoutInflater().inflate(R.layout.bm_leave_list_activity, null);
        viewHelper = ViewHelper.from(view);
        setContentView(viewHelper.getView());
    }

    @Override
    protected void initViews() {
        viewHelper.setVisible(R.id.navi_bar_leftbtn, true)
                .setOnClickListener(R.id.navi_bar_leftbtn, this)
                .setOnClickListener(R.id.tv_left, this)
                .setOnClickListener(R.id.tv_right, this)
                .setText(R.id.title_bar_center_text, getString(R.string.bm_chat_leave_title));
    }

    @Override
    protected void initListeners() {
        // The second argument is sent to the server as expireFlag: the left tab requests with 1
        // and the right tab with 2.
        leftPage = new LeaveListPage(this, 1);
        rightPage = new LeaveListPage(this, 2);
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the indicator block under the selected tab is visible: position 0 shows
                // block_left and position 1 shows block_right.
                viewHelper.setVisible(R.id.block_left, position == 0)
                        .setVisible(R.id.block_right, position == 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        List<View> list = new ArrayList<>();
        list.add(leftPage.getItemView());
        list.add(rightPage.getItemView());

        viewPager = (ViewPager) viewHelper.findView(R.id.viewPager);
        viewPager.setAdapter(new ViewPagerAdapter(list));
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void initData() {
        // Both pages load at once with clear set, so each starts from page 1. leftPage and
        // rightPage are assigned in initListeners, so that method must have run first or this
        // throws NullPointerException.
        leftPage.loadData(true);
        rightPage.loadData(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.navi_bar_leftbtn) {
            finish();
        } else if (id == R.id.tv_left) {
            viewPager.setCurrentItem(0, true);
        } else if (id == R.id.tv_right) {
            viewPager.setCurrentItem(1, true);
        }
    }

    @Override
    protected void onDestroy() {
        viewPager.removeOnPageChangeListener(pageChangeListener);
        super.onDestroy();
    }
}
