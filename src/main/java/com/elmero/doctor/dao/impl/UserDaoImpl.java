/*
 * Updates and reads user-related values in the local database: experience increments, column sums
 * over the question table and execution of a given statement. Each call closes the inherited
 * database handle when done.
 */
package com.elmero.doctor.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elmero.doctor.bean.User;
import com.elmero.doctor.dao.UserDao;
import com.elmero.doctor.dao.base.DAOImpl;

public class UserDaoImpl extends DAOImpl<User> implements UserDao {

	public UserDaoImpl(Context context) {
		super(context);
	}
	/**
	 * Adds one to Experience for the User row whose Id matches; when no row matches, nothing
	 * changes.
	 */
	@Override
	public void updateUserExperience(String userId) {
		try {
			String sql="UPDATE User set Experience=Experience+1 where Id=?";
			database.execSQL(sql, new Object[]{String.valueOf(userId)});
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}
	/**
	 * Sums the named column over the question table's non-null values and returns the first result
	 * column as text. An SQLException yields "", and the finally block still runs after either
	 * early return.
	 */
	@Override
	public String getConfirmStatistic(String fieldName) {
		Cursor cursor = null;
		String column = quoteIdentifier(fieldName);
		String sql = "select sum(" + column + ") from question where " + column + " is not null";
		try {
			cursor = database.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				return cursor.getString(0);
			}
		} catch (SQLException e) {
			return "";
		} finally {
			if (database != null) {
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}
	/**
	 * Wraps name in double quotes and doubles any embedded ones, e.g. a"b becomes "a""b"; a null
	 * name becomes "null".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}
	/**
	 * Appends a semicolon to data and executes it; an SQLException is ignored.
	 */
	@Override
	public void updateDatabase(String data) {
		try {
			database.execSQL(data + ";");
		} catch (SQLException e) {
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}
}
