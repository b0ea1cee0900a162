/*
 * Builds an anonymous BaseListAdapter over a one-item list and registers an observer that records
 * each onItemRangeInserted call as a start and count pair. It then calls addAll and checks both
 * the item count and the ranges reported.
 */
package com.ralvodor.homepage.conversation.item;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The conversation list's adapter tells the list which rows came in, so an attached list shows
 * the added rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseListAdapterTest {

    @Test
    public void addedRowsAreReportedAsInsertedAfterTheOldOnes() {
        // The view-holder methods are stubs because no RecyclerView is attached; only the data and
        // its change notifications are exercised.
        BaseListAdapter<String> adapter = new BaseListAdapter<String>(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList("a"))) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }
        };
        final List<int[]> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(new int[]{positionStart, itemCount});
            }
        });

        // Worked case: one existing row plus two new rows gives 3 rows, reported in a single
        // insert starting at 1 (the old size) with count 2, rather than as one call per row.
        adapter.addAll(Arrays.asList("b", "c"));

        assertEquals(3, adapter.getItemCount());
        assertEquals(1, inserted.size());
        assertEquals(1, inserted.get(0)[0]);
        assertEquals(2, inserted.get(0)[1]);
    }
}
