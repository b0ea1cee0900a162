/*
 * Screen logic for a group chat's settings. The group id comes from the "userId" extra, and the
 * presenter is built in initData with this activity as its view, then calls back into the view
 * methods here. showGroupChatSetting caches the loaded info, and isOwner reads that cache to
 * decide what the screen shows and whether exit means leave or dismiss. Member changes take two
 * steps: a grid cell tap records the direction in addingMembers, the selection result arrives in
 * onActivityResult, and that same flag picks add or remove. Until info arrives, the name and
 * nickname come from intent extras.
 */
package com.ralvodor.module.chatting.groupchatsetting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.ralvodor.chat.message.GroupLoader;
import com.ralvodor.module.chatting.R;
import com.ralvodor.module.chatting.groupmemberlist.GroupMemberListActivity;
import com.ralvodor.module.contact.selectgroupmember.SelectGroupMemberActivity;
import com.ralvodor.module.chatting.transfergroupowner.TransferGroupOwnerActivity;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatSettingsBean;
import com.ralvodor.sharelibrary.view.BottomDialog;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Group chat settings, opened from the group chat with the group id under "userId": the members
 * (add, remove, the full list), the group name and my nickname in it, mute all, transfer of
 * ownership, clearing the records, and exit (a member) or dismiss (the owner).
 */
public class GroupChatSettingActivity extends ModuleBaseActivity implements GroupChatSettingContract.GroupChatSettingView {

    /**
     * gotoAddOrRemoveMembers starts the selection screen with this request code and
     * onActivityResult checks for it, for both adding and removing.
     */
    private static final int REQUEST_SELECT_MEMBERS = 1;

    private String groupId;
    /**
     * Null until the presenter delivers the settings; every reader checks it for null, and the
     * name and nickname success callbacks write back into it.
     */
    private GroupChatSettingsBean.InfoBean info;
    private GroupChatSettingPresenter presenter;
    private GroupChatSettingAdapter adapter;
    private CusRelativeLayoutOnlyTitle titleBar;
    private CheckBox muteAllBox;
    /**
     * Set on each grid tap and read when the selection result comes back, so the result is applied
     * in the direction of the last tap.
     */
    private boolean addingMembers;

    @Override
    protected void initParams() {
        // The layout is set here because the view lookups in initViews need it in place.
        setContentView(R.layout.bm_chat_activity_groupchat_setting);
        groupId = getIntent().getStringExtra("userId");
    }

