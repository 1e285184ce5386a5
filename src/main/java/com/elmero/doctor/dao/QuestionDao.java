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
	 * Takes a start offset and a count, as in SQL's limit, rather than a start and an end index.
	 */
	List<Question> findPartQuestion(int start,int number);

	int getQuestionCount();

	/**新的专项练习*/
	// 根据分类ID选择试题的方法
	List<Question> getOutHisQuestions(int number);
	/**
	 * The category ids come in as the keys of a String-to-String map, alongside the int number of
	 * questions to pick.
	 */
	List<Question> getOutHisAndSubQuestions(int number, Map<String, String> checkContents);
	List<Question> getNoOutHisQuestions(int number);
	List<Question> getNoOutHisAndSubQuestions(int number, Map<String, String> checkContents);
	
	/**用在收藏卷子中保存卷子*/
	List<Question> getPaperQuestion(String paperId);
	/**
	 * 更换一批*/
	List<Question> findSmartQuestion();
}
