/*
 * Holds one process-wide, replaceable ShareCallback that callers use to open customer service,
 * share content, open a user profile or ask whether a target is a contact. getListener falls back
 * to a do-nothing default when none is set, so callers never need a null check.
 */
package com.ralvodor.sharelibrary.toast;

import android.content.Context;

@SuppressWarnings("unused")
public class ChatNavigator {

    static ChatNavigator instance;

    private ChatNavigator() {

    }

    public static ChatNavigator getInstance(){
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (ChatNavigator.class) {
                if (instance == null) {
                    instance = new ChatNavigator();
                }
            }
        }

        return instance;
    }

    ShareCallback listener;

    /**
     * Passing null makes getListener return defaultListener again.
     */
    public void setListener(ShareCallback listener) {
        this.listener = listener;
    }

    public ShareCallback getListener() {
        return listener == null ? defaultListener : listener;
    }

    public interface ShareCallback {

        public void openCustomerService(Context context);
        public void shareContent(Context context, String title, String imageUrl, String imagePath, String linkUrl);
        public void openUserInfo(Context context, String targetId, String checkinId, String imid, String showName, String showIconUrl, String showPhone);
        public boolean isContact(String targetId);
    }

    /**
     * Reports no contact and ignores every call.
     */
    final ShareCallback defaultListener = new ShareCallback() {

        @Override
        public boolean isContact(String targetId) {
            return false;
        }

        @Override
        public void openUserInfo(Context context, String targetId, String checkinId, String imid, String showName, String showIconUrl, String showPhone) {

        }

        @Override
        public void openCustomerService(Context context) {

        }

        @Override
        public void shareContent(Context context, String title, String imageUrl, String imagePath, String linkUrl) {

        }
    };
}
