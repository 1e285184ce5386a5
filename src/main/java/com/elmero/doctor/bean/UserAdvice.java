/*
 * Plain holder for one feedback submission, with getters and setters for every field and no table
 * annotations.
 */
package com.elmero.doctor.bean;

/**
 * 意见反馈
 */
public class UserAdvice {
	private String id;//设备号
	private String name;
	private String number;//电话
	/**
	 * Every field is a String and starts as null.
	 */
	private String qq;
	private String feedBack;//反馈内容

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public String getFeedBack() {
		return feedBack;
	}
	public void setFeedBack(String feedBack) {
		this.feedBack = feedBack;
	}
}
