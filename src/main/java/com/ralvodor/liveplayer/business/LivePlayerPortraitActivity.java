/*
 * Runs the shared player as LivePlayerPortraitActivity, re-declaring the starters so the intent
 * targets this class, and unlocks the media controller once initData has built it.
 */
package com.ralvodor.liveplayer.business;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.util.ActivityLauncher;

public class LivePlayerPortraitActivity extends LivePlayerActivity {

    public static void startInLive(Context context, String videoPath) {

        Intent intent = new Intent(context, LivePlayerPortraitActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("liveStreaming", 1);

        ActivityLauncher.startActivity(context, intent);
    }

    public static void startInPlayback(Context context, String videoPath) {
        Intent intent = new Intent(context, LivePlayerPortraitActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("liveStreaming", 0);

        ActivityLauncher.startActivity(context, intent);
    }

    @Override
    protected void initData() {
        // The controller is created inside super.initData, so the unlock has to come after it; the
        // null check guards the inherited field before use.
        super.initData();
        if (mediaController != null) {
            mediaController.setControlsLocked(false);
        }
    }
}
