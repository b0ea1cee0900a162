/*
 * Shows a horizontally paging banner that loops endlessly and advances on its own every eight
 * seconds. The adapter pads the pages with a copy of the last item at the front and of the first
 * item at the end. When the pager lands on a copy, onPageSelected jumps without animation to the
 * matching real page, so swiping past either end wraps around. A Timer task bumps currentPosition
 * and posts to a Handler, which moves the pager, and an overlaid dot indicator follows the
 * selected item. release stops the timer and pending messages, after which auto-scroll cannot
 * restart.
 */
package com.ralvodor.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvodor.teacher.R;
import com.ralvodor.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerView extends RelativeLayout implements ViewPager.OnPageChangeListener {

    private int pageCount;
    /**
     * Raw adapter data; pager position p shows items.get(p - 1) for p from 1 to pageCount.
     */
    private List items;
    /**
     * True while the pager is dragged or settling, which makes auto-scroll ticks do nothing.
     */
    private boolean dragging;
    private boolean initialized = false;
    /**
     * Pager position the next scroll targets; written by the timer task and by onPageSelected.
     */
    private int currentPosition = 0;
    private static final int AUTO_SCROLL_INTERVAL = 8000;
    private AutoScrollTask autoScrollTask;
    private Timer timer;
    private Handler handler;
    private OnSelectedListener onSelectedListener;
    private HackyViewPager pager;
    private View indicatorView;
    private IndicatorProvider indicator;

    public boolean isInitialized(){
        return initialized;
    }

    public BannerView(Context context) {
        super(context);
        initViews();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(21)
    public BannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {

        // The Handler is bound to the constructing thread's looper, so its messages move the pager
        // on that thread.
        handler = new ViewPagerHandler(getContext());
        timer = new Timer();

        removeAllViews();
        pager = new HackyViewPager(getContext());
        addView(pager);

        pager.addOnPageChangeListener(this);
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    public void setAdapter(BannerAdapter adapter) {
        setAdapter(adapter, null);
    }

    public void setAdapter(BannerAdapter adapter, IndicatorProvider indicatorProvider) {
        pager.setAdapter(adapter);

        if (indicatorProvider == null) {
            indicatorProvider = new DotIndicator();
        }
        indicator = indicatorProvider;
        pageCount = adapter.getDataSize();
        items = adapter.getData();
        // The indicator exists only with more than one item; an earlier indicator view is removed
        // before the new one is laid over the pager.
        if (pageCount > 1) {
            if (indicatorView != null) {
                removeView(indicatorView);
            }
            indicatorView = indicatorProvider.createIndicatorView(pageCount);
            addView(indicatorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        // Position 1 is the first real item when there are several; with a single item the adapter
        // has one page, so the pager stays on page 0.
        pager.setCurrentItem(1);
        // A single item never reaches the looping logic in onPageSelected, so the listener is
        // called here directly with position 1.
        if (items != null && items.size() == 1 && onSelectedListener != null) {
            onSelectedListener.onSelected(1, items.get(0));
        }
        startAutoScroll();

        initialized = true;
    }

    public void startAutoScroll() {
        // Any running task is cancelled first so repeated calls leave one task ticking; the first
        // tick comes 8000 ms after scheduling.
        if (pageCount > 1 && timer != null) {
            if (autoScrollTask != null) {
                autoScrollTask.cancel();
                autoScrollTask = null;
            }
            autoScrollTask = new AutoScrollTask();
            timer.schedule(autoScrollTask, AUTO_SCROLL_INTERVAL, AUTO_SCROLL_INTERVAL);
        }
    }

    public void stopAutoScroll() {
        if (pageCount > 1 && autoScrollTask != null) {
            autoScrollTask.cancel();
            autoScrollTask = null;
        }
    }

    /**
     * With timer and handler nulled, startAutoScroll and scheduleScroll both do nothing
     * afterwards.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (autoScrollTask != null) {
            autoScrollTask.cancel();
            autoScrollTask = null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (pageCount > 1) {
            // Landing on a copy page: with 3 items, position 0 maps to real position 3 and dot 2,
            // and position 4 maps to position 1 and dot 0; the jump runs 100 ms later.
            if (position == 0) {
                currentPosition = pageCount;
                scheduleScroll();
                updateIndicator(pageCount - 1);
            } else if (position == pageCount + 1) {
                currentPosition = 1;
                scheduleScroll();
                updateIndicator(0);
            } else {
                currentPosition = position;
                updateIndicator(position - 1);
            }

            // On a copy page currentPosition differs from position, so the listener fires only
            // when the jump lands on the real page.
            if (onSelectedListener != null && position == currentPosition) {
                onSelectedListener.onSelected(currentPosition, items.get(currentPosition - 1));
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        dragging = state != ViewPager.SCROLL_STATE_IDLE;
    }

    private void scheduleScroll() {
        if (handler != null) {
            handler.removeMessages(1);
            // Message 1 means a jump without animation; a pending jump is removed so only the
            // latest target is used.
            handler.sendMessageDelayed(handler.obtainMessage(1), 100);
        }
    }

    private void updateIndicator(int index) {
        if (indicator != null) {
            indicator.setCurrentIndicator(index);
        }
    }

    class AutoScrollTask extends TimerTask {
        public void run() {
            if (pageCount > 1 && !dragging) {
                // Runs on the Timer's thread and only bumps the target; passing the last real page
                // lands on the end copy, which onPageSelected then wraps.
                currentPosition++;
                handler.sendMessage(handler.obtainMessage(0));
            }
        }
    }

    private class ViewPagerHandler extends Handler {
        private WeakReference<Context> contextRef;

        public ViewPagerHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once the context has been collected.
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    pager.setCurrentItem(currentPosition, true);
                    break;
                case 1:
                    pager.setCurrentItem(currentPosition, false);
                    break;
            }
        }
    }

    private class DotIndicator implements IndicatorProvider {
        private List<ImageView> dots = new ArrayList<ImageView>();

        @Override
        public View createIndicatorView(int size) {
            LinearLayout layout = new LinearLayout(getContext());
            dots.clear();
            layout.removeAllViews();
            int margin = DensityUtil.dip2px(getContext(), 6f);
            for (int index = 0; index < pageCount; index++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ImageView dot = new ImageView(getContext());
                dot.setBackgroundResource(R.drawable.banner_point_bg);
                if (index == 0) {
                    params.setMargins(0, 0, 0, 0);
                    dot.setEnabled(true);
                } else {
                    params.setMargins(margin, 0, 0, 0);
                    dot.setEnabled(false);
                }
                dots.add(dot);
                layout.addView(dot, params);
            }
            layout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            layout.setPadding(0, 0, 0, margin);
            return layout;
        }

        @Override
        public void setCurrentIndicator(int index) {
            int count = dots.size();
            // Out-of-range indexes are clamped to the first or last dot, then only the chosen dot
            // stays enabled; with no dots nothing changes.
            if (index < 0) {
                index = 0;
            } else if (index > count - 1) {
                index = count - 1;
            }
            for (int i = 0; i < count; i++) {
                dots.get(index).setEnabled(true);
                if (index != i) {
                    dots.get(i).setEnabled(false);
                }
            }
        }
    }

    public static class BannerAdapter<T> extends PagerAdapter {
        protected Context context;
        protected List<View> views;
        private List<T> items;

        /**
         * With N items, N above 1, the page list holds N + 2 views: the last item, all items in
         * order, then the first item. One item gives one view, and null or empty data gives none;
         * each view is created once here.
         */
        public BannerAdapter(Context context, List<T> items, BannerItemFactory factory) {
            this.context = context;
            this.items = items;
            views = new ArrayList<View>();
            if (items != null) {
                int size = items.size();

                if (size == 1) {//只有一张图的时候 render一个就可以了
                    views.add(factory.createView(items.get(0)));
                } else if (size > 1) {  // '多图的时候 前后都添加一位 以支持无线循环'
                    views.add(factory.createView(items.get(size - 1)));
                    for (int index = 0; index < size; index++) {
                        views.add(factory.createView(items.get(index)));
                    }
                    views.add(factory.createView(items.get(0)));
                }
            }
        }

        public int getDataSize() {
            return items != null ? items.size() : 0;
        }

        public List<T> getData() {
            return items;
        }

        @Override
        public int getCount() {
            return views != null ? views.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return instantiateView(container, position);
        }

        public View instantiateView(ViewGroup container, int position) {
            // Returns the prebuilt view; destroyItem only detaches it and isViewFromObject
            // compares by identity, so the same view object comes back whenever its page returns.
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface BannerItemFactory<T> {
        View createView(T item);
    }

    public interface OnSelectedListener {
        void onSelected(int position, Object item);
    }

    public interface IndicatorProvider {
        View createIndicatorView(int size);

        void setCurrentIndicator(int index);
    }
}
