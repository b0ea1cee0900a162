/*
 * Drives a topic detail list whose rows are either an embedded web page or reply messages.
 * getItemViewType sends type 0 to a row built around a WebView and a reply label, and every other
 * reply to an inflated message row; getView creates or reuses the row and then binds it. The most
 * recently built web row is kept in fields, and the public JavaScript helpers and releaseWebView
 * act on it. Each page start schedules a 50-second timeout that a successful finish cancels.
 * Results are posted as WebLoadEvent values: 1 on success, 0 on a load error or lost network.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.TimeUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.MyWebView;
import com.ralvodor.sharelibrary.view.TextFont;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.WebLoadEvent;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoaderManager;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.prefs.UiUtils;

import java.lang.ref.WeakReference;
import java.sql.Date;
import java.util.List;

public class ReplyListAdapter extends BaseAdapter {
    private static final int TYPE_WEB = 0;
    private static final int TYPE_MESSAGE = 1;
    private static final int TYPE_EMPTY = 2;
    /**
     * Used for inflation and resources, and also cast to View.OnClickListener in
     * createMessageView, so it must implement that interface.
     */
    private Context context;
    /**
     * webview加载状态
     */
    private int loadState;
    /**
     * 回复列表
     */
    private List<TopicReplyListParseBean.Reply> replies;
    /**
     * 图片
     */
    private ImageLoaderManager picLoader;
    private DisplayOptions pictureOptions;
    private DisplayOptions avatarOptions;
    private ExpressionUtil expressionUtil;
    private LinearLayout.LayoutParams layoutParams;

    /**
     * True until the first web bind, which loads the page without checking the network; after
     * that, loading depends on loadState.
     */
    private boolean firstLoad = true;
    /**
     * 不显示回复 这 三个字
     */
    private boolean hideReply;
    /**
     * Set through setCurrentPage, which keeps it at 1 or more; until that call it is 0.
     */
    private int currentPage;

    private String plateId = "";
    /**
     * Vertical padding of the reply label, converted once from 40dp and 10dp to pixels for the
     * current screen density.
     */
    private int paddingTop, paddingBottom;

    private int replyTextColor;
    /**
     * Resource format string for floors other than 1 to 3, filled with the floor number.
     */
    private String floorFormat;

    /**
     * Posts to the thread that built the adapter; releaseWebView clears all of its pending
     * callbacks and messages.
     */
    private Handler timeoutHandler;
    private TimeoutRunnable timeoutTask;
    private ReplyWebViewClient webClient;
    private TextView replyLabel;
    /**
     * Last web view built by createWebView; updateReplyCount2, notifyBeCovered,
     * reportCountDuration and releaseWebView use only this one and do nothing once it is null.
     */
    private MyWebView webView;
    private LinearLayout webContainer;
    private LinearLayout rootContainer;


    public void setPlateId(String plateId) {
        this.plateId = plateId;
    }

    public void setLoadState(int state) {
        this.loadState = state;
    }

    public ReplyListAdapter(Context context, List<TopicReplyListParseBean.Reply> replyParBean) {
        this.context = context;
        this.replies = replyParBean;
        picLoader = ImageLoaderManager.getInstance();
        pictureOptions = ImageOptions.bigImageOptions();
        avatarOptions = ImageOptions.avatarOptions();
        expressionUtil = ExpressionUtil.getInstance(context.getApplicationContext());
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paddingTop = DensityUtil.dip2px(this.context, 40f);
        paddingBottom = DensityUtil.dip2px(this.context, 10f);
        replyTextColor = Color.parseColor("#b2b3b5");
        floorFormat = this.context.getString(R.string.chatdetail_format_floor);
        timeoutTask = new TimeoutRunnable();
        // Holds the context only weakly, so a queued timeout message does not keep the screen
        // alive.
        timeoutHandler = new TimeoutHandler(this.context);
        webClient = new ReplyWebViewClient();
    }

    @Override
    public int getItemViewType(int position) {
        TopicReplyListParseBean.Reply reply = replies.get(position);
        // A null reply counts as a message row; getView then builds or reuses the row but skips
        // binding it.
        return (reply != null && reply.type == 0) ? TYPE_WEB : TYPE_MESSAGE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TopicReplyListParseBean.Reply reply = replies.get(position);
        final int viewType = getItemViewType(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Each view type builds its own layout, and because getItemViewType separates them, a
            // recycled row always matches its type.
            if (viewType == TYPE_WEB) {
                convertView = createWebView(holder);
            } else if (viewType == TYPE_MESSAGE) {
                convertView = createMessageView(holder);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (reply != null) {
            if (viewType == TYPE_WEB) {
                loadWebPage(holder, reply);
            } else if (viewType == TYPE_MESSAGE) {
                bindMessage(reply, holder, position);
            }
        }
        return convertView;
    }

    private View createMessageView(ViewHolder holder) {
        View convertView;
        convertView = View.inflate(context,
                R.layout.huati_detail_message_item, null);
        holder.avatar = (ImageView) convertView
                .findViewById(R.id.imgIcon);
        holder.picture = (ImageView) convertView
                .findViewById(R.id.reply_img);
        holder.userName = (TextView) convertView
                .findViewById(R.id.textUserNameFrom);
        holder.date = (TextView) convertView
                .findViewById(R.id.textDate);
        holder.floorText = (TextView) convertView
                .findViewById(R.id.classdetail_floar);

        holder.content = (TextView) convertView
                .findViewById(R.id.textContentFrom);
        holder.quoteContent = (TextView) convertView
                .findViewById(R.id.textContentTo);
        holder.itemView = convertView
                .findViewById(R.id.rel_chatdetail_item);
        holder.replyButton = (TextView) convertView.findViewById(R.id.tv_reply);

        holder.bottomMargin = convertView.findViewById(R.id.view_bottom_margin);

        // Every clickable part forwards to the hosting activity; bindMessage puts the Reply in
        // each part's tag so the activity can tell which reply was clicked.
        View.OnClickListener listener = (View.OnClickListener) this.context;
        holder.userName.setOnClickListener(listener);
        holder.avatar.setOnClickListener(listener);
        holder.picture.setOnClickListener(listener);
        holder.itemView.setOnClickListener(listener);
        holder.replyButton.setOnClickListener(listener);
        return convertView;
    }

    private View createWebView(ViewHolder holder) {
        holder.rootLayout = new LinearLayout(context);
        holder.rootLayout.setOrientation(LinearLayout.VERTICAL);
        holder.webContainer = new LinearLayout(context);
        holder.webContainer.setLayoutParams(layoutParams);
        holder.webContainer.setOrientation(LinearLayout.VERTICAL);

        holder.webView = new MyWebView(context);
        // Starts invisible, taking layout space but showing nothing until bindWebView sees
        // isShowWebView.
        holder.webView.setVisibility(View.INVISIBLE);
        holder.webView.setLayoutParams(layoutParams);
        // A single client is shared because ReplyWebChromeClient reads its loading and errorCode
        // state through the webClient field.
        holder.webView.setWebViewClient(webClient);
        holder.webView.setWebChromeClient(new ReplyWebChromeClient());
        holder.webView.setVerticalScrollBarEnabled(false);
        holder.webView.setHorizontalScrollBarEnabled(false);
        holder.webView.setZoom(false);
        WebSettings webSetting = holder.webView.getSettings();
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        // plateId is copied when the view is built, so setPlateId must be called before the first
        // web row is created.
        holder.webView.setPlateId(plateId);

        holder.replyLabelView = new TextView(context);
        holder.replyLabelView.setTextColor(replyTextColor);
        holder.replyLabelView.setLayoutParams(layoutParams);
        holder.replyLabelView.setGravity(Gravity.CENTER);
        holder.replyLabelView.setPadding(0, paddingTop, 0, paddingBottom);
        holder.replyLabelView.setText(R.string.detail_reply);
        holder.webContainer.addView(holder.webView);
        holder.webContainer.addView(holder.replyLabelView);

        holder.rootLayout.addView(holder.webContainer);
        // Overwrites the fields with the newest web row so later JavaScript calls and
        // releaseWebView reach it.
        replyLabel = holder.replyLabelView;
        webView = holder.webView;
        webContainer = holder.webContainer;
        rootContainer = holder.rootLayout;
        return holder.rootLayout;
    }

    private void bindMessage(TopicReplyListParseBean.Reply replyParBeanFrom, ViewHolder holder, int position) {

        // Hidden first so a recycled row that showed a picture does not keep it for a reply
        // without one.
        holder.picture.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(replyParBeanFrom.pics)) {
            bindPicture(holder.picture, replyParBeanFrom);
            String rawUrl = replyParBeanFrom.pics;
            // The stored URL is passed through ImageUrlUtil.appendOriginalSuffix before loading.
            rawUrl = ImageUrlUtil.appendOriginalSuffix(rawUrl);
            ImageLoaderManager.getInstance().displayImageWithOptions(
                    rawUrl, holder.picture,
                    ImageOptions.bigImageOptions());
            holder.picture.setVisibility(View.VISIBLE);
            holder.picture.setTag(replyParBeanFrom);
        }

        ImageLoaderManager.getInstance().displayImageWithOptions(
                replyParBeanFrom.photo, holder.avatar,
                ImageOptions.avatarOptions());

        holder.userName.setText(replyParBeanFrom.nick);
        // createdatetime is in seconds and becomes milliseconds; for example 1500 becomes 1500000.
        // The long literal keeps the product from overflowing int.
        holder.date.setText(TimeUtils.formatRelativeTime(
                new Date(replyParBeanFrom.createdatetime * 1000l).getTime()));

        bindFloor(holder, position);
        bindQuote(replyParBeanFrom, holder);
        bindContent(replyParBeanFrom, holder);
        bindBottomMargin(holder, position);

        // These tags let the activity's shared click listener find the reply behind the clicked
        // view.
        holder.userName.setTag(replyParBeanFrom);
        holder.avatar.setTag(replyParBeanFrom);
        holder.itemView.setTag(replyParBeanFrom);
        holder.replyButton.setTag(replyParBeanFrom);
    }

    /**
     * Shows the spacer only under the last row; with 5 replies, only position 4 gets it.
     */
    private void bindBottomMargin(ViewHolder holder, int position) {
        //最后一条回复底部留下空白
        if (position == getCount() - 1) {
            holder.bottomMargin.setVisibility(View.VISIBLE);
        } else {
            holder.bottomMargin.setVisibility(View.GONE);
        }
    }

    private void bindContent(TopicReplyListParseBean.Reply replyParBeanFrom, ViewHolder holder) {
        // Replies without fcontent show plain content with expressions. Otherwise fcontent is
        // formatted together with the link, title and icon fields gathered into a LinkBean.
        if (TextUtils.isEmpty(replyParBeanFrom.fcontent)) {
            expressionUtil.formatText(holder.content, replyParBeanFrom.content);
        } else {
            ExpressionUtil.LinkBean linksBean = new ExpressionUtil.LinkBean(replyParBeanFrom.links);
            linksBean.ilinks = replyParBeanFrom.ilinks;
            linksBean.ititle = replyParBeanFrom.ititle;
            linksBean.ficon = replyParBeanFrom.ficon;
            linksBean.ftitle = replyParBeanFrom.ftitle;
            expressionUtil.formatTextWithLinkBean(holder.content, replyParBeanFrom.fcontent, linksBean);
        }
    }

    private void bindQuote(TopicReplyListParseBean.Reply replyParBeanFrom, ViewHolder holder) {
        // The quote line appears only when a quote exists and has both a nick and content.
        if (replyParBeanFrom.quote == null
                || TextUtils.isEmpty(replyParBeanFrom.quote.nick)
                || TextUtils.isEmpty(replyParBeanFrom.quote.content)) {
            holder.quoteContent.setVisibility(View.GONE);
        } else {
            holder.quoteContent.setVisibility(View.VISIBLE);
            String format = String.format("%s: %s", replyParBeanFrom.quote.nick,
                    replyParBeanFrom.quote.content);
            // Prefixes " w " so the TextFont span set from index 1 to 2 covers only the w
            // character.
            format = " w " + format;
            SpannableStringBuilder content = new SpannableStringBuilder(format);
            content.setSpan(TextFont.TypefaceUtils.createFontSpan(context), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            expressionUtil.formatTextSimple(holder.quoteContent, content);
        }
    }

    private void bindFloor(ViewHolder holder, int position) {
        int floor;
        // Floors run across pages of 20 rows. Page 1, position 1 gives floor 1, and page 2,
        // position 3 gives (2-1)*20+3 = 23. While currentPage is still 0, position 5 gives -15.
        floor = ((currentPage - 1) * 20) + position;
        // Floors 1 to 3 use their own strings; any other value, including 0, goes through
        // floorFormat.
        switch (floor) {
            case 1:
                holder.floorText.setText(R.string.reply_first_floor);
                break;
            case 2:
                holder.floorText.setText(R.string.reply_second_floor);
                break;
            case 3:
                holder.floorText.setText(R.string.reply_third_floor);
                break;
            default:
                holder.floorText.setText(String.format(floorFormat, floor));
                break;
        }
    }

    private void loadWebPage(ViewHolder holder, TopicReplyListParseBean.Reply reply) {
        String url = reply != null ? reply.web_detail_url : "";
        // The first call loads the page once regardless of network. Later binds load only after
        // setLoadState(0) and while a network is connected, and each load sets loadState to 1 so
        // rebinding does not repeat it.
        if (firstLoad) {
            firstLoad = false;
            loadState = 1;
            holder.webView.loadUrl(url);
        } else if (loadState == 0) {
            if (UiUtils.isNetworkConnected(holder.webView.getContext())) {
                loadState = 1;
                holder.webView.loadUrl(url);
            }
        }
        if (reply != null) {
            bindWebView(holder, reply);
        }
    }

    private void bindWebView(ViewHolder holder, TopicReplyListParseBean.Reply reply) {
        // Each visible bind also pushes the reply count into the page through JavaScript.
        if (reply.isShowWebView) {
            holder.webView.setVisibility(View.VISIBLE);
            updateReplyCount2(reply.reply_count);


        } else {
            // On page 1 the hidden view keeps its space (INVISIBLE); on later pages it is removed
            // from layout (GONE).
            if (currentPage <= 1) {
                holder.webView.setVisibility(View.INVISIBLE);
            } else {
                holder.webView.setVisibility(View.GONE);
            }
        }
        // The label shows only when the web view is shown and setHideReply(true) has not been
        // called.
        if (!hideReply && reply.isShowWebView) {
            holder.replyLabelView.setVisibility(View.VISIBLE);
        } else {
            holder.replyLabelView.setVisibility(View.GONE);
        }
    }

    private void bindPicture(ImageView imageView, TopicReplyListParseBean.Reply replyParBeanFrom) {
        String size = null;
        // Only the text before the first comma is used, so a value "a,b" passes "a" on to
        // fitImageView.
        if (replyParBeanFrom.size != null && replyParBeanFrom.size.length() != 0) {
            size = replyParBeanFrom.size;
            String[] split = size.split(",");
            if (split != null) {
                size = split[0];
            }
        }
        Resources resources = context.getResources();
        // The left offset given to fitImageView is the content left margin plus padding_10, both
        // in pixels from getDimension.
        float left = resources.getDimension(R.dimen.chatlist2_content_leftmargin);
        float dimension = resources.getDimension(R.dimen.padding_10);
        left += dimension;
        PublicUtils.fitImageView(context, imageView, size, left, 50f);
    }

    public MyWebView getWebView() {
        return webView;
    }

    /**
     * Tells the page it is covered while the view still exists, then detaches it from its
     * containers, destroys it, clears the fields and drops pending timeout work. A second call
     * does nothing to the view because webView is already null.
     */
    public void releaseWebView() {
        if (webView != null) {
            notifyBeCovered("cover");
            webContainer.removeView(webView);
            webContainer.removeView(replyLabel);
            rootContainer.removeView(webContainer);
            webView.destroy();
            webView = null;
            webContainer = null;
            replyLabel = null;
            rootContainer = null;
        }
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Message rows fill the first group of fields and web rows the last four; a holder has only
     * the group for its row's type.
     */
    static class ViewHolder {
        ImageView avatar;
        ImageView picture;
        TextView userName;
        TextView date;
        TextView floorText;
        TextView content;
        TextView quoteContent;
        TextView replyButton;
        View itemView;
        View bottomMargin;

        LinearLayout webContainer;
        LinearLayout rootLayout;
        MyWebView webView;
        TextView replyLabelView;
    }

    private class TimeoutRunnable implements Runnable {
        @Override
        public void run() {
            // Runs 50 seconds after a page start and reports a timeout only if the last web view
            // still exists and its progress is under 100.
            if (timeoutHandler != null && webView != null && webView.getProgress() < 100) {
                Message message = new Message();
                message.what = MSG_WEB_TIMEOUT;
                timeoutHandler.sendMessage(message);
            }
        }
    }

    private class TimeoutHandler extends Handler {
        private final WeakReference<Context> contextRef;

        public TimeoutHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // Ignores messages arriving after the context is collected, and messages with any
            // other what value.
            if (contextRef.get() == null || msg.what != MSG_WEB_TIMEOUT) {
                return;
            }
            if (webView != null) {
                ToastUtils.showToastRes(contextRef.get(), R.string.wv_timeout_errmsg);
            }
        }
    }

    /**
     * 加载超时时间，50秒
     */
    private static final int WEB_LOAD_TIMEOUT = 50000;
    /**
     * 加载超时的消息
     */
    private static final int MSG_WEB_TIMEOUT = 0X2537;

    /**
     * onPageStarted sets loading and schedules the timeout, onReceivedError sets errorCode to 0
     * and posts it, and ReplyWebChromeClient reads both fields when progress reaches 100.
     */
    private class ReplyWebViewClient extends WebViewClient {
        private boolean loading;
        /**
         * -1 means no result yet for the current load, 0 an error, and 1 success.
         */
        private int errorCode = -1;

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // tel: links open the dialer, app-scheme links go to ProtocolRouter, and all other
            // links load in the same view; returning true stops the WebView from handling any URL
            // itself.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url));
                ActivityLauncher.startActivity(context, intent);
            } else if (ProtocolRouter.isAppScheme(url)) {
                ProtocolRouter.createIntent(context, url);
            } else {
                webView.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (timeoutHandler != null) {
                timeoutHandler.postDelayed(timeoutTask, WEB_LOAD_TIMEOUT);
            }
            loading = true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            this.errorCode = 0;
            WebLoadEvent.post(this.errorCode);

        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public boolean isLoading() {
            return loading;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }
    }

    private class ReplyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        /**
         * While offline, every progress change posts 0, so listeners can receive it several times
         * during one load. Online, a load is settled once progress reaches 100 while loading is
         * set.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            //当webview发生错误时(断网等)
            if (!UiUtils.isNetworkConnected(context)) {
                // 断网
                WebLoadEvent.post(0);

            } else if (newProgress == 100 && webClient.isLoading()) {
                //没有错误时，有请求时
                if (webClient.getErrorCode() == -1) {
                    // Success is posted and the timeout removed only when no error set errorCode
                    // first. After an error, this block is skipped.
                    webClient.setErrorCode(1);
                    //网络正常时
                    WebLoadEvent.post(webClient.getErrorCode());

                    //移除超时通知
                    timeoutHandler.removeMessages(MSG_WEB_TIMEOUT);
                    timeoutHandler.removeCallbacks(timeoutTask);
                }
                // Reset so the next page load starts again from not loading and -1.
                webClient.setLoading(false);
                webClient.setErrorCode(-1);
            }

        }
    }


    public void setHideReply(boolean hideReply) {
        this.hideReply = hideReply;
    }

    public void setCurrentPage(int currentPage) {
        // Values of 1 or less are stored as 1, so 0 or -3 both become 1.
        if (currentPage <= 1) {
            this.currentPage = 1;
        } else {
            this.currentPage = currentPage;
        }

    }

    /**
     * 通知网页更新评论数
     */
    public void updateReplyCount2(int replyCount) {
        if (webView != null) {
            // For replyCount 12, the page receives javascript:updateReplyCount(12).
            String url = "javascript:updateReplyCount(" + replyCount + ")";
            webView.loadUrl(url);
            AppLogger.logInfo("setWebReplyCount--url：" + url);
        }
    }


    public void notifyBeCovered(String visibleOrCover) {
        if (webView != null) {
            // Passes the given string and the view's getIsActive value, both quoted, to the page's
            // beCovered function.
            String url = "javascript:beCovered('" + visibleOrCover + "','" + webView.getIsActive() + "')";
            webView.loadUrl(url);
            AppLogger.logInfo("setBeCovered--url：" + url);
        }
    }

    public void reportCountDuration() {
        if (webView != null) {
            // Asks the page script to run its duration callback; does nothing once the web view is
            // released.
            String url = "javascript:window.ibeiliao.countDurationCb()";
            webView.loadUrl(url);
            AppLogger.logInfo("setCountDuration--url：" + url);
        }
    }

}
