/*
 * Holds a mutable id and name plus a read-only introduction; PaperIntroduction has no setter, so
 * only code writing the field directly can fill it.
 */
package com.elmero.doctor.bean;

/**
 * 分类（组卷时选科目），也用作名师试卷列表的一项。
 */
public class Category {
	private String Id;
	private String Name;
	private String PaperIntroduction;//试卷简介

	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getPaperIntroduction() {
		return PaperIntroduction;
	}
}
