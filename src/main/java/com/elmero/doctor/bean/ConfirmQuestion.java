/*
 * Holds two strings for a question's wrong-question state and correct-bank state, with plain
 * getters and setters and no table or Gson annotations.
 */
package com.elmero.doctor.bean;

public class ConfirmQuestion {
	private String ErrorQuestion;	//错题状态
	private String TrueQuestion;		//正确题库状态
	public String getErrorQuestion() {
		return ErrorQuestion;
	}
	public void setErrorQuestion(String errorQuestion) {
		ErrorQuestion = errorQuestion;
	}
	public String getTrueQuestion() {
		return TrueQuestion;
	}
	public void setTrueQuestion(String trueQuestion) {
		TrueQuestion = trueQuestion;
	}
}
