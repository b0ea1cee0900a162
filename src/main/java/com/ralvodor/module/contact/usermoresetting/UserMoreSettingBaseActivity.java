/*
 * Shows the more-settings screen for one other user, with rows to edit the remark name, block or
 * unblock, delete the contact and report. initData builds the presenter around the model a
 * subclass returns from handleNotificationIntent, reads the user from the USER_INFO extra and
 * fills the rows from it. Row clicks open a confirm dialog, a bottom list or the text editor, and
 * only confirmed choices reach the presenter. The presenter answers through the view callbacks
 * here, which change userInfo in place, redraw the block and delete rows, and post events so other
 * screens update.
 */
package com.ralvodor.module.contact.usermoresetting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.event.EventBus;
import com.ralvodor.module.contact.R;
import com.ralvodor.module.contact.usermoresetting.UserMoreSettingContract.UserMoreSettingModel;
import com.ralvodor.module.contact.usermoresetting.UserMoreSettingContract.UserMoreSettingPresenter;
import com.ralvodor.module.contact.usermoresetting.UserMoreSettingContract.UserMoreSettingView;
import com.ralvodor.sharelibrary.activity.SimpleEditTextActivity;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.UserInfoParseBean.InfoBean;
import com.ralvodor.sharelibrary.model.ContactsEvent;
import com.ralvodor.sharelibrary.model.UserNoteChangedEvent;
import com.ralvodor.sharelibrary.view.BottomDialog;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.util.ArrayList;
import java.util.List;

public abstract class UserMoreSettingBaseActivity extends ModuleBaseActivity implements UserMoreSettingView {
    private CusRelativeLayoutOnlyTitle titleBar;
    private TextView remarkText;
    private RelativeLayout remarkLayout;
    private RelativeLayout blockLayout;
    private RelativeLayout deleteLayout;
    private RelativeLayout reportLayout;
    private static final int REQUEST_CODE_REMARK = 1000;
    private ConfirmDialog popDialog;
    private DialogConfirmBean confirmDialogBean;
    private BottomDialog bottomDialog;
    private UserMoreSettingPresenter presenter;
    /**
     * Read from the USER_INFO extra in initData. bindUserInfo and the two update helpers skip
     * their work when it is null, but the dialog callbacks, onActivityResult and the success
     * callbacks read it directly, so they expect the extra to be present.
     */
    private InfoBean userInfo;

    @Override
    protected void initParams() {
        setContentView(R.layout.bm_contact_activity_user_more_setting);
    }

    @Override
    protected void initViews() {
        titleBar = findViewById(R.id.rel_parent);
        titleBar.rightButton.setVisibility(View.GONE);
        titleBar.titleTextView.setText("更多");
        remarkLayout = findViewById(R.id.rel_remark_name);
        remarkText = remarkLayout.findViewById(R.id.tv_right);
        remarkText.setVisibility(View.VISIBLE);
        blockLayout = findViewById(R.id.rel_block_user);
        deleteLayout = findViewById(R.id.rel_delete_user);
        reportLayout = findViewById(R.id.rel_report);
    }

    /**
     * Uses the views found in initViews; the block label and delete row go through the same
     * helpers the success callbacks use, so both follow userInfo.relation.
     */
    private void bindUserInfo() {
        ViewHelper.from(remarkLayout).setText(R.id.tv_left, "备注");
        ViewHelper.from(reportLayout).setText(R.id.tv_left, "举报");
        ViewHelper.from(deleteLayout).setText(R.id.tv_left, "删除联系人");
        // An empty or missing note leaves the right-hand text as the layout set it.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.note))
            remarkText.setText(userInfo.note);
        updateBlockText();
        updateDeleteVisibility();
    }

    // relation 2: user is blocked
    private void updateBlockText() {
        if (userInfo != null)
            ViewHelper.from(blockLayout).setText(R.id.tv_left, userInfo.relation == 2 ? "取消拉黑" : "拉黑");
    }

