/*
 * Fetches launch-screen ad data for a logged-in user, caches the media and logos in the image disk
 * cache dir, and lets the launch screen read them back without network access. requestBootImage
 * stores the raw response and passes the parsed result to cacheBootAds, which decides for each
 * item whether to download it or to clear its stored key. Each download writes a fixed file name
 * and saves a url or bean JSON under a preferences key only on success. The getters return
 * something only when that key and the file are both present, and all state lives in preferences,
 * those files and the static throttle time.
 */
package com.ralvodor.teacher.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ralvodor.useragent.UserAgents;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.BootimgParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.tracker.device.DeviceInfo;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.SystemInfoUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import app.prefs.PrefsHelper;
import okhttp3.Call;

/**
 * 广告工具类
 */
public class AdUtil {

  /**
   * 请求启动图的最小间隔时间
   */
  private static final int minRequestInterval = 60000;
  private static final String logTag = "AdUtil";
  private static final String adImageFileName = "sampleco_ad_image.png";
  private static final String adVideoFileName = "sampleco_ad_video.mp4";
  /**
   * 幼儿园定制的启动logo文件
   */
  private static final String brandImageFileName = "brand_iamge.png";
  /**
   * 幼儿园定制的启动页底部logo文件
   */
  private static final String brandBottomLogoFileName = "brand_bottom_logo.png";
  /**
   * 幼儿园定制的启动logo的url地址key
   */
  private static final String brandImageKey = "AD_BRAND_IMAGE_KEY";
  /**
   * 幼儿园定制的启动页底部logo的url地址key
   */
  private static final String brandBottomLogoKey = "AD_BRAND_BOTTOM_LOGO_KEY";
  private static final String inmobiImageKey = "INMOBI_AD_IMAGE_KEY";
  private static final String inmobiImageFileName = "inmobi_ad_image.png";
  /**
   * 启动图广告的接口解析的bean对象的key
   */
  private static final String bootParseBeanKey = "BOOT_PARSE_BEAN";
  /**
   * 上一次请求启动图的时间
   */
  private static long lastRequestTime = 0;

  /**
   * 请求启动图片地址
   */
  public static void requestBootImage(final Context context) {
    // Nothing is requested while logged out, and the throttle time is left unchanged.
    if (LoginStateHelper.isLoggedIn()) {
      long now = System.currentTimeMillis();
      // minRequestInterval is in milliseconds. With lastRequestTime at 0 the first call passes; a
      // call 30000 ms after a request is skipped, while one 60000 ms after goes through because
      // the gap is no longer less than the interval. The throttle is kept in memory only.
      if (now - lastRequestTime < minRequestInterval) {
        AppLogger.logWarn(logTag, "发请求，获取广告图...60000s内只请求一次启动图", new Object[0]);
        return;
      }
      // The time is stamped before the request is sent, so a failed request also blocks retries
      // for the whole interval.
      lastRequestTime = now;
      RequestParams params = new RequestParams(false);
      // The user agent is sent Base64-encoded with flags 0, which is Base64.DEFAULT.
      params.addParam("ua", Base64.encodeToString(UserAgents.getUserAgent(context).getBytes(), 0));
      params.addParam("android_id", DeviceInfo.getAndroidId(context));
      params.addParam("realImei", SystemInfoUtil.getDeviceId2(context));
      HttpClient.getInstance().request(R.string.teacher_activityad_bootimg, params, new HttpCallback2() {
        @Override
        public void onSuccess(int i, String s) {
          //解析接口返回内容，解析完一部分存本地一部分
          //存接口响应的bean对象字符串的
          PrefsHelper.putStringSync(bootParseBeanKey, s);
          // The raw JSON is stored before parsing, so getBootParseBean returns this latest
          // response from preferences; the parsed result, which may be null, then drives
          // cacheBootAds.
          BootimgParseBean result = GsonUtil.fromJson(s, BootimgParseBean.class);
          AdUtil.cacheBootAds(context, result);

        }

        @Override
        public void onFailure(int i, Throwable throwable) {
          AppLogger.logInfo(logTag, "广告图请求失败...", new Object[0]);
        }
      });
    }
  }


  /**
   * 返回本地缓存的启动图接口解析结果
   */
  public static BootimgParseBean getBootParseBean(final Context context) {
    // Reads back the raw response saved by requestBootImage; before any successful request the
    // stored value is the empty string.
    String parseBeanStr = PrefsHelper.getString(bootParseBeanKey, "");
    return GsonUtil.fromJson(parseBeanStr, BootimgParseBean.class);
  }

