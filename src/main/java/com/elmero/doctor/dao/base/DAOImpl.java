/*
 * Maps annotated entity classes onto tables of the question-bank database by reflection.
 * getEntityClass reads T from the subclass's generic superclass, and getTableName and
 * getColumnFields read the annotations. Writes build bracketed SQL from those and fill the
 * placeholders through bind. Reads go through query, which creates one instance per row and copies
 * columns in by name. A sync round therefore takes two objects: one for UploadData and another for
 * updateIsSynchronous.
 */
package com.elmero.doctor.dao.base;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.elmero.doctor.dao.annontation.Column;
import com.elmero.doctor.dao.annontation.TableName;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用的数据操作实现。构造时打开下载好的题库（不会新建），每个公开方法在finally中关闭它，
 * 所以一个对象只能调用一次。表名、列名来自实体的@TableName、@Column注解。
 */
public abstract class DAOImpl<T> implements DAO<T> {
	/**
	 * With OPEN_READWRITE and no create flag, openDatabase throws if this file is missing, so the
	 * constructor fails then.
	 */
	private static final String DB_PATH = "/data/data/com.elmero.doctor/files/QuestionBank.db";

	protected SQLiteDatabase database;

	public DAOImpl(Context context) {
		database = SQLiteDatabase.openDatabase(DB_PATH, null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	@Override
	public boolean insert(T t) {
		List<Field> fields = getColumnFields();
		String columns = "";
		String values = "";
		for (Field field : fields) {
			// Each field adds a bracketed column name and a placeholder, and the trailing comma is
			// cut below. For QuestionOption's two fields this gives insert into [QuestionOption]
			// ([Key],[Value]) values (?,?).
			columns += "[" + field.getAnnotation(Column.class).value() + "],";
			values += "?,";
		}
		String sql = "insert into [" + getTableName() + "] (" + columns.substring(0, columns.length() - 1)
				+ ") values (" + values.substring(0, values.length() - 1) + ")";
		SQLiteStatement statement = null;
		try {
			statement = database.compileStatement(sql);
			// Placeholders are 1-based, and bind walks the same field list, so each value lines up
			// with its column.
			for (int i = 0; i < fields.size(); i++) {
				bind(statement, i + 1, fields.get(i), t);
			}
			// -1 means no row was written; an SQLException also ends in false.
			return statement.executeInsert() != -1;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (statement != null) {
				statement.close();
			}
			database.close();
		}
	}

	@Override
	public void update(T t) {
		List<Field> fields = getColumnFields();
		Field idField = null;
		String set = "";
		for (Field field : fields) {
			set += "[" + field.getAnnotation(Column.class).value() + "]=?,";
			// The column named exactly "Id" (case matters) supplies the where key; the set list
			// also rewrites Id with its current value.
			if ("Id".equals(field.getAnnotation(Column.class).value())) {
				idField = field;
			}
		}
		String sql = "update [" + getTableName() + "] set " + set.substring(0, set.length() - 1) + " where [Id]=?";
		SQLiteStatement statement = null;
		try {
			// Without an Id column nothing runs, but the finally block still closes the database.
			if (idField != null) {
				statement = database.compileStatement(sql);
				for (int i = 0; i < fields.size(); i++) {
					bind(statement, i + 1, fields.get(i), t);
				}
				// The last placeholder is the where [Id]=?. QuestionCategory has five fields, so
				// placeholder six carries its Id. If no row matches, nothing changes.
				bind(statement, fields.size() + 1, idField, t);
				statement.executeUpdateDelete();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (statement != null) {
				statement.close();
			}
			database.close();
		}
	}

	@Override
	public T getById(Serializable id) {
		// "" + id turns the id into text, so a null id becomes the string "null".
		List<T> list = query("select * from [" + getTableName() + "] where [Id]=?", new String[]{"" + id});
		// Only the first matching row is returned.
		return list.size() > 0 ? list.get(0) : null;
	}

	@Override
	public int delete(Serializable id) {
		int count = 0;
		try {
			// count stays 0 when nothing matched or the delete threw.
			count = database.delete("[" + getTableName() + "]", "[Id]=?", new String[]{"" + id});
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		return count;
	}

	@Override
	public int getCount() {
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = database.rawQuery("select count(*) from [" + getTableName() + "]", null);
			// count(*) always returns one row; count stays 0 only if the query failed.
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		return count;
	}

	@Override
	public List<T> findAll() {
		return query("select * from [" + getTableName() + "]", null);
	}

	@Override
	public List<T> findAll(String questionId) {
		// 选项的字母顺序就是下标顺序：答错时按 答案字母-'A' 找到正确选项
		return query("select * from [" + getTableName() + "] where [QuestionId]=? order by [Key]",
				new String[]{questionId});
	}

	@Override
	public List<T> findPart(String sql, String[] selectionArgs) {
		return query(sql, selectionArgs);
	}

	@Override
	public List<T> UploadData() {
		// Selects only rows whose IsSynchronous column is 0; FavoriteQuestion and UserPaper are
		// the entities here that map that column.
		return query("select * from [" + getTableName() + "] where [IsSynchronous]=0", null);
	}

	@Override
	public void updateIsSynchronous() {
		try {
			// Call this on a new object after uploading what UploadData returned; it changes every
			// row still at 0.
			database.execSQL("update [" + getTableName() + "] set [IsSynchronous]=1 where [IsSynchronous]=0");
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}

	@Override
	public void deleteUserInfo() {
		try {
			// With no where clause, the whole table is emptied.
			database.execSQL("delete from [" + getTableName() + "]");
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}

	/** 查询并按列名填充，结束时关闭数据库 */
	protected List<T> query(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		List<T> list = new ArrayList<T>();
		try {
			cursor = database.rawQuery(sql, selectionArgs);
			// Each row gets a new instance. No rows gives an empty list, never null, and a query
			// that throws returns the rows read up to that point.
			while (cursor.moveToNext()) {
				T t = getInstance();
				fillInstance(cursor, t);
				list.add(t);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		return list;
	}

	/** 新建一个实体对象 */
	protected T getInstance() {
		try {
			// Needs an accessible no-argument constructor, which the beans have by default.
			// Otherwise a RuntimeException leaves query, though its finally block still closes the
			// cursor and the database.
			return getEntityClass().newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 把游标当前行按列名（不分大小写）填进实体的@Column字段 */
	protected void fillInstance(Cursor cursor, T t) {
		String[] names = cursor.getColumnNames();
		for (Field field : getColumnFields()) {
			String column = field.getAnnotation(Column.class).value();
			for (int i = 0; i < names.length; i++) {
				// Matching ignores case, and only the first matching column is used. Fields with
				// no matching column, or of a type other than String, int or Integer, keep their
				// defaults.
				if (names[i].equalsIgnoreCase(column)) {
					try {
						if (field.getType() == String.class) {
							field.set(t, cursor.getString(i));
						} else if (field.getType() == int.class) {
							// getInt reads NULL as 0 for a primitive field, while the Integer
							// branch below keeps null.
							field.setInt(t, cursor.getInt(i));
						} else if (field.getType() == Integer.class) {
							field.set(t, cursor.isNull(i) ? null : cursor.getInt(i));
						}
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
					break;
				}
			}
		}
	}

	private void bind(SQLiteStatement statement, int index, Field field, T t) {
		Object value;
		try {
			value = field.get(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		// Field.get boxes primitive int fields, so they bind as integers together with Integer
		// fields; any other non-null value binds as its toString text.
		if (value == null) {
			statement.bindNull(index);
		} else if (value instanceof Integer) {
			statement.bindLong(index, (Integer) value);
		} else {
			statement.bindString(index, value.toString());
		}
	}

	@SuppressWarnings("unchecked")
	private Class<T> getEntityClass() {
		// Works only when the runtime class directly extends DAOImpl with a concrete type
		// argument, as ExaminationEssenceDaoImpl does; otherwise the cast or the lookup fails.
		return (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	private String getTableName() {
		// Throws NullPointerException if the entity class lacks @TableName.
		return getEntityClass().getAnnotation(TableName.class).value();
	}

	private List<Field> getColumnFields() {
		List<Field> fields = new ArrayList<Field>();
		// getDeclaredFields skips inherited fields, and its order sets the column and placeholder
		// order that insert and update use; serialVersionUID is left out because it has no
		// @Column.
		for (Field field : getEntityClass().getDeclaredFields()) {
			if (field.isAnnotationPresent(Column.class)) {
				// Private fields can be read and set only after this call.
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}
}
