/*
 * Runs one answer sheet of questions. resetData stores the question list and a screen flag,
 * setOption renders the question at the static index, and setOptions inflates one tappable row per
 * option. A tap goes through showAnswer, which records the choice through QuestionUtils, marks
 * right or wrong icons and, when the TrueCheck preference is on, posts message 2009 to render the
 * next question. Answers already held in Api.confirmQuestion are redrawn whenever a question is
 * shown again, and isOnclik decides whether a new choice is accepted. Every method that reads
 * questions needs resetData to have run first, since the list is null until then.
 */
package com.elmero.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmero.doctor.api.Api;
import com.elmero.doctor.bean.ConfirmQuestion;
import com.elmero.doctor.bean.TeacherQuestion;
import com.elmero.doctor.util.AESUtils;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.QuestionUtils;
import com.elmero.doctor.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 试卷答题界面
 */
public class BasePaperActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox cb_analysis, cb_answer;
    private TextView tv_have_question, tv_have_total_question;
    private LinearLayout ll_option_content, ll_practice_analysis, ll_practice_answer;
    private CheckBox problem_collect;
    private TextView practice_problem_content, tv_analysis, tv_answer;
    private Button bt_back, bt_submit_paper;
    /**
     * Static, so one position is shared by every instance of this class and outlives a single
     * screen; only resetData with flag 10 or 11 puts it back to 0.
     */
    private static int index = 0;
    /**
     * Stored by resetData and passed on as the "ViewFlag" extra when the result screen opens.
     */
    private int flag;
    /**
     * True means a tap on an option is graded; it is cleared after grading, after the answer is
     * revealed, and when the question already has a recorded answer.
     */
    private boolean isOnclik = true;
    private List<TeacherQuestion> questions;
    /**
     * Rebuilt by setOptions for each question, so entry i is always the row of option i of the
     * current question.
     */
    private List<RelativeLayout> ll_question_items = new ArrayList<RelativeLayout>();
    /**
     * Parallel to ll_question_items; the option letter converted to a position selects the icon to
     * mark, so it must match the current question's options.
     */
    private List<View> question_icon = new ArrayList<View>();

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * messages are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 交卷结果
                case 2022:
                    // Message 2022 opens the result screen and passes on the flag given to
                    // resetData.
                    Intent intent = new Intent(getApplicationContext(),
                            PaperResultActivity.class);
                    intent.putExtra("ViewFlag", flag);
                    startActivity(intent);
                    break;
                // 跳转下一题
                case 2009:
                    // goNextQuestion has already advanced index before posting 2009, so this
                    // checks the new position before rendering it.
                    if (index >= questions.size()) {
                        PromptManager.showToast(getApplicationContext(), "后面没有了");
                    } else {
                        setOption();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_question_paper);
        // Only binds views here; nothing is shown until a caller supplies questions through
        // resetData.
        initView();

    }

    /**
     * Binds the views and routes six controls to onClick; the collect box gets no listener here.
     */
    @SuppressLint("WrongViewCast")
	private void initView() {
        CheckBox problem_next = (CheckBox) findViewById(R.id.problem_next);
        CheckBox problem_topic = (CheckBox) findViewById(R.id.problem_topic);
        cb_analysis = (CheckBox) findViewById(R.id.cb_analysis);// 解析
        cb_answer = (CheckBox) findViewById(R.id.cb_answer);//查看答案
        problem_collect = (CheckBox) findViewById(R.id.problem_collect);// 收藏

        ll_practice_analysis = (LinearLayout) findViewById(R.id.ll_practice_analysis);
        ll_practice_answer = (LinearLayout) findViewById(R.id.ll_practice_answer);
        ll_option_content = (LinearLayout) findViewById(R.id.ll_option_content);
        //将标题切换成当前项目的标题名称
        TextView title_name= (TextView) findViewById(R.id.title_name);
        title_name.setText(Api.titleName);

        practice_problem_content = (TextView) findViewById(R.id.practice_problem_content);
        tv_analysis = (TextView) findViewById(R.id.tv_analysis);
        tv_answer = (TextView) findViewById(R.id.tv_answer);
        tv_have_question = (TextView) findViewById(R.id.tv_have_question);
        tv_have_total_question = (TextView) findViewById(R.id.tv_have_total_question);
        bt_back = (Button) findViewById(R.id.bt_back);
        bt_submit_paper = (Button) findViewById(R.id.bt_submit_paper);

        problem_next.setOnClickListener(this);
        bt_submit_paper.setOnClickListener(this);
        problem_topic.setOnClickListener(this);
        cb_analysis.setOnClickListener(this);
        cb_answer.setOnClickListener(this);
        bt_back.setOnClickListener(this);
    }

    /**
     * 各个按钮的点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 解析
            case R.id.cb_analysis:
                // A CheckBox flips its own state before onClick runs, and setOption leaves it
                // checked, so the first tap unchecks it and opens the analysis panel; checked
                // means hidden.
                boolean checked = cb_analysis.isChecked();
                if (checked) {
                    cb_analysis
                            .setBackgroundResource(R.drawable.problems_correct_normal);
                    ll_practice_analysis.setVisibility(View.GONE);// 不可见
                } else {
                    cb_analysis
                            .setBackgroundResource(R.drawable.problems_correct_selected);
                    ll_practice_analysis.setVisibility(View.VISIBLE);// 可见
                }
                break;
            // 查看答案
            case R.id.cb_answer:
                // Same inverted sense as the analysis box: setOption leaves it checked, so an
                // unchecked state after a tap means reveal the answer.
                boolean result = cb_answer.isChecked();
                if (!result) {
                    showTrueAnswer();
                } else {
                    closeTrueAnswer();
                }
                break;
            // 返回
            case R.id.bt_back:
                finish();
                break;
            // 交卷
            case R.id.bt_submit_paper:
                // 当前已做完的题数目
                int confiamAnswerSum = Api.confirmQuestion.size();
                // 如果已做完的题目数和总题目数相同
                if (confiamAnswerSum == questions.size()) {
                    // The prompt compares the size of the recorded-answer map with the question
                    // count; with 10 questions and 7 recorded, the else branch reads
                    // "您有3道题未做，确认交卷？".
                    PromptManager.PromptDialog(BasePaperActivity.this,
                            "题已经做完，确认交卷？", "是", "否", handler,
                            1);
                } else {
                    PromptManager.PromptDialog(
                            BasePaperActivity.this,
                            "您有" + (questions.size() - confiamAnswerSum)
                                    + "道题未做，确认交卷？", "是", "否", handler,
                            1);
                }
                break;
            // 下一题
            case R.id.problem_next:
                NextQuestion();
                break;
            // 上一题
            case R.id.problem_topic:
                previousQuestion();
                break;
            default:
                break;
        }
    }

    /**
     * 设置题的选项，以及对互动数据的响应
     */
    private void setOption() {
        // Index 4 of 20 shows "5/20" and "第5题". Stem and analysis go through
        // AESUtils.DecryptDoNet, then Util.changeText, then HTML rendering, while the answer text
        // is shown as stored.
        final List<TeacherQuestion.Options> questionOptions = questions.get(index).getOptions();
        tv_have_total_question.setText((index + 1) + "/" + questions.size());
        tv_have_question.setText("第" + (index + 1) + "题");
        practice_problem_content.setText(Html.fromHtml(Util.changeText(AESUtils
                .DecryptDoNet(questions.get(index).getQuestionStem()))));
        tv_analysis.setText(Html.fromHtml(Util.changeText(AESUtils
                .DecryptDoNet(questions.get(index).getAnalysis()))));
        tv_answer.setText(questions.get(index).getAnswer());
        // Both panels start hidden and both boxes checked, which is the state the onClick toggles
        // expect for a freshly shown question.
        ll_practice_analysis.setVisibility(View.GONE);
        ll_practice_answer.setVisibility(View.GONE);

        cb_analysis.setChecked(true);
        cb_analysis.setBackgroundResource(R.drawable.problems_correct_normal);

        cb_answer.setChecked(true);
        cb_answer.setBackgroundResource(R.drawable.answ);

        // Set before setOptions because setConfirmOption clears it again for a question already
        // answered.
        isOnclik = true;

        setOptions(questionOptions);
    }

    @SuppressLint("InflateParams")
    private void setOptions(final List<TeacherQuestion.Options> questionOptions) {
        // Clearing both lists and the container keeps position i aligned with option i; stale
        // entries would let a letter position mark an icon from the previous question.
        ll_question_items.clear();
        question_icon.clear();
        ll_option_content.removeAllViews();
        for (int i = 0; i < questionOptions.size(); i++) {
            // Inflated without a parent and attached to ll_option_content at the end of each pass.
            final LinearLayout relativeLayout = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.question_options, null);
            final RelativeLayout ll_options = (RelativeLayout) relativeLayout
                    .findViewById(R.id.ll_options);
            ll_question_items.add(ll_options);
            final TextView tv_option_id = (TextView) relativeLayout
                    .findViewById(R.id.tv_option_id);
            final TextView tv_option_content = (TextView) relativeLayout
                    .findViewById(R.id.tv_option_content);
            final View view_option_icon = relativeLayout
                    .findViewById(R.id.view_option_icon);
            question_icon.add(view_option_icon);
            tv_option_content.setText(Html.fromHtml(Util
                    .changeText(AESUtils.DecryptDoNet(questionOptions.get(i).getValue()))));
            tv_option_id.setText(questionOptions.get(i).getKey());
            // A final copy of the loop counter, so each listener reports its own option's key.
            final int finalI = i;
            ll_options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAnswer(view_option_icon, questionOptions.get(finalI)
                            .getKey());
                }
            });

            // The current question's id is read again for every option and passed to
            // setConfirmOption.
            String ownerUid = questions.get(index).getId();
            setConfirmOption(ownerUid, view_option_icon, i);
            // 将当前视图加入到LinearLayout中
            ll_option_content.addView(relativeLayout);
        }
    }

    /**
     * 设置已选答案
     *
     * @param ownerUid         题目id
     * @param view_option_icon 选项图标
     * @param i                选项序号
     */
    private void setConfirmOption(String ownerUid, View view_option_icon,
                                  int i) {
        // Matches entries whose key equals ownerUid (compareTo returns 0 only for equal strings).
        // Only the first letter of the chosen and the right answer is used: subtracting 0x41 turns
        // 'A' into 0 and 'C' into 2. A correct choice marks only that option right; a wrong one
        // marks only the chosen option wrong. An empty stored string makes the [0] read throw.
        for (Map.Entry<String, ConfirmQuestion> questionAnswer : Api.confirmQuestion
                .entrySet()) {
            int isFlag = ownerUid.compareTo(questionAnswer.getKey());
            if (isFlag == 0) {
                char[] errorOption = questionAnswer.getValue()
                        .getErrorQuestion().toCharArray();
                char[] trueOption = questionAnswer.getValue().getTrueQuestion()
                        .toCharArray();
                int errorIndex = errorOption[0] - 0x41, trueIndex = trueOption[0] - 0x41;
                if (errorIndex == trueIndex && i == trueIndex) {
                    view_option_icon
                            .setBackgroundResource(R.drawable.problem_answer_right);
                    view_option_icon.setVisibility(View.VISIBLE);
                } else if (errorIndex != trueIndex && errorIndex == i) {
                    view_option_icon
                            .setBackgroundResource(R.drawable.problem_answer_wrong);
                    view_option_icon.setVisibility(View.VISIBLE);
                }
                // Any match locks the question, so a recorded answer cannot be changed by tapping
                // again.
                isOnclik = false;
            }
        }
    }

    // 用户点击选项进行答题,进行自动跳题
    private void showAnswer(View resulticon, String chooseAnswer) {
        // Clearing isOnclik first means a second tap before the next setOption is ignored. Nothing
        // happens at all while Api.isfling is true.
        if (!Api.isfling && isOnclik) {
            isOnclik = false;

            String answer = questions.get(index).getAnswer();

            // 记录选择的选项
            QuestionUtils.setConfirmAnswer(questions.get(index).getId(),
                    answer, chooseAnswer);

            // Exact string comparison, so "AB" against "A" counts as wrong.
            int isTrue = chooseAnswer.compareTo(answer);
            if (isTrue == 0) {
                resulticon.setBackgroundResource(R.drawable.problem_answer_right);
                resulticon.setVisibility(View.VISIBLE);
                // 更改难度
                QuestionUtils.setLevel(this);
                goNextQuestion(chooseAnswer, answer);
            } else {
                char[] ch = answer.toCharArray();
                // For answer "B" this is 1, so the second option's icon gets the right mark beside
                // the tapped option's wrong mark.
                int num = ch[0] - 0x41;
                question_icon.get(num).setBackgroundResource(
                        R.drawable.problem_answer_right);
                question_icon.get(num).setVisibility(View.VISIBLE);
                resulticon.setBackgroundResource(R.drawable.problem_answer_wrong);
                resulticon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the "TrueCheck" preference with false as default and records the answer a second time
     * before deciding whether to move on.
     */
    private void goNextQuestion(String chooseAnswer, String answer) {
        // 判断做对题目后，是否需要自动跳转到下一题
        Boolean autoNext = PerferencesUtil.getinstance(getApplicationContext())
                .getBoolean("TrueCheck", false);
        // 记录答题
        QuestionUtils.setConfirmAnswer(questions.get(index).getId(), answer,
                chooseAnswer);
        if (autoNext) {
            // 自动跳题
            if (index == questions.size() - 1) {
                PromptManager.showToast(getApplicationContext(), "后面没有了");
            } else {
                // index advances now, not when the delayed message arrives, so a next or previous
                // tap within that second starts from the new position.
                index++;
                // Case 2009 shows it one second later, so the right mark stays visible before the
                // next question replaces it.
                handler.sendEmptyMessageDelayed(2009, 1000);
            }
        }
    }

    // 取消查看答案
    private void closeTrueAnswer() {
        // Re-enables taps, then disables them again if the current question already has a recorded
        // answer. For a recorded wrong choice it hides the right mark that showTrueAnswer placed
        // on the correct option; with no recorded answer it hides every icon.
        isOnclik = true;

        cb_answer.setBackgroundResource(R.drawable.answ);
        if (Api.confirmQuestion.containsKey(questions.get(index).getId())) {
            String answer = questions.get(index).getAnswer();
            if (!Api.confirmQuestion.get(questions.get(index).getId())
                    .getErrorQuestion().contains(answer)) {
                char[] ch = answer.toCharArray();
                int num = ch[0] - 0x41;
                question_icon.get(num).setVisibility(View.GONE);
                isOnclik = false;
            } else {
                isOnclik = false;
            }
        } else {
            for (View temp : question_icon) {
                temp.setVisibility(View.GONE);
            }
        }
        ll_practice_answer.setVisibility(View.GONE);
    }

    // 用户点击按钮查看答案
    private void showTrueAnswer() {
        // Revealing the answer blocks grading until closeTrueAnswer runs; the correct option is
        // found from the answer's first letter as in showAnswer.
        isOnclik = false;
        cb_answer.setBackgroundResource(R.drawable.answ_press);

        String answer = questions.get(index).getAnswer();
        char[] ch = answer.toCharArray();
        int num = ch[0] - 0x41;
        question_icon.get(num).setBackgroundResource(
                R.drawable.problem_answer_right);
        question_icon.get(num).setVisibility(View.VISIBLE);
        ll_practice_answer.setVisibility(View.VISIBLE);
    }

    /**
     * 重置题库数据
     *
     * @param result   结果数据
     * @param flag     界面状态标记
     */
    public void resetData(List<TeacherQuestion> result, int flag) {
        // Flags 10 and 11 show the submit button, hide the collect box and restart at the first
        // question; any other flag keeps the static index, so a leftover index of 3 shows the
        // fourth question. result must be non-empty and cover that index, or setOption's get
        // throws.
        this.flag = flag;
        switch (flag) {
            case 10:
                bt_submit_paper.setVisibility(View.VISIBLE);
                problem_collect.setVisibility(View.GONE);
                index = 0;
                break;
            case 11:
                bt_submit_paper.setVisibility(View.VISIBLE);
                problem_collect.setVisibility(View.GONE);
                index = 0;
                break;
            default:
                break;
        }
        this.questions = result;
        setOption();
    }

    /**
     * 上一题
     */
    private void previousQuestion() {
        // Stops at the first question with a toast instead of moving below 0.
        if (index <= 0) {
            PromptManager.showToast(getApplicationContext(), "已经是第一道题");
        } else {
            index--;
            setOption();
        }
    }

    /**
     * 下一题
     */
    private void NextQuestion() {
        // The equality test assumes index is never past the last position; otherwise it advances
        // and setOption reads beyond the list.
        if (index == questions.size() - 1) {
            PromptManager.showToast(getApplicationContext(), "后面没有了");
        } else {
            index++;
            setOption();
        }

    }

    /**
     * 跳转上一题
     */
    @Override
    public void showpre() {
        // Both swipe-style hooks reuse the button navigation, so the same boundary toasts apply.
        previousQuestion();
    }

    /**
     * 跳转下一题
     */
    @Override
    public void shownext() {
        NextQuestion();
    }

    /**
     * 禁止选项再点击
     */
    @Override
    public void isOnclickFalse() {
        // Changes the rows' clickability only and leaves isOnclik untouched; because the list is
        // rebuilt per question, only the current rows are affected.
        for (RelativeLayout temp : ll_question_items) {
            temp.setClickable(false);
        }
    }

    /**
     * 允许选项点击
     */
    @Override
    public void isOnclickTrue() {
        for (RelativeLayout temp : ll_question_items) {
            temp.setClickable(true);
        }
    }

}
