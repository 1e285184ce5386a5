/*
 * User table entity. DAOImpl inserts, updates and fills only the six annotated fields, so
 * UserType, ImageUrl and QuestionIndex keep their defaults on rows read from the table.
 */
package com.elmero.doctor.bean;

import com.elmero.doctor.dao.annontation.Column;
import com.elmero.doctor.dao.annontation.TableName;

/**
 * 用户。UserType、ImageUrl、QuestionIndex只来自服务器，不是表的列。
 */
@TableName("User")
public class User {
	@Column("Id")
	private String Id;
	@Column("LoginId")
	private String LoginId;//登录名
	/**
	 * Write-only here: the password can be set and stored but has no getter.
	 */
	@Column("Password")
	private String Password;
	@Column("Name")
	private String Name;//昵称
	@Column("PhoneNumber")
	private String PhoneNumber;
	/**
	 * An int column, so a NULL Experience reads as 0.
	 */
	@Column("Experience")
	private int Experience;//经验值
	/**
	 * Has no setter, so only code that writes the field directly fills it.
	 */
	private int UserType;//专业
	private String ImageUrl;//头像地址
	private int QuestionIndex;//练习到的题号

	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getLoginId() {
		return LoginId;
	}
	public void setLoginId(String loginId) {
		LoginId = loginId;
	}
	public void setPassword(String password) {
		Password = password;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getPhoneNumber() {
		return PhoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}
	public int getExperience() {
		return Experience;
	}
	public void setExperience(int experience) {
		Experience = experience;
	}
	public int getUserType() {
		return UserType;
	}
	public String getImageUrl() {
		return ImageUrl;
	}
	public int getQuestionIndex() {
		return QuestionIndex;
	}
}
