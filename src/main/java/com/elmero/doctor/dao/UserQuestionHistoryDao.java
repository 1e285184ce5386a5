package com.elmero.doctor.dao;

import com.elmero.doctor.bean.UserQuestionHistory;
import com.elmero.doctor.dao.base.DAO;

import java.util.List;

/**
 * 本地考题记录接口
 */
public interface UserQuestionHistoryDao extends DAO<UserQuestionHistory>{
	
	List<UserQuestionHistory> UploadUserQuestionHistory(String userId);
	
	int getCurrentIsRightCount();
	
	/**
	 * Argument order is currentIsRight then the question id, and the two types keep them apart.
	 */
	void updateFiled(int currentIsRight,String questionId);
}
