/*
 * Feeds an Easemob conversation into a ListView as chat rows of several view types: text, image
 * and voice bubbles, cards pushed as JSON in message attributes, notices, satisfaction enquiries
 * and link messages. The refresh methods post to an inner Handler, which reloads all messages on a
 * background task, swaps them into the adapter's list and can then scroll. getView picks a layout
 * and holder class from getItemViewType, reuses holders through the row tag, and passes each
 * holder its message through its onItem callback, which calls the adapter's bind methods. Sending,
 * resending and download progress are driven from binding: a sent message whose status is not yet
 * success, failure or in progress is handed to the chat manager when it is bound, and callbacks or
 * polling timers update the row on the UI thread. Rows share mutable adapter state: the long-click
 * helper's URL, the cached QR button replies, the image index map and one voiceAnimation
 * reference.
 */
package easemob.ext.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.MChatNoticeBean;
import com.ralvodor.bean.MpDpBean;
import com.ralvodor.bean.MpMbBean;
import com.ralvodor.bean.MpQrBean;
import com.ralvodor.bean.MpQrBtnBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.chat.message.ChatIdUtils;
import com.ralvodor.chat.message.ChatMessageHelper;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.CustomerServiceManager;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.igexin.PushMessageCache;
import com.ralvodor.module.chatting.helper.ChatEnquiryHelper;
import com.ralvodor.parseBean.ImMsgEventParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ChildItemAdapter;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.IndexedCallback;
import com.ralvodor.util.Md5Util;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ScreenUtils;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.CircleImageView;
import com.ralvodor.view.CustomListView;
import com.ralvodor.view.MBubbleImageView;
import com.ralvodor.view.TextViewConsume;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.DateUtils;
import com.easemob.util.FileUtils;
import com.easemob.util.LatLng;
import com.easemob.util.TextFormater;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoaderManager;
import com.umeng.analytics.MobclickAgent;

import easemob.ext.activity.ChattingActivity;
import easemob.ext.activity.ChattingAlertDialog;
import easemob.ext.activity.ChattingContextMenu;
import easemob.ext.bean.ImageShowBean;
import easemob.ext.cache.ImageCache;
import easemob.ext.cache.ThumbPathUtil;
import com.ralvodor.util.ImageUtils;
import easemob.ext.task.LoadImageTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表适配器
 *
 */
public class ChattingAdapter extends BaseAdapter {

    /**
     * Relative directory passed to LoadImageTask as the target for a sent image whose local file
     * no longer exists; see bindImageContent.
     */
    public static final String IMAGE_DIR = "chat/image/";
    public static final String VIDEO_DIR = "chat/video";

    public static final String AUDIO_DIR = "chat/audio/";
    /**
     * Value of openId for which openUrl adds an extra statistics source argument to the routed
     * link.
     */
    private static final String SPECIAL_SOURCE = "85020";
    /**
     * Keyword placeholder format; String.format with key "name" gives "{name.DATA}", which
     * bindMpMbContent replaces with the keyword's value in the card text.
     */
    private static final String DATA_PLACEHOLDER = "{%s.DATA}";
    private static final String MSG_ATTRIBUTE = "msg";

    private static final int UNUSED_ZERO = 0;
    private static final int UNUSED_ONE = 1;
    private static final int TYPE_UNUSED_A = 0;
    private static final int TYPE_UNUSED_B = 1;
    private static final int TYPE_UNUSED_C = 2;
    /**
     * Row type ids returned by getItemViewType; a ListView needs them to lie in
     * 0..getViewTypeCount()-1, so the highest id here, 19, must stay below the count of 20.
     */
    private static final int TYPE_RECEIVED_TEXT = 0;
    private static final int TYPE_SENT_TEXT = 1;
    private static final int TYPE_SENT_IMAGE = 2;
    private static final int TYPE_SENT_LOCATION = 3;
    private static final int TYPE_RECEIVED_LOCATION = 4;
    private static final int TYPE_RECEIVED_IMAGE = 5;
    private static final int TYPE_SENT_VOICE = 6;
    private static final int TYPE_RECEIVED_VOICE = 7;
    private static final int TYPE_SENT_VIDEO = 8;
    private static final int TYPE_RECEIVED_VIDEO = 9;
    private static final int TYPE_SENT_FILE = 10;
    private static final int TYPE_RECEIVED_FILE = 11;
    private static final int TYPE_MP_DP = 12;
    private static final int TYPE_MP_MB = 13;
    private static final int TYPE_MP_QR = 14;
    private static final int TYPE_MP_ER = 15;
    private static final int TYPE_RECEIVED_ENQUIRY = 16;
    private static final int TYPE_RECEIVED_NOTICE = 17;
    private static final int TYPE_SENT_LEAVE = 18;
    private static final int TYPE_RECEIVED_LEAVE = 19;

