/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob.chat): a command body, an action with params
 * that the receiver handles and does not show.
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class CmdMessageBody extends MessageBody {
    public String action;
    public HashMap<String, String> params = new HashMap<>();

    public CmdMessageBody(String action) {
        this.action = action;
    }

    @Override
    void write(JSONObject out) throws JSONException {
        out.put("action", action);
        out.put("params", new JSONObject(params));
    }

    @Override
    public String toString() {
        return "cmd:\"" + action + "\"";
    }
}
