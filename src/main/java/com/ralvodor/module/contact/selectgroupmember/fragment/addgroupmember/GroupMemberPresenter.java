/*
 * Loads kindergarten nodes and chat contacts through the injected model and keeps them as two
 * lists. Each time either list changes, it pushes one combined list, groups first and then
 * contacts, to the view. start fires both fetches, and their callbacks land in setGroups and
 * setContacts. Each of these clones both lists, passes part of them through the activity's
 * selection comparison and calls view.onTreeLoaded. Tree nodes get this presenter as their
 * listener, so taps on kindergarten or class entries come back here and are forwarded to
 * SelectGroupMemberActivity for navigation.
 */
package com.ralvodor.module.contact.selectgroupmember.fragment.addgroupmember;

import android.content.Context;
import android.view.View;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.message.BlacklistUtils;
import com.ralvodor.homepage.contacts.ContactsContract2;
import com.ralvodor.homepage.contacts.bean.ContactsParentBean;
import com.ralvodor.homepage.contacts.bean.ContactsParseBean;
import com.ralvodor.homepage.contacts.item.ActionItem;
import com.ralvodor.homepage.contacts.item.KindergartenItem;
import com.ralvodor.homepage.contacts.item.TitleItem;
import com.ralvodor.homepage.contacts.item.parent.ContactGroupNode;
import com.ralvodor.module.contact.selectgroupmember.SelectGroupMemberActivity;
import com.ralvodor.module.contact.selectgroupmember.SelectGroupMemberContact;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;
import com.ralvodor.util.ClickUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人数据处理对象
 */

public class GroupMemberPresenter implements ContactsContract2.Presenter, AddMemberContract.Presenter {

    /**
     * Cast to SelectGroupMemberActivity for filtering and navigation, so any other Context fails
     * with ClassCastException.
     */
    private Context context;
    private AddMemberContract.ViewCallback view;
    private SelectGroupMemberContact.Model model;

    /**
     * Both lists start empty, so a merge done before one fetch returns shows nothing for that
     * side. They must stay ArrayLists, because the merge methods cast them in order to clone them.
     */
    List<TreeItem> contacts = new ArrayList<>();
    List<TreeItem> groups = new ArrayList<>();

    /**
     * Stays 0 until setArguments runs, and 0 would keep only kindergarten 0; -1 means no filter.
     */
    private int kindergartenId;

    public GroupMemberPresenter(Context context, AddMemberContract.ViewCallback view, SelectGroupMemberContact.Model model) {
        this.context = context;
        this.view = view;
        this.model = model;
    }

    @Override
    public void start() {
        // Both requests are asynchronous, so groups and contacts may arrive in either order. Each
        // setter merges with whatever the other list holds at that moment, so the view gets a
        // partial list first and the full list second.
        loadKindergartens();
        loadChatUsers();
    }

    @Override
    public void setContacts(List<TreeItem> contacts) {
        // A null argument keeps the current contacts and only redraws.
        this.contacts = contacts == null ? this.contacts : contacts;
        // Shallow clones let the combined list be built without appending into the stored fields;
        // here only the contacts copy goes through the selection comparison.
        ArrayList<TreeItem> groups = (ArrayList<TreeItem>) ((ArrayList<TreeItem>) this.groups).clone();
        ArrayList<TreeItem> contacts1 = (ArrayList<TreeItem>) ((ArrayList<TreeItem>) this.contacts).clone();
        groups.addAll(filterSelected(contacts1));
        view.onTreeLoaded(groups);
    }

    @Override
    public void setGroups(List<TreeItem> groups) {
        // A null argument keeps the current groups and only redraws.
        this.groups = groups == null ? this.groups : groups;
        ArrayList<TreeItem> groups1 = (ArrayList<TreeItem>) ((ArrayList<TreeItem>) this.groups).clone();
        ArrayList<TreeItem> contacts = (ArrayList<TreeItem>) ((ArrayList<TreeItem>) this.contacts).clone();
        // Here the groups copy goes through the selection comparison, and the contacts copy is
        // appended after it.
        filterSelected(groups1).addAll(contacts);
        view.onTreeLoaded(groups1);
    }