  /**
   * 获取广告图或者启动视频(本地有的话)
   */
  public static BootimgParseBean.Bootimg getBootImage(final Context context) {
    String imagePath = findBootImagePath(context);
    String videoPath = findBootVideoPath(context);
    //AD_IMG_URL_KYE是存在接口返回的结果中的url对应的bean对象，会判断这个bean对象和上次是否一致，不一致要重新下载启动图。一致就不重新下载
    String bootImageBeanString = PrefsHelper.getString("AD_IMG_URL_KYE", "");
    // Either boot file counts here; the file is not matched against the stored bean's media_type.
    if (TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(videoPath)) {//本地没找到
      return null;
    }
    // The bean key is written only after a download succeeds and is cleared when the server sends
    // no boot item, so an empty value means there is no usable cached ad.
    if (TextUtils.isEmpty(bootImageBeanString)) {//本地没缓存启动图
      return null;
    }
    BootimgParseBean.Bootimg result =
        GsonUtil.fromJson(bootImageBeanString, BootimgParseBean.Bootimg.class);
    return result;
  }


  /**
   * 返回inmobi的广告图
   */
  public static BootimgParseBean.Inmobi getInmobiImage(Context context) {
    String inmobiPath = findInmobiImagePath(context);
    //INMOBI_AD_IMAGE_KEY存的是下载成功的inmobi广告bean对象
    String inmobiBeanString = PrefsHelper.getString(inmobiImageKey, "");
    // Requires both the downloaded file and the bean saved on its successful download;
    // downloadInmobiImage deletes the file when a download fails.
    if (TextUtils.isEmpty(inmobiPath) || TextUtils.isEmpty(inmobiBeanString)) {
      return null;
    }
    BootimgParseBean.Inmobi inmobi =
        GsonUtil.fromJson(inmobiBeanString, BootimgParseBean.Inmobi.class);
    return inmobi;
  }

  /**
   * 获取个性定制的启动页logo的地址
   */
  public static String getBrandImageCachedPath(final Context context) {
    String brandImageUrl = PrefsHelper.getString(brandImageKey, "");
    String brandImagePath = "";
    // The stored url works as a flag: cacheBootAds clears it when the server sends no logo, so any
    // old file on disk is then ignored and "" is returned.
    if (!TextUtils.isEmpty(brandImageUrl)) {
      brandImagePath = findBrandImagePath(context);
    }
    return brandImagePath;
  }

  public static String getBrandBottomLogoCachedPath(final Context context) {
    String brandImageUrl = PrefsHelper.getString(brandBottomLogoKey, "");
    String brandBottomLogoPath = "";
    // Same rule as getBrandImageCachedPath, using the bottom-logo url key and file.
    if (!TextUtils.isEmpty(brandImageUrl)) {
      brandBottomLogoPath = findBrandBottomLogoPath(context);
    }
    return brandBottomLogoPath;
  }


  /**
   * 返回启动图图片的地址
   */
  public static String findBootImagePath(Context context) {
    File file = new File(FileUtils.getImageDiskCacheDir(context), adImageFileName);
    // A missing boot file gives null, while the brand and inmobi lookups give ""; callers test
    // with TextUtils.isEmpty, which treats both as empty.
    if (file.exists()) {
      return file.getAbsolutePath();
    }
    return null;
  }

  /**
   * 返回启动视频的地址
   */
  public static String findBootVideoPath(Context context) {
    File file = new File(FileUtils.getImageDiskCacheDir(context), adVideoFileName);
    if (file.exists()) {
      return file.getAbsolutePath();
    }
    return null;
  }

  /**
   * 返回幼儿园行业定制的启动图地址
   */
  public static String findBrandImagePath(Context context) {
    File file = new File(FileUtils.getImageDiskCacheDir(context), brandImageFileName);
    if (file.exists()) {
      return file.getAbsolutePath();
    }
    return "";
  }

  public static String findInmobiImagePath(Context context) {
    File file = new File(FileUtils.getImageDiskCacheDir(context), inmobiImageFileName);
    if (file.exists()) {
      return file.getAbsolutePath();
    }
    return "";
  }

  /**
   * 返回幼儿园行业定制的底部logo地址
   */
  public static String findBrandBottomLogoPath(Context context) {
    File file = new File(FileUtils.getImageDiskCacheDir(context), brandBottomLogoFileName);
    if (file.exists()) {
      return file.getAbsolutePath();
    }
    return "";
  }

