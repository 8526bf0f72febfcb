// Stand-in for xUtils 2 written for this project (the library is not served by any registry).
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** A WHERE clause: conditions joined by AND, values kept as bound parameters. */
public class WhereBuilder {
    final StringBuilder sql = new StringBuilder();
    final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append('"').append(columnName).append('"');
        if (value == null) {
            sql.append("=".equals(op.trim()) ? " IS NULL" : " IS NOT NULL");
        } else {
            // An IN or BETWEEN value is bound here as one string, whereas xUtils 2 expands
            // collections and arrays for these operators.
            sql.append(' ').append(op).append(" ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }
}
