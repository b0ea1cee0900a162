/*
 * Switches the app's launcher icon by enabling the activity component mapped to a league and
 * disabling the other mapped components. It also looks up the launcher drawable for a league, with
 * separate tables for the parent and teacher apps. A kindergarten id is resolved through
 * SkinStyleManager to a style bean. That bean's leagueId is the key into static maps that the
 * static initialiser fills once. Both switching methods enable the target first and then disable
 * every other mapped class name. Most methods catch exceptions, log them, report them to
 * CrashReporter and return a default result instead of throwing.
 */
package com.ralvodor.skinchange;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.ralvodor.crash.CrashReporter;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.util.AppLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 * <p>应用换肤</p><br>
 *
 */
public class AppIconManager {

    /**
     * 默认icon
     */
    public static final String ACTIVITY_DEFAULT = "com.ralvodor.activity.Default";
    /**
     * Each constant is a component class name resolved against the calling context's package. The
     * ComponentName built from it is what gets enabled or disabled to change the launcher entry.
     */
    public static final String ACTIVITY_AILE = "com.ralvodor.activity.Aile";
    public static final String ACTIVITY_HONGYING = "com.ralvodor.activity.Hongying";
    public static final String ACTIVITY_AILE_PRE = "com.ralvodor.activity.Aile.Pre";
    public static final String ACTIVITY_CHUNTIAN_YANSHI = "com.ralvodor.activity.Chuntian.Yanshi";
    public static final String ACTIVITY_YOJO_YANSHI = "com.ralvodor.activity.Yojo.Yanshi";
    public static final String ACTIVITY_HONGYING_YANSHI = "com.ralvodor.activity.Hongying.Yanshi";
    public static final String ACTIVITY_YOJO_YOUJIU = "com.ralvodor.activity.Yojo.Youjiu";
    public static final String ACTIVITY_DINGQI = "com.ralvodor.activity.Dingqi";
    public static final String ACTIVITY_HONGRI_YANSHI = "com.ralvodor.activity.Hongri.Yanshi";
    public static final String ACTIVITY_CHUNTIAN_TEST = "com.ralvodor.activity.Chuntian.Test";
    public static final String ACTIVITY_KEER = "com.ralvodor.activity.Keer";
    public static final String ACTIVITY_NEW_HONGYING = "com.ralvodor.activity.New.Hongying";
    public static final String ACTIVITY_ST_PETER = "com.ralvodor.activity.St.Peter";

    /**
     * Results of getIconStatus. 0 means the league's component could not be determined: no style
     * bean, no leagueId, no mapping, or an exception. 1 means that component is explicitly
     * enabled. 2 covers every other state.
     */
    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_ENABLED = 1;
    public static final int STATUS_DISABLED = 2;

    private static final String LOG_TAG = "ApplicationIconManager";
    /**
     * Maps league id to component class. Leagues 31, 47 and 34 share ACTIVITY_YOJO_YOUJIU, so the
     * disable loops visit that class more than once.
     */
    private static final HashMap<String, String> activityClassNames = new HashMap<>();
    /**
     * Neither icon map has a LEAGUE_0 entry, so getIconResource returns null for the default
     * league.
     */
    private static final HashMap<String, Integer> parentIconResources = new HashMap<>();
    private static final HashMap<String, Integer> teacherIconResources = new HashMap<>();

