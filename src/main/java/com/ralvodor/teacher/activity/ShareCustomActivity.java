/*
 * Lists the teacher's classes that can receive a share and posts the text and image from the
 * intent's SHARE_PARAMS map to a chosen class. processBiz uses the class list cached in
 * AppState.checkinClasses, or first fetches and caches it when the cache is empty.
 * loadShareableClasses then filters that list into the adapter. Tapping a row opens a confirm
 * dialog whose listener holds the tapped class id, and confirming sends the share through
 * shareToClass and sendShare. With exactly one shareable class the share is sent at once without
 * the dialog, and ShareCallback closes the screen when the server reports success.
 */
package com.ralvodor.teacher.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.helper.AppState;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpClient;
import com.ralvodor.parseBean.KindergartenParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.EventTracker;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.view.dialog.DialogBtnClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareCustomActivity extends FrameBaseActivity {
    private TextView naviLeftCancel;
    private TextView titleCenterText;
    private ListView listView;
    private HttpCallback shareCallback = new ShareCallback();
    private TextView tipText;
    /**
     * Created on the first row tap and reused afterwards; only its content text and the listener's
     * class id change per tap.
     */
    private DialogConfirmBean confirmDialog;
    private ClassSelectDialogListener dialogListener;
    /**
     * Stays null until loadShareableClasses runs, which happens only once a class list is
     * available.
     */
    private ArrayList<CheckinClassBean> shareableClasses;

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_left_cancel: {
                finish();
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_share_custom);
    }

    @Override
    protected void findViewById() {
        naviLeftCancel = (TextView) findViewById(R.id.navi_left_cancel);
        titleCenterText = (TextView) findViewById(R.id.title_bar_center_text);

        tipText = (TextView) findViewById(R.id.text_tip);
        listView = (ListView) findViewById(R.id.list);
    }

    @Override
    protected void setListener() {
        naviLeftCancel.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private AlertDialog alertDialog;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows come from ClassShareAdapter.getItem, which returns CheckinClassBean entries
                // of shareableClasses, so the cast matches.
                CheckinClassBean bean = (CheckinClassBean) parent.getItemAtPosition(position);
                if (bean != null) {
                    if (confirmDialog == null) {
                        confirmDialog = new DialogConfirmBean();
                        dialogListener = new ClassSelectDialogListener();
                        confirmDialog.mOnClickBtn = dialogListener;
                    }
                    // The dialog and listener are shared across taps, so the class id must be
                    // updated before showing; otherwise confirming would send to the previously
                    // tapped class.
                    confirmDialog.mContent = getString(R.string.share_confirm_sendto, bean.classname);
                    dialogListener.classId = bean.classid;
                    showDialogConfirm(confirmDialog);
                }
                AppLogger.logWarn("bean=" + bean);
            }
        });
    }

    @Override
    protected void processBiz() {
        naviLeftCancel.setVisibility(View.VISIBLE);
        tipText.setText(R.string.multitype_shareclass_tip);
        titleCenterText.setText(R.string.shareto_class);

        // A non-empty cache skips the network. A null or empty cache triggers a fetch whose reply
        // fills AppState before the list is built; a failed fetch leaves the list unset and the
        // screen empty.
        if(AppState.checkinClasses == null || AppState.checkinClasses.isEmpty()) {
            RequestParams entity = new RequestParams();
            entity.setAllowDnspod(false);
            HttpClient.getInstance().request(R.string.teacher_checkin_v2_list, entity, new HttpCallback2() {
                @Override
                public void onSuccess(int id, String responseString) {
                    if (!TextUtils.isEmpty(responseString)) {
                        KindergartenParseBean kpBean = GsonUtil.fromJson(responseString, KindergartenParseBean.class);
                        // A bean that does not parse is ignored, so saveClassesFromBean
                        // never receives null.
                        if (kpBean != null && kpBean.errcode == 0) {
                            saveClassesFromBean(kpBean);
                            loadShareableClasses();
                        }
                    }
                }

                @Override
                public void onFailure(int id, Throwable error) {
                    // Do nothing
                }
            });
        } else {
            loadShareableClasses();
        }
    }

    /**
     * Rebuilds the shared cache in place: an existing list is cleared rather than replaced, so
     * other holders of it see the new contents. Every class of every kindergarten is flattened
     * into it, skipping graduated classes. For example, two kindergartens with 3 and 2 classes,
     * one of them graduated, yield 4 entries.
     */
    private void saveClassesFromBean(KindergartenParseBean bean) {
        if(AppState.checkinClasses==null) {
            AppState.checkinClasses = new ArrayList<CheckinClassBean>();
        }else {
            AppState.checkinClasses.clear();
        }
        int sz = bean.kindergartens.size();
        for (int i = 0; i < sz; i++) {
            KindergartenParseBean.Kindergarten kBean = bean.kindergartens.get(i);
            int ksz = kBean.classes.size();
            for (int j = 0; j < ksz; j++) {
                KindergartenParseBean.Class_ classBean = kBean.classes.get(j);
                CheckinClassBean checkinClass = new CheckinClassBean(kBean, classBean);
                if (!classBean.isGraduate()) {
                    AppState.checkinClasses.add(checkinClass);
                }
            }
        }
    }

    /**
     * Filters the cache by canShare into a fresh list. With exactly one match the share request
     * goes out immediately, and the adapter is still set, so that single row shows while the
     * request is pending.
     */
    private void loadShareableClasses() {
        if(AppState.checkinClasses!=null) {
            shareableClasses = new ArrayList<CheckinClassBean>();
            for(CheckinClassBean classBean: AppState.checkinClasses) {
                if(classBean.canShare()) {
                    shareableClasses.add(classBean);
                }
            }
        }
        if(shareableClasses != null) {
            if(shareableClasses.size() == 1) {
                CheckinClassBean bean = shareableClasses.get(0);
                if (bean != null) {
                    shareToClass(bean.classid);
                }
            }
            listView.setAdapter(new ClassShareAdapter(ShareCustomActivity.this, shareableClasses));
        }
        AppLogger.logWarn("classes.size()=" + (shareableClasses == null ? 0 : shareableClasses.size()));
    }

    /**
     * Sends nothing when the class id or the intent's SHARE_PARAMS map is null; only the log line
     * runs then. Text and image are looked up by key and passed on even when a key is absent.
     */
    private void shareToClass(String classids) {
        HashMap<String, String> params = (HashMap<String, String>) getIntent()
                .getSerializableExtra(AppConstants.SHARE_PARAMS);
            if (classids != null && params != null) {
                String text = params.get(AppConstants.SHARE_TEXT);
                String image = params.get(AppConstants.SHARE_IMAGE);
                sendShare(classids, image, text);
            }
            AppLogger.logWarn("classids=" + classids + "params=" + params);
    }

    /**
     * The share outcome arrives asynchronously in ShareCallback under the teacher_timeline_share
     * id.
     */
    private boolean sendShare(String classids, String image, String text) {
        RequestParams entity = new RequestParams();
        entity.addParam("classids", classids);
        entity.addParam("image", image);
        entity.addParam("text", text);
        HttpClient.getInstance().request(R.string.teacher_timeline_share, entity, shareCallback);
        return true;
    }

    private class ShareCallback extends HttpCallback2 {
        @Override
        public void onSuccess(int id, String response) {
            switch (id) {
                case R.string.teacher_timeline_share: {
                    BaseBean bean = GsonUtil.fromJson(response, BaseBean.class);
                    // An unparseable reply does nothing. A non-zero errcode shows the server
                    // message through HttpErrorHandler and keeps the screen open so another class
                    // can be picked.
                    if (bean != null) {
                        if (bean.errcode == 0) {
                            ToastUtils.showCenterToast(getBaseContext(), getString(R.string.share_success));
                            finish();
                        } else {
                            HttpErrorHandler.showErrorToast(getApplication(), bean.errcode, bean.errmsg);
                        }
                    }

                    break;
                }

                default:
                    break;
            }
        }
    }

    private class ClassShareAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<CheckinClassBean> classes;

        public ClassShareAdapter(Context context, ArrayList<CheckinClassBean> classes) {
            this.context = context;
            this.classes = classes;
        }

        @Override
        public int getCount() {
            return classes.size();
        }

        @Override
        public Object getItem(int position) {
            return classes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row positions serve as ids, so ids are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ClassItemHolder holder = null;
            if (view == null) {
                // Inflated without a parent, so the row's root layout parameters from the XML are
                // not applied against the ListView.
                view = LayoutInflater.from(context).inflate(R.layout.activity_share_class_item, null);
                holder = new ClassItemHolder();
                holder.classNameText = (TextView) view.findViewById(R.id.text);
                view.setTag(holder);
            }
            // The holder is read back from the tag for both new and recycled rows, so a recycled
            // row reuses its stored TextView.
            holder = (ClassItemHolder) view.getTag();

            CheckinClassBean bean = classes.get(position);
            if (bean != null) {
                holder.classNameText.setText(bean.classname);
            }

            return view;
        }

        private class ClassItemHolder {
            TextView classNameText;
        }
    }

    private class ClassSelectDialogListener extends DialogBtnClickListener {
        public String classId;

        @Override
        public void onItemClick3(View view, int btnPosition) {
            // Only button position 1 sends the share and records the tracking event; every other
            // position does nothing here.
            switch (btnPosition) {
                case 1: {
                    shareToClass(classId);
                    EventTracker.getInstance().trackHomepageDetailShare(ShareCustomActivity.this, 10);
                    break;
                }

                default:
                    break;
            }
        }
    }
}
