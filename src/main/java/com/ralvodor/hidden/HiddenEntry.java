package com.ralvodor.hidden;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.Toast;

/**
 * The hidden entry behind a long press on the login screen's brand image: shows which build is
 * installed (package, version name and code).
 */
public class HiddenEntry {

    public static void open(Context context) {
        String text = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            text += " " + info.versionName + " (" + info.versionCode + ")";
        } catch (Exception e) {
            // the package is always installed; the name alone is shown otherwise
        }
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
