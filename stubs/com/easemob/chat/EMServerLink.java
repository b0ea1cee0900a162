/*
 * Stand-in for the Easemob IM SDK 2.x: the link to the IM server. The real SDK speaks XMPP to
 * Easemob's servers, which can't be had; here the IM server is a part of the backend stand-in
 * (com.ralvodor.backend.ChatRoutes, paths /im/...), reached over HTTP at the address the app's
 * manifest meta-data EASEMOB_IM_SERVER names. A reply is {"errcode":0,"errmsg":"","data":...}.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

final class EMServerLink {

    /** errcode of a failed connection, as EMError.UNABLE_CONNECT_TO_SERVER. */
    static final int UNABLE_CONNECT = -1003;

    private EMServerLink() {
    }

    static Object call(String path, String... params) throws EaseMobException {
        String server = EMChat.getInstance().serverUrl;
        if (server == null) {
            throw new EaseMobException(UNABLE_CONNECT, "EMChat is not initialised");
        }
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i + 1] == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            byte[] body = form.toString().getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(server + path).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            JSONObject reply = new JSONObject(bytes.toString("UTF-8"));
            int errcode = reply.optInt("errcode", -1);
            if (errcode != 0) {
                throw new EaseMobException(errcode, reply.optString("errmsg"));
            }
            return reply.opt("data");
        } catch (EaseMobException e) {
            throw e;
        } catch (Exception e) {
            throw new EaseMobException(UNABLE_CONNECT, "IM server unreachable: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
