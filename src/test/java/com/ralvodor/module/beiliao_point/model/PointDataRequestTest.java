/*
 * Drives PointDataRequest directly, with a recording PointPresenterCallback, against the local
 * backend. It checks that exchangeProduct(3) comes back refused with errcode 5001 and "积分不足", and
 * that account 10001's balance is still 200 afterwards.
 */
package com.ralvodor.module.beiliao_point.model;

import android.app.Application;
import android.content.Context;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.backend.DiscoverRoutes;
import com.ralvodor.bean.MyPointBean;
import com.ralvodor.bean.RewardProductBean;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.beiliao_point.presenter.callback.PointPresenterCallback;
import com.ralvodor.parseBean.base.BaseBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;
import com.ralvodor.teacher.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The points requests the points screen's presenter makes: an exchange is refused
 * when the balance is short (the exchange itself runs from the screen: BeiliaoPointActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PointDataRequestTest {

    /**
     * Only the account, the products and the exchange result are recorded. Network errors and
     * failure callbacks are ignored, so on such a failure exchange stays null and await fails with
     * "timed out".
     */
    static class Presenter implements PointPresenterCallback {
        MyPointBean account;
        RewardProductBean products;
        BaseBean exchange;

        public void onNetworkError() { }
        public void onAccountLoaded(MyPointBean bean) { account = bean; }
        public void onProductsLoaded(RewardProductBean bean) { products = bean; }
        public void onExchangeSuccess(BaseBean bean) { exchange = bean; }
        public void onProductsLoadFailed() { }
        public void onExchangeFailed() { }
        public void openCreditMall(Context context) { }
    }

    @Before
    public void setUp() {
        BackendServer.start();
        // The balance of 200 asserted below is read after this reset, which runs after the server
        // starts and before the HTTP client is set up.
        DiscoverRoutes.reset();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Polls the condition through Screens.waitFor for up to 30000 ms and fails the test if it
     * never holds.
     */
    static void await(Callable<Boolean> done) throws Exception {
        assertTrue("timed out", Screens.waitFor(done, 30000));
    }

    @Test
    public void aShortBalanceIsRefused() throws Exception {
        final Presenter presenter = new Presenter();
        // The refusal arrives through onExchangeSuccess as a BaseBean carrying errcode and errmsg,
        // which is why the test waits on exchange.
        new PointDataRequest(presenter).exchangeProduct(3);
        await(() -> presenter.exchange != null);
        assertEquals(5001, presenter.exchange.errcode);
        assertEquals("积分不足", presenter.exchange.errmsg);
        assertEquals(Integer.valueOf(200), DiscoverRoutes.rewards.get("10001"));
    }
}