    static {
        // Keys are read from LeagueIds once, at class initialisation. Reassigning a LeagueIds
        // field later does not change these keys.
        activityClassNames.put(LeagueIds.LEAGUE_0, ACTIVITY_DEFAULT);
        activityClassNames.put(LeagueIds.LEAGUE_18, ACTIVITY_AILE);
        activityClassNames.put(LeagueIds.LEAGUE_9, ACTIVITY_HONGYING);
        activityClassNames.put(LeagueIds.LEAGUE_27, ACTIVITY_AILE_PRE);
        activityClassNames.put(LeagueIds.LEAGUE_17, ACTIVITY_CHUNTIAN_YANSHI);
        activityClassNames.put(LeagueIds.LEAGUE_28, ACTIVITY_YOJO_YANSHI);
        activityClassNames.put(LeagueIds.LEAGUE_29, ACTIVITY_HONGYING_YANSHI);
        activityClassNames.put(LeagueIds.LEAGUE_31, ACTIVITY_YOJO_YOUJIU);
        activityClassNames.put(LeagueIds.LEAGUE_30, ACTIVITY_DINGQI);
        activityClassNames.put(LeagueIds.LEAGUE_32, ACTIVITY_HONGRI_YANSHI);
        activityClassNames.put(LeagueIds.LEAGUE_33, ACTIVITY_CHUNTIAN_TEST);
        activityClassNames.put(LeagueIds.LEAGUE_47, ACTIVITY_YOJO_YOUJIU);
        activityClassNames.put(LeagueIds.LEAGUE_34, ACTIVITY_YOJO_YOUJIU);
        activityClassNames.put(LeagueIds.LEAGUE_36, ACTIVITY_KEER);
        activityClassNames.put(LeagueIds.LEAGUE_37, ACTIVITY_NEW_HONGYING);
        activityClassNames.put(LeagueIds.LEAGUE_38, ACTIVITY_ST_PETER);

        // 家长端icon与教师端icon不一致
        initParentIcons();
        // Both icon maps are filled here, before any static method can read them.
        initTeacherIcons();
    }

    private static void initParentIcons() {
        parentIconResources.put(LeagueIds.LEAGUE_18, R.drawable.bm_ic_launcher_aile);
        parentIconResources.put(LeagueIds.LEAGUE_9, R.drawable.bm_ic_launcher_hongying);
        parentIconResources.put(LeagueIds.LEAGUE_27, R.drawable.bm_ic_launcher_aile);
        parentIconResources.put(LeagueIds.LEAGUE_17, R.drawable.bm_ic_launcher_chuntian);
        parentIconResources.put(LeagueIds.LEAGUE_28, R.drawable.bm_ic_launcher_yojo);
        parentIconResources.put(LeagueIds.LEAGUE_29, R.drawable.bm_ic_launcher_hongying);
        parentIconResources.put(LeagueIds.LEAGUE_31, R.drawable.bm_ic_launcher_yojo);
        parentIconResources.put(LeagueIds.LEAGUE_30, R.drawable.bm_ic_launcher_dingqi);
        parentIconResources.put(LeagueIds.LEAGUE_32, R.drawable.bm_ic_launcher_hongri);
        parentIconResources.put(LeagueIds.LEAGUE_32, R.drawable.bm_ic_launcher_hongri);
        parentIconResources.put(LeagueIds.LEAGUE_33, R.drawable.bm_ic_launcher_chuntian);
        parentIconResources.put(LeagueIds.LEAGUE_47, R.drawable.bm_ic_launcher_yojo);
        parentIconResources.put(LeagueIds.LEAGUE_34, R.drawable.bm_ic_launcher_yojo);
        parentIconResources.put(LeagueIds.LEAGUE_36, R.drawable.bm_ic_launcher_keer);
        parentIconResources.put(LeagueIds.LEAGUE_37, R.drawable.bm_ic_launcher_new_hongying);
        parentIconResources.put(LeagueIds.LEAGUE_38, R.drawable.bm_ic_launcher_st_peter);
    }

