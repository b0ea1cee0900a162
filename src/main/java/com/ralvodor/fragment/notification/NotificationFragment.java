/*
 * Shows a pageable list of teacher notifications, configured through arguments that the static
 * factories pack and that initData reads back before the first refresh. The presenter created here
 * sends its list request with kind and date taken from KindergartenListManager's current
 * kindergarten and class. Each response records the kindergarten's release URL in
 * NotificationCache. The first time the server reports self init, a footer tip is added and
 * pull-loading stops. requestMore continues paging from the last loaded item, and refresh lets a
 * host reload the list for new ids.
 */
package com.ralvodor.fragment.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.notification.NotificationBaseFragment;
import com.ralvodor.notification.NotificationBasePresenter;
import com.ralvodor.notification.NotificationListAdapter;
import com.ralvodor.sharelibrary.bean.notification.NotificationListBean;
import com.ralvodor.sharelibrary.bean.notification.NotificationTeacherBean;
import com.ralvodor.util.EventTracker;
import com.ralvodor.teacher.R;
import com.ralvodor.tracker.worker.TrackerWorker;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.GsonUtil;

import java.util.HashMap;
import java.util.List;

public class NotificationFragment extends NotificationBaseFragment {

    private static final String KEY_EDU = "INTENT_EDU";
    private static final String KEY_SELF_INIT = "INTENT_SELFINIT";
    private static final String KEY_POSITION = "INTENT_POSITION";
    private static final String KEY_MINE = "INTENT_MINE";
    /**
     * Filled from arguments in initData; selfInit can also flip to true after a response.
     */
    boolean eduMode;
    boolean selfInit;
    boolean mine;

    /**
     * Defaults to -1 when absent; getTabIndex only distinguishes 0 from everything else.
     */
    private int position;

    /**
     * Plain list: no class, not edu mode, not self init, not mine.
     */
    public static NotificationFragment newInstance(String kindergartenId, int position) {
        return newInstanceWithClass(kindergartenId, null, false, false, position);
    }

    public static NotificationFragment newInstanceWithClass(String kindergartenId, String classId, boolean selfInit, boolean mine, int position) {
        return buildInstance(kindergartenId, classId, false, selfInit, mine, position);
    }

    /**
     * Edu instances never carry a class id or the mine flag.
     */
    public static NotificationFragment newEduInstance(String kindergartenId, boolean selfInit, int position) {
        return buildInstance(kindergartenId, null, true, selfInit, false, position);
    }

    private static NotificationFragment buildInstance(String kindergartenId, String classId, boolean eduMode, boolean selfInit, boolean isMine, int position) {
        NotificationFragment instance = new NotificationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("kindergartenid", kindergartenId);
        bundle.putString("classid", classId);
        bundle.putBoolean(KEY_EDU, eduMode);
        bundle.putBoolean(KEY_SELF_INIT, selfInit);
        bundle.putInt(KEY_POSITION, position);
        bundle.putBoolean(KEY_MINE, isMine);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTracker((TrackerWorker) null);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View contentView = super.createContentView(inflater);
        // 50dp becomes 150px on a density-3 screen; the padding is applied to the bottom edge
        // only.
        int bottomPadding = DensityUtil.dip2px(getContext(), 50.0F);
        contentView.setPadding(0, 0, 0, bottomPadding);
        return contentView;
    }

    @Override
    public void initData() {
        super.initData();
        // Requires arguments set by one of the factories; the keys read here must match those
        // written in buildInstance.
        Bundle args = getArguments();
        String kindergartenId = args.getString("kindergartenid");
        String classId = args.getString("classid");
        eduMode = args.getBoolean(KEY_EDU, false);
        selfInit = args.getBoolean(KEY_SELF_INIT, false);
        position = args.getInt(KEY_POSITION, -1);
        mine = args.getBoolean(KEY_MINE, false);
        // Ids go to the presenter before refresh so that the first request uses them.
        presenter.setParams(kindergartenId, classId);
        presenter.refresh();
    }

    @Override
    public NotificationListAdapter createAdapter(final Context context) {
        return new NotificationListAdapter(context, true) {
            @Override
            protected void onItemClicked(NotificationListBean bean) {
                EventTracker.onEvent(
                        context,
                        R.string.event_teacher_notification_detail);

                HashMap<String, String> param = new HashMap<>();
                param.put("notify_id", bean.id);
                EventTracker.onEvent(
                        context,
                        R.string.event_list_notification,
                        param);
            }
        };
    }

