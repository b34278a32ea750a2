/*
 * Stand-in for the LiteOrm library, over Android's own SQLite: one table per class named after
 * it, one column per field, and the field "id" an auto-increment key.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiteOrm {

    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<>();

    private LiteOrm(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Unlike the library's cascade instance, which also saves and loads entities related through
     * mappings, this stub opens a plain private database and follows no relations between classes.
     */
    public static LiteOrm newCascadeInstance(Context context, String dbName) {
        return new LiteOrm(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public void save(Object entity) {
        try {
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field field : fields(entity.getClass())) {
                if (field.getName().equals("id")) {
                    idField = field;
                    if (field.getLong(entity) == 0) {
                        continue;
                    }
                }
                values.put(field.getName(), String.valueOf(field.get(entity)));
            }
            long id = db.insertWithOnConflict(table(entity.getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (idField != null) {
                idField.setLong(entity, id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void save(Collection<?> entities) {
        for (Object entity : entities) {
            save(entity);
        }
    }

    public <T> ArrayList<T> query(Class<T> claxx) {
        ArrayList<T> list = new ArrayList<>();
        try (Cursor cursor = db.query(table(claxx), null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                T entity = claxx.newInstance();
                for (Field field : fields(claxx)) {
                    int column = cursor.getColumnIndexOrThrow(field.getName());
                    if (field.getType() == long.class) {
                        field.setLong(entity, cursor.getLong(column));
                    } else if (field.getType() == float.class) {
                        field.setFloat(entity, cursor.getFloat(column));
                    } else {
                        // Only long and float fields are read back as numbers in this stub; any
                        // other field type gets a String, so an int or boolean field makes
                        // field.set throw, whereas the library maps those types itself.
                        field.set(entity, cursor.getString(column));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    public void delete(Object entity) {
        try {
            Field id = entity.getClass().getDeclaredField("id");
            id.setAccessible(true);
            db.delete(table(entity.getClass()), "id = ?", new String[]{String.valueOf(id.getLong(entity))});
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void deleteAll(Class<?> claxx) {
        db.delete(table(claxx), null, null);
    }

    /** The class's table name, creating the table on first use. */
    private String table(Class<?> claxx) {
        if (!tables.add(claxx)) {
            return claxx.getSimpleName();
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + claxx.getSimpleName() + " (");
        for (Field field : fields(claxx)) {
            sql.append(field.getName());
            if (field.getName().equals("id")) {
                sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            } else if (field.getType() == long.class) {
                sql.append(" INTEGER, ");
            } else if (field.getType() == float.class) {
                sql.append(" REAL, ");
            } else {
                sql.append(" TEXT, ");
            }
        }
        sql.setLength(sql.length() - 2);
        db.execSQL(sql.append(")").toString());
        return claxx.getSimpleName();
    }

    private static List<Field> fields(Class<?> claxx) {
        List<Field> fields = new ArrayList<>();
        for (Field field : claxx.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
