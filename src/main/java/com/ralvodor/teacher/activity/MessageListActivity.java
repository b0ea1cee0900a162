/*
 * Shows a paged list of class or community push messages from the local PushMessageCache, picked
 * by the "type" intent extra ("1" is class, "2" is community). processBiz sets the title, loads
 * page 1 and marks that kind of message as read in the background. After that, the list's
 * pull-to-refresh and load-more callbacks drive loadMessages, which appends each page to
 * messageList and shows it through a lazily created adapter. Tapping an item sets selectedBean,
 * and dispatchMessageClick turns its dataType into one of several bottom menus (reply, detail,
 * delete, report). Class deletes and reports go through HttpClient with the shared
 * ResponseCallback, which removes selectedBean from the list when the server succeeds.
 */
package com.ralvodor.teacher.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.prefs.PrefsHelper;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpClient;
import com.ralvodor.igexin.PushMessageCache;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.MessageListAdapter;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.view.dialog.BottomMenuDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends FrameBaseActivity {
    private RefreshListView listView;
    private TextView titleView;
    private MessageListAdapter adapter;
    private View backView;
    private View emptyView;
    /**
     * Backing list for the adapter, which is built on this same instance, so pages are merged in
     * place and never swapped for a new list.
     */
    private List<ClassAndCommunityMessageBean> messageList = new ArrayList<ClassAndCommunityMessageBean>();
    private Handler handler;
    /**
     * The what-code for the one message MessageHandler acts on, which is re-notifying the adapter.
     */
    private static final int MESSAGE_REFRESH_WHAT = 9527;
    private String openId;
    /**
     * Replaced in processBiz by the intent extra. If that extra is absent it becomes null, and
     * loadMessages then treats the screen as community because only "1" selects class pages.
     */
    private String type="1";
    private BottomMenuDialog replyDialog;
    private BottomMenuDialog detailDialog;
    private BottomMenuDialog deleteDialog;
    private DialogConfirmBean confirmDialog;
    private String[] reportReasons;
    /**
     * The bean of the last tapped row. deleteMessage and ResponseCallback read it later, so it
     * must still be that row when a delete completes.
     */
    private ClassAndCommunityMessageBean selectedBean=null;
    /**
     * A page returning at least this many rows (20) is taken to mean more pages may exist.
     */
    private static final int PAGE_SIZE=20;
    private int pageIndex=1;
    @Override
    protected void loadLayout() {
        setContentView(R.layout.home_message_activity);
    }

    @Override
    protected void findViewById() {
        backView=findViewById(R.id.imgBack);
        backView.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.text_title);
        listView = (RefreshListView) findViewById(R.id.listMessages);
        emptyView=findViewById(R.id.rel_empty);
        TextView backTextView=(TextView)backView.findViewById(R.id.text_back);
        backTextView.setText(R.string.classguide3);
        listView.setFooterDividersEnabled(false);
        listView.setAutoLoadEnable(true);
        listView.setPullRefreshEnable(true);


        PublicUtils.bindScrollToTop(findViewById(R.id.fl_title_bar), listView);

    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh restarts at page 1, which makes loadMessages clear the list
                // before adding the new rows.
                pageIndex=1;
                loadMessages(pageIndex);
            }

            @Override
            public void onLoadMore() {
                // The index is advanced before the load and stays advanced even if that page comes
                // back empty.
                pageIndex++;
                loadMessages(pageIndex);
            }
        });
    }

    @Override
    protected void processBiz() {
        handler=new MessageHandler(this);
        type=getIntent().getStringExtra("type");

        // Clears the stored unread counter as soon as the screen opens, before any message is
        // shown.
        PrefsHelper.putStringSync("UNRENADMESS","0");
        if ("1".equals(type)) {
            titleView.setText(R.string.class_news);
        } else if ("2".equals(type)) {
            titleView.setText(R.string.community_news);
        }
        // At this point adapter is still null; showMessages creates and attaches the real adapter
        // once the first non-empty page arrives.
        listView.setAdapter(adapter);
        loadMessages(pageIndex);
        reportReasons=new String[]{getString(R.string.huatidetail_jubao_1),getString(R.string.huatidetail_jubao_2)
        ,getString(R.string.huatidetail_jubao_3),getString(R.string.huatidetail_jubao_4)};

            // Runs off the main thread. It passes a bean with isRead 0 and the openId field to the
            // cache call that matches the list type; if type is neither "1" nor "2" nothing is
            // marked.
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    ClassAndCommunityMessageBean bean=new ClassAndCommunityMessageBean();
                    bean.isRead=0;
                    if("1".equals(type)) {

                        PushMessageCache.getInstance().markClassMessagesRead(bean,openId);
                    }
                    else if("2".equals(type)){
                        PushMessageCache.getInstance().markCommunityMessagesRead(bean,openId);
                    }

                    return null;
                }
            }.execute();
        }

    @Override
    public void refresh(Object... params) {

    }

    private class MessageHandler extends Handler {
        private WeakReference<Context> contextRef;

        public MessageHandler(final Context context) {
            // Holds the activity weakly so a pending delayed message does not keep a finished
            // activity alive; handleMessage skips work once it has been collected.
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (contextRef.get() != null) {
                switch (msg.what) {
                    case MESSAGE_REFRESH_WHAT:
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(handler!=null){
            // Drops any queued refresh, such as the 200 ms one posted after a tap, so it cannot
            // run after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        // The fixed result code 5001 is sent back to the caller whether the user leaves by the
        // back key or by the back view.
        setResult(5001);
        finish();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.bg_layout:
                // Each row view carries its bean as the view tag; rows without a tag are ignored.
                selectedBean = (ClassAndCommunityMessageBean) v.getTag();
                if (selectedBean!=null) {

                    dispatchMessageClick(selectedBean);
                    if("1".equals(type)){
                        UmengUtils.trackEventWithOpenId(this,getString(R.string.event_message_class_msg_item_click));
                    }
                    else if("2".equals(type))
                    {UmengUtils.trackEventWithOpenId(this,getString(R.string.event_message_community_msg_item_click));
                    }
                    // Sets the row's status to "2" after the tap and redraws 200 ms later, so the
                    // menu opens first and the row's look updates behind it.
                    selectedBean.status="2";
                    handler.sendEmptyMessageDelayed(MESSAGE_REFRESH_WHAT,200);
                }
                break;
            case R.id.textTitle: {
                selectedBean = (ClassAndCommunityMessageBean)v.getTag(R.id.image);
                if (selectedBean != null) {
                    // This local type is the row's dataType and shadows the list-type field inside
                    // this block.
                    int type = selectedBean.dataType;
                    // Goes to the member screen when dataType is 1 or 11 and memberid is
                    // non-empty. dataType 29 goes there even with an empty memberid.
                    if ((!TextUtils.isEmpty(selectedBean.memberid)&&(1 == type || 11 == type))
                    || 29 == type) {// 跳转到成员信息
                        final Intent intent = new Intent();
                        intent.putExtra("targetid", selectedBean.memberid);
                        intent.putExtra("showName", selectedBean.nick);
                        intent.putExtra("showIconUrl", selectedBean.photo);

                        final Bundle bundle = new Bundle();
                        bundle.putString("INTENT_USER_NAME", selectedBean.nick);
                        // The member id is parsed from the string memberid with
                        // StringUtils.parseLong.
                        bundle.putLong("INTENT_MEMBER_ID", StringUtils.parseLong(selectedBean.memberid));
                        intent.putExtras(bundle);
                        // VersionRouter sets up the intent's target before ActivityLauncher starts
                        // it, so these two calls must stay in this order.
                        VersionRouter.routeToUserInfo(this, intent);
                        ActivityLauncher.startActivity(this,intent);
                    }
                }
            }
            break;
            default:
                break;
        }
    }
    private void loadMessages(final int nextPage){
        new AsyncTask() {

            @Override
            protected Object doInBackground(final Object... params) {
                // openId is read from preferences on every load, and the mark-read task in
                // processBiz also reads this field.
                openId = PrefsHelper.getString("openid", "");
                List<ClassAndCommunityMessageBean> result;
                if ("1".equals(type)) {
                    result =PushMessageCache.getInstance().getClassMessagePage(openId,nextPage);
                } else {
                    result = PushMessageCache.getInstance().getCommunityMessagePage(openId,nextPage);

                }

                return result;
            }

            @Override
            protected void onPostExecute(final Object o) {
                final List<ClassAndCommunityMessageBean> result = (List<ClassAndCommunityMessageBean>) o;
                super.onPostExecute(o);
                finishRefresh();
                // When a page is empty, the empty view is shown only if nothing was loaded
                // earlier. Load-more is switched off in both cases.
                if(result==null||result.isEmpty()){
                    if(messageList==null||messageList.isEmpty()) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    else{
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                    listView.setPullLoadEnable(false);
                }
                else {
                    // Page 1 (or lower) replaces the list contents; later pages are appended.
                    if (nextPage<=1) {
                        messageList.clear();
                    }
                    messageList.addAll(result);
                    // a full page means more pages may follow
                    if(result.size()>PAGE_SIZE-1){
                        listView.setPullLoadEnable(true);
                        listView.setNoMoreData(false);
                    }
                    else{
                        listView.setPullLoadEnable(false);
                        listView.setNoMoreData(true);
                    }
                    showMessages(messageList);
                }

            }
        }.execute();

    }
    private void showMessages(final List<ClassAndCommunityMessageBean> list) {

        // Adapter mode 0 is used for class lists and 1 for community lists. If type is neither,
        // nothing is attached, so the list stays blank.
        if ("1".equals(type) && list != null) {
            if (adapter == null) {
                adapter = new MessageListAdapter(this, list, 0);
                listView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();

        } else if ("2".equals(type) && list != null) {
            if (adapter == null) {
                adapter = new MessageListAdapter(this, list, 1);
                listView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }

    }
    private void finishRefresh(){
        // Both the refresh and load-more indicators are stopped, because either gesture could have
        // started this load.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void showItemDialog(final ClassAndCommunityMessageBean bean,int type){

        // The type argument here is the menu variant chosen by dispatchMessageClick, not the list
        // type. Variants 1 and 2 get the four-entry menu (reply, detail, delete, report) in that
        // order.
        if(type==1||type==2){
            // Each dialog is built once and kept. Its listener is replaced on every show so the
            // entries act on the bean tapped this time.
            if(replyDialog==null) {
                replyDialog=new BottomMenuDialog(this);
                final ArrayList<String> items=new ArrayList<String>(4);
                items.add(getString(R.string.homemes_dailog_reply));
                items.add(getString(R.string.homemes_dailog_detail));
                items.add(getString(R.string.homemes_dailog_del));
                items.add(getString(R.string.homemes_dailog_jubao));
                replyDialog.setItems(items);
                addDialog(replyDialog);
            }
            BottomMenuDialog.BottomMenuClickListener listener=new BottomMenuDialog.BottomMenuClickListener() {
                @Override
                public void onItemClick(View v, final int position) {
                    // Positions follow the order the items were added above.
                    switch(position){
                        case 0:
                            replyToMessage(bean);
                            break;
                        case 1:
                            handleItemAction(type,bean);
                            break;
                        case 2:
                            confirmDelete(bean);
                            break;
                        case 3:
                            showReportDialog(bean);
                            break;
                        default:
                            break;
                    }
                }
            };
            replyDialog.setOnItemClickListener(listener);
            replyDialog.show();
        }
        else if(type==4||type==3){
            if(detailDialog==null) {
                detailDialog=new BottomMenuDialog(this);
                final ArrayList<String> items=new ArrayList<String>(2);
                items.add(getString(R.string.homemes_dailog_detail));
                items.add(getString(R.string.homemes_dailog_del));

                detailDialog.setItems(items);
                addDialog(detailDialog);
            }
            BottomMenuDialog.BottomMenuClickListener listener=new BottomMenuDialog.BottomMenuClickListener() {
                @Override
                public void onItemClick(View v, final int position) {
                    switch(position){
                        case 0:
                            handleItemAction(type,bean);
                            break;
                        case 1:
                            confirmDelete(bean);
                            break;
                        default:
                            break;
                    }
                }
            };
            detailDialog.setOnItemClickListener(listener);
            detailDialog.show();
        }
        else {
            if(deleteDialog==null) {
                deleteDialog=new BottomMenuDialog(this);
                final ArrayList<String> items=new ArrayList<String>(1);
                items.add(getString(R.string.homemes_dailog_del));

                deleteDialog.setItems(items);
                addDialog(deleteDialog);
            }
            BottomMenuDialog.BottomMenuClickListener listener=new BottomMenuDialog.BottomMenuClickListener() {
                @Override
                public void onItemClick(View v, final int position) {
                    switch(position){
                        case 0:
                            confirmDelete(bean);
                            break;
                        default:
                            break;
                    }
                }
            };
            deleteDialog.setOnItemClickListener(listener);
            deleteDialog.show();
        }
    }
    private void handleItemAction(final int type,final ClassAndCommunityMessageBean bean){
        // this.type is the list type and only picks the analytics event; the type parameter picks
        // the destination.
        if("1".equals(this.type)){
            UmengUtils.trackEventWithOpenId(this,getString(R.string.event_message_class_msg_item_click_detail));
        }
        else{
            UmengUtils.trackEventWithOpenId(this,getString(R.string.event_message_community_msg_item_click_detail));
        }
        // Variants 1 and 3 open the class timeline detail; 2 and 4 open the topic detail. So a
        // dataType 29 row with style "5" goes to a topic.
        if (type==3||type==1){
            openClassDetail(bean);

        }
        if (type==2||type==4){
            openTopicDetail(bean);
        }
    }
    private void replyToMessage(ClassAndCommunityMessageBean bean){
        if(bean!=null){
            final Intent intent = new Intent();
            // Both ids are sent as strings. The empty checkinid marks the reply as not tied to a
            // check-in.
            intent.setClass(MessageListActivity.this, QuickReplyActivity.class);
            intent.putExtra("checkinid", "");
            intent.putExtra("timelineid", String.valueOf(bean.timelineid));
            intent.putExtra("huatiReplyName", bean.nick);
            intent.putExtra("huatiReplyContent", bean.content);
            intent.putExtra("replyid", String.valueOf(bean.replyid));
            if(TextUtils.equals("1",type)){
                UmengUtils.trackEventWithOpenId(this,getString(R.string.event_message_class_msg_item_click_reply));
            }
            else{
                UmengUtils.trackEventWithOpenId(this,getString(R.string.event_message_community_msg_item_click_reply));
                // Community replies also carry the post id and a flag so the reply screen posts to
                // the topic.
                intent.putExtra("isReplyHuati", true);
                intent.putExtra("post_id", bean.postid);
            }
            // Started for result with code 888, but onActivityResult does nothing beyond calling
            // super, so the list is not reloaded after a reply.
            ActivityLauncher.startActivityForResult(this, intent, 888);
        }
    }
    private void confirmDelete(final ClassAndCommunityMessageBean bean){
        if(confirmDialog==null){
            confirmDialog = new DialogConfirmBean();
            // The confirm bean and its text are created once; only the click listener is replaced
            // per call so it deletes the right bean.
            confirmDialog.mContent=getString(R.string.homemes_msg_del);
        }
        confirmDialog.mOnClickBtn=new DialogBtnClickListener() {
            @Override
            public void onItemClick3(View v, int position) {
                switch(position){
                    // Position 1 is taken as the confirming button, and any other position leaves
                    // the message alone.
                    case 1:
                        deleteMessage(bean);
                        break;
                    default:
                        break;
                }
            }
        };
        showDialogConfirm(confirmDialog);
    }
    private void deleteMessage(ClassAndCommunityMessageBean bean){
        // The check is on selectedBean, but the request and cache delete use the bean argument;
        // both are the same row when the flow starts from a tap.
        if(selectedBean!=null){
            if("1".equals(type)) {
                // Class messages are removed on the server first, and the row leaves the list only
                // when ResponseCallback sees errcode 0.
                RequestParams params=new RequestParams();
                params.setActivityShowLoading(this,true);
                params.addParam("id",""+bean.timelineid);
                HttpClient.getInstance().request(R.string.teacher_notice_delete,params,requestCallback);
            }
            else{
                // Community messages are removed from the list at once with no server call.
                ToastUtils.showCenterToast(this,getString(R.string.chatdetail_tip3));
                messageList.remove(selectedBean);
                handler.sendEmptyMessage(MESSAGE_REFRESH_WHAT);
            }
            // The cache entry is deleted by id for both list types, and right away even when the
            // server request is still pending or later fails.
            PushMessageCache.getInstance().deleteClassMessage(bean.id);
        }
    }
    private void showReportDialog(final ClassAndCommunityMessageBean bean){
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.usershow_jubao_tip))
                .setItems(reportReasons, new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportMessage(bean,which);
                        dialog.dismiss();
                        // The confirmation toast appears right after the choice, before and
                        // regardless of the report request's outcome.
                        ToastUtils.showCenterToast(MessageListActivity.this,getString(R.string.huati_chatdetail_jubao_pop));
                    }
                }).create().show();

    }
    private void reportMessage(final  ClassAndCommunityMessageBean bean,final int position){
        // Reports are sent only for non-community lists; for community lists the dialog still
        // shows its toast but no request is made.
        if(!"2".equals(type)){
            if(bean!=null){
                RequestParams params=new RequestParams();
                if(bean!=null){
                    params.addParamValue("timelineid",bean.timelineid);
                }
                // The which index is bounds-checked against the four reasons, and the localized
                // reason text itself is sent.
                if(position<reportReasons.length)
                params.addParamValue("reason",reportReasons[position]);
                HttpClient.getInstance().request(R.string.teacher_timeline_report,params,requestCallback);
            }
        }
    }
    // maps the message data type to the menu variant shown for it
    private void dispatchMessageClick(ClassAndCommunityMessageBean bean){

        AppLogger.logDebug(currentPageName,""+bean);
        if(bean!=null){
            // Data types 3, 4, 5, 6, 8 and 9 open no menu. Any type not listed is passed on as its
            // own variant, so 2 gets the full menu and, for example, 7 gets delete only.
            switch (bean.dataType){
                case 1:
                    showItemDialog(bean,1);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                case 9:
                    break;
                case 11:
                case 20:
                case 22:
                case 23:
                    showItemDialog(bean,2);
                    break;
                case 26:
                    showItemDialog(bean,3);
                    break;
                case 29:
                    // Type 29 opens the topic-style detail menu only when style is "5"; otherwise
                    // it opens the class-style one.
                    if("5".equals(bean.style)){
                        showItemDialog(bean,4);
                    }
                    else{
                        showItemDialog(bean,3);
                    }
                    break;
                default:
                    showItemDialog(bean,bean.dataType);
                    break;
            }
        }
    }
    private class ResponseCallback extends HttpCallback2{
        @Override
        public void onSuccess(final int id, final String response) {
            switch (id){
                // Both delete endpoints are handled alike. A response parsed with errcode 0
                // removes selectedBean and queues an adapter refresh, and any other response
                // changes nothing.
                case R.string.api_teacher_notice_remove:
                case R.string.teacher_notice_delete:
                    BaseBean bean=GsonUtil.fromJson(response,BaseBean.class);
                    if(bean!=null&&bean.errcode==0){
                        ToastUtils.showCenterToast(MessageListActivity.this,getString(R.string.chatdetail_tip3));
                        messageList.remove(selectedBean);
                        handler.sendEmptyMessage(MESSAGE_REFRESH_WHAT);
                    }
                    break;
                default:
                    break;
            }
            // Refresh indicators are stopped after every response, including ones for requests
            // that did not start a refresh.
            finishRefresh();
        }

        @Override
        public void onFailure(final int id, final Throwable error) {
            finishRefresh();
        }
    }
    /**
     * A single callback instance is shared by the delete and report requests and tells them apart
     * by request id.
     */
    private HttpCallback requestCallback=new ResponseCallback();


        private void openClassDetail(ClassAndCommunityMessageBean bean) {
            // Only timelineid is filled in. If bean is null an empty class bean is still sent and
            // the detail screen is opened anyway.
            final CheckinClassBean classInfo = new CheckinClassBean();

            final Intent it = new Intent(this, ClassChatDetailActivity.class);
            if (bean!= null) {
                classInfo.timelineid = String.valueOf(bean.timelineid);
            }
            it.putExtra("classInfo", classInfo);
            it.putExtra("backString", getString(R.string.class_news));
            ActivityLauncher.startActivity(this, it);
        }

        private void openTopicDetail(ClassAndCommunityMessageBean bean) {
            final Intent huatiDetail = new Intent(this, TopicDetailActivity.class);
            // The topic key is built as postid, three underscores, then plateid, so post 12 on
            // plate 3 gives "12___3".
            huatiDetail.putExtra("id", bean.postid + "___" + bean.plateid);
            huatiDetail.putExtra("COMMUNITY_IS_NEW", true);
            huatiDetail.putExtra("backString", getString(R.string.community_news));
            ActivityLauncher.startActivity(this, huatiDetail);
        }
    }
