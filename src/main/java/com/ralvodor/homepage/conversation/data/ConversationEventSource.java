package com.ralvodor.homepage.conversation.data;

import android.content.Context;

import com.ralvodor.sharelibrary.model.ConversationDataEvent;
import com.easemob.EMNotifierEvent;

import rx.Observable;

/**
 * Starts the conversation list's rx chains: one Object[] of {event, Context}, the input the
 * conversation tasks (ConversationLocalRefreshTask, ConversationNotifyTask,
 * ConversationNewMessageTask) map to an item.
 */
public class ConversationEventSource {

    public static Observable<Object[]> fromDataEvent(ConversationDataEvent event, Context context) {
        return Observable.just(new Object[]{event, context});
    }

    public static Observable<Object[]> fromNotifierEvent(EMNotifierEvent event, Context context) {
        return Observable.just(new Object[]{event, context});
    }
}
