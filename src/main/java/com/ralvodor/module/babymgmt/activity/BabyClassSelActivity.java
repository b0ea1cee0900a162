/*
 * Lets the user pick one class to move a baby into, and asks the server to make the transfer.
 * processBiz loads the classes for the ids passed in the intent, wraps them as selectable items
 * and pre-checks the baby's current class. Row taps move the single check mark. The title bar's
 * right button sends the transfer request and, once the server confirms it, finishes with the
 * chosen class name and id. The row listener, the loader and the confirm path all share the three
 * selection fields.
 */
package com.ralvodor.module.babymgmt.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvodor.adapter.BaseListAdapter;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.bean.BabyClassBean;
import com.ralvodor.bean.BabyClassListBean;
import com.ralvodor.event.ChangeEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.babymgmt.activity.multisel.MultiSelectActivity;
import com.ralvodor.module.babymgmt.activity.multisel.MultiSelectBean;
import com.ralvodor.parseBean.base.BasisBean;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.teacher.R;
import com.ralvodor.util.BasisBeanChecks;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.ToastUtils;

import java.util.ArrayList;

public class BabyClassSelActivity extends MultiSelectActivity<BabyClassBean> {

    public static final String INTENT_SEL_CLASS_NAME = "INTENT_SEL_CLASS_NAME";

    /**
     * The row currently checked. It stays null until the loaded list holds the intent's class or
     * the user taps a row.
     */
    private MultiSelectBean<BabyClassBean> selectedItem;
    /**
     * String form of the chosen class's classid, compared against the intent's "classid" extra to
     * tell whether anything changed.
     */
    private String selectedClassId;
    /**
     * Set only by a row tap, never by the preselection in processBiz, so finishWithResult returns
     * a result only after the user actually tapped a row.
     */
    private String selectedClassName;

