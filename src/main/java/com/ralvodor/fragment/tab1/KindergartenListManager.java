package com.ralvodor.fragment.tab1;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.ClassSwitchEvent;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.helper.AppState;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.KindergartenParseBean;
import com.ralvodor.sharelibrary.model.KindergartenRefreshEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import app.prefs.PrefsHelper;

/**
 * Process-wide holder of the kindergarten and class list and the current selection. It is filled
 * from the check-in list request and the result is published on EventBus.
 */
public class KindergartenListManager {
    private static volatile KindergartenListManager sInstance;
    private static final int REFRESH_INTERVAL_MS = 5000; // 刷新间隔：5秒
    private long lastRequestTime = 0;
    private ListCallback listCallback = new ListCallback();
    private boolean drawLayoutPending;

    /**
     * Double-checked locking. This relies on sInstance being volatile.
     */
    public static KindergartenListManager getInstance() {
        if (sInstance == null) {
            synchronized (KindergartenListManager.class) {
                if (sInstance == null) sInstance = new KindergartenListManager();
            }
        }

        return sInstance;
    }

    public KindergartenParseBean parseBean;

    public ArrayList<Kindergarten> unverifiedKindergartens; // 幼儿园未认证数据

    public ArrayList<Kindergarten> kindergartens;

    public ArrayList<Kindergarten.KindergartenClass> classes;

    public Kindergarten currentKindergarten;

    public Kindergarten.KindergartenClass currentClass;

    public String lastResponse;

    public boolean dataChanged;

    public boolean isKindergartenV5;

    //根据园所的id区分云园所和幼儿园
    public static HashMap<Integer, Integer> cloudSchoolMap = new HashMap<Integer, Integer>();

    public void clearCurrent() {
        currentClass = null;
        currentKindergarten = null;
    }

    public void clear() {
        clearCurrent();
        parseBean = null;
        unverifiedKindergartens = null;
        kindergartens = null;
        classes = null;
        lastResponse = null;
        dataChanged = false;
    }

    /**
     * 根据currentClass和currentKindergarten判断返回kindergartenid
     */
    public String getCurrentKindergartenId() {
        if (currentKindergarten != null && currentKindergarten.memberCount > 0) {
            return String.valueOf(currentKindergarten.memberCount);
        } else if (currentClass != null && currentClass.kindergarten != null && currentClass.kindergarten.memberCount > 0) {
            return String.valueOf(currentClass.kindergarten.memberCount);
        } else {
            return String.valueOf(0);
        }
    }

    /**
     * 根据currentKindergarten和currentClass返回幼儿园名称
     */
    public String getCurrentKindergartenName() {
        if (currentKindergarten != null) {
            return currentKindergarten.name;
        } else if (currentClass != null && currentClass.kindergarten != null) {
            return currentClass.kindergarten.name;
        }
        return "";
    }

    /**
     * Only drawer requests are throttled: one inside 5 seconds of the previous request is dropped.
     * Math.abs also covers a clock set backwards.
     */
    public void requestClassList(boolean isRefresh, boolean isDrawlayout) {
        long now = System.currentTimeMillis();
        if (isDrawlayout && Math.abs(now - lastRequestTime) <= REFRESH_INTERVAL_MS) {
            AppLogger.logVerbose("幼儿园切换列表，5000s内多次请求..." + "isDrawlayout = " + isDrawlayout);
            return;
        }

        lastRequestTime = now;
        // Records whether this request came from the drawer. On error, a drawer request fails
        // silently instead of posting an error event.
        drawLayoutPending = isDrawlayout;
        RequestParams params = new RequestParams();
        params.setAllowDnspod(isRefresh);
        HttpClient.getInstance().request(R.string.teacher_checkin_v2_list, params, listCallback);
    }

    public void requestPlateList(HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.addParam("kid", getCurrentKindergartenId());
        HttpClient.getInstance().request(R.string.teacher_plate_list, params, callback);
    }

