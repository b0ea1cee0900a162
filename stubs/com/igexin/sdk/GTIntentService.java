/*
 * Stand-in for the Getui push SDK (see PushManager): the service the push host sends its events
 * to. Each start intent carries one event (EXTRA_ACTION), dispatched to the callbacks.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    public static final String EXTRA_ACTION = "action";
    public static final int ACTION_MESSAGE = 10001;
    public static final int ACTION_CLIENT_ID = 10002;
    public static final int ACTION_ONLINE_STATE = 10007;

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    /**
     * Only message, client id and online-state events are dispatched here, so this stub never
     * calls onReceiveServicePid or onReceiveCommandResult, unlike the Getui SDK, which reports the
     * push process id and command results to these callbacks.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            switch (intent.getIntExtra(EXTRA_ACTION, 0)) {
                case ACTION_MESSAGE:
                    onReceiveMessageData(this, new GTTransmitMessage(intent.getStringExtra("appid"),
                            intent.getStringExtra("taskid"), intent.getStringExtra("messageid"),
                            intent.getByteArrayExtra("payload"), intent.getStringExtra("pkgname"),
                            intent.getStringExtra("clientid")));
                    break;
                case ACTION_CLIENT_ID:
                    onReceiveClientId(this, intent.getStringExtra("clientid"));
                    break;
                case ACTION_ONLINE_STATE:
                    onReceiveOnlineState(this, intent.getBooleanExtra("online", false));
                    break;
                default:
                    break;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
