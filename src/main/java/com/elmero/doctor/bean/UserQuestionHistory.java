/*
 * Per-question answer history for a user, mapped to UserQuestionHistory: latest result,
 * wrong-answer and attempt counts, and first and last attempt dates. Fields change only through
 * plain setters, so no counter is incremented here; any counting happens in the callers.
 */
package com.elmero.doctor.bean;

import com.google.gson.annotations.Expose;
import com.elmero.doctor.dao.annontation.Column;
import com.elmero.doctor.dao.annontation.TableName;

import java.io.Serializable;

/**
 * 用户答题记录。
 */
@TableName("UserQuestionHistory")
public class UserQuestionHistory implements Serializable {
	private static final long serialVersionUID = 1L;
	@Column("IsSynchronous")
	private int isSynchronous;
	
	/**
	 * Carries no annotations, unlike the mapped fields.
	 */
	private String userId;//用户ID
	
	@Expose
	@Column("Id")
	private String Id;
	
	@Expose
	@Column("QuestionId")
	private String QuestionId;//试题ID
	
	/**
	 * The column is spelled currentIsRight with a lowercase first letter, unlike the other
	 * columns, so the annotation value must match the table as written.
	 */
	@Expose
	@Column("currentIsRight")
	private int CurrentIsRight;//试题结果

	/**
	 * Per the comments, wrong answers out of MarkCount attempts; for example, MarkCount 5 and
	 * WrongCount 2 leave 3 attempts not counted as wrong.
	 */
	@Expose
	@Column("WrongCount")
	private int WrongCount;//答错次数
	
	/**
	 * 试题做过的次数
	 */
	@Expose
	@Column("MarkCount")
	private int MarkCount;
	
	/**
	 * 第一次做题日期
	 */
	@Expose
	@Column("FirstMarkDate")
	private String FirstMarkDate;
	
	/**
	 * 最后一次做题日期
	 */
	@Expose
	@Column("LastMarkDate")
	private String LastMarkDate;
	

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getQuestionId() {
		return QuestionId;
	}

	public void setQuestionId(String questionId) {
		QuestionId = questionId;
	}

	public int getCurrentIsRight() {
		return CurrentIsRight;
	}

	public void setCurrentIsRight(int currentIsRight) {
		CurrentIsRight = currentIsRight;
	}

	public int getIsSynchronous() {
		return isSynchronous;
	}

	public void setIsSynchronous(int isSynchronous) {
		this.isSynchronous = isSynchronous;
	}

	public int getWrongCount() {
		return WrongCount;
	}

	public void setWrongCount(int wrongCount) {
		WrongCount = wrongCount;
	}

	public int getMarkCount() {
		return MarkCount;
	}

	public void setMarkCount(int markCount) {
		MarkCount = markCount;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFirstMarkDate() {
		return FirstMarkDate;
	}

	public void setFirstMarkDate(String firstMarkDate) {
		FirstMarkDate = firstMarkDate;
	}

	public String getLastMarkDate() {
		return LastMarkDate;
	}

	public void setLastMarkDate(String lastMarkDate) {
		LastMarkDate = lastMarkDate;
	}

}
