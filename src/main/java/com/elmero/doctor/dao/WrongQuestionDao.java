/*
 * Declares wrong-question notebook access: an id lookup, the wrong Question list, records for
 * upload, a count, and a per-question wrong-count update.
 */
package com.elmero.doctor.dao;

import com.elmero.doctor.bean.Question;
import com.elmero.doctor.bean.WrongQuestion;
import com.elmero.doctor.dao.base.DAO;

import java.util.List;

/**
 * 错题本表的接口
 */
public interface WrongQuestionDao extends DAO<WrongQuestion>{
	
	String findWronQuestionId(final String qid);
	
	List<Question> findWrongQuestion();
	
	List<WrongQuestion> UploadWrongQuestion();
	
	int getWrongQuestionCounts();
	
	void updateWrongCount(String questionId);
}
