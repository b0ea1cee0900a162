/*
 * Shows a list of ChatUser contacts in a RecyclerView inside a CusRelativeLayout that switches
 * between loading, empty and list states, with a QuickAlphabeticBar for jumping to letters.
 * Subclasses supply the data by overriding fetchContacts, and the base class only handles display.
 * onCreateView builds the views and then calls refresh, which shows the loading view and fetches
 * with update false. A successful result goes to showContacts, which fills the adapter and builds
 * a map from letter to first row; the scroll listener and the bar's listener both read that
 * adapter data. EventBus events trigger either a full refresh or a reload with update true.
 */
package com.ralvodor.module.contact.contacts.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.adapter.BaseListAdapter2;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.message.BlacklistUtils;
import com.ralvodor.event.EventBus;
import com.ralvodor.module.contact.R;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.base.SimpleRequestCallback;
import com.ralvodor.sharelibrary.event.contact.ContactsRefreshEvent;
import com.ralvodor.sharelibrary.event.contact.ContactsUpdateEvent;
import com.ralvodor.sharelibrary.toast.ChatNavigator;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.QuickAlphabeticBar;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class BaseContactsFragment extends Fragment {
    protected CusRelativeLayout container;
    protected RecyclerView recyclerView;
    protected ContactsAdapter adapter;
    /**
     * Package-private and null until createView runs, which is why both listeners check it before
     * use.
     */
    QuickAlphabeticBar alphabeticBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the onEvent methods receive events
        // from creation until destruction.
        EventBus.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // createView must run before refresh, because refresh and the load callbacks use the
        // container and adapter fields it assigns.
        View view = createView(inflater);
        refresh();
        return view;
    }

    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.bm_contact_fragment_list, null);
        container = (CusRelativeLayout) view.findViewById(R.id.container);
        alphabeticBar = (QuickAlphabeticBar) view.findViewById(R.id.fast_scroller);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Picks the bar letter from the scroll position: row 0 visible gives "A", the last
                // row visible gives "#", and otherwise the first character of the top row's sort
                // key is used as is, so a key "zhang" selects "z" without upper-casing.
                if (alphabeticBar != null && adapter != null) {
                    LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisiblePos = lm.findFirstVisibleItemPosition();
                    int lastVisiblePost = lm.findLastVisibleItemPosition();
                    ChatUser c = (ChatUser) adapter.getData().get(firstVisiblePos);
                    if (firstVisiblePos == 0) {
                        alphabeticBar.setSelectedLetter("A");
                    } else if (lastVisiblePost + 1 == adapter.getItemCount()) {
                        alphabeticBar.setSelectedLetter("#");
                    } else if (c != null) {
                        String sortKey = c.getSortKey();
                        if (!TextUtils.isEmpty(sortKey)) {
                            alphabeticBar.setSelectedLetter(sortKey.substring(0, 1));
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });

        // Starts empty; rows arrive only through showContacts.
        adapter = new ContactsAdapter(getContext());
        recyclerView.setAdapter(adapter);
        return view;
    }

    public void refresh() {
        // The loading view is hidden again in showContacts; on failure the code here leaves it to
        // the container's load callback.
        container.showLoadingView();
        loadContacts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    /**
     * Uses update false. On error it installs a load callback whose hasData reports whether the
     * adapter already holds rows, and whose retry runs refresh again.
     */
    public void loadContacts() {
        fetchContacts(false, new SimpleRequestCallback<List<ChatUser>>() {
            @Override
            public void onSuccess(List<ChatUser> t) {
                showContacts(t);
            }

            @Override
            public void onError(int code, String msg) {
                container.setLoadCallback(new CusRelativeLayout.LoadCallback() {
                    @Override
                    public boolean hasData() {
                        return !(adapter == null || adapter.getData() == null || adapter.getData().isEmpty());
                    }

                    @Override
                    public void onRetry() {
                        refresh();
                    }

                    @Override
                    public void onDataReady() {

                    }
                });
            }
        });
    }

    /**
     * Uses update true and, unlike refresh, does not show the loading view first; its retry
     * listener falls back to refresh, so a retry fetches with update false.
     */
    public void reloadContacts() {
        fetchContacts(true, new SimpleRequestCallback<List<ChatUser>>() {
            @Override
            public void onSuccess(List<ChatUser> t) {
                showContacts(t);
            }

            @Override
            public void onError(int code, String msg) {
                container.setRetryListener(new CusRelativeLayout.RetryListener() {
                    @Override
                    public void onRetry() {
                        refresh();
                    }
                });
            }
        });
    }

    /**
     * A refresh event re-runs the loading-view path; an update event below runs reloadContacts
     * instead.
     */
    public void onEvent(ContactsRefreshEvent evt) {
        refresh();
    }

    public void onEvent(ContactsUpdateEvent evt) {
        reloadContacts();
    }

    /**
     * Hook for subclasses, which must call onSuccess or onError on the callback; the base body
     * calls neither.
     */
    protected void fetchContacts(boolean update, RequestCallback<List<ChatUser>> callback) {
    }

    public CharSequence getTitle() {
        return "";
    }

    /**
     * Never returns null: if the adapter or its data is missing, a new empty list is returned.
     */
    public List<ChatUser> getContacts() {
        return adapter == null ? new ArrayList<ChatUser>() : adapter.getData() == null ? new ArrayList<ChatUser>() : adapter.getData();
    }

    protected String getEmptyHint() {
        return "";
    }

    /**
     * A null or empty result shows the empty hint and leaves the adapter's previous data
     * untouched; otherwise the list is shown, the data is set and the letter index is rebuilt from
     * the same list.
     */
    private void showContacts(List<ChatUser> t) {
        container.hideLoadingView();
        if (t == null || t.isEmpty()) {
            container.setEmptyText(getEmptyHint());
        } else if (adapter != null) {
            container.showListView();
            adapter.setData(t);
            buildLetterIndex(t);
        }
    }

    /**
     * Maps each sort letter to the index of its first contact, skipping contacts for which
     * isSecretary is true. For example, with rows 0 skipped, 1 "an", 2 "bo", 3 "ben", the map is
     * A→1 and B→2. Selecting a letter scrolls that row to the top with offset 0, and letters
     * missing from the map are ignored.
     */
    private void buildLetterIndex(final List<ChatUser> t) {
        if (alphabeticBar == null || t == null) {
            return;
        }
        final HashMap<String, Integer> letterPositions = new HashMap<>();
        for (int i = 0; i < t.size(); i++) {
            ChatUser contact = t.get(i);
            if (!BlacklistUtils.isSecretary(contact.getMemberid())) {
                String l = getSortLetter(contact.getSortKey());
                if (!letterPositions.containsKey(l)) {
                    letterPositions.put(l, i);
                }
            }
        }
        alphabeticBar.setLetterPositions(letterPositions);
        alphabeticBar.setListener(new QuickAlphabeticBar.OnLetterSelectedListener() {
            @Override
            public void onLetterSelected(@Nullable String letter) {
                if (recyclerView != null) {
                    Integer i = letterPositions.get(letter);
                    if (i != null) {
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Returns "#" for null or blank keys. Otherwise it takes the first non-space character and
     * returns it upper-cased if it is an ASCII letter, else "#". For example, " li" gives "L" and
     * "3x" gives "#".
     */
    private String getSortLetter(String ss) {
        String letter = "#";
        if (ss == null) {
            return letter;
        }
        if (ss.trim().length() == 0) {
            return letter;
        }
        ss = ss.trim().substring(0, 1);
        char c = ss.charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(String.valueOf(c)).matches()) {
            letter = String.valueOf(c).toUpperCase(Locale.CHINESE);
        }
        return letter;
    }

    /**
     * Binds each ChatUser row to the item layout, using ContactViewHolder to hold the views.
     */
    class ContactsAdapter extends BaseListAdapter2 {

        public ContactsAdapter(Context context) {
            super(context);
        }

        public ContactsAdapter(Context context, List<ChatUser> dataSource) {
            super(context, dataSource);
        }

        @Override
        public int getLayoutId() {
            return R.layout.bm_contact_layout_contacts_item;
        }

        @Override
        public RecyclerView.ViewHolder createHolder(View convertView, int viewType) {
            return newViewHolder(convertView, viewType);
        }

        @Override
        public void bindHolder(int pos, View convertView, RecyclerView.ViewHolder holder, Object dataItem) {
            bindContact(pos, convertView, (ContactViewHolder) holder, (ChatUser) dataItem);
        }

        public ContactViewHolder newViewHolder(View v, int pos) {
            return new ContactViewHolder(v);
        }

        /**
         * A row shows its letter header only when its letter differs from the previous row's and
         * the row itself is not an isSecretary contact. A previous isSecretary row counts as "",
         * so the row after it always gets a header. For rows "an" then "ai", the second row's
         * header is hidden.
         */
        public void bindContact(int pos, View convertView, final ContactViewHolder holder, final ChatUser contact) {
            String l = getSortLetter(contact.getSortKey());
            String pl = "";
            if (pos > 0) {
                ChatUser pc = (ChatUser) getData().get(pos - 1);
                if (BlacklistUtils.isSecretary(String.valueOf(pc.getMemberid()))) {
                    pl = "";
                } else {
                    pl = getSortLetter(pc.getSortKey());
                }
            }
            if (!pl.equals(l) && !BlacklistUtils.isSecretary(contact.getMemberid())) {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(l);
            } else {
                holder.alpha.setVisibility(View.GONE);
            }

            holder.text.setText(contact.getRemarkIfExits());
            ImageLoadHelper.displayImage(getContext(), contact.getPhoto(), holder.image);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // "checkinid" is read from the fragment's arguments on each click and passed
                    // on as is; getString gives null if the key was never put.
                    String checkinid = getArguments().getString("checkinid");
                    ChatNavigator.getInstance().getListener().openUserInfo(ContactsAdapter.this.getContext(), contact.getMemberid(), checkinid,
                            contact.getImid(), contact.getNick(), contact.getPhoto(), contact.getPhoneNum());
                }
            });
        }

        /**
         * Holds the image, name and letter-header views found once per inflated row.
         */
        class ContactViewHolder extends RecyclerView.ViewHolder {
            public RoundedCornerImageView image;
            public TextView text;
            public TextView alpha;

            public ContactViewHolder(View v) {
                super(v);
                text = (TextView) v.findViewById(R.id.text);
                alpha = (TextView) v.findViewById(R.id.alpha);
                image = (RoundedCornerImageView) v.findViewById(R.id.image);
            }
        }
    }
}