    // relation 1: user is a contact and can be deleted
    private void updateDeleteVisibility() {
        if (userInfo != null)
            deleteLayout.setVisibility(userInfo.relation == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initListeners() {
        remarkLayout.setOnClickListener(this);
        blockLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The subclass picks the model; this activity serves as both the Context for toasts and
        // the view the presenter calls back.
        presenter = new UserMoreSettingPresenterImpl(this, this, handleNotificationIntent());
        userInfo = (InfoBean) getIntent().getSerializableExtra("USER_INFO");
        bindUserInfo();
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rel_remark_name) {
            openRemarkEditor();
        } else if (id == R.id.rel_block_user) {
            // A blocked user (relation 2) is unblocked at once, with no confirmation, through the
            // same call that deletes a contact; any other relation asks first.
            if (userInfo != null && userInfo.relation == 2)
                presenter.deleteOrUnblockUser("" + userInfo.memberid);
            else
                showBlockConfirm();
        } else if (id == R.id.rel_report) {
            showReportOptions();
        } else if (id == R.id.rel_delete_user) {
            showDeleteConfirm();
        }
    }

    private void showBlockConfirm() {
        showPopDialog(getString(R.string.bm_contact_block_title), getString(R.string.bm_contact_block_tip), new DialogBtnClickListener() {

            @Override
            public void onItemClick3(View v, int position) {
                // Only button position 1 sends the block request; any other position sends
                // nothing.
                switch (position) {
                    case 1:
                        presenter.addToBlackList(userInfo.memberid + "");
                        break;
                }
            }
        });
    }

    private void showDeleteConfirm() {
        showPopDialog(getString(R.string.bm_contact_delete_user_title), getString(R.string.bm_contact_delete_user_tip), new DialogBtnClickListener() {
            @Override
            public void onItemClick3(View v, int position) {
                // As with blocking, only position 1 sends the delete request.
                switch (position) {
                    case 1:
                        presenter.deleteOrUnblockUser(userInfo.memberid + "");
                        break;
                }
            }
        });
    }

    private void showReportOptions() {
        // List order sets the report type: index 0 is the prompt, and the reason at index n is
        // sent as reportType n, so the bm_contact_report_3_tip row goes out as 3.
        List<String> texts = new ArrayList<>();
        texts.add("请选择举报原因");
        texts.add(getString(R.string.bm_contact_report_1_tip));
        texts.add(getString(R.string.bm_contact_report_2_tip));
        texts.add(getString(R.string.bm_contact_report_3_tip));
        texts.add(getString(R.string.bm_contact_report_4_tip));
        texts.add(getString(R.string.bm_contact_report_5_tip));

        showBottomDialog(texts, true, new BottomDialog.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // position 0 is the prompt line, not a reason
                if (position > 0)
                    presenter.reportUser("" + userInfo.memberid, position);

            }
        });
    }

    private void openRemarkEditor() {
        // The current remark text is the starting value; the edited text comes back to
        // onActivityResult under REQUEST_CODE_REMARK.
        SimpleEditTextActivity.startSimpleEditTextActivityForResult(this, REQUEST_CODE_REMARK, "备注", remarkText.getText().toString(), "备注名字长度2-10个汉字之间", SimpleEditTextActivity.TipLocation.SHOW_TIP_ON_BOTTOM, 2, 10, "确定", true, "备注名字不能为空", "备注名字长度2-10个汉字之间", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled edits and other request codes are ignored, and the screen keeps the old remark
        // until the server accepts the new one.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_REMARK) {
            String remark = data.getStringExtra("INTENT_RESULT");
            if (remark != null) {
                presenter.updateRemarkName(userInfo.memberid + "", remark);
            }

        }
    }

    @Override
    public void onUpdateRemarkNameSucess(String newRemarkName) {
        // Keeps userInfo in step with the label, and UserNoteChangedEvent carries the new name to
        // other listeners.
        userInfo.note = newRemarkName;
        remarkText.setText(newRemarkName);
        EventBus.post(new UserNoteChangedEvent(newRemarkName));
        ToastUtils.showCenterToast(this, "备注成功");
    }

    /**
     * A failed request leaves the old remark on screen and shows nothing.
     */
    @Override
    public void onUpdateRemarkNameFail() {

    }

    @Override
    public void showBottomDialog(List<String> texts, boolean cancelable, BottomDialog.OnItemClickListener itemListener) {
        // A new dialog is built on every call; the cast holds for showReportOptions, which passes
        // an ArrayList.
        bottomDialog = new BottomDialog(this, (ArrayList<String>) texts, itemListener, cancelable);
        bottomDialog.show();
    }

    @Override
    public void showPopDialog(String title, String content, DialogBtnClickListener itemListener3) {
        // One bean and one ConfirmDialog are created lazily and reused for the block and delete
        // prompts, with listener and content replaced each time. The title changes only when
        // non-empty, so an empty title keeps the previous prompt's title.
        if (confirmDialogBean == null)
            confirmDialogBean = new DialogConfirmBean();
        confirmDialogBean.mOnClickBtn = itemListener3;
        confirmDialogBean.mContent = content;
        if (!TextUtils.isEmpty(title))
            confirmDialogBean.mTitle = title;
        if (popDialog == null)
            popDialog = new ConfirmDialog(this);
        popDialog.setConfirmBean(confirmDialogBean);
        popDialog.show();
    }

    @Override
    public void onAddUserToBlackListSucess() {
        // Relation 2 makes the block row offer unblocking and hides the delete row, then the user
        // is saved, the chat cleared and contacts listeners told to refresh.
        userInfo.relation = 2;
        updateBlockText();
        updateDeleteVisibility();
        presenter.saveUserInfo(this, userInfo);
        presenter.clearChatHistory(userInfo.imid);
        EventBus.post(new ContactsEvent(0));
        ToastUtils.showCenterToast(this, "拉黑成功");
    }

    @Override
    public void onDeleteUserOrRemoveUserFromBlackListSucess() {
        // Both a delete and an unblock end here, so relation becomes 0 either way: the block row
        // offers blocking again and the delete row, shown only for relation 1, is hidden.
        userInfo.relation = 0;
        updateBlockText();
        updateDeleteVisibility();
        presenter.saveUserInfo(this, userInfo);
        presenter.clearChatHistory(userInfo.imid);
        EventBus.post(new ContactsEvent(0));
        ToastUtils.showCenterToast(this, "操作成功");
    }

    /**
     * Called once from initData, before userInfo is read, to supply the model the presenter
     * delegates to.
     */
    protected abstract UserMoreSettingModel handleNotificationIntent();
}
