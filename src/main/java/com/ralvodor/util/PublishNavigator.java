/*
 * Builds and starts the intents for the publish flows. A PublishParams snapshot of the home
 * screen's current class, or of all classes in the current kindergarten, supplies the target
 * extras. A stored draft for the chosen type is offered before the private startPublish chooses
 * between the media picker and the publish screen by type. Launches through the picker and publish
 * paths reset the selected images, and startPublish also resets the group-send preference and sets
 * the event tracker's mode, so these calls change state shared with other screens.
 */
package com.ralvodor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.PublishInClassDraftBean;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.livestream.LiveStreamLauncher;
import com.ralvodor.livestream.activity.business.LiveStreamingGeneralActivity;
import com.ralvodor.mediathum.SelectedImages;
import com.ralvodor.module.kuaixin.KuaixinEditActivity;

import app.prefs.PrefsHelper;

/**
 * Opens the publish screens (pictures, video, text, newsletter, live) for the class or
 * kindergarten chosen on the home screen, as the home "+" menu and the multi-class picker do.
 */
public class PublishNavigator {
    /**
     * Activities are named by class-name strings and started with setClassName, so these strings
     * must match the real activity paths.
     */
    static final String MEDIA_SELECT = "com.ralvodor.mediathum.MediaSelectActivity";
    static final String PUBLISH_IN_CLASS = "com.ralvodor.teacher.activity.PublishInClassActivity";

    /** Publish types, as the menus number them. */
    static final int TYPE_IMAGE = 0;
    /**
     * The values are 0, 1 and 3, with no 2. launchDraftOrPublish maps its menu positions 1, 2 and
     * 3 onto them, so a menu position is not a type.
     */
    static final int TYPE_VIDEO = 1;
    static final int TYPE_TEXT = 3;

    /**
     * Where a post goes: the chosen class, or every class of the chosen kindergarten.
     */
    public static class PublishParams {
        /**
         * Every string starts empty, so a missing selection leaves empty strings rather than
         * nulls. checkinClass stays null when no class with check-in data is found, and
         * startPublish then adds no target extras.
         */
        public String kindergartenId = "";
        public String kindergartenName = "";
        public String classIds = "";
        public String className = "";
        public String checkinIds = "";
        /** The check-in ids of all target classes, comma-separated. */
        public String checkinIdsJoined = "";
        public CheckinClassBean checkinClass;

        /**
         * Reads KindergartenListManager when constructed, so each new instance reflects the
         * selection at that moment. A current class with check-in data takes precedence over the
         * kindergarten-wide fallback.
         */
        public PublishParams() {
            KindergartenListManager manager = KindergartenListManager.getInstance();
            Kindergarten.KindergartenClass current = manager.currentClass;
            Kindergarten kindergarten = manager.getCurrentKindergarten();
            if (current != null && current.checkinClass != null) {
                checkinClass = current.checkinClass;
                kindergartenId = checkinClass.kindergartenid;
                kindergartenName = checkinClass.kindergartenname;
                classIds = checkinClass.classid;
                // className comes from the home-screen class entry, not from the check-in bean.
                className = current.className;
                checkinIds = checkinClass.checkinid;
                // With a single class, checkinIds and checkinIdsJoined hold the same one id.
                checkinIdsJoined = checkinClass.checkinid;
            } else if (kindergarten != null) {
                kindergartenName = kindergarten.name;
                StringBuilder checkins = new StringBuilder();
                StringBuilder classes = new StringBuilder();
                // Classes without check-in data are skipped, and the first class that has it
                // supplies checkinClass and kindergartenId. For example, classes A (no check-in),
                // B (check-in 7, class 3) and C (check-in 9, class 5) give checkinIds "7,9" and
                // classIds "3,5".
                for (Kindergarten.KindergartenClass kc : kindergarten.classes) {
                    if (kc.checkinClass == null) {
                        continue;
                    }
                    if (checkinClass == null) {
                        checkinClass = kc.checkinClass;
                        kindergartenId = kc.checkinClass.kindergartenid;
                    }
                    // A comma goes before every entry except the first. Both builders are appended
                    // together, so the two lists stay aligned by index.
                    if (checkins.length() > 0) {
                        checkins.append(',');
                        classes.append(',');
                    }
                    checkins.append(kc.checkinClass.checkinid);
                    classes.append(kc.checkinClass.classid);
                }
                checkinIds = checkins.toString();
                checkinIdsJoined = checkinIds;
                classIds = classes.toString();
            }
        }
    }

    public static void openImagePublish(Context context) {
        startPublish(context, TYPE_IMAGE, new Intent());
    }

    public static void openVideoPublish(Context context) {
        startPublish(context, TYPE_VIDEO, new Intent());
    }

    public static void openTextPublish(Context context) {
        startPublish(context, TYPE_TEXT, new Intent());
    }

    /**
     * The newsletter (kuaixin): pick up to 50 pictures for the chosen class first.
     */
    public static void openMediaSelectForPublish(Context context) {
        // Uses the kindergarten name as the display name when no single class is chosen.
        PublishParams params = new PublishParams();
        openMediaSelect(context, params.kindergartenId, params.checkinIds, params.classIds,
                params.kindergartenName, TextUtils.isEmpty(params.className) ? params.kindergartenName : params.className);
    }

