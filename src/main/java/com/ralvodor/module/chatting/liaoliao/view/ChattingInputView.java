/*
 * Bottom input bar of the chat page: it inflates its own layout, then switches between five input
 * modes (0 none, 1 text, 2 expression, 3 voice, 4 more, 5 semantic) through setMode, which swaps
 * button icons and visibility, opens or closes the bottom panel through the keyboard helper and
 * shows or hides the lazily built pagers. Typing feeds an optional semantic matcher whose
 * suggestions are drawn as tappable rows in a layout supplied from outside. Sending, panel and
 * mode events go out through InputListener. setInputListener and initKeyboardHelper must be called
 * before modes change.
 */
package com.ralvodor.module.chatting.liaoliao.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.ExpressionBean;
import com.ralvodor.module.chatting.R;
import com.ralvodor.teacher.adapter.ExpressionPagerAdapter;
import easemob.ext.cache.ExpressionHistory;
import com.ralvodor.module.chatting.widget.panel.ExpressionTabItem;
import com.ralvodor.module.chatting.widget.panel.ExtraPagerAdapter;
import com.ralvodor.module.chatting.widget.panel.KeyboardUtil;
import com.ralvodor.module.chatting.report.ReportTracker;
import com.ralvodor.module.chatting.semantic.SemanticMatcher;
import com.ralvodor.sharelibrary.bean.semantic.SemanticAnswer;
import com.ralvodor.sharelibrary.bean.semantic.SemanticMatchAnswer;
import com.ralvodor.sharelibrary.tree.adpater.TreeAdapter;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.StringUtils;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊聊界面的底部输入框
 */
public class ChattingInputView extends LinearLayout implements View.OnClickListener {


    /**
     * Wraps this view to look up children by id and chain click and visibility changes; every id
     * it touches comes from the inflated im_chat_page_input layout.
     */
    private final ViewHelper viewFinder;
    /**
     * 0 无, 1 文字, 2 表情, 3 语音, 4 更多, 5 语义
     */
    private int mode = -1;
    /**
     * Panel shown in mode 4. It is built on first use and cleared by removeEmotionPanel, so the
     * next mode-4 switch rebuilds it and asks the listener for its tabs again.
     */
    private LinearLayout expressionLayout;
    /**
     * Panel shown in mode 2. It is built once, on the first switch to mode 2, and then only hidden
     * or shown.
     */
    private LinearLayout emojiLayout;
    private EditText contentEdit;
    private InputListener inputListener;
    private TextView recordView;
    /**
     * Stays null until initKeyboardHelper runs, and setMode does nothing while it is null.
     */
    private KeyboardUtil keyboardHelper;
    /**
     * Looked up on the first showSemantic call, then reused.
     */
    private ChattingSemanticView semanticView;
    /**
     * 是否显示语音按钮
     */
    private boolean suppressInput;
    /**
     * Optional. When set, every text change is forwarded to it, and its match callback fills
     * semanticAnswerLayout.
     */
    private SemanticMatcher semanticMatcher;
    private LinearLayout semanticAnswerLayout;

    public ChattingInputView(Context context) {
        this(context, null);
    }

