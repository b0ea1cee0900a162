/*
 * Shows a list of Parcelable items passed in through the intent, lets the user mark them, and
 * returns the marked ones as the activity result. processBiz wraps each incoming item in an
 * unselected MultiSelectBean and hands the list to the adapter that subclasses build in
 * createListPresenter. When the right button is tapped, the adapter's data is read back, the
 * selected wrappers are kept and unwrapped, and the activity finishes with RESULT_OK. Subclasses
 * supply the title and the adapter.
 */
package com.ralvodor.module.babymgmt.activity.multisel;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.ralvodor.adapter.BaseListAdapter;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.teacher.activity.base.FrameListActivity;
import com.ralvodor.util.ListUtil;
import com.ralvodor.wallet.R;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiSelectActivity<B extends Parcelable> extends FrameListActivity {

    public static final String INTENT_MULTI_BEAN = "intent_multi_bean";  // 要有序列化的bean
    public static final String INTENT_MULTI_SINGLE = "intent_multi_single";
    public static final String RESULT_SELECT = "result_select"; // 选择的数据
    /**
     * Gates the right button; while it is false, taps do nothing.
     */
    private boolean confirmEnabled = true;

    @Override
    protected BaseListAdapter<MultiSelectBean<B>, BaseViewHolder> createAdapter() {
        return createListPresenter();
    }

    @Override
    protected View.OnClickListener createRightButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmEnabled) {
                    returnSelection();
                }
            }
        };
    }

    /**
     * 返回选中内容
     */
    protected void returnSelection() {
        // Selection state is read from the adapter's wrappers, so it reflects whatever the adapter
        // toggled; the extra holds the unwrapped beans, or an empty list when nothing is selected.
        ArrayList list = getSelectedItems(adapter.getData());
        Intent it = new Intent();
        it.putExtra(RESULT_SELECT, list);
        setResult(Activity.RESULT_OK, it);
        finish();
    }

    @Override
    protected void onPullRefresh() {
    }

    @Override
    protected void onLoadMore() {
    }

    @Override
    protected void findViewById() {
        // Paging is switched off because the whole list arrives at once in the intent; the pull
        // refresh and load more handlers are empty.
        setPullRefreshEnabled(false);
        setLoadMoreEnabled(false);
        listView.setPullRefreshEnable(false);
        setTitleAndSubtitle(getString(R.string.cancel), "");
        // After the shared title setup, the title view is overwritten with the subclass title.
        showTitle(getTitleText());
        setRightButtonText(com.ralvodor.teacher.R.string.confirm);
    }

    private void showTitle(String title) {
        rootLayout.titleTextView.setText(title);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processBiz() {
        // A missing or empty extra gives an empty list, because wrapItems returns an empty list
        // for it.
        adapter.setData(wrapItems(getIntent().<B>getParcelableArrayListExtra(INTENT_MULTI_BEAN)));
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 获取选中列表
     */
    protected ArrayList getSelectedItems(List<MultiSelectBean<B>> data) {
        ArrayList result = new ArrayList();
        if (!ListUtil.isEmpty(data)) {
            for (MultiSelectBean item : data) {
                if (item.isSelected()) {
                    result.add(item);
                }
            }
            // Only the selected wrappers reach unwrapBeans, so for three items with the second
            // selected, the result holds just the second bean.
            result = unwrapBeans(result);
        }
        return result;
    }

    protected ArrayList<MultiSelectBean<B>> wrapItems(ArrayList<B> data) {
        ArrayList<MultiSelectBean<B>> result = new ArrayList();
        if (!ListUtil.isEmpty(data)) {
            for (B item : data) {
                result.add(new MultiSelectBean<B>(item, false));
            }
        }

        return result;
    }

    protected ArrayList<Parcelable> unwrapBeans(ArrayList<MultiSelectBean<B>> data) {
        ArrayList<Parcelable> result = new ArrayList();
        if (!ListUtil.isEmpty(data)) {
            for (MultiSelectBean item : data) {
                result.add((Parcelable) item.getBean());
            }
        }
        return result;
    }

    /**
     * 获取标题
     */
    protected abstract String getTitleText();

    protected abstract BaseListAdapter<MultiSelectBean<B>, BaseViewHolder> createListPresenter();
}
