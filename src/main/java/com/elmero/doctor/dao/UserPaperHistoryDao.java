package com.elmero.doctor.dao;

import com.elmero.doctor.bean.UserPaperHistory;
import com.elmero.doctor.dao.base.DAO;

import java.io.Serializable;

/**
 * 用户试卷记录接口
 */
public interface UserPaperHistoryDao extends DAO<UserPaperHistory>{
	
	//判断PaperId是否存在
	UserPaperHistory isHaveTeacher(Serializable obj);
	
	// 插入试卷历史记录表
	void insertUserPaperHistory(UserPaperHistory item);
	
	// 更新试卷历史记录表
	void updateUserPaperHistory(int score, String paperId);
}
