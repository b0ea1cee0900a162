/*
 * Runs the chat blacklist screen. onLoad reads contact users from the local chat user table in a
 * background AsyncTask and then, on the main thread, either attaches a new adapter over that list
 * or shows the empty view. To remove a user, the presenter shows a confirm dialog and stores the
 * chosen user in selectedUser. On confirm it drops that user from the chat SDK blacklist and asks
 * the server to delete them; a successful reply removes the user from the shared list, refreshes
 * the adapter and the empty state, and marks them as a non-contact in the local table. listView
 * must be assigned before onLoad.
 */
package com.ralvodor.module.setting.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.ErrorBean;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.easemob.chat.EMContactManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BlackListPresenter extends BasePresenter {

    public CusRelativeLayout listView;

    private boolean dataChanged = false;
    /**
     * Replaced by the loaded list in onBlacklistLoaded; the adapter is built over that same
     * reference, so removals from it show in the rows after notifyDataSetChanged.
     */
    private List<ChatUser> blacklist = new ArrayList<>();
    private com.ralvodor.module.setting.adapter.BlacklistAdapter adapter;
    private DialogConfirmBean confirmDialog;
    /**
     * Set by confirmRemoveUser and read later by the dialog listener and by handleSuccess, so only
     * one removal is tracked at a time.
     */
    private ChatUser selectedUser;

    public BlackListPresenter(Context context) {
        super(context);
    }

    @Override
    public void onLoad() {
        loadBlacklist();
    }

    public void loadBlacklist(){
        LoadBlacklistTask task = new LoadBlacklistTask(context);
        task.execute();
    }

    public void finishWithResult(){
        Intent intent = new Intent();
        // The result always carries dataChanged true, with result code 999.
        intent.putExtra("dataChanged", true);
        activity.setResult(999, intent);
        activity.finish();
    }

    public void confirmRemoveUser(ChatUser user) {
        if(user != null){
            this.selectedUser = user;
            // The message text is rebuilt on every call, while the dialog bean and its listener
            // are created once and reused.
            String text = appContext.getString(R.string.del_black_list_dialog_text, user.getNick());
            if(confirmDialog == null){
                confirmDialog = new DialogConfirmBean();
                confirmDialog.mOnClickBtn = new DialogBtnClickListener() {

                    @Override
                    public void onItemClick3(View v, int which) {
                        switch (which){
                            case 1:
                                // A failure while removing the user from the chat SDK blacklist is
                                // only printed; the server request below is still sent.
                                ChatHelper.ensureConnected(context);
                                try {
                                    EMContactManager.getInstance().deleteUserFromBlackList(selectedUser.getHuanxinId());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                removeBlacklistUser(selectedUser.getUserId());
                                break;
                        }
                    }
                };
            }
            confirmDialog.mContent = text;
            showDialog(confirmDialog);
        }
    }

    private void updateEmptyState(){
        // A null list counts as empty.
        if (blacklist != null && blacklist.size() > 0) {
            listView.showListView();
        } else {
            listView.showEmptyView();
        }
    }

    public void removeBlacklistUser(String targetid){
        RequestParams params = new RequestParams();
        params.setLoadCache(false);
        params.setActivityShowLoading(activity,true);
        params.addParam("targetid",targetid);
        HttpClient.getInstance().request(R.string.teacher_userdelete, params, httpCallback);
    }

    @Override
    protected void handleSuccess(int requestId, String msg) {
        switch (requestId){
            case R.string.teacher_userdelete://删除黑名单
                ErrorBean response = GsonUtil.fromJson(msg, ErrorBean.class);
                // Anything other than a parsed response with errcode 0 leaves the list and the
                // database untouched and shows no message.
                if(response != null && response.errcode == 0){
                    dataChanged = true;
                    blacklist.remove(selectedUser);
                    // The adapter is null when the loaded list was empty or null, because
                    // onBlacklistLoaded builds it only for a non-empty list.
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                    updateEmptyState();
                    //将删除好友的关系存入到好友数据库
                    ChatUserTable dbUtils = ChatHelper.getUserDb(context);
                    if(dbUtils != null && selectedUser != null){
                        selectedUser.setIsConttacts(0);
                        dbUtils.updateUser(selectedUser);
                    }
                }
                break;
        }
    }

    @Override
    protected void handleFailure(int requestId, Throwable throwable) {
        switch (requestId){
            case R.string.teacher_userdelete://删除黑名单失败
                // A failed delete request only shows a toast; the list and the local table stay
                // unchanged.
                ToastUtils.showToastRes(appContext, R.string.del_black_list_fail_text);
                break;
        }
    }

    private class LoadBlacklistTask extends AsyncTask<Integer, Void, List<ChatUser>> {

        /**
         * The context is held weakly so a pending task does not keep a closed screen reachable; if
         * it has been cleared, the task returns null.
         */
        private WeakReference<Context> contextRef;

        public LoadBlacklistTask(Context context) {
            this.contextRef = new WeakReference<Context>(context);
        }

        @Override
        protected List<ChatUser> doInBackground(Integer... params) {
            Context context = contextRef.get();
            if(context == null){
                return null;
            }
            ChatUserTable dbUtils = ChatHelper.getUserDb(context);
            List<ChatUser> users = null;
            if(dbUtils != null){
                // Contact users are queried with the argument 2; when no table is available the
                // result is null.
                users = dbUtils.getContactUsers(2);
            }
            return users;
        }

        @Override
        protected void onPostExecute(List<ChatUser> chatUsers) {
            // onPostExecute runs on the main thread, so the view changes in onBlacklistLoaded
            // happen there.
            onBlacklistLoaded(chatUsers);
        }

        protected void onBlacklistLoaded(List<ChatUser> chatUsers){
            blacklist = chatUsers;
            if(blacklist != null && !blacklist.isEmpty()){
                adapter = new com.ralvodor.module.setting.adapter.BlacklistAdapter(context, blacklist);
                listView.refreshListView.setAdapter(adapter);
            }else{
                updateEmptyState();
            }
        }
    }
}
