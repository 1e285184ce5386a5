/*
 * Plain holder with getters and setters for one listed paper; it has no table annotations, so
 * DAOImpl cannot map it.
 */
package com.elmero.doctor.bean;

/**
 * 已做试卷、收藏试卷列表的一项
 */
public class AlreadyPaperListBean {
	private String id;
	private String paperId;//试卷ID
	private String name;//试卷名称（URL编码）
	private String date;
	/**
	 * Stays 0 until setScore is called.
	 */
	private int score;//得分

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPaperId() {
		return paperId;
	}
	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
}
