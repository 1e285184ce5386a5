/*
 * Shows one multiple-choice question at a time from a list passed to resetData. The user can step
 * forward and back, answer, reveal the answer and analysis, favorite or delete the question, and
 * submit a paper. A mode flag chosen by the caller decides which buttons are visible, whether the
 * position is restored from and saved to preferences under the key flag+titleName, and which
 * shared Api list the favorite and delete lookups read. setOption redraws the question at the
 * static index and decrypts its stem, analysis and options, while setOptions builds one row per
 * option whose taps go to showAnswer. Deletions and delayed advances come back through the
 * Handler, which updates the list and redraws.
 */
package com.elmero.doctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmero.doctor.api.Api;
import com.elmero.doctor.asynctask.DeleteDataTask;
import com.elmero.doctor.bean.ConfirmQuestion;
import com.elmero.doctor.bean.FavoriteQuestion;
import com.elmero.doctor.bean.Question;
import com.elmero.doctor.bean.QuestionOption;
import com.elmero.doctor.dao.FavoriteQuestionDao;
import com.elmero.doctor.dao.QuestionDao;
import com.elmero.doctor.dao.QuestionOptionDao;
import com.elmero.doctor.dao.WrongQuestionDao;
import com.elmero.doctor.util.AESUtils;
import com.elmero.doctor.util.BeanFactory;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.QuestionHandlerUtil;
import com.elmero.doctor.util.QuestionUtils;
import com.elmero.doctor.util.Util;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BasePracticeActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_analysis, tv_answer, tv_have_question;
	private CheckBox cb_analysis, cb_answer, problem_collect;
	private LinearLayout ll_practice_analysis, ll_practice_answer, ll_option_content;
	private ImageView iv_my_delete;
	/**
	 * Static, so one value is shared by every instance of this class. resetData sets it, the
	 * navigation methods move it, and setOption reads it to pick the question.
	 */
	private static int index;// 当前第几题
	private TextView practice_problem_content, tv_have_total_question, title_name;
	private Button bt_back, bt_submit_paper;
	private String favoriteId;
	/**
	 * Lets the current question be answered once. setOption and closeTrueAnswer set it to true;
	 * showAnswer and setConfirmOption clear it.
	 */
	private boolean isOnclik = true;
	private List<Question> questions;
	/**
	 * Mode passed to resetData. It is also the first part of the preference key for the saved
	 * position.
	 */
	private int flag;
	/**
	 * Joined to flag to form the preference key, so flag 0 with title "X" saves under "0X".
	 */
	private String titleName = null;
	/**
	 * Filled by setOptions in option order, so entry i belongs to option i. showAnswer and
	 * showTrueAnswer index question_icon by the answer letter.
	 */
	private List<RelativeLayout> ll_question_items = new ArrayList<RelativeLayout>();
	private List<View> question_icon = new ArrayList<View>();
	/**
	 * Passed on to ReviewActivity when a flag-5 run reaches its last question.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only inflates and binds views here. questions stays null until resetData runs, so
		// setOption depends on that call.
		setContentView(R.layout.include_question_paper);
		initView();
	}

	private void initView() {
		CheckBox problem_next = (CheckBox) findViewById(R.id.problem_next);
		CheckBox problem_topic = (CheckBox) findViewById(R.id.problem_topic);
		cb_analysis = (CheckBox) findViewById(R.id.cb_analysis);
		cb_answer = (CheckBox) findViewById(R.id.cb_answer);
		problem_collect = (CheckBox) findViewById(R.id.problem_collect);
		ll_practice_analysis = (LinearLayout) findViewById(R.id.ll_practice_analysis);
		ll_practice_answer = (LinearLayout) findViewById(R.id.ll_practice_answer);
		ll_option_content = (LinearLayout) findViewById(R.id.ll_option_content);
		practice_problem_content = (TextView) findViewById(R.id.practice_problem_content);
		tv_analysis = (TextView) findViewById(R.id.tv_analysis);
		tv_answer = (TextView) findViewById(R.id.tv_answer);
		title_name = (TextView) findViewById(R.id.title_name);
		tv_have_question = (TextView) findViewById(R.id.tv_have_question);
		tv_have_total_question = (TextView) findViewById(R.id.tv_have_total_question);
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_submit_paper = (Button) findViewById(R.id.bt_submit_paper);
		iv_my_delete = (ImageView) findViewById(R.id.iv_my_delete);
		problem_next.setOnClickListener(this);
		bt_submit_paper.setOnClickListener(this);
		problem_topic.setOnClickListener(this);
		cb_analysis.setOnClickListener(this);
		cb_answer.setOnClickListener(this);
		problem_collect.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		iv_my_delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.problem_next:
			NextQuestion();
			break;
		case R.id.problem_topic:
			previousQuestion();
			break;
		case R.id.cb_analysis:
			// A CheckBox toggles before onClick runs. setOption leaves this box checked with the
			// panel hidden, so the first click arrives unchecked and shows the analysis.
			if (cb_analysis.isChecked()) {
				cb_analysis.setBackgroundResource(R.drawable.problems_correct_normal);
				ll_practice_analysis.setVisibility(View.GONE);
			} else {
				cb_analysis.setBackgroundResource(R.drawable.problems_correct_selected);
				ll_practice_analysis.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.cb_answer:
			// Uses the same inversion as the analysis box: setOption leaves it checked, so the
			// first click reveals the answer.
			if (cb_answer.isChecked()) {
				closeTrueAnswer();
			} else {
				showTrueAnswer();
			}
			break;
		case R.id.bt_back:
			finish();
			break;
		case R.id.iv_my_delete:// 删除按钮
			switch (flag) {
			case 1:// 错题
				// Skips the lookup when index is one past the end. The row id comes from
				// Api.wrongQuestions at the same index, so that list has to line up with
				// questions. The row is deleted on DeleteDataTask, and QuestionHandlerUtil reports
				// to handler, whose 2001 branch removes the question locally.
				if (index != questions.size()) {
					WrongQuestionDao wrongQuestionDao = BeanFactory.getInstance(
							WrongQuestionDao.class, this);
					String wrongId = wrongQuestionDao
							.findWronQuestionId(Api.wrongQuestions.get(index).getId());
					new DeleteDataTask(this, 1).execute(wrongId);
					QuestionHandlerUtil.deleteQuestion(index, handler,
							getApplicationContext(), 1);
				}
				break;
			case 2:// 收藏
				// Mirrors the wrong-question case using Api.questionFavorites; handler's 2004
				// branch removes the question.
				if (index != questions.size()) {
					FavoriteQuestionDao favoriteQuestionDao = BeanFactory
							.getInstance(FavoriteQuestionDao.class, this);
					String favoriteId = favoriteQuestionDao
							.findFavoriteQuestionId(Api.questionFavorites.get(index).getId());
					new DeleteDataTask(this, 2).execute(favoriteId);
					QuestionHandlerUtil.deleteQuestion(index, handler,
							getApplicationContext(), 2);
				}
				break;
			default:
				break;
			}
			break;
		case R.id.problem_collect:
			// The checked state is inverted: setOption leaves the box checked when the question is
			// not a favorite. A click that ends checked therefore means it was a favorite and is
			// being removed.
			if (problem_collect.isChecked()) {
				problem_collect.setBackgroundResource(R.drawable.problems_collect_normal);
				cancelCollect();
			} else {
				problem_collect.setBackgroundResource(R.drawable.problems_collect_selected);
				setCollect();
			}
			break;
		case R.id.bt_submit_paper:
			// Counts recorded answers. When the count is short, the unanswered number shown is
			// Api.paperQuestions size minus that count, so 20 paper questions with 15 answered
			// shows 5.
			int size = Api.confirmQuestion.size();
			if (size == questions.size()) {
				PromptManager.PromptDialog(BasePracticeActivity.this, "题已经做完，确认交卷？",
						"是", "否", handler, 1);
			} else {
				PromptManager.PromptDialog(BasePracticeActivity.this,
						"您有" + (Api.paperQuestions.size() - size)
								+ "道题未做，确认交卷？",
						"是", "否", handler, 1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 上一题
	 */
	private void previousQuestion() {
		// Saving after the step back lets modes 0, 3 and 4, which restore from preferences in
		// resetData, resume at this question.
		if (index <= 0) {
			PromptManager.showToast(getApplicationContext(), "已经是第一道题");
		} else {
			index--;
			PerferencesUtil.getinstance(getApplicationContext()).saveInt(flag + titleName,
					index);
			setOption();
		}
	}

	/**
	 * 下一题
	 */
	private void NextQuestion() {
		// Flags 6 to 9 step forward freely and stop at the last question with a toast, without
		// saving the position.
		if (flag == 8 || flag == 9 || flag == 6 || flag == 7) {
			if (index == questions.size() - 1) {
				PromptManager.showToast(getApplicationContext(), "后面没有了");
			} else {
				index++;
				setOption();
			}
		} else if (flag == 5) {// 精选
			// In flag 5, when index equals the number of recorded answers minus one, this shows a
			// toast and re-enables the option rows instead of moving. At the last question it
			// opens ReviewActivity.
			if (index == Api.confirmQuestion.size() - 1) {
				PromptManager.showToast(getApplicationContext(), "本题未答");
				isOnclickTrue();
			} else {
				if (index == questions.size() - 1) {
					Intent intent = new Intent(getApplicationContext(), ReviewActivity.class);
					intent.putExtra("position", position);
					startActivity(intent);
				} else {
					index++;
					setOption();
				}
			}
		} else if (flag == 0 && index <= 48) {
			goNextQuestion();
		} else if (Util.isPay(this, handler)) {
			goNextQuestion();
		}
	}

	private void goNextQuestion() {
		// At the last question this asks whether to restart; otherwise it advances and saves the
		// position.
		if (index == questions.size() - 1) {// 后面没有下一道题时
			promptNoQuestion();
		} else {
			index++;
			PerferencesUtil.getinstance(getApplicationContext()).saveInt(flag + titleName,
					index);
			setOption();
		}
	}

	/**
	 * 取消收藏
	 */
	private void cancelCollect() {
		try {
			// Picks the Api list that matches flag to find the favorite row id. Flags 3 and 6 to 9
			// all read Api.paperQuestions.
			if (flag == 2) {
				favoriteId = BeanFactory
						.getInstance(FavoriteQuestionDao.class, this)
						.findFavoriteQuestionId(Api.questionFavorites.get(index).getId());
			} else if (flag == 0) {
				favoriteId = BeanFactory
						.getInstance(FavoriteQuestionDao.class, this)
						.findFavoriteQuestionId(Api.questions.get(index).getId());
			} else if (flag == 3) {
				favoriteId = BeanFactory
						.getInstance(FavoriteQuestionDao.class, this)
						.findFavoriteQuestionId(Api.paperQuestions.get(index).getId());
			} else if (flag == 1) {
				favoriteId = BeanFactory
						.getInstance(FavoriteQuestionDao.class, this)
						.findFavoriteQuestionId(Api.wrongQuestions.get(index).getId());
			}else if (flag == 6) {
				favoriteId = BeanFactory
						.getInstance(FavoriteQuestionDao.class, this)
						.findFavoriteQuestionId(Api.paperQuestions.get(index).getId());
			}else if (flag == 7) {
				favoriteId = BeanFactory
						.getInstance(FavoriteQuestionDao.class, this)
						.findFavoriteQuestionId(Api.paperQuestions.get(index).getId());
			}else if (flag == 8) {
				favoriteId = BeanFactory
						.getInstance(FavoriteQuestionDao.class, this)
						.findFavoriteQuestionId(Api.paperQuestions.get(index).getId());
			}else if (flag == 9) {
				favoriteId = BeanFactory
						.getInstance(FavoriteQuestionDao.class, this)
						.findFavoriteQuestionId(Api.paperQuestions.get(index).getId());
			}
			// The row found by the lookup is deleted on DeleteDataTask only when an id was found.
			if (!TextUtils.isEmpty(favoriteId)) {
				new DeleteDataTask(BasePracticeActivity.this, 2).execute(favoriteId);
			}
		} catch (Exception e) {
		}
		// Independently of the task, deletes directly by question id and reports the outcome from
		// the returned count.
		String id = questions.get(index).getId();
		FavoriteQuestionDao favoriteQuestionDao = BeanFactory.getInstance(FavoriteQuestionDao.class,
				getApplicationContext());
		// This holds the number of rows deleted; anything above zero counts as success.
		int deleted = favoriteQuestionDao.delete(id);
		if (deleted > 0) {
			PromptManager.showToast(getApplicationContext(), "取消收藏成功");
		} else {
			PromptManager.showToast(getApplicationContext(), "取消收藏失败");
		}
	}

	/**
	 * 收藏题目
	 */
	private void setCollect() {
		String id = questions.get(index).getId();
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateNow = format.format(date);
		// Builds the row id from a random UUID with the dashes removed. The row is stored with
		// sync flag 0 and a "yyyy-MM-dd HH:mm:ss" timestamp.
		String uuidId = UUID.randomUUID().toString().replace("-", "");
		FavoriteQuestion favoriteQuestion = new FavoriteQuestion();
		favoriteQuestion.setId(uuidId);
		favoriteQuestion.setQuestionId(id);
		favoriteQuestion.setIsSynchronous(0);
		favoriteQuestion.setDate(dateNow);
		// This local flag hides the mode field and only holds the insert result.
		boolean flag = BeanFactory.getInstance(FavoriteQuestionDao.class,
				getApplicationContext()).insert(favoriteQuestion);
		if (flag) {
			PromptManager.showToast(getApplicationContext(), "收藏成功");
		} else {
			PromptManager.showToast(getApplicationContext(), "收藏失败");
		}
	}

	/**
	 * Created on the thread that builds the activity, so messages run there and can touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2001:// 删除成功
				PromptManager.showToast(getApplicationContext(), "删除成功");
				// Drops the current question after a wrong-question delete. If the last item was
				// removed, index steps back. For example, deleting index 2 of 3 leaves 2 questions
				// and index 1.
				questions.remove(index);
				if (questions.size() == 0) {
					PromptManager.showToast(getApplicationContext(), "您已经没有错题了");
					finish();
				} else {
					if (index == questions.size()) {
						index = index -1;
						setOption();
					} else {
						setOption();
					}
				}
				break;
			case 2002:// 删除失败
				PromptManager.showToast(getApplicationContext(), "删除失败");
				break;
			case 2004:// 删除成功
				PromptManager.showToast(getApplicationContext(), "删除成功");
				// Applies the same removal and index step to a deleted favorite.
				questions.remove(index);
				if (questions.size() == 0) {
					PromptManager.showToast(getApplicationContext(), "您已经没有收藏的题了");
					finish();
				} else {
					if (index == questions.size()) {
						index = index -1;
						setOption();
					} else {
						setOption();
					}
				}
				break;
			case 2009:
				// Posted with a delay by goNextQuestion after index has already been moved. The
				// bound check falls back to the restart prompt.
				if (index >= questions.size()) {
					promptNoQuestion();
				} else {
					setOption();
				}
				break;
			case 2055:
				PromptManager.showToast(getApplicationContext(),
						R.string.practice_start_load_fail);
				// Sent by resetData when it receives no questions, which closes the screen.
				finish();
				break;
			case 2022:
				Intent intent = new Intent(getApplicationContext(),
						PaperResultActivity.class);
				// Passes the mode to the result screen as ViewFlag.
				intent.putExtra("ViewFlag", flag);
				startActivity(intent);
				break;
			case 2035:// 购买
				Intent PayIntent = new Intent(BasePracticeActivity.this,
						PayActivity.class);
				startActivity(PayIntent);
				break;
			case 2036:// 登录
				Intent LoginIntent = new Intent(BasePracticeActivity.this,
						LoginActivity.class);
				startActivity(LoginIntent);
				break;
			}
		}
	};

	public void resetData(List<Question> result, final int flag,
			final String titleName, int position) {
		// A null or empty list sends 2055 and the screen closes. Otherwise mode, title and
		// position are stored before setOption reads them.
		if (result != null && result.size() > 0) {
			this.position = position;
			this.flag = flag;
			this.titleName = titleName;
			switch (flag) {
			case 2:// 收藏
				iv_my_delete.setVisibility(View.VISIBLE);
				index = 0;
				break;
			case 1:// 错题
				iv_my_delete.setVisibility(View.VISIBLE);
				index = 0;
				break;
			case 0:
				iv_my_delete.setVisibility(View.GONE);
				// Modes 0, 3 and 4 resume from the saved index; the others start at 0.
				index = PerferencesUtil.getinstance(getApplicationContext())
						.getInt(flag + titleName, 0);
				break;
			case 3:
				iv_my_delete.setVisibility(View.GONE);
				index = PerferencesUtil.getinstance(getApplicationContext())
						.getInt(flag + titleName, 0);
				break;
			case 4:
				iv_my_delete.setVisibility(View.GONE);
				index = PerferencesUtil.getinstance(getApplicationContext())
						.getInt(flag + titleName, 0);
				break;
			case 5:// 精选经典
				bt_back.setText("上一步");
				cb_analysis.setVisibility(View.GONE);
				problem_collect.setVisibility(View.GONE);
				cb_answer.setVisibility(View.GONE);
				index = 0;
				break;
			case 6:
				bt_submit_paper.setVisibility(View.VISIBLE);
				iv_my_delete.setVisibility(View.GONE);
				cb_answer.setVisibility(View.GONE);
				cb_analysis.setVisibility(View.GONE);
				index = 0;
				break;
			case 7:
				bt_submit_paper.setVisibility(View.VISIBLE);
				iv_my_delete.setVisibility(View.GONE);
				index = 0;
				break;
			case 8:
				bt_submit_paper.setVisibility(View.VISIBLE);
				index = 0;
				break;
			case 9:
				bt_submit_paper.setVisibility(View.VISIBLE);
				cb_analysis.setVisibility(View.GONE);
				cb_answer.setVisibility(View.GONE);
				index = 0;
				break;
			default:
				iv_my_delete.setVisibility(View.VISIBLE);
				index = 0;
				break;
			}
			// Assigned after index is set so that setOption sees both together.
			questions = result;
			setOption();
		} else {
			handler.sendEmptyMessage(2055);
		}
	}

	/**
	 * 设置选项
	 */
	private void setOption() {
		try {
			QuestionOptionDao questionDao = BeanFactory.getInstance(
					QuestionOptionDao.class, getApplicationContext());
			// Loads the options by the current question id.
			final List<QuestionOption> questionOptions = questionDao.findAll(questions
					.get(index).getId());
			int QuestionCount = BeanFactory.getInstance(QuestionDao.class,
					getApplicationContext()).getQuestionCount();
			// For flag 0 the denominator is the DAO's total question count. Index 4 of a 30-item
			// list with 500 stored questions shows "5/500"; other flags show "5/30".
			tv_have_total_question.setText((index + 1)
					+ "/"
					+ (flag != 0 ? questions.size() : QuestionCount)
					+ "");
			tv_have_question.setText("第" + (index + 1) + "题");
			// Decrypts the stem with AESUtils.DecryptDoNet and passes it through Util.changeText.
			// It is then parsed as HTML, and toString keeps only the plain text.
			practice_problem_content.setText(Html.fromHtml(Util.changeText(AESUtils.DecryptDoNet(questions
					.get(index).getQuestionStem()))).toString());
			String analysisText = Util.changeText(AESUtils.DecryptDoNet(questions.get(index).getAnalysis()));
			tv_analysis.setText(Html.fromHtml(analysisText));
			tv_answer.setText(questions.get(index).getAnswer());
			ll_practice_analysis.setVisibility(View.GONE);
			ll_practice_answer.setVisibility(View.GONE);
			// Flag 5 builds the title from GoodQuestionActivity.noConfirm and the checkpoint of
			// Api.goodChildQuestions at the same index.
			if (flag == 5) {
				title_name.setText("第" + GoodQuestionActivity.noConfirm + "-"
						+ Api.goodChildQuestions.get(index).getCheckpoint() + "关");
			}
			// Resets both toggles to checked so that the next click on each one reveals its panel.
			cb_analysis.setChecked(true);
			cb_analysis.setBackgroundResource(R.drawable.problems_correct_normal);
			cb_answer.setChecked(true);
			cb_answer.setBackgroundResource(R.drawable.answ);
			FavoriteQuestion favoriteQuestion = BeanFactory.getInstance(
					FavoriteQuestionDao.class, getApplicationContext()).getById(
					questions.get(index).getId());
			// Checked means not a favorite, which matches the inverted handling in onClick.
			if (favoriteQuestion == null) {
				problem_collect.setChecked(true);
				problem_collect.setBackgroundResource(R.drawable.problems_collect_normal);
			} else {
				problem_collect.setChecked(false);
				problem_collect.setBackgroundResource(R.drawable.problems_collect_selected);
			}
			// Re-arms answering before the options are built; setConfirmOption may clear it again
			// for a question that already has an answer.
			isOnclik = true;
			setOptions(questionOptions);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 初始化选项
	 * 
	 * @param questionOptions
	 * @throws Exception
	 */
	private void setOptions(final List<QuestionOption> questionOptions) throws Exception {
		// Clears old rows so that row positions restart at 0 for the new question.
		ll_question_items.clear();
		question_icon.clear();
		ll_option_content.removeAllViews();
		for (int i = 0; i < questionOptions.size(); i++) {
			LinearLayout relativeLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.question_options, null);
			RelativeLayout ll_options = (RelativeLayout) relativeLayout
					.findViewById(R.id.ll_options);
			ll_question_items.add(ll_options);
			TextView tv_option_id = (TextView) relativeLayout.findViewById(R.id.tv_option_id);
			final TextView tv_option_content = (TextView) relativeLayout
					.findViewById(R.id.tv_option_content);
			final View view_option_icon = relativeLayout
					.findViewById(R.id.view_option_icon);
			question_icon.add(view_option_icon);

			tv_option_content.setText(Html.fromHtml(Util.changeText(AESUtils.DecryptDoNet(questionOptions.get(i)
					.getValue()))));
			tv_option_id.setText(questionOptions.get(i).getKey());// 选项ABCDE

			// Copied into a final local so the listener can read this row's option key.
			final int finalI = i;
			ll_options.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showAnswer(view_option_icon, questionOptions.get(finalI).getKey());
				}
			});

			ll_option_content.addView(relativeLayout);
			// Marks any answer already recorded for this question on this row.
			setConfirmOption(questions.get(index).getId(), view_option_icon, i);
		}
	}

	/**
	 * 初始化已答选项
	 * 
	 * @param id
	 * @param view
	 * @param i
	 */
	private void setConfirmOption(String id, View view, int i) throws Exception {
		// Only modes 5 to 9 record answers in Api.confirmQuestion, so only they show earlier
		// choices.
		if (flag == 5 || flag == 6 || flag == 7 || flag == 8 || flag == 9) {
			for (Map.Entry<String, ConfirmQuestion> item : Api.confirmQuestion.entrySet()) {
				// compareTo returns 0 only when the question id equals the key.
				int compare = id.compareTo(item.getKey());
				if (compare == 0) {
					char[] ch_error = item.getValue().getErrorQuestion().toCharArray();
					char[] ch_true = item.getValue().getTrueQuestion().toCharArray();
					// Subtracting 65 turns a letter into a row position ('A' becomes 0). With
					// getErrorQuestion "C" and getTrueQuestion "A", x is 2 and y is 0, so row 2
					// gets the wrong icon.
					int x = ch_error[0] - 65;
					int y = ch_true[0] - 65;

					if ((x == y) && i == y) {// 如果是正确答案
						view.setBackgroundResource(R.drawable.problem_answer_right);
						view.setVisibility(View.VISIBLE);
					} else if ((x != y) && x == i) {
						view.setBackgroundResource(R.drawable.problem_answer_wrong);
						view.setVisibility(View.VISIBLE);
					}
					// Both branches block re-answering a question that already has a recorded
					// answer.
					if(flag == 7 || flag == 8){
						isOnclik = false;
					}else{
						isOnclik = false;
					}
				}
			}
		}
	}

	/**
	 * 答案解析显示
	 */
	private void showAnswer(View resulticon, String chooseAnswer) {
		// Taps are ignored while Api.isfling is true, and only the first tap counts until isOnclik
		// is set again.
		if (Api.isfling == false) {
			isShowAnswerAndAnalysis();
			if (isOnclik) {
				isOnclik = false;
				String answer = questions.get(index).getAnswer();
				// 保存回答
				if (flag == 5 || flag == 6 || flag == 7 || flag == 8 || flag == 9) {
					QuestionUtils.setConfirmAnswer(questions.get(index).getId(), answer,
							chooseAnswer);
				}
				// 保存错题，答题历史
				int compare = chooseAnswer.compareTo(answer);
				// compareTo returns 0 when the chosen key equals the stored answer string.
				if (compare == 0) {// 正确
					if (flag != 5) {
						QuestionUtils.insertUserHistoryTable(1, questions.get(index),
								getApplicationContext());
					}
					resulticon.setBackgroundResource(R.drawable.problem_answer_right);
					resulticon.setVisibility(View.VISIBLE);
					QuestionUtils.setLevel(BasePracticeActivity.this);
					// Calls QuestionUtils.isClearFalse except in flags 1, 4 and 5.
					if (flag != 4 && flag != 5 && flag != 1) {
						QuestionUtils.isClearFalse(questions.get(index),
								getApplicationContext());
					}
					// Auto-advance uses the same Util.isPay rule as NextQuestion, except that flag
					// 5 always advances.
					if(flag == 0 && index <= 48){
						goNextQuestion(chooseAnswer, answer);
					}else if(flag == 5){
						goNextQuestion(chooseAnswer, answer);
					}else if (Util.isPay(this, handler)) {
						goNextQuestion(chooseAnswer, answer);
					}
				} else {
					// Marks the correct row from the answer's first letter ("B" gives row 1) and
					// the chosen row as wrong. Outside flag 5 the question is also saved as wrong
					// and to history.
					char[] ch = answer.toCharArray();
					int x = ch[0] - 65;
					question_icon.get(x).setBackgroundResource(R.drawable.problem_answer_right);
					question_icon.get(x).setVisibility(View.VISIBLE);
					resulticon.setBackgroundResource(R.drawable.problem_answer_wrong);
					resulticon.setVisibility(View.VISIBLE);
					if (flag != 5) {
						QuestionUtils.insertWrongQuestion(questions.get(index),
								getApplicationContext());
						QuestionUtils.insertUserHistoryTable(0, questions.get(index),
								getApplicationContext());
					}
				}
			}
		}
	}

	/**
	 * 答案解析是否显示
	 */
	private void isShowAnswerAndAnalysis() {
		// Only flag 5 opens the answer and analysis panels on its own after a tap.
		if (flag == 5) {
			ll_practice_analysis.setVisibility(View.VISIBLE);
			ll_practice_answer.setVisibility(View.VISIBLE);
		}
	}

	private void goNextQuestion(String chooseAnswer, String answer) {
		// Records the answer, then advances only when QuestionUtils.isGoNextQuestion allows it.
		QuestionUtils.setConfirmAnswer(questions.get(index).getId(), answer, chooseAnswer);
		if (QuestionUtils.isGoNextQuestion(getApplicationContext())) {
			if (index == questions.size() - 1) {// 后面没有下一道题时
				// At the end, modes 5 to 9 show a toast instead of offering a restart.
				if (flag == 5 || flag == 6 || flag == 7 || flag == 8 || flag == 9) {
					PromptManager.showToast(getApplicationContext(), "后面没有了");
				} else {
					promptNoQuestion();
				}
			} else {
				index++;
				PerferencesUtil.getinstance(getApplicationContext()).saveInt(
						flag + titleName, index);
				// Delays the redraw by 500 ms so the result icon stays visible before 2009
				// redraws.
				handler.sendEmptyMessageDelayed(2009, 500);
			}
		}
	}

	/**
	 * 关闭正确答案
	 */
	private void closeTrueAnswer() {
		cb_answer.setBackgroundResource(R.drawable.answ);
		// Hides every result icon, including ones shown by answering, and re-arms isOnclik so the
		// question can be answered again.
		for(View view:question_icon){
			view.setVisibility(View.GONE);
		}
		ll_practice_answer.setVisibility(View.GONE);
		isOnclik = true;
	}

	/**
	 * 显示正确答案
	 */
	private void showTrueAnswer() {
		cb_answer.setBackgroundResource(R.drawable.answ_press);
		String answer = questions.get(index).getAnswer();
		char[] ch = answer.toCharArray();
		// Maps the answer's first letter to a row, so "D" marks row 3.
		int x = ch[0] - 65;
		question_icon.get(x).setBackgroundResource(R.drawable.problem_answer_right);
		question_icon.get(x).setVisibility(View.VISIBLE);
		ll_practice_answer.setVisibility(View.VISIBLE);
	}

	public void promptNoQuestion() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed by tapping outside. "否" only closes it; "是" restarts at
		// 0, saves and redraws.
		builder.setTitle("提示").setMessage("后面没有了，是否重新开始答题？").setCancelable(false)
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				}).setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						index = 0;
						PerferencesUtil.getinstance(getApplicationContext()).saveInt(
								flag + titleName, index);
						setOption();
					}
				});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

	@Override
	public void showpre() {
		// Swipe hooks from BaseActivity that reuse the same navigation as the buttons.
		previousQuestion();
	}

	@Override
	public void shownext() {
		NextQuestion();
	}

	@Override
	public void isOnclickFalse() {
		// Toggles the option rows built by setOptions. isOnclickTrue is also called from
		// NextQuestion in flag 5.
		for(RelativeLayout layout:ll_question_items){
			layout.setClickable(false);
		}
	}

	@Override
	public void isOnclickTrue() {
		for(RelativeLayout layout:ll_question_items){
			layout.setClickable(true);
		}
	}
}
