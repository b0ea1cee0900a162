package com.ralvodor.tracker.device;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ralvodor.http.ByteStringCodec;
import com.ralvodor.http.CryptoUtil;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Helpers of the tracker: times, the page name of an activity, debug logging, error hand-off, and
 * the upload encryption: the record JSON is gzipped, then AES-encrypted with a key made from the
 * BL_TRACK_SALT setting (the first 16 bytes of its MD5 as hex), and Base64-encoded.
 */
public class TrackCrypto {

    public static boolean debug = false;

    private TrackCrypto() {
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static String getActivityName(Activity activity) {
        return activity == null ? "" : activity.getClass().getSimpleName();
    }

    public static void logDebug(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }

    /**
     * A tracker failure never reaches the app: it is logged.
     */
    public static void handleError(Context context, Throwable e) {
        Log.w("BLTrack", "track error", e);
    }

    public static String encryptToString(byte[] data, String salt) throws Exception {
        return ByteStringCodec.encode(CryptoUtil.encryptBytes(CryptoUtil.gzipEncodeBytes(data), key(salt)));
    }

    public static String decryptFromString(String encrypted, String salt) throws Exception {
        byte[] plain = CryptoUtil.gzipDecodeBytes(CryptoUtil.decryptBytes(ByteStringCodec.decode(encrypted), key(salt)));
        return new String(plain, "UTF-8");
    }

    private static String key(String salt) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest((salt == null ? "" : salt).getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : Arrays.copyOf(md5, 8)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
