/*
 * Builds the home screen's bottom bar entirely in code as five equal-width cells, each with a
 * centred grey label. Red badges are added to the notices, chat and me cells. The on-screen order
 * comes from the order of the addTab calls, while each label is stored by the index argument
 * passed to addTab, so selectTab(i) colours labels[i] whatever its screen position. Both selectTab
 * overloads end in applySelection, which greys every label and then colours the chosen one.
 */
package com.ralvodor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;

/**
 * The home screen's bottom bar: class, notices, (room for the "+" button), chat, me. Tab index i
 * is relTab(i + 1): 0 class, 1 the middle cell, 2 chat, 3 me, 4 notices. The selected tab's label
 * takes the highlight colour, or the kindergarten style's navigation colour when it has one.
 */
public class FragmentTabBarView extends LinearLayout {

    /**
     * Labels start in NORMAL_COLOR. SELECTED_COLOR is used for the chosen tab when no valid style
     * colour is given.
     */
    private static final int NORMAL_COLOR = Color.parseColor("#999999");
    private static final int SELECTED_COLOR = Color.parseColor("#333333");

    public RelativeLayout relTab1;
    public RelativeLayout relTab2;
    public RelativeLayout relTab3;
    public RelativeLayout relTab4;
    public RelativeLayout relTab5;
    /** The class tab's label. */
    public TextView timelineTab;
    /** Red dot on the "me" tab (new version or drafts waiting). */
    public View dotView;
    /** Red badge on the "me" tab. */
    public TextView badgeText;
    /** Unread chat messages. */
    public TextView chatUnreadText;
    /** Unread notices. */
    public TextView notificationNumText;

    /**
     * Indexed by the index argument given to addTab, not by screen order; for example, index 4
     * holds notices, which is second on screen.
     */
    private final TextView[] labels = new TextView[5];

    public FragmentTabBarView(Context context) {
        this(context, null);
    }

    public FragmentTabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        // The order of these calls sets the left-to-right order of the cells; the second argument
        // sets which labels slot each label fills.
        relTab1 = addTab(R.id.rel_tab1, 0, "班级");
        relTab5 = addTab(R.id.rel_tab5, 4, "通知");
        // The middle cell has no id and an empty label and only reserves room in the row.
        relTab2 = addTab(View.NO_ID, 1, "");
        relTab3 = addTab(R.id.rel_tab3, 2, "聊天");
        relTab4 = addTab(R.id.rel_tab4, 3, "我的");
        timelineTab = labels[0];
        notificationNumText = addBadge(relTab5, false);
        chatUnreadText = addBadge(relTab3, false);
        badgeText = addBadge(relTab4, false);
        // The badge and the dot share relTab4 and the same position rules, so both sit in the same
        // spot above the label.
        dotView = addBadge(relTab4, true);
    }

    private RelativeLayout addTab(int id, int index, String text) {
        RelativeLayout tab = new RelativeLayout(getContext());
        tab.setId(id);
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setTextColor(NORMAL_COLOR);
        label.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tab.addView(label, lp);
        labels[index] = label;
        // A width of 0 with weight 1 gives each of the five cells an equal share of the width;
        // each cell is 50 dp high.
        addView(tab, new LayoutParams(0, dp(50), 1));
        return tab;
    }

    private TextView addBadge(RelativeLayout tab, boolean dot) {
        TextView badge = new TextView(getContext());
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#E53935"));
        bg.setCornerRadius(dp(8));
        badge.setBackground(bg);
        badge.setVisibility(GONE);
        // A dot is a fixed 8 x 8 dp square with 8 dp corners, so it is drawn as a circle. A text
        // badge is 16 dp high with a minimum width of 16 dp and 4 dp side padding, so one digit
        // shows as a circle and a longer count stretches into a pill.
        int size = dot ? dp(8) : RelativeLayout.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, dot ? dp(8) : dp(16));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.topMargin = dp(4);
        lp.leftMargin = dp(24);
        if (!dot) {
            badge.setMinWidth(dp(16));
            badge.setPadding(dp(4), 0, dp(4), 0);
        }
        tab.addView(badge, lp);
        return badge;
    }

    private int dp(float value) {
        // Rounds to the nearest pixel; at density 2.75, dp(50) gives 137.5 + 0.5, which truncates
        // to 138.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** jumpToTop: a second tap on the selected tab (the caller scrolls its list back up). */
    public void selectTab(int index, boolean jumpToTop) {
        applySelection(index, SELECTED_COLOR);
    }

    public void selectTab(int index, KindergartenStyleBean style) {
        int color = SELECTED_COLOR;
        // The style colour is used only when navColor is non-empty and parses; an unparseable
        // string falls back to SELECTED_COLOR instead of throwing.
        if (style != null && !TextUtils.isEmpty(style.navColor)) {
            try {
                color = Color.parseColor(style.navColor);
            } catch (IllegalArgumentException e) {
                color = SELECTED_COLOR;
            }
        }
        applySelection(index, color);
    }

    private void applySelection(int index, int color) {
        // An out-of-range index returns early and leaves the current colours unchanged.
        if (index < 0 || index >= labels.length) {
            return;
        }
        // Every label is reset first, so only one label stays highlighted.
        for (TextView label : labels) {
            label.setTextColor(NORMAL_COLOR);
        }
        labels[index].setTextColor(color);
    }
}
