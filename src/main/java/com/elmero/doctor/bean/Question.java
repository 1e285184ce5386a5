/*
 * A single exam question mapped to the Question table. Each field carries a @Column naming its
 * column, and the accessors are plain get/set pairs with no checks. Unlike the user record beans,
 * it is neither Serializable nor marked with @Expose.
 */
package com.elmero.doctor.bean;

import com.elmero.doctor.dao.annontation.Column;
import com.elmero.doctor.dao.annontation.TableName;

/**
 * 题目
 */
@TableName("Question")
public class Question {
	/**
	 * Column names are capitalised while field names are camel case, so a field rename must keep
	 * the annotation value matching the table column.
	 */
	@Column("Id")
	private String  id;//问题id
	@Column("QuestionStem")
	private String questionStem;// 题干	
	/**
	 * Per its comment the field holds the options, though its column is named QuestionUnitId.
	 */
	@Column("QuestionUnitId")
	private String questionUnitid;// 选项
	@Column("Answer")
	private String answer;// 答案
	@Column("Number")
	private int number;//题号
	@Column("CategoryId")
	private String categoryid;// 分类ID
	@Column("Analysis")
	private String analysis;//试题解析
	/**
	 * Boxed Integer, so it can hold null, where the int fields here default to 0.
	 */
	@Column("Difficulty")
	private Integer difficulty;//难度
	
	@Column("ExaminationSite")
	private int examinationSite;	//考点
	@Column("KnowDot")
	private int knowDot;		//知识点
	@Column("Extension")
	private String extension;	//拓展内容
	@Column("SuitNumber")
	private int suitNumber;			//试题编号
	/**
	 * Ties the question to a level through the Checkpoint column, the same column name
	 * UserCheckpoint uses.
	 */
	@Column("Checkpoint")
	private int checkpoint;		//关卡ID
	
	
	public String getId() {
		return id;
	}
	public String getAnalysis() {
		return analysis;
	}
	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}	
	public void setId(String id) {
		this.id = id;
	}
	public String getQuestionStem() {
		return questionStem;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public String getQuestionUnitid() {
		return questionUnitid;
	}
	public String getAnswer() {
		return answer;
	}
	public String getCategoryid() {
		return categoryid;
	}
	public Integer getDifficulty() {
		return difficulty;
	}
	public void setQuestionStem(String questionStem) {
		this.questionStem = questionStem;
	}
	public void setQuestionUnitid(String questionUnitid) {
		this.questionUnitid = questionUnitid;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}
	public void setDifficulty(Integer difficulty) {
		this.difficulty = difficulty;
	}
	public int getExaminationSite() {
		return examinationSite;
	}
	public void setExaminationSite(int examinationSite) {
		this.examinationSite = examinationSite;
	}
	public int getKnowDot() {
		return knowDot;
	}
	public void setKnowDot(int knowDot) {
		this.knowDot = knowDot;
	}
	public String getExtension() {
		return extension;
	}
	public void setExtension(String extension) {
		this.extension = extension;
	}
	public int getSuitNumber() {
		return suitNumber;
	}
	public void setSuitNumber(int suitNumber) {
		this.suitNumber = suitNumber;
	}
	public int getCheckpoint() {
		return checkpoint;
	}
	public void setCheckpoint(int checkpoint) {
		this.checkpoint = checkpoint;
	}
	
}
