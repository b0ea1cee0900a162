/*
 * Shows or hides a load-failure view. When a retry callback is given, the view becomes clickable:
 * a tap retries when the network is up and shows a toast when it is not. The list variant decides
 * from the item count, the expandable variant from the group count, and setupLoadFail always shows
 * the view when a callback exists. showView puts the listener on the child with id button when
 * there is one, while hideView hides the parent and clears only the parent's listener.
 */
package com.ralvodor.util;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import app.prefs.UiUtils;

import com.ralvodor.wallet.R;

public class ViewStateHelper {


    public static void showLoading(ImageView loadingIv, boolean visible) {
        LoadingAnimUtil.setLoadingVisible(loadingIv, visible);
    }

    /**
     * Null adapter with a callback shows retry, and without one hides the view. An empty adapter
     * does the same. A non-empty adapter returns and leaves the view as it is.
     */
    public static void setupListLoadFail(final BaseAdapter adapter, final View parent, final LoadFailCallback callback) {

        // A null parent is logged and nothing else happens.
        if (parent == null) {
            AppLogger.logError(String.format("adapter=%s,parent=%s,loadingFailDo=%s", adapter, parent, callback));
            return;
        }
        if (adapter == null || callback != null && adapter.getCount() <= 0) {
            if (callback != null) {
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final UiUtils uiUtils = null;

                        // The view is hidden before onRetry runs, so any state the retry sets on
                        // it is not overwritten afterwards.
                        if (uiUtils.isNetworkConnected(parent.getContext())) {
                            if (callback != null) {
                                hideView(parent);
                                callback.onRetry();
                            }
                        } else {
                            ToastUtils.showCenterToast(parent.getContext(), parent.getContext().getString(R.string.network_unavailable));
                        }
                    }
                };
                showView(parent).setOnClickListener(clickListener);
            } else {
                hideView(parent);
            }
        } else {
            if (adapter == null || adapter.getCount() <= 0) {
                hideView(parent);
            } else {
                return;
            }
        }
    }

    private static void hideView(final View parent) {
        parent.setVisibility(View.GONE);
        parent.setOnClickListener(null);
    }

    public static void setupExpandableLoadFail(final BaseExpandableListAdapter adapter, final View parent, final LoadFailCallback callback) {

        if (parent == null) {
            AppLogger.logError(String.format("adapter=%s,parent=%s,loadingFailDo=%s", adapter, parent, callback));
            return;
        }

        // A non-empty adapter hides the view here, where the list variant leaves it untouched.
        if (adapter != null && adapter.getGroupCount() > 0) {
            AppLogger.logError("fragments", "adapter.getGroupCount()" + adapter.getGroupCount());
            hideView(parent);
        } else {
            if (callback != null) {
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final UiUtils uiUtils = null;
                        if (uiUtils.isNetworkConnected(parent.getContext())) {
                            hideView(parent);
                            if (callback != null) {
                                callback.onRetry();
                            }
                        } else {
                            ToastUtils.showCenterToast(parent.getContext(), parent.getContext().getString(R.string.network_unavailable));
                        }
                    }
                };
                showView(parent).setOnClickListener(clickListener);
            } else {
                hideView(parent);
            }
        }
    }

    /**
     * No adapter check: a callback shows the retry view, and no callback hides it.
     */
    public static void setupLoadFail(final View parent, final LoadFailCallback callback) {

        if (parent == null) {
            AppLogger.logError(String.format("parent=%s,loadingFailDo=%s", parent, callback));
            return;
        }
        if (callback != null) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final UiUtils uiUtils = null;
                    if (uiUtils.isNetworkConnected(parent.getContext())) {
                        hideView(parent);
                        if (callback != null) {
                            callback.onRetry();
                        }
                    } else {
                        ToastUtils.showCenterToast(parent.getContext(), parent.getContext().getString(R.string.network_unavailable));
                    }
                }
            };
            showView(parent).setOnClickListener(clickListener);
        } else {
            hideView(parent);
        }
    }

    /**
     * Makes the parent visible and clickable, then returns the inner button when found, so the
     * caller's listener lands on it.
     */
    private static View showView(View parent) {
        parent.setVisibility(View.VISIBLE);
        parent.setClickable(true);
        final View view = parent.findViewById(R.id.button);
        if (view != null) {
            return view;
        }
        return parent;
    }

    /**
     * Implemented by callers to reload the failed content.
     */
    public interface LoadFailCallback {
        void onRetry();
    }
}
