/*
 * Response model with the full detail of a story, including audio, media size, like state and body
 * content. Unlike MusicStory, its audioDuration is already a number rather than text.
 */
package com.ralvodor.sharelibrary.bean.community;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.io.Serializable;

public class StoryDetailBean extends BaseBean {

    public static class StoryDetail implements Serializable {
        public int storyId;
        public String title;
        public long startTime;
        public int columnType;
        public long pvCount;
        public String thumbnail;
        public String cover;
        public double audioDuration;
        public String audioUrl;
        public long mediaSize;
        public int likeCount;
        public int isLike;
        public String link;
        public String content;
        public String shortIntro;
        public String shareUrl;

        /**
         * Only the value 1 counts as liked; any other value reads as not liked.
         */
        public boolean isLike() {
            return isLike == 1;
        }

    }

    public StoryDetail data;
}
