/*
 * Builds the contacts home list as one flat list of tree rows and handles every action those rows
 * trigger. start creates the TreeAdapter and shows the fixed rows, then begins two independent
 * loads: chat users through ChatUserCache and the kindergarten list through ContactsModel. Each
 * load fills its own cached section and calls refreshItems, which rebuilds the whole row list from
 * the fixed rows plus both sections, so whichever load finishes last still shows both. The
 * kindergarten load also sets the flags that decide which entries openServiceAccounts passes on.
 */
package com.ralvodor.homepage.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.homepage.HomePageActivity;
import com.ralvodor.homepage.contacts.item.ActionItem;
import com.ralvodor.homepage.contacts.item.KindergartenItem;
import com.ralvodor.homepage.contacts.item.TitleItem;
import com.ralvodor.homepage.contacts.bean.ContactsParentBean;
import com.ralvodor.homepage.contacts.bean.ContactsParseBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.chatting.groupchatlist.GroupChatListActivity;
import com.ralvodor.module.contact.classinfo.ClassInfoActivity;
import com.ralvodor.module.contact.classlist.ClassListActivity;
import com.ralvodor.module.contact.employeelist.EmployeeListActivity;
import com.ralvodor.module.contact.kindergartencreate.CreateKindergartenActivity;
import com.ralvodor.module.contact.kindergartenmanagement.KindergartenManagementActivity;
import com.ralvodor.module.serviceaccount.ServiceAccountListActivity;
import com.ralvodor.sharelibrary.bean.ServiceAccountBean;
import com.ralvodor.util.EventTracker;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.sharelibrary.tree.adpater.TreeAdapter;
import com.ralvodor.sharelibrary.tree.adpater.TreeRecyclerViewType;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;
import com.ralvodor.teacher.activity.PublicNewsActivity;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.ActivityNavigator;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.wallet.R;

import java.util.ArrayList;
import java.util.List;

public class ContactsPresenter implements ContactsContract2.Presenter {

    private final ContactsContract2.View2 view;
    /**
     * Pixel heights of the spacer rows, converted once at construction from 12 dp and 30 dp.
     */
    private int smallGap;
    private int largeGap;
    private List<TreeItem> headerItems;
    /**
     * These sections persist between rebuilds; refreshItems copies them into headerItems each
     * time, so a load only has to replace its own section.
     */
    private List<TreeItem> kindergartenItems;
    private List<TreeItem> chatItems;
    private TreeAdapter adapter;
    private ContactsModel model;
    /**
     * Set by loadKindergartens and read only by openServiceAccounts; they stay false until a
     * kindergarten list arrives.
     */
    private boolean canManage = false;
    private boolean hasOpenCard = false;
    private boolean hasCheckins = false;

    public ContactsPresenter(ContactsContract2.View2 view) {
        this.view = view;

        smallGap = DensityUtil.dip2px(view.getContext(), 12.0F);
        largeGap = DensityUtil.dip2px(view.getContext(), 30.0F);
        headerItems = new ArrayList<>();
        kindergartenItems = new ArrayList<>();
        chatItems = new ArrayList<>();
    }

    private Context getContext() {
        return view.getContext();
    }

    @Override
    public void start() {
        // The adapter must exist before refreshItems runs, because refreshItems ends with
        // adapter.setData.
        adapter = new TreeAdapter(getContext(), TreeRecyclerViewType.SHOW_COLLAPSE_CHILDS);
        adapter.setArguments(this);
        view.setAdapter(adapter);

        // The model is created before loadKindergartens, which uses it straight away.
        model = new ContactsModel();

        // init item data
        refreshItems();

        loadChatUsers();
        loadKindergartens();
    }

    @Override
    public void onFindPeopleClick() {
        view.showToast("找人, todo");
    }

    @Override
    public void onAddContactClick() {
        view.showToast("新建联系人, todo");
    }

    @Override
    public void openGroupChatList() {
        Intent intent = new Intent(getContext(), GroupChatListActivity.class);
        ActivityLauncher.startActivity(getContext(), intent);
    }

    @Override
    public void openNotifications() {
        ActivityLauncher.startActivity(getContext()
                , new Intent(getContext(), PublicNewsActivity.class)
                        .putExtra("id", 6500000)
                        .putExtra("name", getContext().getString(com.ralvodor.teacher.R.string.gexinnotification_title)));
        //统计-通知
        EventTracker.onEvent(getContext(), com.ralvodor.teacher.R.string.event_contact_notification);
    }

