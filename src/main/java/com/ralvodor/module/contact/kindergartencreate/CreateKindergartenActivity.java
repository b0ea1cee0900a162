/*
 * Collects a new kindergarten's name, region, address, leader, phone and three optional category
 * choices, then submits them in one HTTP request. The region comes from an address picker started
 * by action string. Each category comes from a single-choice SimpleCheckActivity. Both kinds of
 * picker return through onActivityResult, matched by the request-code fields, and the choices are
 * stored in fields read at submit time. submitCreate validates the form and stops at the first
 * failed check; createKindergarten then sends the request, and on errcode 0 it posts a
 * ContactsEvent and closes the screen.
 */
package com.ralvodor.module.contact.kindergartencreate;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs.PrefsHelper;

import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.contact.R;
import com.ralvodor.sharelibrary.activity.SimpleCheckActivity;
import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.model.ContactsEvent;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.util.ActivityNavigator;
import com.ralvodor.util.AddressUtil;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.RegionUtils;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;

import java.util.ArrayList;

public class CreateKindergartenActivity extends ModuleBaseActivity {
    private CusRelativeLayout titleBar;
    private EditText nameEdit;
    private TextView addressText;
    private EditText leaderNameEdit;
    private ImageView leaderAddIcon;
    private EditText phoneEdit;
    private TextView typeText;
    private TextView feesText;
    private TextView sizeText;
    private Button createButton;

    /**
     * These codes tell the four picker results apart in onActivityResult, so they must stay
     * distinct.
     */
    private final int requestCodeType = 101;
    private final int requestCodeFees = 102;
    private final int requestCodeSize = 103;
    private final int requestCodeAddress = 104;

    /**
     * Set only by onAddressPicked and sent as they are; both stay null until an address is picked.
     */
    private String province;
    private String city;

    /**
     * -1 marks a choice not yet made, and createKindergarten leaves that parameter out instead of
     * sending -1.
     */
    private int natureType = -1;    //性质【1民办普惠 2民办非普 3公办】
    private int chargeStandard = -1;//收费标准【1小于500元/月 2 500~1000 3 1001~2000 4 2001~3000 5 3001元以上/月】
    private int babyNumber = -1;    //招生规模【1 100人以下 2 100—200人 3 200---300人 4 300人以上】


    @Override
    protected void initParams() {
        setContentView(R.layout.bm_kindergarten_activity_create);
    }

    @Override
    protected void initViews() {
        // These lookups use ids from the layout set in initParams.
        titleBar = (CusRelativeLayout) findViewById(R.id.rel_content);
        titleBar.titleTextView.setText(R.string.bm_kindergarten_create);
        titleBar.backTextView.setText(R.string.cancel);

        nameEdit = (EditText) findViewById(R.id.et_kindergarten_name);
        addressText = (TextView) findViewById(R.id.et_kindergarten_address);
        leaderNameEdit = (EditText) findViewById(R.id.et_kindergarten_leader_name);
        leaderAddIcon = (ImageView) findViewById(R.id.iv_kindergarten_leader_name_add);
        phoneEdit = (EditText) findViewById(R.id.et_kindergarten_phone);
        typeText = (TextView) findViewById(R.id.tv_kindergarten_type);
        feesText = (TextView) findViewById(R.id.tv_kindergarten_fees_teaching);
        sizeText = (TextView) findViewById(R.id.tv_kindergarten_size);
        createButton = (Button) findViewById(R.id.btn_create);
    }