    /**
     * 处理接口返回,组装数据,发送通知
     */
    private void handleListResponse(String result) {
        // An empty body or one identical to the last body is ignored, so no event is posted for
        // unchanged data.
        if (TextUtils.isEmpty(result) || TextUtils.equals(lastResponse, result)) {
            return;
        }
        dataChanged = true;
        lastResponse = result;
        // 返回数据解析
        KindergartenParseBean bean = GsonUtil.fromJson(result, KindergartenParseBean.class);
        KindergartenListEvent event = GsonUtil.fromJson(result, KindergartenListEvent.class);
        // 处理错误码
        int code = bean != null ? bean.errcode : 0;
        String msg = bean != null ? bean.errmsg : null;
        isKindergartenV5 = bean != null && "5".equals(bean.kindergartenV);
        if (code == 0) { // 数据正常
            // 存储 formType
            PrefsHelper.putIntSync("formType", bean != null ? bean.fromType : 0);
            buildKindergartenTree(bean, event);
        } else {
            if (drawLayoutPending) {
                drawLayoutPending = false;
            } else { // 数据异常
                if (event != null) event.errcode = code;
                EventBus.post(event);
            }
        }
    }

    /**
     * Rebuilds the kindergarten tree, the flat class list and AppState.checkinClasses from the
     * response. It keeps or restores the current selection by kindergarten id, and by class id for
     * member classes.
     */
    private void buildKindergartenTree(KindergartenParseBean bean, KindergartenListEvent event) {
        if (classes == null) classes = new ArrayList<>();
        else classes.clear();

        if (kindergartens == null) kindergartens = new ArrayList<>();
        else kindergartens.clear();

        event.loadingImage = bean.loadingImg;

        if (AppState.checkinClasses == null) AppState.checkinClasses = new ArrayList<>();
        else AppState.checkinClasses.clear();

        parseBean = bean;

        boolean autoSelected = false;
        int size = bean.kindergartens.size();

        // With no kindergartens, lastResponse is cleared, so the next identical empty response is
        // handled again and is not skipped as a duplicate.
        lastResponse = size <= 0 ? "" : lastResponse;
        //检索园所
        for (int i = 0; i < size; i++) {
            Kindergarten kindergarten = new Kindergarten();
            Kindergarten.KindergartenClass kindergartenClass;
            KindergartenParseBean.Kindergarten parseKindergarten = bean.kindergartens.get(i);
            // This map is static and only ever added to, so ids from earlier responses stay in it.
            cloudSchoolMap.put(parseKindergarten.kindergartenid, parseKindergarten.cloudSchool);
            int classSize = parseKindergarten.classes.size();
            for (int j = 0; j < classSize; j++) {
                kindergartenClass = new Kindergarten.KindergartenClass();
                KindergartenParseBean.Class_ parseClass = parseKindergarten.classes.get(j);
                CheckinClassBean checkinClass = new CheckinClassBean(parseKindergarten, parseClass);

                // Graduated classes are left out of every list. For managers, all classes go into
                // classes; otherwise roleid 3 goes to memberClasses and any other roleid to
                // classes.
                if (!parseClass.isGraduate()) {
                    kindergartenClass.checkinClass = checkinClass;
                    kindergartenClass.className = checkinClass.classname;
                    kindergartenClass.kindergarten = kindergarten;
                    if (parseKindergarten.is_manager == 1) {
                        kindergarten.classes.add(kindergartenClass);
                    } else if (parseClass.roleid == 3) {
                        kindergarten.memberClasses.add(kindergartenClass);
                    } else {
                        kindergarten.classes.add(kindergartenClass);
                    }
                    AppState.checkinClasses.add(checkinClass);
                    classes.add(kindergartenClass);
                }
            }
            kindergarten.name = parseKindergarten.kindergartenname;
            // memberCount holds the kindergarten id. The equality checks below rely on this.
            kindergarten.memberCount = parseKindergarten.kindergartenid;
            kindergarten.sortOrder = parseKindergarten.checkinid;
            kindergarten.detail = parseKindergarten;
            // 第一次成功加载后默认选中一个班级/幼儿园
            if (currentClass == null && currentKindergarten == null) {
                if (!autoSelected && kindergarten != null) {
                    if (kindergarten.detail.is_manager == 1) {
                        autoSelected = true;
                        kindergarten.selected = true;
                        kindergarten.detail.unread = 0;
                        event.kindergarten = kindergarten;
                        currentKindergarten = kindergarten;
                    } else {
                        if (kindergarten.memberClasses == null || kindergarten.memberClasses.isEmpty()) {
                            autoSelected = true;
                            kindergarten.showAll = true;
                            event.kindergarten = kindergarten;
                        } else {
                            autoSelected = true;
                            currentClass = kindergarten.memberClasses.get(0);
                            currentClass.selected = true;
                            currentClass.checkinClass.unread = "0";
                            event.kindergartenClass = currentClass;
                        }

                    }
                }
                event.refreshRequired = true;
            } else {

                if (kindergarten != null) {
                    // If the selected kindergarten is in the new list, it is replaced by the new
                    // instance so the reference does not point at the old tree.
                    if (currentKindergarten != null && currentKindergarten.memberCount == kindergarten.memberCount) {
                        currentKindergarten = null;

                        if (kindergarten.detail.is_manager == 1) {
                            kindergarten.selected = true;
                            kindergarten.detail.unread = 0;
                            event.kindergarten = kindergarten;
                            currentKindergarten = kindergarten;
                        } else if (kindergarten.memberClasses != null && !kindergarten.memberClasses.isEmpty()) {
                            currentClass = kindergarten.memberClasses.get(0);
                            currentClass.selected = true;
                            currentClass.checkinClass.unread = "0";
                            event.kindergartenClass = currentClass;
                        }

                    } else if (currentClass != null && currentClass.kindergarten.memberCount == kindergarten.memberCount) {
                        String classid = currentClass.checkinClass.classid;
                        currentClass = null;

                        if (kindergarten.memberClasses != null && !kindergarten.memberClasses.isEmpty()) {
                            int classSize2 = kindergarten.memberClasses.size();
                            for (int j = 0; j < classSize2; j++) {
                                Kindergarten.KindergartenClass kindergartenClass2 = kindergarten.memberClasses.get(j);
                                if (TextUtils.equals(classid, kindergartenClass2.checkinClass.classid)) {
                                    currentClass = kindergarten.memberClasses.get(j);
                                    currentClass.selected = true;
                                    currentClass.checkinClass.unread = "0";
                                    event.kindergartenClass = currentClass;
                                    break;
                                }
                            }
                        } else if (kindergarten.detail.is_manager == 1) {
                            kindergarten.selected = true;
                            kindergarten.detail.unread = 0;
                            event.kindergarten = kindergarten;
                            currentKindergarten = kindergarten;
                        }

                    } else if (kindergarten.memberClasses == null || kindergarten.memberClasses.isEmpty()) {

                        int kid = kindergarten.memberCount;
                        if ((currentKindergarten != null && currentKindergarten.memberCount == kid) || (currentClass != null && currentClass.kindergarten.memberCount == kid)) {
                            // This reads currentKindergarten.showAll even when the match came
                            // through currentClass.
                            kindergarten.showAll = currentKindergarten.showAll;
                            event.kindergarten = kindergarten;
                        }
                    }
                    event.refreshRequired = false;
                }
            }
            kindergartens.add(kindergarten);
        }

        if (bean.kindergartens == null || bean.kindergartens.isEmpty()) { // 如果幼儿园列表为空,清除选项
            event.kindergartenClass = null;
            event.kindergarten = null;
        }

        // 幼儿园未认证数据
        unverifiedKindergartens = null;

        if (bean.unVKindergartens != null && !bean.unVKindergartens.isEmpty()) {
            ArrayList<Kindergarten> kUnVKindergartens = new ArrayList<Kindergarten>();
            Kindergarten kindergarten;
            Kindergarten.KindergartenClass kindergartenClass;
            for (KindergartenParseBean.Kindergarten parseKindergarten : bean.unVKindergartens) {
                kindergarten = new Kindergarten();
                kindergarten.detail = parseKindergarten;
                kindergarten.selected = false;
                kindergarten.showAll = false;
                kindergarten.memberCount = parseKindergarten.kindergartenid;
                kindergarten.sortOrder = parseKindergarten.checkinid;
                kindergarten.name = parseKindergarten.kindergartenname;
                kindergarten.expanded = true;

                if (parseKindergarten.classes != null) {
                    int classSize = parseKindergarten.classes.size();
                    for (int j = 0; j < classSize; j++) {
                        kindergartenClass = new Kindergarten.KindergartenClass();
                        KindergartenParseBean.Class_ parseClass = parseKindergarten.classes.get(j);
                        CheckinClassBean checkinClass = new CheckinClassBean(parseKindergarten, parseClass);
                        if (!parseClass.isGraduate()) {
                            kindergartenClass.checkinClass = checkinClass;
                            kindergartenClass.className = checkinClass.classname;
                            kindergartenClass.kindergarten = kindergarten;
                            if (parseKindergarten.is_manager == 1) {
                                kindergarten.classes.add(kindergartenClass);
                            } else if (parseClass.roleid == 3) {
                                kindergarten.memberClasses.add(kindergartenClass);
                            } else {
                                kindergarten.classes.add(kindergartenClass);
                            }

                        }
                    }
                }
                kUnVKindergartens.add(kindergarten);
            }
            unverifiedKindergartens = kUnVKindergartens;
        }

        // drawLayoutFlag 1 tells listeners the data came from a drawer request. The pending flag
        // is consumed here.
        if (drawLayoutPending) {
            drawLayoutPending = false;
            event.drawLayoutFlag = 1;
        } else {
            event.drawLayoutFlag = 0;
        }

        EventBus.post(event);
        // A KindergartenRefreshEvent is always posted after the list event, even when no
        // kindergarten changed.
        EventBus.post(new KindergartenRefreshEvent());
    }