  /**
   * 根据接口的结果进行广告图片的下载
   */
  public static void cacheBootAds(Context context, BootimgParseBean result) {
    // Only the first boot item in the list is used.
    if (result != null && result.bootimg != null && !result.bootimg.isEmpty()) {//有启动图
      boolean hasDownloadFile = false;
      BootimgParseBean.Bootimg bootimg = result.bootimg.get(0);
      //判断本地是否有下载，并且曾经有下载相同那个url地址的图片
      String path = null;
      // media_type 1 checks the video file and any other value checks the image file, though
      // downloadBootimg downloads only for 0 or 1.
      if (bootimg.media_type == 1) {
        path = findBootVideoPath(context);
      } else {
        path = findBootImagePath(context);
      }

      String bootImageBeanString = PrefsHelper.getString("AD_IMG_URL_KYE", "");
      String beanStr = GsonUtil.toJson(bootimg);
      // The download is skipped when the file exists and either the stored bean JSON equals this
      // bean's JSON or the bean has no cover url. For example, the same bean with its image on
      // disk means no download, but any changed field gives different JSON and the media is
      // fetched again into the same fixed file name.
      if (!TextUtils.isEmpty(path)
          && (TextUtils.equals(bootImageBeanString, beanStr) || TextUtils.isEmpty(bootimg.cover))) {
        hasDownloadFile = true;
      }
      if (!hasDownloadFile) {
        downloadBootimg(context, bootimg);
      }
    } else {//没有启动图，要把本地之前的启动图进行清空
      // Clearing the key is enough to hide the old ad: getBootImage returns null on an empty key
      // even if a file remains on disk.
      PrefsHelper.putStringSync("AD_IMG_URL_KYE", "");
    }

    // The logo and inmobi steps below dereference result, so a null parse stops here after the
    // boot key is cleared.
    if (result == null) {
      return;
    }

    if (!TextUtils.isEmpty(result.bootLogoUrl)) {
      boolean hasDownloadLogo = false;
      String path = findBrandImagePath(context);
      String cachedBootLogoUrl = PrefsHelper.getString(brandImageKey, "");
      // A logo is reused only if its file exists and the url matches the one saved on its last
      // successful download.
      if (!TextUtils.isEmpty(path) && TextUtils.equals(result.bootLogoUrl, cachedBootLogoUrl)) {
        hasDownloadLogo = true;
      }
      if (!hasDownloadLogo) {
        downloadBrandImage(context, result.bootLogoUrl);
      }
    } else {//没有logo的url地址，将之前的logo下载地址清空
      PrefsHelper.putStringSync(brandImageKey, "");
    }

    if (!TextUtils.isEmpty(result.bootBottomUrl)) {
      boolean hasDownloadBrandBottomLogo = false;
      String path = findBrandBottomLogoPath(context);
      String cachedBootBottomUrl = PrefsHelper.getString(brandBottomLogoKey, "");
      if (!TextUtils.isEmpty(path) && TextUtils.equals(result.bootBottomUrl, cachedBootBottomUrl)) {
        hasDownloadBrandBottomLogo = true;
      }
      if (!hasDownloadBrandBottomLogo) {
        downloadBrandBottomLogo(context, result.bootBottomUrl);
      }
    } else {
      PrefsHelper.putStringSync(brandBottomLogoKey, "");
    }

    // The inmobi image is downloaded again on every call that has a non-empty url, with no cache
    // check; a non-null entry with an empty url leaves the stored key as it was.
    if (result.inmobi != null) {
      if (!TextUtils.isEmpty(result.inmobi.url)) {
        downloadInmobiImage(context, result.inmobi);
      }
    } else {
      PrefsHelper.putStringSync(inmobiImageKey, "");
    }
  }


