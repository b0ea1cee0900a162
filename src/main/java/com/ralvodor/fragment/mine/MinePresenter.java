/*
 * Loads and holds the mine page's data and handles its navigation. Construction reads the target
 * member id and at once calls loadData, which fetches member info and, for a logged-in account,
 * the first course page through MineModel. Member info is parsed into memberInfo and pushed to the
 * view through showUserInfo; the first course page also supplies applyUrl. The open methods launch
 * screens or show toasts, and some depend on that loaded state: user settings needs memberInfo and
 * course apply needs applyUrl.
 */
package com.ralvodor.fragment.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.prefs.PrefsHelper;
import com.ralvodor.bean.CourseInfo;
import com.ralvodor.helper.CustomerServiceManager;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.beiliao_point.activity.BeiliaoPointActivity;
import com.ralvodor.module.discovery.activity.DiscoveryActivity;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.parseBean.MemberInfoRankParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.base.SimpleRequestCallback;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.UserSettingAct;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MinePresenter implements MineContract.Presenter {


    Context context;
    MineContract.View2 view;
    MineContract.Model model;

    /**
     * Next course page to request: loadFirstPage sets it to 1, its success sets it to 2, and each
     * successful loadNextPage increases it by one.
     */
    private int page;
    private final int pageSize = 10;
    private String targetId;
    /**
     * Apply link from the first course page; it stays null until that request succeeds.
     */
    private String applyUrl;

    /**
     * Created on the first successful member info response and reused afterwards, with only its
     * data replaced.
     */
    private MemberInfoParseBean memberInfo = null;

    public MinePresenter(Context context, MineContract.View2 view) {
        this.context = context;
        this.view = view;
        this.model = new MineModel();

        initArgs();
    }


    private void initArgs() {
        // The target id comes from the hosting Activity's intent; a non-Activity context or an
        // empty extra gives "0".
        if(context instanceof Activity){
            targetId = ((Activity) context).getIntent().getStringExtra("mTargetId");
        }

        if(TextUtils.isEmpty(targetId)){
            targetId = "0";
        }
        // Loading starts here, so each new presenter issues its requests without waiting for
        // refreshData.
        loadData();
    }

    @Override
    public void openUserSetting() {
        Context temp = this.context;
        if (temp instanceof Activity) {
            // Clicks that come before member info has loaded do nothing; the loaded bean is passed
            // to the settings screen, which is started for a result with request code 9001.
            if (memberInfo != null && memberInfo.data != null) {
                Intent intent = new Intent(context, UserSettingAct.class);
                intent.putExtra("infoBean", memberInfo);
                ActivityLauncher.startActivityForResult((Activity) context, intent, 9001);
                EventTracker.getInstance().trackMeClick(context, 1);
            }
        }
    }

    @Override
    public void openDiscovery() {
        Context temp = context;
        DiscoveryActivity.start(temp);
        EventTracker.onEvent(temp, R.string.envent_entrance_mine_find);
    }

    @Override
    public void openBeiliaoPoint() {
        Context temp = context;
        // Only a stored CERTIFIED_TEACHER value above 0 opens the points page; a missing value
        // reads as 0 and shows the no-permission toast.
        int certified = PrefsHelper.getInt("CERTIFIED_TEACHER", 0);
        if (certified > 0) {
            Intent intent = new Intent(temp, BeiliaoPointActivity.class);
            ActivityLauncher.startActivity(temp, intent);
            EventTracker.onEvent(temp, R.string.event_entrance_mine_integral);
        } else {
            ToastUtils.showCenterToastRes(temp, R.string.beiliao_point_no_permission);
        }
    }

    @Override
    public void openCustomerService() {
        CustomerServiceManager manager = CustomerServiceManager.getInstance();
        manager.openCustomerService(context,manager.getCustomerImid());
    }

    @Override
    public void openHelpCenter() {
        Context temp = context;
        Intent intent = new Intent(temp, WebviewAct.class);
        // The help URL is read by ConfigUtil under userhome_help_center; the extras send isApp=1
        // as a web view parameter, mark the URL as not encoded and keep the bar shown.
        String url = ConfigUtil.getMetaString(temp, "userhome_help_center");
        HashMap<String, String> params = new HashMap<>();
        params.put("isApp", "1");
        intent.putExtra("WebViewParm", params);
        intent.putExtra("weburl", url);
        intent.putExtra("encoded", false);
        intent.putExtra("hideBar", false);
        ActivityLauncher.startActivity(temp, intent);
        UmengUtils.onEvent(temp, temp.getString(R.string.event_1));
        UmengUtils.onEvent(temp, temp.getString(R.string.event_help_center));
        UmengUtils.trackEventSafely(temp, temp.getString(R.string.event_click_helpcenter));
    }

    private void loadFirstPage(){
        // Resets paging so a reload always starts from page 1.
        page = 1;
        model.requestCourses(page,pageSize,new SimpleRequestCallback<Object[]>(){
            @Override
            public void onSuccess(Object[] objects) {
                // A result needs both slots; on success page becomes 2 so that loadNextPage
                // continues with page 2.
                if(objects != null && objects.length > 1){
                    page = 2;

                    if(objects[0] != null && objects[0] instanceof String){
                        applyUrl = (String) objects[0];
                    }

                    List<CourseInfo> data = (List<CourseInfo>)objects[1];
                    int size = data == null?0:data.size();
                    // The flag says more pages may exist: 10 items against a pageSize of 10 give
                    // true, and 7 items give false.
                    view.showCourses((List<CourseInfo>)objects[1], size >= pageSize);
                }
            }

            @Override
            public void onError(int errorNo, String error) {
                view.showCourses(null,false);
            }
        });
    }

    private void loadNextPage(){
        // Requests the current page and advances only on success, so after the first page this
        // asks for page 2 and then moves page to 3; a failure keeps page unchanged for a retry.
        model.requestCourses(page, pageSize, new SimpleRequestCallback<Object[]>(){
            @Override
            public void onSuccess(Object[] objects) {
                if(objects != null && objects.length > 1){
                    List<CourseInfo> data = (List<CourseInfo>)objects[1];
                    page++;
                    int size = data == null?0:data.size();
                    view.appendCourses((List<CourseInfo>)objects[1], size >= pageSize);
                }
            }

            @Override
            public void onError(int errorNo, String error) {
                view.appendCourses(null,false);
            }
        });
    }

    @Override
    public void refreshMemberInfo() {
        loadMemberInfo(targetId);
    }


    @Override
    public void loadMemberInfoIfNeeded() {
        // Skips the request once any member info response has succeeded.
        if (memberInfo == null) {
            loadMemberInfo(targetId);
        }
    }

    @Override
    public void loadData() {
        // A logged-in account (state > 0) also loads the first course page, which brings the
        // course apply link.
        refreshMemberInfo();
        if (LoginStateHelper.getAccountState() > 0) {
            loadFirstPage();
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void openCourseApply() {
        // applyUrl is filled only by a successful first course page, so before that, or while
        // logged out, the user gets the empty-link toast.
        if(TextUtils.isEmpty(applyUrl)){
            ToastUtils.showToastRes(context,R.string.mine_course_apply_for_empty);
        }else{
            ProtocolRouter.createIntent(context,applyUrl);
        }
    }


    private void loadMemberInfo(String target) {
        model.requestMemberInfo(target, new HttpCallback2() {
            @Override
            public void onSuccess(int i, String s) {
                // The body is parsed twice: first as BaseBean to check success, then as JSON to
                // read its fields.
                BaseBean parseBean = GsonUtil.fromJson(s, BaseBean.class);
                if (parseBean != null && parseBean.isSuccess()) {
                    try {
                        JSONObject object = new JSONObject(s);
                        MemberInfoRankParseBean rank = GsonUtil.fromJson(object.optString("rank"), MemberInfoRankParseBean.class);
                        // reward defaults to "0" when the response has no reward key.
                        String reward = object.optString("reward", "0");
                        String freecall = object.optString("freecall", "0");

                        if (memberInfo == null) {
                            memberInfo = new MemberInfoParseBean();
                        }
                        // getString throws when userInfo is missing; the catch below then only
                        // prints the trace, and the view keeps its old values.
                        memberInfo.data = GsonUtil.fromJson(object.getString("userInfo"), MemberInfoParseBean.Data.class);
                        showMemberInfo(memberInfo, reward);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showMemberInfo(MemberInfoParseBean tempInfo, String rewardNum) {
        if(tempInfo == null || tempInfo.data == null){
            return;
        }

        // Province and city are written synchronously to preferences before the view is updated.
        PrefsHelper.putIntSync("province", tempInfo.data.province);
        PrefsHelper.putIntSync("city", tempInfo.data.city);

        view.showUserInfo(tempInfo.data.name,tempInfo.data.photo,rewardNum);
    }
}
