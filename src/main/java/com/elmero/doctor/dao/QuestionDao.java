package com.elmero.doctor.dao;

import com.elmero.doctor.bean.Question;
import com.elmero.doctor.dao.base.DAO;

import java.util.List;
import java.util.Map;

/**
 * 试题表的接口
 */
public interface QuestionDao extends DAO<Question> {
	
	List<Question> findQuestion();
	
	/**
	 * Takes a start index and an end index rather than an offset and a count.
	 */
	List<Question> findPartQuestion(int startIndex,int endIndex);

	int getQuestionCount();

	/**新的专项练习*/
	// 根据分类ID选择试题的方法
	List<Question> getOutHisQuestions(int categoryId);
	/**
	 * Extra filters come in as a String-to-String map, alongside the int category id.
	 */
	List<Question> getOutHisAndSubQuestions(int categoryId, Map<String, String> additionProperties);
	List<Question> getNoOutHisQuestions(int categoryId);
	List<Question> getNoOutHisAndSubQuestions(int categoryId, Map<String, String> additionProperties);
	
	/**用在收藏卷子中保存卷子*/
	List<Question> getPaperQuestion(String sqlDataID);
	/**
	 * 更换一批*/
	List<Question> findSmartQuestion();
}
