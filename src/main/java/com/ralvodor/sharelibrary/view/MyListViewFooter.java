/*
 * List footer that shows a hint text for the normal and ready states and an animated row of points
 * while loading. It also manages a vertical line whose height follows the bottom padding. init
 * inflates the layout and looks up its views, so all other methods rely on that having run in a
 * constructor. setState drives visibility, and updateAnimation then starts or stops the frame
 * animation to match.
 */
package com.ralvodor.sharelibrary.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;

public class MyListViewFooter extends LinearLayout {

    /**
     * Values accepted by setState; any other value is shown like STATE_NORMAL.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;

    private Context context;

    private View contentView;
    private View relativeContent;

    private View progressBar;

    private TextView hintTextView;

    private View verticalLine;
    private View pointsLayout;
    /**
     * Base line height in pixels, loaded from a dimen in init and replaceable through
     * setLineMargins; setBottomPadding adds the padding to it.
     */
    private int lineHeight;

    private ImageView pointImage;
    private AnimationDrawable pointAnimation;
    /**
     * Hint strings used by setState; setHintResources replaces them, and the change shows on the
     * next setState call.
     */
    private int hintNormalRes = R.string.my_listview_footer_hint_normal;
    private int hintReadyRes = R.string.my_listview_footer_hint_ready;

    public MyListViewFooter(Context context) {
        super(context);
        init(context);
    }

    public MyListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setState(int state) {
        // All indicators are hidden first so that exactly one is shown afterwards: the hint for
        // ready or normal, the points layout for loading.
        hintTextView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        pointsLayout.setVisibility(View.INVISIBLE);
        hintTextView.setVisibility(View.INVISIBLE);
        if (state == STATE_READY) {
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText(hintReadyRes);
        } else if (state == STATE_LOADING) {
            pointsLayout.setVisibility(View.VISIBLE);
        } else {
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText(hintNormalRes);
        }

        // Must follow the visibility changes, since updateAnimation decides start or stop from
        // pointsLayout's current visibility.
        updateAnimation(pointsLayout);
    }

    private void updateAnimation(View target) {
        if (target.getVisibility() == View.VISIBLE) {
            // The frame drawable is loaded lazily on first show and reused by later calls while
            // the reference is kept.
            if (pointAnimation == null) {
                pointImage.setImageResource(R.drawable.listview_point_list);
                pointAnimation = (AnimationDrawable) pointImage.getDrawable();
            }
            pointAnimation.start();
        } else {
            // While the host is alive, the animation is only stopped so it can restart. Otherwise
            // the reference is dropped, and the next visible state reloads the drawable.
            if (context != null && !((Activity) context).isFinishing()) {
                if (pointAnimation != null) {
                    pointAnimation.stop();
                }
            } else {
                if (pointImage != null) {
                    pointImage.clearAnimation();
                    pointAnimation = null;
                }
            }
        }
    }

    public void setBottomPadding(int height) {
        // Negative heights are ignored. With lineHeight 40 and height 20, the line becomes 60px
        // tall and the content gets 20px of bottom padding.
        if (height >= 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) verticalLine.getLayoutParams();
            lp.height = lineHeight + (int) (1.0f * height);
            verticalLine.setLayoutParams(lp);
            contentView.setPadding(0, 0, 0, height);
        }
    }

    public int getBottomPadding() {
        return contentView.getPaddingBottom();
    }

    public void hideRelativeContent() {
        relativeContent.setVisibility(View.GONE);
    }

    public void showRelativeContent() {
        relativeContent.setVisibility(View.VISIBLE);
    }

    public void setLineVisible(boolean visible) {
        if (visible) {
            verticalLine.setVisibility(View.VISIBLE);
        } else {
            verticalLine.setVisibility(View.GONE);
        }
    }

    public void setLineLeftMargin(int leftMargin) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) verticalLine.getLayoutParams();
        lp.leftMargin = leftMargin;
        verticalLine.setLayoutParams(lp);
    }

    public void setLineMargins(int leftMargin, int height) {
        setLineLeftMargin(leftMargin);
        // Only stored: the new height takes effect at the next setBottomPadding call, unlike the
        // margin, which is applied at once.
        lineHeight = height;
    }

    private void init(Context context) {

        this.context = context;

        // Inflated without a parent and then added as this layout's child; every later
        // findViewById call searches this inflated tree.
        View view = LayoutInflater.from(this.context).inflate(R.layout.bm_my_listview_footer, null);
        addView(view);

        contentView = view.findViewById(R.id.xlistview_footer_content);
        relativeContent = view.findViewById(R.id.rel_content);
        progressBar = view.findViewById(R.id.progressBar);

        hintTextView = (TextView) view.findViewById(R.id.xlistview_footer_hint_textview);

        pointImage = (ImageView) view.findViewById(R.id.iv_point);
        pointsLayout = view.findViewById(R.id.ly_points);

        verticalLine = view.findViewById(R.id.ly_v_line);

        lineHeight = context.getResources().getDimensionPixelSize(R.dimen.footview_line_height);

    }

    public void setHintResources(int hintNormalRes, int hintReadyRes) {
        this.hintNormalRes = hintNormalRes;
        this.hintReadyRes = hintReadyRes;
    }

}
