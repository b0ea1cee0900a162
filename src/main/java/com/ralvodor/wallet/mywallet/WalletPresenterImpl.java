/*
 * Runs the wallet screen's requests and payment flow between the WalletView and WalletApiImpl.
 * loadWalletInfo fills in balance, products and rules, and loadPaymentList shows payment methods.
 * A chosen method leads to createRechargeOrder, whose order number goes to payOrder, whose
 * payParam dispatchPayParam hands to a PayChannel call picked by pay code. Results come back to
 * onPayResult through a PayResultForwarder, registered with PayManager at construction and also
 * passed to the channel calls; it shows the message and, on code 200, lets the view finish or
 * reloads the wallet.
 */
package com.ralvodor.wallet.mywallet;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.pay.PayManager;
import com.ralvodor.pay.bean.PayParseBean;
import com.ralvodor.pay.bean.PayResultBean;
import com.ralvodor.pay.bean.PayResultParseBean;
import com.ralvodor.pay.bean.PaymentResultBean;
import com.ralvodor.pay.channel.PayChannel;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.bean.MyWalletInfoBean;
import com.ralvodor.sharelibrary.bean.PaymentStyleBean;
import com.ralvodor.sharelibrary.bean.RechargeOrderBean;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.ToastUtils;

import java.text.DecimalFormat;

public class WalletPresenterImpl implements WalletContract.WalletPresenter, PayResultForwarder.PayResultListener {

    /**
     * Used for toasts and strings, and cast to Activity in dispatchPayParam, so it must be an
     * Activity for pay codes 1 and 2.
     */
    private Context context;
    private WalletContract.WalletView view;
    private WalletContract.WalletApi walletApi;
    private PayChannel payHelper;
    private PayResultForwarder payResultListener;
    private WalletH5PayListener h5Listener;
    /**
     * Chooses what a successful payment does: true calls view.onPaySuccess, false reloads wallet
     * info so the new balance shows.
     */
    private boolean finishOnSuccess;

    public WalletPresenterImpl(Context context, WalletContract.WalletView view, boolean finishOnSuccess) {
        this.context = context;
        this.view = view;
        this.finishOnSuccess = finishOnSuccess;
        walletApi = new WalletApiImpl();
        payHelper = new PayChannel();
        h5Listener = new WalletH5PayListener();
        payResultListener = new PayResultForwarder(this);
        // Registering the forwarder with the PayManager singleton is one route by which payment
        // results reach onPayResult; the same forwarder is also passed to the Alipay and WeChat
        // calls.
        PayManager.getInstance().setResultListener(payResultListener);
    }

    @Override public void loadPaymentList() {
        view.showLoadingView();
        walletApi.getPayment(new HttpCallback2() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // Hidden before parsing so the loading view is cleared whatever the response
                // holds.
                view.hideLoadingView();
                PaymentStyleBean bean = GsonUtil.fromJson(response, PaymentStyleBean.class);
                if (bean.errcode == 0) {
                    // An empty payment list shows no dialog and no message.
                    if (!ListUtil.isEmpty(bean.payments)) {
                        view.showPaymentItem(bean.payments);
                    }
                } else {
                    // A non-zero errcode shows the server's errmsg and leaves the view unchanged.
                    ToastUtils.showCenterToast(context, bean.errmsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                view.hideLoadingView();
                ToastUtils.showCenterToastRes(context, R.string.network_unavailable);
            }
        });
    }

