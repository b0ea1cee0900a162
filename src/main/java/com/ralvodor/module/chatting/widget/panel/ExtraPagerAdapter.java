/*
 * Splits the panel items into pages of two grid rows each, one RecyclerView with its own tree
 * adapter per page, and hands the pages to the base pager adapter as its views.
 */
package com.ralvodor.module.chatting.widget.panel;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvodor.base.pager.ViewPagerAdapter;
import com.ralvodor.sharelibrary.tree.adpater.TreeAdapter;
import com.ralvodor.sharelibrary.tree.item.TreeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" panel of the chat input: the items laid out in pages of two rows of columns each.
 */
public class ExtraPagerAdapter extends ViewPagerAdapter {

    public ExtraPagerAdapter(ViewPager pager, List<TreeItem> items, int columns) {
        super(pager, new ArrayList<View>());
        // For example, 4 columns give 8 items per page: 11 items make pages of 8 and 3, and an
        // empty list makes no page at all.
        int perPage = columns * 2;
        for (TreeItem item : items) {
            item.setSpanSize(1);
        }
        for (int i = 0; i < items.size(); i += perPage) {
            RecyclerView page = new RecyclerView(pager.getContext());
            page.setLayoutManager(new GridLayoutManager(pager.getContext(), columns));
            page.setAdapter(new TreeAdapter<TreeItem>(pager.getContext(), new ArrayList<>(items.subList(i, Math.min(items.size(), i + perPage)))));
            views.add(page);
        }
    }
}
