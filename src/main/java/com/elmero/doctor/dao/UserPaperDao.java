/*
 * Declares saved-paper access: a delete by paper id, plus two queries that both return
 * AlreadyPaperListBean rows for listing papers.
 */
package com.elmero.doctor.dao;

import com.elmero.doctor.bean.AlreadyPaperListBean;
import com.elmero.doctor.bean.UserPaper;
import com.elmero.doctor.dao.base.DAO;

import java.util.List;

/**
 * 卷子的接口
 */
public interface UserPaperDao extends DAO<UserPaper>{
	
	void deletePaper(String paperId);
	
	List<AlreadyPaperListBean> findPaperList();
	
	List<AlreadyPaperListBean> findCollectList();
}
