/*
 * Runs the shared player as LivePlayerLandscapeActivity with no behaviour of its own; its two
 * static starters hide the base ones so the intent targets this subclass.
 */
package com.ralvodor.liveplayer.business;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.util.ActivityLauncher;

public class LivePlayerLandscapeActivity extends LivePlayerActivity {

    public static void startInLive(Context context, String videoPath) {

        // Uses the same extras as the base starters: liveStreaming is 1 for live and 0 for
        // playback.
        Intent intent = new Intent(context, LivePlayerLandscapeActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("liveStreaming", 1);

        ActivityLauncher.startActivity(context, intent);
    }

    public static void startInPlayback(Context context, String videoPath) {
        Intent intent = new Intent(context, LivePlayerLandscapeActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("liveStreaming", 0);

        ActivityLauncher.startActivity(context, intent);
    }
}
