/*
 * Drives a user's profile page: it fetches the member's info, caches it, and uses it to open chat,
 * calls, SMS, avatar preview, history, settings and free calls. init must run before loadUserInfo,
 * because the request carries the checkin id, class id and source type stored there. One response
 * handler serves both the info request and the follow request. Each success replaces or updates
 * the cached memberInfo, pushes it to the view and mirrors it into the local chat-user table. Many
 * actions do nothing, or show a toast, while memberInfo or its data is still null.
 */
package com.ralvodor.teacher.activity.common.userhomeshow;

import com.ralvodor.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.prefs.PrefsHelper;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.FreeCallContactBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.util.EventPoster;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.module.freecall.activity.FreeCallActivity;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.UserHomeHistoryAty;
import com.ralvodor.teacher.activity.UserSettingAct;
import com.ralvodor.teacher.activity.UserShowMoreActivity;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.ActionPopup;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class UserHomePresenter implements UserHomeShowInter.UserHomeActions{
    
    private Activity activity;
    private UserHomeShowInter.UserInfoView view;
    private UserHomeShowInter.UserHttpApi requester;
    /**
     * Cached profile. It is set by a successful info response or by setMemberInfo, and updated in
     * place after a follow succeeds.
     */
    private MemberInfoParseBean memberInfo;
    private HttpCallback responseHandler;
    private String targetId;
    private String classId;
    private String checkinId;
    /**
     * Chooses which settings page openMoreSettings opens, and is passed on to the history page.
     */
    private boolean isMyself=false;
    /**
     * Sent as the type of the follow request. It stays 0 until onFollowClick(1) sets it to 1, and
     * the response shows a different toast for 1 than for any other value.
     */
    private int followType=0;
    private int sourceType;
    
    public UserHomePresenter(Activity activity, UserHomeShowInter.UserInfoView view) {
        super();
        this.activity = activity;
        this.view = view;
        responseHandler=new UserHomeResponseHandler();
        requester=new UserHttpRequester();
    }
    
    @Override
    public void init(String targetid,String classid,String checkinid,boolean isMyself,int sourceType) {
        this.targetId=targetid;
        this.classId=classid;
        this.checkinId=checkinid;
        this.isMyself=isMyself;
        this.sourceType=sourceType;
    }
    
    @Override
    public void loadUserInfo(String userid) {
        // userid is sent as targetid, and the other parameters come from the last init call. The
        // result arrives in the handler under teacher_userinfo.
        requester.requestUserInfo(userid, checkinId, classId,sourceType, responseHandler);
    }
    
    @Override
    public void requestFollow() {
        if(TextUtils.isEmpty(targetId)){
            ToastUtils.showToastRes(activity.getApplicationContext(), R.string.user_not_exit);
            return ;
        }
        // followType is sent as text, so 1 becomes "1".
        requester.requestUserAdd(activity, false, true, targetId,""+followType, responseHandler);
    }
    
    @Override
    public void openMoreSettings(ActionPopup mAdvanceSettingPopup, String avatarUrl) {
        // Another user's page needs a loaded profile and a target id. Otherwise, including the
        // user's own page, the settings page opens, but only once memberInfo is set. Both pages
        // start for a result with the same request code.
        if (!this.isMyself && memberInfo != null && !TextUtils.isEmpty(targetId)) {
            Intent intent = new Intent();
            intent.setClass(activity, UserShowMoreActivity.class);
            intent.putExtra("targetid", targetId);
            intent.putExtra("checkinid", checkinId);
            intent.putExtra("classid", classId);
            intent.putExtra("showIconUrl", avatarUrl);
            intent.putExtra("infoBean", memberInfo);
            if (memberInfo != null) {
                ActivityLauncher.startActivityForResult(activity, intent, 1002);
            }
        } else {
            Intent settingintent = new Intent();
            settingintent.setClass(activity, UserSettingAct.class);
            settingintent.putExtra("infoBean", memberInfo);
            if (memberInfo != null) {
                ActivityLauncher.startActivityForResult(activity, settingintent, 1002);
            }
        }
        
    }
    
    @Override
    public void previewAvatar() {
        if (memberInfo != null && memberInfo.data != null && !TextUtils.isEmpty(memberInfo.data.photo)) {
            Intent intent = new Intent();
            intent.setClass(activity, BigImageActivity.class);
            Bundle bundle = new Bundle();
            ArrayList<String> pics = new ArrayList<String>();
            pics.add(memberInfo.data.photo);
            bundle.putSerializable("pics", pics);
            bundle.putInt("position", 0);
            bundle.putBoolean("from", true);
            intent.putExtras(bundle);
            ActivityLauncher.startActivity(activity, intent);
        }
        
    }
    
    @Override
    public void openHistory() {
        EventTracker.getInstance().trackDataPage(activity, 3);
        // A profile with social_count 0, or one not yet loaded, shows the empty-history toast
        // instead.
        if (memberInfo != null && memberInfo.data != null && memberInfo.data.social_count != 0) {
            Intent intent = new Intent(activity, UserHomeHistoryAty.class);
            intent.putExtra("username", memberInfo.data.name);
            intent.putExtra("targetid", targetId);
            intent.putExtra("isMyself", isMyself);
            ActivityLauncher.startActivity(activity,intent);
        } else {
            ToastUtils.showCenterToastRes(activity.getApplicationContext(), R.string.userhome_history_empty);
        }

    }
    
    @Override
    public void startChat(String mtype, String imid, String className, String showName, String avatar, String chatExtra) {
        EventTracker.getInstance().trackDataPage(activity, 5);

        AppLogger.logDebug(getClass().getSimpleName(),"参数："+"mttype="+mtype+",imid="+imid+",classid="+classId+
                ",classname="+className+",targetid="+targetId+",checkinid="+checkinId+",infoBean="+memberInfo,new Object[0]);
        
        // Nothing happens when there is neither an imid argument nor loaded profile data.
        if(TextUtils.isEmpty(imid) && (memberInfo==null || memberInfo.data==null))
            return ;
        // A loaded profile without an im id blocks chat, even if an imid was passed in.
        if (memberInfo != null && memberInfo.data != null && TextUtils.isEmpty(memberInfo.data.imid)) {
            ToastUtils.showCenterToast(activity.getApplicationContext(), "暂时不能与该用户聊天");
        } else {
            Intent toChatIntent = new Intent();
            VersionRouter.routeToChatting(activity, toChatIntent);
            toChatIntent.putExtra("targetid", targetId);
            toChatIntent.putExtra("infoBean", memberInfo);
            if (memberInfo  != null && memberInfo.data != null) {
                toChatIntent.putExtra("userId", memberInfo.data.imid);
                // The display name prefers note, then nick, then name; with note empty and nick
                // set, nick is used. Profile fields take precedence over the imid, showName and
                // avatar arguments.
                toChatIntent.putExtra("showName", TextUtils.isEmpty(memberInfo.data.note) ? (TextUtils.isEmpty(memberInfo.data.nick) ? memberInfo.data.name : memberInfo.data.nick) : memberInfo.data.note);
                toChatIntent.putExtra("toAvatar", memberInfo.data.photo);
                toChatIntent.putExtra("intent_imsupport", memberInfo.data.imsupport);
            } else if(!TextUtils.isEmpty(imid)){//参数imid不为空
                toChatIntent.putExtra("userId", imid);
                toChatIntent.putExtra("showName", showName);
                toChatIntent.putExtra("toAvatar", avatar);
            }
            
            // The chat extra is wrapped in a single-entry map under KEY_CHAT_EXTRA.
            if (!TextUtils.isEmpty(chatExtra)) {
                HashMap<String, String> map = new HashMap<>();
                map.put(AppConstants.KEY_CHAT_EXTRA, chatExtra);
                toChatIntent.putExtra(AppConstants.SHARE_PARAMS, map);
            }
            
            toChatIntent.putExtra("intent_mtype", mtype);
            activity.startActivityForResult(toChatIntent, 888);
            UmengUtils.onEvent(activity, activity.getString(R.string.event_class_member_click_send_msg));
        }
    }
    
    @Override
    public void onFollowClick(int followStatus) {
        // Only status 1 acts; any other value is ignored.
        if(followStatus==1){
            EventTracker.getInstance().trackDataPage(activity, 2);
            if(memberInfo != null){
                followType=1;
                requestFollow();
                UmengUtils.onEvent(activity, activity.getString(R.string.event_class_member_click_follow));
            }
        }
    }
    
    @Override
    public void dialMobile() {
        if (memberInfo != null && memberInfo.data != null) {
            MobclickAgent.onEvent(activity, "CLK_PHONECALL");
            // ACTION_DIAL only opens the dialer with the number filled in, and the user still
            // places the call. callMobile does the same through ActivityLauncher.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + memberInfo.data.mobile));
            activity.startActivity(intent);
        }
    }
    
    @Override
    public void updateChatUser() {
        //加载完资料后，会执行这一步更新到本地。
        if(TextUtils.isEmpty(targetId))
            return;
        ChatUserTable db = ChatHelper.getUserDb(activity);
        if (db == null || memberInfo == null || memberInfo.data == null) {
            return;
        }
        MemberInfoParseBean.Data data = memberInfo.data;
        String nick = data.name;
        // Reuses the stored row for this target, or creates one keyed by targetId, then overwrites
        // every field from the profile before saving.
        ChatUser chatUser = db.findUserByUserId(targetId);
        if (chatUser == null) {
            chatUser = new ChatUser();
            chatUser.setUserId(targetId);
        }
        
        chatUser.setHuanxinId(data.imid);
        chatUser.setNick(nick);
        chatUser.setRemarkname(data.note);
        chatUser.setHeadIcon(data.photo);
        chatUser.setPhoneNum(data.mobile);
        // The contact flag is the profile's type string parsed as an int, so after a follow it
        // reflects followType.
        chatUser.setIsConttacts(StringUtils.parseInt(data.type));
        
        db.saveUser(chatUser);
        // Posted after the save, so listeners find the stored row already updated.
        EventBus.post(new ChatContactEvent(memberInfo));
    }

    @Override
    public void startFreeCall(String name,String mobile,String photo) {
        int memberid;
        try {
            // A targetId that makes parseInt throw is logged, and the call is abandoned.
            memberid = StringUtils.parseInt(targetId);
        } catch (Exception e) {
            AppLogger.logError("memberid不正确",e,new Object[0]);
            return;
        }
        FreeCallContactBean contactInfo = new FreeCallContactBean();
        contactInfo.memberid = memberid;
        contactInfo.name = name;
        // When a profile is loaded, its mobile and photo win over the arguments; the name always
        // comes from the argument.
        if(memberInfo!=null){
            contactInfo.mobile=memberInfo.data.mobile;
            contactInfo.photo = memberInfo.data.photo;
        }else{
            contactInfo.mobile=mobile;
            contactInfo.photo = photo;
        }
        
        AppLogger.logInfo("goToFreeCall-->FreeCallContactBean:"+contactInfo);

        if(TextUtils.isEmpty(contactInfo.mobile)){
            ToastUtils.showCenterToastRes(activity.getApplicationContext(), R.string.freecall_mobile_secret);
             return;
        }
        // The signed-in user's own stored mobile must be valid before the contact's number is
        // checked.
        if (PublicUtils.isValidPhone(PrefsHelper.getString("mobile", ""))) {
            if (!PublicUtils.isValidPhone(contactInfo.mobile)) {
                ToastUtils.showCenterToastRes(activity.getApplicationContext(), R.string.freecall_illegal_mobile);
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("FREE_CALL_ACTION", contactInfo);
            intent.setClass(activity, FreeCallActivity.class);
            ActivityLauncher.startActivity(activity, intent);

        } else {
            ToastUtils.showCenterToastRes(activity.getApplicationContext(), R.string.freecall_illegal_user_mobile);
        }
    }

    @Override
    public MemberInfoParseBean setMemberInfo(MemberInfoParseBean memberInfoC) {
        // Returns its argument, so callers can store and pass it on in one step.
        memberInfo=memberInfoC;
        return memberInfoC;
    }
    
    @Override
    public void sendSms() {
        if (memberInfo != null && memberInfo.data != null) {
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + memberInfo.data.mobile));
            ActivityLauncher.startActivity(activity, smsIntent);
        }
    }
    
    @Override
    public void callMobile() {
        if (memberInfo != null && memberInfo.data != null) {
            MobclickAgent.onEvent(activity, "CLK_PHONECALL");
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + memberInfo.data.mobile));
            ActivityLauncher.startActivity(activity,intent);
        }
    }

    @Override
    public void showAvatar() {
        // Starts empty, so a missing profile or photo skips launching the viewer.
        String photo="";
        if (memberInfo != null && memberInfo.data != null) {
            photo=memberInfo.data.photo;
        }
        if (!TextUtils.isEmpty(photo)){
            Intent intent = new Intent();
            intent.setClass(activity, BigImageActivity.class);
            final String photo_temp=photo;
            ArrayList<String> pics = new ArrayList<String>();
            pics.add(photo_temp);
            intent.putExtra("pics", pics);
            intent.putExtra("position", 0);
            intent.putExtra("from",true);
            activity.startActivity(intent);
        }
    }

    private class UserHomeResponseHandler extends HttpCallback2{
        
        @Override
        public void onSuccess(int reqId,String json) {
            // The body is first read as a BaseBean only to get errcode and errmsg. Unparseable
            // JSON gives error -1 and a null message, which go to the error toast.
            BaseBean baseBean=GsonUtil.fromJson(json,BaseBean.class);
            int error = baseBean == null?-1:baseBean.errcode;
            String errMsg = baseBean == null ? null : baseBean.errmsg;
            
            switch (reqId) {
                case R.string.teacher_userinfo:
                    AppLogger.logDebug("teacher_uesrinfo","===>>>"+json,new Object[0]);
                    if (error == 0) {
                        // Parsed a second time into the full profile type once errcode is 0.
                        memberInfo=GsonUtil.fromJson(json,MemberInfoParseBean.class);
                        view.refreshInfo(memberInfo);
                        updateChatUser();
                    } else {
                        HttpErrorHandler.showErrorToast(activity.getApplicationContext(),error, errMsg);
                    }
                    break ;
                case R.string.teacher_useradd:
                    if (error == 0) {
                        // Marks the cached profile with the type just sent, so the view and the
                        // chat-user table reflect the follow without a reload.
                        memberInfo.data.type = ""+followType;
                        view.refreshInfo(memberInfo);
                        updateChatUser();
                        String message ;
                        if(1==followType){
                            message = activity.getString(R.string.homeshow_addtype1);
                            // Removing the user from the chat blacklist runs on a new thread, and
                            // its failures are only printed.
                            new Thread(new Runnable() {
                                
                                /**
                                 * 解除单个屏蔽
                                 */
                                @Override
                                public void run() {
                                    try {
                                        EMContactManager.getInstance().deleteUserFromBlackList(memberInfo.data.imid);
                                    } catch (EaseMobException e) {
                                        e.printStackTrace();
                                    }
                                    catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }else{
                            message = activity.getString(R.string.homeshow_addtype2);
                        }
                        ToastUtils.showCenterToast(activity.getApplicationContext(), message);
                    } else {
                        HttpErrorHandler.showErrorToast(activity.getApplicationContext(),error, errMsg);
                    }
                default: break ;
            }
        }
        
    }

}