    @Override
    public void openServiceAccounts() {
        // The list always starts with the entry for id 6500000; the others need a kindergarten
        // with an open card. Example: hasOpenCard true, canManage false and hasCheckins true give
        // three entries, with ids 6500000, 6500003 and 18.
        ArrayList<ServiceAccountBean> sab = new ArrayList<>();
        sab.add(new ServiceAccountBean("示例通知", 6500000, R.drawable.bm_icon_notify));
        if (hasOpenCard) {
            if (canManage) {
                sab.add(new ServiceAccountBean("全园考勤", 6500002, R.drawable.bm_icon_kinder_attence));
            }
            if (canManage || hasCheckins) {
                sab.add(new ServiceAccountBean("班级考勤", 6500003, R.drawable.bm_icon_class_attence));
            }
            sab.add(new ServiceAccountBean("我的考勤", 18, R.drawable.bm_icon_my_atttence));
        }
        ActivityLauncher.startActivity(getContext(), new Intent(getContext(), ServiceAccountListActivity.class).putExtra("list", sab));
    }

    @Override
    public void showPopupMenu2(View titleBarRight) {
        // Only a HomePageActivity host can show the menu; with any other context the click does
        // nothing.
        if (titleBarRight.getContext() instanceof HomePageActivity) {
            ((HomePageActivity) titleBarRight.getContext()).showPopupMenu(titleBarRight.getContext(), titleBarRight);
        }
    }

