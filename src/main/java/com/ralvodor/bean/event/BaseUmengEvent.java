/*
 * Data holder for an event key, string attributes, and start and end times.
 */
package com.ralvodor.bean.event;

import java.util.HashMap;

public class BaseUmengEvent {
    public String key;
    public HashMap<String, String> map;
    public long startTime;
    public long endTime;
}
