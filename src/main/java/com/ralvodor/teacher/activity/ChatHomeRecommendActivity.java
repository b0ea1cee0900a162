/*
 * Shows a pull-to-refresh list of recommended chat members and lets the teacher send an add
 * request for any of them. The list comes from the "members" extra when that extra is non-empty;
 * otherwise it is fetched from the server. The list fetch and the add request share one callback,
 * which tells them apart by the string-resource code passed to the request. A successful add saves
 * the contact in the local chat user table, announces the change, removes the member's IM id from
 * the blacklist and marks the row as added. On leaving, the current list, with its added flags,
 * goes back to the caller as the activity result.
 */
package com.ralvodor.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.ImUserListParseBean;
import com.ralvodor.parseBean.ImUserListParseBean.Member;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;

public class ChatHomeRecommendActivity extends FrameBaseActivity {
    private View backButton;
    private TextView titleText;
    private RefreshListView recommendList;
    private TextView emptyText;
    /**
     * Member whose add button was tapped most recently. The add reply's success path reads this
     * field, not the request, so it acts on whichever member was tapped last.
     */
    private Member selectedMember;

    private MemberAdapter adapter;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler();

    /**
     * Holds its list by reference. returnResult hands back this same list, so a hasAdded flag set
     * on a member here shows up in the result.
     */
    private class MemberAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<Member> members;

        @Override
        public Object getItem(int position) {
            return getMember(position);
        }

        public ArrayList<Member> getMembers() {
            return members;
        }

        public MemberAdapter(Context context, ArrayList<Member> members) {
            this.context = context;
            this.members = members;
        }

        public int getCount() {
            return members.size();
        }

        public Member getMember(int position) {
            return members.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the ViewHolder stored in the view's tag. Every bind resets the
         * text, visibilities and bound member, so a reused row keeps nothing from the member it
         * showed before.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_chathome_recommend_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Member member = (Member) getItem(position);
            holder.nameView.setText(member.nick);

            // A null or empty reason removes the line with GONE. The add and added views below
            // swap with INVISIBLE instead, so the row keeps the same layout in both states.
            if (TextUtils.isEmpty(member.reason)) {
                holder.reasonView.setVisibility(View.GONE);
            } else {
                holder.reasonView.setVisibility(View.VISIBLE);
                holder.reasonView.setText(member.reason);
            }

            ImageLoadHelper.displayImage(context, member.photo, holder.avatarView);

            if (member.hasAdded) {
                holder.addButton.setVisibility(View.INVISIBLE);
                holder.addedView.setVisibility(View.VISIBLE);
            } else {
                holder.addButton.setVisibility(View.VISIBLE);
                holder.addedView.setVisibility(View.INVISIBLE);
            }

            // Rebinding the holder's member on each bind makes clicks act on the member now shown,
            // not the one the row was inflated for.
            holder.member = member;

            return convertView;
        }

        public void setMembers(ArrayList<Member> members) {
            this.members = members;
            notifyDataSetChanged();
        }

        /**
         * Doubles as the click listener for the whole row and its add button, registered once when
         * the row is inflated.
         */
        private class ViewHolder implements View.OnClickListener {
            RelativeLayout container;
            ImageView avatarView;
            TextView nameView;
            TextView reasonView;
            View addButton;
            View addedView;

            public ViewHolder(View itemView) {
                container = (RelativeLayout) itemView.findViewById(R.id.rel_container);
                avatarView = (ImageView) itemView.findViewById(R.id.img_avatar);
                nameView = (TextView) itemView.findViewById(R.id.textName);
                reasonView = (TextView) itemView.findViewById(R.id.textReason);
                addButton = itemView.findViewById(R.id.oper_add);
                addedView = itemView.findViewById(R.id.oper_has_added);
                container.setOnClickListener(this);
                addButton.setOnClickListener(this);
            }

            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rel_container:
                        AppLogger.logDebug(currentPageName + " setMyListener()", member + "");
                        if (member != null) {
                            Intent intent = new Intent();
                            intent.putExtra("targetid", member.memberid);
                            intent.putExtra("showName", member.nick);
                            intent.putExtra("showIconUrl", member.photo);
                            intent.putExtra("photo", member.photo);
                            intent.putExtra("intent_imid", member.imid);
                            Bundle bundle = new Bundle();
                            bundle.putString("INTENT_USER_NAME", member.nick);
                            // StringUtils converts the string id for the long extra. The same id
                            // also goes in as the string "targetid" extra.
                            bundle.putLong("INTENT_MEMBER_ID", StringUtils.parseLong(member.memberid));
                            intent.putExtras(bundle);
                            VersionRouter.routeToUserInfo(context, intent);
                            ActivityLauncher.startActivity(context, intent);
                        }
                        break;

