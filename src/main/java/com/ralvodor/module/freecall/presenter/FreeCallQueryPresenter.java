/*
 * Runs the free-call contact screen. query loads the data, and onQueryResult either fills the view
 * and stores the returned number as a contact, or, on the named error codes, opens the lucky web
 * page or the update view. The other methods open related screens and pages and log an analytics
 * event. Most of them cast the attached view to Context, so the view must be a Context and must
 * already be attached, which also creates the request.
 */
package com.ralvodor.module.freecall.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.bean.FreeCallQueryBean;
import com.ralvodor.module.beiliao_point.activity.BeiliaoPointActivity;
import com.ralvodor.module.freecall.activity.FreeCallHistoryActivity;
import com.ralvodor.module.freecall.activity.FreeCallPhoneContactActivity;
import com.ralvodor.module.freecall.view.FreeCallContactView;
import com.ralvodor.module.freecall.presenter.contract.FreeCallQueryContract;
import com.ralvodor.module.freecall.request.FreeCallQueryRequest;
import com.ralvodor.mvp_base.BasePresenter;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.ContactNameUtils;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.UmengUtils;

import app.prefs.PrefsHelper;

import java.util.HashMap;

public class FreeCallQueryPresenter extends BasePresenter<FreeCallContactView> implements FreeCallQueryContract {

    private FreeCallQueryRequest request;
    private final int luckyErrorCode=6004;
    private final int updateErrorCode=6007;


    @Override
    public void attachView(FreeCallContactView freeCallQueryView) {
        super.attachView(freeCallQueryView);
        request=new FreeCallQueryRequest(this);
    }

    public void query(Activity activity,boolean showDialog){
        request.query(activity,showDialog);
    }



    // Stores the number as a contact named freecall_beiliao unless it already carries that name.
    public void saveMobile(String mobile){

        // Empty or null numbers are ignored, and so is a detached view, because the view supplies
        // the Context.
        if (TextUtils.isEmpty(mobile) || view==null){
            return;
        }

        Context context= (Context) view;

        try {
            String name= ContactNameUtils.getContactName(context,mobile);
            if (name==null){

                ContactNameUtils.saveContact(context,context.getString(R.string.freecall_beiliao),mobile);

            }else {
                // A contact saved under another name is written again under freecall_beiliao; if
                // it already has that name, nothing is written.
                if (!name.equals(context.getString(R.string.freecall_beiliao))){
                    ContactNameUtils.saveContact(context,context.getString(R.string.freecall_beiliao),mobile);
                }
            }

        } catch (Exception e) {
            // Any failure in the lookup or save is printed and swallowed, so it never interrupts
            // onQueryResult.
            e.printStackTrace();
        }
    }

    public void openLuckyPage(Context context){

        // The page parameters come from stored preferences, with empty strings when unset, plus
        // the SERVER_API3 meta value and the app version, and fixed clientid and platform values.
        String freecall_lucky_url = context.getString(R.string.freecall_lucky_url);
        HashMap<String, String> webViewParm = new HashMap<>();
        webViewParm.put("accesstoken", PrefsHelper.getString("accesstoken", ""));
        webViewParm.put("openid", PrefsHelper.getString("openid", ""));

        String host = ConfigUtil.getMetaString(context, "SERVER_API3");
        String version = ConfigUtil.getVersionName(context);
        webViewParm.put("version", version);
        webViewParm.put("clientid", "1");
        webViewParm.put("host", host);
        webViewParm.put("platform", "2");
        // Only the key names are logged, not their values.
        AppLogger.logInfo("webViewParm:" + webViewParm.keySet());

        PublicUtils.openWebView(context,freecall_lucky_url,false,false,webViewParm,false,false);
        // After the page opens and the event is logged, the calling screen is finished, so context
        // must be an Activity.
        UmengUtils.onEvent(context,context.getString(R.string.event_freecall_enter_lucky));
        ((Activity)context).finish();

    }






    @Override
    public void onQueryResult(FreeCallQueryBean bean) {

        if (bean==null || view==null){
            return;
        }

        // errcode 0 fills the contact lists, then the remaining time, then saves the number.
        // luckyErrorCode opens the lucky page and closes this screen. updateErrorCode switches to
        // the update view, and any other code shows errmsg.
        switch (bean.errcode){
            case 0:
                view.setContactList(bean.teachers,bean.parents);
                view.setRemainTimes(bean.remaining_time);
                saveMobile(bean.tel);
                break;
            case luckyErrorCode:
                openLuckyPage((Context) view);
                break;
            case updateErrorCode:
                view.setUpdateView();
                break;
            default:
                view.showToast(bean.errmsg);
        }


    }

    @Override
    public void onQueryFailed() {
        if (view!=null){
            // Uses the network-unavailable string from the wallet module's R, not the teacher R
            // imported above.
            view.showToast(com.ralvodor.wallet.R.string.network_unavailable);
        }
    }



    public void openPhoneContacts() {


        // Expects an attached view, which serves as the Context for the launch and for the event.
        Context context= (Context) view;
        ActivityLauncher.startActivity(context,new Intent(context, FreeCallPhoneContactActivity.class));
        UmengUtils.onEvent(context,context.getString(R.string.event_freecall_enter_phone_contact));

    }

    public void openHistory(){
        Context context= (Context) view;
        ActivityLauncher.startActivity(context,new Intent(context, FreeCallHistoryActivity.class));
        UmengUtils.onEvent(context,context.getString(R.string.event_freecall_enter_history));
    }

    public void openAbout(){
        Context context= (Context) view;
        // The page address is the freecall_about_url meta value read by ConfigUtil; no extra
        // parameters are passed.
        String url= ConfigUtil.getMetaString(context,"freecall_about_url");
        PublicUtils.openWebView(context,url,false,false,null,false,false);
        UmengUtils.onEvent(context,context.getString(R.string.event_freecall_enter_about));
    }

    public void openUpdate() {
        Context context= (Context) view;
        String url= ConfigUtil.getMetaString(context,"freecall_update_url");
        PublicUtils.openWebView(context,url,false,false,null,false,false);
    }

    public void openGiftExchange(){
        Context context= (Context) view;
        Intent intent=new Intent(context,BeiliaoPointActivity.class);
        // The launch is marked with the extra from=freecall, and the event is tracked together
        // with the open id.
        intent.putExtra("from","freecall");
        ActivityLauncher.startActivity(context,intent);
        UmengUtils.trackEventWithOpenId(context,context.getString(R.string.event_mybeimiao_gift_exchange_form_freecall));
    }
}
