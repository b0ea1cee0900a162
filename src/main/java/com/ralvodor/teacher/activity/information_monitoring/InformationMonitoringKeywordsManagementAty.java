/*
 * Shows the custom keywords from the incoming event as removable tags and posts the edited event
 * back on confirm. processBiz inflates one tag per customList entry. Each text view is tagged with
 * its Keywords object, and each delete button with its whole tag view. onClick uses those tags to
 * remove both the list entry and the view. Because keywords is the event's own customList,
 * deletions appear in the event posted with TYPE_SECOND, while the cancel text finishes without
 * posting.
 */
package com.ralvodor.teacher.activity.information_monitoring;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvodor.event.EventBus;
import com.ralvodor.event.InformationMonitoringKeywordsEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ListUtil;
import com.ralvodor.view.AutoLinefeedView;

import java.util.ArrayList;

public class InformationMonitoringKeywordsManagementAty extends FrameBaseActivity {

    private TextView titleView;
    private TextView leftCancelView;
    private Button commitButton;
    private AutoLinefeedView tagContainer;
    private InformationMonitoringKeywordsEvent keywordsEvent;
    /**
     * Same list instance as keywordsEvent.customList, not a copy, so a removal here edits the
     * event directly.
     */
    private ArrayList<InformationMonitoringKeywordsEvent.Keywords> keywords;
    private TextView emptyView;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_informationmonitioring_keywords_management);
    }


    /**
     * enableTransitionType needs API 16, which is why this method is marked for JELLY_BEAN.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void findViewById() {
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        emptyView = (TextView) findViewById(R.id.emptyView);
        titleView.setText(R.string.information_monitoring_management);

        leftCancelView = (TextView) findViewById(R.id.navi_left_cancel);
        leftCancelView.setVisibility(View.VISIBLE);

        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setText(R.string.btn_ok);
        commitButton.setVisibility(View.VISIBLE);

        tagContainer = (AutoLinefeedView) findViewById(R.id.tag_container);

        // 12dp in pixels, used for both the horizontal and the vertical gap between tags.
        int padding = DensityUtil.dip2px(this, 12.0F);
        tagContainer.setSpacing(padding, padding);

        // CHANGING animates the remaining tags sliding into place after one is removed.
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        tagContainer.setLayoutTransition(layoutTransition);


    }

    @Override
    protected void setListener() {
        commitButton.setOnClickListener(this);
        leftCancelView.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        keywordsEvent = getIntent().getParcelableExtra("KEYWORDS_EVENT");
        // A missing extra and an empty custom list both show the empty view. keywords stays null
        // then, and no delete buttons exist that could use it.
        if (keywordsEvent == null || ListUtil.isEmpty(keywordsEvent.customList)) {
            showEmptyView();
        } else {
            keywords = keywordsEvent.customList;
            int size = keywords.size();
            for (int i = 0; i < size; i++) {
                View view = View.inflate(this, R.layout.layout_keywords_tag_del, null);
                TextView textView = (TextView) view.findViewById(R.id.btn_keywords);
                View delView = view.findViewById(R.id.btn_keywords_del);

                textView .setClickable(false);
                textView.setText(keywords.get(i).keywordsName);
                // The Keywords object stored here is what the delete handler removes from the
                // list.
                textView.setTag(keywords.get(i));

                // Holding the whole tag view lets onClick reach both the view to detach and the
                // Keywords tagged on its text child.
                delView.setTag(view);
                delView.setOnClickListener(this);
                tagContainer.addView(view);
            }
        }
    }

    @Override
    public void refresh(Object... params) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // Covers the case where the extra was missing; the screen closes either way.
                if (keywordsEvent != null) {
                    keywordsEvent.eventTag = InformationMonitoringKeywordsEvent.TYPE_SECOND;
                    EventBus.post(keywordsEvent);
                }
                finish();
                break;
            case R.id.navi_left_cancel:
                finish();
                break;
            case R.id.btn_keywords_del:
                View parentview = (View) v.getTag();
                View textView = parentview.findViewById(R.id.btn_keywords);
                // remove(Object) drops the first list element equal to the tagged object.
                keywords.remove(textView.getTag());
                tagContainer.removeView(parentview);
                break;
        }
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }
}