  /**
   * 根据广告图来进行下载
   */
  public static void downloadBootimg(final Context context,
      final BootimgParseBean.Bootimg bootimg) {
    // The JSON is taken now but saved only in onResponse, so the bean key changes only after a
    // successful download.
    final String beanStr = GsonUtil.toJson(bootimg);
    // media_type 1 downloads the video and 0 the image; other values start no download, so the
    // cached bean stays unchanged.
    if (bootimg.media_type == 1) {
      enqueueDownload(bootimg.cover,
          new FileCallBack(FileUtils.getImageDiskCacheDir(context), adVideoFileName) {
            @Override
            public void inProgress(float progress, long total, int id) {
            }

            @Override
            public void onResponse(File file, int id) {
              AppLogger.logInfo("广告视频下载成功...file=" + file.getAbsolutePath());
              PrefsHelper.putStringSync("AD_IMG_URL_KYE", beanStr);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
              AppLogger.logInfo(logTag, "广告视频下载失败...", new Object[0]);
              File file = new File(FileUtils.getImageDiskCacheDir(context), adVideoFileName);
              // A failed download removes the partial or old file, so findBootVideoPath then
              // reports none and the next cacheBootAds call downloads again.
              if (file.exists()) {
                file.delete();
              }
            }
          });
    } else if (bootimg.media_type == 0) {
      enqueueDownload(bootimg.cover,
          new FileCallBack(FileUtils.getImageDiskCacheDir(context), adImageFileName) {
            @Override
            public void onResponse(File file, int id) {
              AppLogger.logInfo("广告图下载成功...file=" + file.getAbsolutePath());
              PrefsHelper.putStringSync("AD_IMG_URL_KYE", beanStr);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
              AppLogger.logInfo(logTag, "广告图下载失败...", new Object[0]);
              File file = new File(FileUtils.getImageDiskCacheDir(context), adImageFileName);
              if (file.exists()) {
                file.delete();
              }
            }
          });
    }
  }

  /**
   * 下载inmobi的广告图
   */
  public static void downloadInmobiImage(final Context context, BootimgParseBean.Inmobi inmobi) {
    final String inmobiStr = GsonUtil.toJson(inmobi);
    // The url comes straight from the bean, and the whole bean is stored as JSON on success for
    // getInmobiImage.
    enqueueDownload(inmobi.url,
        new FileCallBack(FileUtils.getImageDiskCacheDir(context), inmobiImageFileName) {
          @Override
          public void onResponse(File file, int id) {
            AppLogger.logInfo("Inmobi广告图下载成功...file=" + file.getAbsolutePath());
            PrefsHelper.putStringSync(inmobiImageKey, inmobiStr);
          }

          @Override
          public void inProgress(float progress, long total, int id) {
          }

          @Override
          public void onError(Call call, Exception e, int id) {
            AppLogger.logInfo(logTag, "Inmobi广告图下载失败...", new Object[0]);
            File file =
                new File(FileUtils.getImageDiskCacheDir(context), inmobiImageFileName);
            if (file.exists()) {
              file.delete();
            }
          }
        });
  }

  /**
   * 下载幼儿园定制的启动logo
   */
  public static void downloadBrandImage(final Context context, final String url) {
    enqueueDownload(url,
        new FileCallBack(FileUtils.getImageDiskCacheDir(context), brandImageFileName) {
          @Override
          public void onResponse(File file, int id) {
            AppLogger.logInfo("幼儿园定制的启动图下载成功...file=" + file.getAbsolutePath());
            // The url itself is stored rather than a bean; cacheBootAds compares it with the next
            // response's bootLogoUrl.
            PrefsHelper.putStringSync(brandImageKey, url);
          }

          @Override
          public void inProgress(float progress, long total, int id) {
          }

          @Override
          public void onError(Call call, Exception e, int id) {
            AppLogger.logInfo(logTag, "幼儿园定制的启动图下载失败...", new Object[0]);
            File file = new File(FileUtils.getImageDiskCacheDir(context), brandImageFileName);
            if (file.exists()) {
              file.delete();
            }
          }
        });
  }

  /**
   * 下载幼儿园定制的启动页底部logo
   */
  public static void downloadBrandBottomLogo(final Context context, final String url) {
    enqueueDownload(url,
        new FileCallBack(FileUtils.getImageDiskCacheDir(context), brandBottomLogoFileName) {
          @Override
          public void onResponse(File file, int id) {
            AppLogger.logInfo("幼儿园定制的启动页底部logo下载成功...file=" + file.getAbsolutePath());
            PrefsHelper.putStringSync(brandBottomLogoKey, url);
          }

          @Override
          public void inProgress(float progress, long total, int id) {

          }

          @Override
          public void onError(Call call, Exception e, int id) {
            // Failure is only logged; unlike the other downloads, any existing file is kept.
            AppLogger.logInfo(logTag, "幼儿园定制的启动页底部logo下载失败...", new Object[0]);
          }
        });
  }

  public static void enqueueDownload(final String url, FileCallBack callback) {
    // A null or empty url starts nothing, so the callback never runs and no preference key
    // changes.
    if (!TextUtils.isEmpty(url)) {
      // OkHttpUtils runs the GET asynchronously, and the FileCallBack saves the body under the
      // directory and file name it was built with.
      OkHttpUtils.get().url(url).build().execute(callback);
    }
  }

}
