/*
 * Holds one shared string constant naming the common category.
 */
package com.ralvodor.util;

public class CommonConstants {
    public static final String COMMON_CATEGORY = "common";
}
