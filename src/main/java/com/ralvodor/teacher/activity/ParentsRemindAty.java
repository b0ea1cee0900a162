package com.ralvodor.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.PrefsHelper;

import com.ralvodor.bean.MemberUnreadBean;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpClient;
import com.ralvodor.parseBean.MemberUnreadParseBean;
import com.ralvodor.parseBean.ResultCodeParseBean;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.UmengUtils;
import com.lantemex.ImageLoadHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentsRemindAty extends FrameBaseActivity {

	private View backButton;
	private TextView remindButton;
	private TextView remindTimeText;
	private TextView titleText;
	private RefreshListView listView;
	private MemberAdapter adapter;
	private String timelineId;
	private String checkinId;
	private String kid;
	private ArrayList<MemberUnreadBean> members = new ArrayList<MemberUnreadBean>();
	private boolean firstLoad = true;
	private String timelineKey = "timelineid";

	private HttpCallback callback = new ResponseCallback();

	private int clickCount = 0;// 点击提醒的次数

	/**
	 * Stores the last remind time under timelineKey, which processBiz extends with the saved
	 * "timelineid" preference. The time is formatted as minutes, for example "2020-01-05 14:30".
	 */
	private void saveRemindTime() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINESE);
		String remindTime = sdf.format(date);
		PrefsHelper.putStringSync(timelineKey, remindTime);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn:
			finish();
			break;
		case R.id.rel_add:
		case R.id.text_remind:
			// Only sends when the list has members. That includes readers, so a non-empty list
			// with zero unread still sends.
			if (members.size() > 0) {
				clickCount++;
				sendRemind();
				try {
					JSONObject obj = new JSONObject();
					obj.put("kid", kid);
					UmengUtils.onEvent(this, getString(R.string.event_moment_detail_remind_parent_send), obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The "send many" event fires only on the second click, not on later ones.
				if (clickCount == 2) {
					UmengUtils.onEvent(this,
							getString(R.string.event_moment_detail_remind_parent_send_many));
				}
			}
			break;
		}
	}

	/** 发送消息 */
	private void sendRemind() {
		RequestParams requestParams = new RequestParams();
		requestParams.addParam("timelineid", timelineId);
		requestParams.addParam("checkinid", checkinId);
		HttpClient.getInstance().request(R.string.teacher_member_remind, requestParams, callback);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.parents_remind_list);
	}

	@Override
	protected void findViewById() {
		backButton = findViewById(R.id.navi_bar_leftbtn);
		remindButton = (TextView) findViewById(R.id.text_remind);
		listView = (RefreshListView) findViewById(R.id.list_remind);
		remindTimeText = (TextView) findViewById(R.id.text_remind_time);
		backButton.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.title_bar_center_text);
	}

	@Override
	protected void setListener() {
		backButton.setOnClickListener(this);
		remindButton.setOnClickListener(this);
		findViewById(R.id.rel_add).setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		setLodingTitle(titleText, getString(R.string.remindparent_title));
		timelineId = getIntent().getStringExtra("timelineid");
		checkinId = getIntent().getStringExtra("checkinid");
		AppLogger.logDebug(currentPageName, "timelineid=" + timelineId + ",checkinid=" + checkinId);
		adapter = new MemberAdapter(this, members);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onLoadMore() {
			}

			@Override
			public void onRefresh() {
				loadUnread();
			}
		});
		loadUnread();
		// The key is built from the "timelineid" preference, not from the intent extra of the same
		// name. Entries are separated only as far as that preference differs.
		timelineKey = timelineKey + PrefsHelper.getString("timelineid", "");
		String lastRemind = PrefsHelper.getString(timelineKey, "");
		if ("".equals(lastRemind)) {
			remindTimeText.setVisibility(View.GONE);
		} else {
			remindTimeText.setVisibility(View.VISIBLE);
			remindTimeText.setText(String.format(getString(R.string.remind_lasttime), lastRemind));
		}
	}

	/** 获取未读人员列表 */
	private void loadUnread() {
		RequestParams requestParams = new RequestParams();
		requestParams.addParam("timelineid", timelineId);
		requestParams.addParam("checkinid", checkinId);
		HttpClient.getInstance().request(R.string.teacher_member_unread, requestParams, callback);
		// The progress dialog appears only on the first load. Pull-to-refresh depends on the
		// list's own indicator instead.
		if (firstLoad) {
			DialogUtil.showProgressDialog(this, getResources().getString(R.string.downloading));
			firstLoad = false;
		}
	}

	@Override
	public void refresh(Object... params) {
	}

	private class ResponseCallback extends HttpCallback2 {

		@Override
		public void onSuccess(int requestId, String response) {
			switch (requestId) {
				case R.string.teacher_member_unread: {
					MemberUnreadParseBean parseBean = GsonUtil
							.fromJson(response,
									MemberUnreadParseBean.class);
					if (parseBean != null) {
						if (parseBean.errcode != 0) {
							HttpErrorHandler.showErrorToast(getApplicationContext(),
									parseBean.errcode, parseBean.errmsg);
						} else {
							// members is cleared only after a successful parse with errcode 0.
							// After an error, the old list stays on screen.
							if (parseBean != null) {
								members.clear();
								if (parseBean.members != null) {
									// 已读
									int readCount = parseBean.members.read
											.size();

									// 未读
									int unreadCount = parseBean.members.unread
											.size();
									// Readers are added first and unread members after them. The
									// unread count alone sets the button text and enables it only
									// when it is above 0.
									for (int i = 0; i < readCount; i++) {
										MemberUnreadBean memberUnreadBean = new MemberUnreadBean();
										memberUnreadBean
												.setUnreadBean(parseBean.members.read
														.get(i));
										memberUnreadBean.hasread = true;
										members.add(memberUnreadBean);
									}
									for (int i = 0; i < unreadCount; i++) {
										MemberUnreadBean memberUnreadBean = new MemberUnreadBean();
										memberUnreadBean
												.setUnreadBean(parseBean.members.unread
														.get(i));
										memberUnreadBean.hasread = false;
										members.add(memberUnreadBean);
									}
									remindButton.setText(String.format(
											getString(R.string.remind_count),
											unreadCount));
									if (unreadCount == 0) {
										remindButton.setEnabled(false);
									} else {
										remindButton.setEnabled(true);
									}
								}
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
					break;
				case R.string.teacher_member_remind: {
					ResultCodeParseBean parseBean = GsonUtil
							.fromJson(response,
									ResultCodeParseBean.class);
					if (parseBean != null) {
						if (parseBean.success()) {
							Toast.makeText(ParentsRemindAty.this,
									R.string.remind_success, Toast.LENGTH_SHORT).show();
						}
					}

					// Whether or not the server reports success, the time is saved and the screen
					// closes once any response is parsed.
					saveRemindTime();
					finish();

				}
					break;
				default:
					break;
			}
			// This runs for every request id, so both the dialog and the refresh indicator end
			// after each response. On error, only the dialog is dismissed.
			DialogUtil.dismissProgressDialog();
			listView.stopRefresh();
		}

		@Override
		public void onFailure(int id, Throwable error) {
			DialogUtil.dismissProgressDialog();
		}
	}

	private class MemberAdapter extends BaseAdapter {

		private ArrayList<MemberUnreadBean> memberList;
		private LayoutInflater inflater;
		private Context context;

		public MemberAdapter(Context c,
				ArrayList<MemberUnreadBean> memberList) {
			super();
			context = c;
			this.memberList = memberList;
			this.inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return this.memberList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.memberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder _ViewHolder = null;
			// Views are inflated without a parent, so layout params from the list are not applied.
			// The holder is always read back from the tag.
			if (convertView == null) {
				_ViewHolder = new ViewHolder();
				convertView = this.inflater.inflate(R.layout.contact_list_item,
						null);
				_ViewHolder.rowView = (RelativeLayout) convertView
						.findViewById(R.id.rel_list_item);
				_ViewHolder.avatarView = (ImageView) convertView
						.findViewById(R.id.img_avatar);
				_ViewHolder.nameText = (TextView) convertView
						.findViewById(R.id.text_name);
				_ViewHolder.phoneText = (TextView) convertView
						.findViewById(R.id.text_phone);
				_ViewHolder.stateText = (TextView) convertView
						.findViewById(R.id.text_state);
				_ViewHolder.divideText = (TextView) convertView
						.findViewById(R.id.text_divide);
				_ViewHolder.divideText2 = (TextView) convertView
						.findViewById(R.id.text_divide2);

				convertView.setTag(_ViewHolder);
			}
			_ViewHolder = (ViewHolder) convertView.getTag();
			MemberUnreadBean member = memberList.get(position);
			ImageLoadHelper.displayImage(context, member.photo,
					_ViewHolder.avatarView);
			_ViewHolder.nameText.setText(member.nick);
			_ViewHolder.phoneText.setVisibility(View.GONE);
			if (member.hasread) {
				_ViewHolder.stateText.setVisibility(View.GONE);
			} else {
				_ViewHolder.stateText.setText(R.string.remind_not_seen);
				_ViewHolder.stateText.setVisibility(View.VISIBLE);
			}

			_ViewHolder.divideText.setVisibility(View.GONE);
			_ViewHolder.divideText2.setVisibility(View.VISIBLE);
			// Listeners are bound again on each getView. A recycled row must open the member
			// currently shown in it, not the one it showed before.
			bindClickListeners(_ViewHolder, member);
			return convertView;
		}

		private void bindClickListeners(ViewHolder holder,
				final MemberUnreadBean member) {
			holder.avatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openChat(member);
				}
			});
			holder.rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openChat(member);
				}
			});
		}

		private void openChat(MemberUnreadBean member) {
			if (member != null) {
				Intent _Intent = new Intent();
                _Intent.putExtra("targetid", member.memberid);
                _Intent.putExtra("checkinid", checkinId);
                _Intent.putExtra("showName", member.nick);
                _Intent.putExtra("showIconUrl", member.photo);

                _Intent.putExtra(
						"intent_imid",
						member.imid);
				_Intent.putExtra("intent_mtype", member.mtype);
				_Intent.putExtra("classid", getIntent()
						.getStringExtra("classid"));
				_Intent.putExtra("classname", getIntent().getStringExtra(
						"classname"));

				Bundle _Bundle = new Bundle();
				_Bundle.putString(
						"INTENT_USER_NAME",
						member.nick);
				// The member id is sent both as the raw "targetid" string and as a long parsed by
				// StringUtils.parseLong.
				_Bundle.putLong("INTENT_MEMBER_ID",
						StringUtils.parseLong(member.memberid));

				_Intent.putExtras(_Bundle);
				// Routing runs before launch, so it can adjust the intent before it is started.
				VersionRouter.routeToUserInfo(context, _Intent);
				ActivityLauncher.startActivity(context, _Intent);
			}
		}

		class ViewHolder {
			RelativeLayout rowView;
			ImageView avatarView;
			TextView nameText;
			TextView phoneText;
			TextView stateText;
			TextView divideText;
			TextView divideText2;
		}
	}
}
