/*
 * Backs the main settings screen: it opens sub-screens and shows the blacklist count, an
 * unsent-publish badge and the cache size, and it handles cache clearing and logout. onLoad
 * registers a local broadcast receiver for publish updates. It also starts a thread that measures
 * the cache and an AsyncTask that counts blacklisted contacts. Their results reach the views on
 * the UI thread through CacheHandler messages and onPostExecute. Logout asks for confirmation,
 * logs out of the chat SDK and then runs finishLogout on the UI thread. release must be called to
 * unregister the receiver and drop pending handler messages.
 */
package com.ralvodor.module.setting.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.http.VideoUploadManager;
import com.ralvodor.module.setting.view.AboutBeiliaoAty;
import com.ralvodor.module.setting.view.ChatBlackListAty;
import com.ralvodor.module.setting.view.FeedbackAty;
import com.ralvodor.module.setting.view.NewMsgSettingAty;
import com.ralvodor.publish.PublishParser;
import com.ralvodor.publish.PublishService;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.OutBoxActivity;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.video.VideoCompressor;
import com.ralvodor.view.BLDialog;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.lantemex.ImageLoaderManager;
import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SettingPresenter extends BasePresenter{

    /**
     * Text shown for an empty cache; onClearCacheClick compares the view text with it to skip
     * clearing, and CacheHandler maps its own empty text onto it.
     */
    private static final String CACHE_EMPTY_SIZE = "0.0M";
    private static final String EXTRA_IS_SETTING = "isSettingActy";
    private static final String EXTRA_BLACK_LIST_USERS = "heimingdanUsers";
    private static final String EXTRA_DATA_CHANGED = "dataChanged";
    private static final String EXTRA_PUBLISHES = "chatdetailPublishs";
    private static final String EXTRA_POP_TOAST = "popToast";
    private static final String CACHE_PATH_FORMAT = "%s/Android/data/%s/cache";
    private static final String BADGE_TEXT = "!";
    /**
     * Message codes handled by CacheHandler: a measured size, or a finished clear.
     */
    private static final int MSG_CACHE_SIZE = 10001;
    private static final int MSG_CACHE_CLEARED = 10002;

    /**
     * Assigned by the owning screen before onLoad; they are used with no null check.
     */
    public TextView blackListCountView;
    public View publishDot;
    public TextView publishBadge;

    /**
     * Filled by BlacklistCountTask on its background thread and passed to the blacklist screen; it
     * stays null until that task has read the table.
     */
    private ArrayList<ChatUser> blackListUsers;
    private String countText;
    private String statusText;
    private ArrayList<ChatdetailPublish> publishes = new ArrayList();
    private DialogConfirmBean logoutDialog;
    /**
     * Set in onLogoutClick and read by finishLogout to decide whether queued publishes are
     * cleared.
     */
    private int unsentCount;
    private String cacheSize = CACHE_EMPTY_SIZE;
    public TextView cacheSizeText;
    /**
     * Blocks a second clear while one is running; only CacheHandler resets it, when
     * MSG_CACHE_CLEARED arrives.
     */
    private boolean isClearing = false;

    private CacheHandler cacheHandler;


    public SettingPresenter(Context context) {
        super(context);
        // A no-argument Handler binds to the Looper of the thread that runs this constructor, so
        // messages sent from worker threads are handled there.
        cacheHandler = new CacheHandler(context);
    }

    @Override
    public void onLoad() {
        registerPublishReceiver();
        // Hidden until BlacklistCountTask finds at least one user.
        blackListCountView.setVisibility(View.GONE);
        calculateCacheSize();
        loadBlackListCount();
    }

    public void release(){
        unregisterPublishReceiver();
        if(cacheHandler != null){
            // A null token removes every pending message and callback, so a late cache result does
            // not touch the views after release.
            cacheHandler.removeCallbacksAndMessages(null);
        }
    }

    public void openOutBox(){
        Intent intent = new Intent(appContext, OutBoxActivity.class);
        intent.putExtra(EXTRA_IS_SETTING, true);
        openActivity(null, intent);
    }

    /**
     * 新消息提醒
     */
    public void openNewMsgSetting(){
        openActivity(NewMsgSettingAty.class, null);
        UmengUtils.onEvent(activity, context.getString(R.string.event_setting_new_msg_notice));
    }

    /**
     * 黑名单
     */
    public void openBlackList(){
        Intent intent = new Intent(appContext, ChatBlackListAty.class);
        intent.putExtra(EXTRA_BLACK_LIST_USERS, blackListUsers);
        // Request code 888 is not checked on return; onActivityResult looks only at result code
        // 999 and the dataChanged extra.
        startActivityForResult(intent, 888);
    }

    /**
     * 反馈
     */
    public void openFeedback(){
        openActivity(FeedbackAty.class, null);
    }

    /**
     * 关于页面
     */
    public void openAbout(){
        openActivity(AboutBeiliaoAty.class, null);
    }

    public void onClearCacheClick(){
        // A click while the view already shows the empty size skips clearing, but the event is
        // still logged.
        if (!TextUtils.equals(CACHE_EMPTY_SIZE, cacheSizeText.getText())) {
            clearCache();
        }
        UmengUtils.onEvent(appContext, context.getString(R.string.event_setting_clean_cache));
    }


    /**
     * 注销登录
     */
    public void onLogoutClick(){
        UmengUtils.onEvent(appContext, context.getString(R.string.event_setting_log_out));
        unsentCount = PrefsHelper.getInt(AppConstants.PUBLISH_COUNT_KEY, 0);
        // A stored publish count above zero selects the outbox warning text instead of the plain
        // logout prompt.
        String msg = unsentCount > 0 ? context.getString(com.ralvodor.wallet.R.string.outbox_hasdata_logout) : context.getString(R.string.setting_to_logout);
        new BLDialog.Builder(context).setMessage(msg).setListener(new BLDialog.ButtonClickListener() {
            @Override
            public void onRightClick() {
                // Only the right button leads to logout; the left button closes the dialog and
                // does nothing else.
                logout();
            }

            @Override
            public void onLeftClick() {

            }
        }).build().show();

    }


    private void logout(){
        DialogUtil.showProgressDialog(activity, "正在退出，请稍候...");
        // Success and error both end in finishLogout on the UI thread, so the local logout goes
        // ahead even when the chat logout reports an error.
        EMChatManager.getInstance().logout(true, new EMCallBack(){

            @Override
            public void onSuccess() {
                SettingPresenter.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishLogout();
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                AppLogger.logError("环信退出登录失败"+s);
                SettingPresenter.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishLogout();
                    }
                });
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    /**
     * 关闭界面
     */
    public void closeActivity(){
        activity.finish();
    }

    @Override
    public void onActivityResult(int reqCode,int resCode,Intent intent){
        // Any request code is accepted; the count is reloaded only when the result is 999 and the
        // extra reports a change.
        if(resCode == 999 && intent != null){
        boolean dataChanged = intent.getBooleanExtra(EXTRA_DATA_CHANGED,false);
            if(dataChanged){
                loadBlackListCount();
            }
        }
    }

    /**
     * 加载黑名单人数
     */
    private void loadBlackListCount(){
        new BlacklistCountTask(context,blackListCountView).execute();
    }


    private void ensureHandler(){
        if(cacheHandler == null){
        }
    }

    private void calculateCacheSize(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If external storage is not mounted, the message carries the previous cacheSize,
                // which starts as CACHE_EMPTY_SIZE.
                boolean sdAvaliable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                Message msg = Message.obtain();
                msg.what = MSG_CACHE_SIZE;
                msg.obj = cacheSize;
                if(sdAvaliable){
                    cacheSize = FileUtils.getCacheSizeText(context);
                    msg.obj = cacheSize;
                }

                ensureHandler();
                // The size text is handed to CacheHandler so the view is updated on the handler's
                // thread, not on this worker thread.
                cacheHandler.sendMessage(msg);
            }
        }).start();
    }

    private void clearCache(){
        // A tap during a clear shows a toast and returns without starting another clear.
        if (isClearing) {
            ToastUtils.showCenterToast(context, context.getString(R.string.setting_isclearing));
            return;
        }
        isClearing = true;
        FileUtils.clearCache(appContext, new FileUtils.CleanCallback() {
            @Override
            public void onCleared() {
                AppLogger.logInfo("-----删除应用缓存成功-------");
                ensureHandler();
                // CacheHandler resets isClearing and the displayed size when this message arrives.
                cacheHandler.sendEmptyMessage(MSG_CACHE_CLEARED);
            }
        });
    }

    /**
     * 发布数据广播接收
     */
    public BroadcastReceiver publishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            ArrayList<ChatdetailPublish> tempPublishs = null;
            if (intent != null) {
                action = intent.getAction();
                tempPublishs = (ArrayList<ChatdetailPublish>) intent.getSerializableExtra(EXTRA_PUBLISHES);
            }
            // 接收更新发布详情里面的数据
            if ("android.ralvodor.publishdetail.viewUpdate".equals(action)) {
                if (tempPublishs != null) {
                    publishes.clear();
                    publishes.addAll(tempPublishs);
                    updateBadge(publishes);
                }
            }
        }
    };
    private void registerPublishReceiver(){
        IntentFilter fliter = new IntentFilter();
        fliter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        fliter.addAction("android.ralvodor.publishdetail.viewUpdate");
        // A local broadcast manager delivers only broadcasts sent within this app process.
        LocalBroadcastManager.getInstance(activity).registerReceiver(publishReceiver, fliter);
    }
    public void unregisterPublishReceiver(){
        if(publishReceiver != null){
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(publishReceiver);
        }
    }


    /**
     * 读取未发送的数据
     */
    public void loadPublishes() {
        // 先清空数据
        publishes.clear();
        int unsentCount = PrefsHelper.getInt(AppConstants.PUBLISH_COUNT_KEY, 0);
        ChatdetailPublish publish;
        // Items are stored under keys prefix+1 up to prefix+count; for example a count of 3 reads
        // three keys, and entries that do not parse are skipped.
        for (int i = 1; i <= unsentCount; i++) {
            publish = PublishParser.parse(PrefsHelper.getString(AppConstants.PUBLISH_ITEM_KEY_PREFIX + i, ""));
            if (publish != null) {
                publishes.add(publish);
            }
        }
        updateBadge(publishes);
    }


    /**
     * An empty list hides both indicators; a list with any item whose statu is -1 shows the "!"
     * badge; otherwise only the dot shows. For example two items, one with statu -1, show the
     * badge.
     */
    private void updateBadge(ArrayList<ChatdetailPublish> unsentPublishes) {
        int size = unsentPublishes.size();
        countText = String.valueOf(size);
        boolean hasError = false;
        for (int i = 0; i < size; i++) {
            if (unsentPublishes.get(i).statu == -1) {// 如果未发送数组包含出错的，则需要显示出错的标识
                hasError = true;
                break;
            }
        }

        if(TextUtils.equals("0",countText)){
            publishBadge.setVisibility(View.GONE);
            publishDot.setVisibility(View.GONE);
        }else {
            if(hasError){
                publishDot.setVisibility(View.GONE);
                publishBadge.setVisibility(View.VISIBLE);
                publishBadge.setText("!");
            }else{
                publishBadge.setVisibility(View.GONE);
                publishDot.setVisibility(View.VISIBLE);
            }
        }
    }


    private void finishLogout(){//退出登录
        // Queued publishes are cleared only if the count read when the dialog opened was above
        // zero.
        if (unsentCount > 0) {
            clearLocalData(appContext);
        }
        UiUtils.logout(activity);
        DialogUtil.dismissProgressDialog();
    }

    /**
     * For each stored item that parses, a cancel broadcast is sent with no toast and the item key
     * is blanked. The count is then set to zero, the VideoCompressor lists are emptied, uploads
     * are paused and PublishService is stopped. Any Throwable is logged and swallowed, so the
     * steps after a failure are skipped.
     */
    public static void clearLocalData(Context ctx) {
        try {
            // 清除本地消息
            int unsentCount = PrefsHelper.getInt(AppConstants.PUBLISH_COUNT_KEY, 0);
            Intent intent;
            ChatdetailPublish cPublish;
            for (int i = 1; i <= unsentCount; i++) {
                // 取出数据
                String like_content = PrefsHelper.getString(AppConstants.PUBLISH_ITEM_KEY_PREFIX + i, "");
                cPublish = PublishParser.parse(like_content);
                if (cPublish != null) {
                    intent = new Intent().setAction("android.ralvodor.publishdetail.cancel");
                    intent.putExtra(EXTRA_PUBLISHES, cPublish);
                    intent.putExtra(EXTRA_POP_TOAST, false);// 不显示取消toast
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
                    PrefsHelper.putStringSync(AppConstants.PUBLISH_ITEM_KEY_PREFIX + i, "");// 清空编辑内容
                }
            }
            PrefsHelper.putIntSync(AppConstants.PUBLISH_COUNT_KEY, 0);// 消息数量归0
            if (VideoCompressor.pendingPaths != null) {
                VideoCompressor.pendingPaths.clear();
            }
            if (VideoCompressor.publishItems != null) {
                VideoCompressor.publishItems.clear();
            }
            VideoUploadManager.getInstance().pause();
            AppLogger.logError("Setting", "----setting---->finish");
            ctx.stopService(new Intent(ctx, PublishService.class));
        } catch (Throwable e) {
            AppLogger.logError("Setting", e);
        }
    }

    private class CacheHandler extends  Handler{

        /**
         * Size text that is shown as CACHE_EMPTY_SIZE instead.
         */
        private static final String EMPTY_CACHE_SIZE = ".00B";
        private WeakReference<Context> contextRef;

        public CacheHandler(Context context){
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
            // Messages arriving after the context has been collected are ignored.
            if(context != null){
                cacheSizeText.setVisibility(View.VISIBLE);
                switch (msg.what){
                    case MSG_CACHE_SIZE:
                        String size = (String) msg.obj;

                        if (TextUtils.equals(EMPTY_CACHE_SIZE, size)) {
                            size = CACHE_EMPTY_SIZE;
                        }
                        cacheSizeText.setText(size);
                        break;
                    case MSG_CACHE_CLEARED:
                        // After a clear, the blur_uri preference is emptied, the image memory
                        // cache is cleared, a toast is shown, the text is reset and a new clear is
                        // allowed.
                        PrefsHelper.putStringSync("blur_uri", "");
                        ImageLoaderManager.getInstance().clearMemoryCache();
                        ToastUtils.showCenterToast(context, context.getString(R.string.setting_clearcachesuccess));
                        cacheSizeText.setText(CACHE_EMPTY_SIZE);
                        isClearing = false;
                        break;
                }
            }
        }

    }

    /**
     * The task returns -1 when the context is gone or finishing, and showCount then leaves the
     * view as it is; 0 hides the view, and a positive count shows the number. The cast to Activity
     * requires an Activity context.
     */
    private class BlacklistCountTask extends AsyncTask<Integer,Integer,Integer>{
        private WeakReference<Context> contextRef;
        private TextView countView;

        public BlacklistCountTask(Context context,TextView countView){
            contextRef = new WeakReference<>(context) ;
            this.countView = countView;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Context context = contextRef.get();
            int count = -1;
            if(context != null && !((Activity) context).isFinishing()){
                count = 0;
                ChatUserTable userTable = ChatHelper.getUserDb(context);
                if(userTable != null) {
                    // Copied into blackListUsers on this background thread so that openBlackList
                    // can pass the list on.
                    List<ChatUser> users = userTable.getContactUsers(2);
                    blackListUsers = new ArrayList<>(users);
                    count = users.size();
                }
            }
            return count;
        }

        @Override
        protected void onPostExecute(Integer result) {//UI线程
            showCount(result);
        }

        protected void showCount(Integer count){
            if(count != -1){
                if(count > 0){
                    countView.setVisibility(View.VISIBLE);
                    countView.setText(String.valueOf(count));
                }else{
                    countView.setVisibility(View.GONE);
                }
            }
        }

    }

}
