/*
 * Shows one user's profile: the name, avatar and verification label, a phone row, a list of
 * kindergartens for teachers or babies for parents, identity tags, and a bottom button that either
 * opens a chat or adds the user as a contact. The init hooks set the layout, find the views and
 * attach click listeners. initData reads the intent extras, builds a UserInfoPresenter around the
 * Model the subclass supplies, shows loading and starts the request. Results come back through the
 * View2 methods, chiefly setUserInfo, which stores the info in userInfo for the click handlers.
 * The onEvent methods apply note edits or reload the data.
 */
package com.ralvodor.module.contact.userinfoshow;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvodor.module.contact.R;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.UserInfoParseBean;
import com.ralvodor.sharelibrary.model.UserNoteChangedEvent;
import com.ralvodor.sharelibrary.model.UserInfoRefreshEvent;
import com.ralvodor.sharelibrary.toast.RelationUtil;
import com.ralvodor.sharelibrary.view.BottomDialog;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.util.ActivityNavigator;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.base.ViewHelper;
import com.lantemex.ImageLoadHelper;
import app.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 联系人信息展示的基类，数据层实现由子类提供。
 */
public abstract class UserInfoShowBaseActivity extends ModuleBaseActivity implements UserInfoContract.View2 {

    /**
     * Created in initData from the subclass's Model, then used by the click handlers, the event
     * callbacks and the retry callback.
     */
    private UserInfoContract.Presenter presenter;

    private CusRelativeLayout rootLayout;

    private RelativeLayout infoLayout;
    private TextView nameView;
    private RoundedCornerImageView avatarView;
    private TextView verifyView;    //标志是否为老师还是家长
    private LinearLayout roleTagLayout; // 身份标识

    private LinearLayout dividerLayout;
    private TextView dividerTitleView;
    private LinearLayout itemListLayout;

    private ScrollView scrollView;

    private RelativeLayout phoneNumberLayout;   //手机号码，拨打电话部分。
    private TextView middleTextView;  //显示手机号码
    private ImageView iconView;
    private Button bottomButton;    //底部按钮：是发消息还是添加联系

    private BottomDialog bottomDialog;  // 拨打电话、发送短信选择dialog
    /**
     * Assigned only in setUserInfo, so it stays null until a load succeeds; the click handlers
     * return early while it is null. Its note and relation are changed in place after note edits
     * and friend adds.
     */
    private UserInfoParseBean.InfoBean userInfo;

    /**
     * Kept from the last info received; it decides whether setUserInfo lists kindergartens or
     * babies and which labels the header shows.
     */
    private boolean isTeacher;
    private View placeholderView;
    private TextView headerTitleView;
    private TextView subtitleView;

    private String userName;
    private long memberId;
    private String myOpenId;    //自己openid

    @Override
    protected void initParams() {
        setContentView(R.layout.bm_contact_activity_user_info_show);
    }

    @Override
    protected void initViews() {
        rootLayout = (CusRelativeLayout) findViewById(R.id.rel_parent);
        infoLayout = (RelativeLayout) findViewById(R.id.rel_info);
        nameView = (TextView) findViewById(R.id.name);
        avatarView = (RoundedCornerImageView) findViewById(R.id.avatar);
        verifyView = (TextView) findViewById(R.id.tv_verify);

        dividerLayout = (LinearLayout) findViewById(R.id.lin_divider);
        dividerTitleView = (TextView) findViewById(R.id.tv_divider_title);
        itemListLayout = (LinearLayout) findViewById(R.id.lin_item_list);

        middleTextView = (TextView) findViewById(R.id.middle_tv);
        bottomButton = (Button) findViewById(R.id.btn_bottom);
        phoneNumberLayout = (RelativeLayout) findViewById(R.id.rel_phone_number);
        roleTagLayout = (LinearLayout) findViewById(R.id.lin_role_tag);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
    }

    private void bindHeader() {
        // Reads isSelf and userName, which initData sets before calling this; the right button
        // reads edit on one's own profile and more otherwise.
        rootLayout.backButtonView.setVisibility(View.VISIBLE);
        rootLayout.backTextView.setVisibility(View.GONE);
        // 联系人信息
        rootLayout.titleTextView.setText(R.string.bm_contact_user_info_show_title);
        // 更多、编辑
        rootLayout.rightMostButton.setText(isSelf ? "编辑" : "更多");
        rootLayout.rightMostButton.setVisibility(View.VISIBLE);
        // 显示传入的用户名
        nameView.setText(userName);
    }