                    case R.id.oper_add:
                        // Stored before the request goes out so the success callback knows which
                        // contact to save and which row to flip.
                        selectedMember = member;
                        // The second argument is sent as the "type" request parameter.
                        sendAddRequest(member.memberid, 1);
                        UmengUtils.onEvent(ChatHomeRecommendActivity.this, getString(R.string.event_msg_recommend_add));
                        break;

                    default:
                        break;
                }
            }

            public Member member;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                returnResult();
                break;
        }
    }

    /**
     * The back button and system back both end here. Result code 999 carries the adapter's current
     * list under "members". processBiz uses a non-empty "members" extra as it is and skips the
     * fetch.
     */
    private void returnResult() {
        Intent data = new Intent();
        if (adapter != null) {
            ArrayList<Member> members = adapter.getMembers();
            data.putParcelableArrayListExtra("members", members);
        }
        setResult(999, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        returnResult();
    }

    protected void loadLayout() {
        setContentView(R.layout.activity_chathome_recommend);
    }

    protected void findViewById() {
        backButton = findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        recommendList = (RefreshListView) findViewById(R.id.list_recommend);
        emptyText = (TextView) findViewById(R.id.textContent);

        PublicUtils.bindScrollToTop(findViewById(R.id.rel_title_bar),
                recommendList);
    }

    protected void setListener() {
        backButton.setOnClickListener(this);
        // A pull refreshes the whole list from the server. Paging is turned off in processBiz, so
        // onLoadMore stays empty.
        recommendList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            public void onRefresh() {
                loadRecommendList();
            }

            public void onLoadMore() {
            }
        });
    }

    protected void processBiz() {
        backButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.chathome_recommend);
        emptyText.setText(R.string.recommed_empty);
        recommendList.setPullLoadEnable(false);

        ArrayList<Member> members = getIntent().getParcelableArrayListExtra(
                "members");
        AppLogger.logInfo("members=" + members);
        // A null or empty extra starts an empty list and a fetch. The fetch is started before the
        // adapter exists, but its reply is applied in an AsyncTask's onPostExecute, after the
        // adapter below has been assigned. The fetched list then replaces the empty one through
        // setMembers.
        if (members == null || members.size() == 0) {
            members = new ArrayList<Member>();
            loadRecommendList();
        }

        adapter = new MemberAdapter(this, members);
        recommendList.setAdapter(adapter);
        updateEmptyView();
    }

    public void refresh(Object... param) {
    }

    /**
     * Toggles the parent of the empty text, not the text itself, so the whole empty block hides or
     * shows. It runs after the first bind and after each list parse, but not after an add, since
     * an add does not change the row count.
     */
    private void updateEmptyView() {
        if (adapter.getCount() == 0) {
            ((ViewGroup) emptyText.getParent()).setVisibility(View.VISIBLE);
            recommendList.setVisibility(View.GONE);
        } else {
            ((ViewGroup) emptyText.getParent()).setVisibility(View.GONE);
            recommendList.setVisibility(View.VISIBLE);
        }
    }

    private HttpCallback httpCallback = new RecommendHttpCallback();

    /**
     * Serves both requests. onSuccess switches on the request's string-resource code. stopRefresh
     * runs after every reply, including add replies and failures.
     */
    private class RecommendHttpCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int code, String result) {
            switch (code) {
                case R.string.teacher_useradd:
                    BaseBean bean = GsonUtil.fromJson(result, BaseBean.class);
                    if (bean != null) {
                        // errcode 0 means the add succeeded. Any other value is shown as a toast
                        // with the server message. A reply that does not parse does nothing here
                        // apart from stopping the refresh.
                        if (bean.errcode == 0) {
                            // Saving happens on the callback's thread. Only the blacklist removal
                            // and the list change are posted through the handler.
                            saveContactLocally();
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // 需要将好友从黑名单中去除
                                        EMContactManager.getInstance().deleteUserFromBlackList(
                                                selectedMember.imid);
                                        if (selectedMember != null) {
                                            // The flag is set on the same object the adapter
                                            // lists, so the row switches to the added view and the
                                            // flag is returned in the result.
                                            selectedMember.hasAdded = true;
                                            adapter.notifyDataSetChanged();
                                        }
                                    } catch (EaseMobException e) {
                                        e.printStackTrace();
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            HttpErrorHandler.showErrorToast(getApplicationContext(), bean.errcode, bean.errmsg);
                        }
                    }
                    break;

                case R.string.teacher_userlist:
                    parseRecommendJson(result);
                    break;
            }
            recommendList.stopRefresh();
        }

        @Override
        public void onFailure(int code, Throwable error) {
            AppLogger.logError("", error);
            recommendList.stopRefresh();
        }
    }

    /**
     * An empty id shows a toast and sends nothing. Otherwise targetid and type are posted with
     * this activity's loading indicator shown.
     */
    private void sendAddRequest(String targetid, int method) {
        if (TextUtils.isEmpty(targetid)) {
            ToastUtils.showToastRes(this, R.string.user_not_exit);
        } else {
            RequestParams params = new RequestParams();
            params.setActivityShowLoading(this, true);
            params.addParam("targetid", targetid);
            params.addParam("type", method + "");
            HttpClient.getInstance().request(R.string.teacher_useradd, params, httpCallback);
        }
    }

    private void loadRecommendList() {
        RequestParams params = new RequestParams();
        HttpClient.getInstance().request(R.string.teacher_userlist, params, httpCallback);
    }

    /**
     * Upserts the contact keyed by memberid. An existing row is reused, so fields not set here
     * keep their stored values; a new row gets the member id first. The row is then marked as a
     * contact (1), and a ChatContactEvent is posted after the save.
     */
    private void saveContactLocally() {
        if (selectedMember != null) {
            ChatUserTable table = ChatHelper.getUserDb(this);
            ChatUser user = table.findUserByUserId(selectedMember.memberid);
            if (user == null) {
                user = new ChatUser();
                user.setUserId(selectedMember.memberid);
            }
            user.setHuanxinId(selectedMember.imid);
            user.setNick(selectedMember.nick);
            user.setHeadIcon(selectedMember.photo);
            user.setIsConttacts(1);
            table.saveUser(user);

            EventBus.post(new ChatContactEvent());
        }
    }

    /**
     * Parsing and syncing run off the main thread; the adapter and empty view are updated in
     * onPostExecute on the main thread. A null recom becomes an empty list before the sync, so a
     * reply without recom clears the list. A reply that fails to parse keeps the old list. A
     * non-zero errcode still applies the list and then shows a toast.
     */
    private void parseRecommendJson(final String json) {
        new AsyncTask<Void, Void, Void>() {
            ImUserListParseBean result;

            @Override
            protected Void doInBackground(Void... params) {
                result = GsonUtil.fromJson(json, ImUserListParseBean.class);
                if (result != null) {
                    if (result.recom == null) {
                        result.recom = new ArrayList<ImUserListParseBean.Member>();
                    }
                    ChatHelper.syncUserList(getApplicationContext(), result);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (result != null) {
                    if (result.recom != null) {
                        adapter.setMembers(result.recom);
                    }
                    if (result.errcode != 0) {
                        HttpErrorHandler.showErrorToast(getApplicationContext(), result.errcode, result.errmsg);
                    }
                }

                updateEmptyView();
            }
        }.execute();
    }
}
