/*
 * Shares one writable SQLiteDatabase across callers by reference counting. initialize stores the
 * helper once, getInstance returns the singleton, and each openDatabase call must be paired with
 * one closeDatabase call.
 */
package com.ralvodor.chat.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

  private static DatabaseManager instance;

  private static SQLiteOpenHelper helper;

  private SQLiteDatabase database;

  private AtomicInteger refCount = new AtomicInteger();

  public static synchronized void initialize(SQLiteOpenHelper helper) {
    // Later initialize calls are ignored, so the first helper passed in is kept.
    if (instance == null) {
      instance = new DatabaseManager();
      DatabaseManager.helper = helper;
    }
  }

  public static synchronized DatabaseManager getInstance() {
    if (instance == null) {
      throw new IllegalStateException(DatabaseManager.class.getSimpleName() + "is not initialized, call initalizeInstance(..) method first");
    }
    return instance;
  }

  public synchronized SQLiteDatabase openDatabase() {
    // Only the first opener, taking the count from 0 to 1, opens the database; later callers get
    // the same handle.
    if (this.refCount.incrementAndGet() == 1) {
      database = helper.getWritableDatabase();
    }
    return this.database;
  }

  public synchronized void closeDatabase() {
    // Only the last close, bringing the count back to 0, really closes the connection.
    if (this.refCount.decrementAndGet() == 0) {
      database.close();
    }
  }

}