    /**
     * Set once in initData. It picks the right button's text and the settings screen, and it hides
     * the bottom button when true.
     */
    boolean isSelf = false;   //是否是查看自己的资料

    @Override
    protected void initListeners() {
        rootLayout.backButtonView.setOnClickListener(this);
        rootLayout.rightMostButton.setOnClickListener(this);
        phoneNumberLayout.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        // 查看大图。
        avatarView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // 昵称或者备注
        userName = getIntent().getStringExtra("INTENT_USER_NAME");
        // A missing extra is replaced with an empty string before bindHeader shows it.
        if (TextUtils.isEmpty(userName)) {
            userName = "";
        }
        // 用来进行网络请求。
        memberId = getIntent().getLongExtra("INTENT_MEMBER_ID", 0);
        myOpenId = PrefsHelper.getString("openid", "");
        // memberId is compared as its decimal text, so memberId 42 matches only an openid of
        // exactly "42".
        if (TextUtils.equals(myOpenId, memberId + "")) {
            isSelf = true;
        }
        // 不是查看自己的资料，就显示底部的按钮。
        bottomButton.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        // The subclass hook supplies the Model, so each subclass chooses the data layer while this
        // class keeps all UI logic.
        presenter = new UserInfoPresenter(this, this, handleNotificationIntent());

        bindHeader();
        // The spinner is shown and the scroll view hidden until one of the load callbacks calls
        // hideLoadingView.
        showLoadingView();
        presenter.loadUserInfo(memberId);
    }

