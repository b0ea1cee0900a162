/*
 * Resolves the app's distribution channel and caches it in a static field for the rest of the
 * process. The first source is an entry name inside the installed APK's META-INF folder. When that
 * yields nothing, a manifest meta-data string is used. The caller's default is returned only when
 * both are empty and is never cached, so a later call tries both sources again.
 */
package com.ralvodor.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {
    private static final String CHANNEL_KEY = "channel";
    /**
     * Cached result; while it is empty, each call repeats the lookups.
     */
    private static String channel;

    public static String getChannel(Context context) {
        return getChannelOrDefault(context, "");
    }

    public static String getChannelOrDefault(Context context, String defaultChannel) {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        channel = readChannelFromApk(context, CHANNEL_KEY);
        if (TextUtils.isEmpty(channel)) {
            channel = ConfigUtil.getMetaString(context, "UMENG_CHANNEL");
        }
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        return defaultChannel;
    }

    /**
     * 读取APK的渠道信息
     */
    private static String readChannelFromApk(Context ctx, String key) {
        // Opens the installed APK as a zip and keeps the name of the first entry that starts with
        // META-INF/ plus the key. An IOException is printed and leaves the name empty.
        String sourceDir = ctx.getApplicationInfo().sourceDir;
        String ret = "";
        ZipFile zipfile = null;
        String entryStartWith = "META-INF/" + key;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith(entryStartWith)) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String channel = "";
        // The channel is everything after the first underscore: META-INF/channel_abc_def gives
        // abc_def. A name with no underscore, or no match at all (empty string, a single split
        // part), gives an empty channel.
        String[] split = ret.split("_");
        if (split != null && split.length >= 2) {
            channel = ret.substring(split[0].length() + 1);
        }
        AppLogger.logWarn("ret=[" + ret + "]split=" + Arrays.toString(split) + "channel=" + channel);
        return channel;
    }
}
