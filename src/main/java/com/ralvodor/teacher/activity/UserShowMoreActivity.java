/*
 * Settings page for one user, reached from the user's detail screen, offering remark editing,
 * blacklisting, reporting and deleting or adding the contact. processBiz reads the target id and a
 * MemberInfoParseBean from the launching Intent. relationType mirrors memberInfo.data.type and
 * decides whether the bottom row deletes or adds. Add, delete and report requests share one
 * RelationRequestCallback, which switches on the request's string-resource id and writes results
 * back into memberInfo and the local ChatUserTable. Blacklisting runs the SDK call on a worker
 * thread, and a main-thread Handler then sends an add request with type 2. Back, swipe and
 * successful adds all leave through finishWithResult.
 */
package com.ralvodor.teacher.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.parseBean.TeacherUserAddParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.event.contact.ContactsChangedEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.SwipeBackLayout;
import com.ralvodor.view.dialog.BottomMenuDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;

/**
 * 查看用户详情-设置页面
 */
public class UserShowMoreActivity extends FrameBaseActivity {
    /**
     * Each of these rows registers this activity as its click listener in setListener, and onClick
     * dispatches on the row's view id.
     */
    private View editRemarkView, jubaoView, delContactView, blackView;
    private TextView remarkHintText;
    private TextView delPersonText;

    /**
     * Holds memberInfo.data.type as an int. The value 1 makes the bottom row confirm and delete,
     * and any other value, including the default 0, makes it send an add request.
     */
    private int relationType;// 联系人状态
    private MemberInfoParseBean memberInfo;

    private String targetId, classId;

