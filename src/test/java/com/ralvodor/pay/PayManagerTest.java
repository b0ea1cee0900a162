/*
 * Drives PayManager.payForFees against the local backend from a fresh Activity each time, waits
 * for the PayResultHandler callback and checks the result code that each attempt on the same fee
 * item gets. The attempts run one after another on shared state, so their order matters: a paid
 * item stays paid.
 */
package com.ralvodor.pay;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpClient;
import com.ralvodor.pay.bean.PayResultBean;
import com.ralvodor.pay.channel.callback.PayResultHandler;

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
 * School fees an H5 page asks to pay. The balance cannot pay them (it is empty), Alipay
 * leaves them unpaid unless the payment is made, and once paid they cannot be paid again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayManagerTest {

    private static final String FEES = "{\"type\":\"fee\",\"itemId\":\"fee-3001-spring\"}";

    @Before
    public void setUp() {
        BackendServer.start();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Returns the pay_result code of the first delivered result, or -1 when none arrives within
     * about 5 s (250 polls of 20 ms each).
     */
    private static int pay(int payCode) throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous handler hand the bean back to this method.
        final PayResultBean[] result = new PayResultBean[1];
        PayManager.getInstance().payForFees(page, FEES, payCode, new PayResultHandler() {
            @Override
            public void deliverResult(PayResultBean bean, int payWay) {
                result[0] = bean;
            }
        });
        // Sleeps and then drains the main looper so callbacks posted to the main thread can run;
        // the loop stops as soon as a result lands.
        for (int i = 0; i < 250 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0] == null ? -1 : result[0].pay_result.code;
    }

    @Test
    public void feesArePaidOnlyWhenAlipayPaysThemAndOnlyOnce() throws Exception {
        // payCode 11 fails, and payCode 1 is cancelled until PayTask.payNextOrder() is called,
        // after which the same code succeeds.
        assertEquals(PayResultHandler.CODE_FAIL, pay(11));
        assertEquals(PayResultHandler.CODE_CANCEL, pay(1));
        PayTask.payNextOrder();
        assertEquals(PayResultHandler.CODE_SUCCESS, pay(1));
        // A fourth attempt on the now paid item delivers no result within the wait, so pay returns
        // -1.
        assertEquals(-1, pay(1));
    }
}
