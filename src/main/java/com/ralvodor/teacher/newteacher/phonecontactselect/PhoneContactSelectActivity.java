/*
 * Lets the user pick one phone contact and returns it to the caller. processBiz sets up the title
 * bar and asks PhoneContactLoader for contacts. The load callback checks the contacts permission,
 * then either shows an error layout or copies the contacts into this screen's list and builds a
 * ContactListAdapter over it. Taps on a row's select icon reach onClick through the adapter, mark
 * exactly that contact as selected and redraw. The commit button returns the selected contact as a
 * ContactSelectedBean under SELECTED_CONTACT with RESULT_OK.
 */
package com.ralvodor.teacher.newteacher.phonecontactselect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.PhoneContactBean;
import com.ralvodor.sharelibrary.bean.ContactSelectedBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.PhoneContactLoader;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactSelectActivity extends FrameBaseActivity {

    private View navLeftButton;
    private TextView titleView;
    private Button commitButton;
    private ListView contactList;
    private QuickAlphabeticBar alphabetBar;
    private TextView positionView;

    private RelativeLayout contactLayout;
    private RelativeLayout errorLayout;
    private ImageView errorImage;
    private TextView errorText;
    private TextView errorTipText;

    private PhoneContactLoader contactLoader;
    /**
     * This same list instance is given to the adapter, so selection flags changed here appear in
     * the list without copying.
     */
    private List<PhoneContactBean> contacts = new ArrayList<PhoneContactBean>();
    private ContactListAdapter contactAdapter;

    @SuppressLint("ShowToast")
    @Override
    protected void loadLayout() {
        setContentView(R.layout.parents_invite_contact);
    }

    @Override
    protected void findViewById() {
        RelativeLayout rel_top = (RelativeLayout) findViewById(R.id.rel_top);
        navLeftButton = rel_top.findViewById(R.id.navi_bar_leftbtn);
        titleView = (TextView) rel_top.findViewById(R.id.title_bar_center_text);
        contactList = (ListView) findViewById(R.id.list_parent_contact);
        alphabetBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
        positionView = (TextView) findViewById(R.id.fast_position);
        contactLayout = (RelativeLayout) findViewById(R.id.rel_contact);
        errorLayout = (RelativeLayout) findViewById(R.id.rel_error);
        errorImage = (ImageView) findViewById(R.id.img_err);
        errorText = (TextView) findViewById(R.id.text_err);
        errorTipText = (TextView) findViewById(R.id.text_err_tip);
        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.btn_commit:
                PhoneContactBean contact = getSelectedContact();
                if (contact != null) {
                    ContactSelectedBean selectedContact = new ContactSelectedBean();
                    selectedContact.mobileNumber = contact.getPhoneNum();
                    selectedContact.name = contact.getDisplayName();

                    Intent intent = new Intent();
                    intent.putExtra("SELECTED_CONTACT", selectedContact);
                    setResult(RESULT_OK, intent);

                    finish();
                } else {
                    ToastUtils.showCenterToast(this, "请选择联系人");
                }
                break;
            // The tag is the PhoneContactBean the adapter stored on the icon. Comparing by
            // reference works because the adapter was built over this same list, and every other
            // contact is cleared, so at most one stays selected.
            case R.id.iv_select:
                PhoneContactBean item = (PhoneContactBean) v.getTag();
                for (PhoneContactBean bean : contacts) {
                    if (bean == item)
                        bean.selected = 1;
                    else
                        bean.selected = 0;
                }
                contactAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Returns the first contact flagged 1, or null when none is; the single-select rule in onClick
     * keeps at most one flagged.
     */
    private PhoneContactBean getSelectedContact() {
        for (PhoneContactBean bean : contacts) {
            if (bean.selected == 1) {
                return bean;
            }
        }
        return null;
    }

    @Override
    protected void setListener() {
        // Only the back and commit buttons are wired here; the per-row select icons get this
        // activity as their listener from the adapter.
        navLeftButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // 左上角返回按钮
        navLeftButton.setVisibility(View.VISIBLE);
        ViewHelper.from(navLeftButton).setVisibility(R.id.text_left, View.GONE).setText(R.id.text_back, (CharSequence) "").setVisibility(R.id.text_back,
                View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("选择手机联系人");

        contactLoader = PhoneContactLoader.getInstance(this);
        contactLoader.setCallback(new ContactsLoadListener());
        // Results arrive later through ContactsLoadListener, not as a return value.
        contactLoader.loadContacts();
    }

    private class ContactsLoadListener implements PhoneContactLoader.ContactsCallback {

        @Override
        public void onContactsLoaded(List contacts) {
            // Permission is checked before the list size, so without READ_CONTACTS the no-access
            // layout shows even if contacts were returned. With permission, an empty list shows
            // the no-contacts layout and hides the commit button.
            if (hasContactsPermission()) {
                if (contacts.size() > 0) {
                    contactLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    commitButton.setVisibility(View.VISIBLE);

                    showContacts(contacts);
                } else {
                    contactLayout.setVisibility(View.GONE);
                    commitButton.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorImage.setImageResource(R.drawable.contact_no_people);
                    errorText.setText(getString(R.string.err_contact_empty));
                    errorTipText.setText(getString(R.string.err_contact_tip2));
                }
            } else {
                contactLayout.setVisibility(View.GONE);
                commitButton.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorImage.setImageResource(R.drawable.contact_no_access);
                errorText.setText(getString(R.string.err_contact_limit));
                errorTipText.setText(getString(R.string.err_contact_tip1));
            }
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    private void showContacts(List<PhoneContactBean> contacts) {
        // Clearing and refilling keeps this.contacts the same object the click handler searches,
        // and a fresh adapter is built each time so its letter index matches the new list.
        this.contacts.clear();
        this.contacts.addAll(contacts);

        contactAdapter = new ContactListAdapter(this, this.contacts, alphabetBar, contactList, positionView);
        contactList.setAdapter(contactAdapter);
        contactAdapter.notifyDataSetChanged();
        alphabetBar.setVisibility(View.VISIBLE);
        contactList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                PhoneContactBean item = (PhoneContactBean) view.getItemAtPosition(firstVisibleItem);
                // At the top the bar highlights "#" and at the bottom it receives a separate
                // value. Otherwise it highlights the first character of the first visible
                // contact's raw sortKey, not the upper-cased key the adapter uses for sections.
                if (firstVisibleItem == 0) {
                    alphabetBar.selectLetter("#");
                } else if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    alphabetBar.selectLetter("");
                } else {
                    if (item != null && item.sortKey != null && item.sortKey.length() > 0) {
                        alphabetBar.selectLetter(item.sortKey.substring(0, 1));
                    }
                }
            }
        });
    }

    /**
     * Asks ConfigUtil whether READ_CONTACTS is granted; it is called from the load callback, after
     * loading rather than before.
     */
    private boolean hasContactsPermission() {
        return ConfigUtil.hasPermission(this, Manifest.permission.READ_CONTACTS);
    }
}