    private AlertDialog alertDialog;
    /**
     * The two confirm dialogs and the report menu are built on the first click and reused
     * afterwards, so their listeners are created only once.
     */
    private DialogConfirmBean delDialog;
    private DialogConfirmBean blackDialog;
    private BottomMenuDialog reportDialog;
    /**
     * These message codes go from the blacklist worker thread to handler. As constant final fields
     * they can serve as case labels in handleMessage.
     */
    private final int blackSuccessMsg = 2001, blackFailMsg = 2002;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.usershow_more_activity);
    }

    @Override
    protected void findViewById() {
        editRemarkView = findViewById(R.id.usershow_more_editremark);
        remarkHintText = (TextView) findViewById(R.id.usershow_more_editremark_hint);
        blackView = findViewById(R.id.usershow_more_black);
        jubaoView = findViewById(R.id.usershow_more_jubao);
        delContactView = findViewById(R.id.usershow_more_delcontact);
        delPersonText = (TextView) findViewById(R.id.tv_del_person);
    }

    @Override
    protected void setListener() {
        View viewsBack = findViewById(R.id.imgBack);
        viewsBack.setVisibility(View.VISIBLE);
        viewsBack.setOnClickListener(this);
        editRemarkView.setOnClickListener(this);
        blackView.setOnClickListener(this);
        jubaoView.setOnClickListener(this);
        delContactView.setOnClickListener(this);
        // Swiping the page away takes the same exit as the back button, so the caller still
        // receives memberInfo.
        mSwipeBackLayout.setSwipeFinishListener(new SwipeBackLayout.SwipeFinishListener() {

            @Override
            public void onSwipeFinish() {
                finishWithResult();
            }
        });
    }

    @Override
    protected void processBiz() {
        Intent intent = getIntent();
        targetId = intent.getStringExtra("targetid");
        classId = intent.getStringExtra("classid");
        memberInfo = intent.getParcelableExtra("infoBean");
        // Without infoBean the remark hint is not set and relationType stays 0, so a tap on the
        // bottom row sends an add request.
        if (memberInfo != null && memberInfo.data != null) {
            remarkHintText.setText(memberInfo.data.note);
            String relationType = memberInfo.data.type;
            // The string "1" is matched first. Any other string goes through StringUtils.parseInt,
            // so "2" gives relationType 2 and the add label.
            if ("1".equals(relationType)) {
                this.relationType = 1;
                updateDeleteLabel(true);
            } else {
                this.relationType = StringUtils.parseInt(relationType);
                updateDeleteLabel(false);
            }
        }
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finishWithResult();
                break;
            case R.id.usershow_more_editremark:
                // 编辑备注名
                Intent intent = new Intent();
                intent.setClass(UserShowMoreActivity.this, UserShowRemarkAty.class);
                // The current remark is passed only when memberInfo has data. UserShowRemarkAty
                // answers with result code 999 on success, which onActivityResult checks.
                intent.putExtra("remark", (memberInfo != null && memberInfo.data != null) ? memberInfo.data.note : null);
                intent.putExtra("targetid", targetId);
                startActivityForResult(intent, 1002);
                break;
            case R.id.usershow_more_black:
                if (blackDialog == null) {
                    blackDialog = new DialogConfirmBean();
                    blackDialog.mContent = getString(R.string.homeshow_lahei_msg);
                    blackDialog.mOnClickBtn = new DialogBtnClickListener() {

                        @Override
                        public void onItemClick3(View view, int which) {
                            switch (which) {
                            case 1:
                                // Button 1 is the confirm choice. A user already in the SDK
                                // blacklist only gets a toast, and otherwise ensureConnected must
                                // return true before the SDK call is made.
                                if (memberInfo != null && memberInfo.data != null && ChatHelper.isBlacklisted(memberInfo.data.imid)) {
                                    ToastUtils.showToast(getApplicationContext(), getString(R.string.bl_cannot_add_black));
                                } else if (memberInfo != null && memberInfo.data != null && ChatHelper.ensureConnected(UserShowMoreActivity.this)) {
                                    // 加入黑名单
                                    addToBlacklist();
                                } else {
                                    // Missing member info or not being connected shows the same
                                    // failure toast as an SDK error.
                                    handler.sendEmptyMessage(blackFailMsg);
                                }
                                break;
                            default:
                                break;
                            }

                        }
                    };
                }

                showDialogConfirm(blackDialog);

                break;
            case R.id.usershow_more_jubao:
                showReportDialog();
                break;
            case R.id.usershow_more_delcontact:
                // For 1 the row confirms and then deletes. Any other value, such as 0 after a
                // delete or 2, sends an add request.
                switch (relationType) {
                case 1:
                    if (delDialog == null) {
                        delDialog = new DialogConfirmBean();
                        delDialog.mContent = getString(R.string.homeshow_del_msg);
                        delDialog.mOnClickBtn = new DialogBtnClickListener() {

                            @Override
                            public void onItemClick3(View view, int which) {
                                switch (which) {
                                case 1:
                                    // 点击确定删除
                                    deleteUser();
                                    break;
                                default:
                                    break;
                                }
                            }
                        };
                    }
                    showDialogConfirm(delDialog);
                    break;

                default:
                    // The add request from this row is always sent with type 1, whatever value
                    // relationType held before, so 2 becomes 1 here.
                    if (relationType != 1) {
                        relationType = 1;
                    }
                    // 加人
                    requestRelation(relationType);
                    break;
                }

                break;
            default:
                break;
        }
    }

    /** 返回 */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Result code 1002 is returned on every exit, together with memberInfo (null if none was
     * passed in), so the caller receives the remark and type changes made on this page.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("infoBean", memberInfo);
        setResult(1002, intent);
        finish();
    }

    // 加入黑名单
    private void addToBlacklist() {
            // The SDK blacklist call runs off the main thread. Its outcome is posted to handler,
            // so the toast and the follow-up request happen on the handler's thread.
            new Thread(new Runnable() {
                public void run() {

                    try {
                        // 调用sdk加入黑名单方法
                        EMContactManager.getInstance().addUserToBlackList(memberInfo.data.imid, true);
                        handler.sendEmptyMessage(blackSuccessMsg);
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(blackFailMsg);
                    }

                }
            }).start();
    }

    /**
     * Writes the current memberInfo into the local chat-user store, creating a row keyed by
     * targetId if none exists. Unlike saveAddedContact it keeps the name as nick, stores the
     * remark separately (null becomes "") and copies the contact flag from data.type, so "0" after
     * a delete gives 0. Two events then announce the changed contact.
     */
    private void saveContactInfo() {
        ChatUserTable store = ChatHelper.getUserDb(this);
        if (store == null || memberInfo == null || memberInfo.data == null) {
            return;
        }

        MemberInfoParseBean.Data member = memberInfo.data;
        String nick = member.name;

        ChatUser chatUser = store.findUserByUserId(targetId);
        if (chatUser == null) {
            chatUser = new ChatUser();
            chatUser.setUserId(targetId);
        }

        chatUser.setHuanxinId(member.imid);
        chatUser.setNick(nick);
        chatUser.setRemarkname(member.note == null ? "" : member.note);
        chatUser.setHeadIcon(member.photo);
        chatUser.setPhoneNum(member.mobile);
        chatUser.setIsConttacts(StringUtils.parseInt(member.type));

        store.saveUser(chatUser);
        
        EventBus.post(new ChatContactEvent(memberInfo));
        EventBus.post(new ContactsChangedEvent());
    }

    /**
     * 保存添加成功的联系人
     */
    private void saveAddedContact() {
        ChatUserTable store = ChatHelper.getUserDb(this);
        if (store == null || memberInfo == null) {
            return;
        }

        MemberInfoParseBean.Data member = memberInfo.data;
        String nick = TextUtils.isEmpty(member.note) ? member.name : member.note;

        ChatUser chatUser = store.findUserByUserId(targetId);
        if (chatUser == null) {
            chatUser = new ChatUser();
            chatUser.setUserId(targetId);
        }

        chatUser.setHuanxinId(member.imid);
        chatUser.setNick(nick);
        chatUser.setHeadIcon(member.photo);
        chatUser.setPhoneNum(member.mobile);
        chatUser.setIsConttacts(2);

        store.saveUser(chatUser);
        EventBus.post(new ChatContactEvent());
    }

    /**
     * 显示举报对话框
     */
    protected void showReportDialog() {
        if (reportDialog == null) {
            reportDialog = new BottomMenuDialog(this);

            ArrayList<String> items = new ArrayList<String>(5);
            items.add(getString(R.string.usershow_jubao_1_tip));
            items.add(getString(R.string.usershow_jubao_2_tip));
            items.add(getString(R.string.usershow_jubao_3_tip));
            items.add(getString(R.string.usershow_jubao_4_tip));
            items.add(getString(R.string.usershow_jubao_5_tip));
            reportDialog.setItems(items);
            reportDialog.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
                @Override
                public void onItemClick(View contentView, int position) {
                    // Position -1 is ignored. List positions 0 to 4 map to report reasons 1 to 5,
                    // so the third item sends reason 3.
                    if (position != -1) {
                        // 举报
                        reportUser(position + 1);
                    }
                }
            });

            addDialog(reportDialog);
        }

        reportDialog.show();
    }

    /**
     * 请求添加联系人
     * 
     * @param reqType 添加的类型
     */
    private void requestRelation(int reqType) {
        // An empty or null target id stops here, before any request is sent or any state changes.
        if (TextUtils.isEmpty(targetId)) {
            ToastUtils.showToastRes(this, R.string.user_not_exit);
            return;
        }

        RequestParams params = new RequestParams();
        params.addParam("targetid", targetId);
        params.addParamValue("type", reqType);
        // relationType is set before the response arrives. The add callback later overwrites it
        // with the type returned by the server.
        this.relationType = reqType;

        HttpClient.getInstance().request(R.string.teacher_useradd, params, mRequestCallback);
    }

    /**
     * 删除联系人
     */
    private void deleteUser() {
        RequestParams params = new RequestParams();
        // Only the delete request turns cache loading off. The add and report requests keep the
        // RequestParams default.
        params.setLoadCache(false);
        params.addParam("targetid", targetId);

        HttpClient.getInstance().request(R.string.teacher_userdelete, params, mRequestCallback);
    }

    /**
     * 举报用户
     */
    private void reportUser(int reportType) {
        RequestParams params = new RequestParams();
        params.addParam("targetid", targetId);
        params.addParamValue("reason", reportType);

        HttpClient.getInstance().request(R.string.teacher_userreport, params, mRequestCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 999 from UserShowRemarkAty counts as a saved remark. Any other result
        // leaves memberInfo and the store untouched.
        if (resultCode == 999 && memberInfo != null && memberInfo.data != null) {// 备注修改成功
            memberInfo.data.note = data.getStringExtra("remark");// 更新备注信息
            remarkHintText.setText(memberInfo.data.note);
            // After a remark edit, the relation is reread from memberInfo so the delete/add row
            // keeps matching the label.
            relationType = "1".equals(memberInfo.data.type) ? 1 : StringUtils.parseInt(memberInfo.data.type);
            saveContactInfo();// 更新联系人的备注信息
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private RelationRequestCallback mRequestCallback = new RelationRequestCallback();
    
    /**
     * 添加、删除、举报联系人的请求回调
     */
    private class RelationRequestCallback extends HttpCallback2 {
        @Override
        public void onSuccess(int id, String result) {
            // A body that does not parse gives code -1 and a null message, which leads to the
            // error toast in each branch below.
            BaseBean bean = GsonUtil.fromJson(result, BaseBean.class);
            int code = (bean == null) ? -1 : bean.errcode;
            String msg = (bean == null) ? null : bean.errmsg;

            switch (id) {
            case R.string.teacher_useradd:
                TeacherUserAddParseBean parseBean = GsonUtil.fromJson(result, TeacherUserAddParseBean.class);
                // relationType takes the type returned by the server, or 0 if the body does not
                // parse. This happens even when code is non-zero.
                relationType = (parseBean == null) ? 0 : parseBean.type;
                if (code == 0) {// 申请成功
                    // For type 1 the page stays open and shows the delete label. Any other type is
                    // stored as "2", saved locally as a contact, and the page closes with its
                    // result.
                    if (1 == relationType) {
                        String s = getString(R.string.homeshow_addtype1);
                        memberInfo.data.type = "1";// 保存type状态
                    	ToastUtils.showToast(UserShowMoreActivity.this, s);
                    } else {
                        String s = getString(R.string.homeshow_addtype2);
                        memberInfo.data.type = "2";// 保存type状态
                        ToastUtils.showToast(UserShowMoreActivity.this, s);
                        saveAddedContact();//更新本地联系人
                        finishWithResult();
                    }
                    
                    // 根据联系人状态更新删除/添加状态
                    updateDeleteLabel(relationType == 1);
                } else {
                    // 失败提示
                    HttpErrorHandler.showErrorToast(getApplicationContext(), code, msg);
                }

                break;
            
            // A successful delete resets the type to "0" both in memberInfo and in relationType,
            // so the next tap on this row sends an add request.
            case R.string.teacher_userdelete:
                // 请求成功
                if (code == 0) {
                    // 保存联系人状态
                    memberInfo.data.type = "0";
                    relationType = 0; 
                    saveContactInfo();// 更新联系人信息
                    ToastUtils.showToast(UserShowMoreActivity.this, getString(R.string.usershow_remove_success));

                    // 根据联系人状态更新删除/添加状态
                    updateDeleteLabel(false);
                } else {
                    // 失败提示
                    HttpErrorHandler.showErrorToast(getApplicationContext(), code, msg);
                }
                
                break;
            
            case R.string.teacher_userreport:
                if (code == 0) {// 举报成功
                    String s = getString(R.string.usershow_jubao_success);
                    ToastUtils.showToast(UserShowMoreActivity.this, s);
                } else {
                    // 失败提示
                    HttpErrorHandler.showErrorToast(getApplicationContext(), code, msg);
                }
                break;
            }
        }
    }
    
    /**
     * Handles results from the blacklist thread on the thread that created the activity, so toasts
     * and the follow-up request run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case blackSuccessMsg:
                // After the SDK blacklist call succeeds, the server is told through an add request
                // with type 2. Its reply then goes through the teacher_useradd branch of the
                // callback.
                relationType = 2;
                // 加入黑名单成功
                requestRelation(relationType);
                break;

            case blackFailMsg:
                ToastUtils.showToast(UserShowMoreActivity.this, getString(R.string.heimingdan_fail));
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * true shows the delete text and false the add text. The callers pass true only when the
     * relation type is 1.
     */
    private void updateDeleteLabel(boolean isRelation) {
        delPersonText.setText(isRelation ? R.string.usershow_delcontact : R.string.btn_add);
    }
}
