/*
 * Declares the contract for the user profile page: the view that redraws from a
 * MemberInfoParseBean, the actions its presenter offers, and the two HTTP calls it uses. The
 * presenter calls UserHttpApi with its own callback and pushes each successful result into
 * UserInfoView.
 */
package com.ralvodor.teacher.activity.common.userhomeshow;

import android.app.Activity;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.view.ActionPopup;

public class UserHomeShowInter{
    
    /**
     * refreshInfo is called after a successful info load and after a successful follow, each time
     * with the cached profile.
     */
    public interface UserInfoView {
        
        /**
         * 刷新联系人页面UI
         * 
         * @param memberInfo
         */
        public void refreshInfo(MemberInfoParseBean memberInfo);
    }
    
    /**
     * init is expected before loadUserInfo and requestFollow, since both read the ids stored
     * there.
     */
    public interface UserHomeActions{
        /**
         * 初始化页面参数
         * 
         * @param targetid
         * @param classid
         * @param checkinid
         * @param isMyself
         * @param sourceType
         */
        public void init(String targetid,String classid,String checkinid,boolean isMyself,int sourceType);
        
        /**
         * 发送关注请求
         */
        public void requestFollow();
        
        /**
         * 关注模式
         */
        public void onFollowClick(int followStatus);

        /**
         * 跳转到用户聊天页面
         * 
         * @param mtype
         * @param imid
         * @param className
         * @param showName
         * @param avatar
         * @param chatExtra
         */
        public void startChat(String mtype, String imid, String className, String showName, String avatar, String chatExtra);
        
        /**
         * 用户头像大图预览
         */
        public void previewAvatar();
        
        /**
         * 查看用户历史动态
         */
        public void openHistory();
        
        /**
         * 拨打用户手机号码
         */
        public void dialMobile();
        
        /**
         * 更新并操作ChatUser
         */
        public void updateChatUser();
        
        /**
         * 发送短信
         */
        public void sendSms();
        
        /**
         * 拨打用户手机号码
         */
        public void callMobile();

        /**
         * 点击头像查看大图
         */
        public void showAvatar();
        
        /**
         * 打开更多设置页面
         */
        public void openMoreSettings(ActionPopup mAdvanceSettingPopup, String avatarUrl);

        /**
         * 免费通话
         */
        public void startFreeCall(String username,String mobile,String photo);
        
        /**
         * 缓存用户信息
         * @param memberInfoC
         */
        public MemberInfoParseBean setMemberInfo(MemberInfoParseBean memberInfoC);
        
        /**
         * 加载用户资料
         * @param userid
         */
		public void loadUserInfo(String userid);

    }
    
    public interface UserHttpApi{
        
        /**
         * userid is sent as the target id, and a blank classid is sent as "0".
         */
        void requestUserInfo(String userid,String checkinid,String classid,int sourceType,HttpCallback callback);
        
        /**
         * restrictType is sent as the type parameter; the presenter passes its follow type as
         * text.
         */
        void requestUserAdd(Activity activity, boolean b, boolean canCancel, String targetid,String restrictType,HttpCallback callback);
    }
    
}
