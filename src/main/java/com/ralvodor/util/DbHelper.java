/*
 * Holds one process-wide xUtils DbUtils handle and creates it on a background AsyncTask so the
 * calling thread is not blocked. getDb returns null until that task finishes, so callers wait for
 * InitCallback.onInitialized, which runs on the main thread after creation. On a schema upgrade
 * the listener walks the given entity classes and adds each missing field to its table as a new
 * column. initDbWithUpgrade also reports when that walk ends.
 */
package com.ralvodor.util;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DbHelper {
    /**
     * Written on the AsyncTask's worker thread and read from any thread; it stays null until the
     * first init completes.
     */
    private static DbUtils db = null;

    public static DbUtils getDb() {
        return db;
    }

    public static void initDb(final Context context, final String dbName, final int version, final Class[] tables, final InitCallback callback) {
        // Does nothing when a handle already exists, so on repeat calls the callback is not
        // invoked.
        if (db == null) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... arg0) {
                    // The listener only adds columns and never drops or retypes them, so removing
                    // a field from an entity leaves its column in place.
                    db = DbUtils.create(context, dbName, version, new DbUtils.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbUtils dbUtils, int oldVer, int newVer) {
                            updateTables(dbUtils, tables);
                        }
                    });
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    if (callback != null) {
                        callback.onInitialized();
                    }
                }
            }.execute();
        }
    }

    /**
     * Like initDb, but postCallback.onFinished runs inside the upgrade listener right after the
     * columns are added, on the worker thread and only when an upgrade happens. With a null
     * postCallback it delegates to initDb.
     */
    public static void initDbWithUpgrade(final Context context, final String dbName, final int version, final Class[] tables,
                                         final PostInitCallback postCallback, final InitCallback callback) {
        if (db == null) {
            if (postCallback != null) {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... arg0) {
                        db = DbUtils.create(context, dbName, version, new DbUtils.DbUpgradeListener() {
                            @Override
                            public void onUpgrade(DbUtils dbUtils, int oldVer, int newVer) {
                                updateTables(dbUtils, tables);
                                postCallback.onFinished();
                            }
                        });
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        if (callback != null) {
                            callback.onInitialized();
                        }
                    }
                }.execute();
            } else {
                initDb(context, dbName, version, tables, callback);
            }
        }
    }

    /**
     * 更新表
     */
    private static void updateTables(DbUtils dbUtils, Class[] tables) {
        // A null or empty class array skips the update.
        if (tables != null && tables.length > 0) {
            for (int i = 0; i < tables.length; i++) {
                addMissingColumns(dbUtils, tables[i]);
            }
        }
    }

    /**
     * 更新表的列--添加新的字段
     */
    private static void addMissingColumns(DbUtils dbUtils, Class tableClass) {
        try {
            // For an entity whose table exists, reads the column names from a select * cursor,
            // which reports them even when the table has no rows, and compares them with the
            // class's declared field names.
            if (dbUtils.tableIsExist(tableClass)) {//判断表是是否存在
                String tableName = TableUtils.getTableName(tableClass);
                List<String> columnNames = new ArrayList<String>();
                //查询表，获取列的字段
                Cursor cursor = dbUtils.execQuery("select * from " + tableName);
                int columnCount = cursor.getColumnCount();
                for (int i = 0; i < columnCount; i++) {
                    columnNames.add(cursor.getColumnName(i));
                }
                cursor.close();

                //通过反射获取类所有字段
                Field[] fields = tableClass.getDeclaredFields();

                AppLogger.logInfo("LocalDbUtils-->updateTableColumn,tableName=" + tableName);
                //找出新添加的字段列和数据类型
                for (int i = 0; i < fields.length; i++) {
                    String fieldName = fields[i].getName();
                    // Class.toString gives "class java.lang.String" for String and the bare name,
                    // such as "int", for primitives. A missing String field becomes a TEXT column
                    // and a missing int, long or boolean field an INTEGER column, while any other
                    // type, boxed ones included, is skipped. For example, a new int field age on
                    // table user runs alter table user add age INTEGER.
                    String fieldType = fields[i].getType().toString();
                    if (!columnNames.contains(fieldName)) {//判断字段是否存在表中,字段不存在-->更新表
                        if (fieldType.equals("class java.lang.String")) {
                            dbUtils.execNonQuery("alter table " + tableName + " add " + fieldName + " TEXT ");
                            AppLogger.logInfo("LocalDbUtils-->" + "alter table " + tableName + " add " + fieldName + " TEXT ");
                        } else if (fieldType.equals("int") || fieldType.equals("long") || fieldType.equals("int") || fieldType.equals("boolean")) {//可能存在的类型
                            dbUtils.execNonQuery("alter table " + tableName + " add " + fieldName + " INTEGER ");
                            AppLogger.logInfo("LocalDbUtils-->" + "alter table " + tableName + " add " + fieldName + " INTEGER ");
                        }
                    }
                }
            }
        } catch (DbException e) {
            // A DbException stops the walk for this class and is only printed; updateTables still
            // goes on to the remaining classes.
            e.printStackTrace();
        }
    }

    public interface PostInitCallback {
        void onFinished();
    }

    public interface InitCallback {
        void onInitialized();
    }
}
