/*
 * Keeps a process-wide index of kindergartens and their check-in classes, built from
 * KindergartenListManager's lists, and opens the notification web page for a kindergarten.
 * getInstance rebuilds the singleton whenever it is uninitialized or the manager's verified list
 * has changed hash, so callers should fetch it each time rather than hold it. openNotificationPage
 * uses a cached release URL when none is passed. On a miss it can request the URL over the
 * network, store it in the static releaseUrls map and reopen itself once with fetching disabled.
 * Class lists handed to the page are filtered copies of the indexed ones.
 */
package com.ralvodor.fragment.notification;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.notification.NotificationRequester;
import com.ralvodor.sharelibrary.bean.notification.NotificationTeacherBean;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationCache {

    private static NotificationCache instance;
    /**
     * Static, so URLs recorded by the fragment or by a fetch survive when getInstance replaces the
     * instance; keys are the same strings used for classMap.
     */
    private static final Map<String, String> releaseUrls = new HashMap<>();

    /**
     * Hash of the manager's verified list only, taken before unverified kindergartens are merged;
     * isStoreValid compares against it.
     */
    private int storeHash;
    /**
     * Both maps are keyed by String.valueOf(memberCount) of each kindergarten.
     */
    private final Map<String, Kindergarten> kindergartenMap = new HashMap<>();
    private final Map<String, ArrayList<CheckinClassBean>> classMap = new HashMap<>();

    private boolean initialized = false, loading = false;

    public static NotificationCache getInstance() {
        // 双重嵌套判断，防止不需要的多线程同步
        if (instance == null || !instance.isInitialized() || !instance.isStoreValid()) {
            synchronized (NotificationCache.class) {
                if (instance == null || !instance.isInitialized() || !instance.isStoreValid()) {
                    instance = new NotificationCache();
                    AppLogger.logError("初始化通知数据");
                }
            }
        }
        return instance;
    }

    private NotificationCache() {
        init();
    }

    private boolean isStoreValid() {
        boolean valid = KindergartenListManager.getInstance().kindergartens != null
                && storeHash == KindergartenListManager.getInstance().kindergartens.hashCode();
        if (!valid) {
            AppLogger.logError("The Store data is deprecated, it would be reinit!");
        }
        return valid;
    }

    public Map<String, Kindergarten> getKindergartenMap() {
        return kindergartenMap;
    }

    public Map<String, ArrayList<CheckinClassBean>> getClassMap() {
        return classMap;
    }

    public void putReleaseUrl(String kindergartenId, String url /* releaseUrl */) {
        releaseUrls.put(kindergartenId, url);
    }

    /**
     * Only clears the flag; the maps keep their contents until the next getInstance call replaces
     * this instance.
     */
    public void invalidate() {
        setInitialized(false);
    }

    public void openNotificationPage(
            Context context,
            String kindergartenId,
            String url,
            boolean autoFetchReleaseUrl
    ) {
        if (TextUtils.isEmpty(kindergartenId) || context == null) {
            return;
        }
        // A null url means use the cached release URL; an empty but non-null url is passed through
        // unchanged.
        if (url == null) {
            // releaseUrl
            url = releaseUrls.get(kindergartenId);
            if (TextUtils.isEmpty(url)) {
                // On success the fetch reopens this page itself, so this call returns without
                // launching anything.
                if (autoFetchReleaseUrl) {
                    fetchReleaseUrl(context, kindergartenId);
                }
                return;
            }
        }
        // An unknown id yields an empty list, not null, because filterValidClasses always returns
        // a new list.
        ArrayList<CheckinClassBean> classBeans = getClassesFor(kindergartenId);
        ActivityLauncher.startActivity(
                context,
                new Intent(context, WebviewAct.class)
                .putExtra("CheckinClassBeans", classBeans)
                .putExtra("encoded", false)
                .putExtra("weburl", url)
                .putExtra("kid", kindergartenId)
        );
    }

    private void init() {
        loadStoreData();
    }

    private void loadStoreData() {
        List<Kindergarten> kindergartens = KindergartenListManager.getInstance().kindergartens;
        List<Kindergarten> unverifieds = KindergartenListManager.getInstance().unverifiedKindergartens;
        // With a null manager list nothing is indexed and initialized stays false.
        if (kindergartens != null) {
            storeHash = kindergartens.hashCode();
            // Copy so that merging unverified kindergartens does not modify the manager's own
            // list.
            kindergartens = new ArrayList<>(kindergartens);
            if (unverifieds != null && !unverifieds.isEmpty()) {
                kindergartens.addAll(unverifieds);
            }
            // An empty merged list leaves the cache uninitialized, so the next getInstance builds
            // it again.
            if (!kindergartens.isEmpty()) {
                setInitialized(true);
                indexKindergartens(kindergartens);
            }
        }
    }

    private void indexKindergartens(List<Kindergarten> kindergartens) {
        if (kindergartens != null) {
            for (Kindergarten kindergarten : kindergartens) {
                // When kindergartens share a key, the later one wins in kindergartenMap, but their
                // classes accumulate in one shared list.
                String key = String.valueOf(kindergarten.memberCount);
                kindergartenMap.put(key, kindergarten);
                ArrayList<CheckinClassBean> beans = classMap.get(key);
                if (beans == null) {
                    beans = new ArrayList<>();
                    classMap.put(key, beans);
                }
                // 构造班级集合
                ArrayList<Kindergarten.KindergartenClass> kindergartenClasses = kindergarten.isManager()
                        ? kindergarten.classes
                        : kindergarten.memberClasses;
                // Managers contribute every class in classes, other members only memberClasses;
                // classes without a checkinClass are skipped.
                if (kindergartenClasses != null) {
                    for (Kindergarten.KindergartenClass cls : kindergartenClasses) {
                        if (cls.checkinClass != null) {
                            beans.add(cls.checkinClass);
                        }
                    }
                }
            }
        }
    }

    private void fetchReleaseUrl(final Context context, final String kindergartenId) {
        // The loading flag allows one fetch at a time; a request made while one is in flight is
        // dropped, not queued.
        if (isLoading()) {
            return;
        }
        ProgressDialog progressDialog = null;
        // A wait dialog is shown only for Activity contexts, so progressDialog2 is non-null
        // exactly when the callbacks' instanceof check passes.
        if (context instanceof Activity) {
            progressDialog = DialogUtil.createWaitDialog(context);
            progressDialog.show();
        }
        final ProgressDialog progressDialog2 = progressDialog;
        setLoading(true);
        // Only data.releaseUrl is read from this response; the list it returns is ignored.
        new NotificationRequester().requestFilteredList(
                null,
                0,
                kindergartenId,
                null,
                false,
                false,
                false,
                1,
                1,
                20,
                new HttpCallback2() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // Cleared before parsing, so an unusable response still allows a later
                        // fetch.
                        setLoading(false);
                        if (context instanceof Activity
                                && !((Activity) context).isFinishing()
                                && progressDialog2.isShowing()) {
                            progressDialog2.dismiss();
                        }
                        NotificationTeacherBean teacherBean = (NotificationTeacherBean) GsonUtil.fromJson2(
                                content,
                                NotificationTeacherBean.class
                        );
                        if (teacherBean == null || !teacherBean.isSuccess() || teacherBean.data == null) {
                            return;
                        }
                        if (TextUtils.isEmpty(teacherBean.data.releaseUrl)) {
                            return;
                        }
                        // 更新对应园所releaseUrl，并打开对应页面
                        releaseUrls.put(kindergartenId, teacherBean.data.releaseUrl);
                        // Reopens with a null url so the just-stored URL is read back; passing
                        // false prevents another round trip.
                        openNotificationPage(context, kindergartenId, null, false);
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        setLoading(false);
                        if (context instanceof Activity
                                && !((Activity) context).isFinishing()
                                && progressDialog2.isShowing()) {
                            progressDialog2.dismiss();
                        }
                    }
                }
        );
    }

    private ArrayList<CheckinClassBean> filterValidClasses(ArrayList<CheckinClassBean> classBeans) {
        ArrayList<CheckinClassBean> validClasses = new ArrayList<>();
        if (classBeans != null) {
            for (CheckinClassBean bean : classBeans) {
                // Drops null beans, beans with an empty classid, the MANAGER_NOTIFICATION id and
                // classes named "老师班"; the input list is left unchanged.
                if (bean == null || TextUtils.isEmpty(bean.classid)
                        || TextUtils.equals("MANAGER_NOTIFICATION", bean.classid)
                        || TextUtils.equals("老师班", bean.classname)) {
                    continue;
                }
                validClasses.add(bean);
            }
        }
        return validClasses;
    }

    public ArrayList<CheckinClassBean> getClassesFor(String kindergartenId) {
        return filterValidClasses(getClassMap().get(kindergartenId));
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
