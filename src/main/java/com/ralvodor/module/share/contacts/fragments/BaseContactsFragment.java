/*
 * Shows one contact list in a RecyclerView with a letter index bar, and shares a link from the
 * fragment arguments with a contact the user taps. Subclasses supply the data by overriding
 * loadData. reload passes false and runs when the view is created or a ReloadContactsEvent
 * arrives; refreshContacts passes true and runs on a RefreshContactsEvent. A successful load goes
 * through showContacts, which fills the adapter and maps each letter to its first row for the
 * index bar. The row headers use the same toSortLetter rule. The fragment is on the EventBus from
 * onCreate until onDestroy.
 */
package com.ralvodor.module.share.contacts.fragments;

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
import com.ralvodor.chat.message.MessageSender;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.EventBus;
import com.lantemex.ImageLoadHelper;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.base.SimpleRequestCallback;
import com.ralvodor.sharelibrary.model.ShareError;
import com.ralvodor.sharelibrary.model.event.RefreshContactsEvent;
import com.ralvodor.sharelibrary.model.event.ReloadContactsEvent;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.QuickAlphabeticBar;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.sharelibrary.view.dialog.ShareConfirmDialog;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class BaseContactsFragment extends Fragment {
    protected RecyclerView recyclerView;
    protected CusRelativeLayout container;
    QuickAlphabeticBar alphabetBar;
    /**
     * Created in createContentView. It holds ChatUser rows and is the source for getContacts, the
     * scroll handler and the row headers.
     */
    protected ContactsAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // createContentView must run first, because reload calls showLoadingView on container,
        // which it sets.
        View view = createContentView(inflater);
        reload();
        return view;
    }

    protected View createContentView(LayoutInflater inflater) {
        View listContentView = inflater.inflate(R.layout.bm_contact_fragment_list, null);
        this.container = (CusRelativeLayout) listContentView.findViewById(com.ralvodor.wallet.R.id.container);
        this.alphabetBar = (QuickAlphabeticBar) listContentView.findViewById(R.id.fast_scroller);

        this.recyclerView = (RecyclerView) listContentView.findViewById(com.ralvodor.wallet.R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // adapter is assigned only after this listener is added, hence the null check.
                if (null != alphabetBar && null != adapter) {
                    final LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();

                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                    ChatUser user = (ChatUser) adapter.getData().get(firstVisibleItemPosition);
                    // The top of the list selects "A" and reaching the last row selects "#",
                    // whatever those rows hold. Otherwise the first character of the top row's
                    // sort key is used as is, without toSortLetter's upper-casing or "#" mapping.
                    // For example, sort key "wang" selects "w".
                    if (firstVisibleItemPosition == 0) {
                        alphabetBar.setSelectedLetter("A");
                    } else if (lastVisibleItemPosition + 1 == adapter.getItemCount()) {
                        alphabetBar.setSelectedLetter("#");
                    } else if (null != user) {
                        String sortKey = user.getSortKey();
                        if (!TextUtils.isEmpty(sortKey)) {
                            alphabetBar.setSelectedLetter(sortKey.substring(0, 1));
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });
        // The adapter field is set in the same expression that attaches it to the list.
        recyclerView.setAdapter(this.adapter = new ContactsAdapter(getContext()));
        return listContentView;
    }

    /**
     * 加载「刷新」
     */
    public void reload() {
        // The loading view goes up first; showContacts hides it after a successful load.
        container.showLoadingView();
        loadContacts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    /**
     * Loads with isRefresh false. On error it only installs a LoadCallback on container. Its
     * hasData reports whether rows are already shown, and its onRetry starts a full reload.
     */
    public void loadContacts() {
        loadData(false, new SimpleRequestCallback<List<ChatUser>>() {
            @Override
            public void onSuccess(List<ChatUser> contacts) {
                showContacts(contacts);
            }

            @Override
            public void onError(int code, String message) {
                container.setLoadCallback(new CusRelativeLayout.LoadCallback() {
                    @Override
                    public boolean hasData() {
                        return null != adapter && null != adapter.getData() && !adapter.getData().isEmpty();
                    }

                    @Override
                    public void onRetry() {
                        reload();
                    }

                    @Override
                    public void onDataReady() {
                    }
                });
            }
        });
    }

    /**
     * Loads with isRefresh true and shows no loading view. On error it installs only a retry
     * listener that runs reload; the current rows stay as they are.
     */
    public void refreshContacts() {
        loadData(true, new SimpleRequestCallback<List<ChatUser>>() {
            @Override
            public void onSuccess(List<ChatUser> contacts) {
                showContacts(contacts);
            }

            @Override
            public void onError(int code, String message) {
                container.setRetryListener(new CusRelativeLayout.RetryListener() {
                    @Override
                    public void onRetry() {
                        reload();
                    }
                });
            }
        });
    }

    public void onEvent(ReloadContactsEvent e) {
        reload();
    }

    public void onEvent(RefreshContactsEvent e) {
        refreshContacts();
    }


    /**
     * Section label; the base returns an empty string and subclasses return their own text.
     */
    public CharSequence getSectionTitle() {
        return "";
    }

    /**
     * Never returns null: a new empty list stands in when there is no adapter or no data.
     */
    public List<ChatUser> getContacts() {
        if (adapter == null) {
            return new ArrayList<>();
        }
        return adapter.getData() == null ? new ArrayList<ChatUser>() : adapter.getData();
    }

    /**
     * Hook for subclasses, which must end in callback.onSuccess or onError. The base version does
     * nothing, so without an override showContacts and the error paths are never reached.
     */
    protected void loadData(boolean isRefresh, RequestCallback<List<ChatUser>> callback) {

    }

    protected String getEmptyText() {
        return "";
    }

    private void showContacts(List<ChatUser> contacts) {
        container.hideLoadingView();
        // A null or empty list shows getEmptyText() and leaves the adapter's previous rows
        // untouched.
        if (contacts == null || contacts.isEmpty()) {
            container.setEmptyText(getEmptyText());
        } else {
            if (null != adapter) {
                container.showListView();
                adapter.setData(contacts);
                buildAlphabetIndex(contacts);
            }
        }
    }

    /**
     * Rows where BlacklistUtils.isSecretary holds for the member id are skipped. Example: sort
     * keys ["amy", "andy", "bob", "9x"] at rows 1 to 4, after a secretary at row 0, give A→1, B→3
     * and #→4. The map and listener are rebuilt for every new list, so positions always match the
     * rows just set.
     */
    private void buildAlphabetIndex(List<ChatUser> contacts) {
        if (this.alphabetBar != null && contacts != null) {
            final HashMap<String, Integer> letterPositions = new HashMap<>();
            for (int i = 0; i < contacts.size(); i++) {
                ChatUser contact = contacts.get(i);
                if (!BlacklistUtils.isSecretary(contact.getMemberid())) {
                    String key = this.toSortLetter(contact.getSortKey());
                    // Keeps the first occurrence only; later rows with the same letter do not move
                    // the scroll target.
                    if (!letterPositions.containsKey(key)) {
                        letterPositions.put(key, i);
                    }
                }
            }
            this.alphabetBar.setLetterPositions(letterPositions);
            this.alphabetBar.setListener(new QuickAlphabeticBar.OnLetterSelectedListener() {
                @Override
                public void onLetterSelected(String key) {
                    if (recyclerView != null) {
                        Integer position = letterPositions.get(key);
                        // Letters with no contact have no entry, so selecting them does nothing.
                        if (position != null) {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            layoutManager.scrollToPositionWithOffset(position, 0);
                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }


    /**
     * Example: " bob" gives "B", while "9x", null or "  " give "#". Only an ASCII letter in the
     * first trimmed position yields a letter; anything else, including non-Latin characters,
     * becomes "#".
     */
    private String toSortLetter(String key) {
        String letter = "#";
        if (key == null) {
            return letter;
        }
        if (key.trim().length() == 0) {
            return letter;
        }
        char firstChar = key.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(firstChar + "").matches()) {
            letter = (firstChar + "").toUpperCase(Locale.CHINESE);
        }
        return letter;
    }

    /**
     * Adapter over ChatUser rows. Each row shows an optional letter header, the display name and
     * the avatar, and starts a share when tapped.
     */
    class ContactsAdapter extends BaseListAdapter2 {

        public ContactsAdapter(Context context) {
            super(context);
        }

        public ContactsAdapter(Context context, List<ChatUser> jsonObjects) {
            super(context, jsonObjects);
        }

        @Override
        public int getLayoutId() {
            return R.layout.bm_contact_layout_contacts_item;
        }

        @Override
        public RecyclerView.ViewHolder createHolder(View itemView, int viewType) {
            return buildViewHolder(itemView, viewType);
        }

        public ContactViewHolder buildViewHolder(View itemView, int viewType) {
            return new ContactViewHolder(itemView);
        }

        @Override
        public void bindHolder(int position, View convertView, RecyclerView.ViewHolder viewHolder, Object obj) {
            ChatUser contact = (ChatUser) obj;
            ContactViewHolder holder = (ContactViewHolder) viewHolder;
            this.bindContact(position, convertView, holder, contact);

        }

        public void bindContact(int position, View itemView, ContactViewHolder holder, final ChatUser user) {
            // A header appears only on the first non-secretary row of each letter. When the
            // previous row is a secretary, lastLetter stays "", so the next row always gets a
            // header. Example: rows [secretary, amy, andy, bob] show no header, "A", none, then
            // "B".
            String letter = toSortLetter(user.getSortKey());
            String lastLetter = "";
            if (position > 0) {
                ChatUser lastContact = (ChatUser) getData().get(position - 1);
                if (!BlacklistUtils.isSecretary(String.valueOf(lastContact.getMemberid()))) {
                    lastLetter = toSortLetter(lastContact.getSortKey());
                }
            }
            if (!lastLetter.equals(letter) && !BlacklistUtils.isSecretary(user.getMemberid())) {
                holder.alphaView.setVisibility(View.VISIBLE);
                holder.alphaView.setText(letter);
            } else {
                holder.alphaView.setVisibility(View.GONE);
            }
            holder.nameView.setText(user.getRemarkIfExits());
            ImageLoadHelper.displayImage(this.getContext(), user.getPhoto(), holder.avatarView);
            // A new listener is set on every bind because rows are recycled, and a tap must share
            // with the user bound last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareContact(user);
                }
            });
        }

        /**
         * 发送分享
         */
        private void shareContact(final ChatUser user) {
            // There is no null check here: the arguments must hold a AppConstants.EXTRA_SHARE_DATA HashMap.
            // title, content and the link are required, and image may be empty.
            Bundle arguments = BaseContactsFragment.this.getArguments();
            HashMap data = (HashMap) arguments.getSerializable(AppConstants.EXTRA_SHARE_DATA);
            String text = (String) data.get("title");
            String desc = (String) data.get("content");
            String imageUrl = (String) data.get("image");
            String url = (String) data.get(AppConstants.KEY_LINK);
            if (TextUtils.isEmpty(text) || TextUtils.isEmpty(desc) || TextUtils.isEmpty(url)) {
                return;
            }

            // The dialog listener captures these final copies of the share fields.
            final String finalText = text;
            final String finalDesc = desc;
            final String finalImageUrl = imageUrl;
            final String finalUrl = url;
            // The dialog shows the share title with the contact's photo and nick; nothing is sent
            // until onConfirm.
            new ShareConfirmDialog.Builder(BaseContactsFragment.this.getActivity()).setTitle(text)
                    .setAvatar(user.getPhoto()).setName(user.getNick())
                    .setListener(new ShareConfirmDialog.OnShareListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm(String message) {
                            // The link goes first, then the typed message only when it is
                            // non-empty, both to the contact's IM id. The toast and the ShareError
                            // post follow right after, with no result from these sends checked.
                            MessageSender.sendLinkMessage(user.getImid(), finalText, finalDesc, finalImageUrl, finalUrl);
                            if (!TextUtils.isEmpty(message)) {
                                MessageSender.sendTextMessage(user.getImid(), message);
                            }
                            ToastUtils.showToastRes(ContactsAdapter.this.getContext(), com.ralvodor.wallet.R.string.share_success);
                            EventBus.post(new ShareError());
                        }
                    }).build().show();
        }

        /**
         * Holds the name, letter header and avatar views of one row, looked up by ids from two
         * different R classes.
         */
        class ContactViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView alphaView;
            public RoundedCornerImageView avatarView;

            public ContactViewHolder(View itemView) {
                super(itemView);
                this.nameView = (TextView) itemView.findViewById(com.ralvodor.wallet.R.id.text);
                this.alphaView = (TextView) itemView.findViewById(R.id.alpha);
                this.avatarView = (RoundedCornerImageView) itemView.findViewById(com.ralvodor.wallet.R.id.image);
            }
        }
    }

}
