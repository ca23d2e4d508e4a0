// Stand-in for LitePal's DataSupport (org.litepal.crud): a small ORM over android.database.sqlite.
// assets/litepal.xml names the database, its version and the mapped classes. Each class is a table
// named by its lower-case simple name; its fields (and those of its superclasses up to here), save
// static, transient and @Column(ignore = true) ones, are lower-case columns; the "id" field is the
// integer primary key that save() fills. Conditions are SQL fragments with ? arguments.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.litepal.annotation.Column;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Each model class is stored as one flat table: a field whose type has no column type here, such
 * as another model or a list, is skipped. Unlike LitePal, which keeps associations and join
 * tables, no links between models are saved, and delete calls remove only the model's own rows
 * rather than cascading to associated data. A table is created, and its missing columns are added,
 * the first time any class is used, whether or not litepal.xml maps it, while LitePal builds
 * tables only for the mapped classes.
 */
public class DataSupport {

    private static Context sDbContext;
    private static SQLiteDatabase sDb;
    private static final Set<Class<?>> sTables = new HashSet<>();

    /** Row id of a class that has no numeric id field of its own. */
    private long baseObjId;

    public boolean save() {
        SQLiteDatabase db = getDatabase(getClass());
        String table = tableName(getClass());
        ContentValues values = toValues(this);
        long id = getRowId(this);
        if (id > 0 && db.update(table, values, "id = ?", new String[]{String.valueOf(id)}) > 0) {
            return true;
        }
        id = db.insert(table, null, values);
        if (id == -1) {
            return false;
        }
        setRowId(this, id);
        return true;
    }

    /**
     * Unlike LitePal, which leaves out fields still at their default value unless setToDefault
     * names them, this stub writes every column, so zeros, false and nulls in the model overwrite
     * the stored row.
     */
    public int update(long id) {
        return getDatabase(getClass()).update(tableName(getClass()), toValues(this), "id = ?",
                new String[]{String.valueOf(id)});
    }

    public int delete() {
        if (!isSaved()) {
            return 0;
        }
        return delete(getClass(), getRowId(this));
    }

