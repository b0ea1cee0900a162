package com.ralvodor.video.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ralvodor.teacher.activity.PlayerActivity;
import com.ralvodor.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The video recording screen (MediaSelectActivity's camera tile in video mode, PlayerActivity's
 * "retake"): records with the device's camera app, copies the clip into the app's camera folder and
 * hands the incoming intent on to PlayerActivity with "path" and "isRecordEnter", where the user
 * uses or retakes it. Cancelling the recording closes the screen.
 */
public class VideoRecordActivity extends Activity {

    private static final int REQUEST_RECORD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_RECORD);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RECORD && resultCode == RESULT_OK && data != null && data.getData() != null) {
            File file = new File(FileUtils.getCameraDir(), "VID_" + System.currentTimeMillis() + ".mp4");
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                FileUtils.copyStream(in, out);
                startActivity(getIntent().setClass(this, PlayerActivity.class)
                        .putExtra("path", file.getPath()).putExtra("isRecordEnter", true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
