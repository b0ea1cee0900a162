/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob.cloud): downloads a file of a chat message from
 * the IM stand-in's file store (backend path /im/download; the remote url ends in "?id=N") to a
 * local path.
 */
package com.easemob.cloud;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpFileManager {
    private final Context context;
    private final String storageUrl;

    public HttpFileManager(Context context, String storageUrl) {
        this.context = context;
        this.storageUrl = storageUrl;
    }

    public void downloadFile(String remoteUrl, String localPath, String appKey, Map<String, String> headers,
                             CloudOperationCallback callback) {
        try {
            String id = remoteUrl.substring(remoteUrl.lastIndexOf('=') + 1);
            HttpURLConnection connection = (HttpURLConnection) new URL(storageUrl + "/im/download").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    connection.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            out.write(("id=" + id).getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            connection.disconnect();
            JSONObject reply = new JSONObject(bytes.toString("UTF-8"));
            if (reply.optInt("errcode", -1) != 0) {
                callback.onError(reply.optString("errmsg"));
                return;
            }
            File file = new File(localPath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream fileOut = new FileOutputStream(file);
            fileOut.write(Base64.decode(reply.getJSONObject("data").getString("data"), Base64.NO_WRAP));
            fileOut.close();
            callback.onProgress(100);
            callback.onSuccess(localPath);
        } catch (Exception e) {
            callback.onError(String.valueOf(e));
        }
    }
}
