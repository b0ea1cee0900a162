/*
 * Shows a bottom menu of actions for one class-timeline post, asks for confirmation, and sends the
 * chosen operation to the server. showMoreMenu stores the item and builds the options from its
 * status. Notify-parents opens ParentsRemindAty at once, while hide, unhide and delete go through
 * showConfirmDialog and then requestTimelineAction. On a successful response the stored item's
 * status is overwritten with the returned status, and the callback registered for that status
 * runs.
 */
package com.ralvodor.fragment.classchat;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.TimeLineDelParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ParentsRemindAty;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.BottomMenuDialog;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.util.ArrayList;

/**
 * 功能描述：课堂互动时间轴面板主操作
 */
class TimelineActionMenu {

    private Context context;
    private CheckinClassBean checkinBean;
    private String checkinId;
    /**
     * Shared by showMoreMenu and the asynchronous response handler, so a second showMoreMenu
     * before an earlier response arrives makes that response update the newer item.
     */
    private ClassChatItemDataBean chatItem;//操作对象

    /**
     * Both callbacks run inside the HTTP success handler; a null callback is skipped.
     */
    private Runnable hideCallback; //状态变为0后的回调
    private Runnable restoreCallback; //隐藏或取消隐藏后的回调

    TimelineActionMenu(Context context, CheckinClassBean checkinBean) {
        this.context = context;
        this.checkinBean = checkinBean;
        // A null bean leaves checkinId empty, and the class extras are then left out of the
        // notify-parents intent.
        this.checkinId = checkinBean != null ? checkinBean.checkinid : "";
    }

    /**
     * 操作成功且状态变为0时的回调方法
     */
    void setHideCallback(Runnable run) {
        hideCallback = run;
    }

    /**
     * 隐藏或取消隐藏成功的回调方法
     */
    void setRestoreCallback(Runnable run) {
        restoreCallback = run;
    }


    private String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * 显示更多操作菜单
     */
    void showMoreMenu(ClassChatItemDataBean item) {
        this.chatItem = item;
        final String timelineId = chatItem.timelineid;
        final String status = chatItem.status;

        final BottomMenuDialog dialog = new BottomMenuDialog(context);
        final ArrayList<String> items = new ArrayList<>();
        // Status "3" gives two options (unhide, delete); any other status gives three (notify
        // parents, hide, delete), so an option's position depends on status.
        if ("3".equals(status)) {
            items.add(getString(R.string.cls_hide_cancel));
        } else {
            items.add(getString(R.string.txjz_more));
            items.add(getString(R.string.cls_hide));
        }
        items.add(getString(R.string.delete_more));

        dialog.setItems(items);
        dialog.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // A negative position leaves item empty, which matches no branch below, so the
                // click does nothing.
                String item = "";
                if (position >= 0)
                    item = items.get(position);

                // Options are matched by label text rather than by position, because the position
                // of each option changes with status.
                if (item.equals(getString(R.string.txjz_more))) {//通知家长

                    Intent intent = new Intent();
                    intent.setClass(context, ParentsRemindAty.class);
                    intent.putExtra("checkinid", checkinId);
                    intent.putExtra("timelineid", timelineId);
                    if (checkinBean != null) {
                        intent.putExtra("classid", checkinBean.classid);
                        intent.putExtra("classname", checkinBean.classname);
                        intent.putExtra("kid", checkinBean.kindergartenid);//kid
                    }
                    ActivityLauncher.startActivity(context, intent);

                } else if (item.equals(getString(R.string.cls_hide_cancel)) || item.equals(getString(R.string.cls_hide))) {//隐藏

                    // Hide and unhide both send type 2; only the confirmation text differs, chosen
                    // from status.
                    showConfirmDialog(2, status, timelineId);

                } else if (item.equals(getString(R.string.delete_more))) {//删除

                    showConfirmDialog(1, status, timelineId);
                }
            }
        });
        DialogUtil.showDialog(dialog);
    }

    /**
     * 弹出确认信息
     *
     * @param type 1：是删除；2:隐藏动态
     */
    private void showConfirmDialog(final int type, String status, final String timelineId) {
        String content;
        if (type == 1) {//删除
            content = getString(R.string.delete_timeline);
        } else {
            //隐藏
            if ("3".equals(status)) {//隐藏的动态 查看并取消隐藏
                content = getString(R.string.yincang_timeline_cancel);
            } else {
                content = getString(R.string.yincang_timeline);
            }
        }

        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setConfirmBean(new DialogConfirmBean().setBtnType(
                0).setmContent(content).setmOnClickBtn(
                new DialogBtnClickListener() {
                    @Override
                    public void onItemClick3(View v, int number) {
                        // Only button number 1 sends the request; any other number sends nothing.
                        if (number == 1) {//确认
                            requestTimelineAction(type, timelineId);
                        }
                    }
                }));
        DialogUtil.showDialog(confirmDialog);
    }

    /**
     * 时间轴操作操作请求
     */
    private void requestTimelineAction(final int type, String timelineId) {

        final RequestParams params = new RequestParams();
        params.addParam("checkinid", checkinId);
        params.addParam("timelineid", timelineId);
        // The type sent is the same 1 (delete) or 2 (hide or unhide) that chose the confirmation
        // text.
        params.addParam("type", String.valueOf(type));

        HttpClient.getInstance().request(R.string.teacher_timeline_delete, params, new HttpCallback2() {
            @Override
            public void onSuccess(int statusCode, String response) {

                TimeLineDelParseBean bean = GsonUtil.fromJson(response, TimeLineDelParseBean.class);
                // A response that does not parse, or whose bean is not successful, is dropped with
                // no toast and no status change.
                if (bean == null) return;

                if (bean.isSuccess()) {

                    String status = bean.status;

                    // Writing the returned status back makes the next showMoreMenu build its
                    // options from it; for example, a returned "3" makes the next menu offer
                    // unhide.
                    if (chatItem != null) {
                        chatItem.status = status;
                    }

                    String toast = null;

                    //更新状态
                    if ("3".equals(status)) {
                        toast = getString(R.string.chatdetail_tip4);
                        if (restoreCallback != null)
                            restoreCallback.run();
                    } else if ("1".equals(status)) {
                        toast = getString(R.string.chatdetail_tip_yincangcancel);
                        if (restoreCallback != null)
                            restoreCallback.run();
                    } else if ("0".equals(status)) {
                        toast = getString(R.string.chatdetail_tip3);
                        if (hideCallback != null)
                            hideCallback.run();
                    }

                    if (toast != null)
                        ToastUtils.showToastLong(context, toast);
                    else
                        ToastUtils.showToastRes(context, R.string.classdetail_try_later);
                }
            }

            @Override
            public void onFailure(int i, Throwable throwable) {
                // A network failure shows the same try-later toast and leaves chatItem unchanged.
                ToastUtils.showToastRes(context, R.string.classdetail_try_later);
            }
        });
    }

}
