/*
 * Shows one child's details and the list of that child's parents, and gives managers actions to
 * edit the child, move the child to another class, add or remove parents, or remove the child.
 * processBiz reads the intent extras, fills the child header and asks BabyInfoPresenter to load
 * parents, which answers through showContent or showFailed. The header and footer views stay
 * invisible until showContent reveals them, and onPullRefresh hides them again before reloading.
 * The edit and class-change screens report back through onActivityResult, which patches the header
 * text in place, while parentBeans from the last load drives the menu layout and the add-parent
 * and remove-parent screens.
 */
package com.ralvodor.teacher.newteacher.babymgmt.babyinfo;

import android.app.Activity;
import android.content.Context;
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
import com.ralvodor.module.babymgmt.activity.AddParentActivity;
import com.ralvodor.module.babymgmt.activity.BabyClassSelActivity;
import com.ralvodor.module.babymgmt.activity.EditBabyInfoActivity;
import com.ralvodor.module.babymgmt.activity.RmParentActivity;
import com.ralvodor.module.babymgmt.contract.BabyInfoContract;
import com.ralvodor.module.babymgmt.presenter.BabyInfoPresenter;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.base.FrameListActivity;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.ActivityNavigator;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.view.dialog.BottomMenuDialog;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 幼儿详细信息页面 功能： 1. 显示幼儿信息，编辑幼儿信息 2. 显示幼儿对应的家长信息，删除家长，添加家长
 */
public class BabyInfoActivity extends FrameListActivity implements BabyInfoContract.BabyInfoView {

    /**
     * Request code for the class-change screen; onActivityResult matches it to update the class
     * line, while the edit screen uses the literal 888.
     */
    public static final int REQUEST_CODE_CHANGE_CLASS = 20170412;
    private String classId;
    private String kindergartenId;
    private int babyId;
    private String babyPhoto, babyNick;
    /**
     * Only the manage button's listener checks this, and it shows no menu while it is null; it is
     * also passed along when opening a parent's profile.
     */
    private String checkinId;
    private ArrayList classNames;
    /**
     * Parent list from the last successful load, set in showContent; it stays null until then,
     * which the menu and add-parent code treat as no parents.
     */
    private ArrayList<BabyParentBean.InfoBean> parentBeans;

    private int highlightColor, accentColor;

    // Views
    private View footerView;

    private View parentHeaderView;
    private View dividerView;

    private View babyHeaderView;
    private RoundedCornerImageView avatarView;
    private TextView babyNameView;
    private TextView classNamesView;
    private Button addParentButton;


    /**
     * Read from the intent in processBiz but not used elsewhere in this class.
     */
    private boolean verifyKindergarten;

    /**
     * Created in processBiz, so onPullRefresh and the retry listener rely on processBiz having run
     * first.
     */
    private BabyInfoPresenter mBabyMgmtP;

    private TextView emptyParentView;
    private TextView parentTextView;
    private TextView classInfoView;

    @Override
    protected BaseListAdapter createAdapter() {
        return new ParentAdapter(this, null);
    }

    /**
     * Any ChangeEvent that asks for a refresh reloads the parent list, so changes made on other
     * screens, such as adding or removing a parent, show up here.
     */
    public void onEvent(ChangeEvent eventCenter) {
        if (eventCenter.needRefresh()) {
            // 修改之后同步刷新
            onPullRefresh();
        }
    }

