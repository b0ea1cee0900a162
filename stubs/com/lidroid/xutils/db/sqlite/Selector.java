/* Stand-in for xUtils 2 (com.lidroid.xutils, not served): see DbUtils. A SELECT over one entity table. */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableUtils;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;
    private int limit;
    private int offset;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.where = whereBuilder;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        this.where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        if (where == null) {
            return where(columnName, op, value);
        }
        where.and(columnName, op, value);
        return this;
    }

    public Selector and(WhereBuilder builder) {
        if (where == null) {
            where = WhereBuilder.b();
        }
        where.group(where.getWhereItemSize() == 0 ? null : "AND", builder);
        return this;
    }

    public Selector or(String columnName, String op, Object value) {
        if (where == null) {
            return where(columnName, op, value);
        }
        where.or(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName) {
        this.orderBy = '"' + columnName + '"';
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        this.orderBy = '"' + columnName + '"' + (desc ? " DESC" : " ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    /** The bound values of the statement's '?' placeholders. */
    public String[] getArgs() {
        return where == null ? new String[0] : where.getArgs();
    }

    @Override
    public String toString() {
        // The built statement holds '?' placeholders whose values must be bound separately from
        // getArgs(), so this string cannot run on its own. xUtils 2's Selector writes the values
        // into the SQL text and has no getArgs. It also leaves the table and order-by names
        // unquoted, where this stub double-quotes them.
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(TableUtils.getTableName(entityType)).append('"');
        if (where != null && where.getWhereItemSize() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
        }
        return sql.toString();
    }
}
