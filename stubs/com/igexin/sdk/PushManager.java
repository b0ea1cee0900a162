/*
 * Stand-in for the Getui push SDK (com.igexin.sdk, a vendor jar that no registry serves). The push
 * host is this class: initialize gives the device a client id (kept in prefs) and, once an intent
 * service is registered, delivers it to that service; deliverPayload hands a transparent message
 * to the service as Getui's push channel would. turnOn/turnOff switch delivery; feedback is
 * recorded.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends GTIntentService> intentService;
    private boolean pushOn = true;
    private final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> pushService) {
        getClientid(context);
        deliverClientId(context);
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
        deliverClientId(context);
    }

    public String getClientid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
        String cid = sp.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cid", cid).apply();
        }
        return cid;
    }

    public boolean turnOnPush(Context context) {
        pushOn = true;
        return true;
    }

    public boolean turnOffPush(Context context) {
        pushOn = false;
        return true;
    }

    public boolean isPushTurnedOn(Context context) {
        return pushOn;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        feedback.add(taskId + "/" + messageId + "/" + actionId);
        return true;
    }

    public List<String> getFeedback() {
        synchronized (feedback) {
            return new ArrayList<>(feedback);
        }
    }

    /**
     * The push channel delivers a transparent message: the registered intent service receives it
     * in onReceiveMessageData. Returns the intent sent (null when push is off or no service is
     * registered).
     */
    public Intent deliverPayload(Context context, String taskId, String messageId, byte[] payload) {
        if (!pushOn || intentService == null) {
            return null;
        }
        Intent intent = new Intent(context, intentService)
                .putExtra(GTIntentService.EXTRA_ACTION, GTIntentService.ACTION_MESSAGE)
                .putExtra("appid", context.getPackageName())
                .putExtra("taskid", taskId)
                .putExtra("messageid", messageId)
                .putExtra("payload", payload)
                .putExtra("pkgname", context.getPackageName())
                .putExtra("clientid", getClientid(context));
        context.startService(intent);
        return intent;
    }

    private void deliverClientId(Context context) {
        if (intentService != null) {
            context.startService(new Intent(context, intentService)
                    .putExtra(GTIntentService.EXTRA_ACTION, GTIntentService.ACTION_CLIENT_ID)
                    .putExtra("clientid", getClientid(context)));
        }
    }
}
