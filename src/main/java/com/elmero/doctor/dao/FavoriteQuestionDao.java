/*
 * Declares favorite-question access over the generic DAO: an id lookup by question id, the list of
 * favorited Question objects, and a count of favorites.
 */
package com.elmero.doctor.dao;

import com.elmero.doctor.bean.FavoriteQuestion;
import com.elmero.doctor.bean.Question;
import com.elmero.doctor.dao.base.DAO;

import java.util.List;

/**
 * 收藏试题的接口
 */
public interface FavoriteQuestionDao extends DAO<FavoriteQuestion>{
	
	//查看最新收藏是否存在
	String findFavoriteQuestionId(final String qid);
	
	//查找收藏的试题
	List<Question> findCollectQuestion();
	
	int getFavoriteQuestionCounts();
}
