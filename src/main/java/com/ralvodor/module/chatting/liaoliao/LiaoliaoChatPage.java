/*
 * Builds the chat screen's views and connects them to a ChatContract presenter: the message list,
 * pull-to-refresh, input bar, answer dialog and push-to-talk overlay. setPresenter attaches the
 * presenter, starts it and hands it the frame handler. From then on, list gestures, input
 * callbacks, dialog buttons and the record button are forwarded to presenter calls, and the
 * presenter updates the screen through the ChatView methods here. Most listeners dereference
 * presenter without a null check, so setPresenter must run before user input reaches them. The
 * record button keeps its own press timing and a two-minute cap, checked by a handler that reposts
 * itself.
 */
package com.ralvodor.module.chatting.liaoliao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.module.chatting.R;
import com.ralvodor.module.chatting.menu.item.ChatMenuItem;
import com.ralvodor.module.chatting.report.ReportTracker;
import com.ralvodor.module.chatting.liaoliao.message.ChatMessageItem2;
import com.ralvodor.module.chatting.liaoliao.view.ChattingInputView;
import com.ralvodor.module.chatting.semantic.SemanticMatcher;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.bean.config.BeiliaoPluginsBean;
import com.ralvodor.sharelibrary.bean.semantic.SemanticAnswer;
import com.ralvodor.util.EventTracker;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.easemob.chat.EMMessage;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Owns the inflated root view and every child view it finds; callers take the root from
 * getContentView and place it themselves.
 */
public class LiaoliaoChatPage implements ChatContract.ChatView {

    private final Activity activity;
    private ViewHelper viewHelper;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ChattingInputView inputView;
    /**
     * Pixel distance, computed from 45dp in the constructor, that setTitleResId keeps between the
     * target row and the list's top edge.
     */
    private int scrollOffset;

    private View rootView;
    private ChatContract.ChatPresenter presenter;
    private CharSequence title;
    /**
     * The five recording level frames, indexed by RecordAnimHandler.
     */
    private Drawable[] recordFrames;
    /**
     * Passed to the presenter in setPresenter so that presenter messages select recording frames
     * on this page.
     */
    private Handler animHandler = new RecordAnimHandler();
    private View recordingContainer;
    private ImageView micImage;
    private ImageView micIcon;
    private TextView recordingHint;
    /**
     * Platform touch slop in pixels, used as the per-callback vertical scroll threshold for hiding
     * the input panel.
     */
    private final int touchSlop;


    /**
     * Does nothing on a null style or before the refresh layout exists; otherwise it overrides the
     * constructor's default spinner colour, using 0xffffff00 if navColor cannot be parsed.
     */
    @Override
    public void applyStyle(KindergartenStyleBean kindergartenStyle) {
        if (kindergartenStyle == null || refreshLayout == null) {
            return;
        }
        String navColor = kindergartenStyle.navColor;
        refreshLayout.setColorSchemeColors(StringUtils.parseColor(navColor, 0xffffff00));
    }

    /**
     * Scrolls the list with no offset, so the row may end up at either edge depending on the
     * current scroll direction.
     */
    @Override
    public void setBackground(int position) {
        recyclerView.getLayoutManager().scrollToPosition(position);
    }

