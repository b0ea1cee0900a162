/*
 * Handles two server responses for one order: the list of available payment methods, which becomes
 * a menu dialog, and the pay request result, which starts the chosen channel through PayChannel.
 * onSuccess and onFailure route by the request id resource. The caller fills the public fields,
 * and attachActivity must run first, because the dialog and activity come only from it.
 * resultHandler goes to the launcher and also receives an abort directly on errcode 2020.
 */
package com.ralvodor.pay.channel.callback;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.pay.bean.PayResultParseBean;
import com.ralvodor.pay.bean.PayTypeParseBean;
import com.ralvodor.pay.channel.PayChannel;
import com.ralvodor.pay.channel.PayMenuListener;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.MultiMenuDialog;
import com.ralvodor.view.dialog.bean.DialogBottomMenuBean;

import java.util.ArrayList;

public class PayTypeDialogHandler extends HttpCallback2 {

    private static final String SELECT_PAY_TITLE = "请选择支付方式";
    private static final String UPDATE_CLIENT_MSG = "当前客户端版本过低，不支持新的支付功能，请更新客户端！！！";
    private static final String NETWORK_ERROR_MSG = "网络状况不好...";

    /**
     * Rebuilt for each menu with the title row at index 0; it must be non-null before a pay-type
     * response arrives, since it is cleared without a check.
     */
    public ArrayList<DialogBottomMenuBean> menuItems;
    /**
     * Maps each menu item's text to its pay code; a repeated name keeps only the last code.
     */
    public SimpleArrayMap<String, Integer> payCodes;
    /**
     * Acts as the dialog's item click listener; its data is set to orderNo right before each show.
     */
    public PayMenuListener orderInfo;
    public PayResultHandler resultHandler;
    public PaymentCallback linkCallback;
    public String orderNo;
    /**
     * Selects the launcher branch in handlePayResult; the default -1 matches no case, so nothing
     * starts until it is set.
     */
    public int payType = -1;

    private Context appContext;
    private Activity activity;
    private MultiMenuDialog dialog;
    private PayChannel launcher = new PayChannel();

    @Override
    public void onSuccess(int what, String rawJson) {
        if (what == R.string.payment_app_getAvailablePayments) {
            handlePayTypes(rawJson);
        } else if (what == R.string.payment_app_payForFees) {
            handlePayResult(rawJson);
        }
    }

    @Override
    public void onFailure(int what, Throwable t) {
        // When the pay-type request fails, a fallback menu is still shown: the title plus one
        // icon_pay_cmbkb item mapped to code 3. This needs attachActivity to have run and the
        // activity to be alive.
        if (what == R.string.payment_app_getAvailablePayments) {
            if (dialog != null && activity != null && !activity.isFinishing()) {
                menuItems.clear();
                payCodes.clear();
                DialogBottomMenuBean titleBean = new DialogBottomMenuBean();
                titleBean.text = SELECT_PAY_TITLE;
                menuItems.add(titleBean);
                int drawableId = R.drawable.icon_pay_cmbkb;
                DialogBottomMenuBean item = new DialogBottomMenuBean();
                item.type = 1;
                item.drawableId = drawableId;
                menuItems.add(item);
                payCodes.put(item.text, 3);
                orderInfo.data = orderNo;
                dialog.setOnItemClickListener(orderInfo);
                dialog.setItems(menuItems);
                dialog.show();
            }
        } else if (what == R.string.payment_app_payForFees) {
            // The activity check only gates the toast; the toast itself uses the application
            // context.
            if (activity != null) {
                ToastUtils.showToastLong(appContext, NETWORK_ERROR_MSG);
            }
        }
    }

