/*
 * Implements the chat module's share callback. It opens a user-info screen with the peer's
 * details, checks the contact cache, opens the share sheet and opens customer service, and it
 * hands each task to an app helper.
 */
package com.ralvodor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvodor.helper.CustomerServiceManager;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.sharelibrary.toast.ChatNavigator;
import com.mirirex.ContactInfoManager;

import java.util.Arrays;

/**
 * 分享与用户信息显示接口实现类
 */

public class ShareLauncherImpl implements ChatNavigator.ShareCallback {

    @Override
    public void openUserInfo(Context context, String targetId, String checkinId,String imid, String showName, String showIconUrl, String showPhone) {
        final Intent localIntent = new Intent();
        localIntent.putExtra("targetid", targetId);
        localIntent.putExtra("checkinid", checkinId);
        localIntent.putExtra("showName", showName);
        localIntent.putExtra("showIconUrl", showIconUrl);
        localIntent.putExtra("phone", showPhone);
        localIntent.putExtra("photo", showIconUrl);
        localIntent.putExtra("intent_imid", imid);
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_USER_NAME",showName);
        long member_id = StringUtils.parseLong(targetId);
        bundle.putLong("INTENT_MEMBER_ID",member_id);
        localIntent.putExtras(bundle);
        VersionRouter.routeToUserInfo(context, localIntent);
        ActivityLauncher.startActivity(context,localIntent);
    }

    @Override
    public boolean isContact(String targetId) {
        // True only when the shared contact map holds a non-null entry for this id.
        return null != ContactInfoManager.getInstance().contacts.get(targetId);
    }

    @Override
    public void shareContent(Context context, String title, String imageUrl, String imagePath, String linkUrl) {
        if (context instanceof Activity) {
            ShareUtil.share((Activity) context, ShareUtil.ShareParams.create().setTitle(title)
                    .setImageUrl(imageUrl)
                    .setImagePath(imagePath)
                    .setLinkUrl(linkUrl)
                    .setContentType(0)
                    .setShowOtherOptions(true)
                    .setChannels(Arrays.asList(new String[]{"WeChat", "WeChatTimeline", "QQ", "QZone", "Other", "Class"})));
        }
    }

    @Override
    public void openCustomerService(Context context) {
        // Opens the chat with the customer-service id held by the same manager.
        CustomerServiceManager manager = CustomerServiceManager.getInstance();
        manager.openCustomerService(context,manager.getCustomerImid());
    }
}