    @Override
    protected void findViewById() {
        super.findViewById();
        // A blank view 19.5dp high, added as a list header to give spacing above the first class
        // row.
        View footerPlaceHolder = new View(this);
        AbsListView.LayoutParams layoutParams =
            new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 19.5f));
        footerPlaceHolder.setLayoutParams(layoutParams);
        listView.addHeaderView(footerPlaceHolder);
    }

    @Override
    protected BaseListAdapter<MultiSelectBean<BabyClassBean>, BaseViewHolder> createListPresenter() {
        return new BaseListAdapter<MultiSelectBean<BabyClassBean>, BaseViewHolder>(this) {
            @Override
            public int getLayoutId() {
                return R.layout.item_multi_select_opposite;
            }

            @Override
            public BaseViewHolder createViewHolder(View view) {
                return new BabyClassSelHolder(view);
            }

            @Override
            public void bindView(final int position, View view, BaseViewHolder h, final MultiSelectBean<BabyClassBean> item) {
                // The listener is attached again on every bind because row views are recycled; it
                // captures this item, not the view. Tapping the class that is already checked does
                // nothing. Example: with class 12 preselected, tapping class 15 sets
                // selectedClassId to "15", unchecks 12, checks 15 and redraws, so only one item
                // stays selected.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String currClassId = String.valueOf(item.getBean().classid);
                        if (!currClassId.equals(selectedClassId)) {
                            selectedClassId = currClassId;
                            //保存下className
                            selectedClassName = item.getBean().name;
                            // If the loaded list had no entry matching the current class,
                            // selectedItem is still null here and there is nothing to clear.
                            if (selectedItem != null) {
                                selectedItem.setSelected(false);
                            }
                            selectedItem = item;
                            item.setSelected(true);
                            notifyDataSetChanged();
                        }
                    }
                });
                BabyClassSelHolder holder = (BabyClassSelHolder) h;
                BabyClassBean babyClassBean = item.getBean();
                holder.titleView.setText(babyClassBean.name);
                holder.titleView.setTextColor(getColor(R.color._030303));
                // The check box only shows the item's flag; the click listener on the whole row is
                // what changes it.
                holder.checkBox.setChecked(item.isSelected());
            }
        };
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.babymgmt_manage_change_class);
    }

    @Override
    protected View.OnClickListener createRightButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareTransfer();
                // With no pick, or with the original class picked again, there is nothing to
                // transfer, so the screen closes without a request. If no row was tapped,
                // selectedClassName is null, no result is set, and the caller gets the default
                // cancelled result.
                if (selectedClassId == null
                    || selectedClassId.equals(getIntent().getStringExtra("classid"))) {
                    finishWithResult();
                    return;
                }

                RequestParams p = new RequestParams();
                p.setActivityShowLoading(null, true);
                // classid carries the target class and oldClassid the class the baby is leaving;
                // babyid falls back to 0 when the extra is missing.
                p.addParam("classid", selectedClassId);
                p.addParamValue("kid", getIntent().getStringExtra("kindergartenid"));
                p.addParamValue("babyid", getIntent().getIntExtra("babymgmt_baby_id", 0));
                p.addParamValue("oldClassid", getIntent().getStringExtra("classid"));

                // The screen finishes only after the server confirms the transfer. On failure or a
                // refusal it stays open.
                HttpClient.getInstance().request(R.string.teacher_baby_transClass, p, new HttpCallback2() {
                    @Override
                    public void onSuccess(int code, String response) {
                        // An HTTP success is not enough: the parsed body must also pass
                        // BasisBeanChecks.isSuccess before the screen closes.
                        if (BasisBeanChecks.isSuccess(GsonUtil.fromJson(response, BasisBean.class))) {
                            finishWithResult();
                        }
                    }

                    @Override
                    public void onFailure(int code, Throwable error) {

                    }
                });
            }
        };
    }

    private void prepareTransfer() {
    }

    private void finishWithResult() {
        ToastUtils.showToastRes(BabyClassSelActivity.this, R.string.babymgmt_change_class_ok);
        // Posting ChangeEvent type 2 lets open screens such as BabyInfoActivity reload; that
        // screen ignores only type 1 events.
        EventBus.post(new ChangeEvent(2));
        if (selectedClassName != null) {    //若转课成功,把所选班级的名字和ID回传到上个Activity
            setResult(Activity.RESULT_OK, new Intent()
                    .putExtra(INTENT_SEL_CLASS_NAME, selectedClassName)
                    .putExtra("classid", selectedClassId));
        }
        finish();
    }

    @Override
    protected void processBiz() {
        super.processBiz();
        showLoading();
        RequestParams p = new RequestParams();
        p.setActivityShowLoading(null, true);
        // The list request sends the baby's current class, kindergarten and baby ids from the
        // intent, and the response is parsed as BabyClassListBean.
        p.addParamValue("classid", getIntent().getStringExtra("classid"));
        p.addParamValue("kid", getIntent().getStringExtra("kindergartenid"));
        p.addParamValue("babyid", getIntent().getIntExtra("babymgmt_baby_id", 0));
        HttpClient.getInstance().request(R.string.teacher_baby_listClasses, p, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String response) {
                hideLoading();
                BabyClassListBean listBean = GsonUtil.fromJson(response, BabyClassListBean.class);
                // A null parse result or an empty classes list shows the empty message instead of
                // the list.
                if (listBean == null || ListUtil.isEmpty(listBean.classes)) {
                    showEmpty(getString(R.string.babymgmt_manage_class_empty));
                } else {
                    showContentView();
                    ArrayList<MultiSelectBean<BabyClassBean>> items = wrapItems(listBean.classes);
                    for (MultiSelectBean<BabyClassBean> item : items) {
                        BabyClassBean bean = item.getBean();
                        String classId = getIntent().getStringExtra("classid");
                        // classid goes through String.valueOf so it can be compared with the
                        // intent's string extra. The matching entry starts checked and becomes
                        // selectedItem, so the first tap on another row can uncheck it.
                        if (String.valueOf(bean.classid).equals(classId)) {
                            item.setSelected(true);
                            selectedItem = item;
                            selectedClassId = classId;
                        }
                    }
                    adapter.setData(items);
                }
            }

            @Override
            public void onFailure(int code, Throwable error) {
                // Retry runs processBiz again, which repeats the whole load, including
                // super.processBiz and the loading view.
                showRetry(new CusRelativeLayout.RetryListener() {
                    @Override
                    public void onRetry() {
                        processBiz();
                    }
                });
            }
        });
    }

    public static class BabyClassSelHolder extends BaseViewHolder {
        TextView titleView;
        CheckBox checkBox;

        public BabyClassSelHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tvTitle);
            checkBox = (CheckBox) view.findViewById(R.id.check_btn);
        }
    }
}
