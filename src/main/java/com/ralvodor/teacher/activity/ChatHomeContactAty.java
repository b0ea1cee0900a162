/*
 * Lets the user pick whom to chat with or share to: header entries lead to teacher, parent or
 * management-contact pickers, and a list of recent contacts from the local chat store follows. On
 * start it reads share parameters from the intent and shows the header entries. It requests the
 * server user list only when the saved timestamp for the current openid is over an hour old, and
 * it always reloads recent users on a background task, syncing any fetched list into the store
 * first. Picking a user either opens a chat carrying the share parameters, or, when title, content
 * and url are all present, sends a link message after a confirm dialog. A long press deletes a
 * contact through the server and then from the list and store.
 */
package com.ralvodor.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.prefs.PrefsHelper;

import com.ralvodor.bean.Bean;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.ErrorBean;
import com.ralvodor.chat.message.MessageSender;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.ChatListRefreshEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.ImUserListParseBean;
import com.ralvodor.sharelibrary.model.ShareError;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.sharelibrary.view.dialog.ShareConfirmDialog;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ContactAdapter2;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.SwipeBackLayout;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.mirirex.ForwardContentEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天界面，选取对话对象（选联系人）常访联系人 + 手动选人
 **/
public class ChatHomeContactAty extends FrameBaseActivity implements View.OnLongClickListener, ContactAdapter2.ItemClickListener {

    /**
     * Holds a mix of String header entries, Bean section or empty-tip rows and ChatUser rows. The
     * adapter shares this list, and clickItem tells entries apart by string equality and by type.
     */
    private List<Object> items = new ArrayList<>();
    private View backButton;
    private TextView titleText;

    private RefreshListView listView;
    private View headerView;
    private ContactAdapter2 adapter;

    /**
     * Set on every selection or long press; the delete reply removes whichever user it holds at
     * that moment.
     */
    private ChatUser selectedUser;
    private ChatUserTable chatHelper;
    /**
     * The last parsed server user list, set by the callback and synced into the store by
     * loadUsers. It is never cleared, so each later reload syncs it again.
     */
    private ImUserListParseBean userListResult;
    private View selectContainer;

