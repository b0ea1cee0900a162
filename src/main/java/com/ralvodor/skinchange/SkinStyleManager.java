/*
 * Fetches per-kindergarten skin styles from the server, caches the whole response as JSON in
 * preferences, and downloads each style's images into the image disk cache under names built from
 * the kindergarten id. fetchSkinStyles is throttled to one request a minute; on success it runs
 * the image downloads first and then stores the new JSON. The lookup methods reparse that JSON on
 * every call and build a KindergartenStyleBean that pairs each image URL with the path of its
 * downloaded file. The current style is chosen by the selected kindergarten id first and by the
 * stored league id second, and the navigation colour getters fall back to fixed colour resources.
 */
package com.ralvodor.skinchange;

import android.content.Context;
import android.text.TextUtils;

import app.prefs.PrefsHelper;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.bean.SkinStyleBean;
import com.ralvodor.uploadvideo.VideoUploader;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.FileUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * 换肤功能管理类
 */
public abstract class SkinStyleManager {


    private static final String TAG = "SkinStyleManager";

    public static final String CURRENT_SELECTED_KID_KEY = "CURRENT_SELECTED_KID";// 当前选择的幼儿园id

    private static final String SKIN_STYLE_KEY = "SKIN_STYLE";// 整个换肤信息缓存在sp中

    public static final String HONGYING_LEAGUE_ID_KEY = "KEY_HONGYING_LEAGUE_ID";// 当前联盟id

    public static final String HONGYING_TV_URL_KEY = "KEY_HONGYING_TV_URL";

    private static final long REQUEST_INTERVAL_MS = 60 * 1000; // 60秒
    /**
     * Time in milliseconds of the last request that was actually sent, shared by all callers. It
     * starts at 0, so the first call after process start always passes the throttle check.
     */
    private static long lastRequestTime = 0;

    /**
     * Each image kind is cached as the kindergarten id plus one of these suffixes, so kid 12 gets
     * 12_icon.png, 12_tv.png, 12_brand.png, 12_homelogo.png and 12_bottomlogo.png. The download
     * and lookup methods must use the same suffix for a kind, or the lookups never find the files.
     */
    private static final String ICON_SUFFIX = "_icon.png";

    private static final String TV_SUFFIX = "_tv.png";

    private static final String BRAND_SUFFIX = "_brand.png";

    public static final String CUSTOM_APPLICATION_ICON_STATE_KEY  = "CUSTOM_APPLICATION_ICON_STATE";

    private static final String HOME_LOGO_SUFFIX = "_homelogo.png";
    private static final String BOTTOM_LOGO_SUFFIX = "_bottomlogo.png";

    /**
     * Returns 0 when no id has been stored. getCurrentKindergartenStyle then looks up kid 0 before
     * it falls back to the league id.
     */
    public static int getCurrentSelectedKid() {
        return PrefsHelper.getInt(CURRENT_SELECTED_KID_KEY, 0);
    }

    public static void setCurrentSelectedKid(int kid) {
        AppLogger.logInfo("设置幼儿园id=" + kid);
        // Written synchronously, so a style lookup that runs right after this call already sees
        // the new id.
        PrefsHelper.putIntSync(CURRENT_SELECTED_KID_KEY, kid);
    }

    public static boolean isStyleEnabled(Context context, int kid) {
        // Ignores both arguments and returns true for every kindergarten.
        return true;
    }

    /**
     * Returns the first entry of the cached style list, or null. Besides reading, it sets the
     * video uploader's override type as a side effect, to Qiniu when the list has entries and to
     * null when it is missing.
     */
    public static SkinStyleBean.StyleBean getSkinStyle() {
        String jsonString = PrefsHelper.getString(SKIN_STYLE_KEY, "");
        SkinStyleBean.StyleBean currentStyle = null;
        // With nothing cached this returns before the uploader is touched, so any earlier override
        // type stays in place.
        if (TextUtils.isEmpty(jsonString)) return currentStyle;
        SkinStyleBean skinStyleBean = GsonUtil.fromJson(jsonString, SkinStyleBean.class);
        if (skinStyleBean == null || ListUtil.isEmpty(skinStyleBean.styleList)){
            // 无换肤信息时，清除指定的上传方式
            VideoUploader.getInstance().setOverrideType(null);
            return currentStyle;
        }
        // 有换肤信息时，使用七牛上传
        VideoUploader.getInstance().setOverrideType(VideoUploader.UploadType.Qiniu);
        currentStyle = skinStyleBean.styleList.get(0);
        return currentStyle;
    }

