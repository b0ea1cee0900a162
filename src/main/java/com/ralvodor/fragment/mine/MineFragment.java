/*
 * Shows the "mine" page header for a teacher: avatar, name and a credit count, plus entries that
 * open settings, discovery, points, customer service, help and course apply. The fragment only
 * wires views and forwards clicks, while a MinePresenter created in initData does the loading and
 * calls back showUserInfo and showCourses. Event handlers for profile changes, refreshes, tab
 * refreshes and check-ins either ask the presenter to reload member info, request the class list,
 * or open the class timeline. The loaded flag, set by the first showUserInfo, stops refreshData
 * from loading again.
 */
package com.ralvodor.fragment.mine;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.adapter.HolderAdapter;
import com.ralvodor.fragment.FrameBaseFragment;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.CourseInfo;
import com.ralvodor.event.CheckinEvent;
import com.ralvodor.event.RefreshEvent;
import com.ralvodor.event.TabRefreshEvent;
import com.ralvodor.event.UserInfoChangedEvent;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.helper.AppState;
import com.ralvodor.sharelibrary.model.ProfileUpdatedEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassTimelineListActivity;
import com.ralvodor.util.ClickUtil;
import com.lantemex.ImageLoadHelper;
import app.prefs.PrefsHelper;

import java.util.List;

import pull.adapter.BaseRecyclerAdapter;
import pull.pullableview.RefreshLayout;

/**
 * 我的页面
 */

public class MineFragment extends FrameBaseFragment implements MineContract.View2 {

    /**
     * Pull-to-refresh container; showCourses checks it for null before ending a refresh.
     */
    private RefreshLayout refreshLayout;
    private ImageView avatarView;
    private TextView nameView;
    private TextView creditView;
    private View discoveryView;
    private View creditLayout;
    private View customServiceView;
    private View helpView;
    private View personalView;
    private View courseApplyView;

    private MineContract.Presenter presenter;

    private HolderAdapter<CourseInfo,CourseHolder> courseAdapter;

