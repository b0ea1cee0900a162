/*
 * Drives the wallet API directly, using callbacks that store each reply string and a helper that
 * pumps the main looper until a reply arrives. A recharge creates an order and asks for its
 * payment parameters. It then passes their URL to Alipay's PayTask and feeds the result through a
 * PayResultHandler. Without PayTask.payNextOrder the result is a cancel, and neither the balance
 * nor the record count moves. After it, the result is a success, the balance grows by 600 and one
 * record is added.
 */
package com.ralvodor.wallet.mywallet;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.pay.bean.PayResultBean;
import com.ralvodor.pay.bean.PayResultParseBean;
import com.ralvodor.pay.bean.PaymentResultBean;
import com.ralvodor.pay.channel.callback.PayResultHandler;
import com.ralvodor.sharelibrary.bean.MyWalletInfoBean;
import com.ralvodor.sharelibrary.bean.RechargeOrderBean;
import com.ralvodor.sharelibrary.bean.WalletRechargeRecordBean;
import com.ralvodor.util.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A recharge order paid through Alipay. Unless the payment is made it stays unpaid: the
 * balance and the records do not change. Once paid, the balance grows by the product's price and
 * the order shows in the records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WalletApiImplTest {

    private final WalletApiImpl api = new WalletApiImpl();

    @Before
    public void setUp() {
        BackendServer.start();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Polls up to 200 times, 20 ms apart (about 4 s), idling the main looper each time, and
     * returns null if no reply came.
     */
    private static String await(final String[] reply) throws Exception {
        for (int i = 0; i < 200 && reply[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply[0];
    }

    /**
     * Only onSuccess is overridden, so an error reply leaves the slot null and await times out.
     */
    private static HttpCallback2 into(final String[] reply) {
        return new HttpCallback2() {
            @Override
            public void onSuccess(int task, String result) {
                reply[0] = result;
            }
        };
    }

    private MyWalletInfoBean wallet() throws Exception {
        String[] reply = new String[1];
        api.getProductList(into(reply));
        return GsonUtil.fromJson(await(reply), MyWalletInfoBean.class);
    }

    private int records() throws Exception {
        String[] reply = new String[1];
        new com.ralvodor.wallet.rechargerecord.RechargeRecordRequest().request(1, 20, into(reply));
        // Counts the orders on the first page of up to 20.
        return GsonUtil.fromJson(await(reply), WalletRechargeRecordBean.class).orders.size();
    }

    /** Orders one unit of the product and pays it through Alipay; answers the pay channel's result code. */
    private int rechargeWithAlipay(String product) throws Exception {
        String[] reply = new String[1];
        api.createOrder(1, product, into(reply));
        RechargeOrderBean order = GsonUtil.fromJson(await(reply), RechargeOrderBean.class);
        // Cleared before reuse, since await stops as soon as the slot is non-null.
        reply[0] = null;
        api.pay(String.valueOf(order.orderNo), product, 1, into(reply));
        PaymentResultBean payment = GsonUtil.fromJson(await(reply), PaymentResultBean.class);
        PayResultParseBean.PayResultData data = GsonUtil.fromJson(payment.payParam, PayResultParseBean.PayResultData.class);

        // The activity is created without running its lifecycle and is only passed to PayTask.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        final PayResultBean[] result = new PayResultBean[1];
        new PayResultHandler() {
            @Override
            public void deliverResult(PayResultBean bean, int payWay) {
                result[0] = bean;
            }
        }.onPayResult(new PayTask(activity).pay(data.url, true), 1);
        // result is read right after onPayResult returns, so the handler must deliver during that
        // call, or this line throws.
        return result[0].pay_result.code;
    }

    @Test
    public void aRechargeStaysUnpaidUntilAlipayPaysIt() throws Exception {
        MyWalletInfoBean before = wallet();
        assertEquals("recharge_6", before.productList.get(0).productIdentity);
        int records = records();

        assertEquals(PayResultHandler.CODE_CANCEL, rechargeWithAlipay("recharge_6"));
        assertEquals(before.balance, wallet().balance);
        assertEquals(records, records());

        PayTask.payNextOrder();
        assertEquals(PayResultHandler.CODE_SUCCESS, rechargeWithAlipay("recharge_6"));
        // The recharge_6 product adds 600 to the balance as the API reports it, and each paid
        // order adds one record.
        assertEquals(before.balance + 600, wallet().balance);
        assertEquals(records + 1, records());
    }
}
