/*
 * Lists the check-in classes of one kindergarten and leads to class settings or to adding a class.
 * Views are built in initViews. The kindergarten id and the add permission are read from the
 * intent in initData. Each onResume, or a refresh call, requests the class list, and a good reply
 * replaces the adapter's rows.
 */
package com.ralvodor.module.contact.classlist;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.contact.R;
import com.ralvodor.module.contact.addclass.AddClassActivity;
import com.ralvodor.module.contact.classsettings.ClassSettingsActivity;
import com.ralvodor.module.contact.selectgroupmember.fragment.selectgroupclass.ClassListAdapter;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.ClassListBean;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.GsonUtil;

import java.util.List;

/**
 * The classes of one kindergarten. A tap opens the class settings; a manager (or the admin hub,
 * INTENT_CLASS_LIST_CAN_ADD_CLASS) may add a class. The list is loaded again on each return.
 */
public class ClassListActivity extends ModuleBaseActivity {

    private CusRelativeLayout titleBar;
    private ListView listView;
    private ClassListAdapter adapter;
    private int kindergartenId;

    @Override
    protected void initParams() {
        setContentView(R.layout.bm_contact_activity_class_list);
    }

    @Override
    protected void initViews() {
        titleBar = (CusRelativeLayout) findViewById(R.id.rel_parent);
        titleBar.titleTextView.setText(R.string.contact_class_list);
        titleBar.backButtonView.setVisibility(View.VISIBLE);
        titleBar.rightMostButton.setText(R.string.bm_contact_add_class);
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter = new ClassListAdapter(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter stores the row's class bean in the clicked view's tag. The class's
                // check-in id, not its class id, is passed as INTENT_CLASS_ID.
                ClassListBean.ClassesBean bean = (ClassListBean.ClassesBean) v.getTag();
                Intent intent = new Intent(ClassListActivity.this, ClassSettingsActivity.class);
                intent.putExtra("INTENT_CLASS_ID", bean.getCheckinid());
                intent.putExtra("INTENT_KINDERGARDEN_ID", kindergartenId);
                ActivityLauncher.startActivity(ClassListActivity.this, intent);
            }
        }));
    }

    @Override
    protected void initListeners() {
        titleBar.backButtonView.setOnClickListener(this);
        titleBar.rightMostButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Defaults to 0 when the extra is missing, and that 0 is then sent with every list
        // request.
        kindergartenId = getIntent().getIntExtra("INTENT_KINDERGARDEN_ID", 0);
        // The add button shows if either extra is true and is hidden when both are absent.
        boolean canAdd = getIntent().getBooleanExtra("INTENT_CLASS_LIST_CAN_ADD_CLASS", false)
                || getIntent().getBooleanExtra("INTENT_CLASS_LIST_IS_MAMAGER", false);
        titleBar.rightMostButton.setVisibility(canAdd ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadClasses();
    }

    private void loadClasses() {
        RequestParams params = new RequestParams();
        params.addParamValue("kindergartenid", kindergartenId);
        HttpClient.getInstance().request(R.string.bm_teacher_checkin_class_list, params, new HttpCallback2() {
            @Override
            public void onSuccess(int task, String response) {
                ClassListBean bean = (ClassListBean) GsonUtil.fromJson2(response, ClassListBean.class);
                // A reply that does not parse, reports failure or has no classes leaves the rows
                // shown before.
                if (bean != null && bean.isSuccess() && bean.getClasses() != null) {
                    List<ClassListBean.ClassesBean> classes = bean.getClasses();
                    // Rows are replaced rather than appended, so repeated loads on resume do not
                    // duplicate classes.
                    adapter.getItems().clear();
                    adapter.getItems().addAll(classes);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void refresh(Object... params) {
        loadClasses();
    }

    @Override
    public void onClick(View view) {
        // Both title buttons share this handler through initListeners and are told apart by their
        // view id.
        int id = view.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_right_most) {
            Intent intent = new Intent(this, AddClassActivity.class);
            intent.putExtra("INTENT_KINDERGARDEN_ID", kindergartenId);
            ActivityLauncher.startActivity(this, intent);
        }
    }
}
