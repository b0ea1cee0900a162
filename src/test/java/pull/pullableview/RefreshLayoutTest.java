/*
 * Checks RefreshLayout paging through its RecyclerView with a string adapter, a helper that puts
 * the layout on an activity and counts onLoadMore calls, and a helper that forces a full bind.
 * Each test turns load-more on, sets a page and lays the list out, so that the load-more footer
 * binds and asks for the next page. One test shows that repeated layouts ask only once, and that
 * finishLoadMore followed by setNoMoreData stops further asks. The other shows that finishLoadMore
 * alone lets the footer ask again on the next layout, which is how a failed page is retried.
 */
package pull.pullableview;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import pull.adapter.BaseRecyclerAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list screens page through RefreshLayout: reaching the last row asks for the next page once,
 * until finishLoadMore; setNoMoreData stops it; headers and the empty view sit around the items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefreshLayoutTest {

    /**
     * Each item is a bare TextView holding the string, so only the item count and binding matter
     * to the tests.
     */
    static class Rows extends BaseRecyclerAdapter<String> {
        Rows(Activity activity) {
            super(activity);
        }

        @Override
        public ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(new TextView(parent.getContext()));
        }

        @Override
        public void onBindItemHolder(ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(getItem(position));
        }
    }

    /**
     * notifyDataSetChanged marks every row stale, and the exact 480x2000 pass then rebinds all
     * rows that fit; with so few items that includes the footer, the row that calls onLoadMore.
     * Idling the looper afterwards runs any work posted during the pass.
     */
    private static void relayout(RecyclerView list) {
        list.getAdapter().notifyDataSetChanged();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A RefreshLayout shown on the activity, counting its calls for the next page in loads[0]. */
    private static RefreshLayout counting(Activity activity, final int[] loads) {
        // loads is a one-element array so the anonymous listener can increment it; onRefresh is
        // left empty because only load-more calls are counted.
        RefreshLayout layout = new RefreshLayout(activity);
        activity.setContentView(layout);
        layout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        return layout;
    }

    @Test
    public void loadsMoreOncePerPageUntilNoMoreData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] loads = {0};
        RefreshLayout layout = counting(activity, loads);
        Rows rows = new Rows(activity);
        layout.setAdapter(rows);
        RecyclerView list = layout.getRecyclerView();

        // With no data rows the count is 2: the header and the empty view, which takes a row of
        // its own.
        layout.setEmptyView(new View(activity));
        layout.addHeaderView(new TextView(activity));
        assertEquals("header + empty view", 2, list.getAdapter().getItemCount());

        // Two rows with load-more on give 4: header, "a", "b" and footer; the empty view no longer
        // takes a row once there is data.
        layout.setLoadMoreEnabled(true);
        List<String> page = new ArrayList<String>();
        page.add("a");
        page.add("b");
        rows.setData(page);
        assertEquals("header + 2 rows + footer", 4, list.getAdapter().getItemCount());

        // Both passes bind the footer, yet only one ask is counted: while a page is loading, the
        // footer does not ask again.
        relayout(list);
        relayout(list);
        assertEquals("the load-more row asks once", 1, loads[0]);

        // finishLoadMore ends the pending page and setNoMoreData stops paging, so the third pass
        // binds the footer but the count stays at 1.
        layout.finishLoadMore();
        layout.setNoMoreData(true);
        relayout(list);
        assertEquals(1, loads[0]);
    }

    @Test
    public void aFailedPageIsAskedForAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] loads = {0};
        RefreshLayout layout = counting(activity, loads);
        Rows rows = new Rows(activity);
        layout.setAdapter(rows);
        layout.setLoadMoreEnabled(true);
        List<String> page = new ArrayList<String>();
        page.add("a");
        rows.setData(page);
        RecyclerView list = layout.getRecyclerView();
        // With a single row the footer fits on screen, so the first pass asks once.
        relayout(list);
        assertEquals(1, loads[0]);

        // the page failed: no rows came, only finishLoadMore; the load-more row on screen asks again
        layout.finishLoadMore();
        // No new rows and no notifyDataSetChanged: after finishLoadMore, a plain layout and an
        // idle looper are enough for the footer to ask again, taking the count from 1 to 2.
        list.layout(0, 0, 480, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, loads[0]);
    }
}
