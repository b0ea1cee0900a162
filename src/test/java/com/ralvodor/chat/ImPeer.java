/*
 * Acts as a second IM account over HTTP. The constructor logs the account in, sendText posts one
 * JSON text message, and sync pulls the events held for the account. All three go through call,
 * which form-encodes name/value pairs, POSTs them to the local backend and parses the JSON reply.
 * A failed login throws from the constructor.
 */
package com.ralvodor.chat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Another account's device in the tests: it logs in to the IM server of the backend stand-in,
 * sends messages and pulls what the server relays to it, as the app's SDK does.
 */
public class ImPeer {
    /**
     * The loopback address with BackendServer's port, so requests reach the server started in the
     * same test process.
     */
    private static final String SERVER = "http://127.0.0.1:" + com.ralvodor.backend.BackendServer.PORT;
    public final String account;
    public String nick;

    public ImPeer(String account, String password) throws Exception {
        this.account = account;
        this.nick = account;
        call("/im/login", "username", account, "password", password);
    }

    public void sendText(String to, String chatType, String text) throws Exception {
        // System.nanoTime gives each message a distinct id within a run. The attrs carry the
        // account and the current nick, read at each send, so changing nick after construction
        // affects later messages.
        JSONObject message = new JSONObject().put("msgId", "peer-" + System.nanoTime()).put("to", to)
                .put("type", "TXT").put("chatType", chatType).put("body", new JSONObject().put("text", text))
                .put("attrs", new JSONObject().put("hx_openid", account).put("hx_nick", nick));
        call("/im/send", "username", account, "message", message.toString());
    }

    /** The events the server held for this account: messages, acks, group changes. */
    public JSONArray sync() throws Exception {
        return (JSONArray) call("/im/sync", "username", account);
    }

    public static Object call(String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        // Parameters alternate name, value, and only values are URL-encoded. For example,
        // ("username", "t10002") gives "username=t10002", and a second pair is joined with "&". An
        // odd count throws on the last name.
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1 at end of stream. A zero return can't happen here because
        // the buffer is never empty.
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        JSONObject reply = new JSONObject(bytes.toString("UTF-8"));
        // optInt treats a missing errcode as 0. Any nonzero code throws with the path and the
        // whole reply.
        if (reply.optInt("errcode") != 0) {
            throw new IllegalStateException(path + ": " + reply);
        }
        // Returns the data field when present, whatever its JSON type, else the whole reply. sync
        // casts the result to JSONArray.
        return reply.has("data") ? reply.opt("data") : reply;
    }
}
