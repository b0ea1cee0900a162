/*
 * Drives one free call. requestCall and hangUp send requests through a FreeCallRequest, and its
 * callback reports back through the four contract methods, which map each outcome to a view
 * method. The three code fields name the non-zero errcode values that get their own view handling.
 * The request exists only after attachView.
 */
package com.ralvodor.module.freecall.presenter;

import com.ralvodor.bean.FreeCallBean;
import com.ralvodor.module.freecall.view.FreeCallView;
import com.ralvodor.module.freecall.presenter.contract.FreeCallContract;
import com.ralvodor.module.freecall.request.FreeCallRequest;
import com.ralvodor.mvp_base.BasePresenter;
import com.ralvodor.parseBean.base.BaseBean;

public class FreeCallPresenter extends BasePresenter<FreeCallView> implements FreeCallContract {
    private FreeCallRequest request;
    private final int outOfCallCode=6001;
    private final int failCode=6002;
    private final int updateCode=6007;
    @Override
    public void attachView(FreeCallView freeCallView) {
        super.attachView(freeCallView);
        request=new FreeCallRequest(this);
    }


    /**
     * FreeCallRequest leaves out a calledOpenid of -1 and a null mobile or name, so callers pass
     * those values for fields they don't have.
     */
    public void requestCall(int calledOpenid, String mobile,String name){

        request.requestCall(calledOpenid,mobile,name);
    }

    public void hangUp(String callSid){
        request.hangUp(callSid);
    }



    @Override
    public void onCallResult(FreeCallBean bean) {
       if (bean==null || view==null){
           return;
       }

        // For example, errcode 6001 matches outOfCallCode and calls onOutOfFreeCall with errmsg;
        // codes not listed fall through to showErrorMessage.
        switch (bean.errcode){
            case 0:
                view.onRequestFreeCallSucess(bean.call_sid);
                break;
            case outOfCallCode:
                view.onOutOfFreeCall(bean.errmsg);
                break;
            case failCode:
                view.onFreeCallFail();
                break;
            case updateCode:
                view.onNeedUpdate(bean.errmsg);
                break;
            default:
                view.showErrorMessage(bean.errmsg);

        }
       // The cancel button is enabled again after every reply that gets this far, whichever branch
       // ran.
       view.setCancelButtonCliable(true);
    }

    @Override
    public void onCallFailed() {
        if (view!=null){
            view.setCancelButtonCliable(true);
        }
    }


    @Override
    public void onCancelResult(BaseBean bean) {
       // Any reply counts as a successful cancel; the bean's errcode is not read.
       if (view!=null){
           view.onCancelFreeCallSucess();
       }
    }

    @Override
    public void onCancelFailed() {
        if (view!=null){
            view.onCancelFreeCallFail();
        }
    }
}
