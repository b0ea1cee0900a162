/*
 * Collects device facts from Build, the ANDROID_ID setting, display metrics, the telephony and
 * connectivity services and the network interfaces, each through a static getter that returns a
 * string and turns a missing value into "" or a fixed word. An instance only keeps the application
 * context, so toString can join several of these facts into one line. getStableDeviceId falls back
 * to an id saved in shared preferences, and sha1 hex-encodes digests such as the build hash.
 */
package com.ralvodor.tracker.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.UUID;

/**
 * The device facts a track record, the request params and error reports carry: ids, build,
 * screen, carrier, network, address and location (no location is asked for: "0").
 */
public class DeviceInfo {

    /**
     * Returned by getSdkVersion.
     */
    public static final String SDK_VERSION = "1.0.0";

    private final Context context;

    /** The facts of this device, for an error report (toString). */
    public DeviceInfo(Context context) {
        // The application context is kept, not the one passed in, so holding a DeviceInfo does not
        // keep an activity alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public String toString() {
        return "DeviceInfo{brand=" + getBrand() + ", model=" + getModel() + ", os=" + getOsName() + " " + getOsVersion()
                + ", sdk=" + Build.VERSION.SDK_INT + ", screen=" + getScreenResolution(context)
                + ", network=" + getNetworkTypeName(context) + ", carrier=" + getCarrierName(context) + "}";
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing id becomes "" so callers can test its length instead of checking for null.
        return id == null ? "" : id;
    }

    /**
     * The Android id, else a random id kept in the app's prefs, so it stays the same across runs.
     */
    public static String getStableDeviceId(Context context) {
        String id = getAndroidId(context);
        // A non-empty Android id always wins; the saved id is read or made only when it is empty.
        if (id.length() > 0) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        id = sp.getString("device_id", "");
        if (id.length() == 0) {
            // The random id is written once and read back on later runs, so it stays fixed until
            // the app's data is cleared.
            id = UUID.randomUUID().toString();
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * A hash of the build's fingerprint: one id per device build.
     */
    public static String getBuildHash() {
        return sha1(Build.FINGERPRINT);
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width then height in pixels joined by "*", e.g. "1080*1920".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service, or a null operator name, the result is "".
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    @SuppressLint("MissingPermission")
    public static String getNetworkTypeName(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // "none" when there is no active network or it is not connected.
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // Wi-Fi reports "wifi"; any other type reports its subtype name, such as "LTE" on that
            // kind of mobile network.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getSubtypeName();
        } catch (Exception e) {
            // Any failure, such as a SecurityException from a missing permission, gives "unknown"
            // instead of throwing.
            return "unknown";
        }
    }

    public static String getLongitude(Context context) {
        return "0";
    }

    public static String getLatitude(Context context) {
        return "0";
    }

    /**
     * The device's IPv4 address on its active interface, "" when it has none.
     */
    @SuppressLint("MissingPermission")
    public static String getIpAddress2(Context context) {
        try {
            // Returns the first non-loopback IPv4 address found, walking interfaces and their
            // addresses in the order the system lists them; IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no interface has such an address or the lookup throws.
        return "";
    }

    public static String sha1(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // %02x writes each byte as two lowercase hex digits, negative bytes included (-1
                // gives "ff"), so the 20-byte SHA-1 digest becomes 40 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a null text, returns "" rather than throwing.
            return "";
        }
    }
}