    /**
     * True when launched with H5_MANAGER_FORWARD_CONTENT. The parent entry is then hidden and
     * shareParams is built from the content extra.
     */
    private boolean forwardManagerContent;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_chathome_contact);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        listView = (RefreshListView) findViewById(R.id.listChatHomeContact);
        // Paging is off because the whole list is loaded at once. The header is added here, before
        // processBiz sets the adapter.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        headerView = getLayoutInflater().inflate(R.layout.activity_chathome_contact_head, null);
        listView.addHeaderView(headerView);
    }

    @Override
    protected void setListener() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        // A swipe-to-close goes through onBackPressed, which here only finishes.
        mSwipeBackLayout.setSwipeFinishListener(new SwipeBackLayout.SwipeFinishListener() {
            @Override
            public void onSwipeFinish() {
                onBackPressed();
            }
        });
        // Gives the select entry a white background with corners of 4 dp, converted to pixels for
        // this device.
        GradientDrawable selectItem = new GradientDrawable();
        selectContainer = headerView.findViewById(R.id.rel_select_container);
        selectItem.setCornerRadius(DensityUtil.dip2px(this, 4.0F));
        selectItem.setColor(getColorById(R.color._ffffff));
        selectContainer.setBackgroundDrawable(selectItem);
        selectContainer.setOnClickListener(this);
    }

    /**
     * From the "showGLT" extra. It adds the management-contact entry and, together with
     * forwardManagerContent, makes onDestroy post a ForwardContentEvent.
     */
    private boolean showGlt;

    private HashMap<String, String> shareParams;
    @Override
    protected void processBiz() {
        Intent intent = getIntent();
        showGlt = intent.getBooleanExtra("showGLT", false);
        forwardManagerContent = intent.getBooleanExtra("H5_MANAGER_FORWARD_CONTENT",false);
        if(forwardManagerContent){
            shareParams = new HashMap<>();
            // In forward mode the map holds only the KEY_CHAT_EXTRA entry taken from the
            // CONTENT_KEY extra.
            shareParams.put(AppConstants.KEY_CHAT_EXTRA,getIntent().getStringExtra(AppConstants.CONTENT_KEY));
        }else {
            // Otherwise the map passed in under MAP_PARAMS_KEY is used as is.
            shareParams = (HashMap<String, String>) getIntent().getSerializableExtra(AppConstants.MAP_PARAMS_KEY);
        }
        titleText.setText(R.string.chatcontact_title);
        chatHelper = ChatHelper.getUserDb(this);
        addHeaderItems();

        adapter = new ContactAdapter2(this, items, this);
        listView.setAdapter(adapter);

        // The stored openid is appended so each account keeps its own timestamp; this must run
        // before refreshUserListIfStale reads the key.
        userListCacheKey = userListCacheKey + PrefsHelper.getString("openid", "");

        refreshUserListIfStale();
    }

    /**
     * The teacher entry is always added, the parent entry unless in forward mode, and the
     * management entry only when showGlt is set. showUsers calls this again after clearing items.
     */
    private void addHeaderItems() {
        items.add(getString(R.string.select_teacher));
        if(!forwardManagerContent) {
            items.add(getString(R.string.select_parent));
        }
        if (showGlt){
            items.add(getString(R.string.select_manage_contact));
        }
    }

    @Override
    public void refresh(Object... param) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_select_container:
                // Opens the manual user picker and records tracking code 1.
                startActivity(new Intent(this,ChatUserSelectActivity.class));
                EventTracker.getInstance().trackContacts(this,1);

                break;
            case R.id.relContact:
            // Both row kinds carry their ChatUser as the view tag.
            case R.id.rel_select_item: {
                onUserSelected((ChatUser) v.getTag());
                break;
            }
            case R.id.navi_bar_leftbtn:
                EventTracker.getInstance().trackContacts(this,0);
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    // ===== 长按可以删除用户 =====
    @Override
    public boolean onLongClick(View v) {
        // Only relContact rows start a delete, but the long press is reported as handled for every
        // view.
        switch (v.getId()) {
            case R.id.relContact:
                confirmDeleteUser((ChatUser) v.getTag());
                break;
            default:
                break;
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        // Posted only when both flags are set; ChatListRefreshEvent clears showGlt first, so
        // closing that way skips the post.
        if(forwardManagerContent&&showGlt){
            EventBus.post(new ForwardContentEvent(0));
        }
        super.onDestroy();
    }

    /**
     * A ChatContactEvent reloads the recent-contact list from the store.
     */
    public void onEvent(ChatContactEvent event) {
        loadRecommendedUsers();
    }


    public void onEvent(ChatListRefreshEvent event){
        // Clearing showGlt here stops onDestroy from posting ForwardContentEvent.
        showGlt = false;
        finish();
    }

    /**
     * 分享内容消息，选择单个人员，
     * @param error 空消息
     */
    public void onEvent(ShareError error){
        // onConfirm below posts ShareError after sending, so a finished share also closes this
        // screen through here.
        finish();
    }

    @SuppressLint("StaticFieldLeak")
    private void loadRecommendedUsers() {
        final Context context = this;
        // loadUsers runs on a worker thread (sync, read and sort), and showUsers runs on the main
        // thread once that work finishes.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                return loadUsers(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                showUsers((List<ChatUser>) result);
            }

            protected List<ChatUser> loadUsers(Object[] params) {
                // A freshly fetched server list is synced into the store first, so the recent
                // users read next reflect it.
                if (userListResult != null) {
                    ChatHelper.syncUserList(getApplicationContext(), userListResult);
                }
                List<ChatUser> recentUsers = ChatHelper.getRecentChatUsers(context);
                ChatHelper.sortChatUsers(recentUsers);
                return recentUsers;
            }

            protected void showUsers(List<ChatUser> recentUsers) {
                // items is rebuilt from scratch: headers, a section Bean, then the users or one
                // empty-tip Bean. For example, with no forward mode, showGlt off and 3 recent
                // users, that gives 2 + 1 + 3 = 6 items.
                items.clear();
                addHeaderItems();
                items.add(new Bean(getString(R.string.select_recommened)));
                if (!recentUsers.isEmpty()) {
                    items.addAll(recentUsers);
                } else {
                    // 添加一个空的提示item
                    items.add(new Bean(1, getString(R.string.select_recommened_empty)));
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private void onUserSelected(final ChatUser chatUser) {
        selectedUser = chatUser;

        if (chatUser != null) {
            final String title = shareParams.get("title");
            final String content = shareParams.get("content");
            final String image = shareParams.get("image");
            final String url = shareParams.get("url");
            
            // If any of title, content or url is empty, a chat is opened and the share map is
            // passed along; image is never checked. With all three present, a confirm dialog is
            // shown instead.
            if (TextUtils.isEmpty(title)||TextUtils.isEmpty(content)||TextUtils.isEmpty(url)) {
                Intent intent = new Intent();
                // The intent goes to VersionRouter before the extras are added, and it is started
                // with request code 888.
                VersionRouter.routeToChatting(this, intent);
                intent.putExtra("targetid", chatUser.getUserId());
                intent.putExtra("userId", chatUser.getImid());
                intent.putExtra("showName", chatUser.getNick());
                intent.putExtra("toAvatar", chatUser.getPhoto());
                intent.putExtra(AppConstants.MAP_PARAMS_KEY, shareParams);
                intent.putExtra("H5_MANAGER_FORWARD_CONTENT",forwardManagerContent);
                startActivityForResult(intent, 888);
            } else {
                new ShareConfirmDialog.Builder(ChatHomeContactAty.this)
                        .setTitle(title).setAvatar(chatUser.getPhoto()).setName(chatUser.getNick())
                        .setListener(new ShareConfirmDialog.OnShareListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm(String result) {
                                // The link goes first, then the typed text if any, then a success
                                // toast, and the ShareError post closes the screen.
                                MessageSender.sendLinkMessage(chatUser.getImid(), title, content, image, url);
                                if (!TextUtils.isEmpty(result)) {
                                    MessageSender.sendTextMessage(chatUser.getImid(), result);
                                }
                                ToastUtils.showToastRes(ChatHomeContactAty.this, R.string.share_success);
                                EventBus.post(new ShareError());
                            }
                        }).build().show();
            }
        }
    }

    /**
     * One class serves both the user-list and delete requests. A failure of either reloads the
     * list from the local store.
     */
    private class UserListCallback extends HttpCallback2 {
        @Override
        public void onSuccess(int requestId, String content) {
            switch (requestId) {
                case R.string.teacher_userlist:
                    // The fetch time is saved in milliseconds even when parsing gives null;
                    // loadUsers then skips the sync.
                    userListResult = GsonUtil.fromJson(content, ImUserListParseBean.class);
                    PrefsHelper.putStringSync(userListCacheKey, String.valueOf(System.currentTimeMillis()));
                    loadRecommendedUsers();
                    break;
                case R.string.teacher_userdelete:
                    int errcode;
                    ErrorBean result = GsonUtil.fromJson(content, ErrorBean.class);
                    // A reply that cannot be parsed counts as errcode -1 with no message and shows
                    // an error toast.
                    errcode = result == null ? -1 : result.errcode;
                    String errmsg = result == null ? null : result.errmsg;
                    if (errcode == 0) {
                        // On success selectedUser, set when the delete was confirmed, is removed
                        // from items by equality and then from the local store.
                        items.remove(selectedUser);
                        adapter.notifyDataSetChanged();
                        if (chatHelper != null) {
                            chatHelper.deleteUser(selectedUser);
                        }
                    } else {
                        HttpErrorHandler.showErrorToast(getApplicationContext(), errcode, errmsg);
                    }
                    break;
            }
        }

        @Override
        public void onFailure(int requestId, Throwable t) {
            loadRecommendedUsers();
        }
    }

    /**
     * Two instances of the same class; replies are routed by requestId, not by instance.
     */
    private HttpCallback deleteCallback = new UserListCallback();
    private HttpCallback userListCallback = new UserListCallback();

    private DialogConfirmBean confirmDialog;
    private DeleteConfirmListener deleteListener;

    private class DeleteConfirmListener extends DialogBtnClickListener {
        public String targetId;

        /**
         * Only button position 1 sends the delete for targetId, which confirmDeleteUser sets
         * before the dialog is shown.
         */
        @Override
        public void onItemClick3(View view, int position) {
            switch (position) {
                case 1: {
                    RequestParams params = new RequestParams();
                    params.addParam("targetid", targetId);
                    // Cache is turned off so the delete always reaches the server.
                    params.setLoadCache(false);
                    HttpClient.getInstance().request(R.string.teacher_userdelete, params, deleteCallback);
                }
                break;
                default:
                    break;
            }
        }
    }

    private void confirmDeleteUser(ChatUser user) {
        selectedUser = user;
        // Null users and class entries cannot be deleted.
        if (user != null && !user.isClassItem()) {
            // The dialog and its listener are built once and reused, so each long press only
            // changes the message text and targetId.
            if (null == confirmDialog) {
                deleteListener = new DeleteConfirmListener();
                confirmDialog = new DialogConfirmBean();
                confirmDialog.mOnClickBtn = deleteListener;
            }
            confirmDialog.mContent = String.format(getString(R.string.chathome_delete_or_not), user.getNick());
            deleteListener.targetId = user.getUserId();
            showDialogConfirm(confirmDialog);
        }
    }

    @Override
    public void clickItem(int position) {
        // position indexes items. Headers are matched against their localized text, and Bean rows
        // do nothing.
        Object bean = items.get(position);
        Intent intent;
        if (getString(R.string.select_teacher).equals(bean)) {
            intent = new Intent(this, ChatHomeSelectKindergartenActivity.class);
            intent.putExtra("selectMode", 0);
            intent.putExtra(AppConstants.MAP_PARAMS_KEY,shareParams);
            intent.putExtra("H5_MANAGER_FORWARD_CONTENT",forwardManagerContent);
            startActivity(intent);
            EventTracker.getInstance().trackContacts(this, 3);

        } else if (getString(R.string.select_parent).equals(bean)) {
            intent = new Intent(this, ChatHomeSelectKindergartenActivity.class);
            intent.putExtra("selectMode", 1);
            intent.putExtra(AppConstants.MAP_PARAMS_KEY,shareParams);
            intent.putExtra("H5_MANAGER_FORWARD_CONTENT",forwardManagerContent);
            startActivity(intent);
            EventTracker.getInstance().trackContacts(this, 4);
        } else if (getString(R.string.select_manage_contact).equals(bean)) {
            intent = new Intent(this, ChatHomeSelectKindergartenActivity.class);
            intent.putExtra("selectMode", 2);
            intent.putExtra(AppConstants.MAP_PARAMS_KEY,shareParams);
            intent.putExtra("H5_MANAGER_FORWARD_CONTENT",forwardManagerContent);
            startActivity(intent);
        } else if (bean instanceof ChatUser) {
            onUserSelected((ChatUser) bean);
            EventTracker.getInstance().trackContacts(this, 10);
        }
    }

    /**
     * Base key for the last fetch time, stored as milliseconds in a string; processBiz appends the
     * openid.
     */
    private String userListCacheKey = "im_user_list_string";
    /**
     * One hour, i.e. 60 × 60 × 1000 = 3,600,000 ms.
     */
    private long cacheExpireMs = 60 * 60 * 1000L;

    private void refreshUserListIfStale() {
        long lastUpdate = 0;
        long now = System.currentTimeMillis();
        try {
            // A missing value reads as "0", so the first run always fetches; if parsing throws,
            // lastUpdate stays 0 and a fetch is sent too.
            lastUpdate = StringUtils.parseLong(
                    PrefsHelper.getString(userListCacheKey, "0"));
        } catch (Exception e) {
            AppLogger.logError("", e, new Object[0]);
        }
        // A fetch saved 30 minutes ago gives 1,800,000 ms, under the limit, so no request is made;
        // after 61 minutes one is sent.
        if (now - lastUpdate > cacheExpireMs) {
            RequestParams params = new RequestParams(true);
            HttpClient.getInstance().request(R.string.teacher_userlist, params, userListCallback);
        }
        // The local list loads at once either way; if a request went out, its callback reloads
        // again when the reply arrives.
        loadRecommendedUsers();
    }


}
