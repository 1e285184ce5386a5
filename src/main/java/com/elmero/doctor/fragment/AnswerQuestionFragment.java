/*
 * Shows a three-slice pie chart and three percentage labels for questions answered right, answered
 * wrong and not yet practised. The counts are read once, when the view is created, from static
 * fields on Api, which PracticeFragment.getStatistical fills. Wrong and unpractised counts are
 * derived from those totals, and each label divides its count by the total question count.
 */
package com.elmero.doctor.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmero.doctor.R;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.view.PieChartView;

import java.text.DecimalFormat;

public class AnswerQuestionFragment extends BaseFragment {
	private PieChartView pie;
	private TextView textView1, textView2, textView3;
	private Integer rightCount, historyCount, questionCount;
	private int wrongCount, noQuestion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.round_fragment, null);
		pie = (PieChartView) view.findViewById(R.id.pie);
		textView1 = (TextView) view.findViewById(R.id.textView1);
		textView2 = (TextView) view.findViewById(R.id.textView2);
		textView3 = (TextView) view.findViewById(R.id.textView3);

		rightCount = Api.rightCount;
		historyCount = Api.historyCount;
		questionCount = Api.questionCount;
		// Example: right 30, history 50, questions 200 gives wrong 20 and unpractised 150, so the
		// slices are 30/20/150 and the labels read 15.00%, 10.00% and 75.00%.
		wrongCount = historyCount - rightCount;
		noQuestion = questionCount - historyCount;
		init(rightCount, wrongCount, noQuestion);
		// A zero count takes the fixed "0.00%" text instead of dividing and formatting.
		if (rightCount != 0) {
			float scale = (rightCount / (float) questionCount) * 100;
			// "##0.00" keeps at least one integer digit and exactly two decimals, so 0.5 prints as
			// "0.50".
			DecimalFormat df = new DecimalFormat("##0.00");
			String result = df.format(scale);
			textView1.setText("答对试题" + ": " + result + "%");
		} else {
			textView1.setText("答对试题" + ": 0.00%");
		}
		if (wrongCount != 0) {
			float scale = (wrongCount / (float) questionCount) * 100;
			DecimalFormat df = new DecimalFormat("##0.00");
			String result = df.format(scale);
			textView2.setText("答错试题" + ": " + result + "%");
		} else {
			textView2.setText("答错试题" + ": 0.00%");
		}
		if (noQuestion != 0) {
			float scale = (noQuestion / (float) questionCount) * 100;
			DecimalFormat df = new DecimalFormat("##0.00");
			String result = df.format(scale);
			textView3.setText("未练试题" + ": " + result + "%");
		} else {
			textView3.setText("未练试题" + ": 0.00%");
		}
		return view;
	}

	/**
	 * The colour at each index belongs to the data value at the same index: green is right, red is
	 * wrong and gray is unpractised.
	 */
	private void init(int rightCount, int wronCount, int noQuestion) {
		pie.setDataCount(3); /* 设置数据的个数 */
		pie.setColor(new int[] { Color.GREEN, Color.RED, Color.GRAY });/* 设置不连续的数据颜色 */
		pie.setData(new float[] { rightCount, wronCount, noQuestion });/* 给出数据 */
	}
}
