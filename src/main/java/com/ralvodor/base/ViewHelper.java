/*
 * Wraps one root view so list rows and screens can fill its children by id in chained calls.
 * findView is the one lookup every setter goes through: it checks the cache, then the root itself,
 * then findViewById, and stores only views it found. Each setter skips silently when the id is
 * absent, so a shared binding can run against layouts that lack some views. The cache lives in the
 * instance, so it only pays off when one helper is kept per root rather than calling from again.
 */
package com.ralvodor.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Finds and fills the child views of one root view by id; the setters return this helper so calls
 * chain. Views are looked up once and cached.
 */
public class ViewHelper {
    private final View rootView;
    /**
     * Id-to-view cache. Entries are never dropped, so a view removed from the tree after its
     * lookup stays reachable here.
     */
    private final SparseArray<View> views = new SparseArray<View>();

    private ViewHelper(View rootView) {
        this.rootView = rootView;
    }

    public static ViewHelper from(View rootView) {
        return new ViewHelper(rootView);
    }

    public View getView() {
        return rootView;
    }

    public Context getContext() {
        return rootView.getContext();
    }

    public Resources getResources() {
        return rootView.getResources();
    }

    public DisplayMetrics getDisplayMetrics() {
        return rootView.getResources().getDisplayMetrics();
    }

    /**
     * The cast is unchecked here and takes effect in the caller. The id given to setText or
     * setImageResource must name a TextView or ImageView, or the assignment throws
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View view = views.get(id);
        if (view == null) {
            // The root is matched first so a helper over a row can also address the row itself by
            // its own id.
            view = rootView.getId() == id ? rootView : rootView.findViewById(id);
            // A miss is not cached, so a view inflated or added later is still found by a later
            // call.
            if (view != null) {
                views.put(id, view);
            }
        }
        return (T) view;
    }

    public ViewHelper setText(int id, CharSequence text) {
        TextView view = findView(id);
        if (view != null) {
            view.setText(text);
        }
        return this;
    }

    public ViewHelper setTextRes(int id, int resId) {
        TextView view = findView(id);
        if (view != null) {
            view.setText(resId);
        }
        return this;
    }

    public ViewHelper setTextColor(int id, int color) {
        TextView view = findView(id);
        if (view != null) {
            view.setTextColor(color);
        }
        return this;
    }

    /**
     * true shows the view, false hides it (GONE).
     */
    public ViewHelper setVisible(int id, boolean visible) {
        // For INVISIBLE, which keeps the view's space, call setVisibility directly.
        return setVisibility(id, visible ? View.VISIBLE : View.GONE);
    }

    public ViewHelper setVisibility(int id, int visibility) {
        View view = findView(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
        return this;
    }

    public ViewHelper setOnClickListener(int id, View.OnClickListener listener) {
        View view = findView(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    public ViewHelper setOnLongClickListener(int id, View.OnLongClickListener listener) {
        View view = findView(id);
        if (view != null) {
            view.setOnLongClickListener(listener);
        }
        return this;
    }

    public ViewHelper setOnTouchListener(int id, View.OnTouchListener listener) {
        View view = findView(id);
        if (view != null) {
            view.setOnTouchListener(listener);
        }
        return this;
    }

    public ViewHelper setTag(int id, Object tag) {
        View view = findView(id);
        if (view != null) {
            view.setTag(tag);
        }
        return this;
    }

    public ViewHelper setTag(int id, int key, Object tag) {
        View view = findView(id);
        if (view != null) {
            view.setTag(key, tag);
        }
        return this;
    }

    public ViewHelper setImageResource(int id, int resId) {
        ImageView view = findView(id);
        if (view != null) {
            view.setImageResource(resId);
        }
        return this;
    }

    public ViewHelper setImageBitmap(int id, Bitmap bitmap) {
        ImageView view = findView(id);
        if (view != null) {
            view.setImageBitmap(bitmap);
        }
        return this;
    }

    /**
     * Loads a network or local image into the ImageView.
     */
    public ViewHelper setImageUrl(int id, String url) {
        ImageView view = findView(id);
        if (view != null) {
            try {
                // Glide ties the load to the view's context lifecycle and replaces any earlier
                // load on the same view, so recycled rows do not keep a stale image.
                Glide.with(view.getContext()).load(url).into(view);
            } catch (IllegalArgumentException e) {
                // Glide refuses a destroyed activity; there is nothing left to show the image in.
            }
        }
        return this;
    }

    /**
     * Shows a frame of a local video file as its thumbnail.
     */
    public ViewHelper setVideoThumb(int id, String videoPath) {
        return setImageUrl(id, videoPath);
    }

    public ViewHelper setBackgroundColor(int id, int color) {
        View view = findView(id);
        if (view != null) {
            view.setBackgroundColor(color);
        }
        return this;
    }

    public ViewHelper setBackgroundColorRes(int id, int colorRes) {
        View view = findView(id);
        if (view != null) {
            // Resolves the color resource through the view's resources, without a theme.
            view.setBackgroundColor(view.getResources().getColor(colorRes));
        }
        return this;
    }

    @SuppressWarnings("deprecation")
    public ViewHelper setBackground(int id, Drawable background) {
        View view = findView(id);
        if (view != null) {
            // setBackgroundDrawable exists at every API level; null removes the background.
            view.setBackgroundDrawable(background);
        }
        return this;
    }

    public ViewHelper setChecked(int id, boolean checked) {
        View view = findView(id);
        // Views that are not Checkable get the selected state instead, which stateful backgrounds
        // such as IconDrawable draw like pressed.
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        } else if (view != null) {
            view.setSelected(checked);
        }
        return this;
    }

    public ViewHelper setEnabled(int id, boolean enabled) {
        View view = findView(id);
        if (view != null) {
            view.setEnabled(enabled);
        }
        return this;
    }

    public ViewHelper setPadding(int id, int left, int top, int right, int bottom) {
        View view = findView(id);
        if (view != null) {
            view.setPadding(left, top, right, bottom);
        }
        return this;
    }

    /**
     * Sets the view's width and height in pixels.
     */
    public ViewHelper setSize(int id, int width, int height) {
        View view = findView(id);
        if (view != null) {
            // A view not yet in a parent may have no layout params, and a plain
            // ViewGroup.LayoutParams is created then. Width and height may also be MATCH_PARENT or
            // WRAP_CONTENT.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(width, height);
            } else {
                lp.width = width;
                lp.height = height;
            }
            // setLayoutParams is needed even when lp was edited in place, because that call is
            // what requests a new layout.
            view.setLayoutParams(lp);
        }
        return this;
    }
}
