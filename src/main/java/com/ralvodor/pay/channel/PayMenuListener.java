/*
 * Click listener for the payment-method menu. It maps the clicked item's text to a pay code
 * through the shared map, sets that code on the shared PayTypeDialogHandler, and posts a
 * payForFees request carrying data. PayManager's constructor injects its list, map and handler,
 * and data is sent as whatever was assigned before the click.
 */
package com.ralvodor.pay.channel;

import android.support.v4.util.SimpleArrayMap;
import android.view.View;

import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.pay.channel.callback.PayTypeDialogHandler;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.view.dialog.MultiMenuDialog;
import com.ralvodor.view.dialog.bean.DialogBottomMenuBean;

import java.util.ArrayList;

/**
 * 支付时弹窗列表选择监听
 */
@Deprecated
public class PayMenuListener extends MultiMenuDialog.MultiMenuClickListener {

    public ArrayList<DialogBottomMenuBean> menuItems;
    public SimpleArrayMap<String, Integer> payCodeMap;

    public String data;
    public PayTypeDialogHandler httpCallback;
    private int payCode;
    /**
     * One RequestParams instance is reused across clicks rather than rebuilt for each one.
     */
    private RequestParams requestParams = new RequestParams();

    @Override
    public void onItemClick(View view, int i) {
        // Index -1 is ignored; any other index must lie inside menuItems.
        if (i == -1) {
            return;
        }
        // Unboxing throws if the item's text has no entry in payCodeMap.
        payCode = payCodeMap.get(menuItems.get(i).text);
        httpCallback.payType = payCode;

        requestParams.addParamValue("payCode", Integer.valueOf(payCode));
        requestParams.addParamValue("version", ConfigUtil.getCurrentVersion());
        requestParams.addParam("data", data);
        HttpClient.getInstance().request(R.string.payment_app_payForFees, requestParams, httpCallback);
        AppLogger.logVerbose("payCode " + payCode + " data " + data + " payName " + menuItems.get(i));
    }
}
