/*
 * Stand-in for Qiniu PLDroidPlayer (com.pili.pldroid.player), which no registry serves. There is
 * no decoder or network stream here: the view keeps the path and options it is given and plays
 * nothing; a missing path is reported to the error listener as the SDK does (-2, invalid URI).
 */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    private final Map<String, Integer> integers = new HashMap<>();

    public void setInteger(String key, int value) {
        integers.put(key, value);
    }
}
