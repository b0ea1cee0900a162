/*
 * Stores one draft JSON string per draft type and per user in preferences, and shows the two
 * confirm dialogs used around drafts. The first asks whether to reuse an existing draft; the
 * second asks whether to save before leaving. getDraftKey ties saveDraft and loadDraft together,
 * so both must get the same type string, such as VIDEO_TYPE or IMAGE_TYPE.
 */
package com.ralvodor.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import app.prefs.PrefsHelper;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.EventTracker;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

public class DraftUtil {

    public static final String VIDEO_TYPE = "video";
    public static final String IMAGE_TYPE = "image";
    public static final String DRAFT_JSON_KEY = "draftJson";

    private static String getDraftKey(String type) {
        // Type "video" with stored openid "u1" gives the key PublishInClassDraftTag_video_u1. The
        // openid is read on each call, so a change of user switches to that user's drafts.
        return String.format("PublishInClassDraftTag_%s_%s", type, PrefsHelper.getString("openid", ""));
    }

    public static void saveDraft(String type, String json) {
        // Overwrites any earlier draft of this type for the current user.
        PrefsHelper.putStringSync(getDraftKey(type), json);
    }

    public static String loadDraft(String type) {
        // Returns an empty string when no draft is stored under the key.
        return PrefsHelper.getString(getDraftKey(type), "");
    }

    /**
     * 显示是否有草稿文字和图片的dialog
     */
    public static Dialog showDraftUseDialog(final Context context, final View.OnClickListener okListener,
                                            final View.OnClickListener cancelListener) {
        // The dialog is shown before returning; the caller gets it only to keep or dismiss it.
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setConfirmBean(new DialogConfirmBean().setmContent(context.getString(R.string.bm_draft_use_title))
                .setmOkText(context.getString(R.string.bm_draft_continue))
                .setmCancelText(context.getString(R.string.bm_draft_cancel)).setmOnClickBtn(new DialogBtnClickListener() {

                    @Override
                    public void onItemClick3(View v, int index) {
                        // Index 0 runs okListener; any other index runs cancelListener. The
                        // tracking event is sent only when the matching listener is non-null. The
                        // dialog is dismissed in every case, after the listener.
                        if (index == 0) {
                            if (okListener != null) {
                                okListener.onClick(v);
                                EventTracker.onEvent(context, R.string.event_edit_cancel_activity);
                            }
                        } else {
                            if (cancelListener != null) {
                                cancelListener.onClick(v);
                                EventTracker.onEvent(context, R.string.event_edit_editing_activity);
                            }
                        }
                        dialog.dismiss();
                    }
                }));
        dialog.show();
        return dialog;
    }

    /**
     * 显示保存草稿dialog
     */
    public static Dialog showDraftSaveDialog(final Context context, final View.OnClickListener okListener,
                                             final View.OnClickListener cancelListener) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setConfirmBean(new DialogConfirmBean().setmContent(context.getString(R.string.bm_draft_save_title))
                .setmOkText(context.getString(R.string.bm_draft_save))
                .setmCancelText(context.getString(R.string.bm_draft_exit)).setmOnClickBtn(new DialogBtnClickListener() {

                    @Override
                    public void onItemClick3(View v, int index) {
                        // Same routing as the draft-use dialog: index 0 goes to okListener,
                        // anything else to cancelListener, with an event only when a listener
                        // exists, and dismissal last.
                        if (index == 0) {
                            if (okListener != null) {
                                okListener.onClick(v);
                                EventTracker.onEvent(context, R.string.event_edit_quit_activity);
                            }
                        } else {
                            if (cancelListener != null) {
                                cancelListener.onClick(v);
                                EventTracker.onEvent(context, R.string.event_edit_draft_activity);
                            }
                        }
                        dialog.dismiss();
                    }
                }));
        dialog.show();
        return dialog;
    }
}
