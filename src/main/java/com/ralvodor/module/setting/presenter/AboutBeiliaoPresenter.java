/*
 * Drives the about screen. On load it asks the server for the newest version, and a successful
 * answer with a download url marks an update as available, shows the update view and hides the
 * version tip. A later tap on check version either opens a reused confirm dialog whose confirm
 * button starts the APK download from the stored fields, or shows a toast saying the installed
 * version is current. The constructor also registers a LogManager listener that uploads the log
 * file behind a progress dialog. The activity assigns versionTipView and updateView, and both must
 * be set before onLoad runs.
 */
package com.ralvodor.module.setting.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.prefs.PrefsHelper;
import com.ralvodor.bean.VersionBean;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.setting.view.AboutUsAty;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ApkDownloader;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogManager;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.lang.ref.WeakReference;

public class AboutBeiliaoPresenter extends BasePresenter{

    public TextView versionTipView;

    public TextView updateView;

    /**
     * Stays false until handleSuccess gets errcode 0 with a non-empty url, and decides which
     * branch onCheckVersionClick takes.
     */
    private boolean hasUpdate = false;
    private String latestVersion;
    private String updateContent;
    private String updateTitle;
    private String apkUrl;
    private String apkPath;

    private DialogConfirmBean updateDialog;

    public AboutBeiliaoPresenter(Context context) {
        super(context);
        LogManager.getInstance().setListener(new LogUploadCallback(context));
    }

    public void finishActivity(){
        activity.finish();
    }

    public void exitApp(){
        PublicUtils.openTermsPage(activity);
    }

    public void openAboutUs(){
        openActivity(AboutUsAty.class, null);
    }

    public void toggleLogUpload(){
        // The upload itself happens in LogUploadCallback.onLog, the listener registered in the
        // constructor, when LogManager calls it.
        LogManager.getInstance().reportCurrentLog(true);
    }

    @Override
    public void onLoad() {
        // updateView starts hidden here; handleSuccess shows it again only when the response
        // carries a download url.
        requestVersion();
        updateView.setVisibility(View.GONE);
    }

    public void requestVersion(){
        RequestParams params = new RequestParams();
        // Caching is turned off so each check uses the server's current answer rather than a
        // stored response.
        params.setLoadCache(false);//不缓存
        params.addParam("platform", "2");
        params.addParam("versionName", ConfigUtil.getPreviousVersion());
        // The version code is sent as the fixed string "133" rather than read from the installed
        // package, while versionName comes from ConfigUtil.getPreviousVersion.
        params.addParam("versionCode", "133");
        HttpClient.getInstance().request(R.string.teacher_update, params, httpCallback);
    }

    public void onCheckVersionClick() {
        UmengUtils.onEvent(context,appContext.getString(R.string.event_setting_about_beiliao_check_version));
        // hasUpdate is false until a successful version response arrives, so an early tap shows
        // the up-to-date toast.
        if (hasUpdate) {//有新版本
            showUpdateDialog();
        } else {
            ToastUtils.showCenterToast(appContext, appContext.getString(R.string.setting_latest_version, ConfigUtil.getVersionName(appContext)));
        }
    }

    private void showUpdateDialog() {
        // The dialog bean is built once and reused; its listener reads apkPath, apkUrl and the
        // version fields at click time, so it uses the latest response.
        if(updateDialog == null){
            updateDialog = new DialogConfirmBean();
            updateDialog.mContent = appContext.getString(R.string.updateVersion);
            updateDialog.mOnClickBtn = new DialogBtnClickListener() {
                @Override
                public void onItemClick3(View v, int which) {
                    switch (which) {
                        case 1:
                            // Button index 1 starts the download only when handleSuccess has
                            // filled in both the path and the url; otherwise the tap does nothing.
                            if(!TextUtils.isEmpty(apkPath) && !TextUtils.isEmpty(apkUrl)){
                                ToastUtils.showCenterToastRes(appContext, R.string.uploading);
                                ApkDownloader.getInstance().setVersionTag(latestVersion).setDescription2(updateTitle)
                                        .setTitle(updateContent)
                                        .download(context, apkPath, apkUrl, true);
                            }
                            break;
                    }
                }
            };
        }
        showDialog(updateDialog);
    }