    @Override
    public NotificationBasePresenter createPresenter() {
        return new NotificationBasePresenter(getContext(), this) {
            @Override
            public void requestData() {
                // The guard checks the presenter's stored kind and date, while the request below
                // uses the overridden getters that read KindergartenListManager; if both stored
                // values are empty, an empty list is shown and no request is sent.
                if (TextUtils.isEmpty(kind) && TextUtils.isEmpty(date)) {
                    view.showList(null, false);
                    return;
                }

                final NotificationBasePresenter presenter = this;
                // Unlike requestMore, this passes no anchor id and false where requestMore passes
                // true.
                model.requestFilteredList(
                        null,
                        NotificationFragment.this.getTabIndex(),
                        getKind(),
                        getDate(),
                        eduMode,
                        mine,
                        false,
                        1,
                        getPage(),
                        10,
                        new HttpCallback2() {
                            @Override
                            public void onSuccess(int statusCode, String content) {
                                NotificationTeacherBean teacherBean = (NotificationTeacherBean) GsonUtil.fromJson2(
                                        content,
                                        NotificationTeacherBean.class
                                );
                                if (teacherBean != null && teacherBean.isSuccess()) {
                                    if (teacherBean.data != null) {
                                        // The footer is added only once, because the flag set here
                                        // makes the check skip later responses; an instance
                                        // created with selfInit true never gets this footer.
                                        if (teacherBean.data.isSelfInit() && !selfInit) {
                                            selfInit = true;
                                            // 添加底部Footer提示
                                            View footer = LayoutInflater.from(NotificationFragment.this.getContext())
                                                    .inflate(R.layout.bm_notification_layout_self_init_tip, null);
                                            listView.addFooterView(footer);
                                            listView.setPullLoadEnable(false);
                                        }
                                        // 记录园所URL
                                        if (!TextUtils.isEmpty(teacherBean.data.releaseUrl)) {
                                            // Stored under the presenter's kind, the same
                                            // String.valueOf(memberCount) form NotificationCache
                                            // uses for its keys, so openNotificationPage can find
                                            // it later.
                                            NotificationCache cache = NotificationCache.getInstance();
                                            if (cache != null) {
                                                cache.putReleaseUrl(kind, teacherBean.data.releaseUrl);
                                            }
                                        }
                                        showPage(teacherBean.data.list, teacherBean.data.expiredCount);
                                    } else {
                                        // A successful response without data shows an empty page,
                                        // with -1 passed as the expired count.
                                        showPage(null, -1);
                                    }
                                } else {
                                    // Unparsable or unsuccessful responses take the failure path
                                    // and show the empty-state handler.
                                    onFailure(0, new Throwable());
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Throwable error) {
                                view.setupEmptyHandler();
                            }
                        }
                );
            }

            @Override
            public void requestMore() {
                final NotificationBasePresenter presenter = this;
                String topId = null;
                List<NotificationListBean> data = adapter.getData();
                // Page one has no anchor; later pages send the id of the last item already shown,
                // or null if that item is null.
                if (getPage() > 1 && data != null) {
                    NotificationListBean lastBean = data.get(data.size() - 1);
                    topId = lastBean == null ? null : lastBean.id;
                }
                model.requestFilteredList(
                        topId,
                        NotificationFragment.this.getTabIndex(),
                        getKind(),
                        getDate(),
                        eduMode,
                        mine,
                        true,
                        1,
                        getPage(),
                        10,
                        new HttpCallback2() {
                            @Override
                            public void onSuccess(int statusCode, String content) {
                                NotificationTeacherBean teacherBean = (NotificationTeacherBean) GsonUtil.fromJson2(
                                        content,
                                        NotificationTeacherBean.class
                                );
                                // Unsuccessful responses are dropped without appending or showing
                                // the tip; only transport failures reach showPastTip.
                                if (teacherBean != null && teacherBean.isSuccess()) {
                                    appendPage(teacherBean.data == null ? null : teacherBean.data.list);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Throwable error) {
                                view.showPastTip();
                            }
                        }
                );
            }

            @Override
            public String getKind() {
                // Kind is the current kindergarten's memberCount as a string, e.g. 12 gives "12";
                // with no current kindergarten, the base value is used.
                if (KindergartenListManager.getInstance().getCurrentKindergarten() != null) {
                    return String.valueOf(KindergartenListManager.getInstance().getCurrentKindergarten().memberCount);
                }
                return super.getKind();
            }

            @Override
            public String getDate() {
                // Returns the current class's checkin classid, or null when no class or
                // checkinClass is set.
                if (KindergartenListManager.getInstance().currentClass != null
                        && KindergartenListManager.getInstance().currentClass.checkinClass != null) {
                    return KindergartenListManager.getInstance().currentClass.checkinClass.classid;
                }
                return null;
            }
        };
    }

    public void refresh(String kindergartenId, String classId) {
        // Both null checks let hosts call this before the view or presenter exist.
        if (container != null) {
            container.hideList();
            container.showLoadingView();
        }
        if (presenter != null) {
            presenter.reloadWith(kindergartenId, classId);
        }
    }

    /**
     * Returns eduMode, so only edu instances report true.
     */
    public boolean removeFooter() {
        return eduMode;
    }

    /**
     * Returns selfInit, which also becomes true once a response reports self init.
     */
    public boolean addFooter() {
        return selfInit;
    }

    public int getTabIndex() {
        // Position 0 maps to tab index 1; any other value, including the default -1, maps to 0.
        return position == 0 ? 1 : 0;
    }
}
