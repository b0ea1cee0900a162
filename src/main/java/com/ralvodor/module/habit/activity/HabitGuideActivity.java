/*
 * Shows a three-page image guide for good habits and marks it as seen in preferences as soon as it
 * is built. componentView inflates one page per image and gives the OK button only to the last
 * page. A small adapter hands those prebuilt views to the pager. onPageSelected highlights the
 * matching dot. Back presses and the swipe-back gesture are both turned off, so the OK button is
 * the way out, and it closes the screen with a custom transition.
 */
package com.ralvodor.module.habit.activity;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prefs.PrefsHelper;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class HabitGuideActivity extends FrameBaseActivity implements ViewPager.OnPageChangeListener{
    private View rootView;
    private HackyViewPager pager;
    private LinearLayout.LayoutParams layoutParams;
    private GuidePagerAdapter pagerAdapter;
    private List<View> pages = new ArrayList<>();
    private int[] colors = new int[]{Color.RED,Color.BLUE,Color.GREEN};
    private View point1, point2, point3;
    /**
     * Dots in page order; onPageSelected indexes them by page position, so the number of dots must
     * equal the number of pages (three).
     */
    private View[] points = new View[3];
    private Integer[]guideImages = new Integer[]{
            R.drawable.habit_guide_pic_1,
            R.drawable.habit_guide_pic_2,
            R.drawable.habit_guide_pic_3,
    };
    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_habit_guide);
    }

    @Override
    protected void findViewById() {
        // Swipe-back is disabled so the guide cannot be dismissed by gesture, matching the ignored
        // back press below.
        mSwipeBackLayout.setEnableGesture(false);
        setStatusBarRescoure(R.color.habit_guide_bg);
        rootView = findViewById(R.id.rel_parent);
        pager = (HackyViewPager) mFindViewById(R.id.cardViewPager);
        point1 = mFindViewById(R.id.point_1);
        point2 = mFindViewById(R.id.point_2);
        point3 = mFindViewById(R.id.point_3);
        points[0] = point1;
        points[1] = point2;
        points[2] = point3;
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processBiz() {
        componentView();
        // The flag is written once the pages are built, not when OK is pressed, so the guide
        // counts as shown even if the user never reaches the last page.
        PrefsHelper.putBooleanSync("GOOD_HABIT_GUIDE_HAS_SHOW",true);
    }

    @Override
    public void refresh(Object... params) {

    }
    private void componentView() {
        View page;
        // The loop count is fixed at 3, while the last-page test uses guideImages.length; both
        // equal 3, and they must change together.
        for (int i = 0; i < 3; i++) {
            page = View.inflate(this, R.layout.layout_habit_guide_item, null);
               RoundedCornerImageView img = (RoundedCornerImageView) page.findViewById(R.id.imageView);
            img.setImageResource(guideImages[i]);
            TextView okButton = (TextView)page.findViewById(R.id.btn_ok);
            // Only the final page (index 2) gets a visible, clickable OK button; the other pages
            // hide it.
            if(i == guideImages.length -1 ){
                okButton.setVisibility(View.VISIBLE);
                okButton.setOnClickListener(this);
            }else{
                okButton.setVisibility(View.GONE);
            }
            pages.add(page);
        }
        pagerAdapter = new GuidePagerAdapter(pages);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        pager.setCurrentItem(0);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                // The background becomes translucent before finishing, and
                // overridePendingTransition, called right after finish, applies the guide's own
                // exit animations.
                rootView.setBackgroundResource(R.color.translucent);
                UmengUtils.onEvent(this,getString(R.string.event_habit_guide_share));
                finish();
                overridePendingTransition(R.anim.anim_activity_habit_guide_in,R.anim.anim_activity_habit_guide_out);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    @Override
    public void onPageSelected(int position) {
        AppLogger.logInfo("onPageSelected-->pos="+position);
        if(points!= null){
            for (int i=0;i <points.length;i++){
                // For example, position 1 makes the second dot yellow and the first and third
                // white.
                if(position == i){
                    points[i].setBackgroundResource(R.drawable.shape_habit_guide_point_yellow);
                }else{
                    points[i].setBackgroundResource(R.drawable.shape_habit_guide_point_white);
                }

            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed by not calling the superclass, leaving OK on the last page as
        // the exit.
        return;
    }

    /**
     * Serves the views that were built ahead of time instead of creating new ones. Each page's
     * view is its own key object. Because the views are kept in the list, a page removed in
     * destroyItem is the same instance added again in instantiateItem.
     */
    public class GuidePagerAdapter extends PagerAdapter {
        private List<View> views;

        public GuidePagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the very view it added.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));

        }

    }
}
