/*
 * Pages a fixed list of views. Each position's view is attached to the container when instantiated
 * and removed when destroyed. Because instantiateItem returns the view itself, isViewFromObject
 * can compare by identity. The two-argument constructor also registers a listener that highlights
 * the indicator image matching the selected page.
 */
package com.ralvodor.base.pager;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvodor.sharelibrary.R;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private ImageView[] indicators;
    protected List<View> views = null;
    /**
     * On selection, gives the indicator at the selected index the focus drawable and every other
     * indicator the normal one. It does nothing until setIndicators has been called.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageSelected(int index) {
            if (ViewPagerAdapter.this.indicators != null) {
                int length = ViewPagerAdapter.this.indicators.length;
                for (int i = 0; i < length; i++) {
                    if (i == index) {
                        ViewPagerAdapter.this.indicators[i].setImageResource(R.drawable.im_shape_oval_focus);
                    } else {
                        ViewPagerAdapter.this.indicators[i].setImageResource(R.drawable.im_shape_oval_normal);
                    }
                }
            }
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    };

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    public ViewPagerAdapter(ViewPager viewPager, List<View> views) {
        this.views = views;
        viewPager.addOnPageChangeListener(this.pageChangeListener);
    }

    public Object instantiateItem(ViewGroup container, int position) {
        View view = this.views.get(position);
        // -1 for both sizes is MATCH_PARENT, so each page fills the pager.
        container.addView(view, -1, -1);
        return view;
    }

    public void destroyItem(ViewGroup container, int position, Object o) {
        container.removeView(this.views.get(position));
    }

    public int getCount() {
        return this.views.size();
    }

    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Only the next page selection repaints the indicators; setting them here does not mark the
     * current page.
     */
    public void setIndicators(ImageView[] tips) {
        this.indicators = tips;
    }
}
