package com.ralvodor.fragment.tab1.life_headview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvodor.base.pager.ViewPagerAdapter;
import com.ralvodor.skinchange.SkinStyleManager;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the items into pages of two grid rows each and keeps the page-indicator dots in sync with
 * the pager.
 */
class LifeHeadPagerAdapter extends ViewPagerAdapter {

    private GradientDrawable normalDot;
    private GradientDrawable selectedDot;
    private ImageView[] dotViews;
    public LifeHeadPagerAdapter() {
        super(new ArrayList<View>());
    }

    public void setItems(ArrayList<LifeHeadItem> items, LifeHeadView headView, boolean isKindergarten) {
        if (ClickUtil.isEmpty(items)) {
            return;
        }
        // Works on a copy, because the subList pages stay backed by this list while LifeHeadView
        // clears its own list on later refreshes.
        items = new ArrayList<>(items);
        views.clear();


        // More than 8 items switches to 5 columns, so one page holds 10 instead of 8.
        int spanCount = items.size() > 8 ? 5 : 4;
        int countPerPage = spanCount * 2;
        int size = items.size();
        // Ceiling division. For example, 11 items with 10 per page gives 2 pages, and 10 items
        // gives 1 page.
        int pageCount = (size - 1) / countPerPage + 1;

        List<View> lifeHeadViews = views;

        for (int i = 0; i < pageCount; i++) {
            int fromIndex = i * countPerPage;
            int toIndex = Math.min(fromIndex + countPerPage, size);

            View pageView = createPage(items.subList(fromIndex, toIndex), headView, isKindergarten, spanCount);
            lifeHeadViews.add(pageView);
        }

        // The dots are built after pageCount is known. Because of the early return, the dots from
        // an earlier bind remain when the list is empty.
        notifyDataSetChanged();
        Context context = headView.context;
        int dotSize = DensityUtil.dip2px(context, 8.0F);
        normalDot = new GradientDrawable();
        normalDot.setShape(GradientDrawable.RECTANGLE);
        normalDot.setColor(0xffdfdfdf);
        normalDot.setSize(dotSize, dotSize);
        normalDot.setCornerRadius(dotSize / 2);

        selectedDot = new GradientDrawable();
        selectedDot.setShape(GradientDrawable.RECTANGLE);
        selectedDot.setColor(SkinStyleManager.getNavColor(context));
        selectedDot.setSize(dotSize, dotSize);
        selectedDot.setCornerRadius(dotSize / 2);
        ViewPager viewPager = headView.managerPager;
        ViewGroup dotsContainer = headView.dotsContainer;

        dotViews = createDots(dotsContainer, pageCount);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    private View createPage(List<LifeHeadItem> items, LifeHeadView headView,
                            boolean isKindergarten, int spanCount) {
        LifeHeadAdapter adapter;
        Context context;

        if (headView.fragment == null) {
            adapter = new LifeHeadAdapter(items, headView.context);
            context = headView.context;
        } else {
            adapter = new LifeHeadAdapter(items, headView.fragment);
            context = headView.fragment.getContext();
        }
        // Each page adapter gets exactly one of the kindergarten or the class; the other is set to
        // null.
        if (isKindergarten) {
            adapter.kindergartenClass = null;
            adapter.kindergarten = headView.kindergarten;
        } else {
            adapter.kindergartenClass = headView.kindergartenClass;
            adapter.kindergarten = null;
        }

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    private ImageView[] createDots(ViewGroup parent, int count) {
        parent.removeAllViews();
        ImageView[] dots;

        // A single page gets no dots. The container is still cleared.
        if (count <= 1) {
            dots = null;
        } else {
            dots = new ImageView[count];
            for (int i = 0; i < count; i++) {
                dots[i] = new ImageView(parent.getContext());
                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((ViewGroup.MarginLayoutParams) params).setMargins(5, 5, 5, 5);
                dots[i].setLayoutParams(params);
                dots[i].setImageDrawable(i == 0 ? selectedDot : normalDot);
                parent.addView(dots[i]);
            }
        }

        return dots;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // No dots exist for a single page, so this null check is needed.
            if (dotViews != null) {
                for (int i = 0, length = dotViews.length; i < length; i++) {
                    dotViews[i].setImageDrawable(i == position ? selectedDot : normalDot);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


}
