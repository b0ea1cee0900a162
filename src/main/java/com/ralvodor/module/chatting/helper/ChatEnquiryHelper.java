package com.ralvodor.module.chatting.helper;

import com.easemob.chat.EMMessage;

import org.json.JSONObject;

/**
 * Customer-service satisfaction enquiries: a text message whose "weichat" attribute carries the
 * ctrlType "inviteEnquiry" (the agent asks for a rating) or "enquiry" (the rating was sent).
 */
public class ChatEnquiryHelper {

    /** The ctrlType of the message's "weichat" attribute, or null when it has none. */
    public static String getEnquiryType(EMMessage message) {
        try {
            JSONObject weichat = message.getJSONObjectAttribute("weichat");
            return weichat.has("ctrlType") ? weichat.getString("ctrlType") : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isEnquiryMessage(EMMessage message) {
        String type = getEnquiryType(message);
        return "inviteEnquiry".equals(type) || "enquiry".equals(type);
    }
}
