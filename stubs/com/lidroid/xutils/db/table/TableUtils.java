/* Stand-in for xUtils 2 (com.lidroid.xutils, not served): see DbUtils. The table of an entity class. */
package com.lidroid.xutils.db.table;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.annotation.Unique;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TableUtils {

    /** One stored field: its column name, SQLite type and flags. */
    public static class ColumnInfo {
        public final Field field;
        public final String name;
        public final String type;
        public final boolean unique;

        ColumnInfo(Field field, String name, String type, boolean unique) {
            this.field = field;
            this.name = name;
            this.type = type;
            this.unique = unique;
        }
    }

    /** The id column, and whether the database assigns it. */
    public static class IdInfo extends ColumnInfo {
        public final boolean autoIncrement;

        IdInfo(Field field, String name, String type, boolean autoIncrement) {
            super(field, name, type, false);
            this.autoIncrement = autoIncrement;
        }
    }

    private static final Map<Class<?>, Map<String, ColumnInfo>> columns = new ConcurrentHashMap<>();
    private static final Map<Class<?>, IdInfo> ids = new ConcurrentHashMap<>();

    private TableUtils() {
    }

    public static String getTableName(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        if (table == null || table.name().length() == 0) {
            return entityType.getName().replace('.', '_');
        }
        return table.name();
    }

    public static String getExecAfterTableCreated(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        return table == null ? null : table.execAfterTableCreated();
    }

    public static IdInfo getId(Class<?> entityType) {
        load(entityType);
        return ids.get(entityType);
    }

    /** The stored columns other than the id, by column name. */
    public static Map<String, ColumnInfo> getColumnMap(Class<?> entityType) {
        load(entityType);
        return columns.get(entityType);
    }

    /** The SQLite type of a field type, or null when xUtils does not store that type. */
    static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class
                || Date.class.isAssignableFrom(t)) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static synchronized void load(Class<?> entityType) {
        if (columns.containsKey(entityType)) {
            return;
        }
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Transient.class)
                        || f.isSynthetic() || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        Field idField = null;
        for (Field f : fields) {
            if (f.isAnnotationPresent(Id.class)) {
                idField = f;
                break;
            }
        }
        if (idField == null) {
            for (Field f : fields) {
                if (f.getName().equals("id") || f.getName().equals("_id")) {
                    idField = f;
                    break;
                }
            }
        }
        Map<String, ColumnInfo> map = new LinkedHashMap<>();
        for (Field f : fields) {
            String name = f.getName();
            Column column = f.getAnnotation(Column.class);
            if (column != null && column.column().length() > 0) {
                name = column.column();
            }
            if (f == idField) {
                Id id = f.getAnnotation(Id.class);
                if (id != null && id.column().length() > 0) {
                    name = id.column();
                }
                Class<?> t = f.getType();
                boolean auto = !f.isAnnotationPresent(NoAutoIncrement.class)
                        && (t == int.class || t == Integer.class || t == long.class || t == Long.class);
                ids.put(entityType, new IdInfo(f, name, sqlType(t), auto));
            } else {
                map.put(name, new ColumnInfo(f, name, sqlType(f.getType()), f.isAnnotationPresent(Unique.class)));
            }
        }
        columns.put(entityType, map);
    }
}
