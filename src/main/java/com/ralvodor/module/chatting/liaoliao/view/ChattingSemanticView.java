/*
 * Shows score-ranked answer suggestions for a received chat message as swipeable pages, and lets
 * the user pass the chosen one to the chat input. showAnswers parses a JSON payload into
 * SemanticAnswer objects for the matching message id and orders them by descending score. It then
 * builds one page view per answer and tags each page with its answer. The page-change listener and
 * the action button both read that tag from the current page of SemanticPagerAdapter, so the
 * button label and its action follow the visible answer. Chosen answers and tapped links go to the
 * view given to setInputView.
 */
package com.ralvodor.module.chatting.liaoliao.view;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvodor.module.chatting.R;
import com.ralvodor.module.chatting.report.ReportTracker;
import com.ralvodor.sharelibrary.bean.semantic.SemanticAnswer;
import com.ralvodor.sharelibrary.bean.semantic.SemanticAnswerBean;
import com.ralvodor.util.EventTracker;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ProtocolRouter;
import com.lantemex.ImageLoadHelper;
import com.easemob.chat.EMMessage;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ChattingSemanticView extends FrameLayout {
    /**
     * Receives chosen answers; while it is null the button does nothing, but link pages call it
     * without a check.
     */
    private ChattingInputView inputView;
    /**
     * Shown, with cusLayout hidden, each time displayAnswers runs.
     */
    private View contentLayout;
    private CusRelativeLayout cusLayout;
    private ViewPager viewPager;
    private ChattingSeletorView selectorView;
    private TextView button;
    /**
     * Acts on the answer tagged on the page that is currently visible.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            if (viewPager != null && viewPager.getAdapter() != null
                    && viewPager.getAdapter() instanceof SemanticPagerAdapter) {
                SemanticPagerAdapter adapter = (SemanticPagerAdapter) viewPager.getAdapter();
                List<View> views = adapter.views;
                // Guards the get below: with no answers the adapter holds an empty list, so
                // currentItem 0 would not exist.
                if (!views.isEmpty()) {
                    View view1 = views.get(viewPager.getCurrentItem());
                    // The tag is the SemanticAnswer set by createTextAnswerView or
                    // createLinkAnswerView on the page's outermost view.
                    SemanticAnswer semanticAnswer = (SemanticAnswer) view1.getTag();
                    if (semanticAnswer != null && inputView != null) {
                        // Plain text goes into the input box for editing rather than being sent;
                        // the semantic match is cancelled first and mode 1 is set after the text
                        // is inserted.
                        if (semanticAnswer.isPlainText()) {
                            inputView.cancelSemanticMatch();
                            inputView.insertText(semanticAnswer.answerContent);
                            inputView.setMode(1);
                        } else {
                            inputView.sendSemanticAnswer(semanticAnswer);
                        }
                        // The event reported depends on the label currently shown, and only the
                        // copy label also reports the answer and question ids.
                        String text = "";
                        if (button != null) {
                            text = button.getText().toString();
                        }
                        if (TextUtils.equals(text, context.getString(R.string.bm_chatting_semantic_copy_answer))) {
                            ReportTracker.report(R.string.intelligent_chat_report, semanticAnswer.answerId, semanticAnswer.questionId);
                            EventTracker.onEvent(context, R.string.click_chat_copyanswer);
                        } else if (TextUtils.equals(text, context.getString(R.string.bm_chatting_semantic_send_answer))) {
                            EventTracker.onEvent(context, R.string.click_chat_sendanswer);
                        }
                    }
                }
            }
        }
    };

    public ChattingSemanticView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ChattingSemanticView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChattingSemanticView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates into this FrameLayout itself, so the findViewById calls below search the
        // inflated children.
        inflate(getContext(), R.layout.bm_chatting_semantic_layout, this);
        contentLayout = findViewById(R.id.layout_content);
        cusLayout = (CusRelativeLayout) findViewById(R.id.layout_cus);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        selectorView = (ChattingSeletorView) findViewById(R.id.selector);
        button = (TextView) findViewById(R.id.button);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selector tracks the page even when the adapter check below returns early.
                selectorView.setSelectedIndex(position);
                if (viewPager.getAdapter() == null || !(viewPager.getAdapter() instanceof SemanticPagerAdapter)) {
                    return;
                }
                SemanticPagerAdapter adapter = (SemanticPagerAdapter) viewPager.getAdapter();
                List<View> views = adapter.views;
                if (!views.isEmpty()) {
                    View view = views.get(position);
                    SemanticAnswer semanticAnswer = (SemanticAnswer) view.getTag();
                    // A page without a tag leaves the previous label in place.
                    if (semanticAnswer != null) {
                        if (semanticAnswer.isPlainText()) {
                            button.setText(R.string.bm_chatting_semantic_copy_answer);
                        } else {
                            button.setText(R.string.bm_chatting_semantic_send_answer);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setInputView(ChattingInputView inputView) {
        this.inputView = inputView;
    }

    /**
     * Parses, reports the whole list, then rebuilds the pager. Unparsable JSON or no matching
     * message id yields an empty list, which still drops the old pages and sets the selector count
     * to 0.
     */
    public void showAnswers(EMMessage emMessage, String semanticAnswers) {
        List<SemanticAnswer> answers = parseAnswers(emMessage, semanticAnswers);
        ReportTracker.report(R.string.intelligent_chat_report, answers);
        displayAnswers(answers);
    }

    private List<SemanticAnswer> parseAnswers(EMMessage emMessage, String semanticAnswerJson) {
        // A null bean, a null message or null data leaves the list empty.
        SemanticAnswerBean bean = GsonUtil.fromJson(semanticAnswerJson, SemanticAnswerBean.class);
        List<SemanticAnswer> answers = new ArrayList<>();
        if (emMessage != null && bean != null && bean.data != null) {
            for (SemanticAnswerBean.DataBean data : bean.data) {
                // Only entries whose msgId equals the message's id contribute. beiliaoAnswers are
                // appended before schoolAnswers, and Collections.sort is stable, so equal scores
                // keep that order.
                if (TextUtils.equals(emMessage.getMsgId(), data.msgId)) {
                    if (data.beiliaoAnswers != null) {
                        answers.addAll(data.beiliaoAnswers);
                    }
                    if (data.schoolAnswers != null) {
                        answers.addAll(data.schoolAnswers);
                    }
                    // Sort by score, highest first
                    Collections.sort(answers, new Comparator() {
                        @Override
                        public int compare(Object object1, Object object2) {
                            return compareAnswers((SemanticAnswer) object1, (SemanticAnswer) object2);
                        }

                        // A higher score returns -1 and so sorts first; scores 40, 90, 70 end up
                        // as 90, 70, 40.
                        public int compareAnswers(SemanticAnswer object1, SemanticAnswer object2) {
                            if (object1.score == object2.score) {
                                return 0;
                            } else if (object1.score > object2.score) {
                                return -1;
                            } else {
                                return 1;
                            }
                        }
                    });

                    // Only PDF long-answer links are rewritten. Title, content and cover image
                    // become URL-encoded query parameters, and the result replaces longAnswerUrl
                    // on the answer object itself.
                    for (SemanticAnswer answer : answers) {
                        if (answer != null && !TextUtils.isEmpty(answer.longAnswerUrl)
                                && ProtocolRouter.isPdfUrl(answer.longAnswerUrl)) {
                            Uri uri = Uri.parse(answer.longAnswerUrl);
                            Uri.Builder builder = uri.buildUpon();
                            if (!TextUtils.isEmpty(answer.longAnswerTitle)) {
                                builder.appendQueryParameter("title", URLEncoder.encode(answer.longAnswerTitle));
                            }
                            if (!TextUtils.isEmpty(answer.answerContent)) {
                                builder.appendQueryParameter("content", URLEncoder.encode(answer.answerContent));
                            }
                            if (!TextUtils.isEmpty(answer.answerCoverUrl)) {
                                builder.appendQueryParameter("image", URLEncoder.encode(answer.answerCoverUrl));
                            }
                            answer.longAnswerUrl = builder.toString();
                        }
                    }
                }
            }
        }
        return answers;
    }

    private void displayAnswers(List<SemanticAnswer> answers) {
        cusLayout.setVisibility(GONE);
        contentLayout.setVisibility(VISIBLE);
        Context context = getContext();
        // A null list is treated as empty so the pager is still reset.
        if (answers == null) {
            answers = new ArrayList<>();
        }
        List<View> views = new ArrayList<>();
        for (SemanticAnswer answer : answers) {
            views.add(createAnswerView(context, answer));
        }
        // A new adapter replaces the old one, so pages from an earlier message are dropped.
        SemanticPagerAdapter adapter = new SemanticPagerAdapter(views);
        viewPager.setAdapter(adapter);

        // The label for page 0 is set here; with no answers the earlier label text stays.
        if (!answers.isEmpty()) {
            SemanticAnswer answer = answers.get(0);
            if (answer.isPlainText()) {
                button.setText(R.string.bm_chatting_semantic_copy_answer);
            } else {
                button.setText(R.string.bm_chatting_semantic_send_answer);
            }
        }
        // The same listener instance is reattached on each display, so repeated calls do not stack
        // listeners.
        button.setOnClickListener(buttonClickListener);
        selectorView.setCount(views.size());
        selectorView.setSelectedIndex(0);
    }

    private View createAnswerView(Context context, SemanticAnswer answer) {
        // isPlainText alone decides the page type, the button label and the button action.
        if (answer.isPlainText()) {
            return createTextAnswerView(context, answer);
        }
        return createLinkAnswerView(context, answer);
    }

    private View createTextAnswerView(Context context, SemanticAnswer answer) {
        // The text sits in a ScrollView so long answers scroll inside the fixed-size page.
        ScrollView scrollView = new ScrollView(context);
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        TextView textView = new TextView(context);
        textView.setTextSize(14f);
        textView.setTextColor(getResources().getColor(R.color._333333));
        textView.setText(answer.answerContent);
        // Adds 5dp of extra spacing between lines, with the multiplier left at 1.
        textView.setLineSpacing(DensityUtil.dip2px(context, 5), 1);
        textView.setVerticalScrollBarEnabled(true);
        textView.setPadding(0, 0, DensityUtil.dip2px(context, 5), 0);
        scrollView.addView(textView);
        // The tag goes on the outer ScrollView because the pager and button read tags from the
        // page view itself.
        scrollView.setTag(answer);
        return scrollView;
    }

    private View createLinkAnswerView(final Context context, final SemanticAnswer answer) {
        // Inflated without a parent; the adapter's instantiateItem attaches it to the pager later.
        View root = inflate(context, R.layout.bm_chatting_semantic_layout_link, null);
        TextView titleView = (TextView) root.findViewById(R.id.tv_title);
        TextView contentView = (TextView) root.findViewById(R.id.tv_content);
        ImageView iconView = (ImageView) root.findViewById(R.id.iv_icon);
        ImageView videoView = (ImageView) root.findViewById(R.id.iv_video);
        titleView.setText(answer.longAnswerTitle);
        contentView.setText(answer.answerContent);
        ImageLoadHelper.displayImageWithNothingPlaceholder(context, answer.answerCoverUrl, iconView);
        videoView.setVisibility(answer.isVideo() ? VISIBLE : GONE);

        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty URL makes the tap do nothing; otherwise the URL gets an empty preview
                // parameter and is sent with the answer and question ids.
                if (!TextUtils.isEmpty(answer.longAnswerUrl)) {
                    Uri uri = Uri.parse(answer.longAnswerUrl);
                    String url = uri.buildUpon().appendQueryParameter("preview", "").toString();
                    HashMap<Object, Object> data = new HashMap<>();
                    data.put("answerId", answer.answerId);
                    data.put("questionId", answer.questionId);
                    inputView.sendMessage(url, data);
                }
            }
        });

        root.setTag(answer);
        return root;
    }

    /**
     * Holds pre-built pages and adds or removes the same View instances, so each page's key object
     * is its view, compared by identity in isViewFromObject.
     */
    class SemanticPagerAdapter extends PagerAdapter {
        List<View> views;

        public SemanticPagerAdapter(List<View> views) {
            this.views = views;
            // A null list becomes empty so getCount returns 0 instead of failing.
            if (this.views == null) {
                this.views = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removal only detaches the view; it stays in the list so instantiateItem can add it
            // again when the user swipes back.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }
    }
}
