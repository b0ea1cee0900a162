/*
 * Lets the user pick chat contacts for one of three jobs, chosen by the INTENT_SELECT_TYPE extra:
 * creating a group chat (1), adding members (2, the default) or removing members (3). Selection
 * pages are pushed onto one container as a stack of fragments. The pages report picks back through
 * notifySelectedMember, which keeps the selectedMembers set and the memberManager panel in step.
 * Pages then call compareSelectedItem or compareSelectedContactsItem to mark their rows as checked
 * or disabled. Confirming either returns the chosen members as the result, or builds a collage
 * avatar off the main thread, uploads it and asks the injected model to create the group. initData
 * uses memberManager, so it needs initViews to have run first.
 */
package com.ralvodor.module.contact.selectgroupmember;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvodor.event.EventBus;
import com.ralvodor.homepage.contacts.item.ActionItem;
import com.ralvodor.homepage.contacts.item.parent.ContactClassNode;
import com.ralvodor.homepage.contacts.item.parent.ContactGroupNode;
import com.ralvodor.homepage.contacts.item.parent.ContactTeacherNode;
import com.ralvodor.homepage.contacts.bean.ContactsParentBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.contact.R;
import com.ralvodor.module.contact.selectgroupmember.view.ContactListView;
import com.ralvodor.module.contact.selectgroupmember.view.SelectedMemberManager;
import com.ralvodor.module.contact.selectgroupmember.view.GroupSelectView;
import com.ralvodor.module.contact.selectgroupmember.fragment.AbsSelectGroupMemberFragment;
import com.ralvodor.module.contact.selectgroupmember.fragment.addgroupmember.AddGroupMemberFragment;
import com.ralvodor.module.contact.selectgroupmember.fragment.selectclassmember.SelectClassMemberFragment;
import com.ralvodor.module.contact.selectgroupmember.fragment.selectemploymember.SelectEmployMemberFragment;
import com.ralvodor.module.contact.selectgroupmember.fragment.selectgroupclass.SelectGroupClassFragment;
import com.ralvodor.module.contact.selectgroupmember.fragment.selectgroupmember.SelectGroupMemberFragment;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.bean.groupchat.CreateGroupChatBean;
import com.ralvodor.sharelibrary.model.GroupChatCreatedEvent;
import com.ralvodor.sharelibrary.toast.CollageBitmapUtil;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;
import com.ralvodor.util.ActivityNavigator;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.easemob.chat.EMChatManager;

import app.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

/**
 * Subclasses only have to supply the model through injectModel. Everything else about navigation
 * and selection state lives here.
 */
public abstract class SelectGroupMemberActivity extends ModuleBaseActivity {

    /**
     * Chosen-members panel; its getSelected list is what confirming sends or uses for the group.
     */
    private SelectedMemberManager memberManager; // 已选择成员列表
    /**
     * Mirrors the beans memberManager accepted. Pages read it to tick their rows.
     */
    private Set<SelectGroupMemberViewBean> selectedMembers;
    /**
     * The current user plus members passed in as already present; pages show these disabled. It
     * stays empty in remove mode.
     */
    private Set<SelectGroupMemberViewBean> uncheckableMembers;
    /**
     * Pages in push order; the last entry is the page on top.
     */
    private List<AbsSelectGroupMemberFragment> fragmentStack; // 界面栈
    private SelectGroupMemberModel model;
    private FrameLayout containerFlow;
    /**
     * Created on first use by showProgressDialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Type 1, so confirming creates a new group chat rather than returning a result.
     */
    public static void startGroupChatActivity(Context context) {
        Bundle args = new Bundle();
        args.putInt("INTENT_SELECT_TYPE", 1);
        args.putString("INTENT_SELECTED_MEMBER_TITLE", context.getString(R.string.bm_contact_chat_group_select_member));
        ActivityNavigator.startActivity(context, "com.ralvodor.app.contact.selectgroupmember", args);
    }

    /**
     * Type 2: the members passed in are treated as already in the group, so buildInitialSet makes
     * them uncheckable.
     */
    public static void startAddMemberActivityForResult(Activity activity, int requestCode, ArrayList<SelectGroupMemberViewBean> members) {
        Bundle args = new Bundle();
        args.putSerializable("INTENT_SELECTED_MEMBER", members);
        args.putInt("INTENT_SELECT_TYPE", 2);
        args.putString("INTENT_SELECTED_MEMBER_TITLE", activity.getString(R.string.bm_contact_chat_group_select_member));
        ActivityNavigator.startActivityForResult(activity, "com.ralvodor.app.contact.selectgroupmember", args, requestCode);
    }

