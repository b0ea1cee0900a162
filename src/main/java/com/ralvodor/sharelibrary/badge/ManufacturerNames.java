/*
 * Holds manufacturer name strings for comparison with Build.MANUFACTURER. BadgeManager matches
 * HUAWEI, XIAOMI, VIVO and OPPO case-insensitively, so the casing of these values does not affect
 * those matches.
 */
package com.ralvodor.sharelibrary.badge;

public class ManufacturerNames {
    public static final String HUAWEI = "Huawei";
    public static final String MEIZU = "Meizu";
    public static final String XIAOMI = "Xiaomi";
    public static final String SONY = "Sony";
    public static final String OPPO = "OPPO";
    public static final String VIVO = "vivo";
    public static final String SAMSUNG = "samsung";
    public static final String LG = "LG";
    public static final String LETV = "Letv";
    public static final String ZTE = "ZTE";
    public static final String YULONG = "YuLong";
    public static final String LENOVO = "LENOVO";
}
