/*
 * Maps fields to columns by reflection alone: this class has no column converters, and no
 * annotations other than Id are read.
 */
package com.pelronor.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelronor.xutils.db.annotation.Id;
import com.pelronor.xutils.db.sqlite.WhereBuilder;
import com.pelronor.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the bundled xUtils library: keeps plain objects in Android SQLite, a table per
 * class (its name with '_' for '.'), a column per field. The key is the field marked @Id, else the
 * one named id; a numeric key left 0 is given by the database.
 */
public class DbUtils {
    private final SQLiteDatabase database;
    private final boolean debug;
    private final boolean allowTransaction;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    private DbUtils(SQLiteDatabase database, boolean debug, boolean allowTransaction) {
        this.database = database;
        this.debug = debug;
        this.allowTransaction = allowTransaction;
    }

    public static DbUtils create(Context context, String dbName, boolean debug, boolean allowTransaction) {
        return new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName,
                Context.MODE_PRIVATE, null), debug, allowTransaction);
    }

    public <T> List<T> findAll(Class<T> type, WhereBuilder where) throws DbException {
        return query(type, where, null, -1);
    }

    public <T> List<T> findAll(Class<T> type, WhereBuilder where, String orderBy, boolean desc) throws DbException {
        return query(type, where, orderBy + (desc ? " DESC" : " ASC"), -1);
    }

    public <T> T findFirst(Class<T> type, WhereBuilder where) throws DbException {
        List<T> list = query(type, where, null, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public void save(Object entity) throws DbException {
        insert(entity, "INSERT");
    }

    public void saveOrUpdate(Object entity) throws DbException {
        insert(entity, "INSERT OR REPLACE");
    }

    public void update(Object entity) throws DbException {
        Field key = key(entity.getClass());
        List<Object> args = new ArrayList<Object>();
        StringBuilder set = new StringBuilder();
        for (Field f : columns(entity.getClass())) {
            if (!f.equals(key)) {
                set.append(set.length() == 0 ? "" : ",").append(f.getName()).append("=?");
                args.add(value(f, entity));
            }
        }
        args.add(value(key, entity));
        exec("UPDATE " + table(entity.getClass()) + " SET " + set + " WHERE " + key.getName() + "=?", args);
    }

    public void delete(Object entity) throws DbException {
        deleteById(entity.getClass(), value(key(entity.getClass()), entity));
    }

    public void delete(Class<?> type, WhereBuilder where) throws DbException {
        List<Object> args = new ArrayList<Object>();
        for (String a : where.getArgs()) {
            args.add(a);
        }
        exec("DELETE FROM " + table(type) + " WHERE " + where.toSql(), args);
    }

    public void deleteById(Class<?> type, Object id) throws DbException {
        List<Object> args = new ArrayList<Object>();
        args.add(id);
        exec("DELETE FROM " + table(type) + " WHERE " + key(type).getName() + "=?", args);
    }

    private void insert(Object entity, String verb) throws DbException {
        Field key = key(entity.getClass());
        boolean generated = isGenerated(key, entity);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Field f : columns(entity.getClass())) {
            if (f.equals(key) && generated) {
                continue;
            }
            names.append(names.length() == 0 ? "" : ",").append(f.getName());
            marks.append(marks.length() == 0 ? "?" : ",?");
            args.add(value(f, entity));
        }
        exec(verb + " INTO " + table(entity.getClass()) + " (" + names + ") VALUES (" + marks + ")", args);
        if (generated) {
            Cursor c = database.rawQuery("SELECT last_insert_rowid()", null);
            try {
                c.moveToFirst();
                key.set(entity, key.getType() == long.class || key.getType() == Long.class
                        ? (Object) c.getLong(0) : (Object) c.getInt(0));
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            } finally {
                c.close();
            }
        }
    }

    private <T> List<T> query(Class<T> type, WhereBuilder where, String orderBy, int limit) throws DbException {
        String sql = "SELECT * FROM " + table(type)
                + (where == null || where.toSql().isEmpty() ? "" : " WHERE " + where.toSql())
                + (orderBy == null ? "" : " ORDER BY " + orderBy) + (limit > 0 ? " LIMIT " + limit : "");
        log(sql);
        List<T> result = new ArrayList<T>();
        Cursor c = null;
        try {
            c = database.rawQuery(sql, where == null ? null : where.getArgs());
            while (c.moveToNext()) {
                T entity = type.getDeclaredConstructor().newInstance();
                for (Field f : columns(type)) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(entity, read(c, i, f.getType()));
                    }
                }
                result.add(entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    private void exec(String sql, List<Object> args) throws DbException {
        log(sql);
        try {
            if (allowTransaction) {
                database.beginTransaction();
            }
            database.execSQL(sql, args.toArray());
            if (allowTransaction) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (allowTransaction) {
                database.endTransaction();
            }
        }
    }

    private String table(Class<?> type) throws DbException {
        String name = type.getName().replace('.', '_');
        if (tables.add(type)) {
            Field key = key(type);
            StringBuilder cols = new StringBuilder();
            for (Field f : columns(type)) {
                cols.append(cols.length() == 0 ? "" : ",").append(f.getName()).append(' ')
                        .append(sqlType(f.getType()));
                if (f.equals(key)) {
                    cols.append(isNumeric(f.getType()) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
            }
            String sql = "CREATE TABLE IF NOT EXISTS " + name + " (" + cols + ")";
            log(sql);
            try {
                database.execSQL(sql);
            } catch (Exception e) {
                tables.remove(type);
                throw new DbException(e);
            }
        }
        return name;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static Field key(Class<?> type) {
        Field named = null;
        for (Field f : columns(type)) {
            if (f.isAnnotationPresent(Id.class)) {
                return f;
            }
            if (named == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) {
                named = f;
            }
        }
        if (named == null) {
            throw new IllegalArgumentException(type.getName() + " has no key column");
        }
        return named;
    }

    private static boolean isGenerated(Field key, Object entity) throws DbException {
        Object v = value(key, entity);
        return isNumeric(key.getType()) && (v == null || ((Number) v).longValue() == 0);
    }

    private static boolean isNumeric(Class<?> t) {
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    /**
     * Field types other than whole numbers, booleans and floating-point numbers become TEXT
     * columns and are read back with getString, so a field of another type, such as a Date or a
     * byte array, cannot be filled from a row here; the xUtils library converts such types through
     * its column converters.
     */
    private static String sqlType(Class<?> t) {
        if (isNumeric(t) || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        return t == double.class || t == Double.class || t == float.class || t == Float.class ? "REAL" : "TEXT";
    }

    private static Object value(Field f, Object entity) throws DbException {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == int.class || t == Integer.class) {
            return c.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return c.getLong(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return c.getInt(i) != 0;
        } else if (t == double.class || t == Double.class) {
            return c.getDouble(i);
        } else if (t == float.class || t == Float.class) {
            return c.getFloat(i);
        }
        return c.getString(i);
    }

    private void log(String sql) {
        if (debug) {
            Log.d("DbUtils", sql);
        }
    }
}