    private static void initTeacherIcons() {
        teacherIconResources.put(LeagueIds.LEAGUE_18, R.drawable.bm_ic_launcher_aile_teacher);
        teacherIconResources.put(LeagueIds.LEAGUE_9, R.drawable.bm_ic_launcher_hongying_teacher);
        teacherIconResources.put(LeagueIds.LEAGUE_27, R.drawable.bm_ic_launcher_aile_teacher);
        teacherIconResources.put(LeagueIds.LEAGUE_17, R.drawable.bm_ic_launcher_chuntian_teacher);
        teacherIconResources.put(LeagueIds.LEAGUE_28, R.drawable.bm_ic_launcher_yojo_teacher);
        teacherIconResources.put(LeagueIds.LEAGUE_29, R.drawable.bm_ic_launcher_hongying_teacher);
        teacherIconResources.put(LeagueIds.LEAGUE_31, R.drawable.bm_ic_launcher_yojo_teacher);
        teacherIconResources.put(LeagueIds.LEAGUE_30, R.drawable.bm_ic_launcher_dingqi_teacher);
        teacherIconResources.put(LeagueIds.LEAGUE_32, R.drawable.bm_ic_launcher_hongri_teacher);
        teacherIconResources.put(LeagueIds.LEAGUE_33, R.drawable.bm_ic_launcher_chuntian_teacher);
        teacherIconResources.put(LeagueIds.LEAGUE_47, R.drawable.bm_ic_launcher_yojo_teacher);
        teacherIconResources.put(LeagueIds.LEAGUE_34, R.drawable.bm_ic_launcher_yojo_teacher);
        teacherIconResources.put(LeagueIds.LEAGUE_36, R.drawable.bm_ic_launcher_keer_teacher);
        teacherIconResources.put(LeagueIds.LEAGUE_37, R.drawable.bm_ic_launcher_new_hongying_teacher);
        teacherIconResources.put(LeagueIds.LEAGUE_38, R.drawable.bm_ic_launcher_st_peter_teacher);
    }

    /**
     * Counts COMPONENT_ENABLED_STATE_DEFAULT as enabled, so a default component never changed
     * through setComponentEnabledSetting reports true. Any other state, or an exception, leaves
     * the result false.
     */
    public static boolean isDefaultEnabled(Context context) {
        boolean isEnabled = false;
        try {
            int result = context.getPackageManager().getComponentEnabledSetting(
                    new ComponentName(context, ACTIVITY_DEFAULT));
            if (result == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    || PackageManager.COMPONENT_ENABLED_STATE_ENABLED == result) {
                isEnabled = true;
            } else {
                isEnabled = false;
            }
        } catch (Exception e) {
            AppLogger.logError(e);
            CrashReporter.report(e);
        }
        return isEnabled;
    }

    /**
     * 直接切换到默认icon
     */
    public static void switchToDefaultIcon(Context context) {
        try {
            int result = context.getPackageManager().getComponentEnabledSetting(
                new ComponentName(context, ACTIVITY_DEFAULT));
            // Acts only when the default component is neither in its default state nor explicitly
            // enabled. For example, after switchIcon moves to league 18, the default is DISABLED
            // and this branch runs. Otherwise nothing changes and only a log line is written.
            if (result != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                && PackageManager.COMPONENT_ENABLED_STATE_ENABLED != result) {

                // 设置当前icon
                enableComponent(context, new ComponentName(context, ACTIVITY_DEFAULT));
                for (Iterator<Entry<String, String>> iterator = activityClassNames.entrySet()
                    .iterator(); iterator.hasNext(); ) {
                    Entry<String, String> entry = iterator.next();
                    final String mapClass = entry.getValue();
                    // Skips the default itself and empty names. Every other mapped class is
                    // disabled, including shared ones once per entry.
                    if (!TextUtils.equals(ACTIVITY_DEFAULT, mapClass) && !TextUtils.isEmpty(mapClass)) {
                        disableComponent(context, new ComponentName(context, mapClass));
                    }
                }
                AppLogger.logInfo((Object) "替换桌面icon成功...");
            } else {
                AppLogger.logInfo((Object) "该icon已经在使用中");
            }
        } catch (Exception e) {
            AppLogger.logError(e);
            CrashReporter.report(e);
        }
    }

