package com.ralvodor.module.freecall.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import com.ralvodor.backend.DiscoverRoutes;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;
import com.ralvodor.view.RoundProgressBar;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.ralvodor.module.beiliao_point.activity.BeiliaoPointActivityTest.nextTo;
import static com.ralvodor.module.beiliao_point.activity.BeiliaoPointActivityTest.openPoints;
import static com.ralvodor.module.beiliao_point.activity.BeiliaoPointActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the points screen the certified teacher opens free calls, sees the contacts and the
 * minutes left, calls one and hangs up, finds the call in the history and deletes it there.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeCallCenterActivityTest {

    @Test
    public void callIsPlacedListedInTheHistoryAndDeleted() throws Exception {
        Activity points = openPoints();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        assertTrue(Screens.waitFor(() -> points.findViewById(R.id.layout_free_call) != null, 30000));
        tap(points.findViewById(R.id.layout_free_call));
        Activity center = Screens.open(nextTo(points, FreeCallCenterActivity.class));
        // The screen asks for the contacts, and the user allows it.
        ShadowActivity.PermissionsRequest asked = shadowOf(center).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        center.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The contacts and the minutes left (the ring shows max - progress).
        ListView friends = center.findViewById(R.id.lv_friend);
        assertTrue(Screens.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() > 1, 30000));
        assertTrue(Screens.texts(friends).contains("张老师\n13800000002"));
        RoundProgressBar ring = center.findViewById(R.id.free_calll_round_progress);
        assertEquals(100, ring.getMax() - ring.getProgress());

        // Calling 张老师: the app asks the backend to call back; hanging up ends the call there.
        Screens.idle(600);
        friends.performItemClick(null, 1, 1);
        FreeCallActivity call = (FreeCallActivity) Screens.open(nextTo(center, FreeCallActivity.class));
        assertTrue(Screens.waitFor(() -> DiscoverRoutes.activeCalls.size() == 1, 30000));
        assertEquals("13800000002", DiscoverRoutes.activeCalls.values().iterator().next().mobile);
        View hangUp = call.findViewById(R.id.img_cancel_call);
        assertTrue(Screens.waitFor(hangUp::isClickable, 30000));
        hangUp.performClick();
        assertTrue(Screens.waitFor(call::isFinishing, 30000));
        assertEquals(Integer.valueOf(99), DiscoverRoutes.minutes.get("10001"));

        // The history lists the call; a long press and 确定 delete it.
        tap(center.findViewById(com.ralvodor.wallet.R.id.btn_commit));
        Activity history = Screens.open(nextTo(center, FreeCallHistoryActivity.class));
        ListView records = history.findViewById(R.id.lv_freecall_history);
        assertTrue(Screens.waitFor(() -> Screens.texts(records).contains("张老师\n13800000002"), 30000));
        assertTrue(records.findViewById(R.id.tv_name).getWidth() > 0); // the row leaves the name room beside the time
        records.findViewById(R.id.rel_item).performLongClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();
        assertTrue(Screens.waitFor(() -> !Screens.texts(records).contains("张老师"), 30000));
        assertTrue(DiscoverRoutes.calls.isEmpty());
    }
}
