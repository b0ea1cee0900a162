/*
 * Drives swipeable list rows from one set of open positions. getView makes or reuses the row, tags
 * its SwipeLayout with the position, hooks a listener once per layout instance, then opens or
 * closes the layout to match the set. The listener keeps the set current as the user swipes.
 * openItem and closeItem(int) edit the set and call notifyDataSetChanged, so getView reapplies it.
 * shownLayouts keeps every layout seen so far, and closeAllItems and getOpenLayouts walk it.
 */
package com.ralvodor.view.swipelayout.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvodor.view.swipelayout.SwipeLayout;
import com.ralvodor.view.swipelayout.manager.SwipeItemManager;
import com.ralvodor.view.swipelayout.util.Attributes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List adapter whose rows hold a SwipeLayout: a row view is made once (generateView) and filled
 * for each position (fillValues). In Single mode opening one row closes the others.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeItemManager {

    private Attributes.Mode mode = Attributes.Mode.Single;
    /**
     * Adapter positions left open by the user or by openItem; in Single mode it holds at most one
     * entry, because every add there follows a clear.
     */
    private final Set<Integer> openPositions = new HashSet<>();
    /**
     * Every distinct SwipeLayout that getView has met; entries are never removed, and a recycled
     * row adds nothing, so each layout gets exactly one listener.
     */
    private final Set<SwipeLayout> shownLayouts = new HashSet<>();

    /** The id of the SwipeLayout inside the row at this position. */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = generateView(position, parent);
        }
        final SwipeLayout swipe = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
        if (swipe != null) {
            // Rewritten on every bind because a recycled layout may now show another position; the
            // listener reads this tag to learn which position opened or closed.
            swipe.setTag(getSwipeLayoutResourceId(position), position);
            if (shownLayouts.add(swipe)) {
                swipe.addSwipeListener(new SwipeLayout.SwipeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                        if (mode == Attributes.Mode.Single) {
                            // Closes every layout ever shown, not only the ones on screen.
                            for (SwipeLayout other : shownLayouts) {
                                if (other != layout) {
                                    other.close();
                                }
                            }
                        }
                    }

                    @Override
                    public void onOpen(SwipeLayout layout) {
                        Object pos = layout.getTag(getSwipeLayoutResourceId(0));
                        if (mode == Attributes.Mode.Single) {
                            openPositions.clear();
                        }
                        if (pos instanceof Integer) {
                            openPositions.add((Integer) pos);
                        }
                    }

                    @Override
                    public void onStartClose(SwipeLayout layout) {
                    }

                    @Override
                    public void onClose(SwipeLayout layout) {
                        // The tag is passed as an Object; a missing or non-Integer tag removes
                        // nothing from the set.
                        openPositions.remove(layout.getTag(getSwipeLayoutResourceId(0)));
                    }

                    @Override
                    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                    }

                    @Override
                    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                    }
                });
            }
            // Applied on every bind so a reused view does not keep the state of the row it showed
            // before: with {4} open, a view reused from row 4 for row 9 is closed.
            if (openPositions.contains(position)) {
                swipe.open();
            } else {
                swipe.close();
            }
        }
        // fillValues runs after the swipe state is set, for new and reused views alike.
        fillValues(position, view);
        return view;
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
        // Only the set is cleared; layouts open on screen stay open until their row is bound again
        // or closed.
        openPositions.clear();
    }

    @Override
    public Attributes.Mode getMode() {
        return mode;
    }

    @Override
    public void closeAllItems() {
        openPositions.clear();
        for (SwipeLayout layout : shownLayouts) {
            layout.close();
        }
    }

    @Override
    public void closeItem(SwipeLayout layout) {
        // The set is not edited here; a position leaves it only through the listener's onClose.
        layout.close();
    }

    @Override
    public void closeItem(int position) {
        openPositions.remove(position);
        // notifyDataSetChanged makes the list rebind, and getView then closes the row if it is on
        // screen.
        notifyDataSetChanged();
    }

    @Override
    public boolean isOpen(int position) {
        return openPositions.contains(position);
    }

    @Override
    public List<Integer> getOpenPositions() {
        // A copy, so callers cannot change the set; the order follows the HashSet, not the
        // positions.
        return new ArrayList<>(openPositions);
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> open = new ArrayList<>();
        // Reads each layout's own status, so the result can differ from getOpenPositions, for
        // example after setMode has cleared the set.
        for (SwipeLayout layout : shownLayouts) {
            if (layout.getOpenStatus() == SwipeLayout.Status.Open) {
                open.add(layout);
            }
        }
        return open;
    }

    @Override
    public void openItem(int position) {
        // Example: in Single mode with {3} open, openItem(5) leaves {5}; in any other mode it
        // leaves {3, 5}.
        if (mode == Attributes.Mode.Single) {
            openPositions.clear();
        }
        openPositions.add(position);
        notifyDataSetChanged();
    }

    @Override
    public void openItem(SwipeLayout layout) {
        layout.open();
    }
}
