/*
 * Builds a bottom-sheet share dialog and sends the user's choice to UMeng social platforms, the
 * clipboard, or the in-app contacts and class screens. The public shareContent overloads and
 * shareAppLink all lead into dispatchShare, which derives a link from the content id and server
 * metadata, packs everything into ShareParams, and hands it to showShareDialog; share() goes
 * straight to the dialog with caller-built ShareParams. Dialog handlers call the per-platform
 * share methods, which all go through attachMedia, or call dispatchShareTarget, which builds a
 * string map for ShareToClassActivity or the contacts screens. The static shareClassBean, set by
 * the ForClass overloads, is read by every grid click to tag analytics events, and
 * initPlatformConfig has to run before any platform share so the SDK has its keys.
 */
package com.ralvodor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import app.prefs.PrefsHelper;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ShareForm;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.module.share.ShareToClassActivity;
import com.ralvodor.module.share.contacts.ContactsActivity;
import com.ralvodor.module.share.contacts.ContactsClassActivity;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsClassBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsKindergartenBean;
import com.ralvodor.skinchange.SkinStyleManager;
import com.ralvodor.teacher.adapter.ShareFormAdapter;
import com.ralvodor.tracker.device.ChannelNames;
import com.ralvodor.tracker.manager.ShareTracker;
import com.ralvodor.wallet.R;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers plus the nested ShareParams builder; the private constructor below
 * blocks instances.
 */
public class ShareUtil {

    /**
     * Marker image value: when attachMedia builds a link card and the image equals this string,
     * the bundled timeline link icon becomes the thumbnail instead of a file or URL.
     */
    public static final String IMG_ICON_LINK_TYPE = "IMG_ICON_LINK";

    /**
     * Channel names below are matched by ShareParams.supportsChannel against its channels list;
     * the default list holds all eight, and callers narrow it with setChannels to hide grid items
     * or buttons.
     */
    public static final String WECHAT_TYPE = "WeChat";

    public static final String WECHAT_TIMELINE_TYPE = "WeChatTimeline";

    public static final String QQ_TYPE = "QQ";

    public static final String QZONE_TYPE = "QZone";

    public static final String WEIBO_TYPE = "Weibo";

    public static final String COPY_LINK_TYPE = "CopyLink";

    /**
     * Other and Class gate the friends and class text buttons rather than grid items, and only
     * when the dialog shows those buttons at all.
     */
    public static final String OTHER_TYPE = "Other";

    public static final String CLASS_TYPE = "Class";

    /**
     * Set by the ForClass entry points and read later by the grid click handler to add
     * kindergarten and class ids to analytics events. Nothing in this class resets it, so once set
     * it stays attached to later shares started through any entry point, including share().
     */
    private static CheckinClassBean shareClassBean;

    private static String TAG = "ShareUtil";

    private ShareUtil() {
    }

    /**
     * Reads each platform's keys from app metadata by name through ConfigUtil and registers them
     * with UMeng's PlatformConfig; the WeChat, Sina and QQ/QZone ShareAction calls below depend on
     * these values, so call this before the first share.
     */
    public static void initPlatformConfig(Context context) {
        PlatformConfig.setWeixin(ConfigUtil.getMetaString(context, "WX_APP_ID"),
                ConfigUtil.getMetaString(context, "WX_APP_SECRET"));
        PlatformConfig.setSinaWeibo(ConfigUtil.getMetaString(context, "SINA_APP_KEY"),
                ConfigUtil.getMetaString(context, "SINA_APP_SECRET"), ConfigUtil.getMetaString(context, "SINA_APP_URL"));
        PlatformConfig.setQQZone(ConfigUtil.getMetaString(context, "QQ_APP_ID"), ConfigUtil.getMetaString(context, "QQ_APP_KEY"));
    }

    /**
     * Default entry: share type 0 and the image-only flag off. Argument roles are reshuffled
     * inside dispatchShare, so read that method before changing what a call site passes.
     */
    public static void shareContent(
            Activity activity,
            String shareTitle,
            String imagePath,
            String imageUrl,
            String shareContent,
            int shareContentId,
            int contentType,
            boolean showOtherOptions,
            String timeKey,
            String... extraArgs) {
        dispatchShare(activity, 0, shareTitle, imagePath, imageUrl, shareContent, shareContentId, contentType,
                showOtherOptions, timeKey, false, extraArgs);
    }

    /**
     * Same as shareContent but forwards shareType, which ShareTracker receives with every post and
     * which, when 1, lets showShareDialog take the tracking target from extraArgs[0].
     */
    public static void shareContentWithType(
            Activity activity,
            int shareType,
            String shareTitle,
            String imagePath,
            String imageUrl,
            String shareContent,
            int shareContentId,
            int contentType,
            boolean showOtherOptions,
            String timeKey,
            String... extraArgs) {
        dispatchShare(activity, shareType, shareTitle, imagePath, imageUrl, shareContent, shareContentId, contentType,
                showOtherOptions, timeKey, false, extraArgs);
    }

    public static void shareContentForClass(
            Activity activity,
            String shareTitle,
            String imagePath,
            String imageUrl,
            String shareContent,
            int shareContentId,
            int contentType,
            boolean showOtherOptions,
            String timeKey,
            CheckinClassBean bean,
            String... extraArgs) {
        // Stored before delegating because the dialog's click handlers read the static field
        // later, when the user taps, not now.
        shareClassBean = bean;
        shareContent(activity, shareTitle, imagePath, imageUrl, shareContent, shareContentId, contentType, showOtherOptions,
                timeKey, extraArgs);
    }

    public static void shareContentWithTypeForClass(
            Activity activity,
            int shareType,
            String shareTitle,
            String imagePath,
            String imageUrl,
            String shareContent,
            int shareContentId,
            int contentType,
            boolean showOtherOptions,
            String timeKey,
            CheckinClassBean bean,
            String... extraArgs) {
        // Same ordering rule: the bean must be in place before the dialog is built and tapped.
        shareClassBean = bean;
        shareContentWithType(activity, shareType, shareTitle, imagePath, imageUrl, shareContent, shareContentId, contentType,
                showOtherOptions, timeKey, extraArgs);
    }

