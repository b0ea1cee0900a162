/*
 * Holds a list screen's content view, an optional loading container, and inflated header and
 * footer views, and switches among them so that one part is shown at a time. addHeader and
 * addFooter inflate a layout into the item view, replacing any earlier one, and show it at once.
 * setLoading, showFooter and showHeader all go through showState, which sets the visibility of
 * every part together. The content and container fields are not assigned in this class, so until
 * they are set those parts are skipped.
 */
package com.ralvodor.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.LoadingAnimUtil;

import mvp.adapter.holder.ViewHolder;

public class ListStateHolder<ListView> extends ViewHolder implements BaseView {
    protected View header;
    protected View footer;
    protected ViewGroup container;
    protected ListView content;

    public ListStateHolder(View view) {
        super(view);
    }

    /**
     * Removes the previous header before inflating res, so at most one header is attached. In a
     * LinearLayout it is appended after the other children, otherwise inserted at index 0. It then
     * calls showHeader, which hides the content, loading and footer.
     */
    public void addHeader(int res) {
        ViewGroup parent = (ViewGroup) this.itemView;
        if (this.header != null) {
            parent.removeView(this.header);
        }
        this.header = LayoutInflater.from(getContext()).inflate(res, null);
        if (parent instanceof LinearLayout) {
            parent.addView(this.header);
        } else {
            parent.addView(this.header, 0);
        }
        showHeader();
    }

    /**
     * Same flow as addHeader. In a non-linear parent the footer is also inserted at index 0, not
     * at the end.
     */
    public void addFooter(int res) {
        ViewGroup parent = (ViewGroup) this.itemView;
        if (this.footer != null) {
            parent.removeView(this.footer);
        }
        this.footer = LayoutInflater.from(getContext()).inflate(res, null);
        if (parent instanceof LinearLayout) {
            parent.addView(this.footer);
        } else {
            parent.addView(this.footer, 0);
        }
        showFooter();
    }

    private void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // 0: content, 1: loading, 2: footer, 3: header
    private void showState(int state) {
        // Each state shows exactly one part. For example, state 2 makes the footer visible and
        // sets content and header to GONE. Any value outside 0 to 3 hides every part. Loading is
        // toggled only when a container is set.
        boolean headerVisible = true;
        setVisible((View) this.content, state == 0);
        if (this.container != null) {
            LoadingAnimUtil.setLoadingVisible(this.container, state == 1);
        }
        setVisible(this.footer, state == 2);
        View view = this.header;
        if (state != 3) {
            headerVisible = false;
        }
        setVisible(view, headerVisible);
    }

    /**
     * setLoading(false) selects state 0, so it also hides any header or footer that was showing.
     */
    @Override // com.ralvodor.base.BaseView
    public void setLoading(boolean show) {
        showState(show ? 1 : 0);
    }

    @Override // com.ralvodor.base.BaseView
    public void showFooter() {
        showState(2);
    }

    /**
     * Does nothing when no footer has been added, so call addFooter first.
     */
    public void setFooterClickListener(View.OnClickListener listener) {
        if (this.footer != null) {
            prepareButton(this.footer).setOnClickListener(listener);
        }
    }

    /**
     * Forces v visible and clickable, then returns its R.id.button child when there is one, else v
     * itself. The click listener therefore lands on that button or on the whole footer.
     */
    private static View prepareButton(View v) {
        v.setVisibility(View.VISIBLE);
        v.setClickable(true);
        View button = v.findViewById(R.id.button);
        return button != null ? button : v;
    }

    @Override // com.ralvodor.base.BaseView
    public void showHeader() {
        showState(3);
    }

    public ViewGroup getContainer() {
        return this.container;
    }

    public View getHeader() {
        return this.header;
    }

    public View getFooter() {
        return this.footer;
    }

    public ListView getContent() {
        return this.content;
    }
}
