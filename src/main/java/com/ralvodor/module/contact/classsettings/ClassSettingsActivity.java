/*
 * Loads one class's name, start year and per-post teachers, lets the user edit them, and sends the
 * result back to the server. initData reads the class and kindergarten ids from the intent.
 * loadClassInfo then fills the name, the year and one row per post, and only after that does
 * loadTeachers add each post's pickable staff, because staff are kept only for posts that already
 * have a row. Three maps and a set, all keyed by post id, are shared: teachersByPost holds the
 * current choices, selectedByPost the pickable staff, chooseViewByPost each row's label, and
 * postIds the known posts. Pickers are opened for a result, and onActivityResult routes each reply
 * by request code, which is either the year code or a post id.
 */
package com.ralvodor.module.contact.classsettings;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.contact.R;
import com.ralvodor.module.contact.employeelist.EmployeeListModelImpl;
import com.ralvodor.sharelibrary.activity.SimpleCheckActivity;
import com.ralvodor.sharelibrary.activity.SimpleCheckActivity.SimpleCheckBean;
import com.ralvodor.sharelibrary.activity.SimpleCheckActivity.TYPE;
import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.EmployeeListBean;
import com.ralvodor.sharelibrary.bean.kidclass.ClassInfoBean;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 班级设置
 */
public class ClassSettingsActivity extends ModuleBaseActivity {
	
	/**
	 * Package-visible; supplies the title bar, the confirm button, the loading view and the retry
	 * hook used below.
	 */
	CusRelativeLayout rootLayout;
	private EditText classNameEdit;
	private TextView yearView;
	private TextView graduatedView;
	
	private int classId;//班级id
	private int kindergartenId;
	
	private LinearLayout containerLayout;
	
	// 选择的老师/岗位
	private Map<Integer, List<SimpleCheckBean>> teachersByPost;
	// 可以选择的老师/岗位
	private Map<Integer, List<SimpleCheckBean>> selectedByPost;
	// 老师名称显示
	private Map<Integer, TextView> chooseViewByPost;
	// 全部岗位id
	private Set<Integer> postIds;
	
	/**
	 * onActivityResult tests this code before treating a code as a post id, so a post whose id
	 * equals this value would be read as a year reply.
	 */
	private final int yearRequestCode = 10121;
	
	private ScrollView scrollView;

	@Override
	protected void initParams() {
		// findViewById in initViews only finds these views once this layout is set.
		setContentView(R.layout.bm_contact_class_settings);
	}

	@Override
	protected void initViews() {
		rootLayout = findViewById(R.id.rel_content);
		classNameEdit = findViewById(R.id.et_class_name);
		yearView = findViewById(R.id.tv_class_year);
		graduatedView = findViewById(R.id.tv_set_graduated);
		containerLayout = findViewById(R.id.container);
		scrollView = findViewById(R.id.scrollView);
		
		rootLayout.titleTextView.setText(R.string.bm_contact_kid_class_settings);
		rootLayout.backTextView.setText(R.string.back);
		// The right-most title button acts as the confirm button; initListeners wires it to
		// submitClass.
		rootLayout.rightMostButton.setVisibility(View.VISIBLE);
		rootLayout.rightMostButton.setText(R.string.btn_sure);
		rootLayout.rightMostButton.setTextColor(getResources().getColor(android.R.color.black));
	}

