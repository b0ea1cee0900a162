/*
 * Shows the contacts passed in from the previous page and sends them as either parent or teacher
 * invitations, chosen by the "oper" intent extra. processBiz reads the extras and builds one of
 * two adapters: a plain contact list for parents, or InviteTeacher rows for teachers. Each teacher
 * row's nickname, class and role is edited in a separate screen, and onActivityResult merges the
 * result back into that row. The title bar's right button sends the request. One response handler,
 * keyed by the request's string resource id, shows a toast, posts close events and finishes the
 * page on success.
 */
package com.ralvodor.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.bean.InviteTeacher;
import com.ralvodor.bean.MultiCheckboxBean;
import com.ralvodor.bean.PhoneContactBean;
import com.ralvodor.event.CloseActivityEvent;
import com.ralvodor.event.CloseActyEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.InviteTeacherAdapter;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteByContactAty extends FrameBaseActivity implements InviteTeacherAdapter.OnTeacherItemClickListener{

    /**
     * Shared by all three editor launches, so the result code rather than the request code
     * identifies which editor replied.
     */
    private static final int REQUEST_CODE = 1000;
    /**
     * Intent extra key holding ERROR, ADD_TEACHER or ADD_PARENT; processBiz falls back to ERROR
     * when the extra is absent.
     */
    public final static String OPER = "oper";
    public final static int ERROR = -1;
    public final static int ADD_TEACHER = 0;
    public final static int ADD_PARENT = 1;
    private View leftBtn;
    private Button rightBtn;
    private TextView titleText;
    private ListView listView;

    private PhoneContactAdapter contactAdapter;
    private int operType;
    /**
     * Contacts from the "selectList" extra, never null after processBiz, which substitutes an
     * empty list; in parent mode it backs the adapter directly and is what buildContactData
     * serializes.
     */
    private List<PhoneContactBean> selectedContacts;

    // 以下两个变量都需要从上页取
    /**
     * 邀请老师时指定幼儿园
     */
    private String kindergartenId;
    /**
     * 邀请家长时使用
     */
    private String checkinId;
    private InviteTeacherAdapter teacherAdapter;
    /**
     * Built only in teacher mode, one entry per selected contact in the same order, so adapter
     * positions index straight into it; it stays null in parent mode.
     */
    private List<InviteTeacher> inviteTeachers;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.parents_invite_detail);
    }

    @Override
    protected void findViewById() {
        RelativeLayout titleRel = (RelativeLayout) findViewById(R.id.rel_top);
        leftBtn = titleRel.findViewById(R.id.navi_bar_leftbtn);
        rightBtn = (Button) titleRel.findViewById(R.id.right_btn);
        rightBtn.setText(R.string.btn_add);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.list_parent_invite);
        titleText = (TextView) titleRel.findViewById(R.id.title_bar_center_text);
    }

    @Override
    protected void setListener() {
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.right_btn:
                // processBiz sets operType from the extra, so values other than the two invite
                // types skip both branches and go to the close path below.
                switch (operType) {
                    case ADD_TEACHER:
                        inviteTeachers();
                        return;
                    case ADD_PARENT:
                        inviteParents();
                        return;
                    case ERROR:
                        break;
                }
                // Only reached when no invite was sent; after an invite the page closes once the
                // response reports success.
                EventBus.post(new CloseActyEvent());
                finish();
                break;
        }
    }

    @Override
    protected void processBiz() {
        // A missing "oper" extra yields ERROR, which then takes the teacher branch below because
        // only ADD_PARENT is tested.
        operType = getIntent().getIntExtra(OPER, ERROR);
        Serializable serializableExtra = getIntent().getSerializableExtra("selectList");
        kindergartenId = getIntent().getStringExtra("kindergartenid");
        checkinId = getIntent().getStringExtra("checkinid");
        if (serializableExtra != null) {
            // Unchecked cast: the extra is assumed to hold a List of PhoneContactBean.
            selectedContacts = (List<PhoneContactBean>) serializableExtra;
        } else {
            selectedContacts = new ArrayList<PhoneContactBean>();
        }
        AppLogger.logDebug(currentPageName, "selectList.size()=" + selectedContacts.size());

        titleText.setVisibility(View.VISIBLE);
        // Parent mode lists the contacts unchanged; every other operType, ERROR included, builds
        // editable teacher rows.
        if (operType == ADD_PARENT) {
            titleText.setText(R.string.add_parent);
            contactAdapter = new PhoneContactAdapter(this, selectedContacts);
            listView.setAdapter(contactAdapter);
        } else {
            // 邀请老师
            titleText.setText(R.string.addteacher_menu_add);
            // 构建InviteTeacher列表
            inviteTeachers = new ArrayList<InviteTeacher>(selectedContacts.size());
            // Each teacher starts with only the contact's phone and display name; class and role
            // fields stay unset until edited.
            for (PhoneContactBean phoneContactBean : selectedContacts) {
                InviteTeacher inviteTeacher = new InviteTeacher();
                inviteTeacher.setPhone(phoneContactBean.phoneNum);
                inviteTeacher.setName(phoneContactBean.displayName);
                inviteTeachers.add(inviteTeacher);
            }
            // This activity is passed as the row listener, so taps on a row's nick, class or role
            // area call the three on...ItemClick methods below.
            teacherAdapter = new InviteTeacherAdapter(this, inviteTeachers, this);
            listView.setAdapter(teacherAdapter);
        }

    }

    @Override
    public void refresh(Object... objResult) {


    }



    @Override
    public void onNickItemClick(View view, int position) {
        Intent intent = new Intent();
        intent.setClass(this, AddTeacherEditNickActivity.class);
        // The editor gets the current name and the row position and must return both, so
        // onActivityResult can write the new name back to the same row.
        intent.putExtra("nick", inviteTeachers.get(position).getName());
        intent.putExtra("position", position);
        // onActivityResult only checks the request code, so the result code (200, 300, 400) is
        // what tells the three editors apart.
        this.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onClassItemClick(View view, int position) {
        Intent select = new Intent();
        select.setClass(this, PublishMultiClassSelect.class);
        select.putExtra("classSelectType", 1);
        // The position is passed through so the class result can be matched back to its row;
        // CheckinKid carries the kindergarten id from the previous page.
        select.putExtra("position", position);
        select.putExtra("from", "InviteTeacherByPhoneActivity");
        select.putExtra("CheckinKid", kindergartenId);
        this.startActivityForResult(select, REQUEST_CODE);
    }

    @Override
    public void onRoleItemClick(View view, int position) {
        Intent intent = new Intent();
        intent.setClass(this, AddTeacherEditRoleActivity.class);
        intent.putExtra("position", position);
        this.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code picks which fields of the row at the returned position are replaced;
        // notifyDataSetChanged then redraws the list.
        if (requestCode == REQUEST_CODE) {
            switch (resultCode) {
                case 200:
                    // 编辑教师昵称
                    int editNickPosition = data.getIntExtra("position", -1);
                    inviteTeachers.get(editNickPosition).setName(data.getStringExtra("nick"));
                    teacherAdapter.notifyDataSetChanged();
                    break;
                case 300:
                    // 编辑教师身份
                    int position = data.getIntExtra("position", -1);
                    InviteTeacher inviteTeacher = inviteTeachers.get(position);
                    // Both role names and role ids are stored, but buildTeacherJson sends only the
                    // names, under the key identity.
                    inviteTeacher.setRoles(data.getStringExtra("roles"));
                    inviteTeacher.setRoleIds(data.getStringExtra("roleIds"));
                    teacherAdapter.notifyDataSetChanged();
                    break;
                case 400:
                    // 编辑教师班级
                    int classPosition = data.getIntExtra("position", -1);
                    InviteTeacher inviteTeacher1 = inviteTeachers.get(classPosition);
                    List<MultiCheckboxBean> beans = (List<MultiCheckboxBean>) data
                            .getSerializableExtra("MultiCheckboxBeans");
                    // A null list leaves the row unchanged and skips the refresh.
                    if (beans != null) {
                        StringBuilder selectClassNameBuilder = new StringBuilder();
                        StringBuilder selectClassIdBuilder = new StringBuilder();
                        // Only selected beans contribute; selected classes A (id 3) and B (id 7)
                        // build "A," plus "B," and "3," plus "7,", trimmed below to "A,B" and
                        // "3,7".
                        for (MultiCheckboxBean bean : beans) {
                            if (bean.isSelected()) {
                                selectClassNameBuilder.append(bean.getClassBean().classname).append(",");
                                selectClassIdBuilder.append(bean.getClassBean().classid).append(",");
                            }
                        }

                        // Both builders grow together, so the trailing comma is removed from both
                        // at once; with nothing selected they stay empty and the row's classes are
                        // set to empty strings.
                        if (selectClassNameBuilder.length() > 0 && selectClassIdBuilder.length() > 0) {
                            selectClassNameBuilder.deleteCharAt(selectClassNameBuilder.length() - 1);
                            selectClassIdBuilder.deleteCharAt(selectClassIdBuilder.length() - 1);
                        }
                        inviteTeacher1.setClasses(selectClassNameBuilder.toString());
                        inviteTeacher1.setClassIds(selectClassIdBuilder.toString());
                        teacherAdapter.notifyDataSetChanged();
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Read-only adapter for parent mode: each row shows the contact's display name, with the
     * alphabet header and selection icon hidden.
     */
    private class PhoneContactAdapter extends BaseAdapter {

        private List<PhoneContactBean> contacts;
        private Context context;
        private LayoutInflater inflater;

        public PhoneContactAdapter(Context context, List<PhoneContactBean> contacts) {
            this.contacts = contacts;
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A new row view is inflated only when none is offered for reuse; its child views are
            // cached in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.parents_invite_contact_listitem, null);
                vh = new ViewHolder();
                vh.alphaText = (TextView) convertView.findViewById(R.id.text_alpha);
                vh.divideText = (TextView) convertView.findViewById(R.id.text_divide);
                vh.selectImage = (ImageView) convertView.findViewById(R.id.iv_select);
                vh.parentNameText = (TextView) convertView.findViewById(R.id.text_parent_name);
                vh.fontText = (TextView) convertView.findViewById(R.id.text_font);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            PhoneContactBean contact = contacts.get(position);
            vh.parentNameText.setText(contact.displayName);
            // Visibility is set on every bind rather than only at inflation, so reused rows always
            // show the same layout.
            vh.divideText.setVisibility(View.VISIBLE);
            vh.alphaText.setVisibility(View.GONE);
            vh.selectImage.setVisibility(View.GONE);
            vh.fontText.setVisibility(View.VISIBLE);

            return convertView;
        }

        class ViewHolder {
            TextView alphaText;
            TextView divideText;
            ImageView selectImage;
            TextView parentNameText;
            TextView fontText;
        }

    }

    /**
     * One handler serves both invite requests; onSuccess tells them apart by the string resource
     * id passed to request.
     */
    private HttpCallback httpCallback = new InviteResponseHandler();

    private void inviteParents() {
        String checkinId = getIntent().getStringExtra("checkinid");
        RequestParams params = new RequestParams();
        params.addParam("checkinid", checkinId);
        params.addParamValue("data", buildContactData());
        HttpClient.getInstance().request(R.string.teacher_kindergarten_parents_invite, params, httpCallback);
    }

    /**
     * Only onSuccess is handled; a reply that GsonUtil does not turn into a BaseBean is ignored
     * and the page stays open. errcode 0 means success, and any other value goes with errmsg to
     * HttpErrorHandler for a toast.
     */
    private class InviteResponseHandler extends HttpCallback2 {

        @Override
        public void onSuccess(int id, String response) {
            switch (id) {
                case R.string.teacher_kindergarten_parents_invite: {
                    BaseBean baseBean = GsonUtil.fromJson(response, BaseBean.class);
                    if (baseBean == null)
                        break;
                    if (baseBean.errcode == 0) {
                        Toast.makeText(InviteByContactAty.this, R.string.invite_success_tip, Toast.LENGTH_SHORT).show();
                        // Posts two close events, one naming InviteSelectAty with code 999, before
                        // finishing this page.
                        EventBus.post(new CloseActyEvent());
                        EventBus.post(new CloseActivityEvent(InviteSelectAty.class, 999));
                        finish();
                    } else {
                        HttpErrorHandler.showErrorToast(getApplicationContext(), baseBean.errcode,
                                baseBean.errmsg);
                    }
                    break;
                }
                case R.string.teacher_kindergarten_teachers_invite: {
                    BaseBean baseBean = GsonUtil.fromJson(response, BaseBean.class);
                    if (baseBean == null)
                        break;
                    if (baseBean.errcode == 0) {
                        // On success the teacher request shows the server's errmsg when it is
                        // non-empty, otherwise the default success tip.
                        String msg = baseBean.errmsg;
                        if (!TextUtils.isEmpty(msg))
                            Toast.makeText(InviteByContactAty.this, msg, Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(InviteByContactAty.this, R.string.invite_success_tip, Toast.LENGTH_SHORT).show();
                        EventBus.post(new CloseActyEvent());
                        EventBus.post(new CloseActivityEvent(InviteSelectAty.class, 999));
                        finish();
                    } else {
                        HttpErrorHandler.showErrorToast(getApplicationContext(), baseBean.errcode, baseBean.errmsg);
                    }
                    break;
                }
            }
        }
    }

    private void inviteTeachers() {
        String kindergartenId = getIntent().getStringExtra("kindergartenid");
        RequestParams params = new RequestParams();
        // Teachers are sent under the kindergarten id as "kid", with the per-teacher JSON array as
        // "data".
        params.addParam("kid", kindergartenId);
        params.addParamValue("data", buildTeacherJson());
        HttpClient.getInstance().request(R.string.teacher_kindergarten_teachers_invite, params, httpCallback);
    }

    // 构建需要通讯录信息
    private String buildContactData() {
        // Builds one "phone,name,email|" record per contact, with an empty email when it is null
        // and the trailing bar kept; contacts (111, Ann, no email) and (222, Bob, e) give
        // "111,Ann,|222,Bob,e|".
        String dataStr = "";
        for (int i = 0; i < selectedContacts.size(); i++) {
            PhoneContactBean contact = selectedContacts.get(i);
            String phoneNum = contact.phoneNum;
            // Numbers longer than 11 characters lose every non-digit, so "138 0013 8000" (13
            // characters) becomes "13800138000"; numbers of 11 characters or fewer are sent as
            // they are.
            if (phoneNum != null && phoneNum.length() > 11) {
                phoneNum = phoneNum.replaceAll("[^\\d]", "");
            }
            String tempItem = phoneNum + "," + contact.displayName + "," + (contact.email == null ? "" : contact.email)
                    + "|";
            dataStr += tempItem;
        }
        AppLogger.logDebug(currentPageName, "dataStr=" + dataStr);
        return dataStr;
    }

    // 构建json数据
    private String buildTeacherJson() {
        // Each teacher becomes a map with keys mobile, name, classid and identity, and Gson turns
        // the list into a JSON array of objects in list order; classid holds the comma-joined ids
        // from the class editor.
        List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
        for (InviteTeacher inviteTeacher : inviteTeachers) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("mobile", inviteTeacher.getPhone());
            data.put("name", inviteTeacher.getName());
            data.put("classid", inviteTeacher.getClassIds());
            data.put("identity", inviteTeacher.getRoles());
            dataList.add(data);
        }

        Gson gson = new Gson();
        String result = gson.toJson(dataList);
        return result;
    }

}