    @Override
    protected View.OnClickListener createRightButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a checkinid extra, the manage button does nothing.
                if (checkinId == null) {
                    return;
                }
                showMoreMenu();
            }
        };
    }

    /**
     * Hides the child header, parent header and footer before reloading, so stale content is not
     * shown; showContent makes them visible again.
     */
    @Override
    protected void onPullRefresh() {
        babyHeaderView.setVisibility(View.INVISIBLE);
        parentHeaderView.setVisibility(View.INVISIBLE);
        footerView.setVisibility(View.INVISIBLE);

        mBabyMgmtP.loadParents(classId, kindergartenId, babyId);
    }

    @Override
    protected void onLoadMore() {
    }

    /**
     * Builds the title bar and inserts the child header, parent header and footer into the list;
     * processBiz writes into these views, so it depends on them existing.
     */
    @Override
    protected void findViewById() {
        highlightColor = Color.parseColor("#ff560c");
        accentColor = Color.parseColor("#0076ff");

        rootLayout.setBackgroundColor(getColorById(R.color._f8f8f8));
        rootLayout.titleTextView.setText(R.string.babymgmt_baby_info_detail);
        rootLayout.rightMostButton.setText(R.string.babymgmt_manage);
        // The manage button appears only when the caller passes INTENT_AUTH_CAN_MANAGER as true.
        rootLayout.rightMostButton.setVisibility(getIntent().getBooleanExtra("INTENT_AUTH_CAN_MANAGER", false) ? View.VISIBLE : View.GONE);

        setupBabyHeader();
        setupParentHeader();
        // Add footer add parent button
        setupFooter();

        // Pull-to-refresh and load-more are both off. The parent list is loaded once by the
        // presenter, then reloaded after a ChangeEvent or a retry.
        setPullRefreshEnabled(false);
        setLoadMoreEnabled(false);
    }

    /**
     * Builds the manage menu, with the remove-child entry coloured as a delete action.
     */
    private void showMoreMenu() {
        BottomMenuDialog dialog = new BottomMenuDialog(this) {
            @Override
            protected int getTextColor(String title) {
                if (title.contains(getString(R.string.babymgmt_manage_remove_baby))) {
                    return deleteColor;
                }
                return normalColor;
            }
        };

        // True when no parents are loaded (null or empty list), not when the user is a parent.
        boolean isParent = ListUtil.isEmpty(parentBeans);
        final ArrayList<String> menus = new ArrayList<>(4);
        menus.add(getString(R.string.babymgmt_edit_baby_info));
        menus.add(getString(R.string.babymgmt_manage_change_class));
        // The remove-parent entry exists only when there are parents, so menu positions shift.
        // With two parents the items are edit, change class, remove parent, remove child
        // (positions 0 to 3). With none, they are edit, change class, remove child, and position 2
        // means remove child.
        if (!isParent) {
            menus.add(getString(R.string.babymgmt_manage_remove_parent));
        }
        menus.add(getString(R.string.babymgmt_manage_remove_baby));
        dialog.setItems(menus);
        dialog.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                switch (position) {
                    case 0:
                        startEditBabyInfo();
                        break;
                    case 1:
                        startChangeClass();
                        break;
                    // Position 2 is remove child when the list is empty and remove parent
                    // otherwise, matching the menu built above.
                    case 2:
                        if (isParent) {
                            showRemoveBabyDialog();
                        } else {
                            startRemoveParent();
                        }
                        break;
                    case 3:
                        showRemoveBabyDialog();
                        break;
                    default:
                        break;
                }
            }
        });
        // Registers the dialog with the base activity before showing it.
        addDialog(dialog);
        dialog.show();
    }

    /**
     * Only the name and member id reach the profile screen; the member id string is parsed as a
     * long, falling back to 0.
     */
    private void openUserInfo(String userName, String photo, String phone, String checkinId, String memberId) {
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_USER_NAME", userName);
        bundle.putLong("INTENT_MEMBER_ID", StringUtils.parseLong(memberId, 0L));
        ActivityNavigator.startActivity(this, "com.ralvodor.app.userinfoshow", bundle);

    }

    /**
     * Inflates the child header (avatar, name, kindergarten/class line) and adds it first, so it
     * sits above the parent header in the list.
     */
    private void setupBabyHeader(){
        babyHeaderView = getLayoutInflater().inflate(R.layout.bm_baby_layout_babymgmt_baby_info, listView,  false);
        avatarView = babyHeaderView.findViewById(R.id.iv_avater);
        babyNameView = babyHeaderView.findViewById(R.id.tv_baby_name);
        classInfoView =  babyHeaderView.findViewById(R.id.tv_class_info);
        babyHeaderView.setVisibility(View.INVISIBLE);
        listView.addHeaderView(babyHeaderView);
    }

    /**
     * Inflates the parent section header, including the empty-state text and the divider that
     * showContent toggles.
     */
    private void setupParentHeader(){
        parentHeaderView = getLayoutInflater().inflate(R.layout.newteacher_layout_babymgmt_baby_info_parent, listView, false);
        emptyParentView = parentHeaderView.findViewById(R.id.tv_parent_empty);
        parentTextView = parentHeaderView.findViewById(R.id.textView_parent);
        dividerView = parentHeaderView.findViewById(R.id.divider);

        parentHeaderView.setVisibility(View.INVISIBLE);
        listView.addHeaderView(parentHeaderView);
    }

    @Override
    protected void setListener() {
    }


    /**
     * Opens the edit screen with request code 888; on success onActivityResult reads
     * INTENT_BABY_NAME and updates the displayed name.
     */
    private void startEditBabyInfo() {
        ActivityLauncher.startActivityForResult(this,
                new Intent(this, EditBabyInfoActivity.class)
                        .putExtra("classid", classId)
                        .putExtra("kindergartenid", kindergartenId)
                        .putExtra("babymgmt_baby_id", babyId)
                        .putExtra("INTENT_BABY_NAME_DEFAULT", babyNick)
                , 888);
    }

    /**
     * Opens the class picker with intent_multi_single set; the chosen class name comes back as
     * INTENT_SEL_CLASS_NAME under REQUEST_CODE_CHANGE_CLASS.
     */
    private void startChangeClass() {
        ActivityLauncher.startActivityForResult(this,
                new Intent(this, BabyClassSelActivity.class)
                        .putExtra("classid", classId)
                        .putExtra("kindergartenid", kindergartenId)
                        .putExtra("babymgmt_baby_id", babyId)
                        .putExtra("intent_multi_single", true)
                        .putExtra("INTENT_BABY_NAME_DEFAULT", babyNick)
                , REQUEST_CODE_CHANGE_CLASS);
    }

    /**
     * The add-parent button is wired only for managers; without INTENT_AUTH_CAN_MANAGER the button
     * is hidden.
     */
    private void setupFooter(){
        footerView = getLayoutInflater().inflate(R.layout.footer_babymgmt_baby_info, listView, false);
        addParentButton = footerView.findViewById(R.id.btn_add_parent);
        if (getIntent().getBooleanExtra("INTENT_AUTH_CAN_MANAGER", false)) {
            addParentButton.setVisibility(View.VISIBLE);
            addParentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startAddParent();
                }
            });
            // The footer starts invisible and showContent makes it visible once data arrives.
            footerView.setVisibility(View.INVISIBLE);
            listView.addFooterView(footerView);
            listView.removeFooterView(listView.getFooterView());
        } else {
            addParentButton.setVisibility(View.GONE);
        }
    }

    /**
     * Collects every loaded parent's title and passes them as role_parent_unselectable, so the add
     * screen receives the roles already taken. Example: parents titled A and B give the list [A,
     * B]; with no parents loaded it is empty.
     */
    private void startAddParent() {
        ArrayList<String> mCheckedRoles = new ArrayList<>();
        if (!ListUtil.isEmpty(parentBeans)) {
            for (BabyParentBean.InfoBean bean : parentBeans) {
                mCheckedRoles.add(bean.title);
            }
        }

        // Started without a result code; the list is refreshed by a ChangeEvent instead.
        ActivityLauncher.startActivity(this,
                new Intent(this, AddParentActivity.class)
                        .putExtra("classid", classId)
                        .putExtra("kindergartenid", kindergartenId)
                        .putExtra("babymgmt_baby_id", babyId)
                        .putExtra("role_parent_unselectable", mCheckedRoles)
        );
    }


    /**
     * Asks for confirmation before removing the child; only the confirm button (flag 1) calls the
     * presenter, and any other flag closes without action.
     */
    private void showRemoveBabyDialog() {
        DialogConfirmBean bean = new DialogConfirmBean();
        bean.mTitle = getString(R.string.babymgmt_remove_baby_info);
        bean.mContent = getString(R.string.babymgmt_remove_baby_info_tips);
        bean.mOnClickBtn = new DialogBtnClickListener() {
            @Override
            public void onItemClick3(View view, int flag) {
                // 1 is the confirm button
                if (flag == 1) {
                    mBabyMgmtP.removeBaby(classId, kindergartenId, babyId);
                }
            }
        };
        mDialogConfirm = new ConfirmDialog(this);
        mDialogConfirm.setConfirmBean(bean);
        mDialogConfirm.show();
    }

    /**
     * Passes the current parent list as parcelables so the remove screen can show the choices
     * without loading them again.
     */
    private void startRemoveParent() {
        ActivityLauncher.startActivity(this,
                new Intent(this, RmParentActivity.class)
                        .putExtra("classid", classId)
                        .putExtra("kindergartenid", kindergartenId)
                        .putExtra("babymgmt_baby_id", babyId)
                        .putParcelableArrayListExtra("intent_multi_bean", parentBeans)
        );
    }

    /**
     * Reads the child's ids and display data from the intent, fills the header at once, then shows
     * the loading view and starts the parent request. babyId defaults to -1 when the extra is
     * missing.
     */
    @Override
    protected void processBiz() {

        Intent intent = getIntent();
        classId = intent.getStringExtra("classid");
        kindergartenId = intent.getStringExtra("kindergartenid");
        checkinId = intent.getStringExtra("checkinid");
        babyId = intent.getIntExtra("babymgmt_baby_id", -1);
        babyPhoto = intent.getStringExtra("baby_photo");
        babyNick = intent.getStringExtra("baby_nick");
        verifyKindergarten = intent.getBooleanExtra("INTENT_KINDERGARDEN_VERIFY", false);
        String age = intent.getStringExtra("baby_age");
        String kid = intent.getStringExtra("baby_kid_name");
        String classN = intent.getStringExtra("baby_class_name");

        ImageLoadHelper.displayImage(this, babyPhoto, avatarView);
        babyNameView.setText(babyNick);
        if (!TextUtils.isEmpty(age)) {
        }
        // The class line is set only when both kindergarten and class names are present, joined
        // with "/", for example K/C.
        if (!TextUtils.isEmpty(kid) && !TextUtils.isEmpty(classN)) {
            classInfoView.setText(kid + "/" + classN);
        }

        rootLayout.showLoadingView();
        // The presenter takes this activity as both context and view, so loadParents answers
        // through showContent or showFailed.
        mBabyMgmtP = new BabyInfoPresenter(this, this);
        mBabyMgmtP.loadParents(classId, kindergartenId, babyId);
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Presenter callback for a successful load: stores the list, hides the loading view, fills the
     * adapter and reveals the headers and footer.
     */
    @Override
    public void showContent(BabyParentBean bean) {
        this.parentBeans = bean.info;
        rootLayout.hideLoadingView();

        // The parent label and divider show only when at least one parent is loaded; INVISIBLE
        // keeps their space in the layout.
        parentTextView.setVisibility(bean.info != null && !bean.info.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        dividerView.setVisibility(bean.info != null && !bean.info.isEmpty() ? View.VISIBLE : View.INVISIBLE);

        // 家长信息
        adapter.setData(bean.info);

        babyHeaderView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);
        // Joins classNames with a full-width comma, with no comma after the last item. Example:
        // [X, Y, Z] gives X，Y，Z.
        if (classNamesView != null) {
            if (classNames.isEmpty()) {
                classNamesView.setText("");
            } else {
                StringBuilder builder = new StringBuilder();
                int size = classNames.size();
                for (int i = 0; i < size; i++) {
                    builder.append(classNames.get(i));
                    if (i != size - 1) {
                        builder.append("，");
                    }
                }
                classNamesView.setText(builder.toString());
            }
        }

        parentHeaderView.setVisibility(View.VISIBLE);
        // With no parents, the empty-state text appears and the header takes the page background
        // colour instead of white.
        emptyParentView.setVisibility(ListUtil.isEmpty(bean.info) ? View.VISIBLE : View.GONE);
        parentHeaderView.setBackgroundColor(ListUtil.isEmpty(bean.info) ? getResources().getColor(R.color._f8f8f8) : getResources().getColor(R.color.white));
    }

    /**
     * Presenter callback for a failed load: it sets a retry listener that shows the loading view
     * again and repeats the same request.
     */
    @Override
    public void showFailed() {
        rootLayout.setRetryListener(new CusRelativeLayout.RetryListener() {
            @Override
            public void onRetry() {
                rootLayout.showLoadingView();
                mBabyMgmtP.loadParents(classId, kindergartenId, babyId);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so the header keeps its current text.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 888) {
                if (data != null) {
                    String name = data.getStringExtra("INTENT_BABY_NAME");
                    // An empty returned name leaves the previous name displayed.
                    if (!TextUtils.isEmpty(name)) {
                        babyNameView.setText(name);
                    }
                }
            } else if (requestCode == REQUEST_CODE_CHANGE_CLASS) {
                if (data != null) {
                    String className = data.getStringExtra("INTENT_SEL_CLASS_NAME");
                    if (className != null) {
                        // Rebuilds the class line from the baby_kid_name extra and the new class
                        // name, joined with "·" rather than the "/" used in processBiz.
                        String age = getIntent().getStringExtra("baby_kid_name");
                        classInfoView.setText(age + "·" + className);
                    }

                }
            }
        }
    }

    /**
     * Binds each parent row; tapping a row opens that parent's profile.
     */
    class ParentAdapter extends BaseListAdapter<BabyParentBean.InfoBean, ParentViewHolder> {

        ParentAdapter(Context context, List<BabyParentBean.InfoBean> data) {
            super(context, data);
        }

        @Override
        public ParentViewHolder createViewHolder(View itemView) {
            return new ParentViewHolder(itemView);
        }

        @Override
        public void bindView(int position, View itemView, ParentViewHolder holder, final BabyParentBean.InfoBean bean) {
            ImageLoadHelper.displayImage(getContext(), bean.photo, holder.avatarView);
            holder.identifyView.setText(bean.title);
            holder.nameView.setText(getString(R.string.babymgmt_parent_info, bean.name, bean.mobile));
            // The status text is blank for parents who have logged in; otherwise the row shows
            // statusStr through the babymgmt_parents_count string.
            holder.statusView.setText(bean.isLogin() ? "" : getString(R.string.babymgmt_parents_count, bean.statusStr));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUserInfo(bean.name, bean.photo, bean.mobile, checkinId, String.valueOf(bean.memberid));
                }
            });
        }

        @Override
        public int getLayoutId() {
            return R.layout.newteacher_item_babymgmt_baby_info;
        }

    }

    /**
     * Holds the row's views, looked up once from the item layout.
     */
    class ParentViewHolder extends BaseViewHolder {
        RoundedCornerImageView avatarView;
        TextView identifyView;
        TextView nameView;
        TextView statusView;

        public ParentViewHolder(View itemView) {
            avatarView = itemView.findViewById(R.id.iv_avater);
            identifyView = itemView.findViewById(R.id.tv_identify);
            nameView = itemView.findViewById(R.id.tv_name);
            statusView = itemView.findViewById(R.id.tv_status);
        }
    }
}
