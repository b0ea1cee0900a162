/*
 * Lists the classes of one kindergarten as checkable rows and returns or forwards the chosen set
 * in one of three modes picked by the classSelectType extra. processBiz reads the extras, keeps
 * only classes whose kindergarten id equals the CheckinKid extra, builds the row beans and fills
 * the views bound earlier in findViewById. Mode 0 joins the selected ids into comma strings, saves
 * them to preferences and opens a bottom menu whose choice starts the publish flow. Mode 1 hands
 * the row beans back to the caller, and mode 2 returns selected and all classes as notice lists.
 * The activity registers with EventBus in processBiz and unregisters in onDestroy; an ExitEvent or
 * CloseEditEvent finishes it.
 */
package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.bean.AddTeacherBean;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.MultiCheckboxBean;
import com.ralvodor.bean.NoticeParamBean;
import com.ralvodor.bean.PublishDongtaiDetail;
import com.ralvodor.event.ExitEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.CloseEditEvent;
import com.ralvodor.helper.AppState;
import com.ralvodor.mediathum.SelectedImages;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.MultiCheckboxAdapter;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.PublishNavigator;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.dialog.BottomMenuDialog;

import app.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布动态的多班级选择界面
 */
public class PublishMultiClassSelect extends FrameBaseActivity {

    /**
     * Taken from the PublishDetailbean extra in modes 0 and 2 and replaced when a started screen
     * returns 999 with data, so going back passes on the latest edits.
     */
    private PublishDongtaiDetail publishDetail;// 发布动态实体
    private String publishType;// 发布类型：动态，公告，通知。
    private BottomMenuDialog publishDialog;// 选择发布类型的dialog
    private Intent publishIntent;// 当前发布使用的intent

    // ***************************** data *****************************
    private MultiCheckboxAdapter classAdapter;

    /**
     * Comes from the CheckinClassBeans extra, or from AppState.checkinClasses when autoFix is on
     * and the extra is null or empty.
     */
    private List<CheckinClassBean> checkinClassBeans;
    /**
     * Read only in mode 2, where it decides which rows start out checked.
     */
    private List<NoticeParamBean.Notice> selectedNotices;// 已经选择了的班级

    /**
     * The same list is given to the adapter, so toggling a row changes these beans in place; its
     * size is compared with the selected count to drive the select-all box.
     */
    private ArrayList<MultiCheckboxBean> multiCheckboxBeans;

    private boolean autoFix = true;// 当班级为空时，从内存里面至少拉一次列表
    /**
     * Passed back unchanged in the mode 2 result.
     */
    private String webCallback;

    /**
     * Set from the first listed class, or from the first entry of checkinClassBeans when no class
     * matches CheckinKid.
     */
    private String kindergartenId = "";
    private String kindergartenName = "";

    // 最终添加到已选择班级的集合，只返回选择的班级的classId
    private String checkinIds = "";
    /**
     * Comma-joined values without a trailing comma, rebuilt from the checked rows by
     * collectSelectedIds before each mode 0 commit.
     */
    private String classIds = "";
    private String classNames = "";
    private String checkinKid = "";

    // ****************************** view ******************************
    private CusRelativeLayout cusLayout;// 自定义3部分标题栏
    private View naviLeftView;
    private TextView titleText;// 主标题
    private Button nextButton;// 下一步

    private ListView classListView;// 班级列表

    private View selectAllLayout;// 所有班级的选择框+文案 的外层容器，只有当班级列表有数据的时候才现实
    private View containerView;
    private CheckBox selectAllCheckBox;// 选择所有班级
    private TextView selectAllText;// “选择所有班级”文案

    private int classSelectType = 0; // 班级选择模式 0发布 1手动输入手机号 2流程配置班级选择
    // 班级选择类型 ：手动输入手机号早的时候使用。从AddTeacherByPhone那里传过来的
    private int position = -1;
    private String defaultKid = ""; // checkinKid 为空时使用的默认园所id

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.lin_class_select:
                // Clears every row when all are already checked, otherwise checks all; with 5 rows
                // and 3 checked, all 5 become checked.
                if (classAdapter.getSelectedBeans().size() == multiCheckboxBeans.size()) {
                    classAdapter.selectAll(false);
                } else {
                    classAdapter.selectAll(true);
                }
                classAdapter.notifyDataSetChanged();
                // Keeps the select-all box in step with the rows after the bulk change.
                updateSelectAllState();
                break;