    public static void openMediaSelect(Context context, String kindergartenId, String checkinIds, String classIds,
                                       String kindergartenName, String className) {
        // Clears any earlier selection so the picker opens empty.
        SelectedImages.clearSelected();
        Intent intent = new Intent();
        intent.setClassName(context, MEDIA_SELECT);
        // Uses the same picker extras as the picture branch of startPublish (mode 0, at most 50
        // images), plus a bean that carries the target.
        intent.putExtra("select_mode", 0);
        intent.putExtra("select_image_max", 50);
        intent.putExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN,
                KuaixinPublishBean.build(kindergartenId, checkinIds, classIds, kindergartenName, className));
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * From the multi-class picker: menu item 1 pictures, 2 video, 3 text, with the picker's intent
     * (it carries the chosen classes).
     */
    public static void launchDraftOrPublish(Activity activity, int position, Intent intent, boolean multiClass) {
        // Positions other than 1 to 3 open nothing.
        switch (position) {
            case 1:
                startPublish(activity, TYPE_IMAGE, intent);
                break;
            case 2:
                startPublish(activity, TYPE_VIDEO, intent);
                break;
            case 3:
                startPublish(activity, TYPE_TEXT, intent);
                break;
            default:
                break;
        }
    }

    /**
     * Daily live stream of the chosen class; the live screen asks for the programme name.
     */
    public static void startLiveStreaming(Context context, String liveSdk) {
        // In the kindergarten-wide case, classIds is the comma-joined list of every class that has
        // check-in data.
        PublishParams params = new PublishParams();
        LiveStreamLauncher.startLive(context, LiveStreamingGeneralActivity.class, params.kindergartenId,
                params.kindergartenName, params.classIds, -1, null, liveSdk);
    }

    /** A draft kept with 保存 (text and pictures under "image", a video under "video") is offered first, as LifeHeadViewHolder.publishMedia does. */
    private static void startPublish(final Context context, final int type, final Intent intent) {
        final String draftType = type == TYPE_VIDEO ? DraftUtil.VIDEO_TYPE : DraftUtil.IMAGE_TYPE;
        final String draftJson = DraftUtil.loadDraft(draftType);
        // If GsonUtil returns null or the draft has no data, the dialog is skipped and a fresh
        // publish starts.
        final PublishInClassDraftBean draft = GsonUtil.fromJson(draftJson, PublishInClassDraftBean.class);
        if (draft != null && draft.hasDraftData()) {
            // The first listener discards the draft by storing an empty string and starts fresh.
            // The second reuses it by putting the raw JSON into the intent. fromDraft is then
            // true, except for a video draft whose video file no longer exists, which goes back to
            // the picker.
            DraftUtil.showDraftUseDialog(context, v -> {
                DraftUtil.saveDraft(draftType, "");
                startPublish(context, type, intent, false);
            }, v -> {
                intent.putExtra(DraftUtil.DRAFT_JSON_KEY, draftJson);
                startPublish(context, type, intent, type != TYPE_VIDEO || draft.existVideoFile());
            });
            // Returns here so publishing starts only from a dialog button, not also straight away.
            return;
        }
        startPublish(context, type, intent, false);
    }

    private static void startPublish(Context context, int type, Intent intent, boolean fromDraft) {
        // Params are built again here, so the target reflects the selection when the screen
        // actually launches, which may be after the draft dialog.
        PublishParams params = new PublishParams();
        intent.putExtra("PUBLISH_TYPE", "TYPE_DONGTAI");
        // An intent that already carries a checkin extra, such as the multi-class picker's, keeps
        // its own target. The home selection is added only when that extra is absent and a
        // check-in class was found.
        if (intent.getParcelableExtra("checkin") == null && params.checkinClass != null) {
            intent.putExtra("checkin", params.checkinClass);
            intent.putExtra("checkinids", params.checkinIdsJoined);
            intent.putExtra("PreventKid", params.kindergartenId);
            // the publish screen's 发布到 lists the classes of this kindergarten
            intent.putExtra("CheckinKid", params.kindergartenId);
        }
        // A post from here is not a group (mass) send.
        PrefsHelper.putStringSync("publish_group_kid", "");
        SelectedImages.clearSelected();
        // wordMode is 1 for text posts and 0 for pictures and video.
        EventTracker.getInstance().wordMode = type == TYPE_TEXT ? 1 : 0;
        switch (type) {
            case TYPE_TEXT:
                UmengUtils.onEvent(context, "CLK_PUBLISH_TXT");
                // Text always goes straight to the publish screen, with no picker and regardless
                // of fromDraft.
                intent.setClassName(context, PUBLISH_IN_CLASS);
                break;
            case TYPE_VIDEO:
                UmengUtils.onEvent(context, "CLK_PUBLISH_VIDEO");
                // A usable draft skips the picker and opens the publish screen. Otherwise the
                // picker opens in video mode (mode 1, one video).
                intent.setClassName(context, fromDraft ? PUBLISH_IN_CLASS : MEDIA_SELECT);
                intent.putExtra("INTENT_SELECT_PUBLISH", "INTENT_SELECT_PUBLISH");
                intent.putExtra("INTENT_SELECT_VIDEO_ONLY", "INTENT_SELECT_VIDEO_ONLY");
                intent.putExtra("select_mode", 1);
                intent.putExtra("select_video_max", 1);
                break;
            default:
                // Pictures go to the picker in image mode with up to 50 images, unless a draft is
                // being reused.
                intent.setClassName(context, fromDraft ? PUBLISH_IN_CLASS : MEDIA_SELECT);
                intent.putExtra("INTENT_SELECT_PUBLISH", "INTENT_SELECT_PUBLISH");
                intent.putExtra("select_mode", 0);
                intent.putExtra("select_image_max", 50);
                break;
        }
        ActivityLauncher.startActivity(context, intent);
    }
}
