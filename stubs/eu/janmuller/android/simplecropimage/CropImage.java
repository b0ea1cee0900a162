// Stand-in for Simple-Crop-Image-Lib's CropImage screen (eu.janmuller.android.simplecropimage, not
// served by Maven Central). It takes the image at the intent's data, cuts the centred part of the
// requested aspect (aspectX:aspectY), scales it to outputX x outputY when "scale" is set, and
// returns it as the "data" Bitmap extra (RESULT_OK); an unreadable image gives RESULT_CANCELED.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.InputStream;

public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Bitmap source = null;
        try {
            InputStream is = getContentResolver().openInputStream(in.getData());
            source = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            source = null;
        }
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int aspectX = in.getIntExtra("aspectX", 0);
        int aspectY = in.getIntExtra("aspectY", 0);
        int w = source.getWidth();
        int h = source.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if (w * aspectY > h * aspectX) {
                w = h * aspectX / aspectY;
            } else {
                h = w * aspectY / aspectX;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        int outX = in.getIntExtra("outputX", 0);
        int outY = in.getIntExtra("outputY", 0);
        if (in.getBooleanExtra("scale", false) && outX > 0 && outY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, outX, outY, true);
        }
        setResult(RESULT_OK, new Intent().putExtra("data", cropped));
        finish();
    }
}