    @Override
    public void mergeAndShow() {
        // Used after a selection changes: both copies are compared with the activity's selection,
        // and the compared contacts are appended after the compared groups.
        ArrayList<TreeItem> groups = (ArrayList<TreeItem>) ((ArrayList<TreeItem>) this.groups).clone();
        ArrayList<TreeItem> contacts = (ArrayList<TreeItem>) ((ArrayList<TreeItem>) this.contacts).clone();
        filterSelected(groups).addAll(filterSelected(contacts));
        view.onTreeLoaded(groups);
    }

    private List<TreeItem> filterSelected(ArrayList<TreeItem> items) {
        // Delegates to the activity, passing it the cloned list; callers extend or show the list
        // that comes back.
        return ((SelectGroupMemberActivity) context).compareSelectedContactsItem(items);
    }

    @Override
    public void setArguments(Object... objects) {
        // objects[0] must be an Integer, which is unboxed here; an empty array throws
        // ArrayIndexOutOfBoundsException. The fragment passes its kindergarten id argument, which
        // defaults to -1.
        this.kindergartenId = (int) objects[0];
    }

    /**
     * The ContactsContract2 callbacks with empty bodies have no effect on this screen; the
     * navigation callbacks below forward to the activity.
     */
    @Override
    public void onFindPeopleClick() {

    }

    @Override
    public void onAddContactClick() {

    }

    @Override
    public void openGroupChatList() {

    }

    @Override
    public void openNotifications() {

    }

    @Override
    public void openServiceAccounts() {

    }

    @Override
    public void onFooterClick() {

    }

