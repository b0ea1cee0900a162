/*
 * Acts as a relay activity with no layout of its own. On creation it resets the shared
 * MediaLibrary selection and opens MediaSelectActivity with select_mode 0 and a limit of nine
 * images. onActivityResult then turns the returned Image list into path strings and hands them
 * back to this activity's own caller under INTENT_SELECT_MEDIA before finishing. The activity
 * lives only for that one round trip.
 */
package com.ralvodor.teacher.newteacher.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvodor.bean.Image;
import com.ralvodor.mediathum.MediaLibrary;
import com.ralvodor.mediathum.MediaSelectActivity;

import java.io.File;
import java.util.ArrayList;

public class MediaSelectBridge extends Activity {
    /**
     * Request code used to recognise the picker's reply in onActivityResult; other request codes
     * fall through to finish without setting a result.
     */
    private static final int REQUEST_SELECT_MEDIA = 1002;
    private static final int MAX_SELECT_COUNT = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MediaLibrary.getInstance().resetSelection();

        Intent intent = new Intent();
        intent.setClass(this, MediaSelectActivity.class);
        intent.putExtra("select_mode", 0);
        intent.putExtra("select_image_max", MAX_SELECT_COUNT);

        startActivityForResult(intent, REQUEST_SELECT_MEDIA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When data is null no result is set, so the caller gets the default cancelled result;
        // finish still runs in every case.
        if (requestCode == REQUEST_SELECT_MEDIA && data != null) {
            ArrayList<Image> images = (ArrayList<Image>) data
                    .getSerializableExtra("selectImages");
            ArrayList<String> results = new ArrayList<String>();

            if (images != null && images.size() > 0) {
                for (Image image : images) {
                    File f = new File(image.path);
                    // Paths whose file no longer exists are dropped, so three picks with one
                    // deleted file return two paths.
                    if (f.exists()) {
                        // 只有文件存在的情况下吧值返回
                        results.add(image.path);
                    }
                }
            }

            Intent newIntent = new Intent();
            newIntent.putStringArrayListExtra("INTENT_SELECT_MEDIA", results);
            setResult(Activity.RESULT_OK, newIntent);
        }
        finish();
    }
}
