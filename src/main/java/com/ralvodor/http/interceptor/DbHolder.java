/*
 * Lazily opens a single shared xUtils DbUtils database with DB_NAME and DB_VERSION, which
 * HttpLogInterceptor uses to store HttpTransaction records.
 */
package com.ralvodor.http.interceptor;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

public class DbHolder {
    private static String DB_NAME = "";
    private static int DB_VERSION = 1;
    private static DbUtils db;


    /**
     * The first call creates the database from the given context. Later calls return that same
     * instance and ignore their context argument.
     */
    public static DbUtils getDb(final Context context) {
        if (db == null) {
            synchronized (DbHolder.class) {
                if (db == null) {
                    db = DbUtils.create(context, DB_NAME, DB_VERSION, new DbUtils.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                            // No migration is performed on upgrade.
                        }
                    });
                }
            }
        }
        return db;
    }
}
