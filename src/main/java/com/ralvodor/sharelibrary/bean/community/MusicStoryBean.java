/*
 * Response model for a music story together with its next and previous neighbours. It also defines
 * a sentinel story for slots that hold no real story. obtainEmptyStory builds the sentinel with
 * storyId -1 and shortIntro "EMPTY", and isEmptyStory tests for exactly those two values, so both
 * methods must change together.
 */
package com.ralvodor.sharelibrary.bean.community;

import android.text.TextUtils;

import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.util.StringUtils;

import java.io.Serializable;

public class MusicStoryBean extends BaseBean {

    public DataBean data;

    public static class DataBean implements Serializable {
        public MusicStory current;
        public MusicStory next;
        public MusicStory prev;
    }

    public static class MusicStory implements Serializable {
        public String rid;
        public long storyId;
        public int columnType;
        public String title;
        public int pvCount;
        public String audioUrl;
        public String audioDuration;
        public long albumId;
        public String thumbnail;
        public String albumName;
        public String link;
        public int storyType;

        public int id;
        public String shareUrl;
        public String shortIntro;
        public String cover;
        public int mediaSize;
        public String categoryName;

        /**
         * Parses the duration text with StringUtils.parseDouble, then casts to int, which drops
         * the fraction, so "125.9" gives 125.
         */
        public int getDurationSecond() {
            return (int) StringUtils.parseDouble(audioDuration);
        }
    }

    /**
     * Every other field keeps its Java default, so the sentinel has null strings and zero numbers.
     */
    public static MusicStory obtainEmptyStory() {
        MusicStory emptyStory = new MusicStory();
        emptyStory.storyId = -1;
        emptyStory.shortIntro = "EMPTY";
        return emptyStory;
    }

    /**
     * A null story returns false. A real story with storyId -1 but a different shortIntro also
     * returns false.
     */
    public static boolean isEmptyStory(MusicStory story) {
        return story != null && story.storyId == -1 && TextUtils.equals("EMPTY", story.shortIntro);
    }
}
