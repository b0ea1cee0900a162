/*
 * Shows a teacher-side chat screen by specializing the generic chat activity through three hooks:
 * initData resolves the matching managed contact, injectModel supplies data lookups and network
 * calls, and injectBehavior reacts to sent messages and menu actions. The model's fetchUserInfo
 * stores the member record in memberImid, which sendLinkCard later reads, and contactInfo, found
 * once in initData, lets the send callbacks update that contact's last-message preview. The nested
 * legacy holder renders old card messages with action buttons and records button replies in
 * PushMessageCache so that a rebound row shows the reply instead of the buttons.
 */
package com.ralvodor.module.chatting;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.MpMbBean;
import com.ralvodor.bean.MpQrBean;
import com.ralvodor.bean.MpQrBtnBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.chat.ChatSessionManager;
import com.ralvodor.chat.message.ChatIdUtils;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.helper.AppState;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.ChatUserLoader;
import com.ralvodor.helper.CustomerServiceManager;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.igexin.PushMessageCache;
import com.ralvodor.module.chatting.menu.item.ChatMenuItem;
import com.ralvodor.module.chatting.report.ReportTracker;
import com.ralvodor.module.chatting.liaoliao.ChatContract;
import com.ralvodor.module.chatting.liaoliao.ChattingActivity;
import com.ralvodor.module.chatting.liaoliao.message.ChatMessageItem;
import com.ralvodor.parseBean.HuanxinVipParseBean;
import com.ralvodor.parseBean.ImMsgEventParseBean;
import com.ralvodor.parseBean.MemberImidParseBean;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.teacher.activity.ChattingForwardAty;
import com.ralvodor.teacher.activity.ChattingMoreActivity;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.view.CircleImageView;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.DateUtils;
import com.lantemex.ImageLoadHelper;
import com.mirirex.ContactInfoManager;
import com.mirirex.ForwardContentEvent;
import com.mirirex.bean.ContactInfoParseBean;
import com.mirirex.bean.ImmsgBean;

