/*
 * Opens the wallet screen against the test backend, waits until three recharge products are listed
 * and remembers the balance text. Tapping recharge opens a payment dialog. The next Alipay order
 * is marked to be paid before the first payment row is clicked, so the balance must rise by 6. The
 * recharge record link must then start the records screen, which must show a 6.00元 entry.
 */
package com.ralvodor.wallet.mywallet;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpClient;
import com.ralvodor.wallet.R;
import com.ralvodor.wallet.rechargerecord.RechargeRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import app.prefs.PrefsHelper;
import com.ralvodor.teacher.Screens;

import static com.ralvodor.teacher.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet shows the balance and the three recharge products; recharging 6 yuan through Alipay
 * (paid by the test's own call) raises the balance, and the records screen lists the payment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyWalletActivityTest {

    /**
     * Runs before each test so the backend, preferences and HTTP client are ready before the
     * screen requests anything.
     */
    @Before
    public void setUp() {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.init(app);
        HttpClient.getInstance().init(app, false);
    }

    static void await(Callable<Boolean> done) throws Exception {
        assertTrue("timed out", Screens.waitFor(done, 30000));
    }

    @Test
    public void rechargesThroughAlipayAndListsTheRecord() throws Exception {
        final Activity wallet = Robolectric.buildActivity(MyWalletActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class)).setup().get();
        final TextView balance = (TextView) wallet.findViewById(R.id.tv_balance);
        final RecyclerView products = (RecyclerView) wallet.findViewById(R.id.recycler_view);
        // Waits for the adapter to hold three products before the balance text is read.
        await(() -> products.getAdapter() != null && products.getAdapter().getItemCount() == 3);
        final String before = balance.getText().toString();

        wallet.findViewById(R.id.btn_recharge).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView payments = (ListView) dialog.findViewById(R.id.lv);
        // Marked before the click, so the payment the row starts is answered as paid.
        PayTask.payNextOrder();
        // Row 0's view is built through the adapter and clicked directly rather than taken from
        // the list's children.
        payments.getAdapter().getView(0, null, payments).findViewById(R.id.rel_item).performClick();

        await(() -> !before.equals(balance.getText().toString()));
        // The balance is shown with two decimals, so a before text of 10.00 must become 16.00.
        assertEquals(String.format("%.2f", Double.parseDouble(before) + 6), balance.getText().toString());

        wallet.findViewById(R.id.tv_recharge_record).performClick();
        Intent records = shadowOf(wallet).getNextStartedActivity();
        assertEquals(RechargeRecordActivity.class.getName(), records.getComponent().getClassName());
        final Activity list = Robolectric.buildActivity(RechargeRecordActivity.class, records).setup().get();
        // Polls until some view in the records window shows 6.00元.
        await(() -> find(list.getWindow().getDecorView(), "6.00元") != null);
    }
}
