/*
 * Stand-in for ActiveAndroid's Model (the ORM is served by no registry here), with only the
 * members the app calls: a record whose @Column fields are its columns, in the table that
 * @Table names, beside an "Id" primary key. The table is created when the model is first used.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class Model {

    private static final String ID = "Id";

    private static final Set<Class<?>> createdTables = new HashSet<>();

    private Long mId;

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts a new record, or updates the stored one once the model has an id.
     */
    public final void save() {
        // Unlike ActiveAndroid, whose save returns the record's id and notifies the content
        // resolver of the change, this stub's save returns nothing and sends no notification; read
        // the new id with getId.
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    values.put(name, value instanceof Double || value instanceof Float
                            ? ((Number) value).doubleValue() : ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = database(getClass());
        if (mId == null) {
            // insertOrThrow throws when the insert fails, where ActiveAndroid's save keeps the -1
            // that insert gives as the id.
            mId = db.insertOrThrow(tableName(getClass()), null, values);
        } else {
            db.update(tableName(getClass()), values, ID + " = ?", new String[]{String.valueOf(mId)});
        }
    }

    public final void delete() {
        database(getClass()).delete(tableName(getClass()), ID + " = ?",
                new String[]{String.valueOf(mId)});
    }

    /**
     * The stored record with this id, or null when there is none.
     */
    public static <T extends Model> T load(Class<T> type, long id) {
        List<T> found = query(type, ID + " = ?", new Object[]{id}, null);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Used by the query classes: the records matching a where clause with parameters.
     */
    public static <T extends Model> List<T> query(Class<T> type, String where, Object[] args, String orderBy) {
        List<T> result = new ArrayList<>();
        try (Cursor cursor = database(type).query(tableName(type), null, where, toStrings(args),
                null, null, orderBy)) {
            while (cursor.moveToNext()) {
                T model = type.getDeclaredConstructor().newInstance();
                ((Model) model).mId = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                for (Field field : columns(type)) {
                    int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                    field.set(model, read(cursor, index, field.getType()));
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    public static int deleteWhere(Class<? extends Model> type, String where, Object[] args) {
        return database(type).delete(tableName(type), where, toStrings(args));
    }

    static synchronized void forgetTables() {
        createdTables.clear();
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) {
            return type.isPrimitive() ? (type == boolean.class ? (Object) false : 0) : null;
        }
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        return cursor.getString(index);
    }

    private static String[] toStrings(Object[] args) {
        if (args == null || args.length == 0) return null;
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = args[i] instanceof Boolean ? ((Boolean) args[i] ? "1" : "0") : String.valueOf(args[i]);
        }
        return strings;
    }

    private static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static synchronized SQLiteDatabase database(Class<?> type) {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (createdTables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName(type)).append(" (").append(ID)
                    .append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                Class<?> t = field.getType();
                String sqlType = t == String.class ? "TEXT"
                        : t == float.class || t == double.class || t == Float.class || t == Double.class
                        ? "REAL" : "INTEGER";
                sql.append(", ").append(field.getAnnotation(Column.class).name()).append(' ').append(sqlType);
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }
}