    /**
     * 由子类提供数据层实现。
     */
    protected abstract UserInfoContract.Model handleNotificationIntent();

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed here are ignored.
        int i = v.getId();
        if (i == R.id.btn_back) {// 返回
            finish();

        } else if (i == R.id.btn_right_most) {// 更多
            openSettings();

        } else if (i == R.id.rel_phone_number) {// 拨打电话或发短信
            showContactOptions();

        } else if (i == R.id.btn_bottom) {// 添加或者发message
            openChat();

        } else if (i == R.id.avatar) {// 查看大图
            openBigAvatar();

        }
    }

    /**
     * 查看大图
     */
    private void openBigAvatar() {
        // Needs loaded info with a non-empty photo. The viewer gets a one-item list, position 0
        // and from set to true.
        if (userInfo == null || TextUtils.isEmpty(userInfo.photo)) {
            return;
        }
        ArrayList<String> photoList = new ArrayList<>();
        photoList.add(userInfo.photo);
        Bundle bundle = new Bundle();
        bundle.putSerializable("pics", photoList);
        bundle.putInt("position", 0);
        bundle.putBoolean("from", true);
        ActivityNavigator.startActivity(this, "com.ralvodor.app.bigimage", bundle);
    }

    /**
     * 是联系人则发消息，否则添加为联系人
     */
    private void openChat() {
        // Needs loaded info with an IM id. relation 1 opens a single chat keyed by imid; any other
        // value sends an add request with memberid as text.
        if ((userInfo == null || TextUtils.isEmpty(userInfo.imid))) {
            return;
        }
        if (userInfo.relation == 1) { //联系人
            Bundle bundle = new Bundle();
            bundle.putString("userId", userInfo.imid);
            ActivityNavigator.startActivity(this, "com.ralvodor.app.chatting.single", bundle);
        } else {
            // 不是联系人则添加为联系人
            presenter.addToContacts(userInfo.memberid + "");
        }
    }

    /**
     * 打开设置页面
     */
    private void openSettings() {
        // Passes the whole info bean on. One's own profile opens the user settings screen; anyone
        // else's opens the more-settings screen.
        if (userInfo == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_INFO", userInfo);
        if (isSelf) { // 查看自己界面
            ActivityNavigator.startActivity(this, "com.ralvodor.app.user.settting", bundle);
        } else {
            ActivityNavigator.startActivity(this, "com.ralvodor.app.usermoresetting", bundle);
        }

    }

    /**
     * 弹出拨打电话、发送短信的选择框
     */
    private void showContactOptions() {
        List<String> clls = new ArrayList<>();
        clls.add("拨打电话");
        clls.add("发送短信");
        // The dialog cannot be cancelled. Position 0 dials and position 1 sends an SMS, both with
        // userInfo.mobile, and a null userInfo makes either one a no-op.
        showBottomDialog(clls, false, new BottomDialog.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                switch (position) {
                    case 0://0=拨打电话
                        if (userInfo != null) {
                            presenter.dial(userInfo.mobile);
                        }
                        break;
                    case 1://1 = 发送短信
                        if (userInfo != null) {
                            presenter.sendSms(userInfo.mobile);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void showLoadingView() {
        // 加载数据
        rootLayout.showLoadingView();
        scrollView.setVisibility(View.GONE);
    }

    @Override
    public void hideLoadingView() {
        rootLayout.hideLoadingView();
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Ordered set of identity labels for the tag row: duplicates collapse, at most three are kept
     * in first-seen order, and empty ones are skipped when the tags are drawn.
     */
    private LinkedHashSet<String> roleNames = new LinkedHashSet<>();

    @Override
    public void setUserInfo(UserInfoParseBean userInfoBean) {
        if (userInfoBean == null) {
            return;
        }
        // A missing info leaves userInfo and isTeacher at their previous values, but the list
        // below is still rebuilt.
        if (userInfoBean.info != null) {
            userInfo = userInfoBean.info;
            isTeacher = (userInfoBean.info.teacher == 1);
            // 设置头部
            nameView.setText(TextUtils.isEmpty(userInfoBean.info.note) ? userInfoBean.info.name : userInfoBean.info.note);
            verifyView.setText(isTeacher ? "认证老师" : "认证家长");
            dividerTitleView.setText(isTeacher ? "所在幼儿园" : "宝宝资料");
            ImageLoadHelper.displayImage(this, userInfoBean.info.photo, avatarView);
            bindMobile(userInfoBean.info.mobile);
            setBottomButtonText(userInfoBean.info.relation);
        }
        // 设置宝宝资料或者所在幼儿园列表
        itemListLayout.removeAllViews();
        roleNames.clear();
        if (isTeacher) {
            // An empty or missing list hides the whole section and returns before the tag row is
            // touched.
            if (userInfoBean.kindergartens == null || userInfoBean.kindergartens.size() == 0) {
                dividerLayout.setVisibility(View.GONE);
                return;
            } else {
                dividerLayout.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < userInfoBean.kindergartens.size(); i++) {
                UserInfoParseBean.KindergartensBean kindergartensBean = userInfoBean.kindergartens.get(i);
                View itemView = LayoutInflater.from(this).inflate(R.layout.bm_contact_layout_user_info_show_item2, null);
                RoundedCornerImageView avatarView = (RoundedCornerImageView) itemView.findViewById(R.id.iv_left_icon);
                avatarView.setImageResource(R.drawable.bm_contact_icon_kindergarten);
                ViewHelper.from(itemView).setText(R.id.tv_top, kindergartensBean.kindergartenname);
                ViewHelper.from(itemView).setText(R.id.tv_bottom, kindergartensBean.identity);
                // Only the first three distinct identities are kept; for example, A, A, B, C, D
                // gives A, B, C.
                if (roleNames.size() < 3) {
                    roleNames.add(kindergartensBean.identity);
                }
                itemListLayout.addView(itemView);
            }
        } else {
            if (userInfoBean.babys == null || userInfoBean.babys.size() == 0) {
                dividerLayout.setVisibility(View.GONE);
                return;
            } else {
                dividerLayout.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < userInfoBean.babys.size(); i++) {
                UserInfoParseBean.BabysBean babysBean = userInfoBean.babys.get(i);
                View itemView = LayoutInflater.from(this).inflate(R.layout.bm_contact_layout_user_info_show_item2, null);
                RoundedCornerImageView avatarView = (RoundedCornerImageView) itemView.findViewById(R.id.iv_left_icon);
                ImageLoadHelper.displayImage(this, babysBean.photo, avatarView);
                ViewHelper.from(itemView).setText(R.id.tv_top, babysBean.name);
                // RelationUtil maps the baby's title to a role name; an empty result adds no tag.
                String title = RelationUtil.getRelationName(babysBean.title);
                if (!TextUtils.isEmpty(title) && roleNames.size() < 3) {
                    roleNames.add(title);
                }
                StringBuilder vaulue = new StringBuilder();
                // Only the first kindergarten is shown: a name K with classes X and Y gives
                // "K·X、Y", and a baby without kindergartens gets an empty bottom line.
                if (babysBean.kindergartens != null && babysBean.kindergartens.size() > 0) {
                    UserInfoParseBean.BabysBean.kindergartenBean kindergartenBean = babysBean.kindergartens.get(0);
                    if (kindergartenBean != null) {
                        vaulue.append(kindergartenBean.kindergartenname);
                        if (kindergartenBean.classes.size() > 0) {
                            for (int k = 0; k < kindergartenBean.classes.size(); k++) {
                                UserInfoParseBean.BabysBean.kindergartenBean.ClassesBean classesBean = kindergartenBean.classes.get(k);
                                vaulue.append(k == 0 ? "·" + classesBean.classname : "、" + classesBean.classname);
                            }
                        }
                    }
                }
                ViewHelper.from(itemView).setText(R.id.tv_bottom, vaulue.toString());
                itemListLayout.addView(itemView);
            }

        }

        // 设置角色标签
        if (roleNames.size() > 0) {
            roleTagLayout.removeAllViews();
            int padding1 = DensityUtil.dip2px(this, 2);
            int padding2 = DensityUtil.dip2px(this, 5);
            int padding3 = DensityUtil.dip2px(this, 3);
            int margin2 = DensityUtil.dip2px(this, 8);
            for (String roleName : roleNames) {
                if (!TextUtils.isEmpty(roleName)) {
                    TextView textView = new TextView(this);
                    textView.setText(roleName);
                    textView.setTextSize(10);
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bm_contact_icon_identity, 0, 0, 0);
                    textView.setCompoundDrawablePadding(padding1);
                    textView.setTextColor(Color.parseColor("#109e62"));
                    textView.setBackgroundResource(R.drawable.bm_contact_shape_rectangle_green_raduis_3);
                    textView.setPadding(padding2, padding3, padding2, padding3);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.leftMargin = margin2;
                    textView.setLayoutParams(layoutParams);
                    roleTagLayout.addView(textView);
                }
            }
        }
    }

    private void bindMobile(String mobile) {
        middleTextView.setText(mobile + "");
        // Reads userInfo.relation, so it has to run after userInfo is assigned, as it does in
        // setUserInfo. The phone row shows only for a non-empty number of a user whose relation is
        // 1.
        phoneNumberLayout.setVisibility(!TextUtils.isEmpty(mobile) && (userInfo.relation == 1) ? View.VISIBLE : View.GONE);
    }


    @Override
    public void showBottomDialog(List<String> list, boolean cancalable, BottomDialog.OnItemClickListener callBack) {
        // A new dialog is made on every call. The list is cast to ArrayList, so callers must pass
        // an ArrayList.
        bottomDialog = new BottomDialog(this, (ArrayList) list, callBack, cancalable);
        bottomDialog.show();
    }

    @Override
    public void onAddUserToFriendListSucess() {
        // Marks the user as a contact locally and switches the button to send message, then
        // saveUserInfo stores the change and posts the contacts event.
        userInfo.relation = 1;
        setBottomButtonText(userInfo.relation);
        presenter.saveUserInfo(userInfo);
    }

    @Override
    public void onAddUserToFriendListFail() {
        ToastUtils.showCenterToast(this, "由于网络原因，添加联系人失败，请稍后再试...");
    }

    @Override
    public void setBottomButtonText(int relation) {
        // relation 1 means already a contact, so the button sends a message; any other value
        // offers adding.
        bottomButton.setText(relation == 1 ? R.string.contact_send_message : R.string.contact_add_to_contact_liat);
    }

    /**
     * Applies an edited note. A null text is ignored, an empty one falls back to the name, and the
     * change is saved and broadcast through the presenter.
     */
    public void onEvent(UserNoteChangedEvent unce) {
        if (unce != null && unce.text != null) {
            userInfo.note = unce.text;
            nameView.setText(TextUtils.isEmpty(userInfo.note) ? userInfo.name : userInfo.note);
            presenter.saveUserInfo(userInfo);
        }
    }

    public void onEvent(UserInfoRefreshEvent urfe) {
        // Reloads without showing the loading view first, although the load callbacks still call
        // hideLoadingView.
        presenter.loadUserInfo(memberId);
    }

    @Override
    public void onGetUserInfoFail(String errorMsg) {
        // Shows the message in the root layout's empty state and hides the profile content.
        rootLayout.setEmptyText(errorMsg);
        // 网络异常,不显示其他的部分
        scrollView.setVisibility(View.GONE);
    }

    @Override
    public void showFailView() {
        // 网络异常,不显示其他的部分
        scrollView.setVisibility(View.GONE);
        // Registers a retry handler: hasData always returns false here, and onRetry shows loading
        // and repeats the request with the stored memberId.
        rootLayout.setLoadCallback(new CusRelativeLayout.LoadCallback() {
            @Override
            public boolean hasData() {
                return false;
            }

            @Override
            public void onRetry() {
                showLoadingView();
                presenter.loadUserInfo(memberId);
            }

            @Override
            public void onDataReady() {

            }
        });
    }

}
