/*
 * Runs a contact search screen for sharing content, opened through start() with an optional member
 * list and a map of share data. Each edit of the search box, and each press of the keyboard's
 * search or Enter key, calls search(), which hands the keyword to the adapter and runs
 * performSearch() on an IO thread. An empty keyword yields an empty list; otherwise the passed
 * members are filtered by remark name, or, when no members were passed, the current user's contact
 * table is queried. Results are copied into the list the adapter shares and shown on the main
 * thread, and a ShareSuccessEvent closes the screen.
 */
package com.ralvodor.module.share.contacts.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.UserDbHelper;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.sharelibrary.constants.IntentKeys;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.event.ShareSuccessEvent;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Func1;
import rx.Subscriber;

public class ContactSearchActivity extends ModuleBaseActivity {
    /**
     * Opened in initData(); while it is null, search() does nothing.
     */
    private com.ralvodor.chat.store.ChatUserTable chatManager;
    private ContactSearchAdapter adapter;
    /**
     * Shared by reference with the adapter, so refilling this list changes what the adapter shows.
     */
    private List<ChatUser> results = new ArrayList<>();

    private ListView listView;
    private EditText searchEdit;
    private View cancelView;
    private View clearButton;
    /**
     * When non-null, searches are limited to these users instead of the database.
     */
    ArrayList<ChatUser> members;


    private HashMap<String, String> shareData;

    private static final String MEMBER_LIST_EXTRA = "INTENT_MEMBER_LIST";

    /**
     * Both extras are passed as Serializable and read back by initData() under the same keys.
     */
    public static void start(Context context, ArrayList<ChatUser> members, HashMap<String, String> shareData) {
        Intent intent = new Intent();
        intent.setClass(context, ContactSearchActivity.class);
        intent.putExtra(MEMBER_LIST_EXTRA, members);
        intent.putExtra(AppConstants.EXTRA_SHARE_DATA, shareData);
        ActivityLauncher.startActivity(context, intent);
    }

    @Override
    protected void initParams() {
        // Turns off the enter animation; handleNotificationIntent() turns off the exit animation
        // the same way.
        overridePendingTransition(0, 0);
        setContentView(com.ralvodor.teacher.R.layout.bm_contact_activity_contacts_search);
    }

    @Override
    protected void initViews() {
        cancelView = findViewById(com.ralvodor.wallet.R.id.tv_cancel);
        searchEdit = (EditText) findViewById(com.ralvodor.wallet.R.id.edit_content);
        clearButton = findViewById(com.ralvodor.wallet.R.id.btn_cancel);
        listView = (ListView) findViewById(com.ralvodor.teacher.R.id.list_select);
        clearButton.setVisibility(View.GONE);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(DensityUtil.dip2px(this, 4));
        shape.setColor(getResources().getColor(com.ralvodor.wallet.R.color._f8f8f8));
        searchEdit.setBackgroundDrawable(shape);
        searchEdit.setHint(com.ralvodor.wallet.R.string.search);
        searchEdit.setPadding(DensityUtil.dip2px(this, 4), 0, 0, 0);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // 监听软键盘的按钮
        searchEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions can arrive with a null KeyEvent, so the Enter key is checked only
                // when an event is present; returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search(searchEdit.getText().toString());
                    return true;
                } else {
                    return false;
                }
            }
        });
        // 监听输入
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit searches again, so clearing the box searches "" and empties the list.
                String text = searchEdit.getText().toString();// 获取输入框的文字
                search(text);
            }
        });
    }


    @Override
    protected void initListeners() {
        cancelView.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is visible only while the box holds text.
                clearButton.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

    }

    @Override
    protected void initData() {
        chatManager = UserDbHelper.openForCurrentUser(this);
        // Unchecked cast; the map is null when the caller passed none, and the adapter then
        // ignores taps.
        shareData = (HashMap<String, String>) getIntent().getSerializableExtra(AppConstants.EXTRA_SHARE_DATA);
        adapter = new ContactSearchAdapter(this, results, this, shareData);
        members = (ArrayList<ChatUser>) getIntent().getSerializableExtra(MEMBER_LIST_EXTRA);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == com.ralvodor.wallet.R.id.tv_cancel) {
            handleNotificationIntent();
        } else if (i == com.ralvodor.wallet.R.id.btn_cancel) {
            // Setting empty text fires both text watchers, so the results empty and the clear
            // button hides.
            searchEdit.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        handleNotificationIntent();
    }

    private void handleNotificationIntent() {
        finish();
        overridePendingTransition(0, 0);
    }

    private void search(String keyword) {
        // A null keyword, or a search before the table is opened, is ignored.
        if (keyword != null && chatManager != null) {
            adapter.setKeyword(keyword);
            performSearch(keyword);
        }
    }

    private void performSearch(final String keyword) {

        Observable.just(keyword).map(new Func1<String, List<ChatUser>>() {

            @Override
            public List<ChatUser> call(String s) {
                // For example, members with remarks "Anna" and "Bob" and keyword "An" yield only
                // "Anna"; matching is a case-sensitive substring test, so "an" matches neither.
                return keyword.isEmpty() ? new ArrayList() : members != null ? filterMembers(keyword, members) : chatManager.searchUsers(keyword);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<ChatUser>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(List<ChatUser> chatUsers) {
                showResults(chatUsers);
            }

            private void showResults(List<ChatUser> chatUsers) {
                // The list is cleared and refilled in place rather than replaced, because the
                // adapter keeps a reference to this same list object.
                results.clear();
                results.addAll(chatUsers);
                listView.setAdapter(adapter);
            }
        });

    }

    private List<ChatUser> filterMembers(String keyword, ArrayList<ChatUser> members) {
        List<ChatUser> result = new ArrayList();
        for (ChatUser u : members) {
            // Users whose remark name is null are skipped.
            String name = u.getRemarkIfExits();
            if (name != null && name.contains(keyword)) {
                result.add(u);
            }
        }
        return result;
    }

    /**
     * Receives the event the adapter posts after a confirmed share and closes the search screen.
     */
    public void onEvent(ShareSuccessEvent event) {
        finish();
    }
}
