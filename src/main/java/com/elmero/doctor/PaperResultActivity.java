/*
 * Shows the score screen for a finished paper. It counts right and wrong answers in the shared
 * Api.confirmQuestion map and takes the total from Api.teacherQuestions or Api.paperQuestions,
 * depending on the ViewFlag extra. It then turns the percentage into a level and a remark.
 * onCreate reads viewFlag before initView and initData because both branch on it. The buttons pass
 * saving or collecting to QuestionHandlerUtil with this activity's handler, whose message codes
 * hide the loading overlay and then show a toast or call ActivityManager.reViewExit.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.bean.ConfirmQuestion;
import com.elmero.doctor.util.ActivityManager;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.QuestionHandlerUtil;

import java.util.Map;

/**
 * 试卷结果
 */
public class PaperResultActivity extends Activity implements View.OnClickListener{

    private TextView tv_paper_true;
    private TextView tv_paper_allCount;
    private TextView tv_paper_false;
    private TextView tv_paper_remark;
    private TextView tv_paper_allScore;
    private TextView tv_paper_score;
    private TextView tv_paper_level;
    private TextView tv_load;
    private RelativeLayout rl_loading;

    /**
     * Set only when viewFlag is 6 or 9; for other flags it keeps its default null and is passed to
     * insertUserPaper as is.
     */
    private String userPaperId;

    private int viewFlag;

    private LinearLayout ll_teacherPaper_finsh;
    private LinearLayout ll_paper_finsh;

