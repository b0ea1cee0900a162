/*
 * Handles the class picker for a web notice page. The page calls chooseClasses with a JSON array
 * of the classes already chosen and the name of a JS callback. That opens PublishMultiClassSelect
 * with the class list and kid taken from this activity's own intent. When the picker returns
 * RESULT_OK, the chosen classes go back to the page as JSON through the same callback name.
 */
package com.ralvodor.module.notice;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.NoticeParamBean;
import com.ralvodor.teacher.activity.PublishMultiClassSelect;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SendNoticeActivity extends WebviewAct {

    private ArrayList<CheckinClassBean> mClassBeanList;
    private String mkid;

    @Override
    protected void processBiz() {
        super.processBiz();
        getIntentData();
    }

    private void getIntentData() {
        // These extras are only passed on to the picker and are not used here.
        mkid = getIntent().getStringExtra("kid");
        mClassBeanList = (ArrayList<CheckinClassBean>) getIntent().getSerializableExtra("CheckinClassBeans");
    }

    /*
    * 选择班级
    * */
    @JavascriptInterface
    public void chooseClasses(String argument, String callback) {
        // The anonymous TypeToken subclass keeps the generic list type, so Gson can build
        // NoticeParamBean.Notice elements.
        Type type = new TypeToken<List<NoticeParamBean.Notice>>() {
        }.getType();
        List<NoticeParamBean.Notice> argumentClassList = (List<NoticeParamBean.Notice>) GsonUtil.fromJson(argument, type);
        Intent intent = new Intent(this, PublishMultiClassSelect.class);
        // A null or empty argument list leaves out the selectedClasses extra completely.
        if (!ClickUtil.isEmpty(argumentClassList)) {
            intent.putExtra("selectedClasses", (ArrayList<NoticeParamBean.Notice>) argumentClassList);//选中的班级
        }
        // The callback name travels through the picker and comes back in the result data, so no
        // field needs to hold it.
        intent.putExtra("WEB_CALLBACK", callback);//回调
        intent.putExtra("CheckinClassBeans", mClassBeanList);//班级列表
        intent.putExtra("classSelectType", 2);
        intent.putExtra("CheckinKid", mkid);
        intent.putExtra("autoFix", false);
        // Request code 1000 is matched in onActivityResult.
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            String callback = data.getStringExtra("WEB_CALLBACK");
            ArrayList<NoticeParamBean.Notice> classList = (ArrayList<NoticeParamBean.Notice>) data.getSerializableExtra("allClasses");
            // The page gets an empty string when no classes come back, and a JSON array when some
            // do.
            String classes = "";
            if (!ClickUtil.isEmpty(classList)) {
                classes = GsonUtil.toJson(classList);
            }
            mWebViewPresenter.invokeJsCallbackWithFlag(true, classes, callback);
        }
    }
}
