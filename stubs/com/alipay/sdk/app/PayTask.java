/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves. There is
 * no Alipay here: a payment answers unpaid (resultStatus 6001, the user left the payment), unless
 * a test has called payNextOrder() first. Then the next order alone is paid: as Alipay's server
 * does, the order's notify_url is told (out_trade_no, trade_status=TRADE_SUCCESS), and 9000 is
 * answered.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

    private static volatile boolean payNext;

    public PayTask(Activity activity) {
    }

    /** For tests only: the next order passed to pay() is paid. */
    public static void payNextOrder() {
        payNext = true;
    }

    public synchronized String pay(String orderInfo, boolean showLoading) {
        if (payNext && orderInfo != null && !orderInfo.isEmpty()) {
            payNext = false;
            try {
                notifyMerchant(field(orderInfo, "notify_url"), field(orderInfo, "out_trade_no"));
                return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
            } catch (Exception e) {
                return "resultStatus={4000};memo={订单支付失败};result={}";
            }
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    private static String field(String orderInfo, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(orderInfo);
        return m.find() ? m.group(1) : null;
    }

    private static void notifyMerchant(String notifyUrl, String tradeNo) throws Exception {
        if (notifyUrl == null || tradeNo == null) {
            throw new IllegalArgumentException("no notify_url or out_trade_no");
        }
        HttpURLConnection c = (HttpURLConnection) new URL(notifyUrl).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(("out_trade_no=" + URLEncoder.encode(tradeNo, "UTF-8") + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
        out.close();
        if (c.getResponseCode() != 200) {
            throw new IllegalStateException("notify refused: " + c.getResponseCode());
        }
        c.getInputStream().close();
    }
}