    public static void shareContentForClassWithFlag(
            Activity activity,
            String shareTitle,
            String imagePath,
            String imageUrl,
            String shareContent,
            int shareContentId,
            int contentType,
            boolean showOtherOptions,
            String timeKey,
            CheckinClassBean bean,
            boolean isFlag,
            String... extraArgs) {
        // Share type 0 with the caller's isFlag, which becomes ShareParams.imageShare and makes
        // the WeChat grid item send the image file straight to WeChat instead of a link.
        shareClassBean = bean;
        shareContentWithTypeAndFlag(activity, 0, shareTitle, imagePath, imageUrl, shareContent, shareContentId, contentType,
                showOtherOptions, timeKey, isFlag, extraArgs);
    }

    public static void shareContentWithTypeForClassFlag(
            Activity activity,
            int shareType,
            String shareTitle,
            String imagePath,
            String imageUrl,
            String shareContent,
            int shareContentId,
            int contentType,
            boolean showOtherOptions,
            String timeKey,
            CheckinClassBean bean,
            boolean isFlag,
            String... extraArgs) {
        // Combines the class bean with both an explicit share type and the image-only flag.
        shareClassBean = bean;
        shareContentWithTypeAndFlag(activity, shareType, shareTitle, imagePath, imageUrl, shareContent, shareContentId, contentType,
                showOtherOptions, timeKey, isFlag, extraArgs);
    }

    /**
     * Public form of dispatchShare with every option exposed; it does not touch shareClassBean.
     */
    public static void shareContentWithTypeAndFlag(
            Activity activity,
            int shareType,
            String shareTitle,
            String imagePath,
            String imageUrl,
            String shareContent,
            int shareContentId,
            int contentType,
            boolean showOtherOptions,
            String timeKey,
            boolean isFlag,
            String... extraArgs) {
        dispatchShare(activity, shareType, shareTitle, imagePath, imageUrl, shareContent, shareContentId, contentType,
                showOtherOptions, timeKey, isFlag, extraArgs);

    }

    /**
     * Trace: content id 8 keeps the empty text as the path, so the link is just the timeline class
     * base. In the dialog content type 8 hides Weibo, copy link and the friends/class buttons, and
     * makes WeChat, Timeline and QQ send only the image; with isFlag true the WeChat item hands
     * the file straight to WeChat. The single empty extra argument makes extraArgs non-empty, but
     * share type 0 keeps the tracking target on the link.
     */
    public static void shareAppLink(Activity activity, String imageUrl, boolean isFlag) {
        dispatchShare(activity, 0, "", imageUrl, "", "", 8, 0, false, "", isFlag, "");
    }

    /**
     * Central path for the public shareContent entries and shareAppLink: derives the relative
     * path, chooses the link by shareContentId, and fills ShareParams. shareContentId steers the
     * link and, through setContentType, every content-type check in showShareDialog, while the
     * caller's contentType only reaches buildSharePath.
     */
    private static void dispatchShare(
            Activity activity,
            int shareType,
            String shareTitle,
            String image,
            String imageUrl,
            String shareContent,
            int shareContentId,
            int contentType,
            boolean showOtherOptions,
            String timeKey,
            boolean isFlag,
            String... extraArgs) {

        String shareContentPath;
        if (shareContentId != 1
                && shareContentId != 8) {
            // Arguments land in buildSharePath by position: shareContent becomes its first
            // parameter, imageUrl its third, contentType its fourth and shareContentId its fifth,
            // which is the one its switch tests.
            shareContentPath = buildSharePath(shareContent, image, imageUrl, contentType, shareContentId);
        } else {
            shareContentPath = buildSharePath(shareContent, "", imageUrl, contentType, shareContentId);
        }

        String url;
        // Link choice: id 6 uses imageUrl as the link itself, 7 takes it from extraArgs, 5
        // prefixes the mobile API base, and all others prefix the timeline class base.
        if (shareContentId == 6) {
            url = imageUrl;
        } else if (shareContentId == 7) {
            // Id 7 needs at least three extra args and either class options enabled or a
            // COMMUNITY_REPLY marker in extraArgs[2]; otherwise the link is empty, which later
            // sends attachMedia down its image-only branch.
            if (extraArgs != null && extraArgs.length > 2 && (showOtherOptions || "COMMUNITY_REPLY".equals(
                    extraArgs[2]))) {
                url = extraArgs[1];
            } else {
                url = "";
            }
        } else if (shareContentId == 5) {
            // Example: text abc with id 5 gives path abc/k, so the link is the
            // SERVER_API_M_IBEILIAO metadata value followed directly by abc/k.
            url = getMobileApiUrl(activity) + shareContentPath;
        } else {
            url = getTimelineClassUrl(activity) + shareContentPath;
        }

        // Field mapping into the dialog: timeKey becomes the title, shareTitle becomes the body
        // text (setImageUrl writes content), image becomes imagePath, imageUrl becomes
        // description, and shareContentId becomes contentType. The shared text therefore comes
        // from timeKey and shareTitle, while shareContent reaches the dialog only inside the link,
        // if at all.
        ShareParams shareParams = ShareParams.create()
                .setShareType(shareType)
                .setTitle(timeKey)
                .setImageUrl(shareTitle)
                .setLinkUrl(url)
                .setImagePath(image)
                .setDescription(imageUrl)
                .setContentType(shareContentId)
                .setShowOtherOptions(showOtherOptions)
                .setImageShare(isFlag)
                .setExtraArgs(extraArgs);

        // Channels stay at the default full list, since nothing here calls setChannels.
        showShareDialog(activity, shareParams);
    }

    /**
     * On null or empty input, returns the share_title format filled with the stored userName
     * preference, which itself defaults to the app name; any other title is returned as is.
     */
    private static String getShareTitle(Context context, String title) {
        if (TextUtils.isEmpty(title)) {
            return context.getString(R.string.share_title, PrefsHelper.getString("userName", context.getString(R.string.app_name)));
        }
        return title;
    }

