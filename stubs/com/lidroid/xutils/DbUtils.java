/*
 * Stand-in for xUtils 2's DbUtils (com.lidroid.xutils, not served): the app's ORM over Android's
 * SQLite, with the public names the app calls. An entity class maps to a table (TableUtils): every
 * stored field is a column, the @Id field (or "id") the primary key, auto-incremented when it is
 * an int or long without @NoAutoIncrement. Tables are created on first use. Values go to SQLite as
 * bound parameters.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final Map<String, DbUtils> instances = new HashMap<>();

    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static DbUtils create(Context context) {
        return create(context, null, "xUtils.db", 1, null);
    }

    public static DbUtils create(Context context, String dbName) {
        return create(context, null, dbName, 1, null);
    }

    public static DbUtils create(Context context, String dbDir, String dbName) {
        return create(context, dbDir, dbName, 1, null);
    }

    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        return create(context, null, dbName, dbVersion, listener);
    }

    public static synchronized DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
                                              DbUpgradeListener listener) {
        File file = dbDir == null || dbDir.length() == 0
                ? context.getApplicationContext().getDatabasePath(dbName) : new File(dbDir, dbName);
        String path = file.getAbsolutePath();
        DbUtils dao = instances.get(path);
        if (dao == null || !dao.database.isOpen()) {
            file.getParentFile().mkdirs();
            dao = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
            instances.put(path, dao);
        }
        int old = dao.database.getVersion();
        if (old != dbVersion) {
            // With no listener, a changed version is only written over and every table is kept,
            // unlike xUtils, which drops all tables when the version changes and no upgrade
            // listener is given.
            if (old != 0 && listener != null) {
                listener.onUpgrade(dao, old, dbVersion);
            }
            dao.database.setVersion(dbVersion);
        }
        return dao;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * The flag is ignored and nothing is logged, unlike xUtils, where debug mode logs each SQL
     * statement it runs.
     */
    public DbUtils configDebug(boolean debug) {
        return this;
    }

    /**
     * The flag is ignored and no write runs inside a transaction, unlike xUtils, which wraps its
     * saves, updates and deletes in a transaction when this is on.
     */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        return this;
    }

    public void close() {
        synchronized (DbUtils.class) {
            instances.values().remove(this);
        }
        database.close();
    }

    // ---- tables

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        Cursor c = execQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                TableUtils.getTableName(entityType));
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        if (tableIsExist(entityType)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(TableUtils.getTableName(entityType)).append("\" (");
        TableUtils.IdInfo id = TableUtils.getId(entityType);
        boolean first = true;
        if (id != null) {
            sql.append('"').append(id.name).append("\" ").append(id.autoIncrement ? "INTEGER PRIMARY KEY AUTOINCREMENT" : id.type + " PRIMARY KEY");
            first = false;
        }
        for (TableUtils.ColumnInfo col : TableUtils.getColumnMap(entityType).values()) {
            sql.append(first ? "" : ", ").append('"').append(col.name).append("\" ").append(col.type);
            if (col.unique) {
                sql.append(" UNIQUE");
            }
            first = false;
        }
        sql.append(')');
        execNonQuery(sql.toString());
        String after = TableUtils.getExecAfterTableCreated(entityType);
        if (after != null && after.length() > 0) {
            execNonQuery(after);
        }
    }

    public void dropTable(Class<?> entityType) throws DbException {
        execNonQuery("DROP TABLE IF EXISTS \"" + TableUtils.getTableName(entityType) + "\"");
    }

    public void dropDb() throws DbException {
        Cursor c = execQuery("SELECT name FROM sqlite_master WHERE type='table' AND name<>'sqlite_sequence'");
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        for (String name : names) {
            execNonQuery("DROP TABLE IF EXISTS \"" + name + "\"");
        }
    }

    // ---- raw SQL

    public Cursor execQuery(String sql) throws DbException {
        return execQuery(sql, new String[0]);
    }

    public Cursor execQuery(String sql, String... args) throws DbException {
        try {
            return database.rawQuery(sql, args);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    // ---- save

    public void save(Object entity) throws DbException {
        saveBindingId(entity);
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities != null) {
            for (Object e : entities) {
                saveBindingId(e);
            }
        }
    }

    /** Inserts the entity and, for an auto-increment id, writes the new row id back to it. */
    public boolean saveBindingId(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        createTableIfNotExist(type);
        TableUtils.IdInfo id = TableUtils.getId(type);
        ContentValues values = values(entity, id != null && !(id.autoIncrement && isUnset(get(id.field, entity))));
        long row = database.insert('"' + TableUtils.getTableName(type) + '"', null, values);
        if (row == -1) {
            throw new DbException("insert failed: " + TableUtils.getTableName(type));
        }
        if (id != null && id.autoIncrement) {
            set(id.field, entity, row);
        }
        return true;
    }

    public void saveOrUpdate(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        TableUtils.IdInfo id = TableUtils.getId(type);
        if (id == null || (id.autoIncrement && isUnset(get(id.field, entity)))) {
            saveBindingId(entity);
            return;
        }
        createTableIfNotExist(type);
        database.insertWithOnConflict('"' + TableUtils.getTableName(type) + '"', null, values(entity, true),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities != null) {
            for (Object e : entities) {
                saveOrUpdate(e);
            }
        }
    }

    public void replace(Object entity) throws DbException {
        saveOrUpdate(entity);
    }

    // ---- update

    /** Updates the entity's row (by id), all columns or only the named ones. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        Class<?> type = entity.getClass();
        TableUtils.IdInfo id = TableUtils.getId(type);
        if (id == null) {
            throw new DbException("this entity[" + type + "]'s id value is null");
        }
        update(entity, WhereBuilder.b(id.name, "=", get(id.field, entity)), updateColumnNames);
    }

    public void update(Object entity, WhereBuilder where, String... updateColumnNames) throws DbException {
        Class<?> type = entity.getClass();
        if (!tableIsExist(type)) {
            return;
        }
        ContentValues all = values(entity, false);
        ContentValues values = all;
        if (updateColumnNames != null && updateColumnNames.length > 0) {
            values = new ContentValues();
            for (String name : updateColumnNames) {
                if (all.containsKey(name)) {
                    putValue(values, name, all.get(name));
                }
            }
        }
        database.update('"' + TableUtils.getTableName(type) + '"', values,
                where == null ? null : where.toString(), where == null ? null : where.getArgs());
    }

    public void updateAll(List<?> entities, String... updateColumnNames) throws DbException {
        if (entities != null) {
            for (Object e : entities) {
                update(e, updateColumnNames);
            }
        }
    }

    // ---- delete

    public void delete(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        TableUtils.IdInfo id = TableUtils.getId(type);
        if (id == null) {
            throw new DbException("this entity[" + type + "]'s id value is null");
        }
        delete(type, WhereBuilder.b(id.name, "=", get(id.field, entity)));
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        database.delete('"' + TableUtils.getTableName(entityType) + '"',
                where == null ? null : where.toString(), where == null ? null : where.getArgs());
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        TableUtils.IdInfo id = TableUtils.getId(entityType);
        delete(entityType, WhereBuilder.b(id.name, "=", idValue));
    }

    public void deleteAll(List<?> entities) throws DbException {
        if (entities != null) {
            for (Object e : entities) {
                delete(e);
            }
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    // ---- find

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        TableUtils.IdInfo id = TableUtils.getId(entityType);
        if (id == null) {
            return null;
        }
        return findFirst(Selector.from(entityType).where(id.name, "=", idValue));
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> type = (Class<T>) selector.getEntityType();
        List<T> result = new ArrayList<>();
        if (!tableIsExist(type)) {
            return result;
        }
        Cursor c = execQuery(selector.toString(), selector.getArgs());
        try {
            while (c.moveToNext()) {
                result.add(read(type, c));
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            c.close();
        }
        return result;
    }

    public long count(Class<?> entityType) throws DbException {
        return count(Selector.from(entityType));
    }

    public long count(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return 0;
        }
        String sql = "SELECT COUNT(*) FROM (" + selector + ")";
        Cursor c = execQuery(sql, selector.getArgs());
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    // ---- mapping

    private static ContentValues values(Object entity, boolean withId) throws DbException {
        ContentValues values = new ContentValues();
        Class<?> type = entity.getClass();
        TableUtils.IdInfo id = TableUtils.getId(type);
        if (withId && id != null) {
            putValue(values, id.name, toDb(get(id.field, entity)));
        }
        for (TableUtils.ColumnInfo col : TableUtils.getColumnMap(type).values()) {
            putValue(values, col.name, toDb(get(col.field, entity)));
        }
        return values;
    }

    private static Object toDb(Object v) {
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof Character) {
            return v.toString();
        }
        return v;
    }

    private static void putValue(ContentValues values, String key, Object v) {
        if (v == null) {
            values.putNull(key);
        } else if (v instanceof Integer) {
            values.put(key, (Integer) v);
        } else if (v instanceof Long) {
            values.put(key, (Long) v);
        } else if (v instanceof Short) {
            values.put(key, (Short) v);
        } else if (v instanceof Byte) {
            values.put(key, (Byte) v);
        } else if (v instanceof Float) {
            values.put(key, (Float) v);
        } else if (v instanceof Double) {
            values.put(key, (Double) v);
        } else if (v instanceof byte[]) {
            values.put(key, (byte[]) v);
        } else {
            values.put(key, v.toString());
        }
    }

    private static <T> T read(Class<T> type, Cursor c) throws Exception {
        java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
        ctor.setAccessible(true);
        T entity = ctor.newInstance();
        TableUtils.IdInfo id = TableUtils.getId(type);
        if (id != null) {
            readField(entity, id, c);
        }
        for (TableUtils.ColumnInfo col : TableUtils.getColumnMap(type).values()) {
            readField(entity, col, c);
        }
        return entity;
    }

    private static void readField(Object entity, TableUtils.ColumnInfo col, Cursor c) throws Exception {
        int i = c.getColumnIndex(col.name);
        if (i < 0 || c.isNull(i)) {
            return;
        }
        Field f = col.field;
        Class<?> t = f.getType();
        if (t == int.class || t == Integer.class) {
            f.set(entity, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(entity, c.getLong(i));
        } else if (t == short.class || t == Short.class) {
            f.set(entity, c.getShort(i));
        } else if (t == byte.class || t == Byte.class) {
            f.set(entity, (byte) c.getInt(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(entity, c.getInt(i) == 1);
        } else if (t == float.class || t == Float.class) {
            f.set(entity, c.getFloat(i));
        } else if (t == double.class || t == Double.class) {
            f.set(entity, c.getDouble(i));
        } else if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            if (s != null && s.length() > 0) {
                f.set(entity, s.charAt(0));
            }
        } else if (t == byte[].class) {
            f.set(entity, c.getBlob(i));
        } else if (Date.class.isAssignableFrom(t)) {
            f.set(entity, t == java.sql.Date.class ? new java.sql.Date(c.getLong(i)) : new Date(c.getLong(i)));
        } else {
            f.set(entity, c.getString(i));
        }
    }

    private static Object get(Field f, Object entity) throws DbException {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void set(Field f, Object entity, long row) throws DbException {
        try {
            Class<?> t = f.getType();
            if (t == int.class || t == Integer.class) {
                f.set(entity, (int) row);
            } else {
                f.set(entity, row);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static boolean isUnset(Object idValue) {
        return idValue == null || (idValue instanceof Number && ((Number) idValue).longValue() == 0);
    }
}