    @Override
    public void onHeaderClick() {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public void openKindergartenManagement(ContactsParseBean.KindergartensBean kindergartensBean) {

    }

    /**
     * Opens the employee picker for the tapped kindergarten's id.
     */
    @Override
    public void openEmployeeList(ContactsParseBean.KindergartensBean kindergartensBean) {
        ((SelectGroupMemberActivity) context).gotoSelectEmployeeMemberFragment(kindergartensBean.kindergartenid);
    }

    /**
     * Opens the class list for that kindergarten, passing its id and name.
     */
    @Override
    public void openClassList(ContactsParseBean.KindergartensBean kindergartensBean) {
        ((SelectGroupMemberActivity) context).gotoSelectGroupClassFragment(kindergartensBean.kindergartenid, kindergartensBean.kindergartenname);
    }

    /**
     * Overload for ContactsParseBean data: opens the member picker of the chosen class, identified
     * by kindergarten and check-in ids plus their names.
     */
    @Override
    public void onParentClassSelected(ContactsParseBean.KindergartensBean kindergartensBean, ContactsParseBean.CheckinsBean checkinsBean) {
        ((SelectGroupMemberActivity) context).gotoSelectClassMemberFragment(kindergartensBean.kindergartenid, kindergartensBean.kindergartenname, checkinsBean.checkinid, checkinsBean.classname);
    }

    @Override
    public void openCreateKindergarten() {

    }

    @Override
    public void openUserInfo(long l, String schoolName) {

    }

    @Override
    public void showPopupMenu2(View v) {

    }

    /**
     * The same navigation for nodes built from ContactsParentBean data, which is what
     * ContactGroupNode carries.
     */
    @Override
    public void onParentClassSelected(ContactsParentBean.KindergartensBean kindergartensBean, ContactsParentBean.KindergartensBean.CheckinsBean checkinsBean) {
        ((SelectGroupMemberActivity) context).gotoSelectClassMemberFragment(kindergartensBean.kindergartenid, kindergartensBean.kindergartenname, checkinsBean.checkinid, checkinsBean.classname);
    }

    @Override
    public void onGroupMemberSelected(SelectGroupMemberViewBean memberViewBean) {
        ((SelectGroupMemberActivity) context).notifySelectedMember(memberViewBean);
        mergeAndShow();
    }

    @Override
    public void loadChatUsers() {
        // With no model nothing is fetched, and the contacts stay as they are.
        if (model != null) {
            model.fetchContactList(new RequestCallback<List<ChatUser>>() {
                @Override
                public void onSuccess(List<ChatUser> chatUsers) {
                    // An empty or null result leaves the previous contacts in place. onError and
                    // onProgress are ignored, so a failed fetch shows no contacts section.
                    if (!ClickUtil.isEmpty(chatUsers)) {
                        List<TreeItem> items = new ArrayList<>();
                        // A title row heads the contacts section, after the kindergarten nodes.
                        items.add(new TitleItem("示例联系人"));
                        for (int i = 0; i < chatUsers.size(); i++) {
                            ChatUser chatUser = chatUsers.get(i);
                            // Users that BlacklistUtils flags as secretary are left out.
                            if (!BlacklistUtils.isSecretary(chatUser.getMemberid())) { // 取消小秘书入口
                                final ActionItem item = new ActionItem(chatUser.getNick());
                                // The row's title holds the member id, subtitle the IM id, tag the
                                // photo and remark the nickname.
                                item.title = chatUser.getMemberid();
                                item.subtitle = chatUser.getImid();
                                item.tag = chatUser.getPhoto();
                                item.remark = chatUser.getNick();
                                // The divider shows for every user except index 0 of the fetched
                                // list. A tap reports the row to the view, which records it and
                                // redraws.
                                item.setImageUrl(chatUser.getPhoto()).setCheckVisible(true).setShowLine(i != 0).setClickListener(new TreeItem.ItemClickListener() {
                                    @Override
                                    public void onClick() {
                                        // item is final so that the anonymous listener can capture
                                        // it.
                                        view.onContactSelected(item);
                                    }
                                });
                                items.add(item);
                            }
                        }
                        setContacts(items);
                    }
                }

                @Override
                public void onError(int code, String msg) {

                }

                @Override
                public void onProgress(float progress) {

                }
            });
        }
    }

    @Override
    public void loadKindergartens() {
        if (model != null) {
            model.fetchKindergartenList(true, new RequestCallback<List>() {
                @Override
                public void onSuccess(List items) {
                    // A null or empty result keeps the current groups.
                    if (items == null || items.isEmpty()) return;
                    List<TreeItem> treeItems = new ArrayList<>();
                    // kindergartenId of -1 keeps every kindergarten
                    for (Object item : items) {
                        if (item instanceof KindergartenItem) {
                            ((KindergartenItem) item).setListener(GroupMemberPresenter.this);
                            if (kindergartenId == -1) {
                                treeItems.add((TreeItem) item);
                            } else {
                                // Example: with kindergartenId 7, only nodes whose bean
                                // kindergartenid is 7 are kept. The data must be a
                                // ContactsParseBean.KindergartensBean, or the cast fails.
                                ContactsParseBean.KindergartensBean kindergartensBean = (ContactsParseBean.KindergartensBean) ((KindergartenItem) item).getData();
                                if (kindergartensBean.kindergartenid == kindergartenId) {
                                    treeItems.add((TreeItem) item);
                                }
                            }
                        } else if (item instanceof ContactGroupNode) {
                            ((ContactGroupNode) item).setListener(GroupMemberPresenter.this);
                            if (kindergartenId == -1) {
                                treeItems.add((TreeItem) item);
                            } else {
                                ContactsParentBean.KindergartensBean kindergartensBean = (ContactsParentBean.KindergartensBean) ((ContactGroupNode) item).getData();
                                if (kindergartensBean.kindergartenid == kindergartenId) {
                                    treeItems.add((TreeItem) item);
                                }
                            }
                        } else {
                            // Scanning stops at the first item of any other type, so later items
                            // are dropped even if they are kindergarten nodes.
                            break;
                        }
                    }
                    // The result is stored and redrawn even when no node matched, which empties
                    // the groups section.
                    setGroups(treeItems);
                }

                @Override
                public void onError(int code, String msg) {

                }

                @Override
                public void onProgress(float progress) {

                }
            });
        }

    }

    /**
     * These getters return the live stored lists, not copies; AddGroupMemberFragment compares them
     * and sets the results back.
     */
    public List<TreeItem> getContacts() {
        return contacts;
    }

    public List<TreeItem> getGroups() {
        return groups;
    }
}
