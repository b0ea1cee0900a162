/*
 * Shows a class's babies in a list and lets the teacher open a baby's detail screen or add
 * parents. processBiz reads the class, kindergarten and check-in ids from the launching intent and
 * looks up the kindergarten type. It then creates BabyListPresenter and starts the first load. The
 * presenter answers through showList, which fills the adapter and switches between the list and a
 * lazily inflated empty view, or through showFailed, which installs a retry. A kindergarten type
 * of 1 switches off the add actions in the title bar and in the empty view. A ChangeEvent that
 * asks for a refresh reloads the list through the same presenter call.
 */
package com.ralvodor.module.babymgmt.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.adapter.BaseListAdapter;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.BabyBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.ChangeEvent;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.module.babymgmt.contract.BabyContract;
import com.ralvodor.module.babymgmt.presenter.BabyListPresenter;
import com.ralvodor.util.EventTracker;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.InviteV4Activity;
import com.ralvodor.teacher.activity.base.FrameListActivity;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.dialog.BottomMenuDialog;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

public class BabyListActivity extends FrameListActivity implements BabyContract.BabyView {

    private View emptyView;

    private String classId;

    private String kindergartenId;

    private String checkinId;

    protected BabyListPresenter presenter;

    /**
     * Stays 0 unless cloudSchoolMap holds an entry for the parsed kindergarten id; a value of 1
     * blanks the right button, makes its listener do nothing and hides the empty view's phone and
     * weixin buttons.
     */
    int kindergartenType;