    /**
     * Substitutes the share_content default for null or empty text except with content type 6,
     * where empty text stays empty (or null) and reaches the platforms that way.
     */
    private static String getShareContent(Context context, String shareContent, int contentType) {
        if (TextUtils.isEmpty(shareContent) && 6 != contentType) {
            return context.getString(R.string.share_content);
        }
        return shareContent;
    }

    /**
     * Resolves an empty image to the current kindergarten skin's shareLinkLogo when
     * StringUtils.isUrl accepts it. Otherwise callers passing useIconUrl false get a fixed default
     * image URL, and callers passing true get the input back unchanged so attachMedia can pick a
     * bundled drawable. Non-empty input is returned untouched.
     */
    private static String getShareImage(Context context, String image, boolean useIconUrl) {

        if (TextUtils.isEmpty(image)) {
            KindergartenStyleBean bean = SkinStyleManager.getCurrentKindergartenStyle(context);
            if (bean != null && StringUtils.isUrl(bean.shareLinkLogo)) {
                image = bean.shareLinkLogo;
            } else if (!useIconUrl) {
                // Used by dispatchShareTarget, which always passes false and so always receives a
                // non-empty image for the class and contacts screens.
                image = "http://cdn.example/pics/a09e8b2b507b0c41f96f785540e98865.jpg";
            }
            return image;
        }
        return image;
    }

    /**
     * Builds the suffix that dispatchShare appends to a server base. Because arguments arrive by
     * position, this method's contentType holds the caller's shareContentId and its shareContentId
     * holds the caller's contentType. Id 5 appends /k, 4 appends /r, 0 and 6 clear the text, and 1
     * and 8 keep it unchanged.
     */
    private static String buildSharePath(String timeKey, String image, String shareContent, int shareContentId,
            int contentType) {

        switch (contentType) {
            case 5:
                // Null text concatenates as the literal word null, so a null input with id 5
                // yields null/k.
                timeKey = timeKey + "/k";
                break;
            case 4:
                timeKey = timeKey + "/r";
                break;
            case 0:
            case 6:
                timeKey = "";
                break;
            case 1:
            case 8:

                break;
            default:
                // Example: text abc, caller contentType 3 and a non-empty imageUrl give abc/3/v;
                // contentType -1 drops the id segment and an empty imageUrl drops /v, giving abc.
                // A null imageUrl does not equal the empty string, so it still adds /v.
                timeKey = timeKey + ( "-1".equals(shareContentId+"") ? "" : "/" + shareContentId )
                        + ("".equals(shareContent) ? "" : "/v");
                break;
        }

        return timeKey;
    }

    /**
     * Base for most links: the SERVER_API3 metadata value followed by the share_timeline_class
     * string; the path is appended with no separator, so any slash must already sit in one of
     * these parts.
     */
    public static String getTimelineClassUrl(Context context) {
        return ConfigUtil.getMetaString(context, "SERVER_API3") + context.getString(com.ralvodor.teacher.R.string.share_timeline_class);
    }

    /**
     * Base for id 5 links, read from metadata; as with the timeline base, the path is appended
     * directly.
     */
    public static String getMobileApiUrl(Context context) {
        return ConfigUtil.getMetaString(context, "SERVER_API_M_IBEILIAO");
    }

