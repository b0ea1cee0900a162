/*
 * Searches users on the server by keyword and shows the paged results in a pull-to-refresh list.
 * keyword and pageNo are shared state. The search button and pull-to-refresh set pageNo to 0,
 * load-more increments it, and each then calls requestSearch, which sends the keyword and page.
 * SearchCallback parses the reply, clears the list only for page 0, appends each result as a
 * ChatUser and switches between the list and the empty view. Tapping a row opens that user's info
 * screen, and a keyword passed in the intent is put in the input and searched straight away.
 */
package com.ralvodor.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.MemberSearchParseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ChatContactAdapter;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;

import java.util.ArrayList;

public class ChatContactOnlineActivity extends FrameBaseActivity {

    private View backButton;
    private TextView titleText;

    private View emptyView;
    private RefreshListView refreshListView;
    private ChatContactAdapter adapter;
    private ArrayList<ChatUser> users = new ArrayList<>();
    private EditText searchInput;
    private int pageNo;// 分页页码，从0开始
    @SuppressWarnings("unused")
    private ChatUserTable chatHelper;
    /**
     * Captured only when the search button is pressed or from the intent, so refresh and load-more
     * repeat the last submitted text, not what is currently typed.
     */
    private String keyword;
    /**
     * One callback instance serves every page request.
     */
    private HttpCallback searchCallback = new SearchCallback();

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the window token of the currently focused view.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);//隐藏键盘
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;

            case R.id.btn_select:
                keyword = searchInput.getText().toString();
                // Resetting to page 0 makes the callback replace the list instead of appending to
                // it.
                pageNo = 0;

                requestSearch();
                break;

            case R.id.relContact:
                final ChatUser cuser = (ChatUser) v.getTag();

                Intent intent = new Intent();
                intent.putExtra("targetid", cuser.getUserId());
                intent.putExtra("showName", cuser.getNick());
                intent.putExtra("showIconUrl", cuser.getHeadIcon());
                // The user id, name and icon are passed with a fromChatHome flag, and the member
                // id travels in a bundle as a long.
                intent.putExtra("fromChatHome", true);

                Bundle mbundle = new Bundle();
                mbundle.putString("INTENT_USER_NAME",cuser.getNick());
                mbundle.putLong("INTENT_MEMBER_ID",StringUtils.parseLong(cuser.getMemberid()));
                intent.putExtras(mbundle);

                VersionRouter.routeToUserInfo(this,intent);
                // Started with no request code, so nothing comes back to this screen.
                ActivityLauncher.startActivity(this, intent);
                break;
        }
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_chatcontact_online);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);

        refreshListView = (RefreshListView) findViewById(R.id.listChatHomeContact);
        searchInput = (EditText) findViewById(R.id.input_text);
        emptyView = findViewById(R.id.rel_empty);
        // Kept hidden until a search returns no rows.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_select).setOnClickListener(this);
        backButton.setOnClickListener(this);
        refreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts at page 0, so the reply replaces the current rows.
                pageNo = 0;
                requestSearch();
            }

            @Override
            public void onLoadMore() {
                // Load-more asks for the next page, and since pageNo is no longer 0 the reply is
                // appended.
                pageNo++;
                requestSearch();
            }
        });
    }

    @Override
    protected void processBiz() {
        backButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.search_online);

        chatHelper = ChatHelper.getUserDb(this);
        adapter = new ChatContactAdapter(this, users, this, null);
        // The alphabetic index is hidden because results keep the order the server returns.
        adapter.setIndexVisible(false);
        refreshListView.setAdapter(adapter);
        refreshListView.setPullRefreshEnable(true);
        refreshListView.setPullLoadEnable(true);

        keyword = getIntent().getStringExtra("keyword");

        // Only a non-empty keyword triggers the first search, and the cursor is placed after its
        // last character.
        if (!TextUtils.isEmpty(keyword)) {
            searchInput.setText(keyword);
            searchInput.setSelection(keyword.length());
            requestSearch();
        }
    }

    @Override
    public void refresh(Object... param) {
    }

    private void requestSearch() {
        // With no keyword a toast is shown and no request is sent; this also applies to refresh
        // and load-more before any search was submitted.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.showToastLong(this,
                    getString(R.string.chat_online_empty_tip));
        } else {
            RequestParams params = new RequestParams();
            params.addParam("keyword", keyword);
            params.addParamValue("pageNo", pageNo);

            HttpClient.getInstance().request(R.string.teacher_user_page,
                    params, searchCallback);

        }
    }

    private class SearchCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int requestId, String content) {
            switch (requestId) {
                // Only teacher_user_page replies are parsed, but the refresh and load-more
                // indicators are stopped for any successful reply.
                case R.string.teacher_user_page:
                    handleSearchResult(GsonUtil.fromJson(content, MemberSearchParseBean.class));
                    break;
                default:

                    break;
            }
            refreshListView.stopRefresh();
            refreshListView.stopLoadMore();
        }

        private void handleSearchResult(MemberSearchParseBean userList) {
            // An unparseable reply is logged and leaves the list unchanged.
            if (userList == null) {
                AppLogger.logError("搜索结果异常");
                return;
            }
            if (userList.errcode == 0) {
                // Page 0 replaces the rows and later pages append, e.g. 20 rows from page 0 plus 5
                // from page 1 gives 25 rows.
                if (pageNo == 0) {
                    users.clear();
                }

                boolean isEmptyData = userList.data == null || userList.data.isEmpty();

                if (!isEmptyData) {
                    ChatUser user;

                    for (MemberSearchParseBean.Data ibean : userList.data) {
                        // Each result is mapped to a new ChatUser with its id, name, photo and
                        // imid.
                        user = new ChatUser();
                        user.setUserId(ibean.id);
                        user.setNick(ibean.name);
                        user.setHeadIcon(ibean.photo);
                        user.setImid(ibean.imid);

                        users.add(user);
                    }
                }

                adapter.notifyDataSetChanged();

                // An empty page turns load-more off, while a non-empty page turns it back on, for
                // example after a new search.
                refreshListView.setNoMoreData(isEmptyData);

                // getCount covers all accumulated rows, so an empty later page still leaves the
                // list visible.
                if (adapter.getCount() > 0) {
                    refreshListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // The keyboard is hidden 200 ms later through the empty view's message queue,
                    // and only when there are rows to show.
                    emptyView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideKeyboard();
                        }
                    }, 200);
                } else {
                    refreshListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                // A nonzero errcode shows an error toast and leaves the current rows untouched.
                HttpErrorHandler.showErrorToast(getApplication(),
                        userList.errcode, userList.errmsg);
            }
        }
    }
}
