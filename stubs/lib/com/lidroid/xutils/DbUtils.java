// Stand-in for xUtils 2 written for this project (the library is not served by any registry).
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small ORM over SQLiteDatabase. One table per bean class (class name with '.' replaced by '_'),
 * created on the first write; columns are the bean's non-static, non-transient fields of types
 * int/long/boolean/float/double/String (and boxed); the id is the @Id field, else "id" or "_id".
 */
public class DbUtils {
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** One instance per database file. */
    public static synchronized DbUtils create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getAbsolutePath();
        DbUtils utils = INSTANCES.get(path);
        if (utils == null || !utils.db.isOpen()) {
            utils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            INSTANCES.put(path, utils);
        }
        return utils;
    }

    public synchronized long count(Selector selector) throws DbException {
        Table t = table(selector.getEntityType());
        try {
            if (!tableExists(t)) {
                return 0;
            }
            return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM \"" + t.name + "\"" + selector.getWhereSql(),
                    selector.getWhereArgs());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<Object> list = query(table(selector.getEntityType()), selector.getWhereSql() + " LIMIT 1", selector.getWhereArgs());
        return list == null || list.isEmpty() ? null : (T) list.get(0);
    }

    /** Returns null when the table does not exist yet. */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(table(selector.getEntityType()), selector.getWhereSql(), selector.getWhereArgs());
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        Table t = table(entityType);
        List<Object> list = query(t, " WHERE \"" + t.id.getName() + "\" = ? LIMIT 1",
                new String[]{String.valueOf(idValue)});
        return list == null || list.isEmpty() ? null : (T) list.get(0);
    }

    public synchronized void saveOrUpdate(Object entity) throws DbException {
        Table t = table(entity.getClass());
        try {
            createTable(t);
            ContentValues values = new ContentValues();
            for (Field f : t.columns) {
                putValue(values, f.getName(), f.get(entity));
            }
            Object id = t.id.get(entity);
            if (t.autoIncrement && (id == null || ((Number) id).longValue() == 0)) {
                values.remove(t.id.getName());
                long rowId = db.insertOrThrow(t.name, null, values);
                if (t.id.getType() == int.class || t.id.getType() == Integer.class) {
                    t.id.set(entity, (int) rowId);
                } else {
                    t.id.set(entity, rowId);
                }
            } else if (db.insertWithOnConflict(t.name, null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                throw new DbException("could not save " + entity);
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private List<Object> query(Table t, String whereAndLimit, String[] args) throws DbException {
        Cursor c = null;
        try {
            if (!tableExists(t)) {
                return null;
            }
            c = db.rawQuery("SELECT * FROM \"" + t.name + "\"" + whereAndLimit, args);
            List<Object> result = new ArrayList<Object>();
            Constructor<?> ctor = t.type.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                Object bean = ctor.newInstance();
                for (Field f : t.columns) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(bean, readValue(c, i, f.getType()));
                    }
                }
                result.add(bean);
            }
            return result;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private boolean tableExists(Table t) {
        return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{t.name}) > 0;
    }

    private void createTable(Table t) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(t.name).append("\" (");
        for (int i = 0; i < t.columns.size(); i++) {
            Field f = t.columns.get(i);
            sql.append(i > 0 ? ", \"" : "\"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
            if (f == t.id) {
                sql.append(t.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(')').toString());
    }

    private static synchronized Table table(Class<?> type) throws DbException {
        Table t = TABLES.get(type);
        if (t == null) {
            t = new Table(type);
            TABLES.put(type, t);
        }
        return t;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    private static boolean isColumnType(Class<?> type) {
        return type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class || type == float.class || type == Float.class
                || type == double.class || type == Double.class || type == String.class;
    }

    private static void putValue(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(key, ((Number) value).doubleValue());
        } else {
            values.put(key, ((Number) value).longValue());
        }
    }

    private static Object readValue(Cursor c, int i, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return c.getInt(i);
        } else if (type == long.class || type == Long.class) {
            return c.getLong(i);
        } else if (type == boolean.class || type == Boolean.class) {
            return c.getInt(i) != 0;
        } else if (type == float.class || type == Float.class) {
            return c.getFloat(i);
        } else if (type == double.class || type == Double.class) {
            return c.getDouble(i);
        }
        return c.getString(i);
    }

    /** A bean class's table: name, column fields and id field. */
    private static class Table {
        final Class<?> type;
        final String name;
        final List<Field> columns = new ArrayList<Field>();
        Field id;
        final boolean autoIncrement;

        Table(Class<?> type) throws DbException {
            this.type = type;
            // The table name always comes from the class name here; xUtils 2 also takes a name
            // from a @Table annotation on the class, and column names from @Column, neither of
            // which this stub reads.
            name = type.getName().replace('.', '_');
            Field named = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Fields of any other type (such as Date, byte[], char or short) are skipped
                    // here and never stored, whereas xUtils 2 stores such types through its column
                    // converters.
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !isColumnType(f.getType())) {
                        continue;
                    }
                    f.setAccessible(true);
                    columns.add(f);
                    if (f.isAnnotationPresent(Id.class)) {
                        id = f;
                    } else if (named == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) {
                        named = f;
                    }
                }
            }
            if (id == null) {
                id = named;
            }
            if (id == null) {
                throw new DbException("no id field in " + type.getName());
            }
            Class<?> idType = id.getType();
            autoIncrement = !id.isAnnotationPresent(NoAutoIncrement.class) && (idType == int.class
                    || idType == Integer.class || idType == long.class || idType == Long.class);
        }
    }
}
