/*
 * Inflates a block of up to three story cards with a "more" link and binds it from a list of
 * MusicStory entries. setStories() hides the whole block when the list is null or empty, and
 * otherwise calls bindStories(). bindStories() sizes each cover as a square of one third of the
 * screen width, after two fixed dp amounts are subtracted, and fills the first three stories into
 * fixed slots. Empty slots keep their space. A tap on a card logs an event with the story id and
 * routes to a "storydetail" link carrying that id, and "more" routes to a "storyList" link.
 */
package com.ralvodor.module.story;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.link.Link;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.bean.community.MusicStoryBean;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ProtocolRouter;
import com.lantemex.ImageLoadHelper;

import java.util.HashMap;
import java.util.List;

public class StoryDisplayView extends LinearLayout {

    View moreView;
    private View layout1;
    private View layout2;
    private View layout3;
    ImageView cover1;
    ImageView cover2;
    ImageView cover3;
    TextView title1;
    TextView title2;
    TextView title3;

    /**
     * Holds the list most recently passed to setStories(), including null.
     */
    List<MusicStoryBean.MusicStory> stories;

    public StoryDisplayView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.bm_story_layout_diaplay, this);
        moreView = findViewById(R.id.more);
        cover1 = (ImageView) findViewById(R.id.iv_story_cover1);
        cover2 = (ImageView) findViewById(R.id.iv_story_cover2);
        cover3 = (ImageView) findViewById(R.id.iv_story_cover3);
        title1 = (TextView) findViewById(R.id.tv_story_title1);
        title2 = (TextView) findViewById(R.id.tv_story_title2);
        title3 = (TextView) findViewById(R.id.tv_story_title3);

        layout1 = findViewById(R.id.layout_story1);
        layout2 = findViewById(R.id.layout_story2);
        layout3 = findViewById(R.id.layout_story3);
    }

    public StoryDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StoryDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setStories(List<MusicStoryBean.MusicStory> stories) {
        this.stories = stories;
        // A null or empty list hides the whole block instead of showing three blank slots.
        if (this.stories == null || this.stories.isEmpty()) {
            setVisibility(GONE);
        } else {
            bindStories(this.stories);
        }
    }

    private void bindStories(List<MusicStoryBean.MusicStory> stories) {
        final Context context = getContext();
        // Shown again here because an earlier empty list may have hidden the block.
        setVisibility(VISIBLE);
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent(v.getContext(), R.string.event_main_story_more);
                ProtocolRouter.createIntent(context, new Link.Builder().setFunction("storyList").build());
            }
        });

        MusicStoryBean.MusicStory story1;
        MusicStoryBean.MusicStory story2;
        MusicStoryBean.MusicStory story3;
        int size = stories.size();
        // Each index is read only when the list is long enough; stories after the third are
        // ignored.
        story1 = size < 1 ? null : stories.get(0);
        story2 = size < 2 ? null : stories.get(1);
        story3 = size < 3 ? null : stories.get(2);
        // Example: on a 1080 px wide screen at density 3, 30 dp is 90 px and 16 dp is 48 px, so
        // (1080 - 90 - 48) / 3 = 314 px per cover.
        final int width = (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 30) - DensityUtil.dip2px(context, 16)) / 3;
        // A computed width of 0 skips resizing and leaves the sizes from the layout.
        if (width != 0) {
            setViewSize(cover1, width, width);
            setViewSize(cover2, width, width);
            setViewSize(cover3, width, width);
            // Titles match the cover width so that long text wraps under its own cover.
            setViewSize(title1, width, LinearLayout.LayoutParams.WRAP_CONTENT);
            setViewSize(title2, width, LinearLayout.LayoutParams.WRAP_CONTENT);
            setViewSize(title3, width, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        if (story1 != null) {
            layout1.setVisibility(VISIBLE);
            ImageLoadHelper.displayImage(context, story1.thumbnail, cover1);
            title1.setText(story1.title);
            // Copied into a final local so the click listener captures this slot's story.
            final MusicStoryBean.MusicStory item = story1;
            layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportStoryView(context, item.storyId);
                    ProtocolRouter.createIntent(context, new Link.Builder().setFunction("storydetail").addParam("id", String.valueOf(item.storyId)).build());
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the empty slot's space, so the cards that are shown
            // keep their positions.
            layout1.setVisibility(View.INVISIBLE);
        }


        if (story2 != null) {
            layout2.setVisibility(VISIBLE);
            ImageLoadHelper.displayImage(context, story2.thumbnail, cover2);
            title2.setText(story2.title);
            final MusicStoryBean.MusicStory item = story2;
            layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportStoryView(context, item.storyId);
                    ProtocolRouter.createIntent(context, new Link.Builder().setFunction("storydetail").addParam("id", String.valueOf(item.storyId)).build());
                }
            });
        } else {
            layout2.setVisibility(View.INVISIBLE);
        }

        if (story3 != null) {
            layout3.setVisibility(VISIBLE);
            ImageLoadHelper.displayImage(context, story3.thumbnail, cover3);
            title3.setText(story3.title);
            final MusicStoryBean.MusicStory item = story3;
            layout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportStoryView(context, item.storyId);
                    ProtocolRouter.createIntent(context, new Link.Builder().setFunction("storydetail").addParam("id", String.valueOf(item.storyId)).build());
                }
            });
        } else {
            layout3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Changes the params the view got from inflation, so the view must already have layout params.
     */
    private void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    private void reportStoryView(Context context, long id) {
        HashMap<String, String> map = new HashMap<>();
        // The id is sent under the key "storyid" with the single-story event.
        map.put("storyid", String.valueOf(id));
        EventTracker.onEvent(context, R.string.event_main_story_single, map);
    }

}