    public ChattingInputView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChattingInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates with this view as the parent, so the layout's children live inside this
        // LinearLayout and viewFinder can find them.
        LayoutInflater.from(context).inflate(R.layout.im_chat_page_input, this);
        setOrientation(LinearLayout.VERTICAL);
        viewFinder = ViewHelper.from(this)
                .setOnClickListener(R.id.iv_voice, this)
                .setOnClickListener(R.id.iv_expression, this)
                .setOnClickListener(R.id.iv_add_extra, this)
                .setOnClickListener(R.id.tv_send, this);
        contentEdit = viewFinder.findView(R.id.et_content);
        recordView = viewFinder.findView(R.id.tv_record);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs only when a matcher is set. An emptied field rebinds the listener, which
                // tapping a suggestion removes through cancelSemanticMatch, and it also resets the
                // report counters.
                if (semanticMatcher != null) {
                    semanticMatcher.onInputChanged(s);
                    if (s.length() == 0) {
                        // bind关联问题界面
                        bindSemanticMatcher();
                        ReportTracker.reset();
                        ReportTracker.resetInput();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field shows the extra button in place of the send button, and typed
                // text reverses that.
                boolean empty = s.length() == 0;
                viewFinder
                        .setVisible(R.id.iv_add_extra, empty)
                        .setVisible(R.id.tv_send, !empty);
            }
        });
        // Tapping the field itself always returns the bar to text mode.
        contentEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(1);
            }
        });
    }

    /**
     * 聊聊联想词
     */
    public void setSemanticMatcher(SemanticMatcher semanticMatcher) {
        this.semanticMatcher = semanticMatcher;
        bindSemanticMatcher();
    }

    private void bindSemanticMatcher() {
        // Binds only when no listener is present, so repeated calls from the text watcher do not
        // replace a working listener.
        if (semanticMatcher != null && !semanticMatcher.hasMatchListener()) {
            semanticMatcher.setMatchListener(new SemanticMatcher.MatchListener() {
                @Override
                public void onMatched(List<SemanticMatchAnswer> data) {
                    showSemanticAnswers(data);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the match listener when the view leaves the window, so late match results no
        // longer reach this view.
        cancelSemanticMatch();
    }

    public void cancelSemanticMatch() {
        if (semanticMatcher != null) {
            semanticMatcher.clearMatchListener();
        }
    }

    @Override
    public void onClick(View v) {
        // Each panel button toggles. Pressing it again while its mode is active goes back to text
        // mode 1. For example, two taps on the voice icon give mode 3, then mode 1.
        int viewId = v.getId();
        if (viewId == R.id.iv_expression) {
            setMode(mode == 2 ? 1 : 2);
        } else if (viewId == R.id.iv_voice) {
            setMode(mode == 3 ? 1 : 3);
        } else if (viewId == R.id.iv_add_extra) {
            setMode(mode == 4 ? 1 : 4);
            // Only reports the extra click when this tap opened mode 4, not when it closed it.
            if (mode == 4 && inputListener != null) {
                inputListener.onExtraClicked();
            }
        } else if (viewId == R.id.tv_send) {
            if (inputListener != null) {
                // Sends the raw text. The field is not cleared here.
                inputListener.onSend(contentEdit.getText().toString());
            }
        }
    }

    /**
     * 联想回答列表
     */
    public void setSemanticAnswerLayout(LinearLayout semanticAnswerLayout) {
        this.semanticAnswerLayout = semanticAnswerLayout;
    }

    public void setMode(int mode) {
        // Re-selecting the current mode is a no-op. hasText is judged by the new mode, so in any
        // mode other than 1 the send button hides and the extra button shows.
        if (this.mode != mode && keyboardHelper != null) {
            final boolean hasText = mode == 1 && contentEdit.getText().length() != 0;
            viewFinder
                    .setImageResource(R.id.iv_voice, mode == 3 ? R.drawable.im_chat_send_keyboard : R.drawable.im_chat_send_voice)
                    .setImageResource(R.id.iv_expression, mode == 2 ? R.drawable.im_chat_send_keyboard : R.drawable.im_chat_send_expression)
                    .setVisible(R.id.iv_voice, suppressInput)
                    .setVisible(R.id.tv_send, hasText)
                    .setVisible(R.id.iv_add_extra, !hasText)
                    .setVisible(R.id.et_content, mode != 3)
                    .setVisible(R.id.tv_record, mode == 3);
            // Mode 2 opens the emoji pager and mode 4 opens the listener-fed tab pager, both
            // inside the lin_emotion panel. Mode 1 brings the keyboard back instead.
            if (mode == 2) {
                showEmojiPanel();
                keyboardHelper.switchToPanel(true);
            } else if (mode == 4) {
                showEmotionPanel();
                keyboardHelper.switchToPanel(true);
            } else if (mode == 1) {
                keyboardHelper.switchToPanel(false);
                hideSemanticView();
            } else if (mode == 5) {
                // Mode 5 only hides the panel. The semantic view is left visible because
                // showSemantic shows it right after this call.
                viewFinder.setVisible(R.id.lin_emotion, false);
            } else {
                // Modes 0 and 3, and any other value, close the panel, the keyboard and the
                // semantic view.
                viewFinder.setVisible(R.id.lin_emotion, false);
                KeyboardUtil.hideKeyboard(contentEdit);
                hideSemanticView();
            }
            // The field is updated only after the panel work above, because showEmojiPanel and
            // showEmotionPanel do not read it.
            this.mode = mode;
            // Listener calls here are not null-checked, so a listener must be set before any mode
            // other than 0 or 5 is chosen.
            if (mode != 5 && mode != 0) {
                inputListener.onModeChanged();
            }
            // Suggestions stay visible only while typing or picking expressions, and every other
            // mode hides them.
            if (mode != 2 && mode != 1) {
                hideSemanticAnswers();
            }
        }
    }

    private void hideSemanticView() {
        if (semanticView != null) {
            semanticView.setVisibility(View.GONE);
        }
        // Called on every path that hides the semantic view, including when it was never created.
        inputListener.onPanelHidden();
    }

    public void showSemantic(EMMessage message, String answer) {
        // Switches to mode 5 first, which hides the bottom panel, and then shows the semantic
        // answers in its place.
        setMode(5);
        if (semanticView == null) {
            semanticView = viewFinder.findView(R.id.lin_semantic);
            // Gives the semantic view a reference back to this bar, so it can call methods such as
            // sendSemanticAnswer and sendText.
            semanticView.setInputView(this);
        }
        semanticView.setVisibility(View.VISIBLE);
        semanticView.showAnswers(message, answer);
        if (expressionLayout != null) {
            expressionLayout.setVisibility(View.GONE);
        }
        if (emojiLayout != null) {
            emojiLayout.setVisibility(View.GONE);
        }
        // Closes the keyboard so the answers are not covered.
        KeyboardUtil.hideKeyboard(contentEdit);
    }

    private void showSemanticAnswers(List<SemanticMatchAnswer> data) {
        // Does nothing until setSemanticAnswerLayout has supplied a container.
        if (semanticAnswerLayout == null) {
            return;
        }
        // An empty or null match list hides the container and keeps its old rows.
        if (data == null || data.isEmpty()) {
            semanticAnswerLayout.setVisibility(View.GONE);
            return;
        }
        // Rebuilds every row from scratch on each match result.
        semanticAnswerLayout.removeAllViews();
        Context context = getContext();
        final int paddingVertical = DensityUtil.dip2px(context, 8.0f);
        final int paddingHorizontal = DensityUtil.dip2px(context, 20.0f);
        for (final SemanticMatchAnswer answer : data) {
            TextView textView = new TextView(context);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            textView.setTextColor(context.getResources().getColor(R.color._333333));
            String text = answer.answerText;
            // Keywords are one comma-separated string. A null value gives no highlighting.
            String[] keywords = answer.keywords == null ? new String[0] : answer.keywords.split(",");
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            boolean firstMatched = true;
            int foldIndex = -1;
            for (String keyword : keywords) {
                try {
                    // Each keyword is compiled as a regular expression, and only its first
                    // occurrence is coloured. A keyword that is not a valid pattern throws and is
                    // skipped by the catch below.
                    Matcher matcher = Pattern.compile(keyword).matcher(spannable);
                    if (matcher.find()) {
                        int start = matcher.start();
                        int end = matcher.end();
                        // 首个关键词位置过远时折叠前面的文字
                        if (firstMatched && start > 20) {
                            // Only the first keyword that matches can set the fold point. For
                            // example, if it starts at index 30, the characters 16 to 29 are later
                            // replaced by "...", while a start of 20 or less leaves the text
                            // whole.
                            foldIndex = start;
                        }
                        firstMatched = false;
                        // Spans are added before the fold, so a later replace shifts or trims them
                        // together with the text.
                        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8e00")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (foldIndex > 0) {
                // replace changes spannable itself. Because foldIndex is above 20, the range 16 to
                // foldIndex is never empty.
                CharSequence temp = spannable.replace(16, foldIndex, "...");
                textView.setText(temp);
            } else {
                textView.setText(spannable);
            }
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row fills the field with the answer text, hides the list and
                    // unbinds the matcher, so the onTextChanged triggered by setText does not
                    // bring suggestions back. It then reports the answer id.
                    setText(answer.answerText);
                    hideSemanticAnswers();
                    cancelSemanticMatch();
                    ReportTracker.report(R.string.intelligent_chat_report, answer.answerId);
                }
            });
            semanticAnswerLayout.addView(textView);
            // Adds a 1 px separator after every row, including the last one.
            View divider = new View(context);
            divider.setBackgroundColor(StringUtils.parseColor("#eeeeee", Color.GRAY));
            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            semanticAnswerLayout.addView(divider);
        }
        semanticAnswerLayout.setVisibility(View.VISIBLE);
    }

    private void hideSemanticAnswers() {
        if (semanticAnswerLayout != null) {
            semanticAnswerLayout.setVisibility(View.GONE);
        }
    }

    private void showEmotionPanel() {
        // Built only once per lifetime of expressionLayout: a pager 190 dp high above a 30 dp dot
        // row.
        if (expressionLayout == null) {
            ViewGroup emotionLayout = viewFinder.findView(R.id.lin_emotion);
            final ViewPager pager = new ViewPager(getContext());
            final LinearLayout indicatorLayout = new LinearLayout(getContext());
            indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            indicatorLayout.setGravity(Gravity.CENTER);
            expressionLayout = new LinearLayout(getContext());
            expressionLayout.setOrientation(LinearLayout.VERTICAL);
            expressionLayout.addView(pager, LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 190.0f));
            expressionLayout.addView(indicatorLayout, LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 30.0f));
            emotionLayout.addView(expressionLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Falls back to an empty tab list when no listener is set.
            List<TreeItem> expressionTabs = inputListener == null ? new ArrayList<TreeItem>() : inputListener.getExpressionTabs();
            final ExtraPagerAdapter adapter = new ExtraPagerAdapter(pager, expressionTabs, 4);
            // Indicators are created for the adapter's page count. For a single page or none, null
            // is passed and no dots are shown.
            adapter.setIndicators(createPageIndicators(indicatorLayout, adapter.getCount()));
            pager.setAdapter(adapter);
        }
        expressionLayout.setVisibility(View.VISIBLE);
        if (emojiLayout != null) {
            emojiLayout.setVisibility(View.GONE);
        }
        // Hiding the semantic view also notifies the listener through onPanelHidden.
        hideSemanticView();
    }

    private void showEmojiPanel() {
        // Built once: a pager 155 dp high, a 30 dp dot row, a 1 px divider and a 35 dp horizontal
        // tab strip.
        if (emojiLayout == null) {
            ViewGroup emotionLayout = viewFinder.findView(R.id.lin_emotion);
            final ViewPager pager = new ViewPager(getContext());
            final LinearLayout indicatorLayout = new LinearLayout(getContext());
            indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            indicatorLayout.setGravity(Gravity.CENTER);
            View divider = new View(getContext());
            divider.setBackgroundColor(0xffe9e9e9);
            RecyclerView tabRecycler = new RecyclerView(getContext());
            emojiLayout = new LinearLayout(getContext());
            emojiLayout.setOrientation(LinearLayout.VERTICAL);
            emojiLayout.addView(pager, LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 155.0f));
            emojiLayout.addView(indicatorLayout, LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 30.0f));
            emojiLayout.addView(divider, LayoutParams.MATCH_PARENT, 1);
            emojiLayout.addView(tabRecycler, LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 35.0f));
            emotionLayout.addView(emojiLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ArrayList<ExpressionBean> defaultEmotions = ExpressionUtil.getInstance(getContext()).getExpressionBeans();
            // The emoji adapter writes picked emoji into contentEdit, which is set on it just
            // below.
            final ExpressionPagerAdapter defaultAdapter = new ExpressionPagerAdapter(pager.getContext(), defaultEmotions, 7);
            defaultAdapter.setEditText(contentEdit);
            defaultAdapter.setupPager(pager, createPageIndicators(indicatorLayout, defaultAdapter.getCount()));
            tabRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            List<TreeItem> treeItems = new ArrayList<>();
            treeItems.add(new ExpressionTabItem(R.drawable.bm_chat_exp_history).setClickListener(new TreeItem.ItemClickListener() {
                @Override
                public void onClick() {
                    // The history tab builds a new adapter on every tap, so it always shows the
                    // current history.
                    ExpressionPagerAdapter adapter = new ExpressionPagerAdapter(pager.getContext(), ExpressionHistory.getInstance().buildPages(), 7);
                    adapter.setEditText(contentEdit);
                    adapter.setupPager(pager, createPageIndicators(indicatorLayout, adapter.getCount()));
                    pager.setAdapter(adapter);
                }
            }));
            treeItems.add(new ExpressionTabItem("贝贝").setClickListener(new TreeItem.ItemClickListener() {
                @Override
                public void onClick() {
                    // The second tab reuses the default adapter, but it rebuilds the dots because
                    // the history tab may have replaced them.
                    defaultAdapter.setupPager(pager, createPageIndicators(indicatorLayout, defaultAdapter.getCount()));
                    pager.setAdapter(defaultAdapter);
                }
            }));
            TreeAdapter<TreeItem> tabAdapter = new TreeAdapter<>(getContext(), treeItems);
            tabRecycler.setAdapter(tabAdapter);
            // The default emoji pages are shown first.
            pager.setAdapter(defaultAdapter);
        }
        emojiLayout.setVisibility(View.VISIBLE);
        if (expressionLayout != null) {
            expressionLayout.setVisibility(View.GONE);
        }
        hideSemanticView();
    }

    private ImageView[] createPageIndicators(ViewGroup parent, int count) {
        // Clears old dots first, so switching adapters never leaves stale ones.
        parent.removeAllViews();
        if (count <= 1)
            return null;
        ImageView[] pageView = new ImageView[count];
        for (int i = 0; i < count; i++) {
            pageView[i] = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margins are raw pixels, not dp.
            lp.setMargins(5, 5, 5, 5);
            pageView[i].setLayoutParams(lp);
            // The first dot starts highlighted to match page 0.
            if (i == 0) {
                pageView[i].setImageResource(R.drawable.im_shape_oval_focus);
            } else {
                pageView[i].setImageResource(R.drawable.im_shape_oval_normal);
            }
            parent.addView(pageView[i]);
        }
        return pageView;
    }

    public void hideInputPanel() {
        // Leaves voice mode and the empty mode as they are, so the voice record button stays up.
        if (mode != 0 && mode != 3) {
            setMode(0);
        }
    }


    public void setRecordTouchListener(OnTouchListener onTouchListener) {
        recordView.setOnTouchListener(onTouchListener);
    }

    public void insertText(CharSequence content) {
        // Appends to the existing text, reformats the whole editable through ExpressionUtil, and
        // then moves the caret to the end.
        Editable editable = contentEdit.getText().append(content);
        ExpressionUtil.getInstance(getContext()).formatText(contentEdit, editable);
        contentEdit.setSelection(contentEdit.length());
    }

    public void setText(CharSequence content) {
        // The caret is moved to the end after formatting.
        ExpressionUtil.getInstance(getContext()).formatText(contentEdit, content);
        contentEdit.setSelection(contentEdit.length());
    }

    public String getInputText() {
        return contentEdit.getText().toString();
    }

    public TextView getRecordView() {
        return recordView;
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void initKeyboardHelper(View shareButton) {
        // Casts the context to Activity, so this view must be inflated with an Activity context.
        // The trigger view passed in is handed to the keyboard helper as its trigger.
        keyboardHelper = KeyboardUtil.with((Activity) getContext())
                .setPanelView(viewFinder.<View>findView(R.id.lin_emotion))
                .setTriggerView(shareButton)
                .setEditText(contentEdit)
                .build();
    }

    public void removeEmotionPanel() {
        if (expressionLayout != null) {
            ViewGroup emotionLayout = viewFinder.findView(R.id.lin_emotion);
            emotionLayout.removeView(expressionLayout);
        }
        // Clearing the field makes the next mode-4 switch rebuild the panel.
        expressionLayout = null;
    }

    /**
     * 是否显示语音按钮
     *
     * @param value {@code true}则显示语音按钮
     */
    public void setSuppressInput(boolean value) {
        suppressInput = value;
    }

    public void sendSemanticAnswer(SemanticAnswer answer) {
        if (inputListener != null) {
            inputListener.onSemanticAnswer(answer);
        }
    }

    public void sendText(String text) {
        sendMessage(text, null);
    }

    public void sendMessage(String text, HashMap<Object, Object> extras) {
        // The listener is not null-checked here. sendText reaches this method with null extras.
        inputListener.onSendWithExtras(text, extras);
    }

    /**
     * Callbacks from the bar to its host. getExpressionTabs is queried each time the mode-4 panel
     * is built.
     */
    public interface InputListener {
        void onModeChanged();

        void onSend(String text);

        void onSemanticAnswer(SemanticAnswer answer);

        void onExtraClicked();

        List<TreeItem> getExpressionTabs();

        void onSendWithExtras(String text, HashMap<Object, Object> extras);

        void onPanelHidden();
    }
}
