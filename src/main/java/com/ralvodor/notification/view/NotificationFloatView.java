/*
 * A compound layout that inflates a floating card with a close button, icon, title, content and an
 * unacknowledged count. bind fills every part in one call. initViews runs in each constructor
 * before any setter can be used, because the setters dereference the looked-up child views.
 */
package com.ralvodor.notification.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantemex.ImageLoadHelper;
import com.windin.notification.R;

public class NotificationFloatView extends RelativeLayout {
    private ImageView closeButton;
    private ImageView iconView;
    private TextView titleView;
    private TextView statusView;
    private TextView contentView;

    public NotificationFloatView(Context context) {
        super(context);
        initViews();
    }

    public NotificationFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NotificationFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.bm_notification_layout_class_float, this);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        statusView = (TextView) findViewById(R.id.tv_status);
    }

    /**
     * The listener passed here is attached to the close button only, not to the whole card.
     */
    public void bind(String iconUrl, String title, String content, int unack, View.OnClickListener listener) {
        setTitle(title);
        loadIcon(iconUrl);
        setContent(content);
        setUnackCount(unack);
        setOnCloseListener(listener);
    }

    public void loadIcon(String url) {
        ImageLoadHelper.displayImageWithNothingPlaceholder(getContext(), url, iconView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setUnackCount(int unack) {
        // The count is shown through formatCount inside a formatted string resource. For example,
        // -3 shows "0", 150 shows "99+", and 42 shows "42".
        statusView.setText(getContext().getString(R.string.bm_notification_float_unack, formatCount(unack)));
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    /**
     * Values over 99 are capped and negatives are shown as zero, which keeps the status text
     * short.
     */
    private String formatCount(int count) {
        String rst;
        if (count < 0) {
            rst = "0";
        } else if (count > 99) {
            rst = "99+";
        } else {
            rst = String.valueOf(count);
        }
        return rst;
    }
}
