/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob.chat): the body of a message. Each kind writes
 * itself to and reads itself from the JSON that the IM stand-in (EMServerLink) carries.
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageBody {

    abstract void write(JSONObject out) throws JSONException;

    static MessageBody read(EMMessage.Type type, JSONObject in) {
        switch (type) {
            case TXT:
                return new TextMessageBody(in.optString("text"));
            case CMD:
                CmdMessageBody cmd = new CmdMessageBody(in.optString("action"));
                JSONObject params = in.optJSONObject("params");
                if (params != null) {
                    for (java.util.Iterator<String> it = params.keys(); it.hasNext(); ) {
                        String k = it.next();
                        cmd.params.put(k, params.optString(k));
                    }
                }
                return cmd;
            case LOCATION:
                return new LocationMessageBody(in.optString("address"), in.optDouble("lat"), in.optDouble("lng"));
            case IMAGE:
                ImageMessageBody image = new ImageMessageBody();
                image.readFile(in);
                image.setThumbnailUrl(in.optString("thumb", image.getRemoteUrl()));
                image.width = in.optInt("width");
                image.height = in.optInt("height");
                return image;
            case VOICE:
                VoiceMessageBody voice = new VoiceMessageBody();
                voice.readFile(in);
                voice.length = in.optInt("length");
                return voice;
            case VIDEO:
                VideoMessageBody video = new VideoMessageBody();
                video.readFile(in);
                video.length = in.optInt("length");
                video.fileLength = in.optLong("size");
                video.thumbnailUrl = in.optString("thumb", null);
                return video;
            default:
                NormalFileMessageBody file = new NormalFileMessageBody();
                file.readFile(in);
                file.fileSize = in.optLong("size");
                return file;
        }
    }
}
