/*
 * Reads device and system information: the network type from ConnectivityManager and
 * TelephonyManager, CPU frequencies and model from sysfs and /proc, and storage sizes from StatFs.
 * It also reads kernel and build versions, telephony identifiers, and the Wi-Fi MAC address with
 * uptime. Each method queries on its own without sharing state, and several return placeholder
 * text such as "N/A", "null" or "Fail" instead of throwing when a read fails. getDeviceInfoString
 * and getMemoryInfoString build "|"-separated strings, and both call getSdCardInfo for storage
 * figures.
 */
package com.ralvodor.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 读取机器信息的工具类
 */

public class SystemInfoUtil {
    /**
     * Values returned by getNetworkType; NETWORK_NONE (-1) means no usable connection,
     * NETWORK_UNKNOWN (0) means mobile data of an unlisted radio type.
     */
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_UNKNOWN = 0;
    public static final int NETWORK_NONE = -1;

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", 0);

        }

    };

    /**
     * 获取网络类型
     *
     * @return
     */
    public static int getNetworkType(Context appContext) {
        // This default is overwritten on every branch below.
        int netType = NETWORK_UNKNOWN;
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkINfo = connectivityManager.getActiveNetworkInfo();

        TelephonyManager manager = (TelephonyManager) appContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The radio subtype is read before the connection check and used only when the active
        // network is mobile.
        int subType = manager.getNetworkType();

        // No active network, or one reported unavailable, gives NETWORK_NONE.
        if (networkINfo == null || !networkINfo.isAvailable()) {
            netType = NETWORK_NONE;
        } else {
            int nType = networkINfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                // Mobile with LTE gives 4G and with HSPAP gives 3G; an unlisted subtype falls to
                // NETWORK_UNKNOWN.
                if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                    netType = NETWORK_4G;
                } else if (subType == TelephonyManager.NETWORK_TYPE_EDGE || subType == TelephonyManager.NETWORK_TYPE_CDMA || subType == TelephonyManager.NETWORK_TYPE_GPRS
                        || subType == TelephonyManager.NETWORK_TYPE_1xRTT
                        || subType == TelephonyManager.NETWORK_TYPE_IDEN) {
                    netType = NETWORK_2G;
                } else if (subType == TelephonyManager.NETWORK_TYPE_EVDO_A || subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || subType == TelephonyManager.NETWORK_TYPE_HSDPA || subType == TelephonyManager.NETWORK_TYPE_HSUPA || subType == TelephonyManager.NETWORK_TYPE_HSPA
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_B || subType == TelephonyManager.NETWORK_TYPE_EHRPD
                        || subType == TelephonyManager.NETWORK_TYPE_HSPAP) {
                    netType = NETWORK_3G;
                } else {
                    netType = NETWORK_UNKNOWN;
                }
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = NETWORK_WIFI;
            } else {
                // Any other active type, such as ethernet or bluetooth, is reported as
                // NETWORK_NONE.
                netType = NETWORK_NONE;
            }
        }
        return netType;
    }

    /**
     * Returns "2G", "3G", "4G" or "未知" from the radio type alone, without checking whether data is
     * connected; it lists fewer 2G and 3G subtypes than getNetworkType, so both can disagree.
     */
    private String getNetworkTypeName(Context appContext) {
        TelephonyManager manager = (TelephonyManager) appContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        int subType = manager.getNetworkType();
        String result = "未知";
        if (subType == TelephonyManager.NETWORK_TYPE_CDMA || subType == TelephonyManager.NETWORK_TYPE_GPRS
                || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
            result = "2G";
        } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                || subType == TelephonyManager.NETWORK_TYPE_EVDO_0 || subType == TelephonyManager.NETWORK_TYPE_EVDO_A) {
            result = "3G";
        } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
            result = "4G";
        }
        return result;
    }

    // 手机硬件信息

    // 取得每颗CPU的最高频率
    public static String getMaxCpuFreq() {
        String result = "";
        ProcessBuilder cmd;
        try {
            // Only cpu0's file is read, via a cat process, and the text from sysfs is returned as
            // is.
            String[] args = {"/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            // Each read appends the whole 24-byte buffer decoded with the default charset. trim
            // then removes the trailing newline and zero bytes, since it strips chars up to
            // U+0020: "1800000\n" plus 16 zero bytes becomes "1800000".
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            // Starting or reading the process failed, so the text N/A is returned.
            result = "N/A";
        }
        return result.trim();
    }

    // 取得每颗CPU的最低频率
    public static String getMinCpuFreq() {
        String result = "";
        ProcessBuilder cmd;
        try {
            // Same process-and-buffer reading as getMaxCpuFreq, for cpu0's minimum frequency file.
            String[] args = {"/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"};
            cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            result = "N/A";
        }
        return result.trim();
    }


    public static String getMemoryInfoString(Context context) {
        StringBuilder builder = new StringBuilder();
        // Total 1000 and available 400 bytes give "_|_|_|_|1000|400"; both figures are 0 when
        // external storage is not mounted.
        builder.append("_|_|_|_|"
                + getSdCardInfo()[0] + "|" + getSdCardInfo()[1]);
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(memoryInfo);

        List<ActivityManager.RunningAppProcessInfo> pids = mActivityManager
                .getRunningAppProcesses();
        Map<Integer, String> pidMap = new TreeMap<Integer, String>();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : pids) {
            pidMap.put(appProcessInfo.pid, appProcessInfo.processName);
        }

        Iterator<Integer> iterator = pidMap.keySet().iterator();
        while (iterator.hasNext()) {
            int pid = iterator.next();
            mActivityManager.getProcessMemoryInfo(new int[]{pid});
        }
        return builder.toString();
    }

    /**
     * 获取当前cpu频率
     *
     * @return cpu频率
     */
    public static String getCurCpuFreq() {
        // N/A is returned when the file is missing or cannot be read.
        String result = "N/A";
        try {
            FileReader fr = new FileReader(
                    "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");

            BufferedReader br = new BufferedReader(fr);
            // Only the first line is used, with surrounding whitespace removed.
            String text = br.readLine();
            result = text.trim();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getCpuModel() {
        String[] arrayOfString;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader localBufferedReader = new BufferedReader(fr);
            String firstLine = localBufferedReader.readLine();
            // Splits at the first colon followed by whitespace, at most into two parts, and
            // returns the text after it: "Processor\t: Foo" gives "Foo". An IOException makes the
            // method return null.
            arrayOfString = firstLine.split(":\\s+", 2);
            for (int i = 0; i < arrayOfString.length; i++) {
            }
            return arrayOfString[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void readMemInfo() {
        FileReader localFileReader;
        try {
            localFileReader = new FileReader("/proc/meminfo");

            new BufferedReader(localFileReader, 8192);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 转换方式:
     * 如:741558272/1024/1024= 707MB(机器返回的是byte)
     */
    public long[] getDataStorageInfo() {
        // Returns bytes: [0] is the total size and [1] the available size of the data partition.
        long[] res = new long[2];
        res[0] = getDataStorageTotal();


        // Get the block size in bytes
        File dataDirectory = Environment.getDataDirectory();
        StatFs stat = new StatFs(dataDirectory.getPath());
        // The int block size is multiplied by a long count, so the product is computed in long and
        // large partitions do not overflow int.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        res[1] = availableBlocks * blockSize;

        getSystemVersionInfo();

        return res;
    }

    public long getDataStorageTotal() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        // getBlockCount is an int but blockSize is a long, so this product is also computed in
        // long.
        return stat.getBlockCount() * blockSize;
    }


    public static long[] getSdCardInfo() {
        long[] res = new long[2];
        // When external storage is not mounted, both entries stay 0.
        if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();

            // A block size of 4096 with 1000 blocks gives 4,096,000 bytes.
            res[0] = blockSize * blockCount;
            res[1] = availCount * blockSize;
        }

        return res;
    }

    /**
     * getSystemVersionInfo 获取系统版本信息
     *
     * @return 版本数组
     */
    public static String[] getSystemVersionInfo() {

        // Each entry holds the text "null" until filled; ver[0] keeps it if /proc/version cannot
        // be read.
        String[] ver = {"null", "null", "null", "null"};
        String str = "null";
        try {
            FileReader fr = new FileReader("/proc/version");
            BufferedReader BufferedReader = new BufferedReader(fr, 8192);
            str = BufferedReader.readLine();
            String[] arrayOfString = str.split("\\s+");
            // The third whitespace token of the first line, so "Linux version 4.9.1 (...)" gives
            // "4.9.1".
            ver[0] = arrayOfString[2];// KernelVersion
            BufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ver[1] = android.os.Build.VERSION.RELEASE;// firmware version
        ver[2] = android.os.Build.MODEL;// model
        ver[3] = android.os.Build.DISPLAY;// system version
        return ver;
    }

    /**
     * 获取手机信息
     *
     * @return 手机信息文本
     */
    public static String getDeviceInfoString(Context mContext) {

        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        StringBuilder sb = new StringBuilder();
        // Each telephony getter is wrapped so that a thrown exception, such as a SecurityException
        // without phone-state permission, leaves "" instead of aborting. A getter that returns
        // null is appended as "null".
        String deviceId = "";
        try {
            deviceId = tm.getDeviceId();
        } catch (java.lang.Exception e) {
        }
        String phoneNum = "";
        try {
            phoneNum = tm.getLine1Number();
        } catch (java.lang.Exception e) {
        }

        String deviceSoftwareVersion = "";
        try {
            deviceSoftwareVersion = tm.getDeviceSoftwareVersion();
        } catch (java.lang.Exception e) {
        }

        String simSerialNumber = "";
        try {
            simSerialNumber = tm.getSimSerialNumber();
        } catch (java.lang.Exception e) {
        }

        String subscriberId = "";
        try {
            subscriberId = tm.getSubscriberId();
        } catch (java.lang.Exception e) {
        }


        String voiceMailNumber = "";
        try {
            voiceMailNumber = tm.getVoiceMailNumber();
        } catch (java.lang.Exception e) {
        }

        // Builds "name = value" pairs, each followed by "|". The phone number appears twice, under
        // phoneNum and Line1Number. The operator, country, type and SIM state getters here are
        // called outside any try.
        sb.append("DeviceId(IMEI) = ")
                .append(deviceId)
                .append("|")
                .append("phoneNum = ")
                .append(phoneNum)
                .append("|")
                .append("sdk = ")
                .append(android.os.Build.VERSION.SDK)
                .append("|")
                .append("model = ")
                .append(android.os.Build.MODEL)
                .append("|")
                .append("release = ")
                .append(android.os.Build.VERSION.RELEASE)
                .append("|")
                .append("DeviceSoftwareVersion = ")
                .append(deviceSoftwareVersion)
                .append("|")
                .append("Line1Number = ")
                .append(phoneNum)
                .append("|")
                .append("NetworkCountryIso = ")
                .append(tm.getNetworkCountryIso())
                .append("|")
                .append("NetworkOperator = ")
                .append(tm.getNetworkOperator())
                .append("|")
                .append("NetworkOperatorName = ")
                .append(tm.getNetworkOperatorName())
                .append("|")
                .append("NetworkType = ")
                .append(tm.getNetworkType())
                .append("|")
                .append("PhoneType = ")
                .append(tm.getPhoneType())
                .append("|")
                .append("SimCountryIso = ")
                .append(tm.getSimCountryIso())
                .append("|")
                .append("SimOperator = ")
                .append(tm.getSimOperator())
                .append("|")
                .append("SimOperatorName = ")
                .append(tm.getSimOperatorName())
                .append("|")
                .append("SimSerialNumber = ")
                .append(simSerialNumber)
                .append("|")
                .append("SimState = ").append(tm.getSimState()).append("|")
                .append("SubscriberId(IMSI) = ").append(subscriberId).append("|")
                .append("VoiceMailNumber = ").append(voiceMailNumber)
                .append("|")
                .append("sdCardInfoTotal = ").append(getSdCardInfo()[0])
                .append("|").append("sdCardInfoAvailBlocks = ")
                .append(getSdCardInfo()[1]).append("|");
        return sb.toString();
    }

    /**
     * 获取无线网卡信息
     *
     * @return 无线网卡信息文本
     */
    public String[] getWifiInfo(Context mContext) {
        // [0] is the MAC address, or "Fail" when none is reported; [1] is the uptime text.
        String[] wifiInfos = {"null", "null",};
        WifiManager wifiManager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo.getMacAddress() != null) {
            wifiInfos[0] = wifiInfo.getMacAddress();// MacAddress
        } else {
            wifiInfos[0] = "Fail";
        }

        wifiInfos[1] = getUptimeString();// upTime

        return wifiInfos;
    }

    private String getUptimeString() {
        // Seconds since boot, including time spent in deep sleep.
        long time = SystemClock.elapsedRealtime() / 1000;
        if (time == 0) {
            time = 1;
        }
        // Minutes within the hour and total hours: 3725 seconds gives hour 1 and min 2, producing
        // "1 2 ".
        int min = (int) (((time) / 60) % 60);
        int hour = (int) ((time) / 3600);
        String uptime = hour + " " + min + " ";
        return uptime;
    }

    public static String getDeviceId2(Context context) {
        // Stays null when the getter throws, or becomes null when the getter returns null.
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

}
