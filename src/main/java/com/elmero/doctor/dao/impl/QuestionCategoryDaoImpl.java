/*
 * Reads the question category tree and per-category question data from the local SQLite database
 * through the database handle inherited from DAOImpl. Top-level categories are the rows with a
 * null ParentId, and children are found by ParentId. findCategory combines both levels into
 * CategoryGroup objects by calling findCategoryChild once per top-level row while its own cursor
 * is still open. Every public method closes the inherited database handle in its finally block,
 * and SQL errors are only printed or swallowed, so callers get an empty list or zero instead of an
 * exception.
 */
package com.elmero.doctor.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elmero.doctor.bean.Category;
import com.elmero.doctor.bean.CategoryGroup;
import com.elmero.doctor.bean.Question;
import com.elmero.doctor.bean.QuestionCategory;
import com.elmero.doctor.dao.QuestionCategoryDao;
import com.elmero.doctor.dao.base.DAOImpl;

import java.util.ArrayList;
import java.util.List;

public class QuestionCategoryDaoImpl extends DAOImpl<QuestionCategory> implements
        QuestionCategoryDao {
    public QuestionCategoryDaoImpl(Context context) {
        super(context);
    }

    /**
     * Returns the top-level categories, leaving out the one whose Name equals the literal in the
     * query, sorted by Index. Columns are read by position (0 Id, 1 Name, 2 ParentId, 3 question
     * count), so a change in the table's column order silently shifts the fields.
     */
    @Override
    public List<QuestionCategory> findCategoryOneItem() {
        Cursor cursor = null;
        List<QuestionCategory> list = new ArrayList<QuestionCategory>();
        String sql = "select * from [QuestionCategory] where [ParentId] is null and [Name]<>'精品题' order by [Index]";
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                QuestionCategory category = new QuestionCategory();
                category.setId(cursor.getString(0));
                category.setName(cursor.getString(1));
                category.setParentId(cursor.getString(2));
                category.setQuestionCount(cursor.getInt(3));
                list.add(category);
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
     * Returns the direct children of CategoryId in Index order, mapped with the same column
     * positions as findCategoryOneItem. String.valueOf turns a null id into the text "null", so a
     * null argument matches no row unless a ParentId literally holds that text, and the result is
     * an empty list.
     */
    @Override
    public List<QuestionCategory> findCategoryAll(String CategoryId) {
        Cursor cursor = null;
        List<QuestionCategory> list = new ArrayList<QuestionCategory>();
        String sql = "select * from QuestionCategory where ParentId=? order by [Index]";
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(CategoryId)});
            while (cursor.moveToNext()) {
                QuestionCategory category = new QuestionCategory();
                category.setId(cursor.getString(0));
                category.setName(cursor.getString(1));
                category.setParentId(cursor.getString(2));
                category.setQuestionCount(cursor.getInt(3));
                list.add(category);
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
     * Loads every question of one category but fills only the first eight columns (Id through
     * Difficulty), so exam site, knowledge point, extension and suit number keep their Question
     * defaults.
     */
    @Override
    public List<Question> findCategoryQuestion(String CategoryId) {
        Cursor cursor = null;
        List<Question> list = new ArrayList<Question>();
        String sql = "select * from Question where CategoryId=?";
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(CategoryId)});
            while (cursor.moveToNext()) {
                Question question = new Question();
                question.setId(cursor.getString(0));
                question.setNumber(cursor.getInt(1));
                question.setQuestionStem(cursor.getString(2));
                question.setQuestionUnitid(cursor.getString(3));
                question.setAnswer(cursor.getString(4));
                question.setAnalysis(cursor.getString(5));
                question.setCategoryid(cursor.getString(6));
                question.setDifficulty(cursor.getInt(7));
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
     * Counts history rows whose joined question belongs to CategoryId, joining on
     * UserQuestionHistory.Id. Any exception, not just SQLException, is swallowed, so a failure
     * looks the same as a category with no history: 0.
     */
    @Override
    public int findItemCount(String CategoryId) {
        Cursor cursor = null;
        int count = 0;
        String sql = "select count(*) from UserQuestionHistory inner join [Question] on Question.id=UserQuestionHistory.Id"
                + " where Question.[CategoryId]=?";
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(CategoryId)});
            // count(*) always yields exactly one row, so a single moveToNext is enough.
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
     * Builds the two-level tree: each top-level row (same filter and order as findCategoryOneItem)
     * gets a fresh CategoryGroup that findCategoryChild fills and appends, so the list follows
     * top-level Index order. The nested queries need the database open, which is why it is closed
     * only after the outer loop.
     */
    @Override
    public List<CategoryGroup> findCategory() {
        Cursor cursorLevelOne = null;
        List<CategoryGroup> list = new ArrayList<CategoryGroup>();
        String sqlLevelOne = "select Id,Name from [QuestionCategory] where [ParentId] is null and [Name]<>'精品题' order by [Index]";
        try {
            cursorLevelOne = database.rawQuery(sqlLevelOne, null);
            while (cursorLevelOne.moveToNext()) {
                CategoryGroup categoryGroup = new CategoryGroup();
                String id = cursorLevelOne.getString(0);
                String name = cursorLevelOne.getString(1);
                // The group is appended inside findCategoryChild, not here; if the child query
                // throws, that parent is left out of the result.
                findCategoryChild(id, name, list, categoryGroup);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
            if (cursorLevelOne != null) {
                cursorLevelOne.close();
            }
        }
        return list;
    }

    /**
     * Loads the children of id in Index order, stores them with the parent name on categoryGroup
     * and appends the group to list. A parent with no children still gets a group with an empty
     * child list. It closes only its own cursor and leaves the database open for the caller's next
     * iteration.
     */
    private void findCategoryChild(String id, String name,
                                   List<CategoryGroup> list, CategoryGroup categoryGroup) {
        Cursor cursorLevelTwo = null;
        String sqlLevelTwo = "select Id,Name from QuestionCategory where ParentId=? order by [Index]";
        try {
            List<Category> childList = new ArrayList<Category>();
            cursorLevelTwo = database.rawQuery(sqlLevelTwo, new String[]{String.valueOf(id)});
            while (cursorLevelTwo.moveToNext()) {
                Category category = new Category();
                category.setId(cursorLevelTwo.getString(0));
                category.setName(cursorLevelTwo.getString(1));
                childList.add(category);
            }
            categoryGroup.setCategroys(childList);
            categoryGroup.setName(name);
            list.add(categoryGroup);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursorLevelTwo != null) {
                cursorLevelTwo.close();
            }
        }
    }

}