    private int questionCount;
    /**
     * Each correct answer is one point, so this always equals the correct count from initData.
     */
    private int score;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paper_resutl);
        // The ViewFlag extra must be present: it is cast to Integer and unboxed to int.
        viewFlag = (Integer) getIntent().getExtras().get("ViewFlag");
        if (viewFlag == 6 || viewFlag == 9){
            userPaperId = Api.userPaperId;
        }
        initView();
        initData();
        // Adds this activity to ActivityManager's review activities; the 2020 message calls
        // reViewExit on the same manager.
        ActivityManager.getInstance().addReviewActivity(this);
    }

    private void initData() {
        int trueSize = 0;
        int falseSize = 0;
        // Only the first character of each answer is compared, and subtracting 65 ('A') turns it
        // into an option index, e.g. "C" gives 2. An empty answer string would throw on index 0.
        // Questions missing from the map count as neither right nor wrong.
        for (Map.Entry<String,ConfirmQuestion> entry :Api.confirmQuestion.entrySet()){
            char[] errorQuestion = entry.getValue().getErrorQuestion().toCharArray();
            char[] trueQuestion = entry.getValue().getTrueQuestion().toCharArray();
            int num =  errorQuestion[0]-65;
            int trueNum = trueQuestion[0]-65;
            if (num == trueNum){
                trueSize++;
            }else {
                falseSize++;
            }
        }
        // Flags 10 and 11 mark a teacher paper; the same test in initView picks which button row
        // is shown.
        if (viewFlag == 10 || viewFlag == 11){
            questionCount = Api.teacherQuestions.size();
            tv_paper_allCount.setText(questionCount+"");
            tv_paper_allScore.setText(questionCount+"");
        }else {
            questionCount = Api.paperQuestions.size();
            tv_paper_allCount.setText(questionCount+"");
            tv_paper_allScore.setText(questionCount+"");
        }
        score = trueSize;
        tv_paper_true.setText(trueSize+"");
        tv_paper_false.setText(falseSize+"");
        tv_paper_score.setText(trueSize+"");
        setLevel(trueSize,questionCount);
    }

    /**
     * The percentage is a float, e.g. 7 of 10 gives 70, which passes "> 69" and is rated "一般".
     * With questionCount 0 and trueSize 0 the result is NaN, every comparison is false, and the
     * remark and level keep their layout text.
     */
    private void setLevel(int trueSize, int questionCount) {
        //计算比例
        float paperScore = ((float) trueSize / questionCount)*100;
        //分数说明
        if (paperScore >= 100) {
            tv_paper_remark.setText("你这么厉害你家人知道吗？");
            tv_paper_level.setText("完美");
        } else if (paperScore > 89) {
            tv_paper_remark.setText("有学霸的潜质哦！");
            tv_paper_level.setText("优秀");
        } else if (paperScore > 79) {
            tv_paper_remark.setText("不错哦，加油！");
            tv_paper_level.setText("良好");
        } else if (paperScore > 69) {
            tv_paper_remark.setText("加油吧！！");
            tv_paper_level.setText("一般");
        } else if (paperScore > 59) {
            tv_paper_remark.setText("还好还好，总算及格了！");
            tv_paper_level.setText("及格");
        } else if (paperScore > 29) {
            tv_paper_remark.setText("你确定你不是来捣乱的么？");
            tv_paper_level.setText("差");
        } else if (paperScore > 0) {
            tv_paper_remark.setText("竟然还让你蒙对了几道题！");
            tv_paper_level.setText("极差");
        } else if (paperScore <= 0) {
            tv_paper_remark.setText("系统对你无语，不做任何评价！");
            tv_paper_level.setText("简直糟透了");
        }
    }

    private void initView() {
        tv_paper_true = (TextView) findViewById(R.id.tv_paper_true);
        tv_paper_allCount = (TextView) findViewById(R.id.tv_paper_allCount);
        tv_paper_allScore = (TextView) findViewById(R.id.tv_paper_allScore);
        tv_paper_false = (TextView) findViewById(R.id.tv_paper_false);
        tv_paper_score = (TextView) findViewById(R.id.tv_paper_score);
        tv_paper_remark = (TextView) findViewById(R.id.tv_paper_remark);
        tv_paper_level = (TextView) findViewById(R.id.tv_paper_level);

        tv_load = (TextView) findViewById(R.id.tv_load);
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);

        ll_paper_finsh = (LinearLayout) findViewById(R.id.ll_paper_finsh);
        ll_teacherPaper_finsh = (LinearLayout) findViewById(R.id.ll_teacherPaper_finsh);

        Button bt_paper_back = (Button) findViewById(R.id.bt_paper_back);
        Button bt_teacherPaper_finish = (Button) findViewById(R.id.bt_teacherPaper_finish);
        bt_paper_back.setOnClickListener(this);
        bt_teacherPaper_finish.setOnClickListener(this);
        //试卷完成后结果
        Button bt_paper_finish = (Button) findViewById(R.id.bt_paper_finish);
        bt_paper_finish.setOnClickListener(this);
        Button bt_paper_collect = (Button) findViewById(R.id.bt_paper_collect);
        bt_paper_collect.setOnClickListener(this);

        // Only one of the two finish rows is made visible: the teacher row or the normal paper
        // row.
        if (viewFlag == 10 || viewFlag == 11){
            ll_teacherPaper_finsh.setVisibility(View.VISIBLE);
        }else {
            ll_paper_finsh.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_paper_back:
                finish();
                break;
            case R.id.bt_paper_collect:
                // The overlay stays up until the handler gets 2021, 2020 or 2025; any other code
                // leaves it showing.
                rl_loading.setVisibility(View.VISIBLE);
                tv_load.setText("正在收藏试卷...");
                // The third argument is 1 for collecting and 0 for saving; the teacher-paper call
                // below passes no such flag and no paper id.
                QuestionHandlerUtil.insertUserPaper(getApplicationContext(),handler,1,userPaperId,score,viewFlag);
                break;
            case R.id.bt_paper_finish:
                rl_loading.setVisibility(View.VISIBLE);
                tv_load.setText("正在保存试卷...");
                QuestionHandlerUtil.insertUserPaper(getApplicationContext(),handler,0,userPaperId,score,viewFlag);
                break;
            case R.id.bt_teacherPaper_finish:
                rl_loading.setVisibility(View.VISIBLE);
                tv_load.setText("正在保存试卷...");
                QuestionHandlerUtil.insertUserPaper(getApplicationContext(),handler,score,viewFlag);
                break;
            default:
                break;
        }
    }

    // 处理保存和收藏试卷的结果
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The code meanings come from the toasts: 2021 means collected, 2025 means already
            // collected, and 2020 means saved, after which reViewExit is called.
            switch (msg.what) {
                case 2021:
                    rl_loading.setVisibility(View.GONE);
                    PromptManager.showToast(getApplicationContext(),"收藏试卷成功");
                    break;
                case 2020:
                    rl_loading.setVisibility(View.GONE);
                    ActivityManager.getInstance().reViewExit();
                    break;
                case 2025:
                    rl_loading.setVisibility(View.GONE);
                    PromptManager.showToast(getApplicationContext(),"您已经收藏过该试卷");
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public void onResume() {
        super.onResume();
        // The page name given to onPageStart must match the one given to onPageEnd in onPause for
        // the page to be tracked as one visit.
        MobclickAgent.onPageStart("答题结果");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("答题结果");
        MobclickAgent.onPause(this);
    }
}
