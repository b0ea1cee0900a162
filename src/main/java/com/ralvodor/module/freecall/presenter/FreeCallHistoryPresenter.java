/*
 * Presents the free-call history screen: queryHistory and deleteRecord forward to a
 * FreeCallHistoryRequest, and its callback answers through the contract methods. Those methods
 * turn each reply into a list update, a delete confirmation or a toast on the attached view.
 * attachView must run before any request method, since that is where the request is created.
 */
package com.ralvodor.module.freecall.presenter;

import android.app.Activity;

import com.ralvodor.bean.FreeCallHistoryBean;
import com.ralvodor.module.freecall.view.FreeCallHistoryView;
import com.ralvodor.module.freecall.presenter.contract.FreeCallHistoryContract;
import com.ralvodor.module.freecall.request.FreeCallHistoryRequest;
import com.ralvodor.mvp_base.BasePresenter;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.wallet.R;

public class FreeCallHistoryPresenter  extends BasePresenter<FreeCallHistoryView> implements FreeCallHistoryContract {

    private FreeCallHistoryRequest request;
    @Override
    public void attachView(FreeCallHistoryView freeCallHistoryView) {
        super.attachView(freeCallHistoryView);
        // A new request is bound to this presenter on every attach, so its replies come back to
        // this instance.
        request=new FreeCallHistoryRequest(this);
    }

    public void queryHistory(Activity activity,int from,int size,boolean showDialog){
        request.queryRecords(activity,from,size,showDialog);
    }


    public void deleteRecord(Activity activity,String mobile){
        request.delete(activity,mobile);
    }


    @Override
    public void onHistoryResult(FreeCallHistoryBean bean) {
        // Replies that arrive after the view is detached, or whose bean is null, are dropped.
        if (bean==null || view==null){
            return;
        }

        // errcode 0 means success; any other code shows the server's errmsg as a toast.
        if (bean.errcode==0){
            view.setHistoryListData(bean);
        }else {
            view.showToast(bean.errmsg);
        }
    }

    @Override
    public void onHistoryFailed() {
        if (view!=null){
            view.showToast(R.string.network_unavailable);
        }
    }

    @Override
    public void onDeleteResult(BaseBean bean) {

        if (bean==null || view==null){
            return;
        }

        if (bean.errcode==0){
            view.onDeleteItemSucess();
        }else {
            view.showToast("删除失败");
        }
    }

    @Override
    public void onDeleteFailed() {
        if (view!=null){
            view.showToast(R.string.network_unavailable);
        }
    }
}
