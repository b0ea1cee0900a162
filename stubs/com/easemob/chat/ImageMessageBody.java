/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob.chat): an image body.
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
    private String thumbnailUrl;
    int width;
    int height;

    ImageMessageBody() {
    }

    public ImageMessageBody(File imageFile) {
        super(imageFile);
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        width = Math.max(0, options.outWidth);
        height = Math.max(0, options.outHeight);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    void write(JSONObject out) throws JSONException {
        super.write(out);
        out.put("thumb", thumbnailUrl == null ? remoteUrl : thumbnailUrl);
        out.put("width", width).put("height", height);
    }

    @Override
    public String toString() {
        return "image:" + fileName;
    }
}
