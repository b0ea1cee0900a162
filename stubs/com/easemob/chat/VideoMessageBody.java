/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob.chat): a video body.
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class VideoMessageBody extends FileMessageBody {
    int length;
    long fileLength;
    String localThumb;
    String thumbnailUrl;

    VideoMessageBody() {
    }

    public VideoMessageBody(File videoFile, String localThumb, int length, long fileLength) {
        super(videoFile);
        this.localThumb = localThumb;
        this.length = length;
        this.fileLength = fileLength;
    }

    public int getLength() {
        return length;
    }

    public long getVideoFileLength() {
        return fileLength;
    }

    public String getLocalThumb() {
        return localThumb;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    void write(JSONObject out) throws JSONException {
        super.write(out);
        out.put("length", length);
        out.put("size", fileLength);
        out.put("thumb", thumbnailUrl);
    }
}