    /**
     * Type 3: the members passed in become the list shown by the remove-member page.
     */
    public static void startRemoveMemberActivityForResult(Activity activity, int requestCode, ArrayList<SelectGroupMemberViewBean> members) {
        Bundle args = new Bundle();
        args.putSerializable("INTENT_SELECTED_MEMBER", members);
        args.putInt("INTENT_SELECT_TYPE", 3);
        args.putString("INTENT_SELECTED_MEMBER_TITLE", activity.getString(R.string.bm_contact_chat_group_select_member));
        ActivityNavigator.startActivityForResult(activity, "com.ralvodor.app.contact.selectgroupmember", args, requestCode);
    }

    /**
     * 注入Model
     */
    public abstract SelectGroupMemberModel injectModel();

    /**
     * Pops the top page while more than one is stacked; with only the entry page left, the
     * activity itself closes.
     */
    @Override
    public void onBackPressed() {
        if (fragmentStack != null && fragmentStack.size() > 1) {
            goBack(fragmentStack.get(fragmentStack.size() - 1));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * super is not called, so the fragment manager's state is not written to outState;
     * fragmentStack exists only in memory.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void initParams() {
        setContentView(R.layout.bm_contact_chat_group_activity);
    }

    @Override
    protected void initViews() {
        containerFlow = (FrameLayout) findViewById(R.id.container_flow);
        // Confirm and remove listeners are handed to memberManager, which owns the views they are
        // attached to.
        View.OnClickListener confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        };
        View.OnClickListener removeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel stores the member bean as the view tag; clicks on untagged views are
                // ignored.
                SelectGroupMemberViewBean bean = (SelectGroupMemberViewBean) v.getTag();
                if (bean != null) {
                    removeSelectedMember(bean);
                    // 刷新
                    for (AbsSelectGroupMemberFragment fragment : fragmentStack) {
                        // Every stacked page is refreshed, not just the top one, because the
                        // removed member may appear on any of them.
                        fragment.refreshSelection();
                    }
                }
            }
        };
        // Remove mode uses GroupSelectView; every other mode uses ContactListView.
        memberManager =
                isRemoveMemberType() ? new GroupSelectView(containerFlow, confirmListener, removeListener) : new ContactListView(containerFlow, confirmListener, removeListener);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
        // Must be created before buildInitialSet, which adds pre-checked members into it through
        // addSelectedMember.
        selectedMembers = new HashSet<>();
        uncheckableMembers = buildInitialSet();
        fragmentStack = new ArrayList<AbsSelectGroupMemberFragment>();
        model = injectModel();
        // A default RESULT_OK carrying WEB_CALLBACK is set up front, so even leaving with back
        // reports OK with the callback attached.
        Intent intent = new Intent();
        String callback = getIntent().getStringExtra("WEB_CALLBACK");
        intent.putExtra("WEB_CALLBACK", callback);
        setResult(Activity.RESULT_OK, intent);
        // Remove mode opens straight onto the passed-in member list; the other modes start at the
        // page chosen by gotoIndexFragment.
        if (isRemoveMemberType()) {
            /*-移除群成员-*/
            // 已选成员
            ArrayList<SelectGroupMemberViewBean> selectedMembers =
                    (ArrayList<SelectGroupMemberViewBean>) getIntent().getSerializableExtra(
                            "INTENT_SELECTED_MEMBER");
            // 显示选择群成员界面
            gotoSelectGroupMemberFragment(selectedMembers);
        } else {
            /*-其他情况-*/
            // 入口Fragment
            gotoIndexFragment();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void refresh(Object... param) {
    }

    /**
     * In remove mode it returns an empty set, so every member can be ticked.
     */
    private Set<SelectGroupMemberViewBean> buildInitialSet() {
        Set<SelectGroupMemberViewBean> initUncheckableMembers = new HashSet<>();
        if (!isRemoveMemberType()) {
            // 自己
            SelectGroupMemberViewBean user = new SelectGroupMemberViewBean();
            user.imid = EMChatManager.getInstance().getCurrentUser();
            initUncheckableMembers.add(user);
            // 初始已选中的
            List<SelectGroupMemberViewBean> initSelectedMembers =
                    (List<SelectGroupMemberViewBean>) getIntent().getSerializableExtra("INTENT_CHECKED_MEMBER");
            if(initSelectedMembers != null){
                for (SelectGroupMemberViewBean bean : initSelectedMembers) {
                    // Pre-checked beans go through addSelectedMember, so they enter
                    // selectedMembers only if memberManager accepts them.
                    bean.checked = true;
                    addSelectedMember(bean);
                }
            }
            // 初始不可选中的
            List<SelectGroupMemberViewBean> initUncheckableMembersList =
                    (List<SelectGroupMemberViewBean>) getIntent().getSerializableExtra("INTENT_SELECTED_MEMBER");
            if(initUncheckableMembersList != null){
                // Members already in the group become disabled rather than selected.
                for (SelectGroupMemberViewBean bean : initUncheckableMembersList) {
                    initUncheckableMembers.add(bean);
                }
            }
        }
        return initUncheckableMembers;
    }

    public void gotoIndexFragment() {
        Intent intent = getIntent();
        // INTENT_ADD_TYPE 1 and 3 both open the kindergarten member page, and 2 opens the employee
        // page. A missing extra (-1) or any other value opens the all-member page. A missing
        // kindergarten id is passed on as -1.
        switch (intent.getIntExtra("INTENT_ADD_TYPE", -1)) {
        case 1:
            gotoKindergartenMemberFragment(intent.getIntExtra("INTENT_KINDERGARDEN_ID", -1));
            break;
        case 2:
            gotoSelectEmployeeMemberFragment(intent.getIntExtra("INTENT_KINDERGARDEN_ID", -1));
            break;
        case 3:
            gotoKindergartenMemberFragment(intent.getIntExtra("INTENT_KINDERGARDEN_ID", -1));
            break;
        default:
            gotoGroupClassFragment();
            break;

        }
    }

    public void gotoGroupClassFragment() {
        AddGroupMemberFragment fragment = new AddGroupMemberFragment();
        Bundle args = new Bundle();
        // true tells the page to list all members rather than those of one kindergarten.
        args.putBoolean("ARGUEMENT_ALL_MEMBER", true);
        fragment.setArguments(args);
        goNextPage(fragment);
    }

    public void gotoKindergartenMemberFragment(int kindergartenId) {
        AddGroupMemberFragment fragment = new AddGroupMemberFragment();
        Bundle args = new Bundle();
        args.putBoolean("ARGUEMENT_ALL_MEMBER", false);
        args.putInt("INTENT_KINDERGARDEN_ID", kindergartenId);
        fragment.setArguments(args);
        goNextPage(fragment);
    }

    public void gotoSelectGroupClassFragment(int kindergartenId, String kindergartenName) {
        SelectGroupClassFragment fragment = new SelectGroupClassFragment();
        Bundle args = new Bundle();
        args.putInt("INTENT_KINDERGARDEN_ID", kindergartenId);
        args.putString("INTENT_KINDERGARDEN_NAME", kindergartenName);
        fragment.setArguments(args);
        goNextPage(fragment);
    }

    public void gotoSelectClassMemberFragment(int kindergartenId, String kindergartenName, int checkinId, String className) {
        SelectClassMemberFragment fragment = new SelectClassMemberFragment();
        Bundle args = new Bundle();
        args.putInt("INTENT_KINDERGARDEN_ID", kindergartenId);
        args.putString("INTENT_KINDERGARDEN_NAME", kindergartenName);
        args.putInt("INTENT_CHECKIN_ID", checkinId);
        args.putString("INTENT_CLASS_NAME", className);
        fragment.setArguments(args);
        goNextPage(fragment);
    }

    public void gotoSelectGroupMemberFragment(ArrayList<SelectGroupMemberViewBean> selectedMembers) {
        // 显示选择群成员界面
        SelectGroupMemberFragment fragment1 = new SelectGroupMemberFragment();
        Bundle args1 = new Bundle();
        // Here INTENT_SELECT_TYPE is a boolean: true unless removing. The activity's own extra
        // with the same key is an int.
        args1.putBoolean("INTENT_SELECT_TYPE", !isRemoveMemberType());
        args1.putSerializable("INTENT_SELECT_BEEN", selectedMembers);
        fragment1.setArguments(args1);
        goNextPage(fragment1);
    }

    public void gotoSelectEmployeeMemberFragment(int kindergartenId) {
        SelectEmployMemberFragment fragment = new SelectEmployMemberFragment();
        Bundle args = new Bundle();
        args.putInt("INTENT_KINDERGARDEN_ID", kindergartenId);
        fragment.setArguments(args);
        goNextPage(fragment);
    }

    /**
     * The first page is added without animation and later pages slide in. Pages are added, not
     * replaced, so earlier ones stay in the container beneath. fragmentStack must already exist,
     * which initData ensures.
     */
    public void goNextPage(AbsSelectGroupMemberFragment fragment) {
        boolean hasPrevious = !fragmentStack.isEmpty();
        fragmentStack.add(fragment);
        if (hasPrevious) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_from_right)
                    .add(R.id.container, fragment)
                    .show(fragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).show(fragment).commit();
        }
    }

    /**
     * Removes the page from both fragmentStack and the fragment manager, so onBackPressed's size
     * check stays accurate.
     */
    public void goBack(Fragment fragment) {
        fragmentStack.remove(fragment);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_slide_in_from_right,
                R.anim.anim_slide_out_from_right).remove(fragment).commit();
    }

    public void notifySelectedMember(SelectGroupMemberViewBean bean) {
        // Beans without an imid are ignored, since they cannot be chat members.
        if (!TextUtils.isEmpty(bean.imid)) {
            if (bean.checked) {
                addSelectedMember(bean);
            } else {
                removeSelectedMember(bean);
            }
        }
    }

    /**
     * Maps ActionItem fields onto a bean: title to id, subtitle to imid, remark to nick and tag to
     * photo. The checked state is copied too.
     */
    public void notifySelectedMember(ActionItem actionItem) {
        SelectGroupMemberViewBean bean = new SelectGroupMemberViewBean();
        bean.id = actionItem.title;
        bean.imid = actionItem.subtitle;
        bean.nick = actionItem.remark;
        bean.photo = actionItem.tag;
        bean.checked = actionItem.isChecked();
        notifySelectedMember(bean);
    }

    public void addSelectedMember(SelectGroupMemberViewBean bean) {
        // selectedMembers gains the bean only when memberManager.select returns true, keeping the
        // two in step.
        if (memberManager.select(bean)) {
            selectedMembers.add(bean);
        }
    }

    /**
     * Removes from both places unconditionally; a bean that is absent is simply a no-op for the
     * set.
     */
    public void removeSelectedMember(SelectGroupMemberViewBean bean) {
        selectedMembers.remove(bean);
        memberManager.deselect(bean);
    }

    /**
     * Flags are written into the caller's beans in place. Only beans with an imid are returned,
     * and a null input gives an empty list. Example: with three beans, one lacking an imid, two
     * come back, yet all three had their flags set.
     */
    public List<SelectGroupMemberViewBean> compareSelectedItem(List<SelectGroupMemberViewBean> members) {
        List<SelectGroupMemberViewBean> targetBeans = new ArrayList<>();
        if (members != null) {
            for (SelectGroupMemberViewBean userData : members) {
                userData.checkable = !uncheckableMembers.contains(userData);
                userData.checked = selectedMembers.contains(userData);
                if (!TextUtils.isEmpty(userData.imid)) {
                    targetBeans.add(userData);
                }
            }
        }
        return targetBeans;
    }

    /**
     * Mutates the tree in place and returns the same list. Top-level ActionItems get checked and
     * enabled. Teachers are reached only as group node, then class node, then teacher node, and
     * get checked and clickable. Other node types and deeper levels are left untouched.
     */
    public List<TreeItem> compareSelectedContactsItem(List<TreeItem> tree) {
        if (tree != null && !tree.isEmpty()) {
            for (TreeItem treeItem : tree) {
                if (treeItem instanceof ActionItem) {
                    if (!TextUtils.isEmpty(((ActionItem) treeItem).subtitle)) {
                        SelectGroupMemberViewBean bean = new SelectGroupMemberViewBean();
                        bean.imid = ((ActionItem) treeItem).subtitle;
                        ((ActionItem) treeItem).setChecked(selectedMembers.contains(bean));
                        ((ActionItem) treeItem).setEnabled(!uncheckableMembers.contains(bean));
                    }
                } else if (treeItem instanceof ContactGroupNode) {
                    List<TreeItem> childItems = ((ContactGroupNode) treeItem).getChildren();
                    for (TreeItem childItem : childItems) {
                        if (childItem instanceof ContactClassNode) {
                            List<TreeItem> teacherItems = ((ContactClassNode) childItem).getChildren();
                            for (TreeItem teacherItem : teacherItems) {
                                if (teacherItem instanceof ContactTeacherNode) {
                                    // Teacher nodes whose data has no imid keep whatever state
                                    // they already had.
                                    if (!TextUtils.isEmpty(((ContactsParentBean.KindergartensBean.CheckinsBean.TeachersBean) ((ContactTeacherNode) teacherItem).getData()).imid)) {
                                        SelectGroupMemberViewBean bean = new SelectGroupMemberViewBean();
                                        bean.imid = ((ContactsParentBean.KindergartensBean.CheckinsBean.TeachersBean) ((ContactTeacherNode) teacherItem).getData()).imid;
                                        ((ContactTeacherNode) teacherItem).setChecked(selectedMembers.contains(bean));
                                        ((ContactTeacherNode) teacherItem).setClickable(!uncheckableMembers.contains(bean));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return tree;
    }

    public boolean isFirstFragment() {
        // True only while the entry page is the sole page on the stack.
        return fragmentStack.size() == 1;
    }

    public String getDefaultTitle() {
        String title = getIntent().getStringExtra("INTENT_SELECTED_MEMBER_TITLE");
        // Falls back to an empty string so callers never receive null.
        return title == null ? "" : title;
    }

    /**
     * 确定
     */
    private void confirmSelection() {
        // Only type 1 creates a group. Types 2 and 3 hand the chosen list back to the caller and
        // close.
        if (getSelectType() == 1) {
            createGroup();
        } else {
            ArrayList<SelectGroupMemberViewBean> members =
                    (ArrayList<SelectGroupMemberViewBean>) memberManager.getSelected();
            Intent intent = new Intent();
            intent.putExtra("INTENT_SELECTED_MEMBER", members);
            intent.putExtra("WEB_CALLBACK", getIntent().getStringExtra("WEB_CALLBACK"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 创建群聊
     */
    private void createGroup() {
        // The current user is dropped from the list before counting, so the user never counts
        // toward the minimum.
        final List<SelectGroupMemberViewBean> members = memberManager.getSelected();
        SelectGroupMemberViewBean bean = new SelectGroupMemberViewBean();
        bean.imid = EMChatManager.getInstance().getCurrentUser();
        members.remove(bean);
        // At least two other members are needed; for example, the user plus one friend leaves a
        // size of 1 and only shows a toast.
        if (members.size() < 2) {
            // 创建群聊人数少于２人
            ToastUtils.showToastRes(this, R.string.bm_chat_group_create_less);
        } else {
            final List<String> imids = new ArrayList<>();
            final List<String> photos = new ArrayList<String>();
            // The user's own photo, from the "photo" preference, comes first, followed by each
            // member's photo in selection order.
            photos.add(PrefsHelper.getString("photo", ""));
            for (SelectGroupMemberViewBean member : members) {
                imids.add(member.imid);
                photos.add(member.photo);
            }

            // 显示进度条
            showProgressDialog();

            // 将头像列表拼合成一张图片
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    subscriber.onNext(CollageBitmapUtil.saveCollage(SelectGroupMemberActivity.this,
                            null, photos));
                    subscriber.onCompleted();
                }

            }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // Any failure in building the collage just hides the dialog, leaving the
                    // selection intact for another try.
                    dismissProgressDialog();
                }

                @Override
                public void onNext(String avatarUrl) {
                    // The saved collage path is given to fetchAvatarUrl, and the URL it returns
                    // becomes the group avatar.
                    model.fetchAvatarUrl(avatarUrl, new RequestCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            model.createGroupChat(imids, result, new HttpCallback2() {
                                @Override
                                public void onSuccess(int code, String data) {
                                    // The dialog is closed before parsing, whatever the server
                                    // answered.
                                    dismissProgressDialog();
                                    CreateGroupChatBean int_result =
                                            GsonUtil.fromJson(data, CreateGroupChatBean.class);
                                    // Only a parsed, successful answer closes this screen, opens
                                    // the new group chat under its groupid and posts the created
                                    // event. Otherwise the user stays on this screen.
                                    if (int_result != null && int_result.isSuccess()) {
                                        SelectGroupMemberActivity.this.finish();
                                        Bundle args = new Bundle();
                                        args.putString("userId", int_result.groupid);
                                        ActivityNavigator.startActivity(SelectGroupMemberActivity.this,
                                                "com.ralvodor.app.chatting.group", args);

                                        // 发出群聊已创建事件
                                        EventBus.post(new GroupChatCreatedEvent());
                                    }
                                }

                                @Override
                                public void onFailure(int code, Throwable e) {
                                    dismissProgressDialog();
                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            dismissProgressDialog();
                        }

                        @Override
                        public void onProgress(float progress) {
                        }
                    });
                }
            });
        }
    }

    private boolean isRemoveMemberType() {
        return getSelectType() == 3;
    }

    private boolean isCustomMode() {
        return false;
    }

    /**
     * Defaults to 2, so a launch without the extra behaves as adding members.
     */
    private int getSelectType() {
        return getIntent().getIntExtra("INTENT_SELECT_TYPE", 2);
    }

    /**
     * 显示进度条
     */
    private void showProgressDialog() {
        // Built once and reused. It cannot be cancelled by touch or back, so the user waits for a
        // callback to close it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }

        // The check prevents a second show call while the dialog is already visible.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 隐藏进度条
     */
    private void dismissProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden, so every callback
        // path can call it freely.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
