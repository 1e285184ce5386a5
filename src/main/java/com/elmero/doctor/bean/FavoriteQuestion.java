/*
 * Table entity for favourite questions, which DAOImpl can insert, list for upload and mark as
 * synchronised.
 */
package com.elmero.doctor.bean;

import com.elmero.doctor.dao.annontation.Column;
import com.elmero.doctor.dao.annontation.TableName;

import java.io.Serializable;

/**
 * 试题收藏。
 */
@TableName("FavoriteQuestion")
public class FavoriteQuestion implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 0 means not yet uploaded: DAOImpl.UploadData selects rows at 0, and updateIsSynchronous
	 * turns them to 1.
	 */
	@Column("IsSynchronous")
	private int isSynchronous;
	@Column("Id")
	private String Id;
	private String userId;//用户ID
	@Column("QuestionId")
	private String QuestionId;//试题ID
	@Column("Date")
	private String Date;//收藏日期

	public void setId(String id) {
		Id = id;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getQuestionId() {
		return QuestionId;
	}
	public void setQuestionId(String questionId) {
		QuestionId = questionId;
	}
	public void setDate(String date) {
		Date = date;
	}
	public void setIsSynchronous(int isSynchronous) {
		this.isSynchronous = isSynchronous;
	}
}