    @Override public void loadWalletInfo() {
        view.showLoadingView();
        walletApi.getProductList(new HttpCallback2() {
            @Override
            public void onSuccess(int statusCode, String response) {
                view.hideLoadingView();
                MyWalletInfoBean walletInfoBean = GsonUtil.fromJson(response, MyWalletInfoBean.class);
                if (walletInfoBean.errcode == 0) {
                    // Divides by 100 and formats with two decimals: a balance of 1234 shows as
                    // 12.34, and 5 shows as 0.05.
                    double balance = walletInfoBean.balance / 100.0;
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    String strBalance = decimalFormat.format(balance);
                    view.setBalance(strBalance);
                    if (!ListUtil.isEmpty(walletInfoBean.productList)) {
                        view.setRechargeList(walletInfoBean.productList);
                        // The recharge button is shown only when there are products to select;
                        // with none it is hidden.
                        view.setRechargeButtonVisibility(true);
                    }else{
                        view.setRechargeButtonVisibility(false);
                    }
                    if (!ListUtil.isEmpty(walletInfoBean.instructionList)) {
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < walletInfoBean.instructionList.size(); i++) {
                            // Numbers each rule from 1 and ends each with a newline, so rules a
                            // and b become 1.a, newline, 2.b, newline.
                            builder.append((i+1) + "." + walletInfoBean.instructionList.get(i) + "\n");
                        }
                        // With an empty instruction list this is skipped and the rule text keeps
                        // whatever it showed before.
                        view.setPayRule(builder.toString());
                    }
                } else {
                    ToastUtils.showCenterToast(context, walletInfoBean.errmsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                view.hideLoadingView();
                ToastUtils.showCenterToastRes(context, R.string.network_unavailable);
            }
        });
    }

    @Override public void createRechargeOrder(final int payCode, int count, final String productIdentity) {
        // Unlike the two load methods, order creation and payment show no loading view.
        walletApi.createOrder(count, productIdentity, new HttpCallback2() {
            @Override
            public void onSuccess(int statusCode, String response) {
                RechargeOrderBean rechargeOrderBean = GsonUtil.fromJson(response, RechargeOrderBean.class);
                if (rechargeOrderBean.errcode == 0) {
                    // orderNo is turned into a String by concatenation; the productIdentity and
                    // payCode from the dialog are carried through unchanged.
                    payOrder(rechargeOrderBean.orderNo + "", productIdentity, payCode);
                } else {
                    ToastUtils.showCenterToast(context, rechargeOrderBean.errmsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showCenterToastRes(context, R.string.network_unavailable);
            }
        });
    }

    @Override public void payOrder(String orderNo, String productIdentity, final int payCode) {
        walletApi.pay(orderNo, productIdentity, payCode, new HttpCallback2() {
            @Override
            public void onSuccess(int statusCode, String response) {
                PaymentResultBean paymentResultBean = GsonUtil.fromJson(response, PaymentResultBean.class);
                if (paymentResultBean.errcode == 0) {
                    // The payCode used to pick the channel is the one chosen in the dialog, not a
                    // value read from the response.
                    dispatchPayParam(payCode, paymentResultBean);
                } else {
                    ToastUtils.showCenterToast(context, paymentResultBean.errmsg);
                }
            }

            @Override public void onFailure(int i, Throwable throwable) {
                ToastUtils.showCenterToastRes(context, R.string.network_unavailable);
            }
        });
    }

    @Override public void trackRechargeEvent(int price) {
        String eventId = "";
        // Each listed price selects its own event string, for example 3000 selects the recharge30
        // event; any other price leaves eventId empty, so nothing is tracked.
        switch (price) {
            case 600:
                eventId = context.getString(R.string.event_myAccount_recharge6);
                break;
            case 1200:
                eventId = context.getString(R.string.event_myAccount_recharge12);
                break;
            case 3000:
                eventId = context.getString(R.string.event_myAccount_recharge30);
                break;
            case 6800:
                eventId = context.getString(R.string.event_myAccount_recharge68);
                break;
            case 12800:
                eventId = context.getString(R.string.event_myAccount_recharge128);
                break;
            case 20800:
                eventId = context.getString(R.string.event_myAccount_recharge208);
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(eventId)) {
            EventTracker.onEvent(context, eventId);
        }
    }

    private void dispatchPayParam(int payCode, PaymentResultBean paymentResultBean) {
        // Without payParam no payment starts and no message is shown.
        if (TextUtils.isEmpty(paymentResultBean.payParam)) {
            return;
        }
        // Pay codes other than 1 to 5 are ignored without a message.
        switch (payCode) {
            case 1:
                if (!TextUtils.isEmpty(paymentResultBean.payParam)) {
                    PayResultParseBean.PayResultData resultData = GsonUtil.fromJson(paymentResultBean.payParam, PayResultParseBean.PayResultData.class);
                    if (resultData != null) {
                        // Code 1 reads a url from payParam and passes it to payWithAlipay along
                        // with the forwarder that reports the result.
                        payHelper.payWithAlipay((Activity) context, resultData.url, payResultListener);
                    }
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(paymentResultBean.payParam)) {
                    PayParseBean.WxInfo wxParams = GsonUtil.fromJson(paymentResultBean.payParam, PayParseBean.WxInfo.class);
                    // Code 2 parses the whole payParam as WxInfo for payWithWechat, again with the
                    // forwarder as result listener.
                    payHelper.payWithWechat((Activity) context, wxParams, payResultListener);
                }
                break;
            case 3:
            case 4:
            case 5:
                // these pay codes are completed through a web page
                PayResultParseBean.PayResultData resultData = GsonUtil.fromJson(paymentResultBean.payParam, PayResultParseBean.PayResultData.class);
                if (resultData != null) {
                    // The URL is opened through h5Listener, which starts an in-app page; no result
                    // listener is passed on this path.
                    payHelper.handleUrlPay(context, resultData.url, h5Listener);
                }
                break;
        }
    }

    @Override public void onPayResult(PayResultBean payResultBean, int payCode) {
        // Results without a pay_result are ignored entirely, including the log line.
        if (payResultBean != null && payResultBean.pay_result != null) {
            ToastUtils.showCenterToast(context, payResultBean.pay_result.msg);
            // Only code 200 counts as success; any other code just shows its message.
            if (payResultBean.pay_result.code == 200) {
                if (finishOnSuccess) {
                    view.onPaySuccess();
                } else {
                    // Reloading refreshes the balance and rebuilds the product grid, which resets
                    // the selection to the first product.
                    loadWalletInfo();
                }
            }
            AppLogger.logVerbose("Wallet", "pay result->" + payResultBean.pay_result.toString());
        }
    }
}
