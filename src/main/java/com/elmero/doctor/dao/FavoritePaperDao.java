/*
 * Declares favorite-paper access on top of the generic DAO, adding a delete by paper id and an
 * insert.
 */
package com.elmero.doctor.dao;

import com.elmero.doctor.bean.FavoritePaper;
import com.elmero.doctor.dao.base.DAO;

/**
 * 历史试卷、错误试卷、收藏试卷的的接口
 */
public interface FavoritePaperDao extends DAO<FavoritePaper>{
	
	void deleteCollectPaper(String paperID);
	
	void insertFavoritePaper(FavoritePaper favoritePaper);
}