    /**
     * Turns true on the first showUserInfo call; while it is false, refreshData starts a full load
     * through the presenter.
     */
    private boolean loaded = false;
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflates the header layout as the page's view, passing false so it is not attached to
        // the container here.
        return inflater.inflate(R.layout.layout_fragment_mine_header, container, false);
    }

    @Override
    protected void initViews() {
        // Relies on getView() already returning the inflated layout; the avatar and name ids come
        // from the wallet module's R class, not this app's.
        View view = getView();
        personalView = view.findViewById(R.id.layout_personal);
        avatarView = view.findViewById(com.ralvodor.wallet.R.id.iv_avatar);
        nameView = view.findViewById(com.ralvodor.wallet.R.id.tv_name);
        creditView = view.findViewById(R.id.tv_credit);
        discoveryView = view.findViewById(R.id.layout_discovery);
        creditLayout = view.findViewById(R.id.layout_credit);
        customServiceView = view.findViewById(R.id.layout_custom_service);
        helpView = view.findViewById(R.id.layout_help);
        courseApplyView = view.findViewById(R.id.tv_course_apply_for);

    }

    private void addHeader() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_fragment_mine_header,null);
        personalView = view.findViewById(R.id.layout_personal);
        avatarView = view.findViewById(com.ralvodor.wallet.R.id.iv_avatar);
        nameView = view.findViewById(com.ralvodor.wallet.R.id.tv_name);
        creditView = view.findViewById(R.id.tv_credit);
        discoveryView = view.findViewById(R.id.layout_discovery);
        creditLayout = view.findViewById(R.id.layout_credit);
        customServiceView = view.findViewById(R.id.layout_custom_service);
        helpView = view.findViewById(R.id.layout_help);
        courseApplyView = view.findViewById(R.id.tv_course_apply_for);
        // refreshLayout is never assigned in the shown code, so this line needs it set first.
        refreshLayout.addHeaderView(view);
    }


    @Override
    protected void initListeners() {
        // Each listener assumes initViews has already found its view, or setOnClickListener throws
        // NullPointerException; clicks that come before initData creates the presenter are dropped
        // by the null checks.
        personalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(presenter != null){
                    presenter.openUserSetting();
                }
            }
        });

        discoveryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(presenter != null){
                    presenter.openDiscovery();
                }
            }
        });

        creditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(presenter != null){
                    presenter.openBeiliaoPoint();
                }
            }
        });

        customServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(presenter != null){
                    presenter.openCustomerService();
                }
            }
        });

        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(presenter != null){
                    presenter.openHelpCenter();
                }
            }
        });

        courseApplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(presenter != null){
                    presenter.openCourseApply();
                }
            }
        });
    }

    @Override
    protected void initData() {
        setPageWorker(null);
        // Constructing the presenter already starts loading, because its constructor reads the
        // target id and calls loadData.
        presenter = new MinePresenter(getContext(),this);
    }


    @Override
    public void onClick(View v) {


    }

    @Override
    public void refreshData(Object ... parm) {
        // Once member info has been shown, repeated refreshes do nothing; before that, every call
        // reloads member info and, when logged in, the first course page.
        if(!loaded){
            if(presenter != null){
                presenter.loadData();
            }
        }
    }

    public void onEvent(ProfileUpdatedEvent event) {
        if (presenter != null) {
            presenter.refreshMemberInfo();
        }
    }

    public void onEvent(UserInfoChangedEvent event) {
        if (presenter != null) {
            presenter.refreshMemberInfo();
        }
    }

    int resumeCount = 0;

    /**
     * resumeCount only ever goes from 0 to 1, so for events A, B and C only B and C refresh member
     * info.
     */
    public void onEvent(RefreshEvent event) {
        // 第一次收到时只计数，之后才刷新
        if (resumeCount == 0) {
            resumeCount++;
        } else {
            if (presenter != null) {
                presenter.refreshMemberInfo();
            }
        }
    }

    public void onEvent(TabRefreshEvent event) {
        // The class list is requested only when AppState.checkinClasses is empty, so a tab refresh
        // sends no request while classes are already held.
        if (ClickUtil.isEmpty(AppState.checkinClasses)) {
            KindergartenListManager.getInstance().requestClassList(true, false);
        }
    }

    public void onEvent(CheckinEvent event) {
        // Builds the check-in target from the event; a null classInfo or kindergarten leaves those
        // fields at their defaults, and memberid falls back to an empty string when no openid is
        // stored.
        CheckinClassBean bean = new CheckinClassBean();
        bean.memberid = PrefsHelper.getString("openid", "");

        if (event.classInfo != null) {
            // mycheckinid and checkinid both take the event class's checkinid.
            bean.mycheckinid = event.classInfo.checkinid;
            bean.checkinid = event.classInfo.checkinid;
            bean.classid = event.classInfo.classid;
            bean.classname = event.classInfo.name;
        }

        if (event.kindergarten != null) {
            bean.kindergartenid = event.kindergarten.id;
            bean.kindergartenname = event.kindergarten.name;
        }

        // Opens the timeline with style value 2 and the bean under the key checkin.
        startActivity(new Intent(getContext(),
                ClassTimelineListActivity.class).putExtra("Timeline_Style_Key", 2)
                .putExtra("checkin", bean));
    }

    @Override
    public void showUserInfo(String name, String photo, String credit) {
        // Marks the page loaded so later refreshData calls skip loading; the credit text is the
        // reward string the presenter passes.
        loaded = true;
        nameView.setText(name);
        creditView.setText(credit);
        ImageLoadHelper.displayImage(getContext(),photo,avatarView);
    }

    @Override
    public void showCourses(List<CourseInfo> data, boolean tag) {
        // Course data is ignored; this only ends the pull-to-refresh animation, when there is one.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void appendCourses(List<CourseInfo> data, boolean tag) {

    }

    /**
     * View holder for a course row, finding its icon and title views through the wallet module's
     * ids.
     */
    class CourseHolder extends BaseRecyclerAdapter.ViewHolder{
        ImageView iconView;
        TextView titleView;

        public CourseHolder(View view){
            super(view);
            iconView = (ImageView) view.findViewById(com.ralvodor.wallet.R.id.iv_icon);
            titleView = (TextView) view.findViewById(com.ralvodor.wallet.R.id.tv_title);
        }
    }
}