    /**
     * 获取切换到对应班级的icon状态
     *
     * @see com.ralvodor.skinchange.AppIconManager#STATUS_ENABLED
     * @see com.ralvodor.skinchange.AppIconManager#STATUS_DISABLED
     */
    public static int getIconStatus(Context context, int kid) {
        int status = STATUS_DEFAULT;
        try {
            // Each of the early returns below leaves status at STATUS_DEFAULT.
            KindergartenStyleBean bean = SkinStyleManager.getKindergartenStyleByKid(context, kid);
            if (null == bean) {
                return status;
            }
            final String component = bean.leagueId;
            if (TextUtils.isEmpty(component)) {
                return status;
            }
            final String curActivityClass = activityClassNames.get(component);
            if (TextUtils.isEmpty(curActivityClass)) {
                return status;
            }
            // Only an explicit ENABLED state counts. A component still in its manifest default
            // state reports STATUS_DISABLED here, unlike isDefaultEnabled, which treats the
            // default state as enabled.
            status = context.getPackageManager().getComponentEnabledSetting(
                new ComponentName(context, curActivityClass)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                ? STATUS_ENABLED : STATUS_DISABLED;
        } catch (Exception e) {
            AppLogger.logError(e);
            CrashReporter.report(e);
        }
        return status;
    }

    /**
     * 根据班级id切换对应的菜单图标
     */
    public static void switchIcon(Context context, int kid) {
        try {
            KindergartenStyleBean bean = SkinStyleManager.getKindergartenStyleByKid(context, kid);
            if (null == bean) {
                return;
            }
            final String component = bean.leagueId;
            if (TextUtils.isEmpty(component)) {
                return;
            }
            final String curActivityClass = activityClassNames.get(component);
            if (TextUtils.isEmpty(curActivityClass)) {
                return;
            }
            // If the target is already explicitly enabled, the method returns before the disable
            // loop, so other components keep whatever state they have.
            if (context.getPackageManager().getComponentEnabledSetting(new ComponentName(context,
                    curActivityClass)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                AppLogger.logInfo((Object) "该icon已经在使用中");
                return;
            }

            // 设置当前icon
            enableComponent(context, new ComponentName(context, curActivityClass));

            for (Iterator<Entry<String, String>> iterator = activityClassNames.entrySet()
                    .iterator(); iterator.hasNext(); ) {
                Entry<String, String> entry = iterator.next();
                final String mapClass = entry.getValue();
                // Compares class names, not league ids. Switching to league 31 therefore also
                // skips the entries for 47 and 34, which share its class. The LEAGUE_0 entry is
                // disabled like any other.
                if (!TextUtils.equals(curActivityClass, mapClass) && !TextUtils.isEmpty(mapClass)) {
                    disableComponent(context, new ComponentName(context, mapClass));
                }
            }
            AppLogger.logInfo((Object) "替换桌面icon成功...");
        } catch (Exception e) {
            AppLogger.logError(e);
            CrashReporter.report(e);
        }
    }

    /**
     * 获取对应的班级的启动图标的resourceId
     */
    public static Integer getIconResource(boolean isParent, String leagueId) {
        // Returns a boxed Integer so that an unmapped league, such as LEAGUE_0 or an unknown id,
        // yields null instead of a resource id.
        return isParent
                ? parentIconResources.get(leagueId)
                : teacherIconResources.get(leagueId);
    }

    private static void enableComponent(Context context, ComponentName name) {
        try {
            // DONT_KILL_APP asks the package manager not to kill the app's process when the
            // component state changes.
            context.getPackageManager().setComponentEnabledSetting(name,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            AppLogger.logError(e);
            CrashReporter.report(e);
        }
    }

    private static void disableComponent(Context context, ComponentName name) {
        try {
            // Uses the same DONT_KILL_APP flag as enableComponent.
            context.getPackageManager().setComponentEnabledSetting(name,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            AppLogger.logError(e);
            CrashReporter.report(e);
        }
    }

    /**
     * Has no try block, so a package-manager exception reaches the caller. The return value is the
     * raw PackageManager state constant, not one of the STATUS codes.
     */
    static public int getComponentState(Context context, String componentClass) {
        return context.getPackageManager().getComponentEnabledSetting(
            new ComponentName(context, componentClass));
    }

    /**
     * Kills the background processes of all launchers.
     */
    private static void killLauncherProcesses(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Together with the two categories below, this intent matches home-screen activities, so
        // the query returns the installed launchers.
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo ri : resolves) {
            // Entries without activityInfo are skipped. killBackgroundProcesses needs the
            // KILL_BACKGROUND_PROCESSES permission.
            if (ri.activityInfo != null) {
                activityManager.killBackgroundProcesses(ri.activityInfo.packageName);
            }
        }
    }
}
