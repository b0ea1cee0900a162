/*
 * ViewPager that shows neighbouring pages overlapping the current one and shrinks them
 * horizontally by distance. A negative 100dp page margin pulls neighbours in, and three offscreen
 * pages are kept on each side. The transformer sets scaleX to 1 - |position| / 2, so the centred
 * page is full width and one a page away is half width. On API 19 and later clipping is turned
 * off, so neighbours outside the padding stay visible.
 */
package com.ralvodor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DensityUtil;

@SuppressLint("NewApi")
public class CardViewPager extends HackyViewPager {

    public CardViewPager(Context context) {
        super(context);
        setupPager();
    }

    public CardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPager();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void setupPager() {
        if (Build.VERSION.SDK_INT >= 19) {
            setClipToPadding(false);
            setClipChildren(false);
        } else {
            setClipChildren(true);
            setClipToPadding(true);
        }
        setOverScrollMode(OVER_SCROLL_NEVER);
        setOffscreenPageLimit(3);
        setPageMargin(DensityUtil.dip2px(getContext(), -100f));
        setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setScaleX(1.0f - Math.abs(position) / 2.0f);
                AppLogger.logInfo((Object) ("transformPage-->pos=" + position + " ScaleX=" + (1 - Math.abs(position) / 2.0f)));
            }
        });
    }
}
