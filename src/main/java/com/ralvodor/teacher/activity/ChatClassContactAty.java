/*
 * Shows the members of one class, read from the local chat user store, as an alphabetically
 * indexed list, and lets the teacher pick one. processBiz reads the class id, class name and a
 * type extra and binds the adapter to the shared contacts list. It then posts a message so the
 * handler runs loadData2, which fills that list. Tapping a row either opens the user-info screen
 * (type 0) or asks to confirm a forward (any other type). onActivityResult then returns the tapped
 * user, or passes a 999 result on, and closes the screen.
 */
package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ChatContactAdapter;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.StringUtils;
import com.ralvodor.view.QuickAlphabeticBar;

import easemob.ext.activity.ChattingAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 授课老师-聊天功能-按班级进行选人：班级联系人
 **/
public class ChatClassContactAty extends FrameBaseActivity {

    private View backButton;
    private TextView titleText;

    private ListView listView;
    private QuickAlphabeticBar quickBar;
    private TextView fastPositionText;

    private ChatContactAdapter adapter;
    /**
     * The adapter holds this same list object, so loadData2 adds to it in place and then notifies
     * the adapter.
     */
    private ArrayList<ChatUser> contacts = new ArrayList<>();
    private ChatUserTable chatHelper;
    private int classId;
    private String className;
    /**
     * Set on each row tap and read in onActivityResult, which returns it to the caller as the
     * "ChatUser" extra.
     */
    private ChatUser selectedUser;

    /**
     * Taken from the "type" extra: 0 opens the user's info screen, and any other value asks for
     * confirmation before forwarding.
     */
    private int contactType = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;

            case R.id.relContact:
                // The tapped row's tag is read as its ChatUser.
                final ChatUser cuser = (ChatUser) v.getTag();
                selectedUser = cuser;

                AppLogger.logDebug(currentPageName, "onItemClick() " + cuser, new Object[0]);

                if(contactType == 0){
                    Intent intent = new Intent();
                    intent.putExtra("targetid", cuser.getUserId());
                    intent.putExtra("showName", cuser.getNick());
                    intent.putExtra("showIconUrl", cuser.getHeadIcon());
                    intent.putExtra("intent_imid", cuser.getHuanxinId());
                    // Numeric values go out as strings, e.g. a contact flag of 1 becomes "1";
                    // classid is sent as a string the same way.
                    intent.putExtra("intent_mtype", cuser.getIsConttacts() + "");

                    intent.putExtra("classid", classId + "");
                    intent.putExtra("classname", className);

                    Bundle mbundle = new Bundle();
                    mbundle.putString("INTENT_USER_NAME",cuser.getNick());
                    mbundle.putLong("INTENT_MEMBER_ID",StringUtils.parseLong(cuser.getMemberid()));
                    intent.putExtras(mbundle);
                    VersionRouter.routeToUserInfo(ChatClassContactAty.this,intent);
                    // Request code 888 is not checked in onActivityResult, so only the result code
                    // decides what happens on return.
                    startActivityForResult(intent,888);

                }else {
                    Intent toConfirm = new Intent(ChatClassContactAty.this, ChattingAlertDialog.class);
                    toConfirm.putExtra("cancel", true);
                    toConfirm.putExtra("titleIsCancel", true);
                    toConfirm.putExtra("msg", getString(R.string.confirm_forward_to, cuser.getNick()));
                    // A RESULT_OK from this confirm dialog ends the screen and hands selectedUser
                    // back to the caller.
                    startActivityForResult(toConfirm, 1);
                }
                break;
        }
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_chatclasscontact);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);

        listView = (ListView) findViewById(R.id.list_contact);
        quickBar = (QuickAlphabeticBar) findViewById(R.id.quickbar);
        fastPositionText = (TextView) findViewById(R.id.fast_position);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        backButton.setVisibility(View.VISIBLE);

        chatHelper = ChatHelper.getUserDb(this);
        adapter = new ChatContactAdapter(this, contacts, this, null);
        listView.setAdapter(adapter);

        // classId defaults to 0 when the extra is missing, and loadData2 then loads nothing and
        // the list stays empty.
        classId = getIntent().getIntExtra("classid", 0);
        className = getIntent().getStringExtra("classname");

        titleText.setText(className);

        contactType = getIntent().getIntExtra("type", 0);

        // Loading is posted to the handler instead of run inline, so it happens on the main thread
        // after processBiz returns.
        handler.sendEmptyMessage(0);

        AppLogger.logInfo(currentPageName, "classid=" + classId + ",classname="
                + className, new Object[0]);
    }

    @Override
    public void refresh(Object... param) {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // requestCode is ignored, so a RESULT_OK from either the user-info screen or the confirm
        // dialog finishes this screen with the selected user.
        if(resultCode ==Activity.RESULT_OK){
            Intent resultIntent = new Intent();
            resultIntent.putExtra("ChatUser", (Serializable) selectedUser);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
        // A 999 result is passed unchanged to this screen's own caller before closing.
        if(resultCode == 999){
            setResult(999);
            finish();
        }
    }

    /**
     * Any message, whatever its what value, triggers loadData2.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            loadData2();
        }
    };


    /**
     * Runs only when the user store exists and classId is nonzero, and appends to contacts without
     * clearing it first.
     */
    private void loadData2() {
        if (chatHelper != null && classId != 0) {
            List<ChatUser> recentContacts = ChatHelper.getUsersByClass(
                    classId);
            // Sorted by ChatUser's natural ordering before being added, so rows appear in that
            // order.
            Collections.sort(recentContacts);
            contacts.addAll(recentContacts);
            // The objects are already in contacts, so these updates show once the adapter is
            // notified. A stored record supplies its contact flag, and its head icon only when
            // that icon is non-empty.
            for (ChatUser chatUser : recentContacts) {
                ChatUser chatUser2 = findChatUser(chatUser);
                if (chatUser2 != null) {
                    if(!TextUtils.isEmpty(chatUser2.getHeadIcon())){
                        chatUser.setHeadIcon(chatUser2.getHeadIcon());
                    }
                    chatUser.setIsConttacts(chatUser2.getIsConttacts());
                }
            }

            adapter.bindAlphabeticBar(listView, null, quickBar);
            adapter.notifyDataSetChanged();
        }

        AppLogger.logDebug(currentPageName,
                "loadData(), contactBeans.size()=" + contacts.size(),
                new Object[0]);
    }

    /**
     * Returns null when the store is unavailable, the user is null or has an empty user id;
     * otherwise returns whatever the store finds, which may be null.
     */
    private ChatUser findChatUser(ChatUser user){
        ChatUserTable userTable = ChatHelper.getUserDb(this);
        if(userTable != null && user != null && !TextUtils.isEmpty(user.getUserId())){
            return userTable.findUserByUserId(user.getUserId());
        }
        return null;
    }
}
