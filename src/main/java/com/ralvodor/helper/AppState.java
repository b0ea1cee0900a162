/*
 * Holds process-wide state in public static fields: readiness and notification toggles, an image
 * scale factor, version info, tab name arrays, login and restart data, an auth token and a
 * check-in class list. Any class can read or overwrite them, and no synchronization guards access.
 */
package com.ralvodor.helper;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.VersionBean;
import com.ralvodor.parseBean.ClientRestartParseBean;
import com.ralvodor.parseBean.LoginParseBean;

import java.util.List;

public class AppState {

    public static boolean isReady;
    public static boolean isNotifyEnabled = true;
    public static boolean isVibrateEnabled = true;
    /**
     * 图片缩放比例
     */
    public static final float IMAGE_SCALE = 0.512f;

    /**
     * 客户端版本信息
     */
    public static VersionBean versionBean = new VersionBean();

    public static String[] tabNames;
    public static String[] mainTabs;
    public static LoginParseBean loginBean;

    public static ClientRestartParseBean.Data restartData;
    public static boolean intelliChat;

    public static String token = "";

    /**
     * 签到班级列表
     */
    public static List<CheckinClassBean> checkinClasses;

}
