/*
 * Relays a camera capture. onCreate checks the camera permission, names a timestamped JPEG in the
 * camera directory, stores that name through PrefsHelper and starts the system capture intent with
 * the file as output. onActivityResult reads the name back with the same key, rebuilds the path
 * and, if the file was written, has it media-scanned and returns it as INTENT_TAKE_PHOTO. Without
 * the permission a toast is shown and the activity finishes with no result.
 */
package com.ralvodor.teacher.newteacher.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import app.prefs.PrefsHelper;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.teacher.R;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.ToastUtils;

import java.io.File;

public class TakePhotoBridge extends Activity {
    private static final int REQUEST_TAKE_PHOTO = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PermissionManager.getInstance().hasPermission(this, Manifest.permission.CAMERA)) {
            ToastUtils.showCenterToast(this, getString(R.string.camera_sdk_premissions_tip));
            finish();
        } else {
            // Milliseconds since the epoch give each capture its own name, of the form
            // <millis>.jpg.
            String fileName = System.currentTimeMillis() + ".jpg";
            PrefsHelper.putStringSync("", fileName);
            Uri imageUri = Uri.fromFile(new File(FileUtils.getCameraDir(), fileName));
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(camera, REQUEST_TAKE_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String imagePath = FileUtils.getCameraDir() + "/" + PrefsHelper.getString("", "");
        // Success is judged only by whether the camera wrote the file: a cancelled capture leaves
        // none, so no result is set and the caller receives the default cancelled result.
        if (new File(imagePath).exists()) {
            FileUtils.scanMediaFile(imagePath, getApplicationContext());

            Intent intent = new Intent();
            intent.putExtra("INTENT_TAKE_PHOTO", imagePath);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }
}