    @Override
    public void openUserInfo(long memberId, String nick) {
        Bundle extras = new Bundle();
        extras.putString("INTENT_USER_NAME", nick);
        extras.putLong("INTENT_MEMBER_ID", memberId);
        // The user-info screen is started by an action string rather than a class, with the name
        // and member id as extras.
        ActivityNavigator.startActivity(getContext(), "com.ralvodor.app.userinfoshow", extras);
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

    /**
     * 选择了老师通讯录的某个联系人
     */
    @Override
    public void onGroupMemberSelected(SelectGroupMemberViewBean viewBean) {
    }

    /**
     * 打开园所管理页面
     */
    @Override
    public void openKindergartenManagement(ContactsParseBean.KindergartensBean ksb) {
        Intent intent = new Intent(getContext(), KindergartenManagementActivity.class);
        intent.putExtra("INTENT_KINDERGARDEN_BEAN", ksb);
        ActivityLauncher.startActivity(getContext(), intent);
    }

    /**
     * 打开园所的员工列表
     */
    @Override
    public void openEmployeeList(ContactsParseBean.KindergartensBean ksb) {
        Intent intent = new Intent(getContext(), EmployeeListActivity.class);
        intent.putExtra("INTENT_KINDERGARDEN_ID", ksb.kindergartenid);
        ActivityLauncher.startActivity(getContext(), intent);
    }

    @Override
    public void openCreateKindergarten() {
        Intent intent = new Intent(getContext(), CreateKindergartenActivity.class);
        ActivityLauncher.startActivity(getContext(), intent);
    }

    @Override
    public void openClassList(ContactsParseBean.KindergartensBean ksb) {
        Intent intent = new Intent(getContext(), ClassListActivity.class);
        intent.putExtra("INTENT_KINDERGARDEN_ID", ksb.kindergartenid);
        // The class list is told whether the user manages this kindergarten.
        intent.putExtra("INTENT_CLASS_LIST_IS_MAMAGER", ksb.isManager());
        ActivityLauncher.startActivity(getContext(), intent);
    }

    /**
     * 选择了某班，打开班级信息页
     */
    @Override
    public void onParentClassSelected(ContactsParseBean.KindergartensBean ksb, ContactsParseBean.CheckinsBean cb) {
        ClassInfoActivity.startActivityWithAuths(getContext(),
                ksb.kindergartenid,
                ksb.kindergartenname,
                ksb.isVerified(),
                cb.classname,
                cb.checkinid,
                cb.classid);
    }

    @Override
    public void onParentClassSelected(ContactsParentBean.KindergartensBean ksb, ContactsParentBean.KindergartensBean.CheckinsBean cb) {
    }

    @Override
    public void loadKindergartens() {
        model.requestKindergartenList(new HttpCallback2() {
            @Override
            public void onSuccess(int code, String result) {
                ContactsParseBean bean = GsonUtil.fromJson(result, ContactsParseBean.class);
                // A null, unsuccessful or empty response leaves the previous kindergarten rows and
                // flags unchanged and skips the refresh.
                if (null != bean && bean.isSuccess() && !ClickUtil.isEmpty(bean.kindergartens)) {
                    kindergartenItems.clear();
                    kindergartenItems.add(new TitleItem("我加入的幼儿园"));
                    // These flags are recomputed over the whole list. && binds tighter than ||, so
                    // canManage needs a single kindergarten that both has an open card and is
                    // managed. Example: A has an open card but is not managed, and B is managed
                    // without an open card; this gives hasOpenCard true and canManage false.
                    hasOpenCard = false;
                    canManage = false;
                    int index = 0;
                    for (ContactsParseBean.KindergartensBean kb : bean.kindergartens) {
                        hasOpenCard = hasOpenCard || kb.isOpenCard();
                        hasCheckins = hasCheckins || !ListUtil.isEmpty(kb.checkins);
                        canManage = canManage || kb.isOpenCard() && kb.isManager();
                        // Every listed kindergarten is marked as manageable before its row is
                        // built.
                        kb.enableManage = true;

                        // The first kindergarten row has no divider line; each later one does.
                        kindergartenItems.add(new KindergartenItem(kb).setShowLine(index != 0).setListener(ContactsPresenter.this));
                        index++;
                    }
                    refreshItems();
                }
            }

            @Override
            public void onFailure(int requestId, Throwable cause) {
                // The toast text is the message with the Throwable's string form appended.
                view.showToast("加载失败" + cause);
            }
        });
    }

    private void refreshItems() {
        // Rebuilt from scratch each time in a fixed order: group chat, service accounts,
        // kindergarten section, small spacer, create kindergarten, chat user section, large
        // spacer.
        headerItems.clear();

        // The anonymous click listeners below use this local reference to reach the presenter.
        ContactsPresenter presenter = this;
        headerItems.add(new ActionItem("群聊")
                .setShowLine(true)
                .setImageRes(R.drawable.home_contacts_group_chat_icon)
                .setClickListener(new TreeItem.ItemClickListener() {
                    @Override
                    public void onClick() {
                        presenter.openGroupChatList();
                    }
                }));
        headerItems.add(new ActionItem("服务号")
                .setImageRes(R.drawable.bm_icon_beiliao_service_account)
                .setClickListener(new TreeItem.ItemClickListener() {
                    @Override
                    public void onClick() {
                        presenter.openServiceAccounts();
                    }
                }));

        headerItems.addAll(kindergartenItems);

        headerItems.add(new TitleItem("").setMinHeight(smallGap));
        headerItems.add(new ActionItem("创建幼儿园")
                .setShowLine(false)
                .setImageRes(R.drawable.home_contacts_create_kinder)
                .setClickListener(new TreeItem.ItemClickListener() {
                    @Override
                    public void onClick() {
                        presenter.openCreateKindergarten();
                    }
                }));
        headerItems.addAll(chatItems);
        headerItems.add(new TitleItem("").setMinHeight(largeGap));

        // Pushes the rebuilt rows to the adapter; in this class, this is the only place the
        // displayed rows change.
        adapter.setData(headerItems);
    }

    @Override
    public void loadChatUsers() {
        ChatUserCache.getInstance().fetchChatUsers(view.getContext(), new ChatUserCache.ChatUsersCallback() {
            @Override
            public void onChatUsersLoaded(List<ChatUser> data) {
                // A null or empty result keeps the previous chat rows, but refreshItems still
                // runs.
                if (!ClickUtil.isEmpty(data)) {
                    chatItems.clear();
                    chatItems.add(new TitleItem("示例联系人"));
                    for (int i = 0; i < data.size(); i++) {
                        final ChatUser user = data.get(i);
                        chatItems.add(new ActionItem(user.getNick())
                                .setImageUrl(user.getPhoto())
                                .setShowLine(i != 0)
                                .setClickListener(new TreeItem.ItemClickListener() {
                                    @Override
                                    public void onClick() {
                                        // A member id that does not parse is passed as 0.
                                        ContactsPresenter.this.openUserInfo(StringUtils.parseLong(user.getMemberid(), 0L), user.getNick());
                                    }
                                }));

                    }

                }
                refreshItems();
            }
        });
    }


}
