/*
 * Shows the user's point balance, today's point gain and a list of reward products, and lets the
 * user exchange a product for points. A PointPresenter does the loading and the navigation. It
 * reports back through the PointView methods setUserTotalPoint, setTodayPoint and setProductList,
 * which fill the list header and the product list. Every tap, including each product's exchange
 * button wired in through the adapter, goes through the single onClick. An exchange is offered
 * only after the presenter's account data has arrived and the balance covers the cost, and it is
 * sent only after the user confirms in a dialog.
 */
package com.ralvodor.module.beiliao_point.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.bean.RewardProductBean;
import com.ralvodor.module.beiliao_point.view.PointView;
import com.ralvodor.module.beiliao_point.presenter.PointPresenter;
import com.ralvodor.module.beiliao_point.adapter.RewardProductAdapter;
import com.ralvodor.mvp_base.BaseMvpActivity;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ImageRecycler;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.sharelibrary.view.TextFont;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.view.dialog.DialogBtnClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分商城
 */
public class BeiliaoPointActivity extends BaseMvpActivity<PointView, PointPresenter>
        implements View.OnClickListener, PointView {

    private TextView titleText;
    private View naviLeftBtn;
    private TextView backText;
    private RefreshListView giftList;
    private View headView;
    private LinearLayout creditEntryLayout;
    private LinearLayout freeCallLayout;
    private TextView amountText;
    private TextView todayPointText;
    private TextView exchangeHistoryText;
    private TextFont helpIcon;
    private View helpIconLayout;
    private RewardProductAdapter adapter;

    /**
     * Handed to the adapter in setupList and refilled in place by setProductList instead of being
     * reassigned, so the adapter and this activity keep working on the same list object.
     */
    private List<RewardProductBean.ProductInfo> productList = new ArrayList<>();

    /**
     * Created on the first affordable exchange tap and reused afterwards; its content and button
     * listener are overwritten on every tap, so each showing is bound to the product that was just
     * tapped.
     */
    private DialogConfirmBean confirmDialog;


    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_beiliao_point);
    }

    @Override
    protected void findViewById() {
        titleText = findViewById(com.ralvodor.wallet.R.id.title_bar_center_text);
        titleText.setText(R.string.userhome_point);
        naviLeftBtn = findViewById(com.ralvodor.wallet.R.id.navi_bar_leftbtn);
        naviLeftBtn.setVisibility(View.VISIBLE);
        backText = findViewById(com.ralvodor.wallet.R.id.text_back);

        giftList = findViewById(R.id.lv_gift);

        // Inflated with no parent and only attached later by setupList, so its child views must be
        // looked up on headView itself, not through the activity's findViewById.
        headView = getLayoutInflater().inflate(R.layout.activity_beiliao_point_headview, null);
        creditEntryLayout = headView.findViewById(R.id.layout_credit_entrance);
        freeCallLayout = headView.findViewById(R.id.layout_free_call);
        amountText = headView.findViewById(R.id.tv_beimiao_amount);
        todayPointText = headView.findViewById(R.id.tv_beimiao_amount_add);
        helpIcon = headView.findViewById(R.id.tv_icon_help);
        helpIconLayout = headView.findViewById(R.id.rel_icon_help);
        exchangeHistoryText = headView.findViewById(R.id.tv_exchange_history);

    }

    @Override
    protected void setListener() {
        // Dereferences views assigned in findViewById, so it depends on that having run first.
        naviLeftBtn.setOnClickListener(this);
        amountText.setOnClickListener(this);
        todayPointText.setOnClickListener(this);
        exchangeHistoryText.setOnClickListener(this);
        helpIconLayout.setOnClickListener(this);
        creditEntryLayout.setOnClickListener(this);
        freeCallLayout.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        String source = getIntent().getStringExtra("from");
        // Comparing with the literal first makes a missing "from" extra (null) take this branch
        // too; only the value "freecall" keeps the layout's own back label.
        if (!"freecall".equals(source)) {
            backText.setText(R.string.classguide4);
        }
        setupList();
        mPresenter.refreshAccount(true);
        mPresenter.refreshProducts(true);
    }

    @Override
    protected void onDestroy() {
        //图片回收
        ImageRecycler.recycleView((View) headView.findViewById(R.id.ly_top));
        super.onDestroy();
    }

    @Override
    public PointPresenter initPresenter() {
        return new PointPresenter();
    }

    private void setupList() {
        // The header is added as not selectable, and both pull gestures are turned off, so the
        // list changes only when setProductList notifies the adapter.
        giftList.addHeaderView(headView, null, false);
        giftList.setPullLoadEnable(false);
        giftList.setPullRefreshEnable(false);
        // The activity is also passed as the adapter's click listener, which is how exchange
        // buttons reach the tv_exchange case of onClick.
        adapter = new RewardProductAdapter(this, productList, this);
        giftList.setAdapter(adapter);
    }

    @Override
    public void refresh(Object... obj) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The icon and the layout around it both open the same about page, so a tap on either
            // area behaves the same.
            case R.id.rel_icon_help:
                mPresenter.openAbout(this);
                break;
            case R.id.tv_icon_help:
                mPresenter.openAbout(this);
                break;
            case R.id.tv_beimiao_amount:
                // The second argument tells a tap on the total balance (0) apart from a tap on
                // today's gain (1).
                mPresenter.openDetail(this, 0);
                break;
            case R.id.tv_beimiao_amount_add:
                mPresenter.openDetail(this, 1);
                break;
            case R.id.layout_free_call:
                mPresenter.openFreeCall(this);
                break;
            case R.id.layout_credit_entrance:
                mPresenter.openCreditMall(this);
                break;
            case R.id.tv_exchange_history:
                mPresenter.openExchangeHistory(this);
                break;
            case R.id.tv_exchange:
                // The product comes from the view tag stored under the same tv_exchange id.
                final RewardProductBean.ProductInfo product = (RewardProductBean.ProductInfo) v.getTag(R.id.tv_exchange);
                AppLogger.logInfo("tv_exchange->bean=" + product);
                // While the account has not loaded, pointBean is null and the tap does nothing.
                if (mPresenter.pointBean != null) {
                    // For example, a balance of 80 against a cost of 100 shows the toast and
                    // stops; a balance exactly equal to the cost passes.
                    if (mPresenter.pointBean.account.reward < product.cost) {
                        ToastUtils.showCenterToast(this, getString(R.string.beiliao_point_can_not_exchange));
                        return;
                    }
                    if (null == confirmDialog) {
                        confirmDialog = new DialogConfirmBean();
                    }
                    confirmDialog.mContent = getResources().getString(R.string.beiliao_point_exchange_tip, product.cost, product.name);
                    confirmDialog.mOnClickBtn = new DialogBtnClickListener() {
                        @Override
                        public void onItemClick3(View _v, int index) {
                            switch (index) {
                                // Only button index 1 sends the exchange; any other index closes
                                // without a request.
                                case 1:
                                    mPresenter.exchangeProduct(product.id);
                                    break;
                            }
                        }
                    };
                    showDialogConfirm(confirmDialog);
                }
                break;
            case com.ralvodor.wallet.R.id.navi_bar_leftbtn:
                finish();
                break;
        }
    }

    @Override
    public void setUserTotalPoint(int point) {
        // Prefixing "" turns the int into text; passing the int straight to setText would be read
        // as a string resource id.
        amountText.setText("" + point);
    }

    @Override
    public void setTodayPoint(int point) {
        String todayPoint = getResources().getString(R.string.beiliao_point_text4, point);
        todayPointText.setText(todayPoint);
    }

    @Override
    public void setProductList(RewardProductBean rewardProductBean) {
        // A null bean or product list leaves the current rows as they are, but the adapter is
        // still notified.
        if (productList != null && rewardProductBean != null && rewardProductBean.products != null) {
            productList.clear();
            productList.addAll(rewardProductBean.products);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showErrorToast(int errorMsgResId) {
        ToastUtils.showToastRes(this, errorMsgResId);
    }

    @Override
    public void showErrorToast(String errorMsg) {
        ToastUtils.showToastLong(this, errorMsg);
    }

    @Override
    public void setReTryView() {

    }

    @Override
    public void showLoadingView() {
    }

    @Override
    public void stopLoadingView() {

    }
}
