/*
 * Lists the phone's contacts so the user can pick invitees, in one of three modes chosen from the
 * launching intent. When oper is 1 (also the default when the extra is missing), a tapped contact
 * is returned at once as the result. When isJoinClass is true, only the tapped contact's phone
 * number is returned. Otherwise taps toggle a multi-selection that the next button sends on to
 * InviteByContactAty. Loading starts in processBiz behind a progress dialog and ends in
 * ContactsLoadedCallback, which shows either the list or an error panel for missing permission or
 * an empty address book.
 */
package com.ralvodor.teacher.activity;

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

import com.ralvodor.bean.PhoneContactBean;
import com.ralvodor.event.CloseActivityEvent;
import com.ralvodor.event.CloseActyEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ContactAdapter;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.PhoneContactLoader;
import com.ralvodor.view.QuickAlphabeticBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InviteSelectAty extends FrameBaseActivity
{
    private RelativeLayout contactLayout, errorLayout;

    private ListView contactList;

    private Button rightBtn;

    private QuickAlphabeticBar quickBar;

    private TextView  titleText, positionText;
    
    private TextView errorText, errorTipText;
    
    private ImageView errorImage;

    View naviLeftBtn;

    private ContactAdapter contactAdapter;

    /**
     * Contacts the user has ticked in multi-select mode, in the order they were tapped; each one
     * here also has selected set to 1.
     */
    private List<PhoneContactBean> contacts , selectedContacts=new ArrayList<PhoneContactBean>();             //当前通讯录中的成员
    
    private Map<String, String> extraMap=null;

    private PhoneContactLoader contactLoader;

    private boolean  joinClassMode=false;  //是否处于加入班级模式中
    
    private int operation;//0:普通,1:选择结果
    
    private String kindergartenId, checkinId;

    /**
     * Contact passed in by the caller under ParentsContactBean; it is handed to the adapter so the
     * list can mark it and scroll to it.
     */
    private PhoneContactBean initialContact;
    
    @SuppressLint("ShowToast")
    @Override
    protected void loadLayout()
    {
        setContentView(R.layout.parents_invite_contact);
        // Defaults to false, so without the extra the screen is not in join-class mode.
        joinClassMode = getIntent().getBooleanExtra("isJoinClass",false);

        AppLogger.logDebug(currentPageName, "isJoinClass="+ joinClassMode);
    }

    @Override
    protected void findViewById()
    {
        RelativeLayout titleBar=(RelativeLayout)findViewById(R.id.rel_top);
        naviLeftBtn = titleBar.findViewById(R.id.navi_bar_leftbtn);
        
        rightBtn = (Button) titleBar.findViewById(R.id.right_btn);
        titleText = (TextView) titleBar.findViewById(R.id.title_bar_center_text);

        contactList = (ListView) findViewById(R.id.list_parent_contact);

        quickBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
        positionText = (TextView) findViewById(R.id.fast_position);
        
        contactLayout = (RelativeLayout) findViewById(R.id.rel_contact);
        errorLayout = (RelativeLayout) findViewById(R.id.rel_error);
        errorImage = (ImageView) findViewById(R.id.img_err);
        errorText = (TextView) findViewById(R.id.text_err);
        errorTipText = (TextView) findViewById(R.id.text_err_tip);

        // Registered here and unregistered in onDestroy; the two onEventMainThread handlers below
        // rely on this registration.
        EventBus.register(this);
    }
    
    @Override
    public void onClick(View v){
        switch (v.getId())
        {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.right_btn:
                // A tap with nothing selected is ignored; toggleContact also keeps the button
                // disabled in that case.
                if (selectedContacts.size()!=0)
                {
                    Intent intent = new Intent(this,InviteByContactAty.class);
                    // Passes the selection list itself, cast to Serializable, together with the
                    // caller's oper extra (-1 if it was absent) and the kindergarten and check-in
                    // ids read in processBiz.
                    intent.putExtra("selectList", (Serializable)selectedContacts);
                    intent.putExtra("oper", getIntent().getIntExtra("oper", -1));
                    intent.putExtra("kindergartenid",kindergartenId );
                    intent.putExtra("checkinid",checkinId);
                    ActivityLauncher.startActivity(this, intent);
                }
                break;
            case R.id.iv_select: //选择联系人
                // The tapped select icon carries its row's contact as the view tag.
                PhoneContactBean contact = (PhoneContactBean) v.getTag();
                toggleContact(contact);
                break;
        }
    }

    /**
     * Applies a contact tap according to the mode; pick-result mode is tested first, so it wins
     * when join-class mode is also on.
     */
    private void toggleContact(PhoneContactBean contact)
    {
        if(isPickResultMode()){
            // Result code 999 carries the whole contact, which the caller reads under
            // ParentsContactBean.
            setResult(999, new Intent().putExtra("ParentsContactBean", contact));
            finish();
        }else if(joinClassMode){
            Intent intent = new Intent();
            intent.putExtra("phone", contact.phoneNum);
            setResult(999, intent);
            finish();
        }else{
            // Flips the contact between 1 (selected) and 0 and keeps selectedContacts in step; for
            // example, tapping the same contact twice adds it and then removes it.
            if (contact.selected == 1)  //已选择，取消
            {
                contact.selected = 0;
                selectedContacts.remove(contact);
            }
            else    //选择
            {
                contact.selected =1;
                selectedContacts.add(contact);
            }
            contactAdapter.notifyDataSetChanged();
        }
        // In the two finishing modes the list stays empty, so this leaves the button disabled.
        rightBtn.setEnabled(selectedContacts.size() > 0);
    }

    @Override
    protected void setListener()
    {
        naviLeftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    @Override
    protected void processBiz()
    {
        // The next button stays hidden until contacts arrive and disabled until something is
        // selected.
        rightBtn.setVisibility(View.GONE);
        naviLeftBtn.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.btn_next);
        titleText.setText(R.string.inviteselect_title);
        rightBtn.setEnabled(false);
        // Defaults to 1, so a caller that omits oper gets pick-result mode.
        operation = getIntent().getIntExtra("oper", 1);
        kindergartenId = getIntent().getStringExtra("kindergartenid");
        checkinId = getIntent().getStringExtra("checkinid");
        initialContact = (PhoneContactBean) getIntent().getSerializableExtra("ParentsContactBean");
        // Dismissed at the end of onContactsLoaded in every branch.
        DialogUtil.showProgressDialog(this, getString(R.string.loading));
        contactLoader = PhoneContactLoader.getInstance(this);
        // The callback is set before loadContacts so that the loaded list reaches this activity.
        contactLoader.setCallback(new ContactsLoadedCallback());
        contactLoader.loadContacts();
    }

    @Override
    public void refresh(Object... param)
    {
    }
    
    private boolean hasContactPermission()
    {
        return ConfigUtil.hasPermission(this, Manifest.permission.READ_CONTACTS);
    }

    /**
     * Receives the loaded list and chooses one of three screens: the contact list, an
     * empty-contacts panel or a no-permission panel.
     */
    private class ContactsLoadedCallback implements PhoneContactLoader.ContactsCallback
    {
        @Override
        public void onContactsLoaded(List contacts)
        {
            // Permission is checked before size, so without READ_CONTACTS the no-access panel
            // shows whatever the list holds.
            if(hasContactPermission()){
                if(contacts.size()>0){
                    // The next button only serves multi-select, so it stays hidden in the two
                    // modes that finish on the first tap.
                    if(joinClassMode || isPickResultMode()){
                        rightBtn.setVisibility(View.GONE);
                    }else{
                        rightBtn.setVisibility(View.VISIBLE);
                    }
                    contactLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    showContacts(contacts);
                }else{
                    contactLayout.setVisibility(View.GONE);
                    rightBtn.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorImage.setImageResource(R.drawable.contact_no_people);
                    errorText.setText(getString(R.string.err_contact_empty));
                    errorTipText.setText(getString(R.string.err_contact_tip2));
                }
            }else{
                contactLayout.setVisibility(View.GONE);
                rightBtn.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorImage.setImageResource(R.drawable.contact_no_access);
                errorText.setText(getString(R.string.err_contact_limit));
                errorTipText.setText(getString(R.string.err_contact_tip1));
            }
            DialogUtil.dismissProgressDialog();
        }
    }

    /**
     * Builds a new adapter over the loaded list, links the letter bar to scrolling, and then jumps
     * to the initially selected contact.
     */
    private void showContacts(List<PhoneContactBean> contacts)
    {
        contactAdapter=new ContactAdapter(this, contacts,quickBar,
                joinClassMode,contactList,positionText);
        contactAdapter.setSelectedContact(initialContact);
        contactList.setAdapter(contactAdapter);
        contactAdapter.notifyDataSetChanged();

        quickBar.setVisibility(View.VISIBLE);
        contactList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                PhoneContactBean contact =  (PhoneContactBean) view.getItemAtPosition(firstVisibleItem);
                // Highlights a letter for the top visible row: index 0 gives "#", a last page
                // gives "z", and otherwise the first character of the row's sortKey is used. For
                // example, firstVisibleItem 40, visibleItemCount 10 and totalItemCount 50 give
                // "z". The index-0 test comes first, so a list that fits on one screen shows "#".
                if(firstVisibleItem==0){
                    quickBar.selectLetter("#");
                }else if(firstVisibleItem+visibleItemCount==totalItemCount){
                    quickBar.selectLetter("z");
                }else if (contact != null && contact.sortKey!=null && contact.sortKey.length()>0) {
                    quickBar.selectLetter(contact.sortKey.substring(0, 1));
                }
            }
        });
        // Waits 200 ms before scrolling to the adapter's selected position; a negative position
        // means there is none and leaves the list at the top.
        contactList.postDelayed(new Runnable() {
            @Override
            public void run() {
                int selected = contactAdapter.getSelectedPosition();
                if(selected>=0){
                    contactList.setSelection(selected);
                }
            }
        }, 200);
    }
    
    private boolean isPickResultMode(){
        return operation == 1;
    }
    
    public void onEventMainThread(CloseActyEvent event)
    {
        finish();
    }

    public void onEventMainThread(CloseActivityEvent event)
    {
        // Closes only when the event names this class, and passes the event's result code back to
        // the caller.
        if (getClass().getSimpleName().equals(event.simpleName)) {
            setResult(event.resultCode);
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.unregister(this);
    }
}