    /**
     * 检查是否有班级消息未查看,耗时,在线程中操作
     */
    public void checkUnread(KindergartenListEvent event, String unread) {
        UnreadCheckTask task = new UnreadCheckTask();
        task.event = event;
        task.unreadCount = unread;
        task.execute();
    }

    public Kindergarten getCurrentKindergarten() {
        if (currentKindergarten != null) {
            return currentKindergarten;
        } else if (currentClass != null) {
            return currentClass.kindergarten;
        }
        return null;
    }

    /**
     * 异步检查各幼儿园/班级是否有未读消息
     */
    class UnreadCheckTask extends AsyncTask<String, Void, Integer> {

        private static final int UNREAD = 1;

        public KindergartenListEvent event;
        public String unreadCount;

        @Override
        protected Integer doInBackground(String... params) {
            if (event != null) {
                if (event.kindergarten != null) {
                    event.kindergarten.detail.unread = StringUtils.parseInt(unreadCount);
                } else if (event.kindergartenClass != null) {
                    event.kindergartenClass.checkinClass.unread = unreadCount;
                }
            }
            // This reads the shared list off the main thread with no locking, and assumes the list
            // has been built at least once.
            ArrayList<Kindergarten> items = kindergartens;
            Kindergarten kindergarten;
            int size = items.size();
            for (int i = 0; i < size; i++) {
                kindergarten = items.get(i);
                // Kindergartens that have member classes are judged by their class counts only.
                // The rest are judged by the kindergarten's unread count.
                if (kindergarten.memberClasses != null && !kindergarten.memberClasses.isEmpty()) {
                    ArrayList<Kindergarten.KindergartenClass> children = kindergarten.memberClasses;
                    int childSize = children.size();
                    for (int j = 0; j < childSize; j++) {
                        if (StringUtils.parseInt(children.get(j).checkinClass.unread) > 0) {
                            return UNREAD;
                        }
                    }
                } else {
                    if (kindergarten.detail.unread > 0) {
                        return UNREAD;
                    }
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            postResult(result);

        }

        protected void postResult(Integer result) {
            ClassSwitchEvent e = new ClassSwitchEvent();
            switch (result) {
                case UNREAD:
                    e.type = 2;
                    EventBus.post(e);
                    break;
                default:
                    e.type = 3;
                    EventBus.post(e);
                    break;
            }
        }

    }

    /**
     * 幼儿园列表加载回调,在 onSuccess 中处理数据
     */
    private class ListCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int taskId, String result) {
            switch (taskId) {
                case R.string.teacher_checkin_v2_list:
                    handleListResponse(result);
                    break;
            }
        }

        @Override
        public void onFailure(int taskId, Throwable error) {
            // For non-drawer requests, a network failure is posted as errcode 404 so listeners can
            // treat it like a server error.
            switch (taskId) {
                case R.string.teacher_checkin_v2_list:
                    if (drawLayoutPending) {
                        drawLayoutPending = false;
                    } else { // 数据异常
                        KindergartenListEvent event = new KindergartenListEvent();
                        event.errcode = 404;
                        event.errmsg = "网络请求失败！";
                        EventBus.post(event);
                    }
                    break;
            }
        }
    }
}
