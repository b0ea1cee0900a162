package com.ralvodor.http.interceptor;

/**
 * One HTTP header of a logged transaction (stored as JSON in HttpTransaction).
 */
public class HeaderPair {

    private final String name;
    private final String value;

    public HeaderPair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
