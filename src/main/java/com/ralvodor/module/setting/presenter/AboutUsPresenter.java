/*
 * Backs the about-us screen, which can close its activity or open the phone dialer with the
 * support number from string resources.
 */
package com.ralvodor.module.setting.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvodor.teacher.R;

public class AboutUsPresenter extends BasePresenter {

    public AboutUsPresenter(Context context) {
        super(context);
    }

    public void finishActivity(){
        activity.finish();
    }

    public void onCallClick() {
        dial(appContext.getString(R.string.about_custom_link_phone));
    }

    /**
     * 拨打电话
     */
    private void dial(String phone) {
        // An empty number opens nothing; ACTION_DIAL only fills in the dialer, so the user still
        // has to confirm the call.
        if (!TextUtils.isEmpty(phone)) {
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse(("tel:" + phone)));
            openActivity(null, intent);
        }
    }
}
