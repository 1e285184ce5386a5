package com.elmero.doctor.dao;

import com.elmero.doctor.bean.Question;
import com.elmero.doctor.bean.UserCheckpoint;
import com.elmero.doctor.dao.base.DAO;

import java.util.List;

/**
 * 本地存的考点接口
 */
public interface UserCheckpointDao extends DAO<UserCheckpoint> {
	
	UserCheckpoint findCheckpoint();
	
	UserCheckpoint findUserChekPoint(String userId);
	
	/**
	 * Both parameters are int, start then limit, so swapping them still compiles.
	 */
	List<Question> findCheckpointQuestions(int start,int limit);
	
	int getGoodQuestionCount();
	
	void updateRestoreCheckPoint(int checkpoint);
	
	void updateCheckPoint();
}
