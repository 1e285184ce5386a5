/*
 * Table entity for question categories, read and written by DAOImpl through the @Column names.
 */
package com.elmero.doctor.bean;

import com.elmero.doctor.dao.annontation.Column;
import com.elmero.doctor.dao.annontation.TableName;

/**
 * 试题分类。ParentId为空的是一级分类。
 */
@TableName("QuestionCategory")
public class QuestionCategory {
	@Column("Id")
	private String id;
	@Column("Name")
	private String name;//分类名称
	@Column("ParentId")
	private String parentId;//上级分类ID
	/**
	 * An int column, so a NULL value reads as 0 through Cursor.getInt.
	 */
	@Column("QuestionCount")
	private int questionCount;//试题数量
	/**
	 * Index is an SQLite keyword; the brackets DAOImpl puts around every column name keep it
	 * usable.
	 */
	@Column("Index")
	private int index;//排序；科目练习中用作已练到的位置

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
	/**
	 * parentId has a setter but no getter in this class.
	 */
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public int getQuestionCount() {
		return questionCount;
	}
	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
}
