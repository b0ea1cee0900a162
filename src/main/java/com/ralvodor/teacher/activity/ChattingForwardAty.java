/*
 * Lets the user pick a recipient for forwarding a chat message or, when share params are present,
 * for sharing content, and hands the choice back to the caller. A main-thread Handler builds the
 * contact list from three sources and runs the searches posted by the text watcher, swapping
 * between the contact adapter and a fresh search adapter on one ListView. Tapping a class entry
 * opens a class member picker, and any other entry opens a confirmation dialog. Either screen
 * returns through onActivityResult, where handleResult packs the recipient, message id, extUrl and
 * params into the result and finishes.
 */
package com.ralvodor.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.sharelibrary.event.ShareEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ChatContactAdapter;
import com.ralvodor.teacher.adapter.ChatContactSelectAdapter;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.view.QuickAlphabeticBar;

import easemob.ext.activity.ChattingAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChattingForwardAty extends FrameBaseActivity {
    private View navBackView;
    private TextView titleView;
    private ListView listView;
    private QuickAlphabeticBar alphabeticBar;
    private View headView;
    private EditText editID;
    private View searchHint;
    private View clearButton;
    private ChatUserTable chatUserTable;
    private ChatContactAdapter contactAdapter;
    private ChatContactSelectAdapter searchAdapter;
    /**
     * Shared with contactAdapter, which reads it directly, so a rebuild clears and refills this
     * list and then notifies the adapter.
     */
    private ArrayList<ChatUser> contacts = new ArrayList();
    /**
     * Message codes for handler: 100 rebuilds the contact list, and 101 reruns the search with the
     * current text.
     */
    private final int MSG_LOAD_CONTACTS = 100;
    private final int MSG_SEARCH = 101;
    private String forwardMsgId;
    private String extUrl;
    /**
     * Chosen recipient, set by onContactClick and replaced by a ChatUser returned from a picker
     * screen.
     */
    private ChatUser currentChatUser;
    /**
     * Share parameters from the launching Intent; when non-null they switch the title and
     * confirmation text to sharing and are passed on in the result.
     */
    private HashMap<String, String> params;
    @SuppressLint({"HandlerLeak"})
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_CONTACTS:
                    if (ChattingForwardAty.this.chatUserTable != null) {
                        ChattingForwardAty.this.contacts.clear();
                        // The list is built in three blocks: recent chat users in ChatHelper's
                        // sort order, then ChatHelper's contacts, then the table's type-1 contacts
                        // in natural order.
                        List<ChatUser> userList1 = ChatHelper.getRecentChatUsers(ChattingForwardAty.this.getApplicationContext());
                        ChatHelper.sortChatUsers(userList1);
                        ChattingForwardAty.this.contacts.addAll(userList1);
                        List<ChatUser> userList2 = ChatHelper.getContactUsers();
                        ChattingForwardAty.this.contacts.addAll(userList2);
                        List<ChatUser> userList3 = ChattingForwardAty.this.chatUserTable.getContactUsers(1);
                        Collections.sort(userList3);
                        ChattingForwardAty.this.contacts.addAll(userList3);
                        AppLogger.logDebug(ChattingForwardAty.this.currentPageName, "CONTACT_LOADDATA(), size1=" + userList2.size() + ",size2=" + userList1.size() + ",size3=" + userList3.size(), new Object[0]);
                        // The recent block covers indexes 0..hotIndex; with 4 recent users that is
                        // 0..3, and with none the range is 0..-1.
                        int hotSize = userList1.size() + 0;
                        int hotIndex = hotSize - 1;
                        ChattingForwardAty.this.contactAdapter.setRecentRange(0, hotIndex);
                        ChattingForwardAty.this.contactAdapter.bindAlphabeticBar(ChattingForwardAty.this.listView, null, ChattingForwardAty.this.alphabeticBar);
                        ChattingForwardAty.this.contactAdapter.notifyDataSetChanged();
                        ChattingForwardAty.this.switchMode(2);
                        return;
                    }
                    return;
                case MSG_SEARCH:
                    // Reads the text at handling time, so several queued MSG_SEARCH messages all
                    // search the newest text.
                    String keyword = ChattingForwardAty.this.editID.getText().toString();
                    ChattingForwardAty.this.search(keyword);
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Emptying the text also fires the watcher, whose queued search restores the
                // contact adapter.
                this.editID.setText("");
                switchMode(2);
                break;
            case R.id.relContact:
                onContactClick((ChatUser) v.getTag());
                break;
            case R.id.navi_bar_leftbtn:
                finish();
                break;
        }
    }

    protected void loadLayout() {
        setContentView(R.layout.activity_chatting_forward);
    }

    protected void findViewById() {
        this.navBackView = findViewById(R.id.navi_bar_leftbtn);
        this.titleView = (TextView) findViewById(R.id.title_bar_center_text);
        this.listView = (ListView) findViewById(R.id.listChatHomeContact);
        this.alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
        // The header is inflated on its own, so its views are looked up on headView; it joins the
        // list only in processBiz.
        this.headView = getLayoutInflater().inflate(R.layout.activity_chat_forward_head, null);
        this.editID = (EditText) this.headView.findViewById(R.id.input_text);
        this.searchHint = this.headView.findViewById(R.id.text_search);
        this.clearButton = this.headView.findViewById(R.id.btn_cancel);
    }

    protected void setListener() {
        this.navBackView.setVisibility(View.VISIBLE);
        this.navBackView.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        this.editID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused) {
                    ChattingForwardAty.this.searchHint.setVisibility(View.GONE);
                } else {
                    ChattingForwardAty.this.searchHint.setVisibility(View.VISIBLE);
                }
            }
        });
        this.editID.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // The search is posted rather than run here, so it happens after this callback
                // returns.
                ChattingForwardAty.this.handler.sendEmptyMessage(MSG_SEARCH);
                if (s.length() > 0) {
                    ChattingForwardAty.this.searchHint.setVisibility(View.GONE);
                    ChattingForwardAty.this.clearButton.setVisibility(View.VISIBLE);
                    return;
                }
                ChattingForwardAty.this.searchHint.setVisibility(View.VISIBLE);
                ChattingForwardAty.this.clearButton.setVisibility(View.GONE);
            }
        });
    }

    protected void processBiz() {
        // SOFT_INPUT_ADJUST_PAN: the window pans instead of resizing when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.chatUserTable = ChatHelper.getUserDb(this);
        // The message id comes from forward_msg_id, or from INTENT_MESSAGE_ID when that is empty;
        // handleResult writes it back under both keys.
        this.forwardMsgId = getIntent().getStringExtra("forward_msg_id");
        if (TextUtils.isEmpty(this.forwardMsgId)) {
            this.forwardMsgId = getIntent().getStringExtra("INTENT_MESSAGE_ID");
        }
        this.extUrl = getIntent().getStringExtra("extUrl");
        this.params = (HashMap) getIntent().getSerializableExtra(AppConstants.SHARE_PARAMS);
        if (this.params != null) {
            this.titleView.setText(R.string.shareto_frends);
        }
        // The header goes in before setAdapter, which older ListView versions require, and it
        // stays through later adapter swaps, so the search box remains in both modes.
        this.listView.addHeaderView(this.headView);
        this.contactAdapter = new ChatContactAdapter(this, this.contacts, this, null);
        this.listView.setAdapter(this.contactAdapter);
        loadContacts();
        AppLogger.logWarn("forward_msg_id=" + this.forwardMsgId + ",params=" + this.params);
    }

    public void refresh(Object... params) {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code is handled alike: 888 from the class picker and 1 from the
        // confirmation dialog. Results other than RESULT_OK leave the screen open.
        if (resultCode == RESULT_OK) {
            handleResult(data);
        }
    }

    private void handleResult(Intent data) {
        Intent intent = new Intent();
        if (data != null) {
            // A ChatUser in the returned data, as from the class picker, replaces the current
            // recipient; without one, the recipient chosen in onContactClick is kept.
            ChatUser chatUser = (ChatUser) data.getSerializableExtra("ChatUser");
            if (chatUser != null) {
                this.currentChatUser = chatUser;
            }
        }
        AppLogger.logDebug(this.currentPageName, "转发操作，currentChatUser=" + this.currentChatUser + ",forward_msg_id=" + this.forwardMsgId, new Object[0]);
        // Without a recipient whose getHuanxinId() is non-empty, no result is set and the screen
        // stays open.
        if (this.currentChatUser != null && !TextUtils.isEmpty(this.currentChatUser.getHuanxinId())) {
            intent.putExtra("userId", this.currentChatUser.getHuanxinId());
            intent.putExtra("showName", this.currentChatUser.getNick());
            intent.putExtra("forward_msg_id", this.forwardMsgId);
            intent.putExtra("toAvatar", this.currentChatUser.getHeadIcon());
            intent.putExtra("targetid", this.currentChatUser.getMemberid());
            intent.putExtra("extUrl", this.extUrl);
            intent.putExtra(AppConstants.SHARE_PARAMS, this.params);
            intent.putExtra("INTENT_MESSAGE_ID", this.forwardMsgId);
            if (this.chatUserTable != null) {
                // The recipient is stored in the user table before the result is set and the
                // screen finishes.
                this.chatUserTable.saveUser(this.currentChatUser);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void routeForward(Intent data) {
        Intent intent = new Intent();
        // Unlike handleResult, this opens the chat screen itself: it posts a ShareEvent, starts
        // the chat with the same extras minus INTENT_MESSAGE_ID, finishes this screen, then stores
        // the recipient.
        VersionRouter.routeToChatting(this, intent);
        if (data != null) {
            ChatUser chatUser = (ChatUser) data.getSerializableExtra("ChatUser");
            if (chatUser != null) {
                this.currentChatUser = chatUser;
            }
        }
        AppLogger.logDebug(this.currentPageName, "转发操作，currentChatUser=" + this.currentChatUser + ",forward_msg_id=" + this.forwardMsgId, new Object[0]);
        if (this.currentChatUser != null && !TextUtils.isEmpty(this.currentChatUser.getHuanxinId())) {
            EventBus.post(new ShareEvent());
            intent.putExtra("userId", this.currentChatUser.getHuanxinId());
            intent.putExtra("showName", this.currentChatUser.getNick());
            intent.putExtra("forward_msg_id", this.forwardMsgId);
            intent.putExtra("toAvatar", this.currentChatUser.getHeadIcon());
            intent.putExtra("targetid", this.currentChatUser.getMemberid());
            intent.putExtra("extUrl", this.extUrl);
            intent.putExtra(AppConstants.SHARE_PARAMS, this.params);
            ActivityLauncher.startActivityAndFinish(this, intent);
            if (this.chatUserTable != null) {
                this.chatUserTable.saveUser(this.currentChatUser);
            }
        }
    }

    private void loadContacts() {
        this.handler.sendEmptyMessage(MSG_LOAD_CONTACTS);
    }

    private void onContactClick(ChatUser selUser) {
        AppLogger.logDebug(this.currentPageName + " clickChatContactItem()", "" + selUser, new Object[0]);
        this.currentChatUser = selUser;
        // A null tag clears currentChatUser and does nothing else.
        if (selUser != null) {
            // Class entries lead to a member picker with type 1; its chosen ChatUser arrives in
            // onActivityResult under request 888.
            if (this.currentChatUser.isClassItem()) {
                Intent intent = new Intent(this, ChatClassContactAty.class);
                intent.putExtra("classid", this.currentChatUser.getClassid());
                intent.putExtra("classname", this.currentChatUser.getClassname());
                intent.putExtra("type", 1);
                startActivityForResult(intent, 888);
                return;
            }
            // Plain contacts get a confirmation dialog whose text names the contact as share or
            // forward target, depending on params.
            Intent intent = new Intent(this, ChattingAlertDialog.class);
            intent.putExtra("cancel", true);
            intent.putExtra("titleIsCancel", true);
            intent.putExtra("msg", this.params != null ? getString(R.string.confirm_share_to, new Object[]{this.currentChatUser.getNick()}) : getString(R.string.confirm_forward_to, new Object[]{this.currentChatUser.getNick()}));
            startActivityForResult(intent, 1);
        }
    }

    private void search(String keyword) {
        // Empty text or no table puts the contact adapter back with mode 2.
        if (keyword == null || keyword.length() <= 0 || this.chatUserTable == null) {
            this.listView.setAdapter(this.contactAdapter);
            switchMode(2);
        } else {
            // Table matches come first, then ChatHelper matches not already present by equals; if
            // the table gives A, B and ChatHelper gives B, C, the list is A, B, C.
            List<ChatUser> searchObjs = this.chatUserTable.searchUsers(keyword);
            List<ChatUser> searchPhoneContacts = ChatHelper.searchUsers(keyword);
            for (ChatUser phoneContact : searchPhoneContacts) {
                if (!searchObjs.contains(phoneContact)) {
                    searchObjs.add(phoneContact);
                }
            }
            // A new search adapter is built for each query, holding the merged list.
            this.searchAdapter = new ChatContactSelectAdapter(this, searchObjs, this);
            this.searchAdapter.setKeyword(keyword);
            this.listView.setAdapter(this.searchAdapter);
            switchMode(3);
            // Keeps the cursor at the end of the text after the adapter swap.
            this.editID.setSelection(keyword.length());
        }
        // Focus returns to the search box in both branches.
        this.editID.requestFocus();
    }

    /**
     * Mode 2 is the contact list, with the alphabet bar shown and the clear button hidden; mode 3
     * is search, with the bar hidden; any other value changes nothing.
     */
    private void switchMode(int mode) {
        switch (mode) {
            case 2:
                this.alphabeticBar.setVisibility(View.VISIBLE);
                this.clearButton.setVisibility(View.GONE);
                return;
            case 3:
                this.alphabeticBar.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }
}