    /**
     * A no-op until both presenter and input view exist; semantic matching is attached to the
     * input only in single chat.
     */
    @Override
    public void initChatView() {
        if (presenter == null || inputView == null) return;
        if (presenter.isSingleChat()) {
            inputView.setSemanticMatcher(new SemanticMatcher());
        }
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    public LiaoliaoChatPage(Activity activity) {
        rootView = View.inflate(activity, R.layout.im_chat_page, null);
        activity.getWindow().setBackgroundDrawableResource(R.color.white);
        this.activity = activity;
        // Read once here so the gesture listener below compares against a fixed value.
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

        viewHelper = ViewHelper.from(rootView)
                .setVisible(R.id.navi_bar_leftbtn, true)
                .setOnClickListener(R.id.navi_bar_leftbtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.handleBack();
                    }
                })
                .setOnClickListener(R.id.right_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.stopVoice();
                    }
                });

        inputView = viewHelper.findView(R.id.chat_input_container);
        inputView.setSemanticAnswerLayout((LinearLayout) viewHelper.findView(R.id.layout_intelligent));
        recyclerView = viewHelper.findView(R.id.listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // For example, on a density of 2.0 this is 90 pixels.
        scrollOffset = DensityUtil.dip2px(activity, 45.0f);

        refreshLayout = viewHelper.findView(R.id.refresh_layout);

        // Every pull gesture is forwarded as presenter.setLoading(false); the spinner itself is
        // stopped through setMenuVisible(false).
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.setLoading(false);
            }
        });

        micImage = findView(R.id.mic_image);
        micIcon = findView(R.id.mic_icon);
        recordingHint = viewHelper.findView(R.id.recording_hint);
        recordingContainer = viewHelper.findView(R.id.recording_container);

        // Default spinner colour, which applyStyle may replace later.
        refreshLayout.setColorSchemeColors(activity.getResources().getColor(R.color._ffae00));
        // Watches list touches without consuming them, so rows keep their own clicks while taps
        // and vertical drags close the input panel.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            private GestureDetectorCompat gestureDetector = new GestureDetectorCompat(
                    recyclerView.getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                            // distanceY is the change since the previous scroll callback, not
                            // since touch down. With a slop of 24px, one 30px step hides the
                            // panel, but many 10px steps never do.
                            if (Math.abs(distanceY) > touchSlop) {
                                inputView.hideInputPanel();
                            }
                            return super.onScroll(e1, e2, distanceX, distanceY);
                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            inputView.hideInputPanel();
                            return super.onSingleTapUp(e);
                        }

                        // Only calls the default, so a long press does not hide the panel.
                        @Override
                        public void onLongPress(MotionEvent e) {
                            super.onLongPress(e);
                        }
                    }
            );

            // On touch down over a row that contains an iv_semantic view, the event is kept from
            // the detector. Without that down event the detector reports no tap, so touching those
            // rows leaves the input panel open.
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e != null && (e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    View childView = rv.findChildViewUnder(e.getX(), e.getY());
                    if (childView != null && childView.findViewById(R.id.iv_semantic) != null) {
                        return false;
                    }
                }
                gestureDetector.onTouchEvent(e);
                // Always false, so the RecyclerView never hands the gesture over to this listener.
                return false;
            }
        });
        // The record listener is bound to the input view's own record button, which it relabels
        // during a press.
        inputView.setRecordTouchListener(new RecordTouchListener(inputView.getRecordView()));
        inputView.setInputListener(new InputListener());
        inputView.initKeyboardHelper(refreshLayout);

        // Five frames; RecordAnimHandler maps message codes 0 to 9 onto them in pairs.
        recordFrames = new Drawable[]{
                activity.getResources().getDrawable(R.drawable.bm_chat_record_animate_01),
                activity.getResources().getDrawable(R.drawable.bm_chat_record_animate_02),
                activity.getResources().getDrawable(R.drawable.bm_chat_record_animate_03),
                activity.getResources().getDrawable(R.drawable.bm_chat_record_animate_04),
                activity.getResources().getDrawable(R.drawable.bm_chat_record_animate_05),
        };
    }

    /**
     * Unchecked cast: the type is inferred from the assignment, so a mismatched view type fails
     * with ClassCastException where the result is stored.
     */
    private <T extends View> T findView(int resid) {
        return (T) rootView.findViewById(resid);
    }

    private void setInputMode(int mode) {
        inputView.setMode(mode);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        viewHelper.setText(R.id.title_bar_center_text, this.title);
    }

    @Override
    public void setSubtitle(CharSequence subttile) {
        viewHelper.setVisible(R.id.tv_chat_kind_name, !TextUtils.isEmpty(subttile)).setText(R.id.tv_chat_kind_name, subttile);
    }

    /**
     * Negative positions are ignored; otherwise the row is placed scrollOffset pixels below the
     * list's top.
     */
    @Override
    public void setTitleResId(int position) {
        if (position >= 0) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, scrollOffset);
        }
    }

    @Override
    public void setEmptyTip(int resid) {
        ToastUtils.showToastRes(activity, resid);
    }

    @Override
    public void dismissDialog() {
        activity.finish();
    }

    /**
     * Resets input mode to 0 first. When sendEnabled is true, tv_mute is shown and et_content
     * hidden, and layout_input and every nested child are disabled; false reverses all of it.
     */
    @Override
    public void setSendEnabled(boolean sendEnabled) {
        setInputMode(0);
        boolean editEnabled = !sendEnabled;
        viewHelper.setVisible(R.id.tv_mute, sendEnabled);
        viewHelper.setVisible(R.id.et_content, editEnabled);
        ViewGroup layoutInput = viewHelper.findView(R.id.layout_input);
        layoutInput.setEnabled(editEnabled);
        setChildrenEnabled(layoutInput, editEnabled);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        viewHelper.setVisible(R.id.red_dot, refreshing);
    }

    @Override
    public void setHint(CharSequence hint) {
        inputView.setText(hint);
    }

    @Override
    public String getTitleText() {
        return inputView.getInputText();
    }

    @Override
    public void setMenuVisible(boolean visible) {
        refreshLayout.setRefreshing(visible);
    }

    @Override
    public void hideLoadingView() {
        inputView.getRecordView().setText(R.string.bm_chat_button_pushtotalk);
        recordingContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Calls start before handing over the handler and before isInputEnabled is read. When input is
     * not enabled, input is suppressed and right_btn is shown.
     */
    @Override
    public void setPresenter(ChatContract.ChatPresenter presenter) {
        this.presenter = presenter;
        this.presenter.start();
        this.presenter.setHandler(animHandler);
        inputView.setSuppressInput(!this.presenter.isInputEnabled());
        viewHelper.setVisible(R.id.right_btn, !this.presenter.isInputEnabled());
        setInputMode(0);

    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void showEmptyView() {
        inputView.removeEmotionPanel();
    }

    @Override
    public void showMessageTip(EMMessage localMessage, String detailMsg) {
        this.inputView.showSemantic(localMessage, detailMsg);
    }

    /**
     * Builds a fresh dialog on each call. The title parameter fills the card, while the send-to
     * line uses the page title field, which prints as "null" if setTitle was never called.
     */
    @Override
    public void showAnswerCard(final String title, final String content, final String coverUrl, final String linkUrl, final long answerId, final long questionId) {
        final Context ctx = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        final View root = LayoutInflater.from(ctx).inflate(R.layout.bm_chatting_semantic_layout_link_detail, null);
        TextView targetView = root.findViewById(R.id.tv_send_to);
        TextView titleText = root.findViewById(R.id.tv_title);
        TextView contentText = root.findViewById(R.id.tv_content);
        ImageView iconIv = root.findViewById(R.id.iv_icon);
        final EditText et = root.findViewById(R.id.et_description);
        Button btnCancel = root.findViewById(R.id.btn_cancel);
        Button btnOk = root.findViewById(R.id.btn_send);

        targetView.setText(ctx.getString(R.string.bm_chatting_semantic_send_to_sb, String.valueOf(this.title)));
        titleText.setText(title);
        contentText.setText(content);
        ImageLoadHelper.displayImageWithNothingPlaceholder(ctx, coverUrl, iconIv);

        builder.setView(root);
        final AlertDialog dialog = builder.create();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // Sends the link message first, then the typed description as a separate text only when it
        // is non-empty, then reports the send and closes the dialog.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String description = et.getText().toString();
                presenter.sendLinkMessage(linkUrl, title, coverUrl, content);
                if (!TextUtils.isEmpty(description)) {
                    presenter.sendText(description);
                }
                ReportTracker.reportAnswerSend(R.string.intelligent_chat_report, answerId, questionId);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        // The show report is made only after the dialog is shown, once per call.
        ReportTracker.reportAnswerShow(R.string.intelligent_chat_report, answerId, questionId);
    }

    @Override
    public void refreshList() {
        if (inputView != null) {
            inputView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        if (inputView != null) {
            inputView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Depth-first over the whole subtree; the ViewGroup itself is handled by the caller. A warning
     * is logged for each nested group found.
     */
    private void setChildrenEnabled(ViewGroup parent, boolean enabled) {
        int childCount = parent.getChildCount();
        for (int cc = 0; cc < childCount; cc++) {
            View cv = parent.getChildAt(cc);
            cv.setEnabled(enabled);
            if (cv instanceof ViewGroup) {
                AppLogger.logWarn("Set child view enable: " + enabled);
                setChildrenEnabled((ViewGroup) cv, enabled);
            }
        }
    }

    /**
     * Forwards input view events to the presenter and to reporting.
     */
    private class InputListener implements ChattingInputView.InputListener {
        @Override
        public void onSend(String text) {
            // Sends first, then records the input and send reports, then clears the field, so the
            // text is read before it is erased.
            presenter.sendText(text);
            ReportTracker.reportInput(R.string.intelligent_chat_report);
            ReportTracker.reportSend(R.string.intelligent_chat_report);
            inputView.setText("");
        }

        @Override
        public void onExtraClicked() {
            EventTracker.onEvent(getActivity(), R.string.event_chatgoup);
        }

        /**
         * Skipped when the adapter is empty. Otherwise, 250ms later, the list scrolls by
         * Integer.MAX_VALUE, which RecyclerView stops at the end of its content, landing on the
         * last row.
         */
        @Override
        public void onModeChanged() {
            int itemCount = recyclerView.getAdapter().getItemCount() - 1;
            if (itemCount >= 0) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.scrollBy(0, Integer.MAX_VALUE);
                        } catch (Exception e) {
                            // A failing scroll is only logged, so the mode change itself still
                            // completes.
                            e.printStackTrace();
                        }
                    }
                }, 250);
            }
        }

        /**
         * Builds a new list on every call, in this order: the two fixed items, the presenter's
         * display items, then one item per plugin. With no presenter only the two fixed items are
         * returned.
         */
        @Override
        public List<TreeItem> getExpressionTabs() {
            List<TreeItem> items = new ArrayList<>();
            // The first fixed item calls presenter.scrollToBottom when clicked, and the second
            // calls presenter.hideInput; both skip the call when there is no presenter.
            items.add(new ChatMenuItem("相册").setVisible(true).setIcon(R.drawable.im_chat_take_album).setType(1).setClickListener(new TreeItem.ItemClickListener() {
                @Override
                public void onClick() {
                    if (presenter != null) {
                        presenter.scrollToBottom();
                    }
                }
            }));
            items.add(new ChatMenuItem("拍照片").setVisible(true).setIcon(R.drawable.im_chat_take_photo).setType(1).setClickListener(new TreeItem.ItemClickListener() {
                @Override
                public void onClick() {
                    if (presenter != null) {
                        presenter.hideInput();
                    }
                }
            }));
            List<ChatMenuItem> list = presenter == null ? null : presenter.getDisplayItems();
            if (list != null) {
                items.addAll(list);
            }
            List<BeiliaoPluginsBean> plugins = presenter == null ? null : presenter.getPlugins();
            if (plugins != null && !plugins.isEmpty()) {
                for (final BeiliaoPluginsBean plugin : plugins) {
                    // Each plugin item keeps its own final plugin reference, so a click opens that
                    // plugin's url.
                    items.add(new ChatMenuItem(plugin.name).setVisible(true).setIcon(plugin.icon).setType(1).setClickListener(new TreeItem.ItemClickListener() {
                        @Override
                        public void onClick() {
                            presenter.openLink(plugin.url);
                        }
                    }));
                }
            }
            return items;
        }

        @Override
        public void onSemanticAnswer(SemanticAnswer answer) {
            // Maps the answer fields onto the dialog arguments; the long answer title and url
            // become the card's title and link.
            showAnswerCard(answer.longAnswerTitle, answer.answerContent, answer.answerCoverUrl, answer.longAnswerUrl, answer.answerId, answer.questionId);
        }

        /**
         * Clears highlight state held statically by ChatMessageItem2, so it affects every message
         * item.
         */
        @Override
        public void onPanelHidden() {
            ChatMessageItem2.clearSemanticHighlight();
        }

        @Override
        public void onSendWithExtras(String text, HashMap<Object, Object> extras) {
            presenter.sendWithParams(text, extras);
        }
    }

    /**
     * Maps message codes to frames two codes per frame, so the image changes at half the rate of
     * the codes.
     */
    private class RecordAnimHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int index = 0;
            // For example, code 7 gives frame 3, and codes 0 and 1 both give frame 0. Code 12 or
            // -1 falls outside 0 to 9 and shows the last frame, index 4.
            if (msg.what >= 0 && msg.what < recordFrames.length * 2) {
                index = msg.what / 2;
            } else {
                index = recordFrames.length - 1;
            }
            micImage.setImageDrawable(recordFrames[index]);
        }
    }

    /**
     * Push-to-talk handling on the record button: it shows the overlay on press, swaps hints while
     * dragging, forwards the result to the presenter on release and enforces a time cap.
     */
    private class RecordTouchListener implements View.OnTouchListener {

        private TextView pressButton;
        private final int CHECK_RECORDING = 0x01;// 检查录音时间
        /**
         * Interval in milliseconds between time checks while the overlay is visible.
         */
        private final int PRESS_TIME_AFTER = 500;

        private int pressDuration;
        private long pressStartTime = 0L;
        /**
         * 120000 ms: after two minutes of pressing, the press ends on its own.
         */
        private final int maxPressDuration = 2 * 60 * 1000;// 最大录音时间
        /**
         * Set once the cap fires, so the release that follows does not call the presenter a second
         * time.
         */
        private boolean timedOut = false;
        @SuppressLint("HandlerLeak")
        private Handler timeoutHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CHECK_RECORDING:
                        // Reposts only while the overlay is visible, so checking stops once the
                        // overlay is hidden on release or timeout.
                        if (recordingContainer.getVisibility() == View.VISIBLE) {
                            sendEmptyMessageDelayed(CHECK_RECORDING, PRESS_TIME_AFTER);
                        }

                        pressDuration = (int) (System.currentTimeMillis() - pressStartTime);
                        // At or past the cap, and only once per press, calls presenter.refreshList
                        // and hides the overlay. The next move event then ends the press.
                        if ((pressStartTime <= 0 || pressDuration >= maxPressDuration) && !timedOut) {
                            presenter.refreshList();
                            timedOut = true;
                            recordingContainer.setVisibility(View.INVISIBLE);
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        RecordTouchListener(TextView mos) {
            pressButton = mos;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // The press is refused, with a toast, unless external storage is mounted.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        setEmptyTip(R.string.bm_chatting_record_need_sd);
                        return false;
                    }
                    pressStartTime = System.currentTimeMillis();
                    pressDuration = 0;
                    timedOut = false;
                    // The first check is only queued here. It runs after this method returns, when
                    // the overlay below is already visible, so the repost loop starts.
                    timeoutHandler.sendEmptyMessage(CHECK_RECORDING);

                    try {
                        pressButton.setPressed(true);
                        presenter.hideAllPanels();
                        recordingContainer.setVisibility(View.VISIBLE);
                        pressButton.setText(R.string.bm_chat_button_releasetosend);
                        recordingHint.setText(R.string.bm_chat_fling_to_cancel);
                        recordingHint.setBackgroundColor(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        pressButton.setPressed(false);
                        presenter.clearUnread();
                        presenter.showMenu();
                        recordingContainer.setVisibility(View.INVISIBLE);
                        setEmptyTip(R.string.bm_chat_recoding_fail);
                        return false;
                    }

                    return true;

                case MotionEvent.ACTION_MOVE:
                    // A negative y means the finger is above the button's top edge; the hint, hint
                    // background and icons then switch to the other state until the finger moves
                    // back.
                    if (event.getY() < 0) {
                        recordingHint.setText(R.string.bm_chat_release_to_cancel);
                        recordingHint.setBackgroundResource(R.drawable.bm_chat_recording_text_hint_bg);
                        micIcon.setImageResource(R.drawable.bm_chat_icon_revert);
                        micImage.setVisibility(View.GONE);
                    } else {
                        recordingHint.setText(R.string.bm_chat_fling_to_cancel);
                        recordingHint.setBackgroundColor(0);
                        micIcon.setImageResource(R.drawable.bm_chat_mic_icon);
                        micImage.setVisibility(View.VISIBLE);
                    }

                    // After a timeout, the move event is turned into ACTION_UP and sent back
                    // through the view, so the release branch resets the button and overlay.
                    if (timedOut) {
                        event.setAction(MotionEvent.ACTION_UP);
                        v.dispatchTouchEvent(event);
                    }
                    return true;

                case MotionEvent.ACTION_UP:
                    pressButton.setText(R.string.bm_chat_button_pushtotalk);
                    pressButton.setPressed(false);
                    recordingContainer.setVisibility(View.INVISIBLE);
                    // Called on every release, including the synthetic one after a timeout.
                    presenter.clearUnread();

                    // Above the button, release calls presenter.showMenu; otherwise it calls
                    // presenter.refreshList, the same call the cap makes. Neither runs after a
                    // timeout, which has already called refreshList.
                    if (!timedOut) {
                        if (event.getY() < 0) {
                            presenter.showMenu();
                        } else {
                            presenter.refreshList();
                        }
                    }
                    return true;

                // Any other action, such as ACTION_CANCEL, resets the button label and overlay and
                // calls presenter.showMenu without clearUnread.
                default:
                    pressButton.setText(R.string.bm_chat_button_pushtotalk);
                    recordingContainer.setVisibility(View.INVISIBLE);
                    presenter.showMenu();
                    return false;
            }
        }
    }
}
