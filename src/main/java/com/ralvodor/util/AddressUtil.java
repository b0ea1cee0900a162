/*
 * Keeps one app-wide helper, created by init and fetched by getInstance, that opens SQLite files
 * shipped as assets. openDatabase copies the asset to the database folder on first use and opens
 * the copy read-only. It remembers each handle by asset path so that closeDatabase can close it
 * later. Both methods lock the instance.
 */
package com.ralvodor.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * The region database (tables province, city, country) shipped under assets; openDatabase copies
 * it once into the app's database folder and opens it read-only.
 */
public class AddressUtil {

    private static AddressUtil instance;

    private final Context context;
    private final HashMap<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

    private AddressUtil(Context context) {
        this.context = context;
    }

    /**
     * getInstance returns null until init has run; later calls to init are ignored.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AddressUtil(context.getApplicationContext());
        }
    }

    public static AddressUtil getInstance() {
        return instance;
    }

    /**
     * Null when the asset is missing or can't be copied.
     */
    public synchronized SQLiteDatabase openDatabase(String assetPath) {
        // Only the asset's file name is used, so two assets with the same name in different
        // folders share one copy.
        File file = context.getDatabasePath(new File(assetPath).getName());
        // An existing copy is reused as it is; the asset is copied only when no file is there.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                InputStream in = context.getAssets().open(assetPath);
                OutputStream out = new FileOutputStream(file);
                FileUtils.copyStream(in, out);
                out.close();
                in.close();
            } catch (IOException e) {
                // Deletes the partial copy so the next call retries instead of opening a truncated
                // file.
                file.delete();
                AppLogger.logError("AddressUtil", assetPath, e);
                return null;
            }
        }
        SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        databases.put(assetPath, database);
        return database;
    }

    public synchronized void closeDatabase(String assetPath) {
        SQLiteDatabase database = databases.remove(assetPath);
        // A path that was never opened, or was already closed, is ignored.
        if (database != null && database.isOpen()) {
            database.close();
        }
    }
}
