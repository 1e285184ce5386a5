/*
 * Shows the user's answer accuracy. When the view is created it reads the right count and the
 * answered count from Api's static fields and derives the wrong count. It then draws the two
 * counts as a two-slice pie chart and writes the right and wrong percentages into two text views.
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

/**
 * 描述: 答题正确率
 */
public class RightQuestionFragment extends BaseFragment {
    private PieChartView pie;
    //做对题目数
    private Integer rightCount;
    //做过的题目数
    private Integer historyCount;
    //做错题目
    private int wrongCount;
    private TextView textView2;
    private TextView textView3;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.round_right_fragment,null);
         pie = (PieChartView) view.findViewById(R.id.pie);
        textView2 = (TextView) view.findViewById(R.id.textView2);
        textView3 = (TextView) view.findViewById(R.id.textView3);
        rightCount = Api.rightCount;
        historyCount = Api.historyCount;

        // The wrong count is answered minus right, so 10 answered with 7 right gives 3.
        wrongCount = historyCount-rightCount;

           init(rightCount, wrongCount);//绘图：接受两个数据，一个是做对题目数，一个是做错题目数
        //设置正确率
        if(historyCount!=0){
            float currentAccurate = ((float) rightCount/historyCount)*100;
            // The pattern keeps at least one integer digit and exactly two decimals, so 0.5 prints
            // as 0.50.
            DecimalFormat df = new DecimalFormat("##0.00");
            String rightrate = df.format(currentAccurate);
            textView2.setText("正确率: "+rightrate+"%");
        }else{
            textView2.setText("正确率: 0.00%");
        }
        //设置错误率
        if(historyCount!=0){
            // Same formula for the wrong share: 3 wrong out of 10 answered gives 30.00%.
            float currentAccurate = ((float) wrongCount/historyCount)*100;
            DecimalFormat df = new DecimalFormat("##0.00");
            String rightrate = df.format(currentAccurate);
            textView3.setText("错误率: "+rightrate+"%");
        }else{
            textView3.setText("错误率: 0.00%");
        }
        return view;
    }


    /**
     * 初始化饼图
     */
    private void init(int rightCount,int wronCount) {
        // The color array and the data array are given in the same order, right (green) first and
        // wrong (red) second.
        pie.setDataCount(2);
        pie.setColor(new int[] { Color.GREEN, Color.RED });
        pie.setData(new float[] { rightCount, wronCount });

    }

}
