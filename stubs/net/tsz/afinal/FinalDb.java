// Stand-in for the afinal library's FinalDb, which no registry here serves: keeps plain objects in
// Android's SQLite, one table per @Table class, a column per field of a plain type (under its
// @Property column where given), the int field "id" as the row key.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Every call first runs CREATE TABLE IF NOT EXISTS for the class, then reads or writes rows by
 * reflection over its primitive, String, Number and Boolean fields. Unlike the library, fields of
 * any other type, such as java.util.Date, are neither stored nor read back.
 */
public class FinalDb {
	private static final String ID = "id";
	private final SQLiteDatabase db;

	private FinalDb(Context context, String dbName) {
		db = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, 1) {
			public void onCreate(SQLiteDatabase db) {
			}

			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public static FinalDb create(Context context, String dbName) {
		return new FinalDb(context, dbName);
	}

	public synchronized <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, null, null);
	}

	public synchronized <T> T findById(Object id, Class<T> clazz) {
		List<T> rows = query(clazz, ID + "=?", new String[] { String.valueOf(id) });
		return rows.isEmpty() ? null : rows.get(0);
	}

	public synchronized void save(Object entity) {
		checkTable(entity.getClass());
		db.insert(table(entity.getClass()), null, values(entity));
	}

	/** where is the caller's SQL, as in the library. */
	public synchronized void update(Object entity, String where) {
		checkTable(entity.getClass());
		db.update(table(entity.getClass()), values(entity), where, null);
	}

	public synchronized void deleteByWhere(Class<?> clazz, String where) {
		checkTable(clazz);
		db.delete(table(clazz), where, null);
	}

	private <T> List<T> query(Class<T> clazz, String where, String[] args) {
		checkTable(clazz);
		List<T> result = new ArrayList<T>();
		Cursor c = db.query(table(clazz), null, where, args, null, null, ID);
		try {
			while (c.moveToNext()) {
				T obj = clazz.newInstance();
				for (Field f : fields(clazz)) {
					int i = c.getColumnIndex(column(f));
					if (i < 0 || c.isNull(i)) continue;
					Class<?> t = f.getType();
					if (t == String.class) f.set(obj, c.getString(i));
					else if (t == int.class || t == Integer.class) f.set(obj, c.getInt(i));
					else if (t == long.class || t == Long.class) f.set(obj, c.getLong(i));
					else if (t == float.class || t == Float.class) f.set(obj, c.getFloat(i));
					else if (t == double.class || t == Double.class) f.set(obj, c.getDouble(i));
					else f.set(obj, c.getInt(i) != 0);
				}
				result.add(obj);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return result;
	}

	private void checkTable(Class<?> clazz) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(clazz) + " (" + ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : fields(clazz)) {
			if (!ID.equals(column(f))) sql.append(", ").append(column(f));
		}
		db.execSQL(sql.append(")").toString());
	}

	private static ContentValues values(Object entity) {
		ContentValues v = new ContentValues();
		try {
			for (Field f : fields(entity.getClass())) {
				if (ID.equals(column(f))) continue;
				Object value = f.get(entity);
				if (value == null) v.putNull(column(f));
				else if (value instanceof Boolean) v.put(column(f), (Boolean) value ? 1 : 0);
				else if (value instanceof String) v.put(column(f), (String) value);
				else v.put(column(f), ((Number) value).doubleValue());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return v;
	}

	private static String table(Class<?> clazz) {
		Table t = clazz.getAnnotation(Table.class);
		return t != null ? t.name() : clazz.getName().replace('.', '_');
	}

	private static String column(Field f) {
		Property p = f.getAnnotation(Property.class);
		return p != null ? p.column() : f.getName();
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			int m = f.getModifiers();
			Class<?> t = f.getType();
			if (Modifier.isStatic(m) || Modifier.isTransient(m)) continue;
			if (t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}
}
