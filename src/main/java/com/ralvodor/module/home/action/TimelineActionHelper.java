/*
 * Drives the action menu for one timeline entry: showActionMenu builds a bottom menu whose items
 * depend on the entry's status and style. Each choice opens a confirm dialog, and a confirmed
 * choice sends a request to the server. The checkin id fixed in the constructor goes with every
 * request. The item passed to showActionMenu is kept so server results can be written back onto
 * it. Outcomes reach the caller through the optional ActionCallback and through toasts, so the
 * callback should be set before a request completes.
 */
package com.ralvodor.module.home.action;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpClient;
import com.ralvodor.parseBean.TimeLineDelParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ParentsRemindAty;
import com.ralvodor.timeline.bean.ClassChatItemDataBean;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.timeline.bean.TimelineCheckinBean;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.BottomMenuDialog;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.util.ArrayList;

/**
 * 动态详情操作处理
 */
public class TimelineActionHelper {

    private Context context;
    /**
     * Sent as checkinid with every request; chosen once in the constructor from either the
     * chat-list data or the user record.
     */
    private String checkinId;
    /**
     * The entry last passed to showActionMenu, onto which the request callbacks write the new top
     * flag or status. The menu flow is the only path to requestTop and requestDelete, so it is
     * always set before they run.
     */
    private ClassChatItemDataBean classChatItem;
    private ActionCallback callback;
    private TimelineCheckinBean checkinInfo;

    public TimelineActionHelper(Context context, TimelineBean timelineBean, boolean fromChatList) {
        this.context = context;
        checkinInfo = timelineBean.user;
        // With fromChatList the id comes from timelineBean.chatListBean.data, otherwise from
        // timelineBean.user, so that part must be non-null.
        checkinId = fromChatList ? timelineBean.chatListBean.data.scheckinid : timelineBean.user.checkinid;
    }

