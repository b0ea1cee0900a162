/*
 * Shows a title bar above a container holding a single DiscoveryFragment, with a back button that
 * leaves the screen. The base activity's hooks run in this order: load the layout, find the title
 * bar and attach the fragment, wire the back click, then set the title. The later hooks read
 * titleBar, so it must be found first.
 */
package com.ralvodor.module.discovery.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralvodor.module.discovery.fragment.DiscoveryFragment;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.ActivityLauncher;

public class DiscoveryActivity extends FrameBaseActivity {
    private CusRelativeLayoutOnlyTitle titleBar;

    /**
     * Builds an explicit intent for this activity and hands it to ActivityLauncher instead of
     * calling startActivity on the context directly.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DiscoveryActivity.class);
        ActivityLauncher.startActivity(context, intent);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_discovery);
    }

    @Override
    protected void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) findViewById(R.id.cus_layout);
        // The fragment is added here, after the layout is set, unless one was already restored
        // into the container from a saved state.
        if (getSupportFragmentManager().findFragmentById(com.ralvodor.wallet.R.id.container) == null) {
            getSupportFragmentManager().beginTransaction().add(com.ralvodor.wallet.R.id.container, new DiscoveryFragment()).commit();
        }
        titleBar.backView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        titleBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title bar's back button goes through onBackPressed, so it behaves like the
                // system back key.
                onBackPressed();
            }
        });
    }

    @Override
    protected void processBiz() {
        titleBar.titleTextView.setText(R.string.userhome_discovery);
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View view) {

    }
}
