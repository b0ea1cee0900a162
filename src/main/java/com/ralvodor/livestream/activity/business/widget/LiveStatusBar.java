/*
 * Title bar view that inflates its own layout into itself, shows a settable title and forwards
 * taps on its back control to a LiveStreamEventListener. The listener may be set at any time after
 * construction; until then, back taps do nothing.
 */
package com.ralvodor.livestream.activity.business.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.livestream.R;
import com.ralvodor.sharelibrary.livestream.LiveStreamEventListener;

public class LiveStatusBar extends RelativeLayout {

    private View rootView;
    private LiveStreamEventListener listener;

    public LiveStatusBar(Context context) {
        super(context);
        initView();
    }

    public LiveStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveStatusBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as the root attaches the layout's views as children, so rootView is this
        // bar itself and later lookups search those children.
        rootView = inflater.inflate(R.layout.bm_live_stream_status_bar, this);
        rootView.findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
    }

    /**
     * The title view is looked up on every call, so the layout must contain a TextView with that
     * id.
     */
    public void setTitle(String title) {
        TextView textView = (TextView) rootView.findViewById(R.id.title);
        textView.setText(title);
    }

    public void setListener(LiveStreamEventListener listener) {
        this.listener = listener;
    }
}