    private void handlePayResult(String rawJson) {
        PayResultParseBean bean = GsonUtil.fromJson(rawJson, PayResultParseBean.class);
        if (bean != null) {
            // errcode 0 starts the channel, 20 and 101 show the server's errmsg, 2020 reports an
            // abort, and other codes are dropped silently.
            switch (bean.errcode) {
                case 0:
                    final PayResultParseBean.PayResultData payData = bean.data;
                    if (payData == null) return;
                    // Types 11, 1 and 2 need resultHandler, and 11 and 1 also need a non-empty
                    // url; type 2 passes the whole data bean; types 3 to 5 hand the url to
                    // linkCallback without those checks.
                    switch (payType) {
                        case 11:
                            if (!TextUtils.isEmpty(payData.url) && resultHandler != null) {
                                launcher.payBalance(activity, payData.url, resultHandler);
                            }
                            break;
                        case 2:
                            if (resultHandler != null) {
                                launcher.payWithWechat(activity, bean.data, resultHandler);
                            }
                            break;
                        case 1:
                            if (!TextUtils.isEmpty(payData.url) && resultHandler != null) {
                                launcher.payWithAlipay(activity, payData.url, resultHandler);
                            }
                            break;
                        case 3:
                        case 4:
                        case 5:
                            launcher.handleUrlPay(activity, bean.data.url, linkCallback);
                            break;
                    }
                    break;
                case 20:
                case 101:
                    ToastUtils.showToastLong(appContext, bean.errmsg);
                    break;
                case 2020:
                    if (resultHandler != null) {
                        // In PayResultHandler this yields CODE_ABORTED with pay_way -5, because -5
                        // bypasses its empty-string check.
                        resultHandler.onPayResult("", -5);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void handlePayTypes(String rawJson) {
        PayTypeParseBean bean = GsonUtil.fromJson(rawJson, PayTypeParseBean.class);
        if (bean != null) {
            switch (bean.errcode) {
                case 0:
                    showPayDialog(bean);
                    break;
                case 20:
                case 101:
                    ToastUtils.showToastLong(appContext, bean.errmsg);
                    break;
                default:
                    break;
            }
        }
    }

    private void showPayDialog(PayTypeParseBean bean) {
        // An empty list is the only case reported to the user; the other guards return silently.
        if (activity == null || activity.isFinishing()) return;
        if (bean.data == null) return;
        if (dialog == null) return;
        int size = bean.data.size();
        if (size == 0) {
            ToastUtils.showToastLong(appContext, UPDATE_CLIENT_MSG);
            return;
        }
        buildMenu(bean, size);
        // If buildMenu skipped every entry, payCodes is empty and no dialog appears, for example
        // when both of two entries have an empty name and code 0.
        if (menuItems.isEmpty()) return;
        if (payCodes.isEmpty()) return;
        orderInfo.data = orderNo;
        dialog.setOnItemClickListener(orderInfo);
        dialog.setItems(menuItems);
        dialog.show();
    }

    private void buildMenu(PayTypeParseBean bean, int size) {
        menuItems.clear();
        payCodes.clear();
        DialogBottomMenuBean titleBean = new DialogBottomMenuBean();
        titleBean.text = SELECT_PAY_TITLE;
        menuItems.add(titleBean);
        for (int i = 0; i < size; i++) {
            String name = bean.data.get(i).payName;
            int code = bean.data.get(i).payCode;
            // An entry is dropped only when its name is empty and its code is below 1; a nameless
            // entry with code 2 is kept as a type 0 row, and a named entry with code 0 is kept
            // too.
            if (TextUtils.isEmpty(name) && code < 1) continue;
            DialogBottomMenuBean item = new DialogBottomMenuBean();
            item.text = name;
            // Codes 1, 3, 4 and 5 get an icon and type 1; any other code, such as 2, gets type 0
            // and no icon.
            switch (code) {
                case 1:
                    setMenuIcon(item, R.drawable.icon_pay_alipay);
                    break;
                case 3:
                    setMenuIcon(item, R.drawable.icon_pay_cmbkb);
                    break;
                case 4:
                    setMenuIcon(item, R.drawable.icon_pay_jhhome);
                    break;
                case 5:
                    setMenuIcon(item, R.drawable.icon_pay_jdpay);
                    break;
                default:
                    item.type = 0;
                    break;
            }
            menuItems.add(item);
            payCodes.put(name, code);
        }
    }

    private void setMenuIcon(DialogBottomMenuBean item, int drawableId) {
        item.drawableId = drawableId;
        item.type = 1;
    }

    public void attachActivity(Activity activity) {
        // The existing dialog is reused only when the same activity attaches again; a different
        // activity gets a new MultiMenuDialog.
        if (this.activity != null && this.activity == activity && dialog != null) {
            return;
        }
        this.activity = null;
        this.activity = activity;
        appContext = activity.getApplicationContext();
        dialog = new MultiMenuDialog(activity);
        // Set on each new dialog; both menu builders put the title row at index 0.
        dialog.disableFirstItem = true;
    }
}
