package com.ralvodor.tracker.trackdata;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An event's attribute map, passed to the track thread in a Bundle.
 */
public class SerializableMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, String> map = new HashMap<>();

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map == null ? new HashMap<String, String>() : new HashMap<>(map);
    }
}
