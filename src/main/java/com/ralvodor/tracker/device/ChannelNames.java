package com.ralvodor.tracker.device;

/**
 * The brand (SaaS) channel this build is made for; web pages and shared links carry its name.
 */
public class ChannelNames {

    public static String channel = "sunrise";

    private ChannelNames() {
    }

    public static String mapChannel() {
        return channel;
    }

    public static String getName() {
        return channel;
    }
}
