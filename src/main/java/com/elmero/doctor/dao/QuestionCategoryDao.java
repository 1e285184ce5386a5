/*
 * Declares category queries over the generic DAO: grouped categories, flat category lists (all of
 * them or those under a String id), the questions in a category, and a category's item count.
 */
package com.elmero.doctor.dao;

import com.elmero.doctor.bean.CategoryGroup;
import com.elmero.doctor.bean.Question;
import com.elmero.doctor.bean.QuestionCategory;
import com.elmero.doctor.dao.base.DAO;

import java.util.List;

/**
 * 试题分类表的接口
 */
public interface QuestionCategoryDao extends DAO<QuestionCategory>{
	
	List<CategoryGroup> findCategory();
	
	//查找分类中的实体列表
	List<QuestionCategory> findCategoryOneItem();
	
	List<QuestionCategory> findCategoryAll(String id);
	
	List<Question> findCategoryQuestion(String categoryId);
	
	int findItemCount(String categoryId);
}
