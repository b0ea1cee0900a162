/*
 * Shows an update prompt built from a VersionBean, with its title or a default hint, its content,
 * and a confirm button whose label depends on whether the versioned APK file already exists.
 * Confirm installs that file or starts a download. Cancel posts two finish events when the update
 * is forced and then calls download with its last flag false. A forced update makes the dialog
 * non-cancelable and keeps it open on clicks; otherwise any click dismisses it first.
 */
package com.ralvodor.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.VersionBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.WelcomeFinishEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ApkDownloader;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.EventPoster;
import com.ralvodor.util.FileUtils;
import com.ralvodor.view.RoundButton;

/**
 * 发现新版本后显示此对话框
 */
public class UpdateDialog implements View.OnClickListener {

    private final Context context;
    public final AlertDialog dialog;
    public final View view;

    private TextView titleView;
    private TextView contentView;
    private RoundButton cancelButton;
    private RoundButton sureButton;

    private String content;
    private String title;

    private boolean forceUpdate;
    private String apkUrl;
    private String latestVersion;

    private final ApkDownloader downloader;
    private final String apkPath;

    public UpdateDialog(Context context, VersionBean update) {
        this.context = context;
        this.content = update.getContent();
        this.title = update.getTitle();

        // Only the exact string "1" marks a forced update; null or any other value makes the
        // update optional.
        this.forceUpdate = "1".equals(update.force);
        this.latestVersion = update.latest;
        this.apkUrl = update.url;
        // The shared downloader is given this version's tag; setDescription2 receives the title
        // and setTitle receives the content.
        this.downloader = ApkDownloader.getInstance().setVersionTag(update.latest)
                .setDescription2(title)
                .setTitle(content);
        // 安装包文件名带版本号
        this.apkPath = FileUtils.getAppDir() + "/acmeclass" + latestVersion + ".apk";

        view = View.inflate(context, R.layout.check_result_dialog_fragment, null);
        titleView = (TextView) view.findViewById(R.id.check_result_title);
        contentView = (TextView) view.findViewById(R.id.check_result_content);
        cancelButton = (RoundButton) view.findViewById(R.id.check_result_cancel);
        sureButton = (RoundButton) view.findViewById(R.id.check_result_sure);

        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(R.string.update_hint);
        }
        contentView.setText(content);
        // The label is chosen once here and does not change if the file appears while the dialog
        // is open.
        sureButton.setText(downloader.isDownloaded(apkPath) ? R.string.update_install_now : R.string.update_now);

        dialog = DialogUtil.createContentDialog(context, view);
        dialog.setCanceledOnTouchOutside(false);
        // For forced updates the back key cannot dismiss the dialog, and outside touches never
        // dismiss it in either case.
        dialog.setCancelable(!forceUpdate);
    }

    @Override
    public void onClick(View view) {
        // Dismissal comes before the URL check, so an optional dialog closes even when there is no
        // usable URL.
        if (!forceUpdate && dialog != null && dialog.isShowing()) dialog.dismiss();

        // A null URL or one shorter than 5 characters is treated as absent, and neither button
        // does anything more.
        if (apkUrl == null || apkUrl.length() < 5) return;

        switch (view.getId()) {
            case R.id.check_result_sure:
                // A tap while a download is running is ignored, so a second download is not
                // started.
                if (downloader.isDownloading()) break;

                if (downloader.isDownloaded(apkPath)) {
                    downloader.install(apkPath, context);
                } else {// 开始下载
                    downloader.download(context, apkPath, apkUrl, true);
                }
                break;
            case R.id.check_result_cancel:
                // A forced update's cancel posts both events before making the download call.
                if (forceUpdate) {
                    EventPoster.postEvent();
                    EventBus.post(new WelcomeFinishEvent());
                }

                downloader.download(context, apkPath, apkUrl, false);
                break;
            default:
                break;
        }
    }
}