    void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    private String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * For status "3" the menu is [cancel-hide, delete]. Otherwise it is [remind, hide, pin or
     * unpin, delete]. The pin entry appears only when style parses to 0 through 4, and it reads
     * unpin when the item is already pinned.
     */
    void showActionMenu(final ClassChatItemDataBean item) {
        classChatItem = item;
        final String timelineId = item.timelineid;
        final String status = item.status;
        BottomMenuDialog dialog = new BottomMenuDialog(context);
        final ArrayList<String> items = new ArrayList<String>();

        if ("3".equals(status)) {
            items.add(getString(R.string.cls_hide_cancel));
        } else {
            items.add(getString(R.string.txjz_more));
            items.add(getString(R.string.cls_hide));
            int type = StringUtils.parseInt(item.style);
            if (type >= 0 && type <= 4) {
                items.add(getString(!item.hasSetTop() ? R.string.chatdetail_settop : R.string.chatdetail_settop_cancel));
            }
        }
        items.add(getString(R.string.delete_more));

        dialog.setItems(items);
        dialog.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clicks are matched by text rather than position because the list length varies
                // with status and style. A negative position maps to an empty string, which
                // matches no entry and does nothing.
                String menuText = (position >= 0 ? items.get(position) : "");
                if (menuText.equals(getString(R.string.txjz_more))) {
                    Intent intent = new Intent();
                    intent.setClass(context, ParentsRemindAty.class);
                    // The remind screen always gets the checkin and timeline ids, and gets class
                    // and kindergarten ids only when user info exists.
                    intent.putExtra("checkinid", checkinId);
                    intent.putExtra("timelineid", timelineId);
                    if (checkinInfo != null) {
                        intent.putExtra("classid", checkinInfo.classid);
                        intent.putExtra("classname", checkinInfo.classname);
                        intent.putExtra("kid", checkinInfo.kindergartenid);
                    }
                    ActivityLauncher.startActivity(context, intent);
                } else if (menuText.equals(getString(R.string.cls_hide_cancel))
                        || menuText.equals(getString(R.string.cls_hide))) {
                    /*隐藏班级圈动态或者取消隐藏*/
                    showDeleteConfirm(2, status, timelineId);
                } else if (menuText.equals(getString(R.string.delete_more))) {
                    // Type 1 asks for deletion; the hide branch above passes 2 with the current
                    // status so the dialog can word hide versus unhide.
                    showDeleteConfirm(1, status, timelineId);
                } else if (menuText.equals(getString(R.string.chatdetail_settop_cancel)) ||
                        menuText.equals(getString(R.string.chatdetail_settop))) {
                    /*置顶*/
                    showTopConfirm(timelineId, item.hasSetTop() ? 0 : 1);
                }
            }
        });
        DialogUtil.showDialog(dialog);
    }

    /**
     * 显示置否提示
     *
     * @param top 1-置顶，0-取消置顶
     */
    private void showTopConfirm(final String timelineId, final int top) {
        // top is the value that will be sent: 1 pins and 0 unpins, picked in the menu from
        // hasSetTop.
        String content = top == 1 ? getString(R.string.chatdetail_dialog_top_enter)
                : getString(R.string.chatdetail_dialog_untop_enter);
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setConfirmBean(new DialogConfirmBean()
                .setBtnType(0).setmContent(content)
                .setmOnClickBtn(new DialogBtnClickListener() {
                    @Override
                    public void onItemClick3(View view, int position) {
                        // Position 1 is the confirm button; any other position sends no request.
                        if (position == 1) {
                            requestTop(timelineId, top);
                        }
                    }
                })
        );
        DialogUtil.showDialog(dialog);
    }

    /**
     * 动态置顶操作
     */
    private void requestTop(final String timelineId, final int top) {
        RequestParams params = new RequestParams();
        params.addParam("checkinid", checkinId);
        params.addParam("timelineid", timelineId);
        params.addParamValue("top", top);

        HttpClient.getInstance().request(R.string.teacher_timelinetop, params, new HttpCallback2() {

            @Override
            public void onSuccess(int statusCode, String responseString) {
                BaseBean result = GsonUtil.fromJson(responseString, BaseBean.class);
                // Only a parsed, successful response updates the local item and fires
                // onTopStateChanged. An unsuccessful body shows nothing, while a network failure
                // shows the try-later toast.
                if (result != null && result.isSuccess()) {
                    classChatItem.top = top;
                    if (callback != null) {
                        callback.onTopStateChanged();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                ToastUtils.showToastRes(context, R.string.classdetail_try_later);
            }
        });

    }

    private void showDeleteConfirm(final int type, String status, final String timelineId) {
        // Type 1 always shows the delete text; otherwise status "3" shows the unhide text and any
        // other status the hide text.
        String content = type == 1 ? getString(R.string.delete_timeline) :
                ("3".equals(status) ? getString(R.string.yincang_timeline_cancel)
                        : getString(R.string.yincang_timeline));
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setConfirmBean(new DialogConfirmBean()
                .setBtnType(0).setmContent(content)
                .setmOnClickBtn(new DialogBtnClickListener() {
                    @Override
                    public void onItemClick3(View view, final int position) {
                        if (position == 1) {/*确定删除*/
                            requestDelete(type, timelineId);
                        }
                    }
                })
        );
        DialogUtil.showDialog(dialog);
    }

    /**
     * 整体删除记录
     *
     * @param type       1:删除 2:隐藏 取消隐藏
     * @param timelineId 动态ID
     */
    private void requestDelete(final int type, final String timelineId) {
        RequestParams params = new RequestParams();
        params.addParam("checkinid", checkinId);
        params.addParam("timelineid", timelineId);
        // type travels as its decimal string, e.g. 2 becomes "2".
        params.addParam("type", String.valueOf(type));

        HttpClient.getInstance().request(R.string.teacher_timeline_delete, params, new HttpCallback2() {

            @Override
            public void onSuccess(int statusCode, String responseString) {
                TimeLineDelParseBean result;
                result = GsonUtil.fromJson(responseString, TimeLineDelParseBean.class);
                if (result != null && result.isSuccess()) {
                    // The server returns the entry's resulting status, which replaces the local
                    // one even when it is none of the known values.
                    String hideStatus = result.status;
                    if (classChatItem != null) {
                        classChatItem.status = hideStatus;
                    }
                    String msg = null;
                    // Status "3" shows the hidden tip and keeps the entry, firing onItemChanged.
                    if ("3".equals(hideStatus)) {
                        msg = getString(R.string.chatdetail_tip4);
                        if (callback != null) {
                            callback.onItemChanged();
                        }
                    } else if ("1".equals(hideStatus)) {
                        // Unhiding triggers onItemChanged, the same callback as hiding; only "0"
                        // (deleted) triggers onItemDeleted.
                        msg = getString(R.string.chatdetail_tip_yincangcancel);
                        if (callback != null) {
                            callback.onItemChanged();
                        }
                    } else if ("0".equals(hideStatus)) {
                        msg = getString(R.string.chatdetail_tip3);
                        if (callback != null) {
                            callback.onItemDeleted();
                        }
                    }
                    // msg stays null only for a status other than "3", "1" or "0", which gets the
                    // generic try-later toast. An unparsed or unsuccessful response shows nothing
                    // at all.
                    if (msg != null) {
                        ToastUtils.showToastLong(context, msg);
                    } else {
                        ToastUtils.showToastRes(context, R.string.classdetail_try_later);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                ToastUtils.showToastRes(context, R.string.classdetail_try_later);
            }
        });
    }

    /**
     * Every call is optional, since the helper checks for a null callback, and each fires only
     * after a successful server response.
     */
    public interface ActionCallback {

        void onItemDeleted();

        void onItemChanged();

        void onTopStateChanged();
    }
}
