/*
 * Reads and advances the user's checkpoint progress and serves the questions with a non-null
 * Extension in SuitNumber order. UserCheckpoint rows are read by position (0 Checkpoint, 1
 * IsSynchronous), and both update methods change every row in that table. Each method closes the
 * inherited database handle when done, and SQL failures are only printed or ignored.
 */
package com.elmero.doctor.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elmero.doctor.bean.Question;
import com.elmero.doctor.bean.UserCheckpoint;
import com.elmero.doctor.dao.UserCheckpointDao;
import com.elmero.doctor.dao.base.DAOImpl;

import java.util.ArrayList;
import java.util.List;

public class UserCheckpointDaoImpl extends DAOImpl<UserCheckpoint> implements UserCheckpointDao {

	public UserCheckpointDaoImpl(Context context) {
		super(context);
	}
	/**
	 * Returns a page of extension questions ordered by SuitNumber ascending. "limit start,limit"
	 * skips start rows, so start 0 and limit 10 gives the first ten.
	 */
	@Override
	public List<Question> findCheckpointQuestions(int start, int limit) {
		Cursor cursor = null;
		List<Question> list = new ArrayList<Question>();
		String sql = "select * from Question WHERE Extension is not null order by SuitNumber asc limit " + start + "," + limit;
		try {
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				setQuestions(cursor, list);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * Every row overwrites the same object, so the last row read wins. With an empty table, the
	 * freshly constructed UserCheckpoint is returned unchanged.
	 */
	@Override
	public UserCheckpoint findCheckpoint() {
		Cursor cursor = null;
		String sql = "select * from UserCheckpoint";
		UserCheckpoint userCheck=new UserCheckpoint();
		try {
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				userCheck.setCheckpoint(cursor.getInt(0));
				userCheck.setIsSynchronous(cursor.getInt(1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return userCheck;
	}
	/**
	 * Uses the same positional twelve-column mapping as QuestionDaoImpl.setQuestions.
	 */
	private void setQuestions(Cursor cursor, List<Question> list) {
		Question question = new Question();
		question.setId(cursor.getString(0));
		question.setNumber(cursor.getInt(1));
		question.setQuestionStem(cursor.getString(2));
		question.setQuestionUnitid(cursor.getString(3));
		question.setAnswer(cursor.getString(4));
		question.setAnalysis(cursor.getString(5));
		question.setCategoryid(cursor.getString(6));
		question.setDifficulty(cursor.getInt(7));
		question.setExaminationSite(cursor.getInt(8));
		question.setKnowDot(cursor.getInt(9));
		question.setExtension(cursor.getString(10));
		question.setSuitNumber(cursor.getInt(11));
		list.add(question);
	}
	/**
	 * Advances the checkpoint by one and sets IsSynchronous to 0, e.g. 4 becomes 5.
	 * updateRestoreCheckPoint instead writes an absolute value with IsSynchronous 1.
	 */
	@Override
	public void updateCheckPoint() {
		try {
			String sql="UPDATE UserCheckpoint set Checkpoint=Checkpoint+1,IsSynchronous=0";
			database.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}
	@Override
	public void updateRestoreCheckPoint(int point) {
		try {
			String sql="UPDATE UserCheckpoint set Checkpoint="+point+",IsSynchronous=1";
			database.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}
	/**
	 * Counts the extension questions; any exception yields 0.
	 */
	@Override
	public int getGoodQuestionCount() {
		Cursor cursor=null;
		int count=0;
		try {
			String sql="select count(*) from Question WHERE Extension is not null";
			cursor=database.rawQuery(sql, null);
			if(cursor.moveToNext()){
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
		}finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return count;
	}

	/**
	 * userid does not filter the query. It is copied onto the result only when at least one row
	 * exists; otherwise the empty entity is returned without it.
	 */
	@Override
	public UserCheckpoint findUserChekPoint(String userid) {
		Cursor cursor = null;
		UserCheckpoint entity = new UserCheckpoint();
		String sql = "select * from UserCheckpoint";

		try {
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				entity.setUserId(userid);
				entity.setCheckpoint(cursor.getInt(0));
				entity.setIsSynchronous(cursor.getInt(1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		return entity;
	}
}