    @Override
    protected void handleSuccess(int requestId, String response) {
        switch (requestId){
            case R.string.teacher_update://獲取到最新的版本号
                VersionBean version = GsonUtil.fromJson(response, VersionBean.class);
                // A response that fails to parse is treated as errcode -1, which leads to the
                // error toast branch below.
                int errcode = version == null ? -1 : version.errcode;
                String errmsg = version == null ? null : version.errmsg;
                if(errcode == 0){
                    latestVersion = version.latest;
                    updateContent = version.getContent();
                    updateTitle = version.getTitle();
                    apkUrl = version.url;
                    // An empty url means there is no newer build: the update view is hidden, the
                    // version tip is shown and hasUpdate is reset to false.
                    if(!TextUtils.isEmpty(version.url)){
                        // Example: a latest value of 2.1 gives the file name beiliaoteacher2.1.apk
                        // under the app directory.
                        apkPath =  FileUtils.getAppDir() + "/" +  "beiliaoteacher" + latestVersion + ".apk";
                        hasUpdate = true;
                        updateView.setVisibility(View.VISIBLE);
                        versionTipView.setVisibility(View.GONE);
                    }else{
                        updateView.setVisibility(View.GONE);
                        versionTipView.setVisibility(View.VISIBLE);
                        versionTipView.setText(appContext.getString(R.string.setting_version_tip));
                        hasUpdate = false;
                    }
                }else{
                    HttpErrorHandler.showErrorToast(appContext, errcode, errmsg);
                }
                break;
        }
    }

    /**
     * Holds the context weakly so this listener does not keep the screen's context reachable; once
     * that context is cleared, onLog does nothing.
     */
    private class LogUploadCallback implements LogManager.LogListener {

        private String logUrlTemplate = "%sparent/system/log?version=%s&platform=%s&mobile=%s";
        private WeakReference<Context> contextRef;

        public LogUploadCallback(Context context) {
            this.contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void onLog(final String errorLog) {
            if(contextRef.get() != null){
                DialogUtil.showProgressDialog(contextRef.get(), appContext.getString(R.string.log_uploading));
                String server = ConfigUtil.getMetaString(contextRef.get(),"SERVER_API3");
                String version = ConfigUtil.getVersionName(contextRef.get());
                String mobile = PrefsHelper.getString("mobile", "");
                // The template is filled in order with the server base, the version name, the
                // fixed platform "2" and the stored mobile number, which is an empty string when
                // none is saved.
                String url = String.format(logUrlTemplate,server,version,"2",mobile);
                RequestParams param = new RequestParams(false);
                // Only the log file at index 0 is attached, under the form field filetoday.
                param.addFile("filetoday",LogManager.getInstance().getLogFile(0));
                HttpClient.getInstance().request(url, param, new HttpCallback2(){

                    @Override
                    public void onProgress(int requestId, float progress) {
                        AppLogger.logWarn("process=" + progress);
                    }

                    @Override
                    public void onSuccess(int requestId, String msg) {
                        AppLogger.logWarn("日志上传成功" + msg);
                        BaseBean response = GsonUtil.fromJson(msg,BaseBean.class);
                        // The success toast appears only for errcode 0, but the progress dialog is
                        // dismissed in every case.
                        if(response != null && response.errcode == 0){
                            ToastUtils.showCenterToastRes(contextRef.get(), R.string.upload_success);
                        }
                        DialogUtil.dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(int requestId, Throwable throwable) {
                        AppLogger.logWarn("日志上传失败" + throwable);
                        // A failed upload shows a toast and dismisses the progress dialog, just as
                        // onSuccess does.
                        ToastUtils.showCenterToastRes(contextRef.get(), R.string.upload_fail);
                        DialogUtil.dismissProgressDialog();
                    }
                });
            }
        }
    }
}