    @Override
    protected void initViews() {
        titleBar = (CusRelativeLayoutOnlyTitle) findViewById(R.id.rel_parent);
        // The intent's group name fills the title until showGroupChatSetting replaces it with the
        // name and member count.
        titleBar.titleTextView.setText(getIntent().getStringExtra("INTENT_CHATTING_GROUP_NAME"));
        setGroupName(getIntent().getStringExtra("INTENT_CHATTING_GROUP_NAME"));
        setGroupNickName(getIntent().getStringExtra("INTENT_CHATTING_GROUP_NICK_NAME"));
        muteAllBox = (CheckBox) findViewById(R.id.cb_mute_all);
        adapter = new GroupChatSettingAdapter(this, this);
        RecyclerView members = (RecyclerView) findViewById(R.id.rv_members);
        // Five member cells per row.
        members.setLayoutManager(new GridLayoutManager(this, 5));
        members.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        titleBar.backView.setOnClickListener(this);
        // All these rows share this activity as their listener, and onClick tells them apart by
        // view id; onClick also handles views tagged with a grid ViewBean.
        for (int id : new int[]{R.id.tv_member_list, R.id.tv_group_name, R.id.tv_group_nick, R.id.cb_mute_all,
                R.id.tv_transfer_owner, R.id.tv_clear_records, R.id.btn_exit}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        presenter = new GroupChatSettingPresenter(this, this, groupId);
    }

    @Override
    public void refresh(Object... params) {
    }

    private boolean isOwner() {
        // False while info is null, so before the settings load every user is treated as a plain
        // member.
        return info != null && GroupLoader.isCurrentUser(info.owner);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back view is matched by identity first, then any view tagged with a grid ViewBean,
        // and only after that by id.
        if (v == titleBar.backView) {
            finish();
        } else if (v.getTag() instanceof GroupChatSettingAdapter.ViewBean) {
            // The add and remove cells of the member grid.
            addingMembers = ((GroupChatSettingAdapter.ViewBean) v.getTag()).type == GroupChatSettingAdapter.ViewBean.TYPE_ADD;
            // The flag is stored before the presenter call, so it is already set whenever a
            // selection result arrives.
            presenter.setMessageMonitor(groupId, EMChatManager.getInstance().getCurrentUser(), addingMembers);
        } else if (id == R.id.tv_member_list) {
            // The owner's id goes along with the group id, or null before the settings load.
            startActivity(new Intent(this, GroupMemberListActivity.class).putExtra("userId", groupId)
                    .putExtra("INTENT_CHATTING_GROUP_OWNER", info == null ? null : info.owner));
        } else if (id == R.id.tv_group_name) {
            // The dialog opens with the cached value, which is empty before the settings load.
            showEditDialog("群聊名称", info == null ? null : info.name, true);
        } else if (id == R.id.tv_group_nick) {
            showEditDialog("我在本群的昵称", info == null ? null : info.myNick, false);
        } else if (id == R.id.cb_mute_all) {
            // The box has already toggled when the click arrives, so checked means the user has
            // just turned mute on.
            if (muteAllBox.isChecked()) {
                presenter.muteAllMembers(groupId);
            } else {
                presenter.cancelMuteAll(groupId);
            }
        } else if (id == R.id.tv_transfer_owner) {
            startActivity(new Intent(this, TransferGroupOwnerActivity.class).putExtra("userId", groupId)
                    .putExtra("INTENT_CHATTING_GROUP_OWNER", info == null ? null : info.owner));
        } else if (id == R.id.tv_clear_records) {
            presenter.forbidChat(groupId);
        } else if (id == R.id.btn_exit) {
            // The role is fixed at tap time and captured for the dialog callback, so the confirmed
            // action matches the warning text shown.
            final boolean owner = isOwner();
            showPopDialog(null, owner ? "解散后群成员将收不到群消息" : "退出后不会再接收此群消息", new DialogBtnClickListener() {
                @Override
                public void onItemClick3(View v, int position) {
                    // 1 is the right (OK) button.
                    if (position != 1) {
                        return;
                    }
                    if (owner) {
                        presenter.dismissGroup(groupId);
                    } else {
                        presenter.exitGroup(groupId);
                    }
                }
            });
        }
    }

    /** rename: the group name; else my nickname in the group. */
    private void showEditDialog(String title, String value, final boolean rename) {
        final EditText edit = new EditText(this);
        edit.setText(value);
        new AlertDialog.Builder(this).setTitle(title).setView(edit).setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Input is trimmed, and blank input closes the dialog without sending a
                        // request.
                        String text = edit.getText().toString().trim();
                        if (TextUtils.isEmpty(text)) {
                            return;
                        }
                        // The presenter's updateGroupNickName sends the group name and
                        // updateGroupAvatar sends the nickname (see GroupChatSettingPresenter).
                        if (rename) {
                            presenter.updateGroupNickName(groupId, text);
                        } else {
                            presenter.updateGroupAvatar(groupId, text);
                        }
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return of the member selection with data is handled; a cancelled
        // selection leaves the group unchanged.
        if (requestCode != REQUEST_SELECT_MEMBERS || resultCode != RESULT_OK || data == null) {
            return;
        }
        List<SelectGroupMemberViewBean> selected = (List<SelectGroupMemberViewBean>) data.getSerializableExtra(SelectGroupMemberViewBean.INTENT_SELECTED_MEMBER);
        if (selected == null || selected.isEmpty()) {
            return;
        }
        // The IM ids are joined with commas; for example, members "a" and "b" give "a,b".
        List<String> imids = new ArrayList<>();
        for (SelectGroupMemberViewBean bean : selected) {
            imids.add(bean.imid);
        }
        if (addingMembers) {
            presenter.addGroupMembers(groupId, TextUtils.join(",", imids));
        } else {
            presenter.removeGroupMembers(groupId, TextUtils.join(",", imids));
        }
    }

    @Override
    public void showGroupChatSetting(GroupChatSettingsBean.InfoBean infoBean) {
        info = infoBean;
        // The title becomes the name with the member count; for example, name "Class 1" and count
        // 12 give "Class 1(12)".
        titleBar.titleTextView.setText(String.format("%s(%d)", infoBean.name, infoBean.count));
        setGroupName(infoBean.name);
        setGroupNickName(infoBean.myNick);
        ((TextView) findViewById(R.id.tv_member_list)).setText("全部群成员(" + infoBean.count + ")");
        muteAllBox.setChecked(infoBean.isMute());
        // Ownership is computed after info is stored, because isOwner reads the cached owner.
        boolean owner = isOwner();
        // Only the owner sees mute all and transfer, and the exit button reads dismiss for the
        // owner and delete-and-exit for everyone else.
        muteAllBox.setVisibility(owner ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_transfer_owner).setVisibility(owner ? View.VISIBLE : View.GONE);
        ((Button) findViewById(R.id.btn_exit)).setText(owner ? "解散群聊" : "删除并退出");
        List<GroupChatSettingAdapter.ViewBean> beans = new ArrayList<>();
        if (infoBean.members != null) {
            for (GroupChatSettingsBean.InfoBean.MembersBean m : infoBean.members) {
                beans.add(new GroupChatSettingAdapter.ViewBean(GroupChatSettingAdapter.ViewBean.TYPE_AVATOR, m.imid, m.photo, m.nick));
            }
        }
        // The grid lists the members in the order given, then one add cell, then a remove cell for
        // the owner only; for example, an owner with 3 members gets 5 cells, one full row.
        beans.add(new GroupChatSettingAdapter.ViewBean(GroupChatSettingAdapter.ViewBean.TYPE_ADD));
        if (owner) {
            beans.add(new GroupChatSettingAdapter.ViewBean(GroupChatSettingAdapter.ViewBean.TYPE_REMOVE));
        }
        adapter.setItems(beans);
        // Rebinds every cell after the list is replaced.
        adapter.notifyDataSetChanged();
    }

    /**
     * A null name shows the label alone, with no "null" text.
     */
    @Override
    public void setGroupName(String name) {
        ((TextView) findViewById(R.id.tv_group_name)).setText("群聊名称  " + (name == null ? "" : name));
    }

    @Override
    public void setGroupNickName(String name) {
        ((TextView) findViewById(R.id.tv_group_nick)).setText("我在本群的昵称  " + (name == null ? "" : name));
    }

    @Override
    public void setGroupAvatar(String url) {
    }

    @Override
    public void showEditAvatarDialog() {
    }

    @Override
    public void showForbidChatDialog() {
    }

    @Override
    public void showBottomDialog(List<String> items, boolean cancelFocus, BottomDialog.OnItemClickListener listener) {
        BottomDialog dialog = new BottomDialog(this);
        // The items are copied into a new list before they are handed to the dialog.
        dialog.setItems(new ArrayList<>(items));
        dialog.setOnItemClickListener(listener);
        dialog.show();
    }

    @Override
    public void gotoAddOrRemoveMembers(ArrayList<SelectGroupMemberViewBean> contacts, boolean isAdd) {
        // Both modes use the same request code; addingMembers, not the code, tells the direction
        // apart later.
        if (isAdd) {
            SelectGroupMemberActivity.startAddMemberActivityForResult(this, REQUEST_SELECT_MEMBERS, contacts);
        } else {
            SelectGroupMemberActivity.startRemoveMemberActivityForResult(this, REQUEST_SELECT_MEMBERS, contacts);
        }
    }

    @Override
    public void showPopDialog(String named, String content, DialogBtnClickListener listener) {
        new ConfirmDialog(this, DialogConfirmBean.build().setmTitle(named).setmContent(content).setBtnType(2)
                .setmCancelText("取消").setmOkText("确定").setmOnClickBtn(listener)).show();
    }

    @Override
    public void setMessageMonitorVisiblity() {
    }

    @Override
    public void onUpdateGroupNameSucess(String groupName) {
        // The cached info is updated too, so the next rename dialog opens with the new name.
        if (info != null) {
            info.name = groupName;
        }
        setGroupName(groupName);
        ToastUtils.showToast(this, "修改成功");
    }

    @Override
    public void onUpdateGroupAvatarSucess(String avatar) {
    }

    @Override
    public void onUpdateGroupNickNameSucess(String nick) {
        // As with the name, updating the cache keeps the edit dialog in step with the label.
        if (info != null) {
            info.myNick = nick;
        }
        setGroupNickName(nick);
    }

    @Override
    public void onSetForbidChatSucess() {
    }

    @Override
    public void onSetForbidChatFail() {
        // The box toggles on the click itself, so a failed request has to set it back by hand.
        muteAllBox.setChecked(false);
    }

    @Override
    public void onCancelForbidChatSucess() {
    }

    @Override
    public void onCancelForbidChatFail() {
        // The same applies to a failed cancel, which returns the box to checked.
        muteAllBox.setChecked(true);
    }

    @Override
    public void onDeleteAndExitGroupSucess() {
        // Leaving the group closes this screen, since its settings no longer apply.
        finish();
    }

    @Override
    public void onDeleteAndExitGroupFail() {
        ToastUtils.showToast(this, "退出群聊失败");
    }

    @Override
    public void onDismissGroupSucess() {
        finish();
    }

    @Override
    public void onDismissGroupFail() {
        ToastUtils.showToast(this, "解散群聊失败");
    }
}
