package com.ralvodor.sharelibrary.toast;

import android.content.Context;

@SuppressWarnings("unused")
public class ChatNavigator {

    /**
     * Created lazily by getInstance under the class lock.
     */
    static ChatNavigator instance;

    private ChatNavigator() {

    }

    public static ChatNavigator getInstance(){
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

    public void setListener(ShareCallback listener) {
        this.listener = listener;
    }

    public ShareCallback getListener() {
        // Never returns null: with no listener set, or after setListener(null), the default
        // listener is used.
        return listener == null ? defaultListener : listener;
    }

    public interface ShareCallback {

        public void onShareStart(Context context);
        public void onShareFinish(Context context, String type, String tag, String label, String result);
        public void onShareDetails(Context context, String platform, String path, String type, String time, String topicId, String courseId);
        public boolean isPlatformSupported(String platformName);
    }

    /**
     * Reports every platform as unsupported and ignores all share events.
     */
    final ShareCallback defaultListener = new ShareCallback() {

        @Override
        public boolean isPlatformSupported(String platformName) {
            return false;
        }

        @Override
        public void onShareDetails(Context context, String platform, String path, String type, String time, String topicId, String courseId) {

        }

        @Override
        public void onShareStart(Context context) {

        }

        @Override
        public void onShareFinish(Context context, String type, String tag, String label, String result) {

        }
    };
}
