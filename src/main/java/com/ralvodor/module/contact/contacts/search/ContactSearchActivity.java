/*
 * Searches the user's contacts as the query is typed and lists the matches. Each text change or
 * IME search action calls search, which stores the keyword on the adapter and starts an RxJava
 * query. The query filters the member list passed in through start() by display name, or queries
 * the user database when no list was passed. Results are copied into searchResults, a list this
 * activity shares with ContactSearchAdapter. The adapter is then re-bound so the ListView shows
 * the new rows.
 */
package com.ralvodor.module.contact.contacts.search;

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
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ContactSearchActivity extends ModuleBaseActivity {

    /**
     * Passes the list as a Serializable extra under MEMBER_LIST_KEY; initData reads it back into
     * memberList. Passing null makes the search use the database instead.
     */
    public static void start(Context context, ArrayList<ChatUser> list) {
        Intent intent = new Intent();
        intent.setClass(context, ContactSearchActivity.class);
        intent.putExtra(MEMBER_LIST_KEY, list);
        ActivityLauncher.startActivity(context, intent);
    }
    private static final String MEMBER_LIST_KEY = "INTENT_MEMBER_LIST";
    private EditText searchEdit;
    private View         cancelButton;
    private ListView    listView;

    /**
     * When non-null, search filters only these members and never touches the database; it is set
     * once in initData.
     */
    ArrayList<ChatUser> memberList;

    @Override
    protected void initParams() {

        // Zero animation resources turn off the open transition; handleNotificationIntent does the
        // same on close, so the screen appears and disappears without animation.
        overridePendingTransition(0, 0);
        setContentView(com.ralvodor.module.contact.R.layout.bm_contact_activity_contacts_search);
    }

    private View cancelTextView;

    @Override
    protected void initViews() {
        cancelTextView = findViewById(com.ralvodor.module.contact.R.id.tv_cancel);
        searchEdit = (EditText) findViewById(com.ralvodor.module.contact.R.id.edit_content);
        cancelButton =  findViewById(com.ralvodor.module.contact.R.id.btn_cancel);
        listView = (ListView) findViewById(com.ralvodor.module.contact.R.id.list_select);
        // Hidden until the field has text; the watcher added in initListeners toggles it.
        cancelButton.setVisibility(View.GONE);

        // Rounded 4dp background in the layout's light grey colour, set in code instead of a
        // drawable resource.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtil.dip2px(this, 4.0F));
        drawable.setColor(getResources().getColor(com.ralvodor.module.contact.R.color._f8f8f8));

        searchEdit.setBackgroundDrawable(drawable);
        searchEdit.setHint(com.ralvodor.module.contact.R.string.search);
        searchEdit.setPadding(DensityUtil.dip2px(this, 4.0F),0,0,0);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search action and a hardware Enter key both rerun the search with the
                // current text; returning true consumes the event so the keyboard does not handle
                // it further.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search(searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });
        // Searches on every edit, including deletions. Clearing the field searches for "" and so
        // empties the result list.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(searchEdit.getText().toString());
            }
        });
    }

    @Override
    protected void initListeners() {
        // Both clicks go to this activity's onClick, which tells them apart by view id.
        cancelTextView.setOnClickListener(this);

        cancelButton.setOnClickListener(this);
        // A second watcher on the same field, used only for the clear button's visibility. The
        // search watcher from initViews is separate.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                cancelButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }



    /**
     * 给页面添加数据
     */
    @Override
    protected void initData() {
        // May be null; search then returns early, so typing does nothing until a user table is
        // available.
        chatUserManager = UserDbHelper.openForCurrentUser(this);
        // The adapter keeps a reference to searchResults itself, not a copy, so later changes to
        // that list are what it displays.
        adapter = new ContactSearchAdapter(this,searchResults,this);
        memberList = (ArrayList<ChatUser>) getIntent().getSerializableExtra(MEMBER_LIST_KEY);
    }

    private ContactSearchAdapter adapter;
    private com.ralvodor.chat.store.ChatUserTable chatUserManager;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == com.ralvodor.module.contact.R.id.tv_cancel) {
            // The cancel text leaves the screen like the back key. The clear button only empties
            // the field, which in turn clears results and hides the button.
            handleNotificationIntent();
        } else if (id == com.ralvodor.module.contact.R.id.btn_cancel) {
            searchEdit.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        // Back skips the default handling so the close animation can be suppressed too.
        handleNotificationIntent();
    }

    private void handleNotificationIntent() {
        this.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Filled only in showResults, on the main thread, which keeps it consistent with what the
     * adapter reads during layout.
     */
    private List<ChatUser> searchResults = new ArrayList<>();
    /**
     * Holds the latest query so the next keystroke can cancel it before starting another.
     */
    private Subscription searchSubscription;

    private void search(String key){
        // The adapter keyword is set before the query starts, so it already holds the new keyword
        // when the results arrive.
        if(key == null||chatUserManager == null) {
            return ;
        }
        adapter.setKeyword(key);
        loadSearchResults(key);
    }

    private void loadSearchResults(String key) {
        // Lookup runs off the main thread and results are delivered on the main thread; each
        // keystroke starts its own query and drops the previous one, so only the latest is shown.
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        // The map step runs on Schedulers.io(), so both the in-memory filter and the database
        // search stay off the UI thread.
        searchSubscription = Observable.just(key).map(new Func1<String, List<ChatUser>>() {
            @Override
            public List<ChatUser> call(String key) {
                return queryMatchingUsers(key);
            }

            public List<ChatUser> queryMatchingUsers(String key) {
                // An empty keyword returns no rows without filtering or querying, so clearing the
                // field clears the list.
                if (key.isEmpty()) {
                    return new ArrayList<ChatUser>();
                } else if (memberList != null) {
                    return filterContacts(key, memberList);
                } else {
                    return chatUserManager.searchUsers(key);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<ChatUser>>() {
            @Override
            public void onNext(List<ChatUser> contacts) {
                showResults(contacts);
            }

            @Override
            public void onError(Throwable e) {
            }

            // Replaces the shared list's contents and then re-sets the adapter, which makes the
            // ListView read the new rows.
            public void showResults(List<ChatUser> contacts) {
                searchResults.clear();
                searchResults.addAll(contacts);
                listView.setAdapter(adapter);
            }

            @Override
            public void onCompleted() {

            }
        });
    }


    /** Filter the chat members according to the keyword. */
    private List<ChatUser> filterContacts(String keyword, ArrayList<ChatUser> contacts) {
        // Matching is a case-sensitive substring test. For example, keyword "an" matches the name
        // "Dan" but not "Anna". Members with a null name are skipped.
        List<ChatUser> filteredContacts = new ArrayList<>();
        for (ChatUser contact : contacts) {
            String contactName = contact.getRemarkIfExits();
            if (contactName != null && contactName.contains(keyword)) {
                filteredContacts.add(contact);
            }
        }
        return filteredContacts;
    }


}
