/*
 * Stand-in for xUtils 2 (com.lidroid.xutils, not served): see DbUtils. A WHERE clause whose values
 * are bound as parameters ("col = ?").
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder clause = new StringBuilder();
    private final List<Object> args = new ArrayList<>();
    private int items;

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append(items == 0 ? null : "AND", columnName, op, value);
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        return append(items == 0 ? null : "OR", columnName, op, value);
    }

    public WhereBuilder expr(String expr) {
        clause.append(' ').append(expr);
        items++;
        return this;
    }

    WhereBuilder group(String conj, WhereBuilder group) {
        if (conj != null) {
            clause.append(' ').append(conj).append(' ');
        }
        clause.append('(').append(group).append(')');
        args.addAll(group.args);
        items++;
        return this;
    }

    public int getWhereItemSize() {
        return items;
    }

    /** The values of the clause's '?' placeholders, in order. */
    public String[] getArgs() {
        String[] out = new String[args.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = String.valueOf(args.get(i));
        }
        return out;
    }

    /**
     * Each value is added to args as a bound parameter and written into the clause only as '?', so
     * toString() is not runnable SQL without getArgs(). xUtils 2's WhereBuilder instead writes
     * every value into the clause text as a literal, with strings single-quoted.
     */
    private WhereBuilder append(String conj, String column, String op, Object value) {
        if (conj != null) {
            clause.append(' ').append(conj).append(' ');
        }
        items++;
        String o = op.trim().toUpperCase();
        clause.append('"').append(column).append('"');
        if (value == null) {
            clause.append("=".equals(o) ? " IS NULL" : " IS NOT NULL");
            return this;
        }
        if ("IN".equals(o) || "NOT IN".equals(o)) {
            clause.append(' ').append(o).append(" (");
            int n = 0;
            for (Object v : (value instanceof Collection ? (Collection<?>) value : java.util.Arrays.asList((Object[]) value))) {
                clause.append(n++ == 0 ? "?" : ",?");
                args.add(toArg(v));
            }
            clause.append(')');
        } else if ("BETWEEN".equals(o)) {
            Object[] range = value instanceof Collection ? ((Collection<?>) value).toArray() : (Object[]) value;
            clause.append(" BETWEEN ? AND ?");
            args.add(toArg(range[0]));
            args.add(toArg(range[1]));
        } else {
            clause.append(' ').append(o).append(" ?");
            args.add(toArg(value));
        }
        return this;
    }

    static Object toArg(Object v) {
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        return v;
    }

    @Override
    public String toString() {
        return clause.toString().trim();
    }
}
