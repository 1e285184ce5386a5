/*
 * Selects quiz questions from the Question table for paging, paper review and random drills,
 * mostly limited to rows whose SuitNumber is null. Each query walks its cursor and turns every row
 * into a Question through setQuestions, which maps all twelve columns by position; only
 * findQuestion maps its first seven columns itself. Each method closes the inherited database
 * handle in finally. SQL errors are printed or swallowed, so callers see an empty list or zero.
 */
package com.elmero.doctor.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elmero.doctor.bean.Question;
import com.elmero.doctor.dao.QuestionDao;
import com.elmero.doctor.dao.base.DAOImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionDaoImpl extends DAOImpl<Question> implements QuestionDao {

	public QuestionDaoImpl(Context context) {
		super(context);
	}

	/**
	 * Returns one page of non-suit questions: SQLite's "limit start,number" skips start rows and
	 * returns at most number, so start 20 and number 10 yields the 21st through 30th matching
	 * rows.
	 */
	@Override
	public List<Question> findPartQuestion(int start, int number) {
		Cursor cursor = null;
		List<Question> list = new ArrayList<Question>();
		String sql = "select * from Question WHERE SuitNumber is null limit " + start + "," + number;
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
	 * Returns every non-suit question but fills only columns 0 to 6, so difficulty and the later
	 * fields keep their Question defaults, unlike the setQuestions-based methods.
	 */
	@Override
	public List<Question> findQuestion() {
		Cursor cursor = null;
		List<Question> list = new ArrayList<Question>();
		String sql = "select * from Question WHERE SuitNumber is null";
		try {
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Question question = new Question();
				question.setId(cursor.getString(0));
				question.setNumber(cursor.getInt(1));
				question.setQuestionStem(cursor.getString(2));
				question.setQuestionUnitid(cursor.getString(3));
				question.setAnswer(cursor.getString(4));
				question.setAnalysis(cursor.getString(5));
				question.setCategoryid(cursor.getString(6));
				list.add(question);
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
	 * Returns the questions linked to one paper through the UserPaperQuetion rows with that
	 * PaperId. Selecting only [Question].* keeps the column positions that setQuestions expects.
	 */
	@Override
	public List<Question> getPaperQuestion(String exampaperId) {
		Cursor cursor = null;
		List<Question> list = new ArrayList<Question>();
		String sql = "select [Question].* from UserPaperQuetion "
				+ " inner join [Question] on [Question].[Id]=[UserPaperQuetion].[QuestionId] where "
				+ "UserPaperQuetion.PaperId=?";
		try {
			cursor = database.rawQuery(sql, new String[]{String.valueOf(exampaperId)});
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
	 * Draws up to 150 random questions from every category holding at least one non-suit question
	 * that is favorited, in WrongQuestion or in UserQuestionHistory. UNION removes duplicate
	 * category ids across the three sources, and the outer query then takes all questions in those
	 * categories.
	 */
	@Override
	public List<Question> findSmartQuestion() {
		Cursor cursor = null;
		List<Question> list = new ArrayList<Question>();
		String sql = "select * from [Question] where [CategoryId] in (select [QuestionCategory].[Id]"
				+ " from [FavoriteQuestion] inner join [Question] on [Question].[Id]=[FavoriteQuestion].[QuestionId]"
				+ " inner join [QuestionCategory] on [QuestionCategory].[Id]=[Question].[CategoryId]"
				+ " where [Question].SuitNumber is null UNION select [QuestionCategory].[Id]"
				+ " from [WrongQuestion] inner join [Question] on [Question].[Id]=[WrongQuestion].[QuestionId]"
				+ " inner join [QuestionCategory] on [QuestionCategory].[Id]=[Question].[CategoryId]"
				+ " where [Question].SuitNumber is null UNION select [QuestionCategory].[Id]"
				+ " from [UserQuestionHistory] inner join [Question] on [Question].[Id]=[UserQuestionHistory].[QuestionId]"
				+ " inner join [QuestionCategory] on [QuestionCategory].[Id]=[Question].[CategoryId]"
				+ " where [Question].SuitNumber is null) order by RANDOM() limit 150";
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
	 * Maps one row by position: 0 Id, 1 Number, 2 stem, 3 unit id, 4 answer, 5 analysis, 6
	 * category id, 7 difficulty, 8 examination site, 9 knowledge point, 10 extension, 11 suit
	 * number. The query must return Question columns in table order, and the cursor must already
	 * be on a row.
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
	 * Counts the non-suit questions; any exception leaves count at 0.
	 */
	@Override
	public int getQuestionCount() {
		Cursor cursor = null;
		int count = 0;
		try {
			String sql = "select count(*) from Question WHERE SuitNumber is null";
			cursor = database.rawQuery(sql, null);
			if (cursor.moveToNext()) {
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
	 * Picks number random non-suit questions regardless of history; a number larger than the pool
	 * returns the whole pool.
	 */
	@Override
	public List<Question> getNoOutHisQuestions(int number) {
		Cursor cursor = null;
		List<Question> list = new ArrayList<Question>();
		String sql = "select * from [Question] where SuitNumber is null order by RANDOM() limit "+number;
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
	 * Like getNoOutHisQuestions, but drops questions whose Id appears as a QuestionId in
	 * UserQuestionHistory, so only unseen questions are drawn.
	 */
	@Override
	public List<Question> getOutHisQuestions(int number) {
		Cursor cursor = null;
		List<Question> list = new ArrayList<Question>();
		String sql = "select * from [Question] where Id not in(select QuestionId from UserQuestionHistory)"
				+ " and SuitNumber is null order by RANDOM() limit "
				+ number;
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
	 * Draws random non-suit questions from the categories given as the keys of checkContents; the
	 * map values are never read.
	 */
	@Override
	public List<Question> getNoOutHisAndSubQuestions(int number,
                                                     Map<String, String> checkContents) {
		Cursor cursor = null;
		String ids = "";
		String placeholders = "";
		// Builds one placeholder and one bound argument per key, e.g. keys "a" and "b" give "?,?"
		// with args {"a","b"}. The trailing comma is cut with substring, so checkContents must not
		// be empty: with no keys, length()-1 is -1 and substring throws
		// StringIndexOutOfBoundsException before any query runs.
		String[] args = new String[checkContents.size()];
		int i = 0;
		for (String categoryid : checkContents.keySet()) {
			ids += "'" + categoryid + "'" + ",";
			placeholders += "?,";
			args[i++] = String.valueOf(categoryid);
		}
		ids = ids.substring(0, ids.length() - 1);
		placeholders = placeholders.substring(0, placeholders.length() - 1);
		System.out.println("-----------------"+ids);
		List<Question> list = new ArrayList<Question>();
		String sql = "select * from [Question]"
				+ " where CategoryId in(select Id from QuestionCategory where Id in("
				+ placeholders + ")) and SuitNumber is null order by RANDOM() limit "
				+ number;
		try {
			cursor = database.rawQuery(sql, args);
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
	 * Combines both filters: a question must be in a chosen category (the map keys), absent from
	 * UserQuestionHistory and non-suit, drawn in random order up to number. The same non-empty-map
	 * rule applies because of the substring on ids.
	 */
	@Override
	public List<Question> getOutHisAndSubQuestions(int number,
                                                   Map<String, String> checkContents) {
		Cursor cursor = null;
		String ids = "";
		String[] args = new String[checkContents.size()];
		int i = 0;
		for (String categoryid : checkContents.keySet()) {
			ids += "?,";
			args[i++] = String.valueOf(categoryid);
		}
		ids = ids.substring(0, ids.length() - 1);
		List<Question> list = new ArrayList<Question>();
		String sql = "select * from [Question]"
				+ " where CategoryId in(select Id from QuestionCategory where Id in("
				+ ids + ")) and Id not in(select QuestionId from UserQuestionHistory)"
				+ " and SuitNumber is null order by RANDOM() limit "
				+ number;
		try {
			cursor = database.rawQuery(sql, args);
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

}
