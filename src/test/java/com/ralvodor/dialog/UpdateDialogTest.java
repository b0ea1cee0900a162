/*
 * Follows the update flow from a published release to the installer intent. A 40 000-byte APK is
 * published as release 999, "9.9.9", with its notes, and the seed account logs in. The test then
 * polls the shown dialogs for the one holding the update confirm button, checks its notes and
 * clicks it. It reads started intents until a VIEW intent appears, whose file must hold exactly
 * the published bytes. In PAUSED looper mode, main-thread tasks run only when the looper is
 * advanced, not as soon as they are posted.
 */
package com.ralvodor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.backend.CoreRoutes;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** A newer release is offered on the home frame; "update" downloads the APK and opens the installer. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UpdateDialogTest {

    @Test
    public void aNewerReleaseIsDownloadedAndInstalled() throws Exception {
        BackendServer.start();
        // Giving every byte a known value lets the final comparison catch a truncated or different
        // file.
        byte[] apk = new byte[40000];
        Arrays.fill(apk, (byte) 7);
        CoreRoutes.publishRelease(999, "9.9.9", "修复了已知问题", apk);
        Screens.grantAll();
        Activity home = Screens.logIn();

        // home may show its other start dialogs over the update offer
        Dialog[] offer = new Dialog[1];
        // The offer is recognised by its check_result_sure view, not by being the latest dialog,
        // and the last showing match wins. The result of waitFor is ignored here; a timeout shows
        // up as the assertNotNull below.
        Screens.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.check_result_sure) != null) {
                    offer[0] = d;
                }
            }
            return offer[0] != null;
        }, 15000);
        Dialog dialog = offer[0];
        assertNotNull("no update offered", dialog);
        assertEquals("修复了已知问题", ((TextView) dialog.findViewById(R.id.check_result_content)).getText().toString());
        dialog.findViewById(R.id.check_result_sure).performClick();

        Intent install = null;
        // Skips started intents that are not ACTION_VIEW. The loop ends when one is found or when
        // nextStarted returns null after its 30 000 ms wait.
        for (Intent next; install == null && (next = Screens.nextStarted(home, 30000)) != null; ) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) {
                install = next;
            }
        }
        assertNotNull("installer not opened", install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data URI's path is read as a local file, so the download must be saved where the
        // test process can read it.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }
}
