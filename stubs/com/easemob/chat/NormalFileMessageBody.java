/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob.chat): a plain file body.
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class NormalFileMessageBody extends FileMessageBody {
    long fileSize;

    NormalFileMessageBody() {
    }

    public NormalFileMessageBody(File file) {
        super(file);
        this.fileSize = file.length();
    }

    public long getFileSize() {
        return fileSize;
    }

    @Override
    void write(JSONObject out) throws JSONException {
        super.write(out);
        out.put("size", fileSize);
    }
}