    /**
     * Inflates bottom_shareutil into a full-width bottom dialog, applies default title and text,
     * wires either the grid or the fixed buttons, then shows it. Title, text, link and flags are
     * read once into locals that the anonymous listeners capture, so they are fixed at the moment
     * the dialog opens.
     */
    private static void showShareDialog(
            final Activity activity,
            ShareParams shareParams
    ) {


        // Copied into locals so the listener classes can capture them; title and text get their
        // defaults here, once, for every channel.
        int shareType = shareParams.shareType;
        String initShareTitle = getShareTitle(activity, shareParams.title);
        String initShareContent = getShareContent(activity, shareParams.content, shareParams.contentType);
        String initShareURL = shareParams.linkUrl;
        String initShareImage = shareParams.imagePath;
        String initShareId = shareParams.description;
        int contentType = shareParams.contentType;
        boolean allowShareToClass = shareParams.showOtherOptions;

        final boolean noLink = shareParams.imageShare;
        final String[] extraArgs = shareParams.extraArgs;


        final Dialog dialog = new Dialog(activity, com.ralvodor.teacher.R.style.transparentFrameWindowStyle);
        View contentView = LayoutInflater.from(activity).inflate(com.ralvodor.teacher.R.layout.bottom_shareutil, null);
        // Weibo, copy link and the friends/class buttons depend on this: content types 1, 5 and 8
        // never get them, and for other types showOtherOptions decides. For example, share() with
        // default ShareParams (content type 1) shows only the four WeChat/QQ items and a cancel
        // button.
        final boolean showFriendsOrClass = contentType != 1
                && contentType != 5
                && contentType != 8
                && allowShareToClass;
        // 统计用的分享目标
        String target = shareType == 1 && (contentType == 1 || contentType == 8)
                && extraArgs != null && extraArgs.length > 0 ? extraArgs[0]
                : initShareURL;
        // The existing target expression picks extraArgs[0] only for share type 1 with content
        // type 1 or 8 and at least one extra argument; everything else, including shareAppLink
        // with type 0, tracks the link URL.
        String finalTarget = target;

        // The inflated layout decides the style: if it contains the grid_share GridView, items are
        // built from ShareForm data; otherwise fixed per-platform buttons are looked up by id.
        GridView gridView = (GridView) contentView.findViewById(com.ralvodor.teacher.R.id.grid_share);
        if (gridView != null) {
            // Each ShareForm's first argument is the id the click handler switches on: 1 WeChat, 2
            // Timeline, 7 QQ, 3 QZone, 5 Weibo, 6 copy link. Items appear in the order added here.
            ArrayList<ShareForm> data = new ArrayList<ShareForm>();
            if (shareParams.supportsChannel(WECHAT_TYPE)) {
                data.add(new ShareForm(1, "微信", R.drawable.share_wx));
            }
            if (shareParams.supportsChannel(WECHAT_TIMELINE_TYPE)) {
                data.add(new ShareForm(2, "朋友圈", R.drawable.share_wx_circle));
            }
            if (shareParams.supportsChannel(QQ_TYPE)) {
                data.add(new ShareForm(7, "QQ", R.drawable.share_qq));
            }
            if (shareParams.supportsChannel(QZONE_TYPE)) {
                data.add(new ShareForm(3, "QQ空间", R.drawable.share_qq_qzone));
            }
            // Both items also need their own channel names in the list, so narrowing channels can
            // hide them even when the group is allowed.
            if (showFriendsOrClass) {
                if (shareParams.supportsChannel(WEIBO_TYPE)) {
                    data.add(new ShareForm(5, "新浪微博", R.drawable.share_sina_weibo));
                }
                if (shareParams.supportsChannel(COPY_LINK_TYPE)) {
                    data.add(new ShareForm(6, "复制链接", R.drawable.share_copy));
                }
            }
            gridView.setAdapter(new ShareFormAdapter(activity, data));
            // Content types 2, 4 and 8 make WeChat, Timeline and QQ send only the image, passing
            // null link, title and text so attachMedia takes its image-only branch.
            boolean flag = contentType == 2
                    || contentType == 4
                    || contentType == 8;
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The id comes from the Integer tag stored under the dialog_shareform_item key
                    // on the item view, not from the position, so item order can change without
                    // touching this switch.
                    switch ((Integer) view.getTag(com.ralvodor.teacher.R.layout.dialog_shareform_item)) {
                        case 1:
                            // noLink bypasses UMeng and opens WeChat's image share screen with an
                            // ACTION_SEND intent; the tracker and analytics calls after the branch
                            // still run either way.
                            if (noLink) {
                                // 直接通过微信的图片分享页面分享图片
                                try {
                                    Intent intent = new Intent();
                                    ComponentName comp = new ComponentName("com.tencent.mm",
                                            "com.tencent.mm.ui.tools.ShareImgUI");
                                    intent.setComponent(comp);
                                    intent.setAction(Intent.ACTION_SEND);
                                    intent.setType("image/*");
                                    // initShareImage must be a local file path here because
                                    // Uri.fromFile wraps it; startActivity failures, such as
                                    // WeChat being absent, are caught below.
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(initShareImage)));
                                    activity.startActivity(intent);
                                } catch (Throwable e) {
                                    // Routes the failure through the same listener the SDK path
                                    // uses, so the user sees the share_error toast and the error
                                    // is logged.
                                    ShareUtil.createShareListener(activity).onError(SHARE_MEDIA.WEIXIN, e);
                                }
                            } else {
                                if (flag) {
                                    shareWeixin(activity, null, null, initShareImage, null);
                                } else {
                                    shareWeixin(activity, initShareURL, initShareTitle, initShareImage, initShareContent);
                                }
                            }
                            // Tracker channel codes: WeChat 1, Timeline 2, QQ 3, QZone 4, Weibo 5,
                            // copy link 6, friends 7, class 8; the dialog itself posts 0 when
                            // shown.
                            ShareTracker.postShareData(finalTarget, 1, shareType);
                            EventTracker.getInstance().trackHomepageDetailShare(activity, 2);
                            EventTracker.getInstance().trackDetailShare(activity, 2);
                            // The analytics event carries kid and classid from the static
                            // shareClassBean; the same block repeats in every case with only the
                            // event string changing, and a JSON error just skips the event.
                            if (shareClassBean != null) {

                                try {
                                    JSONObject kidEvent = new JSONObject();
                                    kidEvent.put("kid", shareClassBean.kindergartenid);
                                    kidEvent.put("classid", shareClassBean.classid);
                                    UmengUtils.onEvent(activity,
                                            activity.getString(com.ralvodor.teacher.R.string.event_moment_detail_share_wechat),
                                            kidEvent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        // Timeline mirrors WeChat's image-only rule but has no direct-intent path
                        // for noLink.
                        case 2:
                            EventTracker.getInstance().trackHomepageDetailShare(activity, 3);
                            EventTracker.getInstance().trackDetailShare(activity, 3);
                            if (flag) {
                                shareWeixinCircle(activity, null, null, initShareImage, null);
                            } else {
                                shareWeixinCircle(activity, initShareURL, initShareTitle, initShareImage, initShareContent);
                            }
                            ShareTracker.postShareData(finalTarget, 2, shareType);

                            if (shareClassBean != null) {
                                try {
                                    JSONObject kidEvent = new JSONObject();
                                    kidEvent.put("kid", shareClassBean.kindergartenid);
                                    kidEvent.put("classid", shareClassBean.classid);
                                    UmengUtils.onEvent(activity,
                                            activity.getString(com.ralvodor.teacher.R.string.event_moment_detail_share_wx_moments),
                                            kidEvent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            break;
                        // QZone and Weibo have no image-only variant: they always send the link
                        // form regardless of flag or noLink.
                        case 3:
                            EventTracker.getInstance().trackDetailShare(activity, 5);
                            EventTracker.getInstance().trackHomepageDetailShare(activity, 5);
                            shareQZone(activity, initShareURL, initShareTitle, initShareImage, initShareContent);
                            ShareTracker.postShareData(finalTarget, 4, shareType);
                            if (shareClassBean != null) {
                                try {
                                    JSONObject kidEvent = new JSONObject();
                                    kidEvent.put("kid", shareClassBean.kindergartenid);
                                    kidEvent.put("classid", shareClassBean.classid);
                                    UmengUtils.onEvent(activity,
                                            activity.getString(com.ralvodor.teacher.R.string.event_moment_detail_share_qqzone),
                                            kidEvent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case 5:
                            shareSina(activity, initShareURL, initShareTitle, initShareImage, initShareContent);
                            ShareTracker.postShareData(finalTarget, 5, shareType);
                            if (shareClassBean != null) {
                                try {
                                    JSONObject kidEvent = new JSONObject();
                                    kidEvent.put("kid", shareClassBean.kindergartenid);
                                    kidEvent.put("classid", shareClassBean.classid);
                                    UmengUtils.onEvent(activity,
                                            activity.getString(com.ralvodor.teacher.R.string.event_moment_detail_share_sina),
                                            kidEvent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            EventTracker.getInstance().trackHomepageDetailShare(activity, 6);
                            break;
                        // Copies initShareURL as passed, without the saasName parameter that link
                        // cards get in attachMedia, then confirms with a centered toast.
                        case 6:
                            EventTracker.getInstance().trackHomepageDetailShare(activity, 7);
                            PublicUtils.copyText2(initShareURL, activity);
                            String ou = activity.getString(com.ralvodor.teacher.R.string.chatdetail_copyed);
                            ToastUtils.showCenterToast(activity, ou);
                            ShareTracker.postShareData(finalTarget, 6, shareType);
                            if (shareClassBean != null) {
                                try {
                                    JSONObject kidEvent = new JSONObject();
                                    kidEvent.put("kid", shareClassBean.kindergartenid);
                                    kidEvent.put("classid", shareClassBean.classid);
                                    UmengUtils.onEvent(activity,
                                            activity.getString(com.ralvodor.teacher.R.string.event_moment_detail_share_copy_link),
                                            kidEvent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case 7:
                            EventTracker.getInstance().trackHomepageDetailShare(activity, 4);
                            EventTracker.getInstance().trackDetailShare(activity, 4);
                            if (flag) {
                                shareQQ(activity, null, null, initShareImage, null);
                            } else {
                                shareQQ(activity, initShareURL, initShareTitle, initShareImage, initShareContent);
                            }
                            ShareTracker.postShareData(finalTarget, 3, shareType);
                            if (shareClassBean != null) {
                                try {
                                    JSONObject kidEvent = new JSONObject();
                                    kidEvent.put("kid", shareClassBean.kindergartenid);
                                    kidEvent.put("classid", shareClassBean.classid);
                                    UmengUtils.onEvent(activity,
                                            activity.getString(com.ralvodor.teacher.R.string.event_moment_detail_share_qq),
                                            kidEvent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }
                    // Runs after every branch, including an unknown tag, so any tap on the grid
                    // closes the dialog.
                    dialog.dismiss();
                }
            });
            // Shared handler for the three text buttons; friends maps to targetType 0 (contacts)
            // and class to 1 (class screen). dispatchShareTarget dismisses the dialog itself, so
            // these cases need no dismiss.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case com.ralvodor.teacher.R.id.text_share_friends:
                            EventTracker.getInstance().trackHomepageDetailShare(activity, 8);
                            dispatchShareTarget(activity, initShareTitle, initShareContent, contentType,
                                    initShareURL, dialog, initShareImage, extraArgs, 0, allowShareToClass);
                            ShareTracker.postShareData(finalTarget, 7, shareType);
                            break;
                        case com.ralvodor.teacher.R.id.text_share_class:
                            EventTracker.getInstance().trackHomepageDetailShare(activity, 9);
                            dispatchShareTarget(activity, initShareTitle, initShareContent, contentType,
                                    initShareURL, dialog, initShareImage, extraArgs, 1, allowShareToClass);
                            ShareTracker.postShareData(finalTarget, 8, shareType);
                            break;
                        case com.ralvodor.teacher.R.id.text_share_cancel:
                            dialog.dismiss();
                            break;
                    }
                }
            };
            View btnShareFriends = contentView.findViewById(com.ralvodor.teacher.R.id.text_share_friends);
            View btnShareClass = contentView.findViewById(com.ralvodor.teacher.R.id.text_share_class);
            View btnCancel = contentView.findViewById(com.ralvodor.teacher.R.id.text_share_cancel);
            btnShareFriends.setOnClickListener(listener);
            btnShareClass.setOnClickListener(listener);
            btnCancel.setOnClickListener(listener);
            // Friends and class replace the cancel button when shown; when the group is off only
            // cancel remains, so the sheet always offers at least one way out besides tapping
            // outside.
            if (showFriendsOrClass) {
                btnShareFriends.setVisibility(shareParams.supportsChannel(OTHER_TYPE) ?
                        View.VISIBLE : View.GONE);
                btnShareClass.setVisibility(shareParams.supportsChannel(CLASS_TYPE) ?
                        View.VISIBLE : View.GONE);
                btnCancel.setVisibility(View.GONE);
            } else {
                btnShareFriends.setVisibility(View.GONE);
                btnShareClass.setVisibility(View.GONE);
                btnCancel.setVisibility(View.VISIBLE);
            }
        } else {
            // Fallback layout without a grid: six fixed buttons, with no channel filtering or
            // visibility rules applied.
            View btnWx = contentView.findViewById(com.ralvodor.teacher.R.id.share_to_wx);
            View btnWxCircle = contentView.findViewById(com.ralvodor.teacher.R.id.share_to_wx_circle);
            View btnQQ = contentView.findViewById(com.ralvodor.teacher.R.id.share_to_qq);
            View btnQZone = contentView.findViewById(com.ralvodor.teacher.R.id.share_to_qzone);
            View btnFriends = contentView.findViewById(com.ralvodor.teacher.R.id.share_to_others);
            View btnClass = contentView.findViewById(com.ralvodor.teacher.R.id.share_to_classes);
            // Listeners are attached only if all six buttons exist; a layout missing any one
            // leaves all six inert, while cancel is handled separately below.
            if (btnWx != null && btnWxCircle != null && btnQQ != null
                    && btnQZone != null && btnFriends != null && btnClass != null) {
                // These buttons always send the full link form; they ignore imageShare and the
                // image-only content types and post no tracker or analytics data.
                btnWx.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareWeixin(activity, initShareURL, initShareTitle, initShareImage, initShareContent);
                        dialog.dismiss();
                    }
                });
                btnWxCircle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareWeixinCircle(activity, initShareURL, initShareTitle, initShareImage, initShareContent);
                        dialog.dismiss();
                    }
                });
                btnQQ.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareQQ(activity, initShareURL, initShareTitle, initShareImage, initShareContent);
                        dialog.dismiss();
                    }
                });
                btnQZone.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareQZone(activity, initShareURL, initShareTitle, initShareImage, initShareContent);
                        dialog.dismiss();
                    }
                });

                // Same targets as the grid layout's friends and class buttons, but here they stay
                // visible whatever the content type or showOtherOptions value.
                btnFriends.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dispatchShareTarget(activity, initShareTitle, initShareContent, contentType, initShareURL, dialog,
                                initShareImage, extraArgs, 0, allowShareToClass);
                        dialog.dismiss();
                    }
                });

                btnClass.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dispatchShareTarget(activity, initShareTitle, initShareContent, contentType, initShareURL, dialog,
                                initShareImage, extraArgs, 1, allowShareToClass);
                        dialog.dismiss();
                    }
                });
            }
            View vCancel = contentView.findViewById(com.ralvodor.teacher.R.id.cancel);
            if (vCancel != null) {
                vCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }

        // The content view takes the full screen width and wraps its height, so the sheet spans
        // edge to edge.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();

        ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.setContentView(contentView, contentParams);
        Window window = dialog.getWindow();
        if (null != window) {
            window.setWindowAnimations(com.ralvodor.teacher.R.style.main_menu_animstyle);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            // Offsets the window down by the full screen height, pushing the sheet to the bottom,
            // and the animation style slides it in.
            wl.y = dm.heightPixels;
            dialog.onWindowAttributesChanged(wl);
        }
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        // The open event (code 0) is posted only if show succeeds; a failure, such as showing over
        // a finishing activity, is logged and no dialog appears.
        try {
            dialog.show();
            ShareTracker.postShareData(target, 0, shareType);

        } catch (Exception e) {
            AppLogger.logInfo("", e);

        }
    }

    /**
     * Builds the string map read by the class and contacts screens and opens one of them, then
     * closes the sheet. The image is resolved with useIconUrl false, so an empty image is replaced
     * with the skin logo or the fixed default URL.
     */
    private static void dispatchShareTarget(
                                            Context context,
                                            String shareTitle,
                                            String shareContent,
                                            int contentType,
                                            String shareURL,
                                            Dialog dialog,
                                            String shareImage,
                                            String[] extraArgs,
                                            int targetType,// 0=个人通话，1=班级通话
                                            boolean allowShareToClass

    ) {
        String image = getShareImage(context, shareImage, false);

        HashMap<String, String> params = new HashMap<>();
        params.put(AppConstants.KEY_TITLE, shareTitle);
        params.put(AppConstants.KEY_CONTENT, shareContent);
        params.put(AppConstants.KEY_IMAGE, image);
        // Starts as shareURL plus saasName; overwritten below when a protocol link is built from
        // extraArgs.
        params.put(AppConstants.KEY_LINK, appendSaasName(shareURL));

        String protocolUrl = "";
        // A non-null extraArgs[0] switches the link to an in-app protocol URL, except for content
        // types 5 and 2, which keep the web link.
        if (extraArgs != null && extraArgs.length > 0 && extraArgs[0] != null
                && contentType != 5
                && contentType != 2) {
            String str = extraArgs[0];
            // Community code: 1 by default or for an unknown marker; extraArgs[2] selects 3 for
            // COMMUNITY_SHARE_NEWCOMMUNITY, 2 for COMMUNITY_SHARE_OLD_NEWCOMMUNITY, and 4 for
            // COMMUNITY_REPLY, which also switches the argument to extraArgs[1]. With only one or
            // two extra args the code stays 1 and extraArgs[0] is used.
            int community = 1;
            if (extraArgs.length > 2) {
                if ("COMMUNITY_SHARE_NEWCOMMUNITY".equals(extraArgs[2])) {
                    community = 3;
                } else if ("COMMUNITY_SHARE_OLD_NEWCOMMUNITY".equals(extraArgs[2])) {
                    community = 2;
                } else if ("COMMUNITY_REPLY".equals(extraArgs[2])) {
                    community = 4;
                    str = extraArgs[1];
                } else {
                    community = 1;
                }
            }
            // Example: extraArgs of p, r and COMMUNITY_REPLY builds with code 4 and argument r.
            protocolUrl = ProtocolRouter.buildProtocolUrl(community, new String[]{str});
            params.put(AppConstants.KEY_LINK, protocolUrl);
        }

        if (targetType == 1) {
            // 修改描述,班级通话要加上描述
            String content = shareTitle + " " + ((!TextUtils.isEmpty(protocolUrl)) ? protocolUrl : shareURL);
            // Example: title Hi with no protocol link and shareURL L gives the text Hi L; this
            // uses the raw shareURL, without the saasName suffix added to KEY_LINK.
            params.put(AppConstants.KEY_CONTENT, content);
        }
        if (targetType == 1) {
            Intent intent = new Intent(context, ShareToClassActivity.class);
            // The HashMap travels in the intent as a Serializable extra under SHARE_PARAMS.
            intent.putExtra(AppConstants.SHARE_PARAMS, params);
            ActivityLauncher.startActivity(context, intent);
        } else {
            // Contacts route: shareToContacts decides between one class's contacts and a class
            // picker.
            shareToContacts(context, params);
        }
        // Runs after launching, so the sheet closes whichever route was taken.
        dialog.dismiss();
    }

    /**
     * Chooses the contacts entry point from the kindergartens cached in KindergartenListManager:
     * one kindergarten with exactly one class that has a checkinClass jumps straight to that
     * class's contacts, and anything else opens the picker built from every cached kindergarten.
     */
    private static void shareToContacts(Context context, HashMap<String, String> params) {
        ArrayList<Kindergarten> talks =
                KindergartenListManager.getInstance().kindergartens;
        // A null cache is treated as empty, which skips the shortcut and opens the picker with no
        // entries.
        if (talks == null) {
            talks = new ArrayList<Kindergarten>();
        }

        if (talks.size() == 1) {
            Kindergarten talk = talks.get(0);
            if (talk != null) {
                ArrayList<Kindergarten.KindergartenClass> classList = null;
                // Managers see all classes, others only the classes they belong to; the loop below
                // applies the same rule.
                if (talk.isManager()) {
                    classList = talk.classes;
                } else {
                    classList = talk.memberClasses;
                }
                if (classList != null && classList.size() == 1
                        && classList.get(0).checkinClass != null) {// 只有一个班级时直接进入该班级的联系人
                    ContactsActivity
                            .start(context, String.valueOf(talk.memberCount),
                                    classList.get(0).checkinClass.classid,
                                    classList.get(0).checkinClass.checkinid, params);
                    // The return skips the picker; a single class lacking checkinClass falls
                    // through to it instead.
                    return;
                }
            }
        }
        // Null kindergartens and classes are skipped, and a kindergarten with a null class list
        // still appears, with no classes.
        ArrayList<ContactsKindergartenBean> kindergartenBeans = new ArrayList<>();
        for (Kindergarten talk : talks) {
            if (talk != null) {
                ArrayList<ContactsClassBean> classList = new ArrayList<>();
                ArrayList<Kindergarten.KindergartenClass> talkList;
                if (talk.isManager()) {
                    talkList = talk.classes;
                } else {
                    talkList = talk.memberClasses;
                }
                if (talkList != null) for (Kindergarten.KindergartenClass cls : talkList) {
                    if (cls != null) {
                        // Classes without checkinClass get "0" for both classid and checkinid.
                        classList.add(new ContactsClassBean(cls.className,
                                cls.checkinClass == null ? "0" : cls.checkinClass.classid,
                                cls.checkinClass == null ? "0" : cls.checkinClass.checkinid));
                    }
                }
                kindergartenBeans.add(new ContactsKindergartenBean(talk.name,
                        String.valueOf(talk.memberCount), classList));
            }
        }
        // The same params map is forwarded so the picked contact receives title, text, image and
        // link.
        ContactsClassActivity.start(context, kindergartenBeans, params);
    }

    /**
     * Supplies the default logging and toast listener; the WithListener variant lets callers
     * observe the result themselves.
     */
    public static void shareWeixin(Activity activity, String targetUrl, String title, String imageUrl,
            String description) {
        shareWeixinWithListener(activity, targetUrl, title, imageUrl, description, createShareListener(activity));
    }

    /**
     * Text is set to the description first; attachMedia then adds either a web card or a bare
     * image depending on whether targetUrl is empty, and share() starts the SDK flow.
     */
    public static void shareWeixinWithListener(Activity activity, String targetUrl, String title, String imageUrl,
            String description, UMShareListener listener) {
        ShareAction shareAction = new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(
                listener).withText(description);
        attachMedia(shareAction, activity, targetUrl, title, imageUrl, description);
        shareAction.share();

    }

    /**
     * Weibo has no WithListener variant; for link shares attachMedia replaces the text with the
     * description followed by the raw target URL.
     */
    public static void shareSina(Activity activity, String targetUrl, String title, String imageUrl,
            String description) {
        ShareAction shareAction = new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA).setCallback(
                createShareListener(activity)).withText(description);
        attachMedia(shareAction, activity, targetUrl, title, imageUrl, description);
        shareAction.share();
    }

    /**
     * Timeline counterpart of shareWeixin with the default listener.
     */
    public static void shareWeixinCircle(Activity activity, String targetUrl, String title, String imageUrl,
            String description) {
        shareWeixinCircleWithListener(activity, targetUrl, title, imageUrl, description,
                createShareListener(activity));
    }

    public static void shareWeixinCircleWithListener(Activity activity, String targetUrl, String title,
            String imageUrl, String description, UMShareListener listener) {
        ShareAction shareAction = new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(
                listener).withText(description);
        attachMedia(shareAction, activity, targetUrl, title, imageUrl, description);
        shareAction.share();
    }

    /**
     * QQ counterpart of shareWeixin with the default listener.
     */
    public static void shareQQ(Activity activity, String targetUrl, String title, String imageUrl,
            String description) {
        shareQQWithListener(activity, targetUrl, title, imageUrl, description, createShareListener(activity));
    }

    public static void shareQQWithListener(Activity activity, String targetUrl, String title, String imageUrl,
            String description, UMShareListener listener) {
        ShareAction shareAction = new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ).setCallback(listener).withText(
                description);
        attachMedia(shareAction, activity, targetUrl, title, imageUrl, description);
        shareAction.share();
    }

    /**
     * Adds the channel name from ChannelNames.mapChannel as a saasName query parameter to strings
     * StringUtils.isUrl accepts, skipping any that already contain saasName=. A link without ?
     * gains ?saasName=NAME, one with a query such as ?a=1 gains &saasName=NAME, and non-URL
     * strings pass through unchanged.
     */
    private static String appendSaasName(String shareURL) {
        if (StringUtils.isUrl(shareURL)) {
            String saasName = "saasName=";
            if (!shareURL.contains(saasName)) {
                String name = ChannelNames.mapChannel();
                if (shareURL.contains("?")) {
                    shareURL = shareURL + "&" + saasName + name;
                } else {
                    shareURL = shareURL + "?" + saasName + name;
                }
            }
        }
        return shareURL;
    }

    /**
     * Attaches media to a prepared ShareAction: a non-empty targetUrl produces a web card with
     * title, description and thumbnail; an empty one shares a bare image. Callers set platform,
     * callback and text before calling this and call share() after.
     */
    private static void attachMedia(ShareAction share, Context context, String targetUrl, String title, String imageUrl,
            String description) {
        if (!TextUtils.isEmpty(targetUrl)) {
            UMWeb media = new UMWeb(appendSaasName(targetUrl));
            media.setTitle(title);
            // With useIconUrl true an empty image stays empty unless the skin provides a logo URL,
            // and an empty result selects the bundled baby_icon below.
            imageUrl = getShareImage(context, imageUrl, true);
            if (TextUtils.isEmpty(imageUrl)) {
                media.setThumb(new UMImage(context, com.ralvodor.teacher.R.drawable.baby_icon));
            } else if (TextUtils.equals(imageUrl, IMG_ICON_LINK_TYPE)) {
                media.setThumb(new UMImage(context, R.drawable.timeline_link_icon));
            } else {
                // An existing local file is loaded from disk; any other string is handed to
                // UMImage as a remote URL.
                File imageFile = new File(imageUrl);
                if (imageFile.exists()) {
                    media.setThumb(new UMImage(context, imageFile));
                } else {
                    media.setThumb(new UMImage(context, imageUrl));
                }
            }
            media.setDescription(description);
            share.withMedia(media);
            // Sina also gets the link inside its text, using the raw targetUrl without saasName.
            if (share.getPlatform() == SHARE_MEDIA.SINA) {
                share.withText(description + " " + targetUrl);
            }
        } else {
            // Image-only branch: no link card; an empty image falls back to the bundled baby_icon.
            if (TextUtils.isEmpty(imageUrl)) {
                share.withMedia(new UMImage(context, com.ralvodor.teacher.R.drawable.baby_icon));
            } else {
                File imageFile = new File(imageUrl);
                if (imageFile.exists()) {
                    share.withMedia(new UMImage(context, imageFile));
                } else {
                    share.withMedia(new UMImage(context, imageUrl));
                }
            }
        }
    }

    /**
     * QZone counterpart of shareSina with the default listener and no WithListener variant.
     */
    public static void shareQZone(Activity activity, String targetUrl, String title, String imageUrl,
            String description) {
        ShareAction shareAction = new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE).setCallback(
                createShareListener(activity)).withText(description);
        attachMedia(shareAction, activity, targetUrl, title, imageUrl, description);
        shareAction.share();
    }

    /**
     * Default callback: logs success and cancel as warnings, and on error logs the throwable and
     * shows the share_error toast using the captured activity.
     */
    public static UMShareListener createShareListener(final Activity activity) {
        return new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platformType) {
                AppLogger.logWarn(platformType + "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA platformType, Throwable t) {
                AppLogger.logInfo(platformType + "分享失败", t);
                // The error toast is posted through RunnableScheduler rather than shown inside the
                // callback.
                RunnableScheduler.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToastLong(activity, activity.getString(R.string.share_error));
                    }
                });
            }

            @Override
            public void onCancel(SHARE_MEDIA platformType) {
                AppLogger.logWarn(platformType + "分享取消");
            }

            @Override
            public void onStart(SHARE_MEDIA platformType) {

            }
        };
    }

    /**
     * Entry for callers that build ShareParams themselves: no path or link is derived, and
     * shareClassBean is left as it was, so a bean from an earlier ForClass call still tags
     * analytics.
     */
    public static void share(Activity activity, ShareParams params) {
        showShareDialog(activity, params);
    }

    /**
     * Mutable builder carried from dispatchShare or share() into showShareDialog; each setter
     * returns this for chaining, and fields are package-private so the dialog reads them directly.
     */
    public static class ShareParams {
        String title;
        String content;
        String imagePath;
        String linkUrl;// 分享URL地址
        boolean imageShare;// 只分享图片不分享链接
        int shareType;
        String description;
        String extraText;
        /**
         * Default 1 puts a fresh instance in the group without Weibo, copy link or friends/class
         * buttons unless setContentType changes it.
         */
        int contentType = 1;
        int extraCode;
        String[] extraArgs;
        /**
         * Only takes effect together with a content type other than 1, 5 and 8.
         */
        boolean showOtherOptions = true;// 展示班级操作按钮
        /**
         * Default list holds all eight channel names; Arrays.asList gives a fixed-size list, so
         * replace it through setChannels rather than adding to it.
         */
        List<String> channels = Arrays
                .asList(WECHAT_TYPE, WECHAT_TIMELINE_TYPE, QQ_TYPE, QZONE_TYPE, WEIBO_TYPE, COPY_LINK_TYPE, OTHER_TYPE,
                        CLASS_TYPE);

        private ShareParams() {

        }

        /**
         * Returns false for a null list, which would hide every channel.
         */
        public boolean supportsChannel(String channel) {
            return channels != null && channels.contains(channel);
        }

        public static ShareParams create() {
            return new ShareParams();
        }

        /**
         * The second argument lands in content through setImageUrl, so it is shown as the share
         * text, while imagePath supplies the image.
         */
        public static ShareParams of(String title, String imageUrl, String imagePath, String targetUrl) {
            return new ShareParams()
                    .setTitle(title)
                    .setImageUrl(imageUrl)
                    .setImagePath(imagePath)
                    .setLinkUrl(targetUrl);
        }

        public ShareParams setImageShare(boolean imageShare) {
            this.imageShare = imageShare;
            return this;
        }

        public ShareParams setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
            return this;
        }

        public ShareParams setImagePath(String imagePath) {
            this.imagePath = imagePath;
            return this;
        }

        public ShareParams setDescription(String description) {
            this.description = description;
            return this;
        }

        public ShareParams setExtraText(String extraText) {
            this.extraText = extraText;
            return this;
        }

        public ShareParams setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public ShareParams setExtraCode(int extraId) {
            this.extraCode = extraId;
            return this;
        }

        /**
         * 判断展示一排还是两排
         */
        public ShareParams setShowOtherOptions(boolean showOtherOptions) {
            // showShareDialog reads this as allowShareToClass: with a content type other than 1, 5
            // and 8 it adds Weibo and copy link and shows the friends/class buttons; dispatchShare
            // also uses it to allow the content id 7 link.
            this.showOtherOptions = showOtherOptions;
            return this;
        }

        public ShareParams setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareParams setExtraArgs(String[] extraArgs) {
            this.extraArgs = extraArgs;
            return this;
        }

        /**
         * Replaces the list only when ClickUtil.isEmpty reports it non-empty, so passing an empty
         * list keeps the previous channels.
         */
        public ShareParams setChannels(List<String> channels) {
            if (!ClickUtil.isEmpty(channels)) {
                this.channels = channels;
            }
            return this;
        }

        public ShareParams setShareType(int shareType) {
            this.shareType = shareType;
            return this;
        }

        /**
         * Stores into content, which showShareDialog uses as the share text after getShareContent
         * fills in its default.
         */
        public ShareParams setImageUrl(String imageUrl) {
            content = imageUrl;
            return this;
        }
    }
}
