/*
 * Shows the wallet screen (balance, a three-column grid of recharge products, payment rules and a
 * recharge button) and leaves all loading and paying to a WalletPresenterImpl through the
 * WalletView callbacks. initData builds the presenter and starts the wallet load, whose results
 * come back through setBalance, setRechargeList, setRechargeButtonVisibility and setPayRule.
 * Pressing recharge loads payment methods, and picking one creates and pays an order for the
 * selected product. When the activity was opened with a WEB_CALLBACK extra, it returns that value
 * with RESULT_OK on leaving or after a successful payment.
 */
package com.ralvodor.wallet.mywallet;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.MyWalletInfoBean;
import com.ralvodor.sharelibrary.bean.PaymentBean;
import com.ralvodor.util.EventTracker;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.dialog.PaymentDialog;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.widget.BLButton;
import com.ralvodor.wallet.R;
import com.ralvodor.wallet.rechargerecord.RechargeRecordActivity;

import java.util.List;

public class MyWalletActivity extends ModuleBaseActivity implements WalletContract.WalletView {

    private CusRelativeLayout rootLayout;
    private RelativeLayout balanceLayout;
    private TextView balanceText;
    private RecyclerView rechargeList;
    /**
     * Null until the presenter delivers a non-empty product list; onClick and showPaymentItem read
     * the selected product from it.
     */
    private RechargeAdapter rechargeAdapter;
    private BLButton rechargeButton;
    private TextView payRuleText;
    private TextView rechargeRecordText;
    private WalletContract.WalletPresenter presenter;
    private String callbackUrl; //钱包页面的请求后的回调跳转

    @Override protected void initParams() {
        setContentView(R.layout.bm_activity_my_wallet);
    }

    @Override protected void initViews() {
        rootLayout = (CusRelativeLayout) findViewById(R.id.rel_parent);
        balanceLayout = (RelativeLayout) findViewById(R.id.rel_my_balance);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        payRuleText = (TextView) findViewById(R.id.tv_pay_rule);
        rechargeRecordText = (TextView) findViewById(R.id.tv_recharge_record);
        rechargeList = (RecyclerView) findViewById(R.id.recycler_view);
        rechargeButton = (BLButton) findViewById(R.id.btn_recharge);
        // The back view is made visible here and gets this activity as its click listener in
        // initListeners, so onClick receives its taps.
        rootLayout.backButtonView.setVisibility(View.VISIBLE);
    }

    @Override protected void initListeners() {
        rechargeRecordText.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        rootLayout.backButtonView.setOnClickListener(this);
    }

    @Override protected void initData() {
        // May be null or empty; then no result is set on exit, and a successful payment reloads
        // the wallet instead of closing the screen.
        callbackUrl = getIntent().getStringExtra("WEB_CALLBACK");
        rootLayout.titleTextView.setText(R.string.bm_my_wallet_title);
        // The third argument becomes the presenter's finishOnSuccess flag: true exactly when a
        // callback value is present, which makes a successful payment call onPaySuccess rather
        // than reloading.
        presenter = new WalletPresenterImpl(this, this, !TextUtils.isEmpty(callbackUrl));
        presenter.loadWalletInfo();
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_recharge) {
            // A null adapter means no product list has been shown yet; otherwise setRechargeList
            // preselects index 0, so a null product means the selection was cleared to -1.
            if (rechargeAdapter == null || rechargeAdapter.getSelectedProduct() == null) {
                ToastUtils.showCenterToastRes(MyWalletActivity.this, R.string.bm_select_recharge_money);
            } else {
                // Only fetches payment methods here; the order is created later in
                // showPaymentItem, once the user picks a method.
                presenter.loadPaymentList();
            }
        } else if (id == R.id.tv_recharge_record) {
            ActivityLauncher.startActivity(MyWalletActivity.this, new Intent(MyWalletActivity.this, RechargeRecordActivity.class));
            EventTracker.onEvent(MyWalletActivity.this, getString(R.string.event_myAccount_record));
        } else if (id == R.id.btn_back) {
            // The result is set before finish so the caller receives RESULT_OK with the callback
            // value.
            if (!TextUtils.isEmpty(callbackUrl)) {
                handleNotificationIntent();
            }
            finish();
        }
    }

    /**
     * Puts the stored callback value back under the same WEB_CALLBACK key it arrived with and
     * marks the result RESULT_OK; it does not finish the activity, so each caller does that
     * itself.
     */
    private void handleNotificationIntent() {
        Intent intent = new Intent();
        intent.putExtra("WEB_CALLBACK", callbackUrl);
        setResult(RESULT_OK, intent);
    }

    @Override public void onBackPressed() {
        // Mirrors the back button branch of onClick so the system back key also returns the
        // callback result.
        if (!TextUtils.isEmpty(callbackUrl)) {
            handleNotificationIntent();
        }
        super.onBackPressed();
    }

    @Override public void showPaymentItem(final List<PaymentBean> payments) {
        new PaymentDialog.Builder(MyWalletActivity.this)
                .setPayments(payments)
                .setListener(new PaymentDialog.PaymentItemListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The dialog position indexes the same list passed to setPayments, so
                        // position 0 is the first PaymentBean.
                        PaymentBean paymentBean = payments.get(position);
                        MyWalletInfoBean.ProductBean bean = rechargeAdapter.getSelectedProduct();
                        // Always orders a count of 1 of the selected product; the presenter
                        // creates the order and then pays it with this payCode.
                        presenter.createRechargeOrder(paymentBean.payCode, 1, bean.productIdentity);
                        presenter.trackRechargeEvent(bean.price);
                    }
                }).build().show();
    }

    @Override public void showLoadingView() {
        rootLayout.showLoadingView();
    }

    @Override public void hideLoadingView() {
        rootLayout.hideLoadingView();
    }

    @Override public void setBalance(String balance) {
        balanceText.setText(balance);
    }

    @Override public void setRechargeList(List<MyWalletInfoBean.ProductBean> products) {
        // Layout manager and adapter are rebuilt on every call, so a reload after payment replaces
        // the adapter and resets the selection.
        rechargeList.setLayoutManager(new GridLayoutManager(MyWalletActivity.this, 3));
        rechargeAdapter = new RechargeAdapter(MyWalletActivity.this, products);
        rechargeList.setAdapter(rechargeAdapter);
        // Preselects the first product so recharge can be pressed without tapping a cell first.
        rechargeAdapter.setSelectedIndex(0);
    }

    @Override public void setRechargeButtonVisibility(boolean visible) {
        rechargeButton.setVisibility( visible ? View.VISIBLE : View.GONE);
    }

    @Override public void setPayRule(String rules) {
        payRuleText.setText(rules);
    }

    /**
     * The presenter calls this only when finishOnSuccess is true, which matches a non-empty
     * callback, so the check repeats that condition before returning the result and closing.
     */
    @Override public void onPaySuccess() {
        if (!TextUtils.isEmpty(callbackUrl)) {
            handleNotificationIntent();
            finish();
        }
    }
}
