/*
 * Shows the image file named by the imagePath extra, lets the user turn it in 90-degree steps, and
 * on confirm overwrites that same file with a JPEG of the turned bitmap. One decoded bitmap at a
 * time is kept in the bitmap field: each rotation replaces it and onDestroy recycles the last one.
 * Confirm and cancel both return the path under cachePath, with RESULT_OK or RESULT_CANCELED;
 * cancel leaves the file as it was.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralvodor.teacher.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RotateImgAcitivity extends FrameBaseActivity {

    private ImageView imageView;
    private ImageView cancelButton;
    private ImageView okButton;
    private ImageView rotateLeftButton;
    private ImageView rotateRightButton;

    private String imagePath;
    private Bitmap bitmap;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.rotateimage);
    }

    @Override
    protected void findViewById() {
        imageView = (ImageView) findViewById(R.id.image);
        cancelButton = (ImageView) findViewById(R.id.btnCancel);
        rotateLeftButton = (ImageView) findViewById(R.id.btnLeftRotate);
        rotateRightButton = (ImageView) findViewById(R.id.btnRightRotate);
        okButton = (ImageView) findViewById(R.id.btnOk);
    }

    @Override
    protected void setListener() {
        cancelButton.setOnClickListener(this);
        rotateLeftButton.setOnClickListener(this);
        rotateRightButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {

        Intent intent = getIntent();
        imagePath = intent.getStringExtra("imagePath");
        if (imagePath != null && imagePath.length() > 0) {
            File file = new File(imagePath);
            if (file != null && file.exists()) {
                // The file is decoded at full size with no sampling. If the path is empty or the
                // file is absent, bitmap stays null and the view stays empty.
                bitmap = BitmapFactory.decodeFile(imagePath);
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void refresh(Object... params) {
    }

    /**
     * Returns a new bitmap and leaves the input for the caller to recycle. A turn of ±90 swaps the
     * sides, so 800x600 becomes 600x800.
     */
    public Bitmap rotetePhoto(Bitmap bitmap, int rotate) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null and isRecycled checks let this run whether or not an image ever loaded.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancel) {
            Bundle data = new Bundle();
            // Cancel still reports the path, so the caller can keep using the untouched file.
            data.putString("cachePath", imagePath);
            Intent intent = new Intent();
            intent.putExtras(data);
            setResult(RESULT_CANCELED, intent);
            finish();
        } else if (v.getId() == R.id.btnLeftRotate && bitmap != null) {
            Bitmap farbitmap = rotetePhoto(bitmap, -90);
            // The old bitmap is recycled only after the rotated copy exists and before the view is
            // given the new one, keeping a single full-size bitmap alive. These branches run only
            // when decoding succeeded; a missing file leaves bitmap null.
            bitmap.recycle();
            bitmap = farbitmap;
            imageView.setImageBitmap(bitmap);
        } else if (v.getId() == R.id.btnRightRotate && bitmap != null) {
            Bitmap farbitmap = rotetePhoto(bitmap, 90);
            bitmap.recycle();
            bitmap = farbitmap;
            imageView.setImageBitmap(bitmap);
        } else if (v.getId() == R.id.btnOk) {
            // With no decoded bitmap, OK neither writes nor finishes the screen.
            if (bitmap != null) {
                // The output goes back over the source path, so the caller reads the result from
                // the same location it supplied.
                File file = new File(imagePath);
                FileOutputStream fos = null;
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    int size = 0;
                    // Steps JPEG quality down by 5 from 80 until the output is at most 100 KB or
                    // quality reaches 0: 80, 75, 70, ... Each pass re-encodes the current bitmap
                    // from scratch.
                    while (out.size() > 1024 * 100 && size < 80) {//图片压缩，大于100K
                        size += 5;
                        out.reset();
                        out = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80 - size, out);
                    }
                    // The file is opened only after the final encoding, so an exception while
                    // compressing leaves the old file unchanged.
                    fos = new FileOutputStream(file);
                    fos.write(out.toByteArray());//输入到文件中
                    fos.flush();
                } catch (Exception e) {
                    // A failed write is only printed; the screen still returns RESULT_OK with the
                    // path.
                    e.printStackTrace();

                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException io) {
                            io.printStackTrace();
                        }
                    }
                }
                Bundle data = new Bundle();
                data.putString("cachePath", imagePath);
                Intent intent = new Intent();
                intent.putExtras(data);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

}