            // 返回
            case R.id.navi_left_cancel: {
                returnWithDetail();
                break;
            }

            // 完成
            case R.id.btn_commit: {
                commitSelection();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Chooses the result by mode: 1 returns the beans, 2 returns notice lists, any other value
     * runs the publish path.
     */
    private void commitSelection() {
        if (classSelectType == 1) {
            Intent intent = new Intent();
            intent.putExtra("position", position);
            intent.putExtra("MultiCheckboxBeans", classAdapter.getBeans());
            String from = getIntent().getStringExtra("from");
            // The caller is told apart by the "from" extra; the invite-by-phone screen gets result
            // code 400, any other caller 999.
            if ("InviteTeacherByPhoneActivity".equals(from)) {
                setResult(400, intent);
            } else {
                setResult(999, intent);
            }
            finish();
        } else if (classSelectType == 2) {
            returnSelectedClasses();
        } else {
            // Saving runs before the empty check, so a commit with nothing checked still writes an
            // empty value to preferences before the toast.
            saveSelectedClasses();
            collectSelectedIds();
            if (TextUtils.isEmpty(classIds)) {
                ToastUtils.showToastRes(this, R.string.multiclass_selecttip);
            } else {
                CheckinClassBean checkin = new CheckinClassBean();
                checkin.classid = classIds;
                checkin.classname = classNames;
                checkin.checkinid = checkinIds;
                checkin.kindergartenid = kindergartenId;
                checkin.kindergartenname = kindergartenName;
                checkin.kindergartennametemp = kindergartenName;
                Intent intent = new Intent();
                intent.putExtra("ispostGroup", true);
                // TextUtils.isEmpty is true for null too, so a missing or empty CheckinKid falls
                // back to the kindergarten id of the first class entry.
                if (!TextUtils.isEmpty(checkinKid)) {
                    intent.putExtra("PreventKid", checkinKid);
                } else {
                    intent.putExtra("PreventKid", defaultKid);
                }
                intent.putExtra("checkinids", checkinIds);
                intent.putExtra("checkin", checkin);
                intent.putExtra("CheckinKid", checkinKid);
                AppLogger.logDebug("ckid", checkinKid);
                // This type stays in the intent only until a menu item is picked, where the
                // listener replaces it with "TYPE_DONGTAI".
                intent.putExtra("PUBLISH_TYPE", publishType);
                if (publishDetail != null) {
                    publishDetail.setType(publishType);
                    intent.putExtra("PublishDetailbean", publishDetail);
                }
                showPublishDialog(intent);
                EventTracker.getInstance().trackAllPublishNext(this);// 发布多班级点击下一步次数+1
            }
        }
    }

    // ********************* 显示发布单条动态的dialog，选择（图文，视频，文本）***********************
    private void showPublishDialog(final Intent intent) {
        // Clears any image picks left over before a new publish flow begins.
        SelectedImages.clearSelected();
        UmengUtils.onEvent(this, "CLK_PUBLISH_MULTI_NEXT");
        // The dialog and its listener are built only on the first call. The listener reads the
        // intent stored by the latest call; later calls only show the same dialog
        // again.
        publishIntent = intent;
        if (publishDialog == null) {
            publishDialog = new BottomMenuDialog(this);
            ArrayList<String> dataList = new ArrayList<String>();
            dataList.add(getString(R.string.publish_kuaixin));
            dataList.add(getString(R.string.publish_image));
            dataList.add(getString(R.string.publish_video));
            dataList.add(getString(R.string.publish_text));
            publishDialog.setItems(dataList);
            final PublishMultiClassSelect activity = this;
            BottomMenuDialog.BottomMenuClickListener menuListener = new BottomMenuDialog.BottomMenuClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Every menu choice publishes as TYPE_DONGTAI, whatever type this screen was
                    // opened with.
                    publishIntent.putExtra("PUBLISH_TYPE", "TYPE_DONGTAI");
                    EventTracker.getInstance().publishMode = position;
                    EventTracker.getInstance().trackAllPublishMode(activity);
                    EventTracker.getInstance().meituMode = 0;
                    // The first item opens media selection from the ids and kindergarten name
                    // alone; items 1 to 3 pass their position and the prepared intent to
                    // launchDraftOrPublish.
                    if (position == 0) {
                        PublishNavigator.openMediaSelect(activity, checkinKid, checkinIds, classIds, kindergartenName, kindergartenName);
                    } else {
                        PublishNavigator.launchDraftOrPublish(activity, position, publishIntent, true);
                    }
                }
            };
            publishDialog.setOnItemClickListener(menuListener);
            addDialog(publishDialog);
        }
        publishDialog.show();
    }

    /**
     * Returns 999 with the publish detail, its type reset to publishType, so the previous screen
     * keeps the draft; back press, the back button and the cancel id all end here.
     */
    private void returnWithDetail() {
        Intent intent = new Intent();
        if (publishDetail != null) {
            publishDetail.setType(publishType);
            intent.putExtra("PublishDetailbean", publishDetail);
        }
        setResult(999, intent);
        finish();
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_multi_classselect);
    }

    @Override
    protected void findViewById() {
        cusLayout = (CusRelativeLayout) findViewById(R.id.cus_layout);
        containerView = findViewById(R.id.container);
        // The back button, right button and title come from the custom title bar rather than from
        // the layout ids.
        naviLeftView = cusLayout.backButtonView;
        nextButton = cusLayout.rightMostButton;
        naviLeftView.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        titleText = cusLayout.titleTextView;
        classListView = (ListView) findViewById(R.id.lvListView);
        classListView.setVisibility(View.VISIBLE);
        selectAllLayout = findViewById(R.id.lin_class_select);
        selectAllText = (TextView) findViewById(R.id.tv_class_select);
        selectAllCheckBox = (CheckBox) findViewById(R.id.check_select);
    }

    @Override
    protected void setListener() {
        naviLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnWithDetail();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitSelection();
            }
        });
        selectAllLayout.setOnClickListener(this);
        // A row tap flips that bean's flag directly; the adapter redraw and select-all update must
        // follow or the screen shows stale checks.
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MultiCheckboxBean data = (MultiCheckboxBean) parent.getItemAtPosition(position);
                data.setSelected(!data.isSelected());
                classAdapter.notifyDataSetChanged();
                updateSelectAllState();
            }
        });
    }

    /**
     * Checked only when the selected count equals the row count; with no rows both counts are 0,
     * so it reads checked while the container is hidden.
     */
    private void updateSelectAllState() {
        if (classAdapter.getSelectedBeans().size() == multiCheckboxBeans.size()) {
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
        }
    }

    @Override
    protected void processBiz() {
        EventBus.register(this);
        // Absent extras give null here, which the autoFix fallback and the null checks below
        // handle.
        checkinClassBeans = (List<CheckinClassBean>) getIntent().getSerializableExtra("CheckinClassBeans");
        selectedNotices = (List<NoticeParamBean.Notice>) getIntent().getSerializableExtra("selectedClasses");
        checkinKid = getIntent().getStringExtra("CheckinKid");
        autoFix = getIntent().getBooleanExtra("autoFix", true);
        // With autoFix false, an empty or missing list stays as is and the screen shows its empty
        // text.
        if (autoFix && (checkinClassBeans == null || checkinClassBeans.isEmpty())) {
            checkinClassBeans = AppState.checkinClasses;
        }
        classSelectType = getIntent().getIntExtra("classSelectType", 0);
        webCallback = getIntent().getStringExtra("WEB_CALLBACK");
        position = getIntent().getIntExtra("position", -1);
        multiCheckboxBeans = new ArrayList<MultiCheckboxBean>();
        if (checkinClassBeans != null) {
            if (checkinClassBeans != null && checkinClassBeans.size() > 0) {
                // Name and id start from the first entry and are replaced by the first listed
                // class's kindergarten below. defaultKid is filled from the first entry.
                kindergartenName = checkinClassBeans.get(0).kindergartenname;
                kindergartenId = checkinClassBeans.get(0).kindergartenid;
                defaultKid = checkinClassBeans.get(0).kindergartenid;
                for (int i = 0; i < checkinClassBeans.size(); i++) {
                    CheckinClassBean checkinClassBean = checkinClassBeans.get(i);
                    // Only classes of the kindergarten named by CheckinKid become rows; a null
                    // CheckinKid yields no rows at all.
                    if (this.checkinKid != null && checkinClassBean != null) {
                        if (this.checkinKid.equals(checkinClassBean.kindergartenid)) {
                            boolean selected = false;
                            // In mode 2 a row starts checked when its class id, parsed as a
                            // number, matches one of the already selected notices.
                            if (classSelectType == 2) {
                                selected = containsClassId(StringUtils.parseInt(checkinClassBean.classid));
                            }
                            // The first class added fixes the kindergarten name and id used in the
                            // mode 0 result.
                            if (multiCheckboxBeans.isEmpty()) {
                                kindergartenName = checkinClassBean.kindergartenname;
                                kindergartenId = checkinClassBean.kindergartenid;
                            }
                            MultiCheckboxBean multiCheckboxBean = new MultiCheckboxBean(checkinClassBean, selected);
                            multiCheckboxBeans.add(multiCheckboxBean);
                        }
                    }
                }

            }
        } else {
            AppLogger.logError("classes=" + checkinClassBeans);
        }

        classAdapter = new MultiCheckboxAdapter(this, multiCheckboxBeans);
        classListView.setAdapter(classAdapter);
        // Modes 0 and 2 carry publish data and show the select-all row only when classes exist;
        // mode 2 labels the button as a confirm, mode 0 as next.
        if (classSelectType == 0 || classSelectType == 2) {
            publishType = getIntent().getStringExtra("PUBLISH_TYPE");
            publishDetail = (PublishDongtaiDetail) getIntent().getParcelableExtra("PublishDetailbean");
            if (multiCheckboxBeans != null && !multiCheckboxBeans.isEmpty()) {
                selectAllLayout.setVisibility(View.VISIBLE);
            } else {
                selectAllLayout.setVisibility(View.GONE);
            }
            titleText.setText(getString(R.string.multiclass_select));
            nextButton.setText(classSelectType == 2 ? getString(R.string.btn_sure) : getString(R.string.btn_next));
            nextButton.setClickable(true);
            nextButton.setClickable(true);
        } else {// 手动输入手机号
            selectAllLayout.setVisibility(View.GONE);
            titleText.setText(getString(R.string.addteacher_setclass_select));
            nextButton.setText(getString(R.string.btn_ok));
            // Mode 1 checks the rows whose class id appears in the AddTeacherBean's class list,
            // matched as strings.
            AddTeacherBean bean = getIntent().getParcelableExtra("AddTeacherBean");
            if (bean != null && bean.classes != null) {
                int size = multiCheckboxBeans.size();
                for (int i = 0; i < size; i++) {
                    MultiCheckboxBean data = multiCheckboxBeans.get(i);
                    if (data != null && data.getClassBean() != null) {
                        if (bean.classes.contains(data.getClassBean().classid)) {
                            data.setSelected(true);
                        }
                    }
                }
            }
        }
        classAdapter.notifyDataSetChanged();
        updateSelectAllState();
        // With no rows the title bar shows an empty message and the list container is hidden.
        if (multiCheckboxBeans == null || multiCheckboxBeans.isEmpty()) {
            cusLayout.setEmptyText(getString(R.string.pub_class_select_empty));
            containerView.setVisibility(View.GONE);
        }
    }

    /**
     * Both ids go through StringUtils.parseInt, so matching is numeric; a null or empty
     * selectedNotices returns false.
     */
    private boolean containsClassId(int classId) {
        if (!ListUtil.isEmpty(selectedNotices)) {
            for (NoticeParamBean.Notice notice : selectedNotices) {
                int selectedClassId = StringUtils.parseInt(notice.classId);
                if (selectedClassId == classId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stored under "selectClass" plus the saved openid; checked classes 5 and 7 give "5,7," with
     * the trailing comma kept, written synchronously.
     */
    private void saveSelectedClasses() {
        String key = "selectClass" + PrefsHelper.getString("openid", "");
        StringBuilder sb = new StringBuilder();
        for (MultiCheckboxBean data : classAdapter.getSelectedBeans()) {
            if (data != null && data.getClassBean() != null) {
                sb.append(data.getClassBean().classid).append(",");// 班级id
            }
        }
        PrefsHelper.putStringSync(key, sb.toString());
        AppLogger.logWarn("key=" + key + ", sb=" + sb.toString());
    }

    // 返回班级选择界面，包括全部班级及已选班级（已选班级应在全部班级中）
    private void returnSelectedClasses() {
        // selectedClasses holds only checked classes, allClasses holds every row with its selected
        // flag, so the caller can rebuild both views.
        ArrayList<NoticeParamBean.Notice> selectedClasses = new ArrayList<NoticeParamBean.Notice>();
        ArrayList<NoticeParamBean.Notice> allClasses = new ArrayList<NoticeParamBean.Notice>();
        List<MultiCheckboxBean> selectedBeans = classAdapter.getSelectedBeans();
        for (MultiCheckboxBean bean : selectedBeans) {
            if (bean != null && bean.getClassBean() != null) {
                CheckinClassBean checkinClass = bean.getClassBean();
                NoticeParamBean.Notice notice = new NoticeParamBean.Notice();
                notice.classId = checkinClass.classid;
                notice.className = checkinClass.classname;
                notice.checkinId = checkinClass.checkinid;
                selectedClasses.add(notice);
            }
        }

        for (MultiCheckboxBean bean : classAdapter.getBeans()) {
            CheckinClassBean checkinClass = bean.getClassBean();
            NoticeParamBean.Notice notice = new NoticeParamBean.Notice();
            notice.classId = checkinClass.classid;
            notice.className = checkinClass.classname;
            notice.checkinId = checkinClass.checkinid;
            // The flag is set from membership in the selected list rather than from the bean's own
            // flag.
            notice.selected = selectedBeans.contains(bean);
            allClasses.add(notice);
        }

        Intent intent = new Intent();
        intent.putExtra("selectedClasses", selectedClasses);
        intent.putExtra("allClasses", allClasses);
        intent.putExtra("WEB_CALLBACK", webCallback);
        // Ends with RESULT_OK and the callback string, unlike the 999 code used by the other
        // modes.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * No refresh work is done here.
     */
    @Override
    public void refresh(Object... params) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1013 is passed up and this screen finishes, so the whole chain of screens closes; a 999
        // with data only refreshes the publish detail.
        if (resultCode == 1013) {// 直接返回上一级
            setResult(resultCode);
            finish();
        } else if (resultCode == 999 && data != null) {// 更新发布详情
            publishDetail = (PublishDongtaiDetail) data.getParcelableExtra("PublishDetailbean");
        }
    }

    @Override
    public void onBackPressed() {
        returnWithDetail();
    }

    /**
     * Rebuilds the three strings from the adapter's rows; checked classes with id 3 and 4 and
     * check-in ids 10 and 11 give classIds "3,4" and checkinIds "10,11", and no checked row leaves
     * all three empty.
     */
    private void collectSelectedIds() {
        checkinIds = "";
        classIds = "";
        classNames = "";
        List<MultiCheckboxBean> multiCheckboxBeans = classAdapter.getBeans();

        int size = multiCheckboxBeans.size();
        for (int i = 0; i < size; i++) {
            MultiCheckboxBean multiCheckboxBean = multiCheckboxBeans.get(i);
            if (multiCheckboxBean.isSelected()) {
                CheckinClassBean checkinClassBean = multiCheckboxBean.getClassBean();
                if (checkinClassBean != null) {
                    checkinIds += checkinClassBean.checkinid + ",";
                    classIds += checkinClassBean.classid + ",";
                    classNames += checkinClassBean.classname + ",";
                }
            }
        }
        checkinIds = removeTrailingComma(checkinIds);
        classIds = removeTrailingComma(classIds);
        classNames = removeTrailingComma(classNames);
    }

    /**
     * Drops the last character only when the string is non-empty, which relies on every append
     * above ending with a comma.
     */
    private String removeTrailingComma(String ids) {
        int length = ids.length();
        if (length > 0) {
            ids = ids.substring(0, length - 1);
        }
        return ids;
    }

    /**
     * Delivered only while registered, between processBiz and onDestroy.
     */
    public void onEvent(ExitEvent event) {
        finish();
    }

    /**
     * Closes this screen as well, so the selection step goes away once the edit flow is closed.
     */
    public void onEvent(CloseEditEvent event) {
        finish();
    }

}