    @Override
    protected BaseListAdapter createAdapter() {
        // The adapter starts with no data; showList supplies the rows once the presenter answers.
        return new BaseListAdapter<BabyBean.InfoBean, BabyViewHolder>(this, null) {
            @Override
            public int getLayoutId() {
                return R.layout.item_babymgmt_baby_list;
            }

            @Override
            public BabyViewHolder createViewHolder(View view) {
                return new BabyViewHolder(view);
            }

            @Override
            public void bindView(int dataPosition, View view, BabyViewHolder holder, final BabyBean.InfoBean bean) {
                ImageLoadHelper.displayImage(getContext(), bean.photo, holder.avatarView);
                holder.nameView.setText(bean.nick);
                // The status line formats the baby's pcount into the babymgmt_have_add_parents
                // string.
                holder.statusView.setText(getString(R.string.babymgmt_have_add_parents, bean.pcount));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row tap passes on this screen's class, kindergarten and check-in ids
                        // together with the row's baby id, photo and nick; the kindergarten id
                        // goes out under "kindergartenid" although it was read under "kid".
                        ActivityLauncher
                                .startActivity(
                                        getContext(),
                                        new Intent(getContext(), BabyInfoActivity.class)
                                                .putExtra("classid", classId)
                                                .putExtra("kindergartenid", kindergartenId)
                                                .putExtra("babymgmt_baby_id", bean.babyid)
                                                .putExtra("checkinid", checkinId)
                                                .putExtra("baby_photo", bean.photo)
                                                .putExtra("baby_nick", bean.nick)
                                );
                    }
                });
            }
        };
    }

    @Override
    protected View.OnClickListener createRightButtonListener() {
        // A listener is returned only if the adapter already holds rows when this is called;
        // otherwise the right button gets null.
        if (adapter != null && adapter.getCount() != 0) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (kindergartenType != 1) {
                        showAddParentDialog();
                    }
                }
            };
        } else {
            return null;
        }
    }

    @Override
    protected void onPullRefresh() {
        // Pull-to-refresh is disabled, so this method is reached only from processBiz and onEvent
        // and serves as the single load path; the retry in showFailed calls the presenter
        // directly.
        presenter.loadBabies(classId, kindergartenId);
    }

    @Override
    protected void onLoadMore() {
    }

    @Override
    protected void findViewById() {
        rootLayout.setBackgroundColor(getColorById(com.ralvodor.wallet.R.color.white));
        rootLayout.titleTextView.setText(R.string.babymgmt_baby);
        // With pull-to-refresh and load-more both off, onLoadMore stays empty and the whole list
        // comes from one presenter call.
        setPullRefreshEnabled(false);
        setLoadMoreEnabled(false);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processBiz() {
        classId = getIntent().getStringExtra("classid");
        kindergartenId = getIntent().getStringExtra("kid");
        checkinId = getIntent().getStringExtra("checkinid");
        // 获取幼儿园列表类型
        if (!TextUtils.isEmpty(kindergartenId)) {
            // The id string is parsed to an int to key cloudSchoolMap; when there is no entry,
            // kindergartenType keeps its default of 0.
            Integer integer = KindergartenListManager.cloudSchoolMap.get(StringUtils.parseInt(kindergartenId));
            if (integer != null) {
                kindergartenType = integer;
            }
        }
        if (kindergartenType == 1) {
            // 类型为 1 时隐藏右侧按钮
            rootLayout.rightMostButton.setText("");
        } else {
            setRightButtonText(R.string.babymgmt_add_manage);
        }
        // The presenter must be created before onPullRefresh runs, because that method uses it
        // without a null check.
        rootLayout.showLoadingView();
        presenter = new BabyListPresenter(this);
        onPullRefresh();
    }

    @Override
    public void refresh(Object... params) {

    }

    /**
     * Shows the empty state (the text is not used). The empty view is inflated once; later calls
     * only make it visible again.
     */
    @Override
    protected void showEmpty(String title) {
        initTitleBar();
        listView.setVisibility(View.GONE);
        if (emptyView == null) {
            emptyView = View.inflate(this, R.layout.activity_babylist_empty, null);
            rootLayout.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Both buttons route to this activity's onClick, which maps their ids to openAddBaby
            // and openInviteParent.
            ViewHelper.from(emptyView)
                    .setOnClickListener(R.id.btn_phone, this)
                    .setOnClickListener(R.id.btn_weixin, this);

            // This check runs only when the view is first inflated; that is safe here because
            // kindergartenType is fixed in processBiz before any load can reach showEmpty.
            if (kindergartenType == 1) {
                ((TextView) emptyView.findViewById(R.id.tv_empty)).setText(R.string.activity_babylist_school_empty);
                emptyView.findViewById(R.id.btn_phone).setVisibility(View.GONE);
                emptyView.findViewById(R.id.btn_weixin).setVisibility(View.GONE);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示添加家长方式对话框
     */
    private void showAddParentDialog() {
        // The labels are kept in a final list so the dialog callback can turn a position back into
        // its label.
        final List<String> items = new ArrayList<>();
        items.add(getString(R.string.add_parent_by_phone));
        items.add(getString(R.string.add_parent_by_weixin));
        BottomMenuDialog bottomMenuDialog = new BottomMenuDialog(this);
        bottomMenuDialog.setItems(items);
        bottomMenuDialog.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A negative position leaves content empty, which matches neither label, so
                // nothing opens.
                String content = "";
                if (position >= 0) {
                    content = items.get(position);
                }
                if (getString(R.string.add_parent_by_phone).equals(content)) {
                    openAddBaby();
                } else if (getString(R.string.add_parent_by_weixin).equals(content)) {
                    openInviteParent();
                }
            }
        });
        DialogUtil.showDialog(bottomMenuDialog);
    }

    private void openAddBaby() {
        // Opens AddBabyActivity with the class and kindergarten ids, then records the add-kid
        // analytics event.
        ActivityLauncher
                .startActivity(
                        this, new Intent(this, AddBabyActivity.class)
                                .putExtra("classid", classId)
                                .putExtra("kindergartenid", kindergartenId)
                );
        UmengUtils.trackEventSafely(BabyListActivity.this, getString(R.string.event_kid_addkid));
    }

    private void openInviteParent() {
        EventTracker.onEvent(this, R.string.event_inviteparent);
        // The type int (default 0) and the kindergartennametemp value are forwarded unchanged from
        // this screen's own intent.
        startActivity(
                new Intent(this, InviteV4Activity.class)
                        .putExtra("kindergartenid", kindergartenId)
                        .putExtra("classid", classId)
                        .putExtra(AppConstants.TYPE_INT_KEY, getIntent().getIntExtra(AppConstants.TYPE_INT_KEY, 0))
                        .putExtra("kindergartennametemp", getIntent().getStringExtra("kindergartennametemp"))
        );
    }

    /**
     * Shows the list and hides the empty view, if one exists.
     */
    @Override
    protected void showContentView() {
        initTitleBar();
        listView.setVisibility(View.VISIBLE);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the empty view's two buttons are handled here; any other id does nothing.
        int id = v.getId();
        if (id == R.id.btn_phone) {
            openAddBaby();
        } else if (id == R.id.btn_weixin) {
            openInviteParent();
        }
    }

    public void onEvent(ChangeEvent event) {
        if (event.needRefresh()) {
            onPullRefresh();
        }
    }

    @Override
    public void showList(BabyBean babyBean) {
        hideLoading();
        List<BabyBean.InfoBean> info = babyBean.info;
        // setData runs before the empty check, so an empty result also replaces any rows shown
        // before.
        adapter.setData(info);
        if (ListUtil.isEmpty(info)) {
            showEmpty(getString(R.string.babymgmt_baby_list_empty));
        } else {
            showContentView();
        }
    }

    @Override
    public void showFailed() {
        // Failure does not switch to the empty view; it resets the title bar and sets a retry that
        // shows loading and asks the presenter again with the same ids.
        initTitleBar();
        rootLayout.setRetryListener(new CusRelativeLayout.RetryListener() {
            @Override
            public void onRetry() {
                rootLayout.showLoadingView();
                presenter.loadBabies(classId, kindergartenId);
            }
        });
    }

    class BabyViewHolder extends BaseViewHolder {
        TextView nameView;

        TextView statusView;

        RoundedCornerImageView avatarView;

        public BabyViewHolder(View convertView) {
            // The avatar and name views come from the wallet module's R ids, while the status view
            // comes from this app's R.
            avatarView = (RoundedCornerImageView) convertView.findViewById(com.ralvodor.wallet.R.id.iv_avater);
            nameView = (TextView) convertView.findViewById(com.ralvodor.wallet.R.id.tv_name);
            statusView = (TextView) convertView.findViewById(R.id.tv_status);
        }
    }
}