	@Override
	protected void initListeners() {
		yearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showYearPicker(yearView);
			}
		});
		graduatedView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showGraduatedDialog();
			}
		});
		rootLayout.rightMostButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitClass();
			}
		});
	}

	@Override
	protected void initData() {
		// These must exist before the load starts, because the network callbacks write into them.
		selectedByPost = new HashMap<>();
		chooseViewByPost = new HashMap<>();
		teachersByPost = new HashMap<>();
		postIds = new HashSet<>();
		
		final Intent intent = getIntent();
		// A missing extra gives -1, which is sent to the server unchanged.
		classId = intent.getIntExtra("INTENT_CLASS_ID", -1);
		kindergartenId = intent.getIntExtra("INTENT_KINDERGARDEN_ID", -1);
		
		handleNotificationIntent();
	}
	

	@Override
	public void refresh(Object... param) {

	}

	@Override
	public void onClick(View v) {

	}
	
	private void handleNotificationIntent() {
		// The form stays hidden until the staff list arrives; the retry after a failed class load
		// re-enters here as well.
		scrollView.setVisibility(View.GONE);
		rootLayout.showLoadingView();
		
		loadClassInfo(kindergartenId, classId);
	}
	
	// 提交班级信息
	private void submitClass() {
		final String name = classNameEdit.getText().toString();
		if(TextUtils.isEmpty(name)) {
			ToastUtils.showToastRes(this, R.string.bm_contact_class_settings_name_input);
			return;
		}
		
		final String year = yearView.getText().toString();
		if(TextUtils.isEmpty(year)) {
			ToastUtils.showToastRes(this, R.string.bm_contact_class_settings_year_choose);
			return;
		}
		
		// A label is filled only by showNames, so an empty label means that post has no chosen
		// teacher; every post row must have at least one.
		for (TextView name1 : chooseViewByPost.values()) {
			if(TextUtils.isEmpty(name1.getText().toString())) {
				ToastUtils.showToastRes(this, R.string.bm_contact_class_choose_empty_tips);
				return;
			}
		}
		
		final StringBuilder builder = new StringBuilder();
		// 处理提交数据
		for (List<SimpleCheckBean> n : teachersByPost.values()) {
			builder.append(joinExtras((ArrayList<SimpleCheckBean>) n));
		}
		
		// Drops the final comma, so "5,7,9," becomes "5,7,9"; an empty builder sends "".
		updateClass(classId, name, year, builder.length() == 0 ? "" : builder.substring(0, builder.length() - 1));
	}
	
	/**
	 * 修改班级信息
	 */
	private void updateClass(int classId, String newName, String year, String teachers) {
		RequestParams param = new RequestParams();
		param.addParamValue("classid", classId);
		param.addParam("name", newName);
		param.addParam("year", year);
		param.addParam("teachers", teachers);
		
		HttpClient.getInstance().request(R.string.bm_contact_teacher_class_update, param, new HttpCallback2() {
			@Override
			public void onSuccess(int i, String content) {
				BaseBean baseBean = (BaseBean) GsonUtil.fromJson2(content, BaseBean.class);
				// The screen closes only on a success response; any other reply leaves the edits
				// in place.
				if(baseBean != null && baseBean.isSuccess()) {
					ToastUtils.showToastRes(ClassSettingsActivity.this, R.string.bm_contact_class_settings_update_success);
					finish();
				}
			}
			
			@Override
			public void onFailure(int i, Throwable throwable) {
				
			}
		});
	}
	
	// 初始化数据
	private void loadClassInfo(final int kindergartenId, final int classId) {
		RequestParams param = new RequestParams();
		param.setActivityShowLoading(null, false);
		param.addParamValue("kindergartenid", kindergartenId);
		param.addParamValue("classid", classId);
		
		HttpClient.getInstance().request(R.string.bm_contact_teacher_class_info, param, new HttpCallback2() {
			@Override
			public void onSuccess(int i, String content) {
				ClassInfoBean classInfoBean = (ClassInfoBean) GsonUtil.fromJson2(content, ClassInfoBean.class);
				if(classInfoBean != null && classInfoBean.isSuccess()) {
					// Name and year are filled only when info is present; the year is shown as its
					// decimal string.
					if(classInfoBean.info != null) {
						classNameEdit.setText(classInfoBean.info.classname);
						yearView.setText(String.valueOf(classInfoBean.info.year));
					}
					
					List<ClassInfoBean.PostsBean> list = classInfoBean.posts;
					if(list != null && !list.isEmpty()) {
						for (final ClassInfoBean.PostsBean postsBean : list) {
							addPostRow(postsBean);
						}
					}
					// Staff are fetched only after every post row has been added, since
					// addStaffToPost keeps staff whose post id is already in postIds.
					loadTeachers(kindergartenId, classId);
				} else {
					// A parsed but unsuccessful reply is routed to the same retry path as a
					// network failure.
					onFailure(0, new Throwable(""));
				}
			}
			
			@Override
			public void onFailure(int i, Throwable throwable) {
				// Retrying restarts from handleNotificationIntent, reloading the class info and
				// then the staff.
				rootLayout.setRetryListener(new CusRelativeLayout.RetryListener() {
					@Override
					public void onRetry() {
						handleNotificationIntent();
					}
				});
				
				AppLogger.logWarn("获取老师信息失败 " + throwable);
			}
		});
	}
	
	// 初始化可选老师信息
	private void loadTeachers(final int kindergartenId, final int classId) {
		new EmployeeListModelImpl().fetchEmployeeList(false, kindergartenId, new HttpCallback2() {
			@Override
			public void onSuccess(int i, String content) {
				// The form is shown on any successful response, even when errcode is non-zero and
				// no staff are added.
				rootLayout.hideLoadingView();
				scrollView.setVisibility(View.VISIBLE);
				
				EmployeeListBean employeeListBean = GsonUtil.fromJson(content, EmployeeListBean.class);
				if(employeeListBean != null && employeeListBean.errcode == 0) {
					// Staff are added in server order.
					for (EmployeeListBean.EmployeeItemBean staff : employeeListBean.staff) {
						addStaffToPost(staff);
					}
				}
				
			}
			
			@Override
			public void onFailure(int i, Throwable throwable) {
				// Only the staff are reloaded here, because the post rows were already built.
				rootLayout.setRetryListener(new CusRelativeLayout.RetryListener() {
					@Override
					public void onRetry() {
						rootLayout.showLoadingView();
						loadTeachers(kindergartenId, classId);
					}
				});
				
				AppLogger.logWarn("获取老师信息失败 " + throwable);
			}
		});
	}
	
	// 添加任职人员到岗位
	private void addStaffToPost(EmployeeListBean.EmployeeItemBean staff) {
		// 过滤不存在的老师
		if(postIds.contains(staff.postid)) {
			// The get cannot return null, since addPostRow puts a list for each post id it adds to
			// postIds. The bean keeps imid as its id, which is what mergeChecked compares.
			selectedByPost.get(staff.postid).add(new SimpleCheckBean(staff.imid, staff.name, String.valueOf(staff.memberid), false));
		}
	}
	
	// 构建岗位老师的表格信息
	private void addPostRow(final ClassInfoBean.PostsBean postsBean) {
		View view = getLayoutInflater().inflate(R.layout.bm_contact_class_item_settings, null);
		TextView postView = view.findViewById(R.id.tv_name);
		TextView chooseView = view.findViewById(R.id.tv_choose);
		
		postView.setText(postsBean.name);
		chooseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// must clone
				List<SimpleCheckBean> selectedBeans = (List<SimpleCheckBean>) selectedByPost.get(postsBean.postid);
				// The first argument is the post's pickable staff and the second is its current
				// choices; the post id serves as the request code, so the reply updates this row.
				List<SimpleCheckBean> teacherBeans = (List<SimpleCheckBean>) teachersByPost.get(postsBean.postid);
				
				openSelector(postsBean.name, getString(R.string.bm_contact_add_class_post_empty, postsBean.name),
						mergeChecked(selectedBeans, teacherBeans), TYPE.multiple, postsBean.postid);
			}
		});
		
		// Seeds the row with the teachers the server already assigned; its label shows their names
		// at once.
		final List<SimpleCheckBean> simpleCheckBeans = convertTeachers(postsBean.teachers);

		ArrayList sCBeans = (ArrayList<SimpleCheckBean>) simpleCheckBeans;
		showNames(chooseView, sCBeans);
		
		// The pickable list starts empty and is filled later by loadTeachers.
		selectedByPost.put(postsBean.postid, new ArrayList<SimpleCheckBean>());
		teachersByPost.put(postsBean.postid, simpleCheckBeans);
		
		chooseViewByPost.put(postsBean.postid, chooseView);
		
		postIds.add(postsBean.postid);
		
		containerLayout.addView(view);
	}
	
	// 类型转换
	private List<SimpleCheckBean> convertTeachers(List<ClassInfoBean.PostsBean.TeachersBean> postsBeans) {
		List<SimpleCheckBean> list = new ArrayList<>();
		if(postsBeans == null || postsBeans.isEmpty()) {
			return list;
		}
		
		for (ClassInfoBean.PostsBean.TeachersBean teachersBean : postsBeans) {
			list.add(new SimpleCheckBean(teachersBean.imid, teachersBean.name, 
					String.valueOf(teachersBean.memberid), false));
		}
		return list;
	}
	
	// 显示选择年份的单选框
	private void showYearPicker(final TextView view) {
		final ArrayList<SimpleCheckBean> list = new ArrayList<>();
		final int n = Calendar.getInstance().get(Calendar.YEAR);
		// With n as the current year, the ids run from "1" to "4" for n-3 up to n; the plain year
		// string is what onActivityResult reads back as extra.
		list.add(new SimpleCheckBean("1", getString(R.string.bm_contact_add_class_year_format, n - 3), String.valueOf(n - 3), false));
		list.add(new SimpleCheckBean("2", getString(R.string.bm_contact_add_class_year_format, n - 2), String.valueOf(n - 2), false));
		list.add(new SimpleCheckBean("3", getString(R.string.bm_contact_add_class_year_format, n - 1), String.valueOf(n - 1), false));
		list.add(new SimpleCheckBean("4", getString(R.string.bm_contact_add_class_year_format, n), String.valueOf(n), false));
		openSelector(getString(R.string.bm_contact_class_settings_year), "", list, TYPE.single, yearRequestCode);
	}
	
	// 设置原先选中的老师
	private List<SimpleCheckBean> mergeChecked(List<SimpleCheckBean> beans, List<SimpleCheckBean> checked) {
		// clone copies only the list, so the beans are shared with selectedByPost; each check flag
		// is therefore reset before it is set again.
		List<SimpleCheckBean> list = (List<SimpleCheckBean>) ((ArrayList) beans).clone();
		if(list == null || list.isEmpty()) {
			return list;
		}
		
		// A bean is marked when its id appears anywhere in the chosen list, whatever the order.
		for (SimpleCheckBean bean : list) {
			bean.check = false;
			for (SimpleCheckBean c : checked) {
				if(c.id.equals(bean.id)) {
					bean.check = true;
					break;
				}
			}
		}
		return list;
	}
	
	private void openSelector(String title, String tip, List<SimpleCheckBean> list, TYPE type, int requestCode) {
		SimpleCheckActivity.startActivityForResult(this, title, tip, R.layout.bm_contact_layout_padding, type, (ArrayList<SimpleCheckBean>) list, requestCode);
	}
	
	// 显示毕业的dialog
	private void showGraduatedDialog() {
		DialogConfirmBean dialogData = new DialogConfirmBean();
		dialogData.mTitle = getString(R.string.bm_contact_class_settings_set_graduated);
		dialogData.mContent = getString(R.string.bm_contact_class_settings_set_graduated_content);
		dialogData.mOkText = getString(R.string.btn_sure);
		dialogData.mCancelText = getString(R.string.cancel);
		dialogData.mOnClickBtn = new DialogBtnClickListener() {
			@Override
			public void onItemClick3(View v, int position) {
			}
		};
		
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setConfirmBean(dialogData);
		dialog.show();
	}
	
	// 提交班级毕业信息
	private void setGraduated(int classId, String name, int year, String teachers) {
		RequestParams params = new RequestParams();
		params.addParamValue("classid", classId);
		params.addParam("name", name);
		params.addParamValue("year", year);
		params.addParam("teachers", teachers);
		
		HttpClient.getInstance().request(R.string.bm_contact_teacher_class_update, params, new HttpCallback2() {
			@Override
			public void onSuccess(int i, String content) {
				ToastUtils.showToastRes(ClassSettingsActivity.this, R.string.bm_contact_class_settings_set_graduated_success);
				finish();
			}
			
			@Override
			public void onFailure(int i, Throwable throwable) {
				
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reply without data is ignored; any reply with data is applied whatever resultCode is.
		if (data == null) {
			return;
		}
		
		if(yearRequestCode == requestCode) {
			// A single-choice year reply carries one bean, and only its extra is shown.
			SimpleCheckBean bean = (SimpleCheckBean) data.getSerializableExtra("INTENT_BEEN");
			if(bean != null) {
				yearView.setText(bean.extra);
			}
		} else {
			ArrayList<SimpleCheckBean> list = (ArrayList<SimpleCheckBean>) data.getSerializableExtra("INTENT_BEEN");
			if(list != null) {
				// The returned list replaces the post's choices wholesale, so teachers the user
				// unchecked are dropped.
				teachersByPost.put(requestCode, list);
				// 显示名称
				TextView view = chooseViewByPost.get(requestCode);
				if(view != null) {
					showNames(view, list);
				}
			}
		}
	}
	
	/**
	 * Every entry, including the last, is followed by a comma; submitClass strips the final one
	 * after joining all posts.
	 */
	private String joinExtras(ArrayList<SimpleCheckBean> checks) {
		final StringBuilder builder = new StringBuilder();
		if(checks == null || checks.isEmpty()) {
			return "";
		}
		
		for (SimpleCheckBean check : checks) {
			builder.append(check.extra).append(",");
		}
		return builder.toString();
	}
	
	/**
	 * An empty or null list clears the label, which submitClass then rejects.
	 */
	private void showNames(TextView view, ArrayList<SimpleCheckBean> list) {
		if(list == null || list.isEmpty()) {
			view.setText("");
			return;
		}
		
		StringBuffer buffer = new StringBuffer();
		String n;
		for (SimpleCheckBean bean : list) {
			n = bean.name;
			buffer.append(n + ",");
		}
		
		// Removes the trailing comma, so names Ann and Bo show as "Ann,Bo".
		view.setText(buffer.substring(0, buffer.length() - 1));
	}
	
}
