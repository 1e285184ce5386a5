/*
 * Read-only holder for one teacher-paper question and its options; with no setters, the fields are
 * filled only by code that writes them directly.
 */
package com.elmero.doctor.bean;

import java.util.List;

/**
 * 名师试卷的试题，由服务器的JSON解析而来（题干、解析、选项内容加密）。
 */
public class TeacherQuestion {
	private String id;
	private String questionStem;//题干
	private String analysis;//解析
	private String answer;//答案
	private List<Options> options;//选项

	public String getId() {
		return id;
	}
	public String getQuestionStem() {
		return questionStem;
	}
	public String getAnalysis() {
		return analysis;
	}
	public String getAnswer() {
		return answer;
	}
	public List<Options> getOptions() {
		return options;
	}

	/**
	 * 选项
	 */
	public static class Options {
		private String key;//选项字母
		private String value;//选项内容

		public String getKey() {
			return key;
		}
		public String getValue() {
			return value;
		}
	}
}