import easemob.ext.bean.ImageShowBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChattingTeacherActivity extends ChattingActivity {

    /**
     * Managed contact whose imid equals the conversation user name; stays null when contacts were
     * not loaded or none matches, which disables the last-message updates below.
     */
    private ContactInfoParseBean.ContactInfoData contactInfo;

    /**
     * Customer-service id filled asynchronously by getConversationId; while empty, getUserId
     * reports the second branch of its first format argument.
     */
    private String customerId;

    /**
     * Set from the intent and cleared after the first text send, so at most one
     * ForwardContentEvent is posted per launch.
     */
    private boolean forwardFromH5;

    /**
     * Last parsed member record from fetchUserInfo; null until that request succeeds, so card
     * launches may pass null.
     */
    private MemberImidParseBean memberImid;

    /**
     * Runs super.initData first because the presenter and conversation used below come from it;
     * history is loaded and the chat view built only after contactInfo is resolved.
     */
    @Override
    protected void initData() {
        super.initData();
        forwardFromH5 = getIntent().getBooleanExtra("H5_MANAGER_FORWARD_CONTENT", false);
        EMConversation conversation = presenter.getConversation();

        // The linear scan keeps the first contact whose imid matches; with an unloaded manager the
        // field stays null and nothing else changes.
        if (presenter.getConversation() != null && ContactInfoManager.getInstance().loaded) {
            AppLogger.logError("尝试获取管理通数据");
            SimpleArrayMap<String, ContactInfoParseBean.ContactInfoData> mapContacts = ContactInfoManager.getInstance().contacts;
            final int size = mapContacts.size();
            for (int i = 0; i < size; i++) {
                final ContactInfoParseBean.ContactInfoData it = mapContacts.get(mapContacts.keyAt(i));
                if (TextUtils.equals(it.imid, conversation.getUserName())) {
                    this.contactInfo = it;
                    break;
                }
            }
        }
        presenter.loadHistory();
        view.initChatView();
    }

    /**
     * Whether a notification intent is handled here follows the global intelliChat flag, not
     * anything in the intent itself.
     */
    @Override
    protected boolean handleNotificationIntent() {
        return AppState.intelliChat;
    }

    @Override
    public ChatContract.ChatModel injectModel() {
        return new ChatContract.ChatModel() {
            @Override
            public void fetchUser(String imid, final HttpCallback callback) {
                RequestParams params = new RequestParams();
                params.setActivityShowLoading(null, false);
                params.addParam("memberId", imid);
                HttpClient.getInstance().request(R.string.contacts_member_kindergartens, params, callback);
            }

            @Override
            public void fetchUserInfo(final String imid, final RequestCallback<ChatUser> callback) {
                RequestParams params = new RequestParams();
                params.setActivityShowLoading(null, false);
                params.addParam("imid", imid);
                params.setActivityShowLoading(null, false);

                HttpClient.getInstance().request(com.ralvodor.teacher.R.string.teacher_member_imid, params, new HttpCallback2() {
                    @Override
                    public void onSuccess(int code, String response) {
                        MemberImidParseBean bean = GsonUtil.fromJson(response, MemberImidParseBean.class);

                        // The field is stored before bean is checked, so a failed parse leaves
                        // memberImid null. The caller then receives an error instead of a user.
                        memberImid = bean;
                        if (bean == null) {
                            callback.onError(code, String.valueOf(response));
                            return;
                        }

                        ChatUserTable table = ChatHelper.getUserDb(getApplicationContext());

                        ChatUser user;
                        if (table != null) {
                            user = table.findUserByHuanxinId(imid);
                            if (user != null) {
                                user.setNick(bean.name);
                                user.setPhoto(bean.photo);
                                table.updateUser(user);
                            } else {
                                user = bean.getUserBean();
                                user.setImid(imid);
                                table.insertUser(user);
                            }
                        } else {
                            user = bean.getUserBean();
                        }

                        callback.onSuccess(user);
                    }

                    @Override
                    public void onFailure(int code, Throwable e) {
                        callback.onError(code, String.valueOf(e));
                    }
                });
            }

            @Override
            public ChatUser findUser(String imid, boolean async) {
                return ChatUserLoader.getInstance().fetchChatUser(ChattingTeacherActivity.this, imid, async);
            }

            @Override
            public boolean isMember(String imid) {
                return CustomerServiceManager.getInstance().isCustomerService(imid);
            }

            @Override
            public String getUserId() {
                return String.format("Android 老师版 %s专属客服 %s 系统%s %s",
                        TextUtils.isEmpty(customerId) ? "无" : "有",
                        getString(R.string.app_name) + ConfigUtil.getVersionName(ChattingTeacherActivity.this),
                        Build.VERSION.RELEASE,
                        Build.MODEL);
            }

            @Override
            public String getConversationId() {
                if (LoginStateHelper.isLoggedIn() && TextUtils.isEmpty(customerId)) {
                    RequestParams params = new RequestParams();
                    HttpClient.getInstance().request(com.ralvodor.teacher.R.string.teacher_huanxinvip_getCustomer, params, new HttpCallback2() {
                        @Override
                        public void onSuccess(int code, String response) {
                            HuanxinVipParseBean bean = GsonUtil.fromJson(response, HuanxinVipParseBean.class);
                            // The id is stored only when both the parsed bean and its customer
                            // part exist, so a malformed response leaves the field empty and the
                            // next call retries.
                            if ((bean != null) && (bean.customer != null)) {
                                customerId = bean.customer.customer;
                            }
                        }
                    });
                    return customerId;
                }
                return customerId;
            }

            @Override
            public ChatUser getSender(EMMessage msg) {
                return CustomerServiceManager.getInstance().parseAgentUser(ChattingTeacherActivity.this, msg);
            }

            @Override
            public TreeItem getMessageNode(EMMessage msg) {
                return new ChatMessageItem(msg);
            }

            @Override
            public TreeItem getLegacyMessageNode(EMMessage msg) {
                return new MpQrMessageHolder(msg);
            }

            @Override
            public List<ChatMenuItem> getMessageItems() {
                return null;
            }
        };
    }

    @Override
    public ChatContract.ChatBehavior injectBehavior() {

        return new ChatContract.ChatBehavior() {
            @Override
            public void handleTextClick(TextMessageBody body, String title) {
                AppLogger.logInfo("发送成功！" + contactInfo);
                if ((contactInfo != null) && (body != null)) {
                    ContactInfoManager.getInstance().updateLastMessage(contactInfo.kid, contactInfo.imid, GsonUtil.toJsonIfReady(new ImmsgBean().getTxtContent(body.getMessage())));
                }
                if (forwardFromH5) {
                    forwardFromH5 = false;
                    // The event's code is set to 200 and its content to the title before posting,
                    // so listeners on the H5 side read the forwarded content from it.
                    final ForwardContentEvent event = new ForwardContentEvent(0);
                    event.code = 200;
                    event.content = title;
                    EventBus.post(event);
                }
            }

            @Override
            public boolean canHandleMessage(EMMessage msg, String code) {
                return false;
            }

            @Override
            public void handleImageClick(ImageMessageBody body) {
                AppLogger.logInfo("发送成功！" + contactInfo);
                if ((contactInfo != null) && (body != null)) {
                    ContactInfoManager.getInstance().updateLastMessage(contactInfo.kid, contactInfo.imid, GsonUtil.toJsonIfReady(new ImmsgBean().getImgContent(body.getRemoteUrl(), body.getFileName(), body.getSecret(), new ImmsgBean.ImgSize(String.valueOf(body.getWidth()), String.valueOf(body.getHeight())))));
                }
            }

            @Override
            public void playVoice(VoiceMessageBody body) {
                if ((contactInfo != null) && (body != null)) {
                    ContactInfoManager.getInstance().updateLastMessage(contactInfo.kid, contactInfo.imid, GsonUtil.toJsonIfReady(new ImmsgBean().getVoiceContent(body.getRemoteUrl(), body.getFileName(), body.getSecret(), String.valueOf(body.getLength()))));
                }
            }

            @Override
            public boolean canRecall(EMMessage msg) {
                return false;
            }

            @Override
            public void forward(EMMessage msg) {
                ActivityLauncher.startActivityForResult(ChattingTeacherActivity.this, new Intent(ChattingTeacherActivity.this, ChattingForwardAty.class).putExtra("INTENT_MESSAGE_ID", msg.getMsgId()), 1116);
            }

            @Override
            public void showImages(ArrayList<ImageShowBean> images, int position) {
                // Passes the image list, starting position and a fromChat flag as extras to the
                // full-screen viewer.
                ActivityLauncher.startActivity(ChattingTeacherActivity.this, new Intent(ChattingTeacherActivity.this, BigImageActivity.class).putExtra("chatpics", images).putExtra("position", position).putExtra("fromChat", true));
                AppLogger.logWarn("查看图片，postion=" + position + ", chatpics=" + images);
            }

            @Override
            public List<Integer> getSelectedPositions() {
                List<Integer> selected = new ArrayList<>();
                ArrayList<Kindergarten.KindergartenClass> classes = KindergartenListManager.getInstance().classes;
                if (classes == null) {
                    return selected;
                }
                for (Kindergarten.KindergartenClass kc : classes) {
                    selected.add(kc.kindergarten.memberCount);
                }
                return selected;
            }

            @Override
            public void sendLinkCard(String targetId, String imid, String mtype, String name, String pic) {
                Intent intent = new Intent();
                intent.setClass(ChattingTeacherActivity.this, ChattingMoreActivity.class);
                // A chat opened from the conversation list knows only the imid: the member id
                // comes from the member record then.
                intent.putExtra("targetid", TextUtils.isEmpty(targetId) && memberImid != null ? memberImid.memberid : targetId);
                intent.putExtra("hxUsername", imid);
                // The whole member record goes along as an extra too, and is null when
                // fetchUserInfo has not succeeded yet.
                intent.putExtra("MemberInfoParseBean", memberImid);
                intent.putExtra("intent_mtype", mtype);
                startActivityForResult(intent, 888);
                // Tracks the chat-detail action with type 2; the answer card below uses type 1.
                EventTracker.getInstance().trackChatDetail(ChattingTeacherActivity.this, 2);
            }

            @Override
            public void sendAnswerCard(String targetId, String imid, String name, String pic, String type) {
                Intent intent = new Intent();
                intent.putExtra("targetid", targetId);
                intent.putExtra("showIconUrl", pic);
                intent.putExtra("showName", name);
                intent.putExtra("intent_imid", imid);
                intent.putExtra("intent_mtype", type);

                final Bundle bundle = new Bundle();
                bundle.putString("INTENT_USER_NAME", name);
                // The member id is parsed to a long with 0L as the fallback argument, so a
                // non-numeric or empty targetId still yields a value.
                bundle.putLong("INTENT_MEMBER_ID", StringUtils.parseLong(targetId, 0L));
                intent.putExtras(bundle);

                // Routing runs before launch and works on the same intent, so whatever it sets is
                // in place when the activity starts with request code 888.
                VersionRouter.routeToUserInfo(ChattingTeacherActivity.this, intent);
                ActivityLauncher.startActivityForResult(ChattingTeacherActivity.this, intent, 888);
                EventTracker.getInstance().trackChatDetail(ChattingTeacherActivity.this, 1);
            }
        };
    }

    @Override
    public void finish() {
        ReportTracker.clear();
        ReportTracker.reset();
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChatSessionManager.getInstance().setCurrentChatUser(presenter.getChatId());
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChatSessionManager.getInstance().setCurrentChatUser("");
    }

    /**
     * Renames the title only when the event is about this chat's peer, choosing note first, then
     * nick, then name; the conversation is marked read on every event, matching or not.
     */
    public void onEvent(ChatContactEvent event) {
        MemberInfoParseBean memberInfo = event.getMemberInfo();
        if (memberInfo != null && memberInfo.data != null) {
            String currentUserName = presenter.getChatId();
            if (currentUserName != null) {
                if (currentUserName.equals(memberInfo.data.imid)) {
                    String name = TextUtils.isEmpty(memberInfo.data.note) ? (TextUtils.isEmpty(memberInfo.data.nick) ? memberInfo.data.name : memberInfo.data.nick) : memberInfo.data.note;
                    view.setTitle(name);
                }
            }
        }
        presenter.markConversationRead();
    }

    /**
     * Row for legacy card messages: a header that is an image, a text or a small card, body text,
     * and either action buttons or the stored reply to an earlier button press.
     */
    @Deprecated
    private class MpQrMessageHolder extends ChatMessageItem {

        private TextView timeView;

        private ImageView imageView;

        private TextView textView;

        private LinearLayout cardLayout;

        private CircleImageView cardImageView;

        private TextView bigTextView;

        private TextView smallTextView;

        private View lineView;

        private LinearLayout parentLayout;

        private LinearLayout secondParentLayout;

        private LinearLayout contentLayout;

        private TextView contentView;

        private LinearLayout buttonLayout;

        private TextView msgView;

        /**
         * Parsed card payload cached per item, so the message attribute is parsed once and reused
         * on later binds.
         */
        private MpQrBean qrBean;

        /**
         * Header type used when image, text and card are all present; 2 means the card layout is
         * chosen.
         */
        private int combinedType = 2;

        /**
         * Snapshot of stored button replies taken at construction and refreshed after a successful
         * button request.
         */
        private List<MpQrBtnBean> btnBeans = null;

        private LinearLayout.LayoutParams dividerParams;

        private LinearLayout.LayoutParams buttonParams;

        public MpQrMessageHolder(EMMessage msg) {
            super(msg);
            // Divider params are full width and 20 px high; button params are full width with
            // wrapped height.
            dividerParams = new LinearLayout.LayoutParams(-1, 20);
            buttonParams = new LinearLayout.LayoutParams(-1, -2);

            btnBeans = PushMessageCache.getInstance().getMpQrButtons();
        }

        @Override
        public int getLayoutId() {
            return R.layout.bm_chatting_liaoliao_item_mp_qr;
        }

        @Override
        public void bindViewHolder(TreeViewHolder holder) {
            Context context = holder.getContext();
            View view = holder.itemView;
            timeView = (TextView) view.findViewById(com.ralvodor.teacher.R.id.tv_time);
            imageView = (ImageView) view.findViewById(com.ralvodor.teacher.R.id.iv);
            textView = (TextView) view.findViewById(com.ralvodor.teacher.R.id.tv);
            cardLayout = (LinearLayout) view.findViewById(com.ralvodor.teacher.R.id.ly_card);
            cardImageView = (CircleImageView) view.findViewById(com.ralvodor.teacher.R.id.iv_card);
            bigTextView = (TextView) view.findViewById(com.ralvodor.teacher.R.id.tv_big);
            smallTextView = (TextView) view.findViewById(com.ralvodor.teacher.R.id.tv_small);
            lineView = view.findViewById(com.ralvodor.teacher.R.id.line);
            secondParentLayout = (LinearLayout) view.findViewById(com.ralvodor.teacher.R.id.ly_second_parent);
            contentLayout = (LinearLayout) view.findViewById(com.ralvodor.teacher.R.id.ly_content);
            contentView = (TextView) view.findViewById(com.ralvodor.wallet.R.id.tv_content);
            parentLayout = (LinearLayout) view.findViewById(com.ralvodor.teacher.R.id.ly_parent);
            buttonLayout = (LinearLayout) view.findViewById(R.id.ly_button);
            msgView = (TextView) view.findViewById(R.id.tv_msg);

            if (null == qrBean) {
                String parse = ChatIdUtils.getStringAttributeSafe(getData(), "qr");
                // A message without a non-empty qr attribute leaves the row unrendered beyond the
                // view lookups.
                if (TextUtils.isEmpty(parse)) {
                    return;
                }
                qrBean = (MpQrBean) GsonUtil.fromJson2(parse, MpQrBean.class);
            }
            if (qrBean != null) {
                // Render errors are caught and printed so that one malformed card does not break
                // binding of the list.
                try {
                    renderQr(context, getData(), qrBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void renderQr(Context context, EMMessage msg, MpQrBean bean) {
            if (bean != null) {
                renderHeader(context, msg, bean.head_image, bean.head_text, bean.head_card);
                renderButtons(context, msg, bean);
            }
        }

        private void renderHeader(Context context, EMMessage msg, String image, String text, MpMbBean.HeadCard card) {
            setTimeText(msg, timeView);
            // Picks the first present part in order image, text, card, giving 0, 1, 2, or -1 when
            // none exists; for example image plus text without card gives 0.
            int type = -1;
            if (!TextUtils.isEmpty(image)) {
                type = 0;
            } else if (!TextUtils.isEmpty(text)) {
                type = 1;
            } else if (card != null) {
                type = 2;
            }
            // Only when all three parts are present is the type overridden to combinedType, so the
            // card wins over the image in that case.
            if (!TextUtils.isEmpty(image) && !TextUtils.isEmpty(text) && card != null) {
                type = combinedType;
            }
            // Hiding all header views first lets a recycled row show only the one branch chosen
            // below.
            hideHeaderViews();
            // Image headers get one background drawable; every other type, including -1, gets the
            // other.
            parentLayout.setBackgroundResource(type == 0 ? com.ralvodor.teacher.R.drawable.selector_bg_mp_white_gray : com.ralvodor.teacher.R.drawable.selector_bg_mp_orangecorner_gray);
            switch (type) {
                case 0:
                    imageView.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    // The image spans the screen minus padding on both sides, with a 200:540
                    // height ratio: a 1080 px screen with 40 px padding gives width 1000 and
                    // height 1000 * 200 / 540 = 370 after integer division.
                    int padding = context.getResources().getDimensionPixelSize(com.ralvodor.wallet.R.dimen.padding_20);
                    int width = DensityUtil.getScreenWidth(context) - (padding * 2);
                    int height = width * 200 / 540;
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoadHelper.displayImage(context, image, imageView);
                    break;
                case 1:
                    textView.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.GONE);
                    textView.setText(text);
                    break;
                case 2:
                    cardLayout.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                    // Card title and subtitle are set only when non-empty, so empty values keep
                    // whatever text the view already held.
                    String CardImageUrl = card.image;
                    String bigText = card.text1;
                    String smallText = card.text2;
                    ImageLoadHelper.displayImage(context, CardImageUrl, cardImageView);
                    if (!TextUtils.isEmpty(bigText)) {
                        bigTextView.setText(bigText);
                    }
                    if (!TextUtils.isEmpty(smallText)) {
                        smallTextView.setText(smallText);
                    }
                    break;
                default:
                    break;
            }
        }

        public void hideHeaderViews() {
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            cardLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        private void setTimeText(EMMessage message, TextView timeView) {
            // The time label is always shown, formatted from the message timestamp.
            timeView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
            timeView.setVisibility(View.VISIBLE);
        }

        /**
         * Fills the body text and then shows either the stored reply for this message id or one
         * button per valid event entry.
         */
        private void renderButtons(Context context, final EMMessage msg, MpQrBean bean) {
            final MpQrBean.QrData data = bean.data;
            String content = data.content;
            final String etype = data.etype;
            final String eid = data.eid;
            if (!TextUtils.isEmpty(content)) {
                // Turns the two-character sequence backslash-n from the payload into real line
                // breaks.
                content = content.replace("\\n", "\n");
                contentView.setText(content);
            }
            String myMsg = "";
            final String msgid = msg.getMsgId();
            // Searches stored replies for this message id; the first match becomes the reply text
            // shown in place of the buttons.
            if ((btnBeans != null && btnBeans.size() > 0) && !TextUtils.isEmpty(msgid)) {
                for (MpQrBtnBean btnBean : btnBeans) {
                    if (msgid.equals(btnBean.getMsgId())) {
                        myMsg = btnBean.getMyMsg();
                        break;
                    }
                }
            }
            // Both areas start hidden so a recycled row does not keep the state of a previous
            // message.
            msgView.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(myMsg)) {
                msgView.setVisibility(View.VISIBLE);
                msgView.setText(myMsg);
            } else {
                ArrayList<String[]> buttons = data.events;
                if (buttons != null && buttons.size() != 0) {
                    buttonLayout.setVisibility(View.VISIBLE);
                    // Old buttons are removed before rebuilding, so rebinding does not duplicate
                    // them.
                    buttonLayout.removeAllViews();
                    int i = 1;
                    // Each entry holds the event name at index 0 and the label at index 1; entries
                    // missing either are skipped without advancing the id counter.
                    for (String[] btns : buttons) {
                        final String eventName = btns[0];
                        final String text = btns[1];
                        if (!TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(text)) {
                            Button button = new Button(context);
                            // Ids count only the buttons actually added, starting at 1, so the
                            // first is 2001 and the second 2002.
                            button.setId(i + 2000);
                            button.setText(text);
                            button.setTextColor(context.getResources().getColor(com.ralvodor.wallet.R.color.white));
                            button.setTextSize(15);
                            button.setBackgroundResource(com.ralvodor.teacher.R.drawable.selector_btn_login);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Sends the clicked event name together with the card's eid
                                    // and etype and the message id to the message-event endpoint.
                                    RequestParams params = new RequestParams();
                                    params.addParam("event", eventName);
                                    params.addParam("eid", eid);
                                    params.addParam("etype", etype);
                                    params.addParam("msgid", msgid);
                                    HttpClient.getInstance().request(com.ralvodor.teacher.R.string.im_msg_event, params, new HttpCallback2() {
                                        @Override
                                        public void onSuccess(int id, String res) {
                                            BaseBean errBean = GsonUtil.fromJson(res, BaseBean.class);
                                            // A response that fails to parse counts as errcode -1,
                                            // so only a zero errcode goes on to store a reply.
                                            int errcode = errBean == null ? -1 : errBean.errcode;
                                            switch (id) {
                                                case com.ralvodor.teacher.R.string.im_msg_event:
                                                    if (errcode == 0) {
                                                        ImMsgEventParseBean bean = GsonUtil.fromJson(res.toString(), ImMsgEventParseBean.class);
                                                        if (bean != null) {
                                                            String msg = bean.msg;
                                                            String msgid = bean.msgid;
                                                            // A reply is stored only when the response carries
                                                            // both a message and a message id; it is saved to
                                                            // PushMessageCache and the local snapshot is
                                                            // reloaded so later binds show the reply text.
                                                            if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(msgid)) {
                                                                adapter.notifyDataSetChanged();
                                                                MpQrBtnBean btnBean = new MpQrBtnBean();
                                                                btnBean.setMsgId(msgid);
                                                                btnBean.setMyMsg(msg);
                                                                PushMessageCache.getInstance().saveMpQrButton(btnBean);
                                                                btnBeans = PushMessageCache.getInstance().getMpQrButtons();
                                                            }
                                                        }
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                }
                            });
                            View view = new View(context);
                            view.setBackgroundColor(context.getResources().getColor(R.color.toolbar_normal));
                            buttonLayout.addView(button, buttonParams);
                            // Every button is followed by a 20 px divider view in the toolbar
                            // color.
                            buttonLayout.addView(view, dividerParams);
                            i++;
                        }
                    }
                }
            }
        }
    }
}
