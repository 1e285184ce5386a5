/*
 * Links a user's paper to a question in it, mapped to UserPaperQuetion. Each instance pairs one
 * PaperId with one QuestionId and carries a sync flag used when syncing records.
 */
package com.elmero.doctor.bean;

import com.google.gson.annotations.Expose;
import com.elmero.doctor.dao.annontation.Column;
import com.elmero.doctor.dao.annontation.TableName;

import java.io.Serializable;

/**
 * 用户试卷记录。
 */
@TableName("UserPaperQuetion")
public class UserPaperQuetion implements Serializable {
	private static final long serialVersionUID = 1L;
	@Column("IsSynchronous")
	private int isSynchronous;//记录同步使用
	/**
	 * Not annotated, so the column and Gson annotations do not cover it and only its setter fills
	 * it.
	 */
	private String userId;//用户ID
	@Expose
	@Column("Id")
	private String Id;
	@Expose
	@Column("PaperId")
	private String PaperId;//试卷ID
	@Expose
	@Column("QuestionId")
	private String QuestionId;//试题ID
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getPaperId() {
		return PaperId;
	}
	public void setPaperId(String paperId) {
		PaperId = paperId;
	}
	public String getQuestionId() {
		return QuestionId;
	}
	public void setQuestionId(String questionId) {
		QuestionId = questionId;
	}
	public int getIsSynchronous() {
		return isSynchronous;
	}
	public void setIsSynchronous(int isSynchronous) {
		this.isSynchronous = isSynchronous;
	}

}
