/*
 * Shows one baby's details and parents, and opens the screens that change them. findViewById
 * builds the fixed parts (baby header, parent header, and a footer with the add-parent button) and
 * finds the kindergarten type. processBiz then reads the baby's ids from the intent, creates
 * BabyInfoPresenter and asks it for the parents; the presenter answers through showContent or
 * showFailed. The menu's entries depend on the kindergarten type and on whether any parents exist.
 * Every sub-screen is started with the same classid, kindergartenid and babymgmt_baby_id extras.
 * classId can be replaced after a class change, so later loads and launches use the new class.
 */
package com.ralvodor.module.babymgmt.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvodor.adapter.BaseListAdapter;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.bean.BabyParentBean;
import com.ralvodor.event.ChangeEvent;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.module.babymgmt.contract.BabyInfoContract;
import com.ralvodor.module.babymgmt.presenter.BabyInfoPresenter;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.base.FrameListActivity;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.dialog.BottomMenuDialog;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;

/**
 * Shows one baby's header and parent list, plus a menu to edit the baby, change class, remove
 * parents or remove the baby. A ChangeEvent triggers a reload.
 */
public class BabyInfoActivity extends FrameListActivity implements BabyInfoContract.BabyInfoView {

    private TextView roleNamesView;
    private Button addParentButton;
    private String babyNick;
    private String babyPhoto;
    private TextView emptyParentView;
    /**
     * Null when the intent has no "checkinid"; the manage button then does nothing.
     */
    private String checkinId;
    private String classId;
    private String kindergartenId;
    /**
     * -1 when the intent has no babymgmt_baby_id extra.
     */
    private int babyId;
    private ArrayList roleNames;

    private RoundedCornerImageView avatarView;
    private TextView nameView;
    private View babyInfoHeader;
    private View parentHeader;
    private View footerView;
    private BabyInfoPresenter babyPresenter;
    /**
     * The last loaded parent list. It decides the menu's layout and feeds the add-parent and
     * remove-parent screens.
     */
    private ArrayList<BabyParentBean.InfoBean> parentInfos;
    /**
     * Stays 0 unless the kindergarten is found in cloudSchoolMap. Type 1 hides class change, both
     * remove entries and the add-parent button.
     */
    int kindergartenType;