    /**
     * 请求换肤风格列表并缓存，1分钟内最多请求一次
     */
    public static void fetchSkinStyles(Context context, Platform platform) {
        long currentTime = System.currentTimeMillis();
        // Example: a request sent at time T makes every call before T + 60000 ms return here, and
        // the first call at or after T + 60000 sends a new request.
        if (currentTime - lastRequestTime < REQUEST_INTERVAL_MS) {
            // 如果距离上次请求不足1分钟，直接返回
            AppLogger.logInfo(TAG, "1分钟内只请求一次换肤接口...");
            return;
        }
        // The timestamp is recorded before the request goes out, so a request that later fails
        // still blocks further attempts for the full minute.
        lastRequestTime = currentTime;
        // The platform only picks which endpoint URL is requested; both responses are parsed into
        // the same SkinStyleBean.
        int urlId = platform == Platform.PARENT ? R.string.bm_parent_style_list : R.string.bm_teacher_style_list;

        RequestParams params = new RequestParams();
        HttpClient.getInstance().request(urlId, params, new HttpCallback2() {
            @Override
            public void onSuccess(int tag, String response) {
                SkinStyleBean skinStyleBean = GsonUtil.fromJson(response, SkinStyleBean.class);
                if (skinStyleBean != null && skinStyleBean.isSuccess()) {
                    // This must run before the new JSON is saved. Each download method decides
                    // whether to skip by comparing the fresh URL with the one in the cached JSON,
                    // and that comparison happens synchronously inside this call. If the new JSON
                    // were stored first, every URL would match and changed images would never be
                    // downloaded.
                    downloadIcons(context, skinStyleBean);
                    // The stored string is rewritten only when the reserialized response differs
                    // from it, so an unchanged style list causes no preference write.
                    if (!TextUtils.equals(PrefsHelper.getString(SKIN_STYLE_KEY, ""), GsonUtil.toJson(skinStyleBean))) {
                        PrefsHelper.putStringSync(SKIN_STYLE_KEY, GsonUtil.toJson(skinStyleBean));
                    }
                }
            }

            @Override
            public void onFailure(int tag, Throwable throwable) {

            }
        });
    }

    /**
     * 下载定制icon
     */
    private static void downloadIcons(Context context, SkinStyleBean skinStyleBean) {
        // An empty or missing list means there is nothing to download. The stored JSON is still
        // replaced by the caller when it differs.
        if (ListUtil.isEmpty(skinStyleBean.styleList)) return;
        // 下载tab的icon
        downloadTabIcons(context, skinStyleBean);
        // 下载电视台icon
        downloadTvLogos(context, skinStyleBean);
        // 动态水印icon
        downloadTimelineBrandLogos(context, skinStyleBean);
        // 首页logo
        downloadHomeLogos(context, skinStyleBean);
        // 动态分享底部的品牌logo
        downloadBottomBrandLogos(context, skinStyleBean);
    }


