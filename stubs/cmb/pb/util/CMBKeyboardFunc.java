/*
 * Stand-in for the China Merchants Bank secure keyboard (cmb.pb.util.CMBKeyboardFunc), a vendor
 * jar that no registry serves. The bank's pages ask for the keyboard through special URLs; there
 * is no secure keyboard here, so no URL is taken over and every URL loads as the page asked.
 */
package cmb.pb.util;

import android.app.Activity;
import android.view.View;

public class CMBKeyboardFunc {

    private final Activity activity;

    public CMBKeyboardFunc(Activity activity) {
        this.activity = activity;
    }

    /** Returns true when the URL was a keyboard call it handled; none is handled here. */
    public boolean HandleUrlCall(View webView, String url) {
        return false;
    }
}
