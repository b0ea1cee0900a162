/*
 * Turns server replies about the monitoring state into view updates. setMonitorState sends the new
 * state and applies it only when the reply parses with errcode 0. loadMonitorState reads the
 * state: auditOpen 1 turns the switch on, and any other value turns it off. Whenever monitoring
 * ends up off through a confirmed close or a loaded 0, the stored sensitive word flag of every
 * local group is reset to false. Network failures only produce the view's network error message.
 */
package com.ralvodor.module.messagemonitor.monitorsetting;

import app.prefs.PrefsHelper;
import com.ralvodor.chat.message.GroupLoader;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.sharelibrary.base.SimpleRequestCallback;
import com.ralvodor.sharelibrary.bean.messagemonitor.MonitorStateBean;
import com.ralvodor.util.GsonUtil;
import com.easemob.chat.EMGroup;

import java.util.List;

public class MonitorSettingPresenter implements MonitorSettingContract.Presenter{

    private MonitorSettingContract.View2 view;
    private MonitorSettingContract.Model model;

    public MonitorSettingPresenter(MonitorSettingContract.View2 view) {
        this.view = view;
        this.model = new MonitorSettingModel();
    }

    @Override
    public void setMonitorState(int kindergartenId, final boolean isOpen) {
        model.updateAuditState(kindergartenId, isOpen, new HttpCallback2(){

            @Override
            public void onSuccess(int statusCode, String param) {
                BaseBean bean = GsonUtil.fromJson(param, BaseBean.class);
                // A null bean, from a missing or unparseable reply, falls to the error branch with
                // a null message.
                if(bean != null && bean.errcode == 0){
                    // isOpen is captured from the call, so the view shows the state that was
                    // requested once the server accepts it.
                    view.setMonitorStateModel(isOpen);
                    //如果关闭消息监控服务，清除缓存的群聊信息
                    if (!isOpen){
                        // Only a confirmed close clears the flags, so a rejected request leaves
                        // them as they were.
                        clearSensitiveWordCache();
                    }

                }else{
                    view.showErrorView(bean != null ? bean.errmsg : null);
                }
            }

            @Override
            public void onFailure(int code, Throwable error) {
                view.onNetworkError();
            }
        });
    }

    @Override
    public void loadMonitorState(int kindergartenId) {
        model.fetchAuditState(kindergartenId, new HttpCallback2() {
            @Override
            public void onSuccess(int statusCode, String param) {
                //0：关闭 1开启
                //服务端传递过来的消息监控开启状态
                MonitorStateBean bean = GsonUtil.fromJson(param, MonitorStateBean.class);
                // The same null and errcode check as in setMonitorState applies here.
                if(bean != null && bean.errcode == 0){
                    //设置开关的显示
                    view.setMonitorStateModel((bean.auditOpen == 1) ? true : false);
                    //如果服务端传递过来的消息监控是关闭状态，清除本地缓存的群id
                    if (bean.auditOpen == 0){
                        // Only exactly 0 clears the flags. A value of 2, for example, turns the
                        // switch off but keeps the flags.
                        clearSensitiveWordCache();
                    }

                }else{
                    // A failed reply also forces the switch off and hides the keyword row, but it
                    // leaves the flags untouched.
                    view.setMonitorStateModel(false);
                    view.showErrorView(bean != null ? bean.errmsg : null);
                }
            }

            @Override
            public void onFailure(int code, Throwable error) {
                view.onNetworkError();
            }
        });
    }

    @Override
    public void clearSensitiveWordCache() {
        // The local groups arrive through the callback. For a group with id "123", the key
        // "SENSITIVE_WORD_GROUPID123" is written as false.
        GroupLoader.loadLocalGroups(new SimpleRequestCallback<List<EMGroup>>(){
            @Override
            public void onSuccess(List<EMGroup> data) {
                // A null or empty group list writes nothing.
                if (data!=null && data.size()>0){
                    for (EMGroup group:data){
                        PrefsHelper.putBooleanSync("SENSITIVE_WORD_GROUPID" + group.getGroupId(), false);
                    }

                }
            }
        });
    }


}
