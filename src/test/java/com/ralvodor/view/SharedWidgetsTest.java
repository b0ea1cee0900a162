/*
 * Builds shared widgets in code inside a vertical LinearLayout on a bare activity, measures and
 * lays them out at fixed sizes, and draws them into real bitmaps under native graphics mode. The
 * checks read text colours, sizes, pixel colours and child counts after each widget is configured
 * or clicked. They cover tab colours after a tab is selected, corner transparency of the image
 * views, cell height of the avatar grid, and pager position after a tab click. They also cover the
 * number of rows a tree adapter shows when collapsed, expanded or fully opened.
 */
package com.ralvodor.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.tree.adpater.TreeAdapter;
import com.ralvodor.sharelibrary.tree.adpater.TreeRecyclerViewType;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.sharelibrary.tree.node.TreeGroup;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.view.Custom.HabitHeadGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The shared widgets every screen uses lay out and draw under Robolectric: the home tab bar (and
 * the kindergarten colour it takes), the rounded and round image views, the habit avatar grid,
 * the sliding tabs over a pager (the notice tabs) and a collapsible tree list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class SharedWidgetsTest {

    /**
     * A fresh activity and root layout are made before each test, so widgets from one test never
     * share a parent with another's.
     */
    private Activity activity;
    private LinearLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
    }

    /**
     * Measures with EXACTLY specs, lays out at the origin and draws into a new ARGB_8888 bitmap so
     * pixels, alpha included, can be read; sizes in the tests come from this call rather than from
     * a window pass.
     */
    private Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void tabBarTakesTheKindergartenColour() {
        FragmentTabBarView bar = new FragmentTabBarView(activity);
        root.addView(bar);
        KindergartenStyleBean style = new KindergartenStyleBean();
        style.navColor = "#3F8CFF";
        // Index 4 selects the fifth tab, whose first child is the notices label checked below.
        bar.selectTab(4, style);
        draw(bar, 500, 100);

        TextView notices = (TextView) bar.relTab5.getChildAt(0);
        assertEquals("通知", notices.getText().toString());
        assertEquals(Color.parseColor("#3F8CFF"), notices.getCurrentTextColor());
        assertTrue(bar.relTab5.getWidth() > 0);

        // Without a style colour the selected tab falls back to the plain highlight.
        bar.selectTab(0, (KindergartenStyleBean) null);
        // With a null style the selected tab is #333333 and the others, the notices tab among
        // them, turn #999999.
        assertEquals(Color.parseColor("#333333"), bar.timelineTab.getCurrentTextColor());
        assertEquals(Color.parseColor("#999999"), notices.getCurrentTextColor());
    }

    @Test
    public void roundedAndRoundImagesClipTheirCorners() {
        RoundedCornerImageView rounded = new RoundedCornerImageView(activity);
        rounded.setCornerRadius(20);
        rounded.setImageDrawable(new android.graphics.drawable.ColorDrawable(Color.RED));
        rounded.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        Bitmap r = draw(rounded, 100, 100);
        // With a 20 px radius the centre keeps the drawable's red while the corner pixel at (0,0)
        // is fully transparent.
        assertEquals(Color.RED, r.getPixel(50, 50));
        assertEquals(0, Color.alpha(r.getPixel(0, 0)));

        CircleImageView circle = new CircleImageView(activity);
        circle.setImageDrawable(new android.graphics.drawable.ColorDrawable(Color.BLUE));
        circle.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        Bitmap c = draw(circle, 100, 100);
        assertEquals(Color.BLUE, c.getPixel(50, 50));
        // In a 100 px square the circle has radius 50; (5,5) lies about 64 px from the centre
        // (50,50), outside the circle, so its alpha must be 0.
        assertEquals(0, Color.alpha(c.getPixel(5, 5)));
    }

    @Test
    public void habitHeadGridMadeInCodeShowsSquareAvatars() {
        HabitHeadGridView grid = new HabitHeadGridView(activity);
        root.addView(grid);
        grid.setImageUrls(new ArrayList<>(Arrays.asList("http://127.0.0.1/a.jpg", "http://127.0.0.1/b.jpg")));
        draw(grid, 700, 100);
        // seven columns without spacing: 100 px cells, as tall as wide (the layout's ratio 1)
        assertEquals(100, grid.getMeasuredHeight());
        // The second cell is also 100 px tall, so each avatar is square.
        assertEquals(100, grid.getChildAt(1).getHeight());
    }

    @Test
    public void slidingTabsFollowThePager() {
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        final String[] titles = {"全部", "我的", "管理"};
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are the TextViews themselves, so a view matches the object instantiateItem
                // returned only when they are the same instance.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setText(titles[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        SlidingTabLayout tabs = new SlidingTabLayout(activity);
        tabs.setSelectedIndicatorColors(Color.YELLOW);
        tabs.setDividerColors(Color.WHITE);
        // Attached after the adapter is set; the checks below expect one tab per page title.
        tabs.setViewPager(pager);
        root.addView(tabs);
        root.addView(pager);
        draw(root, 480, 300);

        assertEquals(3, tabs.getTabCount());
        assertEquals("我的", ((TextView) tabs.getTabView(1)).getText().toString());
        // Clicking the third tab must move the pager to index 2 and mark that tab selected.
        tabs.getTabView(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getTabView(2).isSelected());
    }

    /**
     * A leaf row that shows its string in the platform's simple list item layout.
     */
    static class Leaf extends TreeItem<String> {
        Leaf(String data) {
            super(data);
        }

        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void bindViewHolder(TreeViewHolder holder) {
            ((TextView) holder.itemView).setText(getData());
        }
    }

    /**
     * A group whose children are two leaves named after it with -1 and -2 appended, so group 大一班
     * yields 大一班-1 and 大一班-2.
     */
    static class Group extends TreeGroup<String> {
        Group(String data) {
            super(data);
        }

        @Override
        protected void buildChildren(String data) {
            addChild(new Leaf(data + "-1"));
            addChild(new Leaf(data + "-2"));
        }

        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void bindViewHolder(TreeViewHolder holder) {
            ((TextView) holder.itemView).setText(getData());
        }
    }

    @Test
    public void collapsedTreeOpensAGroupOnClick() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // SHOW_COLLAPSE_CHILDS starts with groups closed, so one group gives a single row.
        TreeAdapter<TreeItem> adapter = new TreeAdapter<>(activity, TreeRecyclerViewType.SHOW_COLLAPSE_CHILDS);
        list.setAdapter(adapter);
        adapter.setData(Collections.<TreeItem>singletonList(new Group("大一班")));
        root.addView(list);
        draw(root, 480, 800);
        assertEquals(1, list.getChildCount());

        // Clicking the group opens it: the group row plus its two leaves make 3 rows, with the -2
        // leaf at index 2.
        list.getChildAt(0).performClick();
        // Drawn again so the list lays out the rows added by the click.
        draw(root, 480, 800);
        assertEquals(3, list.getChildCount());
        assertEquals("大一班-2", ((TextView) list.getChildAt(2)).getText().toString());

        // Showing everything opens every group from the start.
        TreeAdapter<TreeItem> all = new TreeAdapter<>(activity, TreeRecyclerViewType.SHOW_ALL);
        all.setData(Arrays.<TreeItem>asList(new Group("甲"), new Group("乙")));
        // Two groups of two leaves each give 2 + 2 × 2 = 6 items.
        assertEquals(6, all.getItemCount());
    }
}
