// Stand-in for xUtils 2 written for this project (the library is not served by any registry).
package com.lidroid.xutils.db.sqlite;

/** A query on one bean class's table, read by DbUtils. */
public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder whereBuilder) {
        where = whereBuilder;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        return where(WhereBuilder.b(columnName, op, value));
    }

    public Selector and(String columnName, String op, Object value) {
        if (where == null) {
            return where(columnName, op, value);
        }
        where.and(columnName, op, value);
        return this;
    }

    // Read by DbUtils.
    public Class<?> getEntityType() {
        return entityType;
    }

    /** " WHERE ..." with '?' placeholders, or "" without conditions. */
    public String getWhereSql() {
        return where == null ? "" : " WHERE " + where.sql;
    }

    public String[] getWhereArgs() {
        return where == null ? new String[0] : where.args.toArray(new String[where.args.size()]);
    }
}
