package com.elmero.doctor.dao;

import com.elmero.doctor.bean.User;
import com.elmero.doctor.dao.base.DAO;

/**
 * 用户表的方法
 */
public interface UserDao extends DAO<User>{
	/**
	 * 判断离线用户是否可用
	 */
	String getConfirmStatistic(String fieldName);
	/**
	 * 更新时更新的时间
	 */
	void updateDatabase(String sql);
	
	/**
	 * Takes the user's id, not an experience value; the experience goes up by one.
	 */
	void updateUserExperience(String userId);
	
	
}