    /**
     * Bottom paddings, read from dimension resources in the constructor and chosen per row by the
     * gap to the next message in MessageHolder.onItem.
     */
    private int padding5;
    private int padding10;
    private int padding15;
    /**
     * One layout-params instance reused for every button that bindMpQrContent adds to a QR card.
     */
    private LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    private RelativeLayout.LayoutParams unusedLayoutParams;
    /**
     * Width and height for list-card header images, computed once in the constructor and shared by
     * every ListCardHolder.
     */
    private RelativeLayout.LayoutParams imageLayoutParams;
    /**
     * Five minutes in milliseconds; the gap that decides avatar grouping in bindBubble and row
     * spacing in onItem.
     */
    private final long messageGapMs = 300000L;
    private static final int SEPARATOR_HEIGHT = 20;
    /**
     * Layout for the thin divider added after each QR card button: full width and SEPARATOR_HEIGHT
     * pixels tall.
     */
    private LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SEPARATOR_HEIGHT);
    /**
     * Header style bindCard uses when a card has an image, a text header and a head card at once;
     * 2 selects the head card layout.
     */
    private int cardType = 2;
    /**
     * Receives the responses to QR button events; see ImEventCallback.
     */
    private HttpCallback httpCallback = new ImEventCallback();
    /**
     * Created with the no-argument Handler constructor, so refresh requests are handled on the
     * looper of the thread that builds the adapter.
     */
    private RefreshHandler refreshHandler = new RefreshHandler();
    private Context context;
    private ChattingActivity activity;
    private EMConversation conversation;
    /**
     * Maps a message id to its index among the conversation's image messages; rebuilt by
     * collectImages each time an image is clicked and read right after, to open the viewer at that
     * picture.
     */
    private Map<String, Integer> imagePositions = new HashMap<String, Integer>();//map的size为聊天内容中图片的个数

    /**
     * 为true时隐藏已读回执并禁用头像点击
     */
    private boolean ackEnabled;
    /**
     * Snapshot of the conversation's messages; starts empty and is replaced only by RefreshHandler
     * after a background load, so rows reflect the list as of the last refresh.
     */
    private List<EMMessage> messages = null;
    /**
     * Current user's id from preferences; compared with the hx_openid attribute to tell whether a
     * leave or link message was sent by this user.
     */
    private String myOpenId;
    /**
     * Conversation partner id, passed to VoicePlayClickListener.
     */
    private String to;

    private int thirdScreenWidth = 0;
    private float maxVoiceWidth = 0;//最长语音窗口宽度
    /**
     * One animation reference for all voice rows; each VoiceHolder constructor overwrites it with
     * its own icon's drawable, so start and stop calls act on the drawable of the most recently
     * created voice row.
     */
    private AnimationDrawable voiceAnimation = null;
    private ColorMatrixColorFilter grayFilter;
    private ImageLoaderManager imageLoader;
    private DisplayOptions avatarOptions;
    private DisplayOptions bigImageOptions;
    private Queue<Long> pendingQueue;
    private String openId;
    private LayoutInflater inflater;
    /**
     * Replies already given to QR card buttons, matched by message id; reloaded from
     * PushMessageCache after each successful button event.
     */
    private List<MpQrBtnBean> qrButtons = null;
    /**
     * Receives the rating chosen in an enquiry row; may be null.
     */
    private EnquiryListener enquiryListener;

    /**
     * The context must be a ChattingActivity, since it is cast and used for screen size, list
     * access and starting screens. The message list stays empty until refresh, refreshToBottom or
     * refreshTo is called. The list-card image is half as tall as it is wide: a 1080 px screen
     * with a 30 px margin gives a width of 1080 - 60 = 1020 and a height of 510.
     */
    public ChattingAdapter(Context context, String openId, EMConversation conversation, int answerType) {
        messages = new ArrayList<>();
        // 获取当前用户的hx openid
        myOpenId = PrefsHelper.getString("openid", "");
        this.to = openId;
        this.context = context;
        // Dimensions are converted to whole pixels by truncation.
        padding5 = (int) context.getResources().getDimension(com.ralvodor.wallet.R.dimen.padding_5);
        padding10 = (int) context.getResources().getDimension(com.ralvodor.wallet.R.dimen.padding_10);
        padding15 = (int) context.getResources().getDimension(com.ralvodor.wallet.R.dimen.padding_15);
        inflater = LayoutInflater.from(context);
        activity = (ChattingActivity) context;
        // The long-click helper is created here though its field is declared further down; card
        // binds set its URL right before each create call.
        longClickFactory = new ChatLongClickHelper(activity);
        this.conversation = conversation;
        AppLogger.logVerbose("getMsgCount()=" + (conversation == null ? 0 : conversation.getMsgCount()));
        imageLoader = ImageLoaderManager.getInstance();
        avatarOptions = ImageOptions.avatarOptions();
        bigImageOptions = ImageOptions.bigImageOptions();
        pendingQueue = new LinkedList<>();
        thirdScreenWidth = UiUtils.getScreenWidth(activity) / 3;
        //计算最长语音窗口宽度：屏幕宽度减去4个头像宽度
        maxVoiceWidth = UiUtils.getScreenWidth(activity) - 4 * activity.getResources().getDimension(R.dimen.size_avatar);
        int width = UiUtils.getScreenWidth(activity) - context.getResources().getDimensionPixelSize(com.ralvodor.wallet.R.dimen.chat_mp_lv_margin) * 2;
        imageLayoutParams = new RelativeLayout.LayoutParams(width, (int) (width * 0.5f));
        // Saved button replies are loaded once here so QR cards can show them in place of their
        // buttons.
        qrButtons = PushMessageCache.getInstance().getMpQrButtons();
    }

    /**
     * Takes effect when rows are next bound; the list is not redrawn by this call.
     */
    public void setAckEnabled(boolean ackEnabled) {
        this.ackEnabled = ackEnabled;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * Posts a reload with arg2 0, so the list is reloaded without scrolling; the load itself runs
     * asynchronously in RefreshHandler.
     */
    public void refresh() {
        //调用handler来重新加载数据
        Message message = refreshHandler.obtainMessage(0);
        refreshHandler.sendMessage(message);
    }

    /**
     * 刷新列表到最末尾
     */
    public void refreshToBottom() {
        Message message = refreshHandler.obtainMessage(0);
        // arg2 1 tells loadMessages to follow the reload with a scroll to the last row.
        message.arg2 = 1;
        refreshHandler.sendMessage(message);
    }

    /**
     * 刷新后定位到指定位置
     *
     * @param index
     */
    public void refreshTo(int index) {
        Message message = refreshHandler.obtainMessage(0);
        message.arg1 = index;
        // arg2 2 makes loadMessages scroll to arg1 after reloading; RefreshHandler adds the list's
        // header count to it.
        message.arg2 = 2;
        refreshHandler.sendMessage(message);
    }

    @Override
    public Object getItem(int arg0) {
        return getMessage(arg0);
    }

    /**
     * Throws if position is outside the current snapshot; callers pass indexes below getCount.
     */
    public EMMessage getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Image and voice messages are split only by direction. Other messages go by their integer
     * "type" attribute, -1 when absent: 9 keeps the list-card default, 10, 11, 12 and 300 pick the
     * other cards and the notice, then enquiry detection applies, then 302 for leave rows;
     * anything else becomes a sent or received text row. Video, file and location messages thus
     * fall to text rows, where bindTextContent shows a fixed label for them. A received message
     * with type 302 whose hx_openid equals myOpenId is drawn as a sent leave row.
     */
    @Override
    public int getItemViewType(int position) {
        EMMessage message = getMessage(position);
        EMMessage.Type type = message.getType();
        int typeFinal = TYPE_MP_DP;
        switch (type) {
            case IMAGE:
                typeFinal = message.direct == EMMessage.Direct.RECEIVE ? TYPE_RECEIVED_IMAGE : TYPE_SENT_IMAGE;
                break;
            case VOICE:
                typeFinal = message.direct == EMMessage.Direct.RECEIVE ? TYPE_RECEIVED_VOICE : TYPE_SENT_VOICE;
                break;
            default:
                int typeInt = message.getIntAttribute("type", -1);
                if (typeInt == 9) {
                    //保持默认类型
                } else if (typeInt == 10) {
                    typeFinal = TYPE_MP_MB;
                } else if (typeInt == 11) {
                    typeFinal = TYPE_MP_QR;
                } else if (typeInt == 12) {
                    typeFinal = TYPE_MP_ER;
                } else if (typeInt == 300) {
                    typeFinal = TYPE_RECEIVED_NOTICE;
                } else if (ChatEnquiryHelper.isEnquiryMessage(message)) {
                    typeFinal = TYPE_RECEIVED_ENQUIRY;
                } else if (typeInt == 302) {
                    String openid = message.getStringAttribute("hx_openid", null);
                    // A leave message counts as sent only when hx_openid is present and equals
                    // this user's id; a missing attribute makes it a received row.
                    typeFinal = (openid != null && ClickUtil.isEqual(openid, myOpenId)) ? TYPE_SENT_LEAVE : TYPE_RECEIVED_LEAVE;
                } else {
                    typeFinal = message.direct == EMMessage.Direct.RECEIVE ? TYPE_RECEIVED_TEXT : TYPE_SENT_TEXT;
                }
                break;
        }
        return typeFinal;
    }

    /**
     * Must be greater than the highest type id, 19; the ListView then hands back only a
     * convertView made for the same type.
     */
    @Override
    public int getViewTypeCount() {
        return 20;
    }

    /**
     * A new row is inflated only when the ListView offers no recycled view of this type; otherwise
     * the holder stored in the view's tag is reused. Every holder class created by createHolder
     * implements IndexedCallback, so onItem carries all the binding, and any view it leaves
     * untouched keeps the state of the message last bound to that row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取message对象
        ChatItemHolder holder;
        View view = convertView;
        final EMMessage message;
        if (convertView == null) {//根据条目类型，inflate出不同的聊天条目布局文件
            holder = createHolder(parent, getItemViewType(position));
            view = holder.itemView;
            view.setTag(holder);
        } else {
            holder = (ChatItemHolder) convertView.getTag();
        }
        message = getMessage(position);
        if (holder instanceof IndexedCallback) {
            ((IndexedCallback<EMMessage>) holder).onItem(position, message);
        }
        return view;
    }

    /**
     * Received text and enquiry rows share one layout; TYPE_SENT_TEXT and any type not listed fall
     * back to the sent-text layout.
     */
    private int getLayoutResource(int type) {
        int layout = R.layout.row_sent_message;//默认为已发文字
        switch (type) {
            case TYPE_RECEIVED_TEXT:
            case TYPE_RECEIVED_ENQUIRY:
                layout = R.layout.row_received_message;
                break;
            case TYPE_SENT_IMAGE:
                layout = R.layout.row_sent_picture;
                break;
            case TYPE_SENT_LOCATION:
                layout = R.layout.row_sent_location;
                break;
            case TYPE_RECEIVED_LOCATION:
                layout = R.layout.row_received_location;
                break;
            case TYPE_RECEIVED_IMAGE:
                layout = R.layout.row_received_picture;
                break;
            case TYPE_SENT_VOICE:
                layout = R.layout.row_sent_voice;
                break;
            case TYPE_RECEIVED_VOICE:
                layout = R.layout.row_received_voice;
                break;
            case TYPE_SENT_VIDEO:
                layout = R.layout.row_sent_video;
                break;
            case TYPE_RECEIVED_VIDEO:
                layout = R.layout.row_received_video;
                break;
            case TYPE_SENT_FILE:
                layout = R.layout.row_sent_file;
                break;
            case TYPE_RECEIVED_FILE:
                layout = R.layout.row_received_file;
                break;
            case TYPE_MP_DP:
                layout = R.layout.layout_mp_lv_dp_item;
                break;
            case TYPE_MP_MB:
                layout = R.layout.layout_mp_lv_mb_item;
                break;
            case TYPE_MP_QR:
                layout = R.layout.layout_mp_lv_qr_item;
                break;
            case TYPE_MP_ER:
                layout = R.layout.layout_mp_lv_er_item;
                break;
            case TYPE_RECEIVED_NOTICE:
                layout = R.layout.row_received_notice;
                break;
            case TYPE_SENT_LEAVE:
                layout = R.layout.row_sent_leave;
                break;
            case TYPE_RECEIVED_LEAVE:
                layout = R.layout.row_received_leave;
                break;
        }
        return layout;
    }

    /**
     * Pairs each type with its holder class: images of both directions share SentPictureHolder,
     * voices VoiceHolder, leave rows LinkMessageHolder, and every remaining type, including sent
     * and received text, gets PlainMessageHolder. The layout is inflated without attaching so the
     * ListView can add it.
     */
    public ChatItemHolder createHolder(ViewGroup parent, int type) {
        int layout = getLayoutResource(type);
        View view = inflater.inflate(layout, parent, false);
        ChatItemHolder holder;
        switch (type) {
            case TYPE_MP_DP:
                holder = new ListCardHolder(view);
                break;
            case TYPE_MP_MB:
                holder = new MpMbHolder(view);
                break;
            case TYPE_MP_ER:
                holder = new EnrollHolder(view);
                break;
            case TYPE_MP_QR:
                holder = new MpQrHolder(view);
                break;
            case TYPE_RECEIVED_NOTICE:
                holder = new NoticeHolder(view);
                break;
            case TYPE_RECEIVED_ENQUIRY:
                holder = new EnquiryHolder(view);
                break;
            case TYPE_SENT_IMAGE:
            case TYPE_RECEIVED_IMAGE:
                holder = new SentPictureHolder(view);
                break;
            case TYPE_SENT_VOICE:
            case TYPE_RECEIVED_VOICE:
                holder = new VoiceHolder(view);
                break;
            case TYPE_SENT_LEAVE:
            case TYPE_RECEIVED_LEAVE:
                holder = new LinkMessageHolder(view);
                break;
            default:
                holder = new PlainMessageHolder(view);
                break;
        }
        return holder;
    }

    /**
     * 设置时间戳
     */
    private void bindTimestamp(TextView timeStampText, int position) {
        // Rows without a timestamp view are skipped. The first row shows its time; a later row
        // shows it only when it is at least five minutes after the row above: a message at
        // 10:04:59 after one at 10:00:00 is 299000 ms later and hides the time, while one at
        // 10:05:00 shows it.
        if (timeStampText == null)
            return;
        EMMessage message = getMessage(position);
        if (position == 0) {
            timeStampText.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
            timeStampText.setVisibility(View.VISIBLE);
        } else {
            // 前后两条消息间隔不少于5分钟,显示时间
            EMMessage prevMessage = getMessage(position - 1);
            if (message.getMsgTime() - prevMessage.getMsgTime() < 300000L) {
                timeStampText.setVisibility(View.GONE);
            } else {
                timeStampText.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                timeStampText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Parses the "qr" attribute into an MpQrBean; if parsing fails nothing is bound, and the
     * recycled row keeps its previous content and listeners.
     */
    private void bindMpQr(EMMessage message, final MpQrHolder holder, int position) {
        String qrJson = message.getStringAttribute("qr", "");
        final MpQrBean bean = (MpQrBean) parseBean(qrJson, TYPE_MP_QR);
        if (bean != null) {
            bindCard(message, holder, position, bean.head_image, bean.head_text, bean.head_card);
            bindMpQrContent(message, bean, holder);
            // The long-click helper keeps one URL for all rows, so it is reset right before each
            // create call.
            longClickFactory.setUrl(null);//长按菜单不传Url
            holder.parentLayout.setOnLongClickListener(longClickFactory.create(position, message, true));//仅在内容区中设置长按复制
        }
    }

    /**
     * Shows either the reply saved for this message or one button per event, never both: both
     * areas are hidden first, and a saved reply for the message id takes precedence over the
     * buttons.
     */
    private void bindMpQrContent(EMMessage message, MpQrBean bean, final MpQrHolder holder) {
        MpQrBean.QrData data = bean.data;
        String content = data.content;
        final String etype = data.etype;
        final String eid = data.eid;
        if (!TextUtils.isEmpty(content)) {
            // Replaces the two-character sequence backslash-n found in the JSON text with a real
            // line break. When content is empty, the text from the row's previous bind stays.
            content = content.replace("\\n", "\n");
            holder.contentText.setText(content);
        }
        String finalMsg = "";
        final String msgId = message.getMsgId();
        // Linear search of the cached replies by message id; the first match wins, and a message
        // without an id never matches.
        if (qrButtons != null && qrButtons.size() > 0 && !TextUtils.isEmpty(msgId)) {
            for (MpQrBtnBean btnBean : qrButtons) {
                if (msgId.equals(btnBean.getMsgId())) {
                    finalMsg = btnBean.getMyMsg();
                    break;
                }
            }
        }
        holder.msgText.setVisibility(View.GONE);
        holder.buttonLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(finalMsg)) {
            holder.msgText.setVisibility(View.VISIBLE);
            holder.msgText.setText(finalMsg);
        } else {
            ArrayList<String[]> events = data.events;
            if (events != null && events.size() != 0) {
                holder.buttonLayout.setVisibility(View.VISIBLE);
                // Buttons from an earlier bind of this recycled row are removed before rebuilding.
                holder.buttonLayout.removeAllViews();
                int i = 1;
                // Each event is a [label, text] pair; pairs with an empty part are skipped and do
                // not advance i, so ids run 2001, 2002 and on over the shown buttons only.
                for (String[] event : events) {
                    final String label = event[0];
                    final String btnText = event[1];
                    if (!TextUtils.isEmpty(label) && !TextUtils.isEmpty(btnText)) {
                        Button btn = new Button(context);
                        btn.setId(2000 + i);
                        btn.setText(btnText);
                        btn.setTextColor(context.getResources().getColor(com.ralvodor.wallet.R.color.white));
                        btn.setTextSize(15);
                        btn.setBackgroundResource(R.drawable.selector_btn_login);
                        // The click posts the event label, the event id and type and the message
                        // id; ImEventCallback handles the response and stores the returned reply
                        // text.
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                RequestParams params = new RequestParams();
                                params.addParam("event", label);
                                params.addParam("eid", eid);
                                params.addParam("etype", etype);
                                params.addParam("msgid", msgId);
                                HttpClient.getInstance().request(R.string.im_msg_event, params, httpCallback);
                            }
                        });
                        View v = new View(context);
                        v.setBackgroundColor(context.getResources().getColor(com.ralvodor.wallet.R.color.toolbar_normal));
                        holder.buttonLayout.addView(btn, itemParams);
                        holder.buttonLayout.addView(v, separatorParams);
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Parses the "mb" attribute; a data type of 1 marks a card without a details footer and
     * without a click action, while any other type shows the footer and opens the card URL when
     * one is set.
     */
    private void bindMpMb(EMMessage message, final MpMbHolder holder, int position) {
        String mbJson = message.getStringAttribute("mb", "");
        MpMbBean bean = (MpMbBean) parseBean(mbJson, TYPE_MP_MB);
        if (bean != null) {
            bindCard(message, holder, position, bean.head_image, bean.head_text, bean.head_card);
            bindMpMbContent(bean, holder);
            final String url = bean.url;
            if (bean.data.type == 1) {
                holder.bottomLayout.setVisibility(View.GONE);
                holder.parentLayout.setOnClickListener(null);
            } else {
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(url)) {
                            openUrl(url);
                        }
                    }
                });
            }
            longClickFactory.setUrl(null);//长按菜单不传Url
            holder.parentLayout.setOnLongClickListener(longClickFactory.create(position, message, true));//仅在内容区中设置长按复制
        }
    }

    /**
     * Switching on a String requires openId to be non-null, so setOpenId must be called before a
     * card link is opened. Only the SPECIAL_SOURCE value routes with the extra statistics source
     * argument.
     */
    private void openUrl(final String url) {
        switch (this.openId) {
            case SPECIAL_SOURCE:// 来源为85020时跳转附带统计来源
                ProtocolRouter.createIntent(context, url, "post_source_7");
                break;
            default:
                ProtocolRouter.createIntent(context, url);
                break;
        }
    }

    //卡片公共部分布局
    private void bindCard(EMMessage message, CardBaseHolder holder, int position, String headImage4List, String headText4List, MpMbBean.HeadCard head) {
        // Picks the header style in priority order: image (0), then text header (1), then head
        // card (2), or -1 when none is given. Only when all three are present does the cardType
        // field decide, so image "a", text "b" and a head card give 2, not 0.
        bindMessageTimestamp(message, holder.timeText, position);
        int cardType = -1;
        if (!TextUtils.isEmpty(headImage4List)) {//图
            cardType = 0;
        } else if (!TextUtils.isEmpty(headText4List)) {//字
            cardType = 1;
        } else if (head != null) {//卡
            cardType = 2;
        }
        if (!TextUtils.isEmpty(headImage4List) && !TextUtils.isEmpty(headText4List) && head != null) {//都存在
            cardType = this.cardType;
        }
        // All header parts are hidden first so a recycled row shows only the parts of the chosen
        // style.
        hideCardViews(holder);
        // Image headers get the white selector; every other style, including -1, gets the
        // orange-cornered one.
        holder.parentLayout.setBackgroundResource(cardType == 0 ? R.drawable.selector_bg_mp_white_gray : R.drawable.selector_bg_mp_orangecorner_gray);
        switch (cardType) {
            case 0:
                holder.cardIcon.setVisibility(View.VISIBLE);
                holder.lineView.setVisibility(View.VISIBLE);
                int margin = context.getResources().getDimensionPixelSize(com.ralvodor.wallet.R.dimen.padding_20);
                int imgMaxWidth = UiUtils.getScreenWidth(activity) - margin * 2;
                // Keeps a 540:200 aspect ratio: a 1080 px screen with 40 px margins gives a 1000
                // px wide image, 1000 * 200 / 540 = 370 px high after integer division.
                int height = imgMaxWidth * 200 / 540;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgMaxWidth, height);
                holder.cardIcon.setLayoutParams(params);
                holder.cardIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageLoader.displayImageWithOptions(headImage4List, holder.cardIcon, bigImageOptions);
                break;
            case 1:
                holder.titleText.setVisibility(View.VISIBLE);
                holder.lineView.setVisibility(View.GONE);
                holder.titleText.setText(headText4List);
                break;
            case 2:
                holder.cardLayout.setVisibility(View.VISIBLE);
                holder.lineView.setVisibility(View.VISIBLE);
                // The head card's icon uses avatar display options; its two texts are set only
                // when non-empty, so empty values leave text from an earlier bind of the row.
                holder.contentLayout.setVisibility(View.VISIBLE);
                String cardIcon = head.image;
                String cardBigText = head.text1;
                String cardSmallText = head.text2;
                imageLoader.displayImageWithOptions(cardIcon, holder.cardImage, avatarOptions);
                if (!TextUtils.isEmpty(cardBigText)) {
                    holder.bigText.setText(cardBigText);
                }
                if (!TextUtils.isEmpty(cardSmallText)) {
                    holder.smallText.setText(cardSmallText);
                }
                break;
        }
    }

    /**
     * Fills the template text: each keyword is a [key, value, color] triple, every "{key.DATA}"
     * placeholder is replaced by its value, and colored keywords are then highlighted. Without
     * keywords the content text is not updated at all.
     */
    private void bindMpMbContent(MpMbBean bean, MpMbHolder holder) {
        String bottom_text = bean.tail_text;
        MpMbBean.MbData data = bean.data;
        if (TextUtils.isEmpty(bottom_text)) {
            // Falls back to the fixed label 详情 when the card gives no footer text.
            bottom_text = "详情";
        }
        holder.bottomText.setText(bottom_text);
        ArrayList<String[]> keywords = data.keywords;
        if (keywords != null && keywords.size() > 0) {
            String content = data.content;
            content = content.replace("\\n", "\n");
            for (String[] strings : keywords) {
                // Placeholders are replaced literally through replaceAll, not as regular
                // expressions.
                content = replaceAll(String.format(DATA_PLACEHOLDER, strings[0]), strings[1], content);
            }
            SpannableString str = new SpannableString(content);
            // i counts only keywords that have a color, and the i-th colored keyword colors only
            // its (i+1)-th regex match in the filled text. With two colored keywords whose values
            // are both "Tom" in "Tom met Tom", the first colors the first Tom and the second
            // colors the second.
            int i = 0;
            for (String[] strings : keywords) {
                String color = strings[2];
                if (!TextUtils.isEmpty(color)) {
                    String keyword = strings[1];
                    try {
                        // The value is compiled as a regular expression; an invalid pattern or
                        // color string throws, is printed and skips that keyword's coloring,
                        // though i still advances.
                        Pattern pattern = Pattern.compile(keyword);
                        Matcher matcher = pattern.matcher(str);
                        int flag = 0;
                        while (matcher.find()) {
                            flag++;
                            if (i == flag - 1) {
                                int start = matcher.start();
                                int end = matcher.end();
                                str.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    i++;
                }
            }
            holder.contentText.setTextColor(context.getResources().getColor(com.ralvodor.wallet.R.color.text_title));
            holder.contentText.setText(str);
        }
    }

    /**
     * Replaces every occurrence of s in s2 by s1 literally, scanning the remaining tail left to
     * right, so inserted text is not rescanned; returns null when any argument is null. For
     * example s "{n.DATA}", s1 "5" and s2 "a{n.DATA}b{n.DATA}" give "a5b5".
     */
    public String replaceAll(String s, String s1, String s2) {
        if (s2 != null && s != null && s1 != null) {
            StringBuffer stringbuffer = new StringBuffer("");
            for (int start = 0; (start = s2.indexOf(s)) != -1; ) {
                stringbuffer.append(s2.substring(0, start) + s1);
                s2 = s2.substring(start + s.length());
                int secondStart = s2.indexOf(s);
            }
            return stringbuffer.append(s2).toString();
        }
        return null;
    }

    //隐藏卡片中的视图
    public void hideCardViews(CardBaseHolder holder) {
        // Does not touch contentLayout or the parent background; bindCard sets those for the
        // chosen style.
        holder.cardIcon.setVisibility(View.GONE);
        holder.titleText.setVisibility(View.GONE);
        holder.cardLayout.setVisibility(View.GONE);
        holder.lineView.setVisibility(View.GONE);
    }

    /**
     * Reads the "dp" attribute: each data entry is [title, image, content, link], and more than
     * one entry switches from the single article style (0) to the list style (1), where the first
     * entry becomes the header and the rest fill a child list.
     */
    private void bindListCard(EMMessage message, ListCardHolder holder, int position) {
        bindMessageTimestamp(message, holder.timeText, position);
        String json = message.getStringAttribute("dp", "");
        MpDpBean bean = (MpDpBean) parseBean(json, TYPE_MP_DP);
        if (bean != null) {
            List<String[]> datas = bean.getData();
            if (datas != null) {
                int cardStyle = datas.size() > 1 ? 1 : 0;//大于1条时为列表样式（1）/否则（1条时）为文图（0）
                String link = "", headText = "", headImage = "", content = "";
                String[] data = datas.get(0);
                if (data != null && data.length > 0) {
                    int i = 0;
                    // i advances for every slot, so an empty slot leaves its field as "" without
                    // shifting the later fields.
                    for (String str : data) {
                        if (!TextUtils.isEmpty(str)) {
                            switch (i) {
                                case 0://第1条标题
                                    headText = str;
                                    break;
                                case 1://第2条图片
                                    headImage = str;
                                    break;
                                case 2://第3条内容
                                    content = str;
                                    break;
                                case 3://第4条链接
                                    link = str;
                                    break;
                            }
                        }
                        i++;
                    }
                    switch (cardStyle) {
                        // Single article: the whole item opens the link after reporting the click
                        // and logging an analytics event, and the long-click menu receives the
                        // link.
                        case 0:
                            holder.image.setClickable(false);
                            holder.contentText.setVisibility(View.VISIBLE);
                            holder.readLayout.setVisibility(View.VISIBLE);
                            holder.childLayout.setVisibility(View.GONE);
                            holder.contentText.setText(content);
                            holder.titleText.setText(headText);
                            imageLoader.displayImageWithOptions(headImage, holder.image, bigImageOptions);
                            final String link2 = link;
                            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TextUtils.isEmpty(link2)) {
                                        reportClick(link2);
                                        openUrl(link2);
                                        MobclickAgent.onEvent(context, "CLK_SUBSCRIBE_MESSAGE");
                                    }
                                }
                            });
                            longClickFactory.setUrl(link);
                            holder.itemLayout.setOnLongClickListener(longClickFactory.create(position, message, false));
                            break;
                        case 1:
                            // List style: the item's own listeners are cleared so only the header
                            // image reacts; this also removes listeners left by a single-article
                            // bind of the same recycled row.
                            holder.image.setClickable(true);
                            holder.itemLayout.setOnClickListener(null);
                            holder.itemLayout.setOnLongClickListener(null);
                            holder.childLayout.setVisibility(View.VISIBLE);
                            holder.contentText.setVisibility(View.GONE);
                            holder.readLayout.setVisibility(View.GONE);
                            holder.titleText.setText(headText);
                            imageLoader.displayImageWithOptions(headImage, holder.image, bigImageOptions);
                            final String link3 = link;
                            holder.image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TextUtils.isEmpty(link3)) {
                                        reportClick(link3);
                                        openUrl(link3);
                                    }
                                }
                            });
                            longClickFactory.setUrl(link);
                            holder.image.setOnLongClickListener(longClickFactory.create(position, message, false));
                            // Entries after the first become child rows in their original order;
                            // the child adapter gets its own long-click listener built with the
                            // link set just above.
                            List<String[]> childList = new ArrayList<String[]>();
                            int index = 0;
                            for (String[] strings : datas) {
                                if (index != 0) {
                                    childList.add(strings);
                                }
                                index++;
                            }
                            holder.childListView.setAdapter(new ChildItemAdapter(context, childList, longClickFactory.create(position, message, false)));
                            break;
                    }
                }
            }
        }
    }

    //上报点击事件
    private void reportClick(String url) {
        // Sends only the MD5 of the URL as the source parameter; no callback is passed, so the
        // response is ignored.
        RequestParams params = new RequestParams();
        params.addParamValue("source", Md5Util.md5(url));
        HttpClient.getInstance().request(R.string.teacher_question_click, params, null);
    }

    //设置卡片消息的时间戳，始终显示
    private void bindMessageTimestamp(EMMessage message, TextView timeText, int position) {
        if (position == 0) {
            timeText.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
            timeText.setVisibility(View.VISIBLE);
        } else {
            timeText.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
            timeText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Parses the "el" attribute as JSON; data.keywords holds [key, value] pairs, and only
     * enroll_name, enroll_class and enroll_phone are shown. A missing field throws JSONException,
     * which is printed and ends binding at that point, so the click listener is then not set.
     */
    private void bindEnroll(EMMessage message, EnrollHolder holder, int position) {
        bindMessageTimestamp(message, holder.timeText, position);
        String enrollJson = message.getStringAttribute("el", "");
        try {
            final JSONObject jsonObject = new JSONObject(enrollJson);
            JSONObject dataObj = jsonObject.getJSONObject("data");
            JSONArray nameArray = dataObj.getJSONArray("keywords");
            for (int i = 0; i < nameArray.length(); i++) {
                JSONArray obj = nameArray.getJSONArray(i);
                String key = obj.getString(0);
                String value = obj.getString(1);
                if (key.equals("enroll_name")) {
                    holder.nameText.setText(value);
                } else if (key.equals("enroll_class")) {
                    holder.classText.setText(value);
                } else if (key.equals("enroll_phone")) {
                    holder.phoneText.setText(value);
                }
            }
            final String url = jsonObject.getString("url");
            holder.parentLayout.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(url);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载文字消息布局内容
     */
    private void bindTextContent(final EMMessage message, final MessageHolder holder, final int position) {
        // Video, file and location messages reach here through text rows and get only a fixed
        // label; they skip the long-click menu and the status handling below.
        if (EMMessage.Type.TXT != message.getType()) {
            String contentStr = null;
            switch (message.getType()) {
                case VIDEO:
                    contentStr = activity.getString(com.ralvodor.wallet.R.string.chat_msg_video);
                    break;
                case FILE:
                    contentStr = activity.getString(com.ralvodor.wallet.R.string.chat_msg_file);
                    break;
                case LOCATION:
                    contentStr = activity.getString(com.ralvodor.wallet.R.string.chat_msg_location);
                    break;
            }
            holder.contentText.setText(contentStr);
        } else {
            // A non-empty value from ChatMessageHelper replaces the body text entirely.
            String content = ChatMessageHelper.getDisplayText(message);
            if (!TextUtils.isEmpty(content)) {
                holder.contentText.setText(content);
            } else {
                // 设置文本,该方法会自动判断是否有相应的表情代码，如果有，则替换为图片
                TextMessageBody textBody = (TextMessageBody) message.getBody();
                ExpressionUtil.getInstance(context).formatTextWithLinks(holder.contentText, textBody.getMessage());
            }
            // 长按消息拷贝、删除
            holder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    activity.startActivityForResult(
                            new Intent(activity, ChattingContextMenu.class).putExtra("position", position).putExtra(
                                    "type", EMMessage.Type.TXT.ordinal()).putExtra("status",
                                    message.status.ordinal()), 3);
                    return true;
                }
            });

            // Only sent messages track status; any status other than success, failure or in
            // progress starts the send here, so binding a freshly created message is what sends
            // it.
            if (message.direct == EMMessage.Direct.SEND) {
                switch (message.status) {
                    case SUCCESS:
                        if (holder.progressBar != null)
                            holder.progressBar.setVisibility(View.GONE);
                        if (holder.statusView != null)
                            holder.statusView.setVisibility(View.GONE);
                        break;
                    case FAIL:
                        if (holder.progressBar != null)
                            holder.progressBar.setVisibility(View.GONE);
                        if (holder.statusView != null)
                            holder.statusView.setVisibility(View.VISIBLE);
                        break;
                    case INPROGRESS:
                        if (holder.progressBar != null)
                            holder.progressBar.setVisibility(View.VISIBLE);
                        if (holder.statusView != null)
                            holder.statusView.setVisibility(View.GONE);
                        break;
                    default:
                        sendMessage(message, holder);
                }
            }
        }
    }

    /**
     * 加载图片消息布局内容
     */
    private void bindImageContent(final EMMessage message, final MessageHolder holder, final int position, View convertView,
                                  boolean isShowAvatar) {
        // Works only with the bubble image view; any other view returns before binding.
        final ImageView imageView = holder.contentImage;
        if (imageView == null || !(imageView instanceof MBubbleImageView))
            return;
        ((MBubbleImageView) imageView).setShowAvatar(isShowAvatar);
        final ProgressBar progressBar = holder.progressBar;
        // The row position is stored on the progress bar's tag.
        progressBar.setTag(position);

        holder.contentLayout.setOnLongClickListener(new android.view.View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                activity.startActivityForResult(
                        new Intent(activity, ChattingContextMenu.class).putExtra("position", position).putExtra(
                                "type", EMMessage.Type.IMAGE.ordinal())
                                .putExtra("status", message.status.ordinal()), 3);
                return true;
            }
        });
        ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
        int imageWidth = imageBody.getWidth();
        int imageHeight = imageBody.getHeight();
        // A third of the screen width bounds the fitted image; the integer division happens before
        // the float conversion, so 1080 gives 360.
        float maxWH = ScreenUtils.getScreenWidth(context) / 3;
        if (message.direct == EMMessage.Direct.RECEIVE) {// 接收的消息
            System.err.println("it is receive msg");
            // Received images take their size from the message body, formatted as "widthxheight".
            String size = String.valueOf(imageWidth) + "x" + String.valueOf(imageHeight);
            AppLogger.logWarn("size=" + size + ",extra=" + maxWH);
            PublicUtils.fitImageView(activity, imageView, size, maxWH, false);
            // While the download runs, a placeholder is shown and showDownloadProgress rebinds the
            // list when it finishes; otherwise the thumbnail is loaded from the path derived from
            // the local file.
            if (message.status == EMMessage.Status.INPROGRESS) {// 正在加载大图
                System.err.println("!!!! back receive");
                holder.contentImage.setImageResource(com.ralvodor.wallet.R.drawable.all_noimg);
                showDownloadProgress(message, holder);
            } else {
                System.err.println("!!!! not back receive, show image directly");
                holder.progressBar.setVisibility(View.GONE);
                holder.loadingLayout.setVisibility(View.INVISIBLE);
                holder.contentText.setVisibility(View.GONE);
                holder.contentImage.setImageResource(com.ralvodor.wallet.R.drawable.all_noimg);
                String localPath = imageBody.getLocalUrl();
                // A null local path leaves the placeholder in place.
                if (localPath != null) {
                    loadImage(ThumbPathUtil.toThumbPath(localPath), holder, localPath, imageBody.getRemoteUrl(), message);
                }
            }
        } else { // 发送的消息

            System.err.println("!!!! it is send msg");
            String filePath = imageBody.getLocalUrl();

            // inJustDecodeBounds reads only the file's dimensions into outWidth and outHeight
            // without allocating a bitmap.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opts);
            int width = opts.outWidth;
            int height = opts.outHeight;

            String size = String.valueOf(width) + "x" + String.valueOf(height);
            AppLogger.logWarn("size=" + size + ",extra=" + maxWH);
            PublicUtils.fitImageView(activity, imageView, size, maxWH, false);

            // When the local file is gone, IMAGE_DIR is passed to LoadImageTask as the target
            // instead of null.
            if (new File(filePath).exists()) {
                loadImage(ThumbPathUtil.toThumbPath(filePath), holder, filePath, null, message);
            } else {
                loadImage(ThumbPathUtil.toThumbPath(filePath), holder, filePath, IMAGE_DIR, message);
            }
            RelativeLayout.LayoutParams loadParams = (RelativeLayout.LayoutParams) holder.loadingLayout
                    .getLayoutParams();
            // The loading overlay is sized to match the image it covers.
            loadParams.height = holder.contentImage.getLayoutParams().height;
            loadParams.width = holder.contentImage.getLayoutParams().width;
            holder.loadingLayout.setLayoutParams(loadParams);
            holder.loadingLayout.setVisibility(View.VISIBLE);
            switch (message.status) {
                case SUCCESS:
                    holder.loadingLayout.setVisibility(View.INVISIBLE);
                    holder.statusView.setVisibility(View.GONE);
                    break;
                case FAIL:
                    holder.loadingLayout.setVisibility(View.INVISIBLE);
                    holder.statusView.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS:
                    // Polls every 300 ms from the Timer thread and applies changes on the UI
                    // thread, showing the percentage until the status becomes success or failure,
                    // then cancels itself; while the message stays in progress the timer keeps
                    // running.
                    Timer timer = new Timer();

                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (message.progress < 100)
                                        holder.contentText.setText(message.progress + "%");
                                    if (message.status == EMMessage.Status.SUCCESS) {
                                        holder.loadingLayout.setVisibility(View.INVISIBLE);
                                        timer.cancel();
                                    } else if (message.status == EMMessage.Status.FAIL) {
                                        holder.loadingLayout.setVisibility(View.INVISIBLE);
                                        holder.statusView.setVisibility(View.VISIBLE);
                                        Toast.makeText(
                                                activity,
                                                activity.getString(com.ralvodor.wallet.R.string.send_fail)
                                                        + activity.getString(com.ralvodor.wallet.R.string.connect_failuer_toast),
                                                Toast.LENGTH_SHORT).show();
                                        timer.cancel();
                                    }
                                }
                            });
                        }
                    }, 0, 300);
                    break;
                default:
                    // Any other status, such as a message not yet sent, is sent through
                    // resendMessage.
                    resendMessage(message, holder);
                    break;
            }
        }
    }

    /**
     * 加载视频消息布局内容
     */
    private void bindVideoContent(final EMMessage message, final MessageHolder holder, final int position, View convertView) {
        // Binds a video row: the thumbnail from the image cache, the duration, the file size and,
        // for sent videos, status handling with a 500 ms progress poll like the image one.
        // Received videos show a placeholder, register showDownloadProgress while downloading, and
        // return before the send handling.
        VideoMessageBody videoBody = (VideoMessageBody) message.getBody();
        String localThumb = videoBody.getLocalThumb();
        holder.contentImage.setOnLongClickListener(new android.view.View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                activity.startActivityForResult(
                        new Intent(activity, ChattingContextMenu.class).putExtra("position", position).putExtra(
                                "type", EMMessage.Type.VIDEO.ordinal()).putExtra("status", message.status.ordinal()),
                        3);
                return true;
            }
        });

        if (localThumb != null) {
            loadVideoThumb(localThumb, holder.contentImage, videoBody.getThumbnailUrl(), message);
        }
        if (videoBody.getLength() > 0) {
            String time = DateUtils.toTimeBySecond(videoBody.getLength());
            holder.durationText.setText(time);
        }
        holder.downloadButton.setImageResource(R.drawable.video_download_btn_nor);
        if (message.direct == EMMessage.Direct.RECEIVE) {
            // Received videos take their size from the body; sent ones measure the local file when
            // it exists.
            if (videoBody.getVideoFileLength() > 0) {
                String length = TextFormater.getDataSize(videoBody.getVideoFileLength());
                holder.fileSizeText.setText(length);
            }

        } else {
            if (videoBody.getLocalUrl() != null && new File(videoBody.getLocalUrl()).exists()) {
                String length = TextFormater.getDataSize(new File(videoBody.getLocalUrl()).length());
                holder.fileSizeText.setText(length);
            }
        }
        if (message.direct == EMMessage.Direct.RECEIVE) {
            if (message.status == EMMessage.Status.INPROGRESS) {
                holder.contentImage.setImageResource(R.drawable.default_image);
                showDownloadProgress(message, holder);
            } else {
                holder.contentImage.setImageResource(R.drawable.default_image);
                if (localThumb != null) {
                    loadVideoThumb(localThumb, holder.contentImage, videoBody.getThumbnailUrl(), message);
                }
            }
            return;
        }
        // until here, deal with send video msg
        holder.progressBar.setTag(position);
        switch (message.status) {
            case SUCCESS:
                holder.progressBar.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.GONE);
                holder.contentText.setVisibility(View.GONE);
                break;
            case FAIL:
                holder.progressBar.setVisibility(View.GONE);
                holder.contentText.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.VISIBLE);
                break;
            case INPROGRESS:

                Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.contentText.setVisibility(View.VISIBLE);
                                if (message.progress < 100)
                                    holder.contentText.setText(message.progress + "%");
                                if (message.status == EMMessage.Status.SUCCESS) {
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.contentText.setVisibility(View.GONE);
                                    timer.cancel();
                                } else if (message.status == EMMessage.Status.FAIL) {
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.contentText.setVisibility(View.GONE);
                                    holder.statusView.setVisibility(View.VISIBLE);
                                    Toast.makeText(
                                            activity,
                                            activity.getString(com.ralvodor.wallet.R.string.send_fail)
                                                    + activity.getString(com.ralvodor.wallet.R.string.connect_failuer_toast),
                                            Toast.LENGTH_SHORT).show();
                                    timer.cancel();
                                }
                            }
                        });
                    }
                }, 0, 500);
                break;
            default:
                resendMessage(message, holder);
                break;
        }
    }

    /**
     * 语音消息
     */
    private void bindVoiceContent(final EMMessage message, final MessageHolder holder, final int position, View convertView,
                                  int backgroundResource) {
        // The text width grows 4 px per second of audio from a 40 px base and is capped at
        // maxVoiceWidth: 10 s gives 80 px, 60 s gives 280 px.
        int len = ((VoiceMessageBody) message.getBody()).getLength();
        holder.contentText.setText(formatVoiceDuration(len));
        ViewGroup.LayoutParams lParams = holder.contentText.getLayoutParams();
        lParams.width = 40 + len * 4;
        if (lParams.width > maxVoiceWidth)
            lParams.width = (int) maxVoiceWidth;
        holder.contentText.setLayoutParams(lParams);
        // backgroundResource is the holder's bubbleRes chosen in bindBubble; for voice rows it is
        // applied here to the inner bubble layout, not to contentLayout.
        holder.bubbleLayout.setBackgroundResource(backgroundResource);
        holder.voiceContainer.getLayoutParams();
        // These sizes come from the current layout and are 0 if the container has not been laid
        // out yet; the progress listener reads them again when playback starts.
        int layoutWidth = holder.voiceContainer.getWidth();
        int layoutHeight = holder.voiceContainer.getHeight();
        int backgroundPlayResource = 0;
        // Maps each bubble selector to its playing variant; an unknown resource leaves 0, which
        // clears the background.
        switch (backgroundResource) {
            case R.drawable.chatting_bg_mine_selector:// 发出
                backgroundPlayResource = R.drawable.chatting_bg_mine_play;
                break;
            case R.drawable.chatting_bg_recieve_selector:// 接收
                backgroundPlayResource = R.drawable.chatting_bg_recieve_play;
                break;
            case R.drawable.chatting_bg_round_mine_selector:
                backgroundPlayResource = R.drawable.chatting_bg_round_mine_play;
                break;
            case R.drawable.chatting_bg_round_recieve_selector:
                backgroundPlayResource = R.drawable.chatting_bg_round_recieve_play;
                break;
            default:
                break;
        }
        holder.voiceBgAll.setBackgroundResource(backgroundPlayResource);
        holder.voiceBgAll.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, layoutHeight));
        VoicePlayClickListener.ProgressListener progressListener = new VoicePlayClickListener.ProgressListener() {
            @Override
            public void onProgress(int percent) {
                int bgWidth = holder.voiceContainer.getWidth();
                int bgHeight = holder.voiceContainer.getHeight();
                //播放开始时重设整体背景尺寸
                if (percent == 0) {
                    holder.voiceBgAll.setLayoutParams(new LinearLayout.LayoutParams(bgWidth, bgHeight));
                }
                // The played part grows with percent and drops to zero width at 100: a 300 px
                // bubble at 40% gets a 120 px play background.
                int playWidth = percent == 100 ? 0 : (bgWidth * percent) / 100;
                //根据播放进度，动态修改播放背景的长度
                holder.voiceBgPlay.setLayoutParams(new RelativeLayout.LayoutParams(playWidth, bgHeight));
                AppLogger.logWarn("percent=" + percent + "[" + bgWidth + "," + bgHeight + "]");
            }
        };
        // Tapping the bubble hands the message, its icon and unread dot, the progress listener,
        // this adapter and the partner id to VoicePlayClickListener.
        holder.contentLayout.setOnClickListener(new VoicePlayClickListener(message, holder.contentImage, holder.unreadIcon,
                progressListener, this, activity, to));

        holder.contentLayout.setOnLongClickListener(new android.view.View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                AppLogger.logWarn("holder.tv" + holder.contentText.getText() + "[" + holder.contentText.getWidth() + ","
                        + holder.contentText.getHeight() + "]");
                // Voice long press opens the same menu with request code 3 but without a status
                // extra.
                activity.startActivityForResult(
                        new Intent(activity, ChattingContextMenu.class).putExtra("position", position).putExtra(
                                "type", EMMessage.Type.VOICE.ordinal()), 3);
                return true;
            }
        });
        if (message.direct == EMMessage.Direct.RECEIVE) {
            // The unread dot stays until the message is marked as listened.
            if (message.isListened()) {
                holder.unreadIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.unreadIcon.setVisibility(View.VISIBLE);
            }
            // While a voice file downloads the animation runs; the callback stops it on either
            // outcome and on success rebinds the list so the row shows the downloaded state.
            if (message.status == EMMessage.Status.INPROGRESS) {
                holder.voiceIcon.setVisibility(View.VISIBLE);
                voiceAnimation.start();
                ((FileMessageBody) message.getBody()).setDownloadCallback(new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.voiceIcon.setVisibility(View.INVISIBLE);
                                voiceAnimation.stop();
                                notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }

                    @Override
                    public void onError(int code, String message) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.voiceIcon.setVisibility(View.INVISIBLE);
                                voiceAnimation.stop();
                            }
                        });
                    }
                });
            } else {
                holder.voiceIcon.setVisibility(View.INVISIBLE);
                voiceAnimation.stop();
            }
            return;
        }
        // until here, deal with send voice msg
        switch (message.status) {
            case SUCCESS:
                holder.voiceIcon.setVisibility(View.GONE);
                voiceAnimation.stop();
                holder.statusView.setVisibility(View.GONE);
                break;
            case FAIL:
                holder.voiceIcon.setVisibility(View.GONE);
                voiceAnimation.stop();
                holder.statusView.setVisibility(View.VISIBLE);
                break;
            case INPROGRESS:
                holder.voiceIcon.setVisibility(View.VISIBLE);
                voiceAnimation.start();
                holder.statusView.setVisibility(View.GONE);
                break;
            default:
                sendMessage(message, holder);
        }
    }

    /**
     * Durations under a minute become seconds with a double quote, such as 45"; longer ones become
     * minutes and seconds, so 75 gives 1'15".
     */
    private CharSequence formatVoiceDuration(int duration) {
        if (duration < 60) {
            return duration + "\"";
        } else {
            return duration / 60 + "'" + duration % 60 + "\"";
        }
    }

    /**
     * 文件消息
     */
    private void bindFileContent(EMMessage message, MessageHolder holder, final int position, View convertView) {
        // Tapping the row opens the local file only if it exists; otherwise nothing happens.
        final NormalFileMessageBody fileMessageBody = (NormalFileMessageBody) message.getBody();
        final String localPath = fileMessageBody.getLocalUrl();
        holder.fileName.setText(fileMessageBody.getFileName());
        holder.fileSize.setText(TextFormater.getDataSize(fileMessageBody.getFileSize()));
        holder.fileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(localPath);
                if (file != null && file.exists()) {
                    FileUtils.openFile(file, (Activity) context);
                }
            }
        });

        // Received files show 已下载 or 未下载 depending on whether the local file exists, and skip the
        // send handling.
        if (message.direct == EMMessage.Direct.RECEIVE) {// 接收的消息
            System.err.println("it is receive msg");
            File file = new File(localPath);
            if (file != null && file.exists()) {
                holder.downloadState.setText("已下载");
            } else {
                holder.downloadState.setText("未下载");
            }
            return;
        }
        // until here, deal with send file msg
        switch (message.status) {
            case SUCCESS:
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.statusView.setVisibility(View.INVISIBLE);
                break;
            case FAIL:
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.statusView.setVisibility(View.VISIBLE);
                break;
            case INPROGRESS:

                Timer timer = new Timer();
                // Polls every 500 ms like the video one but shows no percentage, only the progress
                // bar.
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.progressBar.setVisibility(View.VISIBLE);
                                if (message.status == EMMessage.Status.SUCCESS) {
                                    holder.progressBar.setVisibility(View.INVISIBLE);
                                    timer.cancel();
                                } else if (message.status == EMMessage.Status.FAIL) {
                                    holder.progressBar.setVisibility(View.INVISIBLE);
                                    holder.statusView.setVisibility(View.VISIBLE);
                                    Toast.makeText(
                                            activity,
                                            activity.getString(com.ralvodor.wallet.R.string.send_fail)
                                                    + activity.getString(com.ralvodor.wallet.R.string.connect_failuer_toast),
                                            Toast.LENGTH_SHORT).show();
                                    timer.cancel();
                                }
                            }
                        });
                    }
                }, 0, 500);
                break;
            default:
                sendMessage(message, holder);
        }
    }

    /**
     * 位置消息
     */
    private void bindLocationContent(final EMMessage message, final MessageHolder holder, final int position, View convertView) {
        // Finds the address view in the row itself; tapping the address hands its coordinates and
        // text to LocationClickListener.
        TextView locationView = ((TextView) convertView.findViewById(R.id.tv_location));
        LocationMessageBody locationBody = (LocationMessageBody) message.getBody();
        locationView.setText(locationBody.getAddress());
        LatLng loc = new LatLng(locationBody.getLatitude(), locationBody.getLongitude());
        locationView.setOnClickListener(new LocationClickListener(loc, locationBody.getAddress()));

        locationView.setOnLongClickListener(new android.view.View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                activity.startActivityForResult(
                        new Intent(activity, ChattingContextMenu.class).putExtra("position", position).putExtra(
                                "type", EMMessage.Type.LOCATION.ordinal()).putExtra("status",
                                message.status.ordinal()), 3);
                // Returning false leaves the long press unconsumed, unlike the other rows' menus.
                return false;
            }
        });
        if (message.direct == EMMessage.Direct.RECEIVE) {
            return;
        }
        // deal with send message
        switch (message.status) {
            case SUCCESS:
                holder.progressBar.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.GONE);
                break;
            case FAIL:
                holder.progressBar.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.VISIBLE);
                break;
            // In progress changes nothing here; any status other than the three starts the send.
            case INPROGRESS:
                break;
            default:
                sendMessage(message, holder);
        }
    }

    /**
     * Marks the row as sending before the call: voice rows, which have no progress bar, show the
     * animated icon instead. Both the success and the error callbacks go to updateSendState, which
     * reads the outcome from the message's own status.
     */
    public void sendMessage(final EMMessage message, final MessageHolder holder) {
        holder.statusView.setVisibility(View.GONE);
        if (holder.progressBar != null) {
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.voiceIcon.setVisibility(View.VISIBLE);
            voiceAnimation.start();
        }
        // send msg
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

            @Override
            public void onSuccess() {
                // 发送成功，回调切换到主线程
                updateSendState(message, holder);
            }

            @Override
            public void onError(int code, String error) {
                // 发送失败，回调切换到主线程
                updateSendState(message, holder);
            }

            @Override
            public void onProgress(int arg0, String arg1) {
            }
        });
    }

    /**
     * Replaces the body's download callback with one that shows the percentage for images and
     * rebinds the list on success; an error changes nothing in the row.
     */
    private void showDownloadProgress(final EMMessage message, final MessageHolder holder) {
        System.err.println("!!! show download image progress");
        ((FileMessageBody) message.getBody()).setDownloadCallback(new EMCallBack() {

            @Override
            public void onSuccess() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message.getType() == EMMessage.Type.IMAGE) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.contentText.setVisibility(View.GONE);
                        }
                        // Rebinding sees the new status and, for images, loads the downloaded
                        // picture.
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onProgress(final int progress, String status) {
                if (message.getType() == EMMessage.Type.IMAGE) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress < 100)
                                holder.contentText.setText(progress + "%");
                        }
                    });
                }
            }
        });
    }

    /**
     * Resets the row to 0% and sends again; each callback switches to the UI thread to show the
     * progress or the final state. Any exception while starting is printed.
     */
    private void resendMessage(final EMMessage message, final MessageHolder holder) {
        try {
            message.getTo();
            holder.statusView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText("0%");
            // 重发消息
            EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

                @Override
                public void onSuccess() {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.contentText.setVisibility(View.GONE);
                            holder.loadingLayout.setVisibility(View.INVISIBLE);
                        }
                    });
                }

                @Override
                public void onError(int code, String arg1) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.loadingLayout.setVisibility(View.INVISIBLE);
                            holder.contentText.setVisibility(View.GONE);
                            holder.statusView.setVisibility(View.VISIBLE);
                            Toast.makeText(
                                    activity,
                                    activity.getString(com.ralvodor.wallet.R.string.send_fail)
                                            + activity.getString(com.ralvodor.wallet.R.string.connect_failuer_toast),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onProgress(int progress, String status) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress < 100)
                                holder.contentText.setText(progress + "%");
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread because it is called from send callbacks. On success or failure it
     * hides whichever indicator the row has: the progress bar, or the voice icon for rows without
     * one.
     */
    private void updateSendState(final EMMessage message, final MessageHolder holder) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message.getType() == EMMessage.Type.VIDEO) {
                    holder.contentText.setVisibility(View.GONE);
                }
                updateAckState(message, holder);
                if (message.status == EMMessage.Status.SUCCESS) {
                    // File rows hide with INVISIBLE to keep their layout; other types use GONE.
                    if (message.getType() == EMMessage.Type.FILE) {
                        if (holder.progressBar == null)
                            holder.voiceIcon.setVisibility(View.INVISIBLE);
                        else
                            holder.progressBar.setVisibility(View.INVISIBLE);
                        holder.statusView.setVisibility(View.INVISIBLE);

                    } else {
                        if (holder.progressBar == null)
                            holder.voiceIcon.setVisibility(View.GONE);
                        else
                            holder.progressBar.setVisibility(View.GONE);
                        holder.statusView.setVisibility(View.GONE);
                    }
                    if (voiceAnimation != null) {
                        voiceAnimation.stop();
                    }
                } else if (message.status == EMMessage.Status.FAIL) {
                    if (message.getType() == EMMessage.Type.FILE) {
                        if (holder.progressBar == null)
                            holder.voiceIcon.setVisibility(View.INVISIBLE);
                        else
                            holder.progressBar.setVisibility(View.INVISIBLE);
                    } else {
                        if (holder.progressBar == null)
                            holder.voiceIcon.setVisibility(View.GONE);
                        else
                            holder.progressBar.setVisibility(View.GONE);
                    }
                    if (voiceAnimation != null) {
                        voiceAnimation.stop();
                    }
                    holder.statusView.setVisibility(View.VISIBLE);
                    Toast.makeText(
                            activity,
                            activity.getString(com.ralvodor.wallet.R.string.send_fail)
                                    + activity.getString(com.ralvodor.wallet.R.string.connect_failuer_toast),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void updateAckState(EMMessage message, MessageHolder holder) {
        // Rows without an ack view are skipped. The ack label is visible only for successfully
        // sent messages while ackEnabled is false; its text shows read or unread according to
        // ChatIdUtils.isAcked.
        if (holder.ackText == null) {
            return;
        }
        holder.ackText.setVisibility(!ackEnabled && message.status == EMMessage.Status.SUCCESS ? View.VISIBLE : View.INVISIBLE);
        holder.ackText.setText(ChatIdUtils.isAcked(message) ? com.ralvodor.wallet.R.string.text_ack_msg : com.ralvodor.wallet.R.string.text_ack_msg_unread);
    }

    /**
     * load image into image view
     *
     * @return the image exists or not
     */

    private boolean loadImage(String key, MessageHolder holder, String localPath, String target, final EMMessage message) {
        // The click rebuilds imagePositions through collectImages before reading this message's
        // index, so the viewer opens at this picture among all images of the conversation, with
        // request code 888.
        holder.contentLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ImageShowBean> chatpics = collectImages();
                int position = imagePositions.get(message.getMsgId());
                Intent intent = new Intent(context, BigImageActivity.class);
                intent.putExtra("chatpics", chatpics);
                intent.putExtra("position", position);
                intent.putExtra("fromChat", true);
                activity.startActivityForResult(intent, 888);
                AppLogger.logWarn("查看图片，postion=" + position + ", chatpics=" + chatpics);
            }
        });
        // A cached thumbnail is used directly; otherwise, when ChatHelper allows it, LoadImageTask
        // loads it asynchronously into the image view; when it does not, false is returned and the
        // placeholder stays.
        Bitmap bitmap = ImageCache.getInstance().get(key);
        if (bitmap != null) {
            // thumbnail image is already loaded, reuse the drawable
            holder.contentImage.setImageBitmap(bitmap);
            return true;
        } else if (ChatHelper.canLoadImage()) {
            new LoadImageTask().execute(key, localPath, target, message.getChatType(), holder.contentImage, activity, message);
            return true;
        } else {
            return false;
        }
    }

    //收集所有图片，便于点击聊天中的图片进行封装传递
    private ArrayList<ImageShowBean> collectImages() {
        // Walks the whole conversation in order, not the adapter's snapshot, numbering image
        // messages from 0: for text, image A, voice, image B it records A at 0 and B at 1. A null
        // conversation gives an empty list.
        ArrayList<ImageShowBean> chatpics = new ArrayList<ImageShowBean>();
        if (conversation != null) {
            int idx = 0;
            List<EMMessage> all = conversation.getAllMessages();
            for (EMMessage msg : all) {
                if (msg.getType() == EMMessage.Type.IMAGE) {
                    ImageMessageBody body = (ImageMessageBody) msg.getBody();
                    ImageShowBean bean = new ImageShowBean();
                    bean.remoteUrl = body.getRemoteUrl();
                    bean.thumbnailUrl = body.getThumbnailUrl();
                    bean.localUrl = body.getLocalUrl();
                    bean.secret = body.getSecret();
                    chatpics.add(bean);
                    this.imagePositions.put(msg.getMsgId(), idx++);
                }
            }
        }
        return chatpics;
    }

    private void loadVideoThumb(String key, ImageView imageView, String target, final EMMessage message) {
        // Binds only when the thumbnail is already in the image cache; otherwise the view keeps
        // its placeholder and gets no click listener.
        Bitmap bitmap = ImageCache.getInstance().get(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setClickable(true);
            imageView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoMessageBody videBody = (VideoMessageBody) message.getBody();
                    System.err.println("video view is on click");
                }
            });
        }
    }

    //解析卡片字段数据
    private Object parseBean(String json, int type) {
        // Returns the parsed bean for the three card types, or null when parsing throws or the
        // type is none of them; callers cast the result to the class matching the type they
        // passed.
        Gson gson = new Gson();
        Object obj = null;
        switch (type) {
            case TYPE_MP_DP:
                try {
                    obj = gson.fromJson(json, new TypeToken<MpDpBean>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_MP_MB:
                try {
                    obj = gson.fromJson(json, new TypeToken<MpMbBean>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_MP_QR:
                try {
                    obj = gson.fromJson(json, new TypeToken<MpQrBean>() {
                            }.getType()
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return obj;
    }

    //刷新聊天列表
    private class RefreshHandler extends Handler {

        public RefreshHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // what 0 reloads, passing arg1 and arg2 along; what 1 and 2 are posted by the reload
            // itself to scroll once the new data is in place.
            final ListView conversationView = activity.getListView();
            switch (msg.what) {
                case 0://重新加载列表
                    loadMessages(msg.arg1, msg.arg2);
                    break;
                case 1://定位到最后一条
                    conversationView.setSelection(conversationView.getCount() - 1);
                    break;
                case 2://定位到指定位置
                    // The header count is added because ListView positions include header views.
                    conversationView.setSelection(msg.arg1 + conversationView.getHeaderViewsCount());
                    break;
            }
        }

        /**
         * Reads all messages off the UI thread and applies them in onPostExecute on the UI thread,
         * so the adapter's list is changed only there. A null conversation yields null, and the
         * list is left as it was with no scroll.
         */
        private void loadMessages(final int index, final int refreshFlag) {
            // 在后台加载全部消息
            new AsyncTask<Void, Void, List>() {
                protected List doInBackground(Void... args) {
                    return loadInBackground(args);
                }

                @Override
                protected void onPostExecute(List messages) {
                    applyMessages(messages);
                }

                protected List loadInBackground(Void... args) {
                    return conversation == null ? null : conversation.getAllMessages();
                }

                protected void applyMessages(List<EMMessage> messageList) {
                    if (messageList != null) {
                        messages.clear();
                        messages.addAll(messageList);
                        notifyDataSetChanged();
                        // The scroll is posted as a separate message, so it runs after this reload
                        // has been applied and the adapter notified.
                        if (refreshFlag == 1) {
                            Message message = obtainMessage(1);
                            message.arg1 = 0;
                            message.arg2 = -1;
                            sendMessage(message);
                        } else if (refreshFlag == 2) {
                            Message message = obtainMessage(2);
                            message.arg1 = index;
                            message.arg2 = -1;
                            sendMessage(message);
                        }
                    }
                }

            }.execute();
        }
    }

    /**
     * Sets the id that openUrl switches on; distinct from the partner id given to the constructor.
     */
    public void setOpenId(String openId) {
        this.openId = openId;
    }

    private ChatLongClickHelper longClickFactory;


    /**
     * Base for bubble-style rows: binds avatar, read receipts, bubble style, bottom spacing,
     * timestamp and the resend entry, and leaves the content to subclasses, which look up their
     * remaining views. Views a layout lacks stay null, which is why binding checks progressBar,
     * statusView and ackText before use.
     */
    private class MessageHolder extends ChatItemHolder implements View.OnClickListener, IndexedCallback<EMMessage> {

        TextView timestamp;
        ImageView avatar;
        ProgressBar progressBar;

        TextView userId;

        /**
         * 图片消息可能具有
         */
        ImageView contentImage;
        /**
         * 所有消息类型可能具有
         */
        TextView contentText;
        TextView ackText;
        View statusView;
        ViewGroup loadingLayout;

        ImageView downloadButton;
        /**
         * 语音
         */
        ImageView voiceIcon;

        /**
         * 视频
         */
        TextView durationText;
        TextView fileSizeText;
        LinearLayout extraLayout;

        //处理气泡的不同背景
        LinearLayout bubbleLayout;
        /**
         * Set by bindBubble; true when this row shows its avatar.
         */
        boolean showAvatar;
        /**
         * Background chosen by bindBubble; 0 means no bubble, as for images.
         */
        int bubbleRes;
        LinearLayout voiceContainer;
        LinearLayout voiceBgAll;
        LinearLayout voiceBgPlay;
        RelativeLayout contentLayout;
        // 文件
        LinearLayout fileLayout;
        TextView fileName;
        TextView fileSize;
        TextView downloadState;
        ImageView unreadIcon;


        public MessageHolder(View view) {
            super(view);
            timestamp = (TextView) view.findViewById(R.id.timestamp);
            avatar = (ImageView) view.findViewById(R.id.iv_userhead);
            userId = (TextView) view.findViewById(R.id.tv_userid);
            ackText = (TextView) view.findViewById(R.id.tv_ack);
        }

        /**
         * Sent single-chat messages get their ack label; received single-chat messages not yet
         * acked are marked acked and a read ack is sent. Group messages do neither.
         */
        @Override
        public void onItem(int position, EMMessage message) {
            EMMessage.ChatType chatType = message.getChatType();
            if (userId != null) {
                userId.setVisibility(View.GONE);
            }
            // 如果是发送的消息并且不是群聊消息，显示已读textview
            if (message.direct == EMMessage.Direct.SEND && chatType != EMMessage.ChatType.GroupChat) {
                updateAckState(message, this);
            } else {
                // 如果是接收的消息，则发送回执,并且更新消息为已读
                if (!message.isAcked && chatType != EMMessage.ChatType.GroupChat) {
                    try {
                        // The flag is set before the call, so a failed ack is not tried again on
                        // later binds.
                        message.isAcked = true;
                        EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            final String hxOpenId = message.getStringAttribute("hx_openid", "");//open id
            final String hx_nick = message.getStringAttribute("hx_nick", "");//真实昵称
            String avatarUrl = getAvatarUrl(message);
            // Partner id and type go to the profile screen only for received messages.
            final String imid = message.direct == EMMessage.Direct.RECEIVE ? activity.getToHxId() : "";
            final String mtype = message.direct == EMMessage.Direct.RECEIVE ? activity.getToMtype() : "";

            // The listener is rebuilt on every bind and does nothing while ackEnabled is true; the
            // member id is parsed from hx_openid with 0 as the default.
            avatar.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!ackEnabled) {
                        Intent intent = new Intent();
                        intent.putExtra("targetid", hxOpenId);
                        intent.putExtra("showIconUrl", avatarUrl);
                        intent.putExtra("showName", hx_nick);
                        intent.putExtra("intent_imid", imid);
                        intent.putExtra("intent_mtype", mtype);
                        Bundle bundle = new Bundle();
                        bundle.putString("INTENT_USER_NAME", hx_nick);
                        long memberId = StringUtils.parseLong(hxOpenId, 0L);
                        bundle.putLong("INTENT_MEMBER_ID", memberId);
                        intent.putExtras(bundle);
                        VersionRouter.routeToUserInfo(activity, intent);
                        activity.startActivityForResult(intent, 888);
                        EventTracker.getInstance().trackChatDetail(activity, 1);
                    }
                }
            });
            // When the avatar URL equals the customer service id, a built-in icon is shown instead
            // of loading it.
            if (CustomerServiceManager.getInstance().getCustomerImid().equals(avatarUrl)) {
                avatar.setImageResource(com.ralvodor.wallet.R.drawable.online_kefu);
            } else {
                imageLoader.displayImageWithOptions(avatarUrl, avatar, avatarOptions);
            }
            bindBubble(position, message);
            // Bottom spacing follows the next message: the same direction gives padding5; a change
            // of direction gives padding10 unless the next message is five minutes or more later,
            // which gives padding5; the last row gets padding15. A sent message followed two
            // minutes later by a received one gets padding10.
            if (position < getCount() - 1) {// 根据与下一条消息的关系设置底部间距
                EMMessage next = getMessage(position + 1);
                if (message.direct == next.direct) {
                    itemView.setPadding(0, 0, 0, padding5);
                } else if (next.getMsgTime() - message.getMsgTime() >= messageGapMs) {// 消息间隔超过5分钟不必避让
                    itemView.setPadding(0, 0, 0, padding5);
                } else {
                    itemView.setPadding(0, 0, 0, padding10);
                }
            } else {
                itemView.setPadding(0, 0, 0, padding15);
            }
            // 设置时间戳
            bindTimestamp(timestamp, position);
            // The status view of sent rows carries position and message in tags, read back by
            // onClick to offer a resend.
            if (message.direct == EMMessage.Direct.SEND) {
                if (statusView != null) {
                    statusView.setTag(R.id.msg_status, position);
                    statusView.setTag(R.id.text_info, message);
                    statusView.setOnClickListener(this);
                }
            }
            // Handed to ChatMessageHelper on every bind, for both directions.
            ChatMessageHelper.sendReadReceipt(message);
        }

        /**
         * Groups consecutive messages: when the previous row has the same direction and is at most
         * five minutes older, the avatar is hidden with INVISIBLE so its space stays and a rounded
         * bubble is chosen. Images get no bubble, and voice rows only record bubbleRes, which
         * bindVoiceContent applies.
         */
        protected void bindBubble(int position, EMMessage message) {
            EMMessage prevMessage = null;
            if (position > 0) {
                prevMessage = getMessage(position - 1);
            }
            if (prevMessage != null && prevMessage.direct == message.direct
                    && message.getMsgTime() - prevMessage.getMsgTime() <= messageGapMs) {
                showAvatar = false;
                avatar.setVisibility(View.INVISIBLE);
                // 如果只显示一个头像，负责置气泡背景为round类
                if (contentLayout != null) {
                    bubbleRes = message.direct == EMMessage.Direct.SEND ? R.drawable.chatting_bg_round_mine_selector
                            : R.drawable.chatting_bg_round_recieve_selector;
                    // 如果是图片的话不需要背景气泡
                    if (message.getType() == EMMessage.Type.IMAGE)
                        bubbleRes = 0;
                    if (message.getType() != EMMessage.Type.VOICE)
                        contentLayout.setBackgroundResource(bubbleRes);
                }
            } else {
                showAvatar = true;
                avatar.setVisibility(View.VISIBLE);
                if (contentLayout != null) {
                    bubbleRes = message.direct == EMMessage.Direct.SEND ? R.drawable.chatting_bg_mine_selector
                            : R.drawable.chatting_bg_recieve_selector;
                    if (message.getType() == EMMessage.Type.IMAGE)
                        bubbleRes = 0;
                    if (message.getType() != EMMessage.Type.VOICE)
                        contentLayout.setBackgroundResource(bubbleRes);
                }
            }

        }

        /**
         * Received messages use the partner's avatar and sent ones the user's own; the enquiry and
         * link holders override this.
         */
        protected String getAvatarUrl(EMMessage message) {
            return message.direct == EMMessage.Direct.RECEIVE ? activity.getToAvator() : activity.getMyavator();
        }


        // 重新发送
        @Override
        public void onClick(View v) {
            // Only the status view, tagged in onItem, leads to the resend dialog.
            switch (v.getId()) {
                case R.id.msg_status:
                    showResendDialog((Integer) v.getTag(R.id.msg_status), (EMMessage) v.getTag(R.id.text_info));
                    break;
            }
        }

        /*发送失败的重新发送*/
        void showResendDialog(int position, EMMessage message) {
            // The request code encodes the message type: text 5, voice 6, image 7, location 8,
            // file 10, video 14; any other type opens nothing.
            EMMessage.Type type = message.getType();
            Intent intent = new Intent(activity, ChattingAlertDialog.class);
            intent.putExtra("msg", activity.getString(com.ralvodor.wallet.R.string.confirm_resend));
            intent.putExtra("title", activity.getString(com.ralvodor.wallet.R.string.resend));
            intent.putExtra("cancel", true);
            intent.putExtra("position", position);
            if (type == EMMessage.Type.TXT)
                activity.startActivityForResult(intent, 5);
            else if (type == EMMessage.Type.VOICE)
                activity.startActivityForResult(intent, 6);
            else if (type == EMMessage.Type.IMAGE)
                activity.startActivityForResult(intent, 7);
            else if (type == EMMessage.Type.LOCATION)
                activity.startActivityForResult(intent, 8);
            else if (type == EMMessage.Type.FILE)
                activity.startActivityForResult(intent, 10);
            else if (type == EMMessage.Type.VIDEO)
                activity.startActivityForResult(intent, 14);
        }
    }

    ////////////////////--------------各类消息视图持有人----------------////////////////////////

    /**
     * 文字消息布局持有人
     */
    private class PlainMessageHolder extends MessageHolder {
        private TextView spareText;
        private RelativeLayout spareLayout;
        private RelativeLayout secondSpareLayout;

        /**
         * Used for text rows of both directions and for every type without a specialised holder;
         * the text view is a TextViewConsume.
         */
        public PlainMessageHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.pb_sending);
            contentLayout = (RelativeLayout) view.findViewById(com.ralvodor.wallet.R.id.rel_content);
            statusView = view.findViewById(R.id.msg_status);
            avatar = (ImageView) view.findViewById(R.id.iv_userhead);
            contentText = (TextViewConsume) view.findViewById(R.id.tv_chatcontent);
            userId = (TextView) view.findViewById(R.id.tv_userid);
            initViews();
        }

        /**
         * Empty hooks; onItem calls bindExtra after the common binding and before the text.
         */
        void initViews() {

        }

        void bindExtra(EMMessage message) {

        }

        @Override
        public void onItem(int position, EMMessage message) {
            super.onItem(position, message);
            bindExtra(message);
            bindTextContent(message, this, position);
        }
    }

    /**
     * 图片消息布局持有人
     */
    private class SentPictureHolder extends MessageHolder {
        /**
         * Serves received images too; contentText here is the percentage label used by upload and
         * download progress.
         */
        public SentPictureHolder(View view) {
            super(view);
            contentImage = (ImageView) view.findViewById(R.id.iv_sendPicture);
            contentLayout = (RelativeLayout) view.findViewById(com.ralvodor.wallet.R.id.rel_content);
            avatar = (ImageView) view.findViewById(R.id.iv_userhead);
            contentText = (TextView) view.findViewById(R.id.percentage);
            progressBar = (ProgressBar) view.findViewById(com.ralvodor.wallet.R.id.progressBar);
            statusView = view.findViewById(R.id.msg_status);
            userId = (TextView) view.findViewById(R.id.tv_userid);
            loadingLayout = (ViewGroup) view.findViewById(R.id.ll_loading);
        }

        @Override
        public void onItem(int position, EMMessage message) {
            super.onItem(position, message);
            // showAvatar comes from bindBubble, which runs inside super.onItem, so the bubble
            // image knows whether the avatar is shown.
            bindImageContent(message, this, position, itemView, showAvatar);
        }

    }

    /**
     * 语音消息持有人
     */
    private class VoiceHolder extends MessageHolder {

        /**
         * Replaces the adapter-wide voiceAnimation with this row's point animation and starts it;
         * binding then stops or restarts it by status.
         */
        public VoiceHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.iv_userhead);
            contentText = (TextView) view.findViewById(R.id.tv_length);
            contentLayout = (RelativeLayout) view.findViewById(com.ralvodor.wallet.R.id.rel_content);
            bubbleLayout = (LinearLayout) view.findViewById(R.id.rel_content_bg);
            voiceBgAll = (LinearLayout) view.findViewById(R.id.voice_bg_all);
            voiceBgPlay = (LinearLayout) view.findViewById(R.id.voice_bg_play);
            voiceContainer = (LinearLayout) view.findViewById(R.id.voice_contain);
            voiceIcon = (ImageView) view.findViewById(com.ralvodor.wallet.R.id.iv_point);
            voiceIcon.setVisibility(View.VISIBLE);
            voiceIcon.setImageResource(com.ralvodor.wallet.R.drawable.listview_point_list);
            voiceAnimation = (AnimationDrawable) voiceIcon.getDrawable();
            voiceAnimation.start();
            statusView = view.findViewById(R.id.msg_status);
            userId = (TextView) view.findViewById(R.id.tv_userid);
            unreadIcon = (ImageView) view.findViewById(R.id.iv_unread_voice);
            contentLayout = (RelativeLayout) view.findViewById(com.ralvodor.wallet.R.id.rel_content);
        }

        @Override
        public void onItem(int position, EMMessage message) {
            super.onItem(position, message);
            bindVoiceContent(message, this, position, itemView, bubbleRes);
        }

    }

    /**
     * Template card row; its onItem binds only the card, with none of MessageHolder's avatar or
     * receipt handling.
     */
    private class MpMbHolder extends CardBaseHolder implements IndexedCallback<EMMessage> {
        TextView bottomText;
        LinearLayout bottomLayout;

        public MpMbHolder(View view) {
            super(view);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            cardIcon = (ImageView) view.findViewById(R.id.iv);
            titleText = (TextView) view.findViewById(R.id.tv);
            cardLayout = (LinearLayout) view.findViewById(R.id.ly_card);
            cardImage = (CircleImageView) view.findViewById(R.id.iv_card);
            bigText = (TextView) view.findViewById(R.id.tv_big);
            smallText = (TextView) view.findViewById(R.id.tv_small);
            lineView = view.findViewById(R.id.line);
            secondParentLayout = (LinearLayout) view.findViewById(R.id.ly_second_parent);
            bottomText = (TextView) view.findViewById(R.id.tv_bottom_text);
            contentLayout = (LinearLayout) view.findViewById(R.id.ly_content);
            contentText = (TextView) view.findViewById(com.ralvodor.wallet.R.id.tv_content);
            parentLayout = (LinearLayout) view.findViewById(R.id.ly_parent);
            bottomLayout = (LinearLayout) view.findViewById(R.id.ly_bottom_text);
        }

        @Override
        public void onItem(int position, EMMessage message) {
            ChattingAdapter.this.bindMpMb(message, this, position);
        }
    }

    /**
     * Card row with reply buttons; buttonLayout receives the generated buttons and msgText shows a
     * saved reply.
     */
    private class MpQrHolder extends CardBaseHolder implements IndexedCallback<EMMessage> {
        LinearLayout buttonLayout;
        TextView msgText;

        public MpQrHolder(View view) {
            super(view);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            cardIcon = (ImageView) view.findViewById(R.id.iv);
            titleText = (TextView) view.findViewById(R.id.tv);
            cardLayout = (LinearLayout) view.findViewById(R.id.ly_card);
            cardImage = (CircleImageView) view.findViewById(R.id.iv_card);
            bigText = (TextView) view.findViewById(R.id.tv_big);
            smallText = (TextView) view.findViewById(R.id.tv_small);
            lineView = view.findViewById(R.id.line);
            secondParentLayout = (LinearLayout) view.findViewById(R.id.ly_second_parent);
            contentLayout = (LinearLayout) view.findViewById(R.id.ly_content);
            contentText = (TextView) view.findViewById(com.ralvodor.wallet.R.id.tv_content);
            parentLayout = (LinearLayout) view.findViewById(R.id.ly_parent);
            buttonLayout = (LinearLayout) view.findViewById(R.id.ly_button);
            msgText = (TextView) view.findViewById(R.id.tv_msg);
        }

        @Override
        public void onItem(int position, EMMessage message) {
            bindMpQr(message, this, position);
        }
    }

    /**
     * Article card row; the header image uses the adapter's shared imageLayoutParams and crops to
     * fill it.
     */
    private class ListCardHolder extends ChatItemHolder implements IndexedCallback<EMMessage> {
        TextView timeText;
        ImageView image;
        TextView titleText;
        TextView contentText;
        LinearLayout itemLayout;
        CustomListView childListView;
        LinearLayout readLayout;
        LinearLayout childLayout;

        public ListCardHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv);
            image.setLayoutParams(imageLayoutParams);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            titleText = (TextView) view.findViewById(com.ralvodor.wallet.R.id.tv_title);
            contentText = (TextView) view.findViewById(com.ralvodor.wallet.R.id.tv_content);
            itemLayout = (LinearLayout) view.findViewById(com.ralvodor.wallet.R.id.ly_item);
            childListView = (CustomListView) view.findViewById(R.id.lv_chilid);
            readLayout = (LinearLayout) view.findViewById(R.id.ly_read);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            childLayout = (LinearLayout) view.findViewById(R.id.ly_lv_child);
        }

        @Override
        public void onItem(int position, EMMessage message) {
            bindListCard(message, this, position);
        }
    }

    /**
     * Enrolment card row showing the name, class and phone parsed in bindEnroll.
     */
    private class EnrollHolder extends ChatItemHolder implements IndexedCallback<EMMessage> {
        LinearLayout parentLayout;
        TextView timeText;
        TextView nameText;
        TextView classText;
        TextView phoneText;

        EnrollHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.enroll_name);
            classText = (TextView) view.findViewById(R.id.enroll_class);
            phoneText = (TextView) view.findViewById(R.id.enroll_phone);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            parentLayout = (LinearLayout) view.findViewById(R.id.ly_parent);
        }

        @Override
        public void onItem(int position, EMMessage message) {
            bindEnroll(message, this, position);
        }
    }

    /**
     * Views shared by the template and QR cards, looked up by each subclass constructor; bindCard
     * and hideCardViews work on them.
     */
    private class CardBaseHolder extends ChatItemHolder {
        TextView titleText;
        TextView timeText;
        TextView bigText;
        TextView smallText;
        ImageView cardIcon;
        CircleImageView cardImage;
        TextView contentText;
        LinearLayout contentLayout;
        LinearLayout parentLayout;
        LinearLayout secondParentLayout;
        LinearLayout cardLayout;
        View lineView;

        public CardBaseHolder(View view) {
            super(view);
        }
    }

    /**
     * Handles replies to QR button events: a missing or unparsable body counts as errcode -1. With
     * errcode 0 and both a reply text and a message id, the reply is saved to PushMessageCache,
     * qrButtons is reloaded and the list is asked to rebind, so bindMpQrContent finds the reply by
     * message id and shows it in place of the buttons.
     */
    private class ImEventCallback extends HttpCallback2 {
        @Override
        public void onSuccess(int id, final String rawJson) {
            BaseBean baseBean = GsonUtil.fromJson(rawJson, BaseBean.class);
            int errcode = baseBean == null ? -1 : baseBean.errcode;
            switch (id) {
                case R.string.im_msg_event:
                    if (errcode == 0) {
                        ImMsgEventParseBean result = GsonUtil.fromJson(rawJson.toString(), ImMsgEventParseBean.class);
                        if (result != null) {
                            final String msgTxt = result.msg;
                            final String msgId = result.msgid;
                            if (!TextUtils.isEmpty(msgTxt) && !TextUtils.isEmpty(msgId)) {
                                //通知页面刷新并保存按钮返回的msg
                                ChattingAdapter.this.notifyDataSetChanged();
                                MpQrBtnBean bean = new MpQrBtnBean();
                                bean.setMsgId(msgId);
                                bean.setMyMsg(msgTxt);
                                PushMessageCache.getInstance().saveMpQrButton(bean);
                                qrButtons = PushMessageCache.getInstance().getMpQrButtons();
                            }
                        }
                    }
                    break;
            }
        }
    }

    ////////////////////--------------各类消息视图持有人定义结束----------------////////////////////////

    /**
     * 通知
     */
    private class NoticeHolder extends MessageHolder {
        /**
         * Notice row; onItem does not call MessageHolder.onItem, so it has no avatar, receipt or
         * spacing handling, only the timestamp, title, footer and content items.
         */
        private ViewHelper viewHelper;

        public NoticeHolder(View view) {
            super(view);
            viewHelper = ViewHelper.from(view);
        }

        @Override
        public void onItem(int position, EMMessage message) {
            bindTimestamp((TextView) viewHelper.findView(R.id.tv_time), position);
            // Notices read the "el" attribute like enrolment cards but parse it as
            // MChatNoticeBean.
            String noticeJson = message.getStringAttribute("el", "");
            MChatNoticeBean bean = GsonUtil.fromJson(noticeJson, MChatNoticeBean.class);
            if (bean != null && bean.data != null) {
                MChatNoticeBean.DataBean data = bean.data;
                viewHelper
                        .setTag(R.id.ly_parent, data.url)
                        .setOnClickListener(R.id.ly_parent, this)
                        .setVisible(com.ralvodor.wallet.R.id.tv_title, !TextUtils.isEmpty(data.title))
                        .setText(com.ralvodor.wallet.R.id.tv_title, data.title)
                        .setText(R.id.tv_check_now, data.tail_text);
                // Reuses existing item views, inflates only the missing ones and hides the
                // surplus: with 3 items present and 2 contents the third is hidden; with 2 present
                // and 4 contents two are inflated and added.
                if (data.contents != null) {
                    ViewGroup content = (ViewGroup) viewHelper.findView(R.id.ll_content);
                    int childCount = content.getChildCount();
                    int contentCount = data.contents.size();
                    int count = Math.max(childCount, contentCount);
                    for (int i = 0; i < count; i++) {
                        if (i < contentCount) {
                            content.setVisibility(View.VISIBLE);
                            MChatNoticeBean.DataBean.ContentsBean contentsBean = data.contents.get(i);
                            View child;
                            if (i >= childCount) {
                                child = inflater.inflate(R.layout.row_received_notice_item, null);
                                content.addView(child);
                            } else {
                                child = content.getChildAt(i);
                            }
                            child.setVisibility(View.VISIBLE);

                            // Content color is parsed with 0xFF454545 as the default.
                            ViewHelper.from(child)
                                    .setTextColor(com.ralvodor.wallet.R.id.tv_content, StringUtils.parseColor(contentsBean.color, 0xFF454545))
                                    .setText(com.ralvodor.wallet.R.id.tv_title, contentsBean.title)
                                    .setText(com.ralvodor.wallet.R.id.tv_content, contentsBean.text);
                        } else {
                            content.getChildAt(i).setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The URL was stored as the parent view's tag during binding.
            if (v.getId() == R.id.ly_parent) {
                ProtocolRouter.createIntent(v.getContext(), (String) v.getTag());
            }
        }
    }

    /**
     * Satisfaction enquiry row: an invitation shows four clickable ratings, a completed enquiry a
     * fixed confirmation text.
     */
    private class EnquiryHolder extends MessageHolder implements IndexedCallback<EMMessage> {
        private final String[] enquiryLabels;
        private final int[] enquiryValues;
        private final Resources resources;

        public EnquiryHolder(View itemView) {
            super(itemView);
            contentText = (TextViewConsume) itemView.findViewById(R.id.tv_chatcontent);
            // The link movement method is what lets the ClickableSpans built below receive taps.
            contentText.setMovementMethod(TextViewConsume.ClickLinkMovementMethod.getInstance());
            resources = itemView.getResources();
            enquiryLabels = new String[]{
                    resources.getString(R.string.chat_enquiry_5),
                    resources.getString(R.string.chat_enquiry_4),
                    resources.getString(R.string.chat_enquiry_3),
                    resources.getString(R.string.chat_enquiry_1),
            };
            // Scores paired by index with the labels above: the first label sends 5, the last
            // sends 1.
            enquiryValues = new int[]{5, 4, 3, 1};
        }

        @Override
        protected String getAvatarUrl(EMMessage message) {
            // Rows detected as enquiries use the partner's avatar whatever their direction.
            boolean isRobot = ChatEnquiryHelper.isEnquiryMessage(message);
            return isRobot ? activity.getToAvator() : super.getAvatarUrl(message);
        }

        @Override
        public void onItem(int position, EMMessage message) {
            super.onItem(position, message);
            try {
                // The weichat JSON carries ctrlType; any missing part throws and is silently
                // ignored, leaving whatever text the row had.
                JSONObject weichat = message.getJSONObjectAttribute("weichat");
                String ctrlType = weichat.getString("ctrlType");
                if ("inviteEnquiry".equals(ctrlType)) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(resources.getString(R.string.chat_enquiry_invite));
                    JSONObject ctrlArgs = weichat.optJSONObject("ctrlArgs");
                    String inviteId = ctrlArgs.optString("inviteId", "");
                    String serviceSessionId = ctrlArgs.optString("serviceSessionId", "");
                    // The four labels follow the invitation text, separated by four spaces.
                    for (int i = 0; i < enquiryLabels.length; i++) {
                        if (i > 0)
                            builder.append("    ");
                        builder.append(createEnquirySpan(inviteId, serviceSessionId, enquiryLabels[i], enquiryValues[i]));
                    }
                    contentText.setText(builder);
                } else if ("enquiry".equals(ctrlType)) {
                    contentText.setText(R.string.chat_enquiry_commit);
                }
            } catch (Exception unused) {
            }
        }

        @Override
        protected void bindBubble(int position, EMMessage message) {
            // Always shows the avatar and leaves the background as the layout defines it.
            showAvatar = true;
            avatar.setVisibility(View.VISIBLE);
        }

        /**
         * Each label becomes one ClickableSpan. A boolean preference keyed by the service session
         * id, true by default, allows one rating per session: the first tap writes false
         * synchronously and calls the listener, later taps only show a tip. With no listener set,
         * the first tap still uses up the rating.
         */
        private CharSequence createEnquirySpan(final String inviteId, final String serviceSessionId,
                                               final String label, final int value) {
            SpannableStringBuilder builder = new SpannableStringBuilder(label);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    if (PrefsHelper.getBoolean(serviceSessionId, true)) {
                        PrefsHelper.putBooleanSync(serviceSessionId, false);
                        if (enquiryListener != null)
                            enquiryListener.doEnquiry(inviteId, serviceSessionId, label, value);
                    } else {
                        ToastUtils.showToastLong(itemView.getContext(), resources.getString(R.string.chat_enquiry_tip));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Draws the label as an underlined colored link.
                    ds.setColor(resources.getColor(R.color._5b729a));
                    ds.setUnderlineText(true);
                }
            }, 0, label.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }
    }

    /**
     * Leave row of either direction, bound from the "ln" attribute JSON; optString gives "" for
     * missing fields.
     */
    private class LinkMessageHolder extends MessageHolder implements IndexedCallback<EMMessage> {
        private ViewHelper viewHelper;

        public LinkMessageHolder(View view) {
            super(view);
            viewHelper = ViewHelper.from(view);
        }

        @Override
        public void onItem(int position, final EMMessage message) {
            super.onItem(position, message);
            try {
                String stringAttribute = message.getStringAttribute("ln", "");
                JSONObject json = new JSONObject(stringAttribute);
                final String title = json.optString("title");
                String content = json.optString("content");
                String tail_text = json.optString("tail_text");
                final String url = json.optString("url");

                // The long-press menu gets deleteOnly set, unlike text rows.
                viewHelper
                        .setText(com.ralvodor.wallet.R.id.tv_title, title)
                        .setText(com.ralvodor.wallet.R.id.tv_content, content)
                        .setText(R.id.tv_tail_text, tail_text)
                        .setTag(com.ralvodor.wallet.R.id.rel_content, url)
                        .setOnClickListener(com.ralvodor.wallet.R.id.rel_content, this)
                        .setOnLongClickListener(com.ralvodor.wallet.R.id.rel_content, new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                activity.startActivityForResult(new Intent(activity, ChattingContextMenu.class)
                                        .putExtra("position", position).putExtra("type", EMMessage.Type.TXT.ordinal())
                                        .putExtra("status", message.status.ordinal()).putExtra("deleteOnly", true), 3);
                                return true;
                            }
                        });
                updateAckState(message, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void bindBubble(int position, EMMessage message) {
            showAvatar = true;
            avatar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String getAvatarUrl(EMMessage message) {
            // Chooses the avatar by the hx_openid attribute rather than by message direction,
            // matching how getItemViewType splits leave rows.
            boolean isMySend = ClickUtil.isEqual(message.getStringAttribute("hx_openid", null), myOpenId);
            return isMySend ? activity.getMyavator() : activity.getToAvator();
        }

        @Override
        public void onClick(View v) {
            // Calls MessageHolder.onClick first so a tap on the status view still offers a resend.
            super.onClick(v);
            if (v.getId() == com.ralvodor.wallet.R.id.rel_content) {
                ProtocolRouter.createIntent(v.getContext(), (String) v.getTag());
            }
        }
    }

    /**
     * Receives the invite id, the service session id, the chosen label and its score from an
     * enquiry link.
     */
    public interface EnquiryListener {
        void doEnquiry(final String inviteId, final String serviceSessionId, final String label, final int value);
    }

    /**
     * @param listener
     */
    public void setEnquiryListener(EnquiryListener listener) {
        // Spans read this field when tapped, so a listener set after binding still receives
        // ratings.
        this.enquiryListener = listener;
    }

}
