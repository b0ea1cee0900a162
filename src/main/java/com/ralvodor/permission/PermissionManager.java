/*
 * Callers go through the lazily created singleton. requestPermissions filters out what is already
 * granted and answers at once when nothing is left; otherwise it records the callback with its
 * missing permissions and asks the system. notifyPermissionsChange then feeds each result to every
 * recorded request, dropping a request once it is answered.
 */
package com.ralvodor.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and requests runtime permissions for any screen. The screen hands the system's answer
 * back through onRequestPermissionsResult (PermissionActivity does), and each waiting callback
 * hears about the permissions it asked for.
 */
public class PermissionManager {

    /**
     * Every request uses this same code, so results cannot be matched to a particular call;
     * matching is by permission name instead.
     */
    private static final int REQUEST_CODE = 0x5E;
    private static PermissionManager instance;

    private final List<Pending> pending = new ArrayList<>();

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public boolean hasPermission(Context context, String permission) {
        // Below API 23 permissions are granted at install, so every check passes.
        return Build.VERSION.SDK_INT < 23
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for every permission the manifest declares that is not granted yet. */
    public void requestPermissions(Activity activity, PermissionCallback callback) {
        String[] declared = new String[0];
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                declared = info.requestedPermissions;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found the list stays empty, which leads straight to
            // onGranted.
            e.printStackTrace();
        }
        requestPermissions(activity, declared, callback);
    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        // Without a callback the system is still asked, but nothing is recorded.
        if (callback != null) {
            pending.add(new Pending(missing, callback));
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    /** The screen's answer from onRequestPermissionsResult. */
    public void notifyPermissionsChange(String[] permissions, int[] results) {
        for (int i = 0; i < permissions.length && i < results.length; i++) {
            boolean granted = results[i] == PackageManager.PERMISSION_GRANTED;
            // Iterating over a copy lets requests be removed inside the loop without a
            // ConcurrentModificationException; every request waiting on this permission hears the
            // same result.
            for (Pending p : new ArrayList<>(pending)) {
                if (p.onResult(permissions[i], granted)) {
                    pending.remove(p);
                }
            }
        }
    }

    private static class Pending {
        final List<String> waiting;
        final PermissionCallback callback;

        Pending(List<String> waiting, PermissionCallback callback) {
            this.waiting = new ArrayList<>(waiting);
            this.callback = callback;
        }

        /** True when the callback has had its answer. */
        boolean onResult(String permission, boolean granted) {
            // Results for permissions this request never asked for, or has already had, are
            // ignored.
            if (!waiting.remove(permission)) {
                return false;
            }
            // The first denial ends the request: with CAMERA and RECORD_AUDIO waiting, a refused
            // CAMERA calls onDenied(CAMERA), and the later RECORD_AUDIO result never reaches this
            // callback.
            if (!granted) {
                callback.onDenied(permission);
                return true;
            }
            if (waiting.isEmpty()) {
                callback.onGranted();
                return true;
            }
            return false;
        }
    }
}
