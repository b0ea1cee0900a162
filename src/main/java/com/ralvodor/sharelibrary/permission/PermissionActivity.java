/*
 * Base activity that checks and requests one permission at a time and sends the result either to a
 * caller's PermissionListener or to its own hooks. From API 23 it uses the platform check and
 * request dialog. Below 23 only CAMERA is probed, by opening the camera, and other permissions
 * count as granted. When its own denial hook runs, it shows a tip built from the stored name and
 * message.
 */
package com.ralvodor.sharelibrary.permission;

import com.ralvodor.permission.PermissionManager;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

public class PermissionActivity extends FragmentActivity implements PermissionListener {

    /**
     * 权限回调
     */
    private PermissionListener mListener;

    /**
     * 权限名称
     */
    private String mPermissionName;

    /**
     * 权限说明
     */
    private String mPermissionMessage;

    /**
     * The only request code used; results with other codes are only forwarded to
     * PermissionManager.
     */
    private static final int REQUEST_PERMISSION_CODE = 0;

    /**
     * 检测权限
     */
    protected boolean checkPermission(@NonNull String permission){
        boolean granted = true;
        if(Build.VERSION.SDK_INT>=23){
            granted = ActivityCompat.checkSelfPermission(this,permission)== PackageManager.PERMISSION_GRANTED;
        }else if(TextUtils.equals(permission,Manifest.permission.CAMERA)){
            granted = checkCameraPermissionUnderM();
        }
        return granted;
    }

    /**
     * 检查权限，没有获得则申请
     */
    protected void requestPermissionIfNecessary(@NonNull String permission,PermissionListener listener){
        boolean granted = checkPermission(permission);
        // The listener is stored even when the permission is already granted; a later request made
        // through the message overload clears it.
        mListener = listener;
        // Nothing is called when the permission is already held, so the caller handles that case
        // itself. Below 23 a denial reaches the listener at once, with no dialog.
        if(!granted){
            if(Build.VERSION.SDK_INT>=23){
                ActivityCompat.requestPermissions(this,new String[]{permission},REQUEST_PERMISSION_CODE);
            }else if(mListener!=null){
                mListener.onPermissionDenied();
            }
        }
    }

    /**
     * 检查权限并在必要时申请，若没有获得将弹出提示信息
     *
     * @param permissionName    提示信息中的权限名称
     * @param permissionMsgsRes 权限提示中的说明
     */
    protected void requestPermissionIfNecessary(@NonNull String permission,String permissionName, int permissionMsgsRes){
        requestPermissionIfNecessary(permission,permissionName,getString(permissionMsgsRes));
    }

    protected void requestPermissionIfNecessary(@NonNull String permission,String permissionName,String permissionMsgs){
        // Clearing the listener routes the result to this activity's hooks, so a denial shows the
        // tip with the name and message stored here.
        mListener = null;
        mPermissionName = permissionName;
        mPermissionMessage = permissionMsgs;
        boolean granted = checkPermission(permission);
        if(!granted){
            if(Build.VERSION.SDK_INT>=23){
                ActivityCompat.requestPermissions(this,new String[]{permission},REQUEST_PERMISSION_CODE);
            }else{
                onPermissionDenied();
            }
        }
    }

    /**
     * 在API<23的情况下通过打开相机检查相机权限
     */
    private boolean checkCameraPermissionUnderM() {
        boolean granted;
        Camera camera = null;
        try {
            // Camera.open() returns null without a back-facing camera. getParameters then throws,
            // and the catch yields false.
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
            granted = true;
        } catch (Exception e) {
            granted = false;
        }

        // Release has its own try so that a failure here leaves the result already computed
        // unchanged.
        if (camera != null) {
            try {
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is forwarded to PermissionManager first, whatever its request code.
        PermissionManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            boolean granted = true;
            // Each request asks for one permission, so only the first result is read. An empty
            // array, as for a cancelled request, counts as denied.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
            if (granted) {
                if (mListener != null) {
                    mListener.onPermissionGranted();
                } else {
                    onPermissionGranted();
                }
            } else {
                if (mListener != null) {
                    mListener.onPermissionDenied();
                } else {
                    onPermissionDenied();
                }
            }
        }
    }

    @Override
    public void onPermissionGranted() {

    }

    @Override
    public void onPermissionDenied() {
        PermissionDialogHelper.showPermissionTip(this, mPermissionName, mPermissionMessage);
    }

}
