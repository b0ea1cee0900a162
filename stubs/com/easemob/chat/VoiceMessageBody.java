/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob.chat): a voice body (a recorded file and its
 * length in seconds).
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class VoiceMessageBody extends FileMessageBody {
    int length;

    VoiceMessageBody() {
    }

    public VoiceMessageBody(File voiceFile, int length) {
        super(voiceFile);
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    @Override
    void write(JSONObject out) throws JSONException {
        super.write(out);
        out.put("length", length);
    }

    @Override
    public String toString() {
        return "voice:" + fileName + "," + length + "s";
    }
}
