/*
 * Lets the user find a chat partner by typing a keyword and opens a chat with the chosen one. With
 * an empty keyword, the list shows up to 10 recent picks read from PushMessageCache through
 * historyAdapter. With text, a background query on the ChatUserTable fills searchResults, and
 * searchAdapter is swapped onto the same ListView. Both adapters hold the activity's own lists, so
 * results are shown by refilling those lists and calling setAdapter again. Opening a chat from
 * either list writes that user back into the cache, which feeds the history list the next time it
 * loads.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.bean.Bean;
import com.ralvodor.bean.ChatHomeSelectBean;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.FinishPageEvent;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.igexin.PushMessageCache;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ChatContactSelectAdapter;
import com.ralvodor.teacher.adapter.ContactAdapter2;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.EventTracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChatUserSelectActivity extends FrameBaseActivity implements ContactAdapter2.ItemClickListener {

    private View rootView;
    private View cancelView;
    private EditText searchEdit;
    private View clearButton;
    private ListView listView;
    private ChatUserTable chatUserTable;
    private ChatContactSelectAdapter searchAdapter;
    private ContactAdapter2 historyAdapter;
    /**
     * Backing list of searchAdapter, refilled in place by showContacts so the adapter built in
     * processBiz always reads the current results.
     */
    private List<ChatUser> searchResults = new ArrayList();
    /**
     * Rows for historyAdapter: a header Bean first, then nick entries or a message Bean; also
     * reused for the no-match message.
     */
    private List<Object> historyItems = new ArrayList();
    /**
     * Records behind the history rows; history row n maps to historyBeans.get(n - 1) because row 0
     * is the header.
     */
    private List<ChatHomeSelectBean> historyBeans = new ArrayList();

    protected void loadLayout() {
        // Zero animations on entry, matching close(), which also suppresses the exit animation.
        overridePendingTransition(0, 0);
        this.rootView = getLayoutInflater().inflate(R.layout.activity_chatuser_select, null);
        this.rootView.setBackgroundResource(R.color.white);
        setContentView(this.rootView);
    }

    protected void findViewById() {
        this.cancelView = findViewById(R.id.tv_cancel);
        this.searchEdit = (EditText) findViewById(R.id.edit_content);
        this.clearButton = findViewById(R.id.btn_cancel);
        this.listView = (ListView) findViewById(R.id.list_select);
        this.clearButton.setVisibility(View.GONE);
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setCornerRadius(DensityUtil.dip2px(this, 4.0f));
        normalDrawable.setColor(getColorById(R.color._f8f8f8));
        this.searchEdit.setBackgroundDrawable(normalDrawable);
        this.searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chathome_find_local, 0, 0, 0);
        this.searchEdit.setHint(R.string.search);
        this.searchEdit.setPadding(DensityUtil.dip2px(this, 4.0f), 0, 0, 0);
        this.searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The search key or Enter re-runs the search on the current text and returns true so the
        // keyboard action is consumed; other actions return false and keep their default handling.
        this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean result;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    result = true;
                } else {
                    result = false;
                }

                if (result) {
                    ChatUserSelectActivity.this.search(ChatUserSelectActivity.this.searchEdit.getText().toString());
                }
                return result;
            }
        });
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            // Searches on every edit, so an emptied box falls back to the history list.
            public void afterTextChanged(Editable editable) {
                ChatUserSelectActivity.this.search(ChatUserSelectActivity.this.searchEdit.getText().toString());
            }
        });
    }

    protected void setListener() {
        this.cancelView.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        // A second watcher, separate from the search one, that only shows the clear button while
        // text is present.
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                ChatUserSelectActivity.this.clearButton.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    protected void processBiz() {
        this.chatUserTable = ChatHelper.getUserDb(this);
        // This activity is passed as listener to both adapters; onClick handles a rel_select_item
        // view tagged with a ChatUser and clickItem handles history positions.
        this.searchAdapter = new ChatContactSelectAdapter(this, this.searchResults, this);
        this.historyAdapter = new ContactAdapter2(this, this.historyItems, this);
        loadHistory();
    }

    public void refresh(Object... data) {
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing the text fires both watchers, which hide this button and reload the
            // history.
            case R.id.btn_cancel:
                this.searchEdit.setText("");
                break;
            case R.id.rel_select_item:
                openChat((ChatUser) v.getTag());
                break;
            case R.id.tv_cancel:
                EventTracker.getInstance().trackContacts(this, 2);
                close();
                return;
        }
    }

    private void close() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Back goes through close() so it also skips the exit animation.
     */
    public void onBackPressed() {
        close();
    }

    public void clickItem(int viewId) {
        // position 0 is the history header
        if (this.historyBeans != null && !this.historyBeans.isEmpty() && viewId > 0) {
            // Example: viewId 3 opens historyBeans.get(2), the third saved pick; viewId 0 and an
            // empty or null history open nothing.
            openChat(this.historyBeans.get(viewId - 1).toChatUser());
        }
    }

    private void openChat(ChatUser chatUser) {
        Intent intent = new Intent();
        // VersionRouter sets the chat target on the Intent before the extras; the user id and the
        // IM id go under separate keys.
        VersionRouter.routeToChatting(this, intent);
        intent.putExtra(AppConstants.EXTRA_TO_USER_ID, chatUser.getUserId());
        intent.putExtra("userId", chatUser.getImid());
        intent.putExtra("showName", chatUser.getNick());
        intent.putExtra("toAvatar", chatUser.getHeadIcon());
        startActivity(intent);
        // Saved after the chat starts, so the next loadHistory lists this user among the recent
        // picks.
        PushMessageCache.getInstance().saveChatHomeSelect(new ChatHomeSelectBean(chatUser));
    }

    /**
     * Finishes this screen whenever a FinishPageEvent is delivered to it.
     */
    public void onEvent(FinishPageEvent event) {
        finish();
    }

    private void loadHistory() {
        new AsyncTask<String, Void, List<ChatHomeSelectBean>>() {
            protected List<ChatHomeSelectBean> doInBackground(String... params) {
                // Reads at most 10 saved selections off the main thread.
                return PushMessageCache.getInstance().getChatHomeSelects(10);
            }

            protected void onPostExecute(List<ChatHomeSelectBean> data) {
                showHistory(data);
            }

            // Runs on the main thread. A null list gets a type-2 empty-history Bean after the
            // header, while an empty but non-null list leaves the header alone; three saved picks
            // give four rows, the header then three nicks.
            private void showHistory(List<ChatHomeSelectBean> list) {
                ChatUserSelectActivity.this.historyItems.clear();
                ChatUserSelectActivity.this.historyItems.add(new Bean(getString(R.string.chathome_select_history)));
                ChatUserSelectActivity.this.historyBeans = list;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ChatUserSelectActivity.this.historyItems.add(((ChatHomeSelectBean) it.next()).nick);
                    }
                } else {
                    ChatUserSelectActivity.this.historyItems.add(new Bean(2, getString(R.string.chathome_select_history_empty)));
                }
                ChatUserSelectActivity.this.listView.setAdapter(ChatUserSelectActivity.this.historyAdapter);
            }
        }.execute(new String[0]);
    }

    private void search(String keyword) {
        // Falls back to history both for an empty keyword and while chatUserTable is still unset,
        // because the query needs the table.
        if (TextUtils.isEmpty(keyword) || this.chatUserTable == null) {
            loadHistory();
            return;
        }
        // The keyword is handed to the adapter first so it is in place before the results arrive.
        this.searchAdapter.setKeyword(keyword);
        searchContacts(keyword);
    }

    private void searchContacts(final String keyword) {
        new AsyncTask<String, Void, List<ChatUser>>() {
            protected List<ChatUser> doInBackground(String... params) {
                List<ChatUser> users = null;
                try {
                    // Any query exception is logged and turns into a null result, which
                    // showContacts treats like no match.
                    users = ChatUserSelectActivity.this.chatUserTable.searchUsers(keyword);
                } catch (Exception e) {
                    AppLogger.logInfo("搜索联系人", e, new Object[0]);
                }
                return users;
            }

            protected void onPostExecute(List<ChatUser> data) {
                showContacts(data);
            }

            private void showContacts(List<ChatUser> list) {
                // No match reuses historyAdapter with a single type-1 message row; historyItems is
                // cleared, so the header stays gone until history reloads.
                if (list == null || list.isEmpty()) {
                    ChatUserSelectActivity.this.historyItems.clear();
                    ChatUserSelectActivity.this.historyItems.add(new Bean(1, ChatUserSelectActivity.this.getString(R.string.chathome_select_empty)));
                    ChatUserSelectActivity.this.listView.setAdapter(ChatUserSelectActivity.this.historyAdapter);
                    return;
                }
                ChatUserSelectActivity.this.searchResults.clear();
                ChatUserSelectActivity.this.searchResults.addAll(list);
                ChatUserSelectActivity.this.listView.setAdapter(ChatUserSelectActivity.this.searchAdapter);
            }
        }.execute(new String[0]);
    }
}
