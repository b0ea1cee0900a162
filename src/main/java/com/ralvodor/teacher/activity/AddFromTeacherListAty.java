/*
 * Shows a kindergarten's teachers in a list fetched from the server, grouped by group, and lets a
 * manager invite, add or delete teachers, assign classes and set identities. processBiz reads the
 * intent extras and builds a class-id-to-name map. It then picks the starting mode, creates the
 * adapter and starts the first load. TeacherHttpCallback refills the teacherBeans list, which the
 * activity and the adapter share, and notifies the adapter. The menuType field, read by both
 * classes, decides which navigation buttons show, what each row displays and what a tap does.
 * Screens started with request code 888 report back through onActivityResult, which updates one
 * row and posts the change to the server through the same callback.
 */
package com.ralvodor.teacher.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prefs.PrefsHelper;

import com.ralvodor.bean.AddTeacherBean;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ErrorBean;
import com.ralvodor.bean.MultiCheckboxBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.ChatListRefreshEvent;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.helper.ScrollHeaderController;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.AddTeacherParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewStateHelper;
import com.ralvodor.view.dialog.BottomMenuDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoaderManager;
import com.lantemex.DisplayOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddFromTeacherListAty extends FrameBaseActivity {

    // 空间id
    private String kindergartenId;
    // 班级id
    private String checkinId;
    /**
     * Manager flag taken from the "is_manager" extra; only the value "1" opens the screen directly
     * in management mode 3. It is also forwarded unchanged to AddTeacherActivity.
     */
    private String isManager;
    /**
     * Title from the TITLE_ALT_KEY extra, or the default add-teacher title when that extra is
     * empty; setMenuType puts it back for mode 3 and the default branch.
     */
    private String titleString;

    private RefreshListView teacherList;
    /**
     * The adapter is given this same list object, so clearing or adding here changes the adapter's
     * data directly; it must not be replaced with a new list after processBiz builds the adapter.
     */
    private List<AddTeacherBean> teacherBeans;
    /**
     * Stays null until processBiz runs, which is why setMenuType and the commit click check it
     * before use.
     */
    private TeacherAdapter adapter;

    // 导航条左侧按钮
    private View naviLeftBtn, naviLeftCancel;
    // 右侧完成按钮
    private Button rightButton;
    // 管理按钮
    private Button commitButton;
    private TextView titleText;
    /**
     * Loading indicator shown in processBiz and on retry, and hidden by both callback paths and in
     * onDestroy.
     */
    private ImageView loadingImage;

    // 班级列表
    private ArrayList<CheckinClassBean> checkinClassBeans;
    // 班级id和班级名称的map
    private HashMap<String, String> classNameMap;

    /**
     * Built on the first call to showActionMenu and reused afterwards, so its five items and
     * listener are set up only once.
     */
    private BottomMenuDialog actionDialog;

    /**
     * Screen mode: 0 and 4 are plain lists, 1 is delete, 2 is set classes, 3 is teacher management
     * and 5 is set identity; 6 and 7 can only come from the intent and behave like 4 when a row is
     * tapped.
     */
    private int menuType = 0;

    /**
     * Failure view passed to ViewStateHelper when any request fails, together with a retry action.
     */
    private View loadFailView;

    // 云校园类型
    int kindergartenType;

    // Activity销毁时将loading状态改为false
    @Override
    protected void onDestroy() {
        ViewStateHelper.showLoading(loadingImage, false);
        super.onDestroy();
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.add_teacher_list);
    }

    /**
     * Joins the names of the given class ids, each followed by a space, skipping ids with no name
     * or an empty name. For example, ids ["12","15"] where only 12 maps to "Sun" give "Sun ". A
     * null map or a null list gives "".
     */
    private String joinClassNames(ArrayList<String> classIds) {
        StringBuilder sb = new StringBuilder();
        if (classNameMap != null && classIds != null) {
            String className;
            for (String classId : classIds) {
                className = classNameMap.get(classId);
                if (!TextUtils.isEmpty(className)) {
                    sb.append(className).append(" ");
                }
            }
        }
        return sb.toString();
    }

    @Override
    protected void findViewById() {
        naviLeftBtn = findViewById(R.id.navi_bar_leftbtn);
        naviLeftCancel = findViewById(R.id.navi_left_cancel);
        rightButton = (Button) findViewById(R.id.right_btn);
        commitButton = (Button) findViewById(R.id.btn_commit);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        teacherList = (RefreshListView) findViewById(R.id.list_teacher);
        // Pull-to-refresh stays off until the first successful response, whose common tail turns
        // it back on.
        teacherList.setPullRefreshEnable(false);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        // The right button is the OK button of the edit modes 1, 2 and 5; setMenuType decides when
        // it is visible.
        rightButton.setText(R.string.btn_ok);
        loadFailView = findViewById(R.id.ly_loading_fail);
    }

    @Override
    protected void setListener() {
        // The activity handles these four navigation clicks itself in onClick; row clicks are
        // handled by the adapter.
        naviLeftBtn.setOnClickListener(this);
        naviLeftCancel.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // A pull refresh reloads the whole list. onLoadMore stays empty because processBiz turns
        // pull-load off.
        teacherList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTeacherList(kindergartenId);
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                // Result code 999 on leaving, the same value onBackPressed uses outside modes 1
                // and 2.
                setResult(999);
                finish();
                break;
            case R.id.navi_left_cancel:
                // Cancel from an edit mode just returns to management mode 3; it does not undo
                // changes already sent.
                setMenuType(3);
                break;
            case R.id.right_btn:
                // OK sends nothing itself. Deletes, class changes and identity changes are posted
                // when each one is made, so OK only returns to mode 3.
                setMenuType(3);
                commitButton.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_commit:
                // The action menu opens only when the list has rows, but the tracking call below
                // runs on every commit click.
                if (adapter != null && adapter.getCount() > 0) {
                    showActionMenu();
                }
                EventTracker.getInstance().trackTeacherManager(AddFromTeacherListAty.this, 4);
                break;

            default:
                break;
        }
        // Runs after every click, because setMenuType and the right_btn branch can make the commit
        // button visible again on a cloud school.
        if (kindergartenType == 1) {
            commitButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void processBiz() {
        // The loading indicator stays until the first list response or failure comes back.
        ViewStateHelper.showLoading(loadingImage, true);
        naviLeftBtn.setVisibility(View.VISIBLE);// 显示返回按钮
        titleText.setVisibility(View.VISIBLE);// 显示标题
        commitButton.setVisibility(View.VISIBLE);// 显示操作
        commitButton.setText(R.string.clascontact_manage);

        isManager = getIntent().getStringExtra("is_manager");
        checkinId = getIntent().getStringExtra("checkinid"); // 班级id
        kindergartenId = getIntent().getStringExtra("kindergartenid"); // 园所id
        // Unchecked cast of the serialized class list passed in by the caller; it may be null,
        // which the fallback below covers.
        checkinClassBeans = (ArrayList<CheckinClassBean>) getIntent()
                .getSerializableExtra("CheckinClassBeans"); // 班级

        //判断是不是云校园
        if (!TextUtils.isEmpty(kindergartenId)) {
            // cloudSchoolMap is keyed by the integer id, so the string id is parsed first. If
            // there is no entry, kindergartenType stays 0 and the commit button stays visible.
            Integer atype = KindergartenListManager.cloudSchoolMap.get(StringUtils.parseInt(kindergartenId));
            if (atype != null) {
                kindergartenType = atype;
            }
        }
        if (kindergartenType == 1) {
            commitButton.setVisibility(View.GONE);
        }

        // 班级信息
        if (checkinClassBeans == null || checkinClassBeans.isEmpty()) {
            checkinClassBeans = new ArrayList<>();
            ArrayList<Kindergarten.KindergartenClass> classes = KindergartenListManager.getInstance().classes;
            int classCount = classes == null ? 0 : classes.size();
            for (int i = 0; i < classCount; i++) {
                if (classes.get(i).checkinClass != null) {
                    checkinClassBeans.add(classes.get(i).checkinClass);
                }
            }
        }

        // After the fallback above the list is never null here, so the map is always built;
        // duplicate class ids keep the last name put.
        if (checkinClassBeans != null) {
            classNameMap = new HashMap<>();
            for (CheckinClassBean classBean : checkinClassBeans) {
                classNameMap.put(classBean.classid, classBean.classname);
            }
        }

        // [start] 确定菜单等级
        AppLogger.logDebug(currentPageName, "is_manager=" + isManager + "," + "checkinid=" + checkinId + "," + "kindergartenid="
                + kindergartenId);
        titleString = getIntent().getStringExtra(AppConstants.TITLE_ALT_KEY);
        if (TextUtils.isEmpty(titleString)) {
            titleString = getString(R.string.addteacher_title);
        }

        // Managers always start in mode 3. Everyone else starts in the mode from the TYPE_INT_KEY
        // extra, which defaults to 0.
        if ("1".equals(isManager)) {
            setMenuType(3);
        } else {
            menuType = getIntent().getIntExtra(AppConstants.TYPE_INT_KEY, 0);
            setMenuType(menuType);
        }
        // [end] 确定菜单等级
        setLodingTitle(titleText, titleString);

        // The adapter must exist before loadTeacherList, because the success callback clears and
        // fills this list and then notifies the adapter.
        teacherBeans = new ArrayList<>();
        adapter = new TeacherAdapter(this, teacherBeans);
        teacherList.setAdapter(adapter);
        teacherList.setPullLoadEnable(false);
        // The adapter also acts as ScrollHeaderController's HeaderCallback, which drives the
        // floating group header over the list_float_divider view.
        teacherList.setOnScrollListener(new ScrollHeaderController(findViewById(R.id.list_float_divider), teacherList, adapter));

        loadTeacherList(kindergartenId);

        PublicUtils.bindScrollToTop(findViewById(R.id.rel_top), teacherList);
    }

    /**
     * Hides every navigation control first and then shows only those the mode needs. The adapter
     * is notified because bindState and onItemClick read menuType. The commit button is hidden
     * with INVISIBLE rather than GONE, so its space is kept in the other modes.
     */
    private void setMenuType(int _menuType) {
        menuType = _menuType;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        commitButton.setVisibility(View.INVISIBLE);
        naviLeftBtn.setVisibility(View.GONE);
        naviLeftCancel.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);

        switch (menuType) {
            case 0:
            // Modes 0 and 4 show only the back button and leave the title as it is.
            case 4:
                naviLeftBtn.setVisibility(View.VISIBLE);
                break;
            // Mode 3 shows the commit button and then falls through to default, which adds the
            // back button and restores titleString.
            case 3:// 老师管理
                commitButton.setVisibility(View.VISIBLE);
            default:
                naviLeftBtn.setVisibility(View.VISIBLE);
                titleText.setText(titleString);
                break;
            // The edit modes 2, 1 and 5 replace the back button with cancel and OK, and show the
            // mode's own title.
            case 2:// 设置班级
                naviLeftCancel.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                titleText.setText(R.string.addteacher_setclass);
                break;
            case 1:// 删除老师
                naviLeftCancel.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                titleText.setText(R.string.addteacher_menu_delete);
                break;
            case 5:// 设置老师身份
                naviLeftCancel.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                titleText.setText(R.string.addteacher_menu_identify);
                break;
        }
        if (kindergartenType == 1) {
            commitButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh(Object... params) {
    }

    /**
     * 退出
     */
    public void onEvent(ChatListRefreshEvent event) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // 回到普通列表菜单
        if (menuType == 1 || menuType == 2) {
            setMenuType(3);
        } else {
            setResult(999);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 888 is shared by add teacher, edit role and class selection; the result
        // code tells them apart.
        if (requestCode == 888) {
            switch (resultCode) {
                // Result 300 comes from AddTeacherEditRoleActivity, which editRole started with
                // the row position. The row's identity is updated locally and redrawn before the
                // change is posted to the server.
                case 300:// 修改老师身份

                    if (data != null) {
                        int position = data.getIntExtra("position", -1);
                        String roles = data.getStringExtra("roles");

                        teacherBeans.get(position).identity = roles;
                        adapter.notifyDataSetChanged();

                        updateTeacherIdentity(teacherBeans.get(position).memberid, roles);
                    }
                    break;
                case 400:
                case 999:// 设置班级
                    // 选择班级时的事件监听
                    if (data == null) {
                        // With no data the changes cannot be matched to a row, so the full list is
                        // fetched again.
                        loadTeacherList(kindergartenId); // 返回空的data时，刷新整个列表。
                    } else {
                        ArrayList<MultiCheckboxBean> classList = (ArrayList<MultiCheckboxBean>) data
                                .getSerializableExtra("MultiCheckboxBeans");
                        int position = data.getIntExtra("position", -1);

                        // setClasses2 rebuilds that row's class fields and posts the new
                        // assignment itself.
                        adapter.setClasses2(classList, position);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 请求数据列表
     */
    private void loadTeacherList(String kindergartenId) {
        RequestParams params = new RequestParams(true);
        // The action parameter uses the same string resource that serves as the request id, and
        // onSuccess matches responses on that id.
        params.addParam("action", getString(R.string.teacher_addbook_list));
        params.addParam("kindergartenid", kindergartenId);
        // 按组别显示
        params.addParam("group", "1");

        HttpClient.getInstance().request(
                R.string.teacher_addbook_list,
                params, httpListener);
    }

    /**
     * 修改老师身份
     */
    private void updateTeacherIdentity(String targetId, String roles) {

        RequestParams params = new RequestParams();

        params.addParam("kid", kindergartenId);
        params.addParam("targetid", targetId);
        params.addParam("identity", roles);

        // onSuccess has no case for this request id, so a response only reaches the common tail,
        // which hides loading and stops the refresh.
        HttpClient.getInstance().request(
                R.string.teacher_kindergarten_updateIdentity,
                params, httpListener);
    }

    /**
     * 修改老师所属班级
     *
     * @param targetId
     * @param set_classids 设置的班级ID
     * @param classids     取消设置的班级ID
     */
    private void setTeacherClasses(String targetId, String set_classids, String classids) {
        RequestParams params = new RequestParams();

        params.addParam("kid", kindergartenId);
        params.addParam("targetid", targetId);
        // The ids to assign come from setClasses2 as a comma-separated string, for example "3,7".
        params.addParam("classids", set_classids);

        // A failed response is handled in onSuccess by reloading the list, because setClasses2 has
        // already changed the row locally.
        HttpClient.getInstance().request(R.string.teacher_kindergarten_teacher_set, params,
                httpListener);
    }

    /**
     * The menu has five items: invite, add, delete, set class and identity. Clicks are matched by
     * item text rather than by index; a negative position turns into an empty string that matches
     * no item.
     */
    private void showActionMenu() {
        if (actionDialog == null) {
            actionDialog = new BottomMenuDialog(this);
            final ArrayList<String> menuItems = new ArrayList<>(4);
            menuItems.add(getString(R.string.addteacher_menu_invite));
            menuItems.add(getString(R.string.addteacher_menu_add));
            menuItems.add(getString(R.string.addteacher_menu_delete));
            menuItems.add(getString(R.string.addteacher_setclass));
            menuItems.add(getString(R.string.addteacher_menu_identify));
            actionDialog.setItems(menuItems);

            actionDialog.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // The clicked index is tracked first, whether or not it maps to an action.
                    EventTracker.getInstance().trackTeacherManager(AddFromTeacherListAty.this, position);
                    String itemName = position < 0 ? "" : menuItems.get(position);
                    if (itemName.equals(getString(R.string.addteacher_menu_invite))) {
                        // 邀请老师
                        inviteTeacher();
                    } else if (itemName.equals(getString(R.string.addteacher_menu_add))) {
                        // 添加老师
                        addTeacher();
                    } else if (itemName.equals(getString(R.string.addteacher_menu_delete))) {
                        // 删除老师
                        setMenuType(1);
                    } else if (itemName.equals(getString(R.string.addteacher_setclass))) {
                        // 设置班级
                        setMenuType(2);
                    } else if (itemName.equals(getString(R.string.addteacher_menu_identify))) {
                        // 设置老师身份
                        setMenuType(5);
                    }
                }
            });

            addDialog(actionDialog);
        }

        actionDialog.show();
    }

    /**
     * 邀请老师
     */
    private void inviteTeacher() {
        {
            EventTracker.onEvent(this, R.string.event_inviteteacher);
            // Forwards the kindergarten id and copies classid, the mode extra and the temporary
            // kindergarten name from this screen's own intent.
            Intent iV3 = new Intent(AddFromTeacherListAty.this, InviteV4Activity.class);
            iV3.putExtra("kindergartenid", kindergartenId);
            iV3.putExtra("classid", getIntent().getStringExtra("classid"));
            iV3.putExtra(AppConstants.TYPE_INT_KEY, getIntent().getIntExtra(AppConstants.TYPE_INT_KEY, 0));
            iV3.putExtra("kindergartennametemp",
                    getIntent().getStringExtra("kindergartennametemp"));
            startActivity(iV3);
        }

    }

    /**
     * 添加老师
     */
    private void addTeacher() {
        Intent teacherIntent = new Intent(this, AddTeacherActivity.class);

        teacherIntent.putExtra("checkinid", checkinId);
        teacherIntent.putExtra("kindergartenid",
                kindergartenId);
        // oper 0 and the manager flag are passed through; the result comes back to
        // onActivityResult under request code 888.
        teacherIntent.putExtra("oper", 0);
        teacherIntent.putExtra("is_manager", isManager);

        ActivityLauncher.startActivityForResult(AddFromTeacherListAty.this, teacherIntent,
                888);
    }

    // 网络请求回调
    private HttpCallback httpListener = new TeacherHttpCallback();

    private class TeacherHttpCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int rid, String result) {
            switch (rid) {
                case R.string.teacher_addbook_list:
                    AddTeacherParseBean listData = GsonUtil.fromJson(result,AddTeacherParseBean.class);

                    if (listData != null) {
                        if (listData.errcode == 0) {
                            // The list is cleared only when errcode is 0, so an error response
                            // leaves the current rows in place.
                            teacherBeans.clear();
                            // A non-empty flat members list is used when present; groups are read
                            // only when it is empty.
                            if (listData.members != null && listData.members.size() != 0) {
                                teacherBeans.addAll(listData.members);
                            } else if (listData.groups != null && listData.groups.size() != 0) {
                                AddTeacherParseBean.GroupMembers groupMembers;
                                AddTeacherBean teacherBean;
                                for (int i = 0; i < listData.groups.size(); ++i) {
                                    groupMembers = listData.groups.get(i);
                                    for (int j = 0; j < groupMembers.members.size(); ++j) {
                                        teacherBean = groupMembers.members.get(j);
                                        // Each member is tagged with its group's id. Groups are
                                        // added in response order, so each group's rows stay
                                        // together, which the adapter's group headers and dividers
                                        // need.
                                        teacherBean.groupid = groupMembers.groupid; // 设置所属组
                                        teacherBeans.add(teacherBean);
                                    }
                                }
                            }
                            // Builds each row's class-name line from its class ids. For example,
                            // classes ["3"] with map 3 to "Sun" gives "Sun ".
                            if (classNameMap != null) {
                                for (AddTeacherBean bean : teacherBeans) {
                                    bean.set_classnames = joinClassNames(bean.classes);
                                }
                            }

                            adapter.notifyDataSetChanged();

                        } else {
                            HttpErrorHandler.showErrorToast(AddFromTeacherListAty.this
                                    .getApplicationContext(), listData.errcode,
                                    listData.errmsg);
                        }
                    }
                    break;
                case R.string.teacher_kindergarten_teacher_delete:
                    ErrorBean errorBean = GsonUtil.fromJson(result, ErrorBean.class);

                    if (errorBean != null) {
                        if (errorBean.errcode == 0) {

                            // removeSelected takes selectedBean out of the list. The bean is still
                            // held afterwards, so its nick can be used for the toast below.
                            adapter.removeSelected();

                            String nick = null;
                            AddTeacherBean selectBean = adapter.getSelectedBean();
                            if (selectBean != null) {
                                nick = selectBean.nick;
                            }
                            // The toast appears only when the deleted teacher has a nick.
                            if (nick != null)
                                ToastUtils.showCenterToast(
                                        AddFromTeacherListAty.this,
                                        getString(R.string.addteacher_delete,
                                                nick));

                        } else {
                            HttpErrorHandler.showErrorToast(AddFromTeacherListAty.this
                                    .getApplicationContext(), errorBean.errcode,
                                    errorBean.errmsg);
                        }
                    }
                    break;

                case R.string.teacher_kindergarten_teacher_set: {
                    BaseBean baseBean = GsonUtil.fromJson(result, BaseBean.class);
                    if (baseBean != null) {
                        if (baseBean.errcode == 0) {
                            ToastUtils.showToastLong(AddFromTeacherListAty.this, "设置成功！");
                        } else {
                            ToastUtils.showToastLong(AddFromTeacherListAty.this, baseBean.errmsg);
                            // A failure reloads the list from the server, undoing the local change
                            // setClasses2 made before sending.
                            loadTeacherList(kindergartenId);// 将接口失败的item数据还原
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // Runs after every response id, including ones with no case above: hides loading,
            // enables pull refresh and stops the refresh animation.
            ViewStateHelper.showLoading(loadingImage, false);
            teacherList.setPullRefreshEnable(true);
            teacherList.stopRefresh();
        }

        @Override
        public void onFailure(int rid, Throwable error) {
            ViewStateHelper.showLoading(loadingImage, false);
            teacherList.stopRefresh();
            ViewStateHelper.setupListLoadFail(adapter, loadFailView, new ViewStateHelper.LoadFailCallback() {
                @Override
                public void onRetry() {
                    ViewStateHelper.showLoading(loadingImage, true);
                    loadTeacherList(kindergartenId);
                }
            });
        }
    }

    /******************** 数据适配器 ********************************/

    private class TeacherAdapter extends BaseAdapter implements View.OnClickListener, ScrollHeaderController.HeaderCallback {

        /**
         * The same list object as the activity's teacherBeans, so changes made by either side are
         * seen by both.
         */
        private List<AddTeacherBean> teacherBeans;
        private Context context;
        private LayoutInflater inflater;

        private ImageLoaderManager imageLoader;
        private DisplayOptions displayOptions;

        /**
         * The last teacher touched through SMS, a row tap or delete. openChat, selectClasses, the
         * delete confirmation and the delete response all read it, so it must be set before those
         * run.
         */
        private AddTeacherBean selectedBean;

        public AddTeacherBean getSelectedBean() {
            return selectedBean;
        }

        public TeacherAdapter(Context context, List<AddTeacherBean> list) {
            this.context = context;
            this.teacherBeans = list;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return teacherBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return teacherBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change when a row is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent, and the holder is stored as the tag so recycled views
                // skip the view lookups.
                convertView = inflater.inflate(R.layout.contact_list_item, null);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rel_list_item);
                holder.avatarView = (RoundedCornerImageView) convertView
                        .findViewById(R.id.img_avatar);
                holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
                holder.phoneText = (TextView) convertView.findViewById(R.id.text_phone);
                holder.stateText = (TextView) convertView.findViewById(R.id.text_state);
                holder.groupText = (TextView) convertView.findViewById(R.id.text_divide);
                holder.dividerText = (TextView) convertView.findViewById(R.id.text_divide2);
                holder.deleteView = convertView.findViewById(R.id.text_delete);
                holder.arrowView = convertView.findViewById(R.id.text_rignt_arrow);
                holder.smsView = (TextView) convertView.findViewById(R.id.tv_send_sms);
                convertView.setTag(holder);
            }

            // Reads the holder for both new and recycled views.
            holder = (ViewHolder) convertView.getTag();
            AddTeacherBean teacherBean = teacherBeans.get(position);

            //加载图片
            ImageLoadHelper.displayImageWithPlaceholder(context, R.drawable.head_default, R.drawable.head_default, teacherBean.photo, holder.avatarView);

            holder.nameText.setText(teacherBean.nick);
            // Click tags are set on every bind because recycled views must point at their current
            // position.
            bindState(holder, teacherBean, position);
            bindClickListeners(holder, position);

            return convertView;
        }

        /**
         * Each view carries its row position under the R.id.tv tag. Tapping the avatar always
         * opens details, while tapping the row depends on menuType.
         */
        @Override
        public void onClick(View v) {
            int position;
            switch (v.getId()) {
                case R.id.tv_send_sms:
                    position = (Integer) v.getTag(R.id.tv);
                    sendInviteSms(position);
                    break;
                case R.id.img_avatar:
                    position = (Integer) v.getTag(R.id.tv);
                    openDetail(position);
                    break;
                case R.id.text_delete:
                    position = (Integer) v.getTag(R.id.tv);
                    confirmDelete(position);
                    break;
                case R.id.rel_list_item:
                    position = (Integer) v.getTag(R.id.tv);
                    onItemClick(position);
                    break;
            }

        }

        private void bindClickListeners(ViewHolder holder, int position) {
            holder.smsView.setTag(R.id.tv, position);
            holder.smsView.setOnClickListener(this);
            holder.avatarView.setTag(R.id.tv, position);
            holder.avatarView.setOnClickListener(this);
            holder.deleteView.setTag(R.id.tv, position);
            holder.deleteView.setOnClickListener(this);
            holder.itemLayout.setTag(R.id.tv, position);
            holder.itemLayout.setOnClickListener(this);
        }

        private class ViewHolder {
            RoundedCornerImageView avatarView;
            TextView nameText, phoneText, stateText, groupText, dividerText,
                    smsView;
            View deleteView, arrowView;
            RelativeLayout itemLayout;
        }

        private void sendInviteSms(int position) {
            try {
                selectedBean = teacherBeans.get(position);
                String phone = selectedBean.mobile;
                // The message comes from a string resource given the phone number and a fixed
                // second argument; ACTION_SENDTO with an smsto URI opens a messaging app with the
                // body filled in.
                String smsBody = getString(R.string.sms_invite_teacher, phone, "123456");
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
                        + phone));
                intent.putExtra("sms_body", smsBody);
                ActivityLauncher.startActivity(AddFromTeacherListAty.this, intent);

                // 友盟事件统计
                HashMap<String, String> map = new HashMap<>();
                map.put("mobile", phone);
                UmengUtils.logEventWithMap(context, getString(R.string.event_add_teacher_sms), map);
            } catch (Exception e) {
                AppLogger.logError("", e);
                ToastUtils.showCenterToast(context, getString(R.string.sms_send_fail));
            }
        }

        private void onItemClick(int position) {
            // selectedBean is set first because openChat and selectClasses read it rather than the
            // position.
            selectedBean = teacherBeans.get(position);
            AppLogger.logDebug(currentPageName + " 点击事件", "type_teachermanage=" + menuType
                    + ", selectBean=" + selectedBean);
            switch (menuType) {
                // Modes 4, 6 and 7 open a chat with the tapped teacher.
                case 4:
                case 6:
                case 7:
                    openChat(position);
                    break;

                case 2:// 设置班级
                    selectClasses(position);
                    break;

                case 5:// 设置老师身份
                    editRole(position);
                    break;
                // Modes 0, 1 and 3 and any other value open details. In mode 1 a row tap does not
                // delete; only the delete view does.
                default:
                    // 查看详情
                    openDetail(position);
                    break;
            }
        }

        /**
         * Passes only the position; the role screen returns result 300 with the position and the
         * new roles.
         */
        private void editRole(int position) {
            Intent intent = new Intent(context, AddTeacherEditRoleActivity.class);
            intent.putExtra("position", position);
            startActivityForResult(intent, 888);
        }

        private void openChat(int position) {
            // If the stored openid matches the tapped teacher, the teacher's own details open
            // instead of a chat; an absent openid compares as "".
            if (PrefsHelper.getString("openid", "").equals(selectedBean.memberid)) { // 如果自己，查看自己详情
                openDetail(position);
            } else {
                Intent intent = new Intent();
                // VersionRouter is applied to the intent before the extras are added, and the
                // extras are then added to that same intent.
                VersionRouter.routeToChatting(context, intent);
                intent.putExtra(AppConstants.TYPE_INT_KEY, menuType);
                intent.putExtra(AppConstants.USER_ID_KEY, selectedBean.imid);
                intent.putExtra(AppConstants.TARGET_ID_KEY, selectedBean.memberid);

                // 通过动态Map传递跳转参数
                intent.putExtra(AppConstants.MAP_PARAMS_KEY, getIntent().getSerializableExtra(AppConstants.MAP_PARAMS_KEY));
                intent.putExtra("H5_MANAGER_FORWARD_CONTENT", getIntent().getBooleanExtra("H5_MANAGER_FORWARD_CONTENT", false));
                ActivityLauncher.startActivity(context, intent);
                if (EventTracker.getInstance().photoFlag == 1) {
                    EventTracker.getInstance().trackContacts(context, 7);
                }
            }
        }

        // 设置班级（一个老师对应多个班级）
        private void selectClasses(final int position) {

            Intent i = new Intent(getApplicationContext(),
                    PublishMultiClassSelect.class);
            // Passes every known class, the teacher, the row position, select type 1 and the
            // kindergarten id. The result comes back under 888 with code 400 or 999.
            i.putExtra("CheckinClassBeans", checkinClassBeans);
            i.putExtra("AddTeacherBean", selectedBean);
            i.putExtra("position", position);
            i.putExtra("classSelectType", 1);
            i.putExtra("CheckinKid", kindergartenId);
            startActivityForResult(i, 888);
        }

        // 设置老师所属班级，同时记录取消的班级。
        public void setClasses2(ArrayList<MultiCheckboxBean> classList, int position) {

            AppLogger.logDebug(currentPageName + ",setClasses()", "position=" + position + ",classBeans=" + classList);
            if (position >= 0 && position < getCount() && classList != null) {
                MultiCheckboxBean multiBean;
                AddTeacherBean bean;
                CheckinClassBean classBean;
                bean = teacherBeans.get(position);
                // All class fields are reset first, so classes missing from the result end up
                // neither set nor unset.
                bean.set_classids = "";
                bean.unset_classids = "";
                bean.set_classnames = "";
                bean.classes = new ArrayList<>();

                for (int i = 0; i < classList.size(); i++) {
                    multiBean = classList.get(i);
                    classBean = multiBean.getClassBean();
                    if (multiBean != null && multiBean.isSelected()) {
                        if (classBean != null && !TextUtils.isEmpty(classBean.classid)) {

                            bean.set_classids += classBean.classid + ",";
                            bean.set_classnames += classBean.classname + " ";
                            bean.classes.add(classBean.classid);

                        }
                    } else {
                        if (classBean != null && !TextUtils.isEmpty(classBean.classid)) {
                            bean.unset_classids += classBean.classid + ",";
                        }
                    }
                }

                // Class names are joined with spaces, so trimTrailingComma removes the trailing
                // space there just as it removes the trailing comma from the id lists.
                bean.set_classids = trimTrailingComma(bean.set_classids);
                bean.set_classnames = trimTrailingComma(bean.set_classnames);
                bean.unset_classids = trimTrailingComma(bean.unset_classids);
                // The row is redrawn before the request is sent; a failed response reloads the
                // list to put it back.
                notifyDataSetChanged();

                if (bean != null) {
                    setTeacherClasses(bean.memberid, bean.set_classids, bean.unset_classids);
                }

                AppLogger.logInfo(currentPageName + ",setClasses", "position=" + position + "，bean=" + bean);

            }
        }

        //去掉末尾的分隔符
        private String trimTrailingComma(String classIdText) {
            if (TextUtils.isEmpty(classIdText)) {
                classIdText = "";
            } else {
                int idLen = classIdText.length();
                if (idLen > 0) {
                    classIdText = classIdText.substring(0, idLen - 1);
                }
            }
            return classIdText;
        }

        /**
         * 打开详情界面
         */
        private void openDetail(int position) {
            // Fills the detail extras from the row. The member id is also sent as a long under
            // INTENT_MEMBER_ID, parsed by StringUtils.parseLong.
            AddTeacherBean teacherBean = teacherBeans.get(position);

            Intent userDetailIntent = new Intent();

            userDetailIntent.putExtra("identity", teacherBean.identity);
            userDetailIntent.putExtra("targetid", teacherBean.memberid);
            userDetailIntent.putExtra("checkinid", checkinId);
            userDetailIntent
                    .putExtra("showName", teacherBean.nick);
            userDetailIntent.putExtra("showIconUrl", teacherBean.photo);
            userDetailIntent.putExtra("phone", teacherBean.mobile);
            userDetailIntent.putExtra("photo", teacherBean.photo);
            userDetailIntent.putExtra("intent_imid", teacherBean.imid);
            userDetailIntent.putExtra("intent_mtype", teacherBean.mtype);
            Bundle mBundle = new Bundle();
            mBundle.putString("INTENT_USER_NAME", teacherBean.nick);
            mBundle.putLong("INTENT_MEMBER_ID",
                    StringUtils.parseLong(teacherBean.memberid));
            userDetailIntent.putExtras(mBundle);

            // VersionRouter sets up the intent before it is launched.
            VersionRouter.routeToUserInfo(AddFromTeacherListAty.this, userDetailIntent);
            ActivityLauncher.startActivity(AddFromTeacherListAty.this, userDetailIntent);
        }

        /**
         * Hides the arrow, delete and state views first, so recycled rows keep nothing from the
         * previous row's mode.
         */
        private void bindState(ViewHolder holder, AddTeacherBean bean, int position) {
            holder.arrowView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
            holder.stateText.setVisibility(View.GONE);

            // The second line shows only when the row has class names. In mode 5 it also needs an
            // identity, so a teacher without classes shows no identity line.
            if (!TextUtils.isEmpty(bean.set_classnames) && (5 != menuType || !TextUtils.isEmpty(bean.identity))) {
                holder.phoneText.setVisibility(View.VISIBLE);
            } else {
                holder.phoneText.setVisibility(View.GONE);
            }

            switch (menuType) {
                case 3:
                case 4:
                    holder.phoneText.setText(bean.set_classnames);
                    break;

                // Modes 2 and 5 add an arrow to show the row opens an editor; mode 1 shows the
                // delete view.
                case 2:
                    holder.phoneText.setText(bean.set_classnames);
                    holder.arrowView.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    holder.phoneText.setText(bean.identity);
                    holder.arrowView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.phoneText.setText(bean.set_classnames);
                    holder.deleteView.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.phoneText.setText(bean.set_classnames);
                    break;
            }

            // 下一个成员属于另一组时隐藏分隔区域，列表末尾始终显示
            if (position != (getCount() - 1)
                    && !TextUtils.equals(bean.groupid, teacherBeans.get(position + 1).groupid)) {
                holder.dividerText.setVisibility(View.GONE);
            } else {
                holder.dividerText.setVisibility(View.VISIBLE);
            }

            // 当前item和上一个不是同一组时显示分组名称
            if (position == 0 || !TextUtils.equals(bean.groupid, teacherBeans.get(position - 1).groupid)) {
                String state = bean.getGroupString(context);
                holder.groupText.setText(state);
                holder.groupText.setVisibility(View.VISIBLE);
            } else {
                holder.groupText.setVisibility(View.GONE);
            }
        }

        /**
         * Built on the first delete and reused. Its listener reads selectedBean only when the
         * button is pressed, so it deletes whichever teacher was last confirmed.
         */
        private DialogConfirmBean confirmBean;

        private AlertDialog alertDialog;

        private void confirmDelete(int pos) {

            // Positions outside the list are ignored.
            if (pos < 0 || pos > (teacherBeans.size() - 1)) {
                return;
            }

            selectedBean = teacherBeans.get(pos);

            if (selectedBean != null) {

                if (confirmBean == null) {
                    confirmBean = new DialogConfirmBean();
                    confirmBean.mDrawableImg = ContextCompat.getDrawable(AddFromTeacherListAty.this, R.drawable.teacher_setclass_delete);

                    confirmBean.mOnClickBtn = new DialogBtnClickListener() {

                        @Override
                        public void onItemClick3(View view, int position) {
                            // Button 0 only closes; button 1 sends the delete request.
                            switch (position) {
                                case 0:
                                    break;
                                case 1:

                                    deleteTeacher(selectedBean.memberid);
                                    break;

                                default:
                                    break;
                            }
                        }
                    };
                }

                // A null nick becomes a space, so the name can still be formatted into the message
                // and highlighted.
                String nickName = selectedBean.nick == null ? " " : selectedBean.nick;
                String content = context.getString(R.string.addteacher_delete_ensure, nickName);

                // Highlights the first place the name appears in the formatted message, using the
                // home_msg color.
                int indexS = content.indexOf(nickName);
                int indexEnd = indexS + nickName.length();

                SpannableStringBuilder sSB = new SpannableStringBuilder(content);

                ForegroundColorSpan codeColorSpan = new ForegroundColorSpan(ContextCompat.getColor(
                        AddFromTeacherListAty.this, R.color.home_msg));

                sSB.setSpan(codeColorSpan, indexS, indexEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                confirmBean.mContent = sSB;

                showDialogConfirm(confirmBean);
            }
        }

        // 发送删除老师的请求
        private void deleteTeacher(String selectedBeanmemberid) {

            RequestParams params = new RequestParams();

            params.addParam("targetid", selectedBeanmemberid);
            params.addParam("kid", kindergartenId);

            HttpClient.getInstance().request(R.string.teacher_kindergarten_teacher_delete,
                    params, httpListener);

        }

        /**
         * Removes the bean by reference. If it is the logged-in user, KindergartenListManager's
         * current kindergarten is cleared as well.
         */
        private void removeSelected() {
            // 删除的是自己本人时，同时清除当前园所信息
            if (selectedBean != null) {
                this.teacherBeans.remove(selectedBean);
                if (ClickUtil.isEqual(selectedBean.memberid, LoginStateHelper.getOpenId())) {
                    KindergartenListManager.getInstance().clearCurrent();
                }
            }
            notifyDataSetChanged();
        }

        /******************** HeaderView实现 ********************************/

        @Override
        public int getHeaderState(int position) {
            int size = teacherBeans.size();
            position -= teacherList.getHeaderViewsCount();
            if (position < 0 || position >= size) { // 边界
                return 0;
            }
            if (position != size - 1 && TextUtils.equals(teacherBeans.get(position).groupid,
                    teacherBeans.get(position + 1).groupid)) {
                return 1;
            }
            return 2;
        }

        @Override
        public void applyAlpha(View child, int groupPosition, int alpha) {
            groupPosition -= teacherList.getHeaderViewsCount();
            if (child instanceof TextView && groupPosition >= 0 && groupPosition < getCount()) {
                ((TextView) child).setText(teacherBeans.get(groupPosition).getGroupString(context));
            }
        }

    }

}