    @Override
    protected void initListeners() {
        leaderAddIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AddressUtil is initialised before the picker starts; onActivityResult later
                // reads the chosen positions from the "pid" and "cid" extras.
                AddressUtil.init(getApplicationContext());
                ActivityNavigator.startActivityForResult(CreateKindergartenActivity.this, "com.ralvodor.app.addressprovince", requestCodeAddress);
            }
        });

        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeDialog();
            }
        });

        feesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeesDialog();
            }
        });

        sizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSizeDialog();
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCreate();
            }
        });
    }

    @Override
    protected void initData() {
        // Prefills the leader phone with the value stored under "mobile", or with empty text when
        // none is stored; the field stays editable.
        phoneEdit.setText(PrefsHelper.getString("mobile", ""));
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {

    }


    /**
     * 招生规模
     */
    private void showSizeDialog() {
        ArrayList<SimpleCheckActivity.SimpleCheckBean> list = new ArrayList<SimpleCheckActivity.SimpleCheckBean>();
        // The first argument of each bean is the id that onActivityResult parses into babyNumber,
        // so ids 1 to 4 must match the codes in that field's comment.
        list.add(new SimpleCheckActivity.SimpleCheckBean("1", "100人以下", "", false));
        list.add(new SimpleCheckActivity.SimpleCheckBean("2", "100-200人", "", false));
        list.add(new SimpleCheckActivity.SimpleCheckBean("3", "200-300人", "", false));
        list.add(new SimpleCheckActivity.SimpleCheckBean("4", "300人以上", "", false));
        showChoiceDialog(getString(R.string.bm_kindergarten_size), list, requestCodeSize);
    }

    /**
     * 收费标准
     */
    private void showFeesDialog() {
        ArrayList<SimpleCheckActivity.SimpleCheckBean> list = new ArrayList<SimpleCheckActivity.SimpleCheckBean>();
        // Ids 1 to 5 become chargeStandard, and the label next to each is the text feesText shows
        // after a pick.
        list.add(new SimpleCheckActivity.SimpleCheckBean("1", "小于500元/月", "", false));
        list.add(new SimpleCheckActivity.SimpleCheckBean("2", "500~1000元/月", "", false));
        list.add(new SimpleCheckActivity.SimpleCheckBean("3", "1001~2000元/月", "", false));
        list.add(new SimpleCheckActivity.SimpleCheckBean("4", "2001~3000元/月", "", false));
        list.add(new SimpleCheckActivity.SimpleCheckBean("5", "3001元以上/月", "", false));
        showChoiceDialog(getString(R.string.bm_kindergarten_fees_teaching), list, requestCodeFees);
    }

    /**
     * 学校性质
     */
    private void showTypeDialog() {
        ArrayList<SimpleCheckActivity.SimpleCheckBean> list = new ArrayList<SimpleCheckActivity.SimpleCheckBean>();
        // The public option is listed first, but natureType receives the id, not the list
        // position, so picking it still stores 3.
        list.add(new SimpleCheckActivity.SimpleCheckBean("3", "公办园", "", false));
        list.add(new SimpleCheckActivity.SimpleCheckBean("1", "民办普惠园", "", false));
        list.add(new SimpleCheckActivity.SimpleCheckBean("2", "民办非普园", "", false));
        showChoiceDialog(getString(R.string.bm_kindergarten_type), list, requestCodeType);
    }


    private void showChoiceDialog(String title, ArrayList<SimpleCheckActivity.SimpleCheckBean> list, int requestCode) {
        // Opens a single-choice list in the shared padding layout; the picked SimpleCheckBean
        // comes back under "INTENT_BEEN" with the same request code.
        SimpleCheckActivity.startActivityForResult(this, title, R.layout.bm_contact_layout_padding, SimpleCheckActivity.TYPE.single, list, requestCode);
    }

    /**
     * Checks run in this order, and each failure shows its own toast and stops: name of at least 5
     * characters, non-empty address text, non-empty leader name, non-empty phone, then phone
     * format. For example, a 4-character name shows the name toast even when every other field is
     * empty. Province, city and the three categories are not checked here.
     */
    private void submitCreate() {
        String schoolName = nameEdit.getText().toString();

        if (schoolName.length() < 5) {
            showToast(R.string.bm_kindergarten_create_alert_name_less);
            return;
        }

        String address = addressText.getText().toString();
        if (TextUtils.isEmpty(address)) {
            showToast(R.string.bm_kindergarten_create_alert_address_empty);
            return;
        }


        String leaderName = leaderNameEdit.getText().toString();
        if (TextUtils.isEmpty(leaderName)) {
            showToast(R.string.bm_kindergarten_create_alert_leader_name_empty);
            return;
        }

        String leaderPhone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(leaderPhone)) {
            showToast(R.string.bm_kindergarten_create_alert_leader_phone_empty);
            return;
        }

        if (!StringUtils.isPhoneNumber(leaderPhone)) {
            showToast(R.string.bm_kindergarten_create_alert_leader_phone_error);
            return;
        }
        createKindergarten(schoolName, province, city, address, leaderName, leaderPhone, natureType, chargeStandard, babyNumber);
    }

    private void createKindergarten(String schoolName, String province, String city, String address, String leaderName, String leaderPhone, int natureType, int chargeStandard, int babyNumber) {
        // Nothing is built or sent when ClickUtil.isFastClick(1000L) returns true.
        if (!ClickUtil.isFastClick(1000L)) {
            RequestParams params = new RequestParams();
            params.setLoadCache(false);
            params.setActivityShowLoading(this, true);
            params.addParam("name", schoolName);
            params.addParam("address", address);
            params.addParam("leader", leaderName);
            params.addParam("leaderPhone", leaderPhone);
            params.addParam("province", province);
            params.addParam("city", city);
            // Categories still at -1 are left out of the request; chosen ones are sent as their
            // numeric ids.
            if (natureType != -1) {
                params.addParamValue("natureType", natureType);
            }
            if (chargeStandard != -1) {
                params.addParamValue("chargeStandard", chargeStandard);
            }
            if (babyNumber != -1) {
                params.addParamValue("babyNumber", babyNumber);
            }
            HttpClient.getInstance().request(R.string.bm_teacher_kindergarten_create, params, new HttpCallback2() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    // errcode 0 means created; any other code shows the server's errmsg and keeps the form.
                    BaseBean baseBean = GsonUtil.fromJson(response, BaseBean.class);
                    if (baseBean != null && baseBean.errcode == 0) {
                        showToast(R.string.bm_kindergarten_create_success);
                        //通知刷新数据
                        EventBus.post(new ContactsEvent(1));
                        // The event is posted before finish, so listeners hear of the new
                        // kindergarten before this screen closes.
                        finish();
                    } else if (baseBean != null) {
                        ToastUtils.showCenterToast(CreateKindergartenActivity.this, baseBean.errmsg);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {

                }
            });
        }
    }

    private void showToast(int resId) {
        ToastUtils.showToastRes(this, resId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Address results are read whenever data is present, without checking resultCode. The two
        // extras are parsed as integers and used as list positions.
        if (requestCode == requestCodeAddress && data != null) {
            String pid = data.getStringExtra("pid");
            String cid = data.getStringExtra("cid");
            onAddressPicked(Integer.parseInt(pid), Integer.parseInt(cid));
        } else if (data != null) {
            SimpleCheckActivity.SimpleCheckBean simpleCheckBean = (SimpleCheckActivity.SimpleCheckBean) data.getSerializableExtra("INTENT_BEEN");
            if (simpleCheckBean != null && RESULT_OK == resultCode) {
                if (requestCodeType == requestCode) {
                    // The bean id becomes the stored code, with -1 passed as the parse fallback,
                    // and the bean name is shown in the matching text view. For example, picking
                    // the public option stores natureType 3.
                    natureType = StringUtils.parseInt(simpleCheckBean.id, -1);
                    typeText.setText(simpleCheckBean.name);
                } else if (requestCodeFees == requestCode) {
                    chargeStandard = StringUtils.parseInt(simpleCheckBean.id, -1);
                    feesText.setText(simpleCheckBean.name);
                } else if (requestCodeSize == requestCode) {
                    babyNumber = StringUtils.parseInt(simpleCheckBean.id, -1);
                    sizeText.setText(simpleCheckBean.name);
                }
            }
        }
    }

    /**
     * 地址选择回调
     *
     * @param pid 省
     * @param cid 城市
     */
    private void onAddressPicked(int pid, int cid) {
        // pid and cid are positions in the lists from RegionUtils. With both set, the text becomes
        // "province city", and if either lookup is empty both fields are reset to "". With only
        // pid set, city is cleared and only the province is shown; when pid is -1, nothing
        // changes.
        if (pid != -1 && cid != -1) {
            province = RegionUtils.getProvinces(this).get(pid);
            city = RegionUtils.getCitiesByProvince(this, pid).get(cid);
            if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)) {
                province = "";
                city = "";
            }
            addressText.setText(province + " " + city);
        } else if (pid != -1) {
            province = RegionUtils.getProvinces(this).get(pid);
            city = "";
            if (TextUtils.isEmpty(province)) {
                province = "";
            }
            addressText.setText(province);
        }

    }

}