    private static void downloadHomeLogos(Context context, SkinStyleBean skinStyleBean) {
        // A download is skipped only when all three hold: the local file exists, the cached JSON
        // already has a style for this kid, and that style's URL equals the new one. A changed
        // URL, a deleted file or a kid new to the cache each trigger a fresh download.
        for (SkinStyleBean.StyleBean bean : skinStyleBean.styleList) {
            if (bean == null || TextUtils.isEmpty(bean.homeLogo)) continue;
            KindergartenStyleBean kindergartenStyleBean = getKindergartenStyleByKid(context, bean.kid);
            String localPath = getLocalHomeLogoPath(context, bean.kid);
            if (!TextUtils.isEmpty(localPath) && kindergartenStyleBean != null
                    && TextUtils.equals(bean.homeLogo, kindergartenStyleBean.homeLogo)) {
                // 有缓存图标，并且线上图标和缓存图标一致，则无需下载
                continue;
            }
            // The file name depends only on the kid, so a new download overwrites the earlier logo
            // for that kindergarten. Example: kid 12 writes 12_homelogo.png in the image cache
            // directory.
            String fileName = bean.kid + HOME_LOGO_SUFFIX;
            // The download runs asynchronously through OkHttpUtils. Its result is only logged, so
            // lookups made before it finishes still report the old file or a null path.
            downloadFile(
                    bean.homeLogo,
                    new FileCallBack(FileUtils.getImageDiskCacheDir(context), fileName) {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            AppLogger.logError("首页icon下载失败," + fileName, e);
                        }

                        @Override
                        public void onResponse(File response, int i) {
                            AppLogger.logWarn("首页icon下载成功，" + response.getAbsolutePath());
                        }
                    });
        }
    }

    private static void downloadBottomBrandLogos(Context context, SkinStyleBean skinStyleBean) {
        // Uses the same skip rule as the home logo: an existing local file, a cached style for the
        // kid and an unchanged URL all have to hold.
        for (SkinStyleBean.StyleBean bean : skinStyleBean.styleList) {
            if (bean == null || TextUtils.isEmpty(bean.bottomBrandLogo)) continue;
            KindergartenStyleBean kindergartenStyleBean = getKindergartenStyleByKid(context, bean.kid);
            String localPath = getLocalBottomLogoPath(context, bean.kid);
            if (!TextUtils.isEmpty(localPath) && (kindergartenStyleBean != null)
                    && TextUtils.equals(bean.bottomBrandLogo, kindergartenStyleBean.bottomBrandLogo)) {
                // 有缓存图标，并且线上图标和缓存图标一致，则无需下载
                continue;
            }
            // The name is fixed per kid, so a changed bottom brand logo replaces the earlier file
            // in place.
            String fileName = bean.kid + BOTTOM_LOGO_SUFFIX;
            downloadFile(
                    bean.bottomBrandLogo,
                    new FileCallBack(FileUtils.getImageDiskCacheDir(context), fileName) {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            AppLogger.logError("动态分享底部的icon下载失败," + fileName, e);
                        }

                        @Override
                        public void onResponse(File response, int i) {
                            AppLogger.logWarn("动态分享底部的icon下载成功，" + response.getAbsolutePath());
                        }
                    });
        }
    }

    /**
     * 下载tab的icon
     */
    private static void downloadTabIcons(Context context, SkinStyleBean skinStyleBean) {
        for (SkinStyleBean.StyleBean bean : skinStyleBean.styleList) {
            // Entries without a tabIcon object or without a 2x URL are skipped. Only the 2x
            // variant is downloaded and compared against the cached tabIcon URL.
            if (bean.tabIcon == null) continue;
            if (TextUtils.isEmpty(bean.tabIcon.tabIcon2x)) continue;
            KindergartenStyleBean kindergartenStyleBean = getKindergartenStyleByKid(context, bean.kid);
            String localPath = getLocalTabIconPath(context, bean.kid);
            if (!TextUtils.isEmpty(localPath) && (kindergartenStyleBean != null) && TextUtils.equals(bean.tabIcon.tabIcon2x, kindergartenStyleBean.tabIcon)) {
                // 有缓存图标，并且线上图标和缓存图标一致，则无需下载
                continue;
            }
            downloadFile(
                    bean.tabIcon.tabIcon2x,
                    new FileCallBack(FileUtils.getImageDiskCacheDir(context), bean.kid + ICON_SUFFIX) {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            AppLogger.logError(TAG, "定制icon下载失败->", e);
                        }

                        @Override
                        public void onResponse(File response, int i) {
                            AppLogger.logInfo(TAG, "定制icon下载完成，icon路径->" + response.getAbsolutePath());
                        }

                        @Override
                        public void inProgress(float v, long l, int i) {

                        }
                    });
        }
    }

    /**
     * 下载电视台icon
     */
    private static void downloadTvLogos(Context context, SkinStyleBean skinStyleBean) {
        for (SkinStyleBean.StyleBean bean : skinStyleBean.styleList) {
            // The skip check takes the cached URL from the KindergartenStyleBean, which normalises
            // a missing tvLogo to an empty string.
            if (TextUtils.isEmpty(bean.tvLogo)) continue;
            KindergartenStyleBean kindergartenStyleBean = getKindergartenStyleByKid(context, bean.kid);
            String localPath = getLocalTvLogoPath(context, bean.kid);
            String url = bean.tvLogo;
            if (!TextUtils.isEmpty(localPath) && kindergartenStyleBean != null
                    && TextUtils.equals(url, kindergartenStyleBean.tvLogo)) {
                // 有缓存图标，并且线上图标和缓存图标一致，则无需下载
                continue;
            }
            downloadFile(
                    bean.tvLogo,
                    new FileCallBack(FileUtils.getImageDiskCacheDir(context), bean.kid + TV_SUFFIX) {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            AppLogger.logError(TAG, "电视台icon下载失败->", e);
                        }

                        @Override
                        public void onResponse(File response, int i) {
                            AppLogger.logInfo(TAG, "电视台icon下载完成，icon路径->" + response.getAbsolutePath());
                        }

                        @Override
                        public void inProgress(float v, long l, int i) {

                        }
                    });
        }
    }

    /**
     * 下载动态水印icon
     */
    private static void downloadTimelineBrandLogos(Context context, SkinStyleBean skinStyleBean) {
        for (SkinStyleBean.StyleBean bean : skinStyleBean.styleList) {
            // Uses the same skip rule: an existing local file, a cached style for the kid and a
            // URL equal to the cached timelineBrandLogo.
            if (TextUtils.isEmpty(bean.timelineBrandLogo)) continue;
            KindergartenStyleBean kindergartenStyleBean = getKindergartenStyleByKid(context, bean.kid);
            String localPath = getLocalTimelineBrandLogoPath(context, bean.kid);
            if (!TextUtils.isEmpty(localPath) && kindergartenStyleBean != null
                    && TextUtils.equals(bean.timelineBrandLogo, kindergartenStyleBean.timelineBrandLogo)) {
                // 有缓存图标，并且线上图标和缓存图标一致，则无需下载
                continue;
            }
            downloadFile(
                    bean.timelineBrandLogo,
                    new FileCallBack(FileUtils.getImageDiskCacheDir(context), bean.kid + BRAND_SUFFIX) {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            AppLogger.logError(TAG, "动态水印icon下载失败->", e);
                        }

                        @Override
                        public void onResponse(File response, int i) {
                            AppLogger.logInfo(TAG, "动态水印icon下载完成，icon路径->" + response.getAbsolutePath());
                        }

                        @Override
                        public void inProgress(float v, long l, int i) {

                        }
                    });
        }
    }

    /**
     * Reads and parses the cached JSON on every call and returns a style built from the first
     * entry whose kid matches, or null when nothing is cached or no entry matches. Local path
     * fields are an empty string when no URL is configured. They are null when a URL exists but
     * its file has not been downloaded yet.
     */
    public static KindergartenStyleBean getKindergartenStyleByKid(Context context, int kid) {
        String styleStr = PrefsHelper.getString(SKIN_STYLE_KEY, "");
        if (TextUtils.isEmpty(styleStr)) return null;
        SkinStyleBean skinStyleBean = GsonUtil.fromJson(styleStr, SkinStyleBean.class);
        if (skinStyleBean == null || ListUtil.isEmpty(skinStyleBean.styleList)) return null;
        for (SkinStyleBean.StyleBean bean : skinStyleBean.styleList) {
            if (bean.kid == kid) { // 找到指定风格 创建风格
                // A path is looked up only when a URL exists, so callers can tell "no icon
                // configured" ("") apart from "configured but not on disk yet" (null).
                String tabIconLocalPath = (bean.tabIcon != null && !TextUtils.isEmpty(bean.tabIcon.tabIcon2x))
                        ? getLocalTabIconPath(context, kid)
                        : "";
                String tvLogoLocalPath = !TextUtils.isEmpty(bean.tvLogo)
                        ? getLocalTvLogoPath(context, kid)
                        : "";
                String timelineBrandLogoPath = !TextUtils.isEmpty(bean.timelineBrandLogo)
                        ? getLocalTimelineBrandLogoPath(context, kid)
                        : "";
                // URL fields passed to the constructor are normalised from null to an empty
                // string; the homeLogo, bottomBrandLogo and share fields set below are copied as
                // they are and may be null.
                String tabIconUrl = bean.tabIcon == null ? "" : bean.tabIcon.tabIcon2x;
                String tvLogoUrl = bean.tvLogo == null ? "" : bean.tvLogo;
                String timelineBrandLogoUrl = (bean.timelineBrandLogo == null
                        ? "" : bean.timelineBrandLogo);
                String leagueId = bean.leagueId == null ? "" : bean.leagueId;
                KindergartenStyleBean result = new KindergartenStyleBean(
                        bean.kid,
                        bean.navColor,
                        bean.navTextColor,
                        tabIconUrl,
                        tabIconLocalPath,
                        tvLogoUrl,
                        tvLogoLocalPath,
                        timelineBrandLogoUrl,
                        timelineBrandLogoPath,
                        leagueId);
                result.webRegex = StringUtils.toStringSafe(bean.webRegex);
                // The header background comes from the style's backgroudColor field.
                result.headerBgColor = bean.backgroudColor;

                result.homeLogo = bean.homeLogo;
                result.shareLinkLogo = bean.shareLinkLogo;
                // The path is looked up only when a home logo URL is configured, so a kindergarten
                // without one gets "" instead of a file path.
                result.homeLogoLocalPath = (TextUtils.isEmpty(bean.homeLogo) ? "" : getLocalHomeLogoPath(context, kid));

                result.bottomBrandLogo = bean.bottomBrandLogo;
                result.bottomBrandLogoLocalPath = (TextUtils.isEmpty(bean.bottomBrandLogo) ? "" : getLocalBottomLogoPath(context, kid));

                // 分享文案
                result.shareBrandTitle = bean.shareBrandTitle;
                result.shareBrandDesc = bean.shareBrandDesc;

                return result;
            }
        }
        return null;
    }

    /**
     * Builds the same style object as getKindergartenStyleByKid, but picks the first entry whose
     * leagueId, parsed as an int with -1 as the fallback, equals the given league. The result's
     * leagueId is the requested number turned into a string rather than the entry's raw text.
     */
    public static KindergartenStyleBean getKindergartenStyleByLeagueId(Context context, int league) {
        String styleStr = PrefsHelper.getString(SKIN_STYLE_KEY, "");
        if (TextUtils.isEmpty(styleStr)) return null;
        SkinStyleBean skinStyleBean = GsonUtil.fromJson(styleStr, SkinStyleBean.class);
        if (skinStyleBean == null || ListUtil.isEmpty(skinStyleBean.styleList)) return null;
        for (SkinStyleBean.StyleBean bean : skinStyleBean.styleList) {
            // Example: a leagueId of "7" matches league 7. Entries whose leagueId does not parse
            // get the fallback -1 and match only a request for -1.
            int startId = StringUtils.parseInt(bean.leagueId, -1);
            if (startId != league) {
                continue; // 不是指定联盟，跳过
            }
            int kid = bean.kid;
            // Paths and URLs are resolved with the entry's own kid, so the images are the ones
            // that were downloaded for that kindergarten.
            String tabIconLocalPath = (bean.tabIcon != null && !TextUtils.isEmpty(bean.tabIcon.tabIcon2x))
                    ? getLocalTabIconPath(context, kid)
                    : "";
            String tvLogoLocalPath = !TextUtils.isEmpty(bean.tvLogo)
                    ? getLocalTvLogoPath(context, kid)
                    : "";
            String timelineBrandLogoPath = !TextUtils.isEmpty(bean.timelineBrandLogo)
                    ? getLocalTimelineBrandLogoPath(context, kid)
                    : "";
            String tabIconUrl = bean.tabIcon == null ? "" : bean.tabIcon.tabIcon2x;
            String tvLogoUrl = bean.tvLogo == null ? "" : bean.tvLogo;
            String timelineBrandLogoUrl = (bean.timelineBrandLogo == null
                    ? "" : bean.timelineBrandLogo);
            KindergartenStyleBean result = new KindergartenStyleBean(
                    bean.kid,
                    bean.navColor,
                    bean.navTextColor,
                    tabIconUrl,
                    tabIconLocalPath,
                    tvLogoUrl,
                    tvLogoLocalPath,
                    timelineBrandLogoUrl,
                    timelineBrandLogoPath,
                    String.valueOf(league));
            result.webRegex = StringUtils.toStringSafe(bean.webRegex);
            result.headerBgColor = bean.backgroudColor;

            result.homeLogo = bean.homeLogo;
            result.shareLinkLogo = bean.shareLinkLogo;
            result.homeLogoLocalPath = (TextUtils.isEmpty(bean.homeLogo) ? "" : getLocalHomeLogoPath(context, kid));

            result.bottomBrandLogo = bean.bottomBrandLogo;
            result.bottomBrandLogoLocalPath = (TextUtils.isEmpty(bean.bottomBrandLogo) ? "" : getLocalBottomLogoPath(context, kid));

            // 分享文案
            result.shareBrandTitle = bean.shareBrandTitle;
            result.shareBrandDesc = bean.shareBrandDesc;

            // Only the first matching entry is returned, even when several kindergartens share the
            // league.
            return result;
        }
        return null;
    }

    public static KindergartenStyleBean getCurrentKindergartenStyle(Context context) {
        // The selected kindergarten wins. The league lookup runs only when no cached style exists
        // for that kid, with league 0 used when no league id has been stored.
        KindergartenStyleBean result = getKindergartenStyleByKid(context, getCurrentSelectedKid());
        if (result == null) {
            result = getKindergartenStyleByLeagueId(context, PrefsHelper.getInt(HONGYING_LEAGUE_ID_KEY, 0));
        }
        return result;
    }

    /**
     * Returns the current style's navigation colour, or the _fddd33 resource colour when there is
     * no current style. The parseColor fallback argument keeps that default when the stored value
     * cannot be parsed.
     */
    public static int getNavColor(Context context) {
        // 默认颜色
        int color = context.getResources().getColor(R.color._fddd33);
        KindergartenStyleBean bean = getCurrentKindergartenStyle(context);
        if (bean != null) {
            color = StringUtils.parseColor(bean.navColor, color);
        }
        return color;
    }

    /**
     * Same lookup order as getNavColor, with the _333333 resource colour as the default text
     * colour.
     */
    public static int getNavTextColor(Context context) {
        // 默认颜色
        int color = context.getResources().getColor(R.color._333333);
        KindergartenStyleBean bean = getCurrentKindergartenStyle(context);
        if (bean != null) {
            color = StringUtils.parseColor(bean.navTextColor, color);
        }
        return color;
    }

    /**
     * 获取tab图标的本地路径，文件不存在时返回null
     */
    private static String getLocalTabIconPath(Context context, int kid) {
        // The directory must match the one the FileCallBack writes into when the icon is
        // downloaded.
        String cacheDirPath = FileUtils.getImageDiskCacheDir(context);
        File tabIconFile = new File(cacheDirPath, kid + ICON_SUFFIX);
        if (!tabIconFile.exists()) {
            return null;
        }
        return tabIconFile.getAbsolutePath();
    }

    /**
     * Returns the absolute path of <kid>_tv.png in the image cache, or null when that file does
     * not exist.
     */
    private static String getLocalTvLogoPath(Context context, int kid) {
        String cacheDirPath = FileUtils.getImageDiskCacheDir(context);
        File tvLogoFile = new File(cacheDirPath, kid + TV_SUFFIX);
        if (!tvLogoFile.exists()) {
            return null;
        }
        return tvLogoFile.getAbsolutePath();
    }

    /**
     * Returns the absolute path of <kid>_brand.png in the image cache, or null when that file does
     * not exist.
     */
    private static String getLocalTimelineBrandLogoPath(Context context, int kid) {
        String cacheDirPath = FileUtils.getImageDiskCacheDir(context);
        File TimelineBrandLogoFile = new File(cacheDirPath, kid + BRAND_SUFFIX);
        if (!TimelineBrandLogoFile.exists()) {
            return null;
        }
        return TimelineBrandLogoFile.getAbsolutePath();
    }

    /**
     * Returns the absolute path of <kid>_homelogo.png, or null when it has not been downloaded.
     */
    private static String getLocalHomeLogoPath(Context context, int kid) {
        String cacheDirPath = FileUtils.getImageDiskCacheDir(context);
        File file = new File(cacheDirPath, kid + HOME_LOGO_SUFFIX);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * Returns the absolute path of <kid>_bottomlogo.png, or null when it has not been downloaded.
     */
    private static String getLocalBottomLogoPath(Context context, int kid) {
        String cacheDirPath = FileUtils.getImageDiskCacheDir(context);
        File file = new File(cacheDirPath, kid + BOTTOM_LOGO_SUFFIX);
        return file.exists() ? file.getAbsolutePath() : null;
    }


    private static void downloadFile(String url, FileCallBack callback) {
        // With an empty URL nothing is requested and neither onError nor onResponse is called, so
        // nothing is logged for that image.
        if (TextUtils.isEmpty(url)) return;
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(callback);
    }

}
