/*
 * Static persistence helper for conversation items, backed by one shared xUtils DbUtils instance.
 * init must run first, because dbManager stays null until then; it opens a database whose file
 * name ends with the stored openid value. loadAll and saveOrUpdateList run on the calling thread.
 * delete, saveOrUpdateConversation and saveOrUpdateListAsync wrap their work in an RxJava chain
 * that runs it on a new thread and delivers the result to an HttpSubscriber on the main thread.
 * Database exceptions are caught inside each method and are not passed on to callers.
 */
package com.ralvodor.homepage.conversation.item;

import android.content.Context;

import app.prefs.PrefsHelper;

import com.ralvodor.http.HttpSubscriber;
import com.ralvodor.tracker.manager.TrackDbHelper;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ConversationItemHelper {

    private static String TAG = "ConversationDBHelper";
    private static TrackDbHelper tracker;
    private static DbUtils dbManager;

    public static ArrayList<ConversationItem> init(Context context) {
        // The database version comes from the app's version code through ConfigUtil, and the null
        // argument is the upgrade listener.
        dbManager = DbUtils.create(context, "blconversation.db"
                + PrefsHelper.getString("openid", ""), ConfigUtil.getVersionCodeOrDefault(context), null);
        // Always returns null; the method's only effect is the dbManager assignment.
        return null;
    }

    public static List<ConversationItem> loadAll() {
        List<ConversationItem> items = null;
        try {
            // On any exception items stays null, so callers must handle a null result as well as
            // an empty list.
            items = dbManager.findAll(ConversationItem.class);
        } catch (Exception e) {

        }
        return items;

    }

    public static void delete(ConversationItem item){
        Observable.just(item).
                map(new Func1<ConversationItem, Observable<?>>() {
                    @Override
                    public Observable<?> call(ConversationItem conversationItem) {
                        // Both deletions share one try block, so a failure in the database delete
                        // also skips removing the chat SDK conversation.
                        try {
                            dbManager.delete(conversationItem);
                            EMChatManager.getInstance().deleteConversation(conversationItem.chatid);
                        } catch (Exception e){

                        }
                        // map emits this null, which then reaches the subscriber's onNext on the
                        // main thread.
                        return null;
                    }
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<Object>(){
                    @Override
                    public void onNext(Object o) {
                        super.onNext(o);
                    }
                });

    }

    /**
     * Passes the item to dbManager.saveOrUpdate and logs the thread name on success or the exception message
     * on failure.
     */
    public static void saveOrUpdateConversation(ConversationItem item){
        Observable.just(item).
                map(new Func1<ConversationItem, Observable<?>>() {
                    @Override
                    public Observable<?> call(ConversationItem conversationItem) {
                        try{
                            // This runs on the thread created by Schedulers.newThread, not on the
                            // caller's thread.
                            dbManager.saveOrUpdate(conversationItem);
                            AppLogger.logError("ConverDB", "=====saveOrUpdateItem ======" + Thread.currentThread().getName(), new Object[0]);
                        }catch (Exception e){
                            AppLogger.logError("ConverDB", "=====saveOrUpdateItem ======" + e.getMessage(), new Object[0]);
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<Object>(){
                    @Override
                    public void onNext(Object o) {
                        super.onNext(o);
                    }
                });
    }

    private static <T> Observable<T> runInBackground(Func1<T, Observable<?>> backExecutor,
                              T value) {
        return (Observable) ((Observable) Observable.just(value)).flatMap(backExecutor)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<T>());
    }

    private static <T> Observable<T> runInBackground(Func1<List<T>, Observable<?>> backExecutor,
                              List<T> values) {
        return (Observable) ((Observable) Observable.just(values)).flatMap(backExecutor)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<T>());
    }

    public static void saveOrUpdateListAsync(final List<ConversationItem> items){
        Observable.just(items).
                flatMap(new Func1<List<ConversationItem>, Observable<?>>() {
                    @Override
                    public Observable<?> call(List<ConversationItem> conversationItems) {
                        try{
                            // The whole list goes to a single saveOrUpdateAll call, and any error
                            // is dropped silently.
                            dbManager.saveOrUpdateAll(conversationItems);
                        }catch (Exception e){
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<Object>(){
                    @Override
                    public void onNext(Object o) {
                        super.onNext(o);
                    }
                });
    }

    public static void saveOrUpdateList(List<ConversationItem> items) {

        try {
            // Runs on the caller's thread, so a call from the main thread blocks on disk I/O;
            // exceptions are swallowed.
            dbManager.saveOrUpdateAll(items);
        } catch (Exception e) {

        }
    }

}