    @Override
    protected BaseListAdapter createAdapter() {
        return new BaseListAdapter<BabyParentBean.InfoBean, BabyParentHolder>(this, null) {

            @Override
            public int getLayoutId() {
                return R.layout.item_babymgmt_baby_info;
            }

            @Override
            public BabyParentHolder createViewHolder(View view) {
                return new BabyParentHolder(view);
            }

            @Override
            public void bindView(int position, View view, BabyParentHolder holder, final BabyParentBean.InfoBean info) {
                ImageLoadHelper.displayImage(this.getContext(), info.photo, holder.avatarView);
                holder.identityView.setText(info.title);
                holder.nameView.setText(getString(R.string.babymgmt_parent_info, info.name, info.mobile));
                // A logged-in parent gets an empty status line; any other parent shows statusStr
                // inside the babymgmt_parents_count text.
                holder.statusView.setText(info.isLogin() ? "" : getString(R.string.babymgmt_parents_count, info.statusStr));

                // Tapping a parent row opens that parent's user page, using this screen's
                // checkinId and current class, and records a tracking event.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openParentChat(info.name, info.photo, info.mobile, checkinId, String.valueOf(info.memberid));
                        UmengUtils.trackEventSafely(BabyInfoActivity.this, getString(R.string.event_kid_family_parent));
                    }
                });
            }
        };
    }

    /**
     * Receives events posted through EventBus, such as the one posted after a class change. Any
     * event that reports needRefresh reloads the parents.
     */
    public void onEvent(ChangeEvent event) {
        // Type 1 (a baby added or removed) is the list's: this screen closes when its baby is removed.
        if (event.needRefresh() && event.type != 1) {
            onPullRefresh();
        }
    }

    @Override
    protected View.OnClickListener createRightButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkinId != null) {
                    showOptionsDialog();
                }
            }
        };
    }

    private int orangeColor;
    private int blueColor;

    @Override
    protected void onPullRefresh() {
        // Headers and footer are hidden until showContent shows them again, so old data is not on
        // screen during the reload. babyPresenter is created in processBiz, so this must not run
        // before it; pull refresh itself is turned off in findViewById, and onEvent is what calls
        // this.
        babyInfoHeader.setVisibility(View.INVISIBLE);
        parentHeader.setVisibility(View.INVISIBLE);
        footerView.setVisibility(View.INVISIBLE);
        babyPresenter.loadParents(classId, kindergartenId, babyId);
    }

    @Override
    protected void onLoadMore() {
    }

    @Override
    protected void findViewById() {
        orangeColor = Color.parseColor("#ff560c");
        blueColor = Color.parseColor("#0076ff");

        rootLayout.setBackgroundColor(getColorById(com.ralvodor.wallet.R.color.white));
        rootLayout.titleTextView.setText(R.string.babymgmt_baby_info);
        rootLayout.rightMostButton.setText(R.string.babymgmt_manage);

        addBabyHeader();
        addParentHeader();

        // The kindergarten type is found here, before addFooter runs, because addFooter reads it
        // to hide the add-parent button.
        kindergartenId = getIntent().getStringExtra("kindergartenid");
        if (!TextUtils.isEmpty(kindergartenId)) {
            // cloudSchoolMap is keyed by the integer parsed from the id; when there is no entry,
            // the type stays at its default of 0.
            Integer kindergartenType = KindergartenListManager.cloudSchoolMap.get(StringUtils.parseInt(kindergartenId));
            if (kindergartenType != null) {
                this.kindergartenType = kindergartenType;
            }
        }
        addFooter();
        setPullRefreshEnabled(false);
        setLoadMoreEnabled(false);
    }

    private void showOptionsDialog() {

        final BottomMenuDialog dialog = new BottomMenuDialog(this) {
            @Override
            protected int getTextColor(String itemText) {
                // Any item whose text contains the remove-baby label is drawn in the delete
                // colour.
                return itemText.contains(getString(R.string.babymgmt_manage_remove_baby)) ? deleteColor : normalColor;
            }
        };
        // empty is captured once, when the menu is built, so the click mapping below matches the
        // items shown even if parentInfos changes later.
        final boolean empty = ListUtil.isEmpty(parentInfos);
        ArrayList<String> items = new ArrayList<>(4);
        items.add(getString(R.string.babymgmt_edit_baby_info));
        if (kindergartenType != 1) {
            items.add(getString(R.string.babymgmt_manage_change_class));
            if (!empty) {
                items.add(getString(R.string.babymgmt_manage_remove_parent));
            }
            items.add(getString(R.string.babymgmt_manage_remove_baby));
        }
        dialog.setItems(items);
        dialog.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Positions follow the list built above. For type 1, only position 0 exists. With
                // parents: 0 edit, 1 change class, 2 remove parent, 3 remove baby. With no parents
                // the remove-parent entry is absent, so position 2 is remove baby, which is why
                // case 2 checks empty.
                switch (position) {
                    case 0:
                        openEditBabyInfo();
                        break;
                    case 1:
                        openChangeClass();
                        break;
                    case 2:
                        if (empty)
                            showRemoveBabyDialog();
                        else
                            openRemoveParent();
                        break;
                    case 3:
                        showRemoveBabyDialog();
                        break;
                }
            }
        });
        addDialog(dialog);
        dialog.show();
    }

    private void openParentChat(String name, String photo, String mobile, String checkinId, String memberId) {
        Intent intent = new Intent();
        // The member id is passed twice: as the string "targetid", and as the long
        // INTENT_MEMBER_ID in the bundle after StringUtils.parseLong.
        intent.putExtra("targetid", memberId);
        intent.putExtra("phone", mobile);
        intent.putExtra("photo", photo);
        intent.putExtra("classid", classId);
        intent.putExtra("checkinid", checkinId);
        intent.putExtra("showName", name);
        intent.putExtra("showIconUrl", photo);
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_USER_NAME", name);
        bundle.putLong("INTENT_MEMBER_ID", StringUtils.parseLong(memberId));
        intent.putExtras(bundle);
        VersionRouter.routeToUserInfo(this, intent);
        ActivityLauncher.startActivity(this, intent);
    }

    /**
     * 宝宝信息头
     */
    private void addBabyHeader() {
        babyInfoHeader = getLayoutInflater().inflate(R.layout.layout_babymgmt_baby_info, listView, false);
        avatarView = (RoundedCornerImageView) babyInfoHeader.findViewById(com.ralvodor.wallet.R.id.iv_avater);
        nameView = (TextView) babyInfoHeader.findViewById(R.id.tv_baby_name);
        // Starts invisible; showContent shows it once the parents have loaded.
        babyInfoHeader.setVisibility(View.INVISIBLE);
        listView.addHeaderView(babyInfoHeader);
    }

    /**
     * 家长头
     */
    private void addParentHeader() {
        parentHeader = getLayoutInflater().inflate(R.layout.layout_babymgmt_baby_info_parent, listView, false);
        emptyParentView = (TextView) parentHeader.findViewById(R.id.tv_parent_empty);
        // Hidden until showContent, which also shows or hides its empty-parent message.
        parentHeader.setVisibility(View.INVISIBLE);
        listView.addHeaderView(parentHeader);
    }

    @Override
    protected void setListener() {

    }

    private void openEditBabyInfo() {
        // The current nickname is passed as the default; the edited name comes back through
        // onActivityResult under REQ_CODE_EDIT_BABY.
        ActivityLauncher.startActivityForResult(this, new Intent(this, EditBabyInfoActivity.class)
            .putExtra("classid", classId)
            .putExtra("kindergartenid", kindergartenId)
            .putExtra("babymgmt_baby_id", babyId)
            .putExtra("INTENT_BABY_NAME_DEFAULT", babyNick), REQ_CODE_EDIT_BABY);
    }

    private void openChangeClass() {
        // This reuses the edit request code, so onActivityResult reads "INTENT_BABY_NAME" from the
        // class-change result too. BabyClassSelActivity returns INTENT_SEL_CLASS_NAME instead, so
        // the name stays unchanged. It also returns "classid", the class the baby moved to.
        ActivityLauncher.startActivityForResult(this, new Intent(this, BabyClassSelActivity.class)
            .putExtra("classid", classId)
            .putExtra("kindergartenid", kindergartenId)
            .putExtra("babymgmt_baby_id", babyId)
            .putExtra("intent_multi_single", true)
            .putExtra("INTENT_BABY_NAME_DEFAULT", babyNick), REQ_CODE_EDIT_BABY);
    }

    private void addFooter() {
        footerView = getLayoutInflater().inflate(R.layout.footer_babymgmt_baby_info, listView, false);
        addParentButton = (Button) footerView.findViewById(R.id.btn_add_parent);
        if(kindergartenType == 1){//类型为1的机构不显示添加家长按钮
            addParentButton.setVisibility(View.GONE);
        }
        addParentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddParent();
            }
        });

        // Invisible until showContent makes it visible.
        footerView.setVisibility(View.INVISIBLE);
        listView.addFooterView(footerView);
        listView.removeFooterView(listView.getFooterView());
    }

    private void openAddParent() {
        // Collects the role title of each existing parent and passes the list as
        // role_parent_unselectable, so the add screen gets the roles already taken. With no
        // parents the list is empty, and duplicate titles are kept.
        ArrayList titles = new ArrayList();
        if (!ListUtil.isEmpty(parentInfos)) {
            for (BabyParentBean.InfoBean bean : parentInfos) {
                titles.add(bean.title);
            }
        }
        ActivityLauncher.startActivity(this, new Intent(this, AddParentActivity.class)
            .putExtra("classid", classId)
            .putExtra("kindergartenid", kindergartenId)
            .putExtra("babymgmt_baby_id", babyId)
            .putExtra("role_parent_unselectable", titles));
        UmengUtils.trackEventSafely(this, getString(R.string.event_kid_family_addparent));
    }


    private void showRemoveBabyDialog() {
        DialogConfirmBean bean = new DialogConfirmBean();
        bean.mTitle = getString(R.string.babymgmt_remove_baby_info);
        bean.mContent = getString(R.string.babymgmt_remove_baby_info_tips);
        bean.mOnClickBtn = new DialogBtnClickListener() {
            @Override
            public void onItemClick3(View v, int position) {
                // Only button position 1 starts the removal and the tracking event; any other
                // position does nothing here.
                if (position == 1) {
                    babyPresenter.removeBaby(classId, kindergartenId, babyId);
                    UmengUtils.trackEventSafely(BabyInfoActivity.this, getString(R.string.event_kid_family_delkid));
                }
            }
        };
        mDialogConfirm = new ConfirmDialog(this);
        mDialogConfirm.setConfirmBean(bean);
        mDialogConfirm.show();
    }

    private void openRemoveParent() {
        // Sends the loaded parentInfos as a parcelable list, so the removal screen gets the same
        // parents this screen shows.
        ActivityLauncher.startActivity(this, new Intent(this, RmParentActivity.class)
            .putExtra("classid", classId)
            .putExtra("kindergartenid", kindergartenId)
            .putExtra("babymgmt_baby_id", babyId)
            .putParcelableArrayListExtra("intent_multi_bean", parentInfos));
    }

    /**
     * Used by both the edit launch and the class-change launch, so onActivityResult handles both
     * results in one branch.
     */
    private static final int REQ_CODE_EDIT_BABY = 888;

    @Override
    protected void processBiz() {
        // Reads the remaining ids here; kindergartenId was already read in findViewById.
        classId = getIntent().getStringExtra("classid");
        checkinId = getIntent().getStringExtra("checkinid");
        babyId = getIntent().getIntExtra("babymgmt_baby_id", -1);
        babyPhoto = getIntent().getStringExtra("baby_photo");
        babyNick = getIntent().getStringExtra("baby_nick");

        // The header shows the intent's photo and nickname right away, before the parent list
        // arrives.
        ImageLoadHelper.displayImage(this, babyPhoto, avatarView);
        nameView.setText(babyNick);

        // The loading view stays up until showContent hides it.
        rootLayout.showLoadingView();
        babyPresenter = new BabyInfoPresenter(this, this);
        babyPresenter.loadParents(classId, kindergartenId, babyId);
    }

    @Override
    public void refresh(Object... args) {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void showContent(BabyParentBean bean) {
        // Stored so the menu, add-parent and remove-parent paths all use the latest list.
        parentInfos = bean.info;
        rootLayout.hideLoadingView();
        adapter.setData(bean.info);

        babyInfoHeader.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);
        if (roleNamesView != null) {
            if (roleNames.isEmpty()) {
                roleNamesView.setText("");
            } else {
                StringBuilder builder = new StringBuilder();
                int count = roleNames.size();
                for (int i = 0; i < count; i++) {
                    builder.append(roleNames.get(i));
                    if (i != count - 1)
                        builder.append("，");
                }
                roleNamesView.setText(builder.toString());
            }

        }

        parentHeader.setVisibility(View.VISIBLE);
        // The empty-parent message shows only when the returned list is null or empty.
        emptyParentView.setVisibility(ListUtil.isEmpty(bean.info) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showFailed() {
        // Only installs the retry action. Each retry shows the loading view again and repeats the
        // same load with the current ids.
        rootLayout.setRetryListener(new CusRelativeLayout.RetryListener() {
            @Override
            public void onRetry() {
                rootLayout.showLoadingView();
                babyPresenter.loadParents(classId, kindergartenId, babyId);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_EDIT_BABY) {
                // A missing or empty name leaves the header as it is.
                String newName = data.getStringExtra("INTENT_BABY_NAME");
                if (!TextUtils.isEmpty(newName)) {
                    nameView.setText(newName);
                }
                // The class picker also returns the class the baby now belongs to.
                String newClassId = data.getStringExtra("classid");
                if (!TextUtils.isEmpty(newClassId)) {
                    // After this, reloads, the menu's launches and the parent pages use the new
                    // class.
                    classId = newClassId;
                }
            }
        }
    }

    /**
     * Looks up the row's four views once for each inflated row view.
     */
    class BabyParentHolder extends BaseViewHolder {

        RoundedCornerImageView avatarView;
        TextView identityView;
        TextView nameView;
        TextView statusView;

        public BabyParentHolder(View view) {
            avatarView = (RoundedCornerImageView) view.findViewById(com.ralvodor.wallet.R.id.iv_avater);
            identityView = (TextView) view.findViewById(com.ralvodor.wallet.R.id.tv_identify);
            nameView = (TextView) view.findViewById(com.ralvodor.wallet.R.id.tv_name);
            statusView = (TextView) view.findViewById(R.id.tv_status);
        }
    }
}
