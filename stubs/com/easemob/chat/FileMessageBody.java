/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob.chat): a body that carries a file. The sender
 * uploads the file to the IM stand-in's file store (remoteUrl); the receiver downloads it to a
 * local file (localUrl) when the message arrives or is fetched.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
    String fileName;
    String localUrl;
    String remoteUrl;
    String secret;
    EMCallBack downloadCallback;

    FileMessageBody() {
    }

    FileMessageBody(File file) {
        this.localUrl = file.getAbsolutePath();
        this.fileName = file.getName();
    }

    public String getFileName() {
        return fileName;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getSecret() {
        return secret;
    }

    public void setDownloadCallback(EMCallBack callback) {
        this.downloadCallback = callback;
    }

    void readFile(JSONObject in) {
        fileName = in.optString("name");
        remoteUrl = in.optString("url", null);
        secret = in.optString("secret", "");
    }

    @Override
    void write(JSONObject out) throws JSONException {
        out.put("name", fileName);
        out.put("url", remoteUrl);
        out.put("secret", secret == null ? "" : secret);
    }
}
