/*
 * Lists service accounts handed in through the launching intent and, when one is tapped, opens the
 * news page for that account and reports a tracking event for a few specific account ids.
 */
package com.ralvodor.module.serviceaccount;

import android.content.Intent;

import com.ralvodor.module.chatting.serviceaccount.AbsServiceAccountListActivity;
import com.ralvodor.sharelibrary.bean.ServiceAccountBean;
import com.ralvodor.util.EventTracker;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.PublicNewsActivity;
import com.ralvodor.util.ActivityLauncher;

import java.util.List;

public class ServiceAccountListActivity extends AbsServiceAccountListActivity {
    @Override
    public List<ServiceAccountBean> initServiceAccountList(){
        // The list arrives as a serializable extra under the key "list"; the unchecked cast
        // assumes the sender put a List of ServiceAccountBean there.
        return (List<ServiceAccountBean>) getIntent().getSerializableExtra("list");
    }

    @Override
    protected void onServiceAccountClick(ServiceAccountBean bean){
        ActivityLauncher.startActivity(this, new Intent(this, PublicNewsActivity.class)
                                            .putExtra("id", bean.accountId)
                                            .putExtra("name", bean.name));
        // The news page opens for every account; only the four ids below also send an event, and
        // any other id skips tracking.
        switch (bean.accountId){
            case 18:
                EventTracker.onEvent(this, R.string.event_mp_myat);
                break;
            case 6500002:
                EventTracker.onEvent(this, R.string.event_mp_kat);
                break;
            case 6500003:
                EventTracker.onEvent(this, R.string.event_mp_cat);
                break;
            case 6500000:
                EventTracker.onEvent(this, R.string.event_contact_notification);
                break;
        }
    }
}
