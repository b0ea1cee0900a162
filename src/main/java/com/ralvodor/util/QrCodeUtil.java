/*
 * Encodes text into a black-and-white QR bitmap with ZXing, and can paint a logo into the centre
 * of a copy of such a bitmap. addLogo takes the output of createQrCode, or any other bitmap, and
 * returns a new bitmap, leaving the input unchanged.
 */
package com.ralvodor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * QR code pictures, with an optional logo in the middle.
 */
public class QrCodeUtil {

    public static Bitmap createQrCode(String text, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A margin of 1 keeps the quiet zone to one module instead of the encoder's larger
        // default, so more of size is spent on the code itself.
        hints.put(EncodeHintType.MARGIN, 1);
        // The matrix is requested at size by size pixels, and width and height below are read back
        // from it.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The fill is row-major: pixel (x, y) sits at y * width + x, which matches
                // setPixels with a stride of width.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Draws the logo over the centre fifth of the code (the code's error correction still reads).
     */
    public static Bitmap addLogo(Bitmap qrCode, Bitmap logo) {
        if (qrCode == null || logo == null) {
            // If either bitmap is missing, the code is returned as it is, without a copy.
            return qrCode;
        }
        // Copies into a mutable ARGB bitmap so the Canvas can draw on it.
        Bitmap result = qrCode.copy(Bitmap.Config.ARGB_8888, true);
        // For example, a 500 px code gives side 100 and left = top = (500 - 100) / 2 = 200. The
        // logo is then scaled into the square from 200 to 300 on both axes.
        int side = Math.min(result.getWidth(), result.getHeight()) / 5;
        int left = (result.getWidth() - side) / 2;
        int top = (result.getHeight() - side) / 2;
        new Canvas(result).drawBitmap(logo, null, new Rect(left, top, left + side, top + side), null);
        return result;
    }
}
