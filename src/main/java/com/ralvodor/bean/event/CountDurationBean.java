/*
 * Data holder for a list of audio entries, each with its URL, name, play count, event and post
 * ids, and audio and overall start and end times, all kept as strings.
 */
package com.ralvodor.bean.event;

import java.util.ArrayList;

public class CountDurationBean {
    public ArrayList<CountDurationData> audio;

    public static class CountDurationData {
        public String audio_url;
        public String audio_count;
        public String audio_end_time;
        public String audio_start_time;
        public String start_time;
        public String end_time;
        public String audio_name;
        public String event_id;
        public String post_id;
    }
}