    public boolean isSaved() {
        return getRowId(this) > 0;
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = query(modelClass, new String[]{"id = ?", String.valueOf(id)}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids.length == 0) {
            return query(modelClass, null, null, null);
        }
        String[] conditions = new String[ids.length + 1];
        StringBuilder in = new StringBuilder("id in (");
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            conditions[i + 1] = String.valueOf(ids[i]);
        }
        conditions[0] = in.append(")").toString();
        return query(modelClass, conditions, null, null);
    }

    public static Cursor findBySQL(String... sql) {
        return getDatabase(null).rawQuery(sql[0], args(sql));
    }

    /** The column's largest value over the class's table, as columnType; 0 (or null) when it is empty. */
    @SuppressWarnings("unchecked")
    public static <T> T max(Class<?> modelClass, String columnName, Class<T> columnType) {
        try (Cursor cursor = getDatabase(modelClass).rawQuery(
                "select max(" + columnName + ") from " + tableName(modelClass), null)) {
            boolean empty = !cursor.moveToFirst() || cursor.isNull(0);
            if (columnType == long.class || columnType == Long.class) {
                return (T) Long.valueOf(empty ? 0 : cursor.getLong(0));
            }
            if (columnType == int.class || columnType == Integer.class) {
                return (T) Integer.valueOf(empty ? 0 : cursor.getInt(0));
            }
            if (columnType == double.class || columnType == Double.class) {
                return (T) Double.valueOf(empty ? 0 : cursor.getDouble(0));
            }
            return empty ? null : (T) cursor.getString(0);
        }
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return getDatabase(modelClass).delete(tableName(modelClass), conditions.length == 0 ? null : conditions[0],
                args(conditions));
    }

    public static int delete(Class<?> modelClass, long id) {
        return getDatabase(modelClass).delete(tableName(modelClass), "id = ?", new String[]{String.valueOf(id)});
    }

    public static int update(Class<?> modelClass, ContentValues values, long id) {
        return getDatabase(modelClass).update(tableName(modelClass), values, "id = ?",
                new String[]{String.valueOf(id)});
    }

    public static <T extends DataSupport> void saveAll(Collection<T> collection) {
        if (collection.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getDatabase(collection.iterator().next().getClass());
        db.beginTransaction();
        try {
            for (T model : collection) {
                model.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions, String orderBy, String limit) {
        String where = conditions == null || conditions.length == 0 ? null : conditions[0];
        List<T> list = new ArrayList<>();
        Cursor cursor = getDatabase(modelClass).query(tableName(modelClass), null, where,
                conditions == null ? null : args(conditions), null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(modelClass, cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String[] args(String[] conditions) {
        return conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    // ---- database and tables ----

    private static synchronized SQLiteDatabase getDatabase(Class<?> modelClass) {
        Context context = LitePalApplication.getContext();
        if (sDb == null || sDbContext != context || !sDb.isOpen()) {
            sTables.clear();
            sDb = open(context);
            sDbContext = context;
        }
        if (modelClass != null && sTables.add(modelClass)) {
            createTable(sDb, modelClass);
        }
        return sDb;
    }

    /** Opens the database litepal.xml names and creates (or widens) the tables of the mapped classes. */
    private static SQLiteDatabase open(Context context) {
        String dbName = null;
        int version = 1;
        List<String> mapping = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("dbname".equals(parser.getName())) {
                    dbName = parser.getAttributeValue(null, "value");
                } else if ("version".equals(parser.getName())) {
                    version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
                } else if ("mapping".equals(parser.getName())) {
                    mapping.add(parser.getAttributeValue(null, "class").trim());
                }
            }
            if (!dbName.endsWith(".db")) {
                dbName = dbName + ".db";
            }
            SQLiteDatabase db = new SQLiteOpenHelper(context, dbName, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                // The version from litepal.xml only reaches this empty onUpgrade. Missing columns
                // are instead added on every open, even without a version change, and removing a
                // field or class never drops its column or table. LitePal, by contrast, applies
                // schema changes only when the version is raised, and then also drops what was
                // removed.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
            for (String className : mapping) {
                Class<?> modelClass = Class.forName(className);
                sTables.add(modelClass);
                createTable(db, modelClass);
            }
            return db;
        } catch (Exception e) {
            throw new IllegalStateException("LitePal: cannot open the database of assets/litepal.xml", e);
        }
    }

    private static void createTable(SQLiteDatabase db, Class<?> modelClass) {
        String table = tableName(modelClass);
        db.execSQL("create table if not exists " + table + " (id integer primary key autoincrement)");
        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("pragma table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")).toLowerCase(Locale.ROOT));
            }
        } finally {
            cursor.close();
        }
        for (Field field : columns(modelClass)) {
            if (!existing.contains(column(field))) {
                db.execSQL("alter table " + table + " add column " + column(field) + " " + columnType(field.getType()));
            }
        }
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    private static String column(Field field) {
        return field.getName().toLowerCase(Locale.ROOT);
    }

    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "text";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class
                || type == Date.class) {
            return "integer";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "real";
        }
        if (type == byte[].class) {
            return "blob";
        }
        return null;
    }

    /** Stored fields of the class and its superclasses below DataSupport, without the id field. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                Column annotation = field.getAnnotation(Column.class);
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || (annotation != null && annotation.ignore()) || columnType(field.getType()) == null
                        || column(field).equals("id")) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** The numeric "id" field that mirrors the row id, or null. */
    private static Field idField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Class<?> type = field.getType();
                if (field.getName().equalsIgnoreCase("id") && !Modifier.isStatic(field.getModifiers())
                        && (type == int.class || type == Integer.class || type == long.class || type == Long.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    // ---- objects and rows ----

    private static long getRowId(DataSupport model) {
        Field field = idField(model.getClass());
        if (field == null) {
            return model.baseObjId;
        }
        try {
            Number id = (Number) field.get(model);
            return id == null ? 0 : id.longValue();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setRowId(Object model, long id) {
        if (model instanceof DataSupport) {
            ((DataSupport) model).baseObjId = id;
        }
        Field field = idField(model.getClass());
        if (field == null) {
            return;
        }
        try {
            Class<?> type = field.getType();
            field.set(model, type == int.class || type == Integer.class ? (Object) (int) id : (Object) id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ContentValues toValues(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass())) {
                String column = column(field);
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof String) {
                    values.put(column, (String) value);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else if (value instanceof Date) {
                    values.put(column, ((Date) value).getTime());
                } else {
                    values.put(column, (byte[]) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static <T> T fromCursor(Class<T> modelClass, Cursor cursor) {
        try {
            java.lang.reflect.Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Field field : columns(modelClass)) {
                int index = cursor.getColumnIndex(column(field));
                if (index < 0) {
                    continue;
                }
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(model, null);
                    }
                    continue;
                }
                Object value;
                if (type == String.class) {
                    value = cursor.getString(index);
                } else if (type == int.class || type == Integer.class) {
                    value = cursor.getInt(index);
                } else if (type == long.class || type == Long.class) {
                    value = cursor.getLong(index);
                } else if (type == short.class || type == Short.class) {
                    value = cursor.getShort(index);
                } else if (type == boolean.class || type == Boolean.class) {
                    value = cursor.getInt(index) == 1;
                } else if (type == double.class || type == Double.class) {
                    value = cursor.getDouble(index);
                } else if (type == float.class || type == Float.class) {
                    value = cursor.getFloat(index);
                } else if (type == Date.class) {
                    value = new Date(cursor.getLong(index));
                } else {
                    value = cursor.getBlob(index);
                }
                field.set(model, value);
            }
            setRowId(model, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
