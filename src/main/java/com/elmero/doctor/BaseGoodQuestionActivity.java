/*
 * Shows a single multiple-choice question: the decrypted stem, one tappable row per stored option,
 * and a hidden answer-and-analysis area. onCreate only binds views; the question stays null until
 * a caller runs initData with a list and an index, which loads the options from QuestionOptionDao
 * and builds the rows. The first option tapped is recorded, marked right or wrong, and, when it is
 * wrong, the correct row is marked too. Any tap then reveals the answer and analysis and enables
 * the next button, which opens PDFActivity with the question's extension, suit number and index.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmero.doctor.bean.Question;
import com.elmero.doctor.bean.QuestionOption;
import com.elmero.doctor.dao.QuestionOptionDao;
import com.elmero.doctor.util.AESUtils;
import com.elmero.doctor.util.BeanFactory;
import com.elmero.doctor.util.QuestionUtils;
import com.elmero.doctor.util.Util;

import java.util.ArrayList;
import java.util.List;

public class BaseGoodQuestionActivity extends Activity implements OnClickListener {

	/**
	 * Turns false on the first option tap, so only that first choice is recorded and marked; later
	 * taps just reveal the answer again.
	 */
	private boolean isOnclik = true;
	private LinearLayout ll_option_content;
	private TextView good_question_content;
	private LinearLayout ll_good_analysis;
	private LinearLayout ll_answer;
	private TextView tv_good_analysis;
	private TextView tv_answer;
	private Question question;
	/**
	 * Row and icon lists are filled in option order, so index 0 belongs to the first option
	 * returned by findAll.
	 */
	private List<RelativeLayout> ll_question_items = new ArrayList<RelativeLayout>();
	private List<View> question_icon = new ArrayList<View>();
	private Button bt_next;
	/**
	 * Index of the shown question in the list given to initData, forwarded to PDFActivity.
	 */
	private int position;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_question);
		initView();

	}

	/**
	 * Stem, analysis and option text are stored encrypted: each is decrypted with
	 * AESUtils.DecryptDoNet, passed through Util.changeText and rendered as HTML. The answer key
	 * is shown as plain text.
	 */
	private void setData() {
		QuestionOptionDao service = BeanFactory.getInstance(QuestionOptionDao.class,
				this.getApplicationContext());
		List<QuestionOption> questionOptions = service.findAll(question.getId());
		good_question_content.setText(Html.fromHtml(Util.changeText(AESUtils.DecryptDoNet(question.getQuestionStem())).trim()));
		tv_good_analysis
				.setText(Html.fromHtml(Util.changeText(AESUtils.DecryptDoNet(question.getAnalysis()))));
		tv_answer.setText(question.getAnswer());
		setOptions(questionOptions);
	}

	private void setOptions(final List<QuestionOption> options) {
		// Clearing both lists and the container keeps list indices matched to the rows on screen
		// when options are rebuilt.
		ll_question_items.clear();
		question_icon.clear();
		ll_option_content.removeAllViews();
		for (final QuestionOption questionOption : options) {
			LinearLayout relativeLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.question_options, null);
			RelativeLayout ll_options = (RelativeLayout) relativeLayout
					.findViewById(R.id.ll_options);
			ll_question_items.add(ll_options);
			TextView tv_option_id = (TextView) relativeLayout.findViewById(R.id.tv_option_id);
			TextView tv_option_content = (TextView) relativeLayout
					.findViewById(R.id.tv_option_content);
			final View view_option_icon = relativeLayout.findViewById(R.id.view_option_icon);
			question_icon.add(view_option_icon);
			tv_option_content.setText(Html.fromHtml( Util.changeText(AESUtils.DecryptDoNet(questionOption.getValue()))));
			tv_option_id.setText(questionOption.getKey());
			// Each listener holds its own row's icon and key, so a tap reports which option was
			// chosen.
			ll_options.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAnswer(view_option_icon, questionOption.getKey());
				}
			});
			ll_option_content.addView(relativeLayout);
		}
	}

	private void initView() {
		ll_option_content = (LinearLayout) findViewById(R.id.ll_option_content);
		good_question_content = (TextView) findViewById(R.id.good_question_content);
		ll_good_analysis = (LinearLayout) findViewById(R.id.ll_good_analysis);
		ll_answer = (LinearLayout) findViewById(R.id.ll_answer);
		tv_good_analysis = (TextView) findViewById(R.id.tv_good_analysis);
		tv_answer = (TextView) findViewById(R.id.tv_answer);
		Button bt_back = (Button) findViewById(R.id.bt_back);
		bt_next = (Button) findViewById(R.id.bt_next);
		
		// The next button starts grey and inert; showAnswer turns it white and clickable.
		bt_next.setTextColor(Color.GRAY);
		bt_next.setOnClickListener(this);
		bt_next.setClickable(false);

		bt_back.setOnClickListener(this);
	}

	/**
	 * Must run before any option tap or the next button, since those read question; position must
	 * be a valid index into questions.
	 */
	public void initData(List<Question> questions, int position) {
		this.position = position;
		question = questions.get(position);
		setData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_next:
			Intent intent = new Intent(getApplicationContext(), PDFActivity.class);
			intent.putExtra("extension", question.getExtension());
			intent.putExtra("suitnumber", question.getSuitNumber());
			intent.putExtra("position", position);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void showAnswer(View resulticon, String option) {
		if (isOnclik) {
			isOnclik = false;
			String answer = question.getAnswer();
			// The choice is recorded before it is compared, so wrong answers are saved as well.
			QuestionUtils.setConfirmAnswer(question.getId(), answer, option);
			// compareTo returns 0 only for an exact string match, so option "A" against answer
			// "AB" counts as wrong.
			int isTrue = option.compareTo(answer);
			if (isTrue == 0) {
				resulticon.setBackgroundResource(R.drawable.problem_answer_right);
				resulticon.setVisibility(View.VISIBLE);
				// QuestionUtils.setLevel is called only for a correct first choice.
				QuestionUtils.setLevel(this);
			} else {
				// mark the correct option: answer letter 'A' maps to index 0
				char[] ch = answer.toCharArray();
				int num = ch[0];
				num = num - 65;
				// Example: answer "C" gives 67 - 65 = 2, the third icon. The answer's first letter
				// must fall within the option count, or get throws.
				question_icon.get(num).setBackgroundResource(R.drawable.problem_answer_right);
				question_icon.get(num).setVisibility(View.VISIBLE);
				resulticon.setBackgroundResource(R.drawable.problem_answer_wrong);
				resulticon.setVisibility(View.VISIBLE);
			}
		}
		// These steps run on every tap, including taps after the first choice was scored.
		ll_answer.setVisibility(View.VISIBLE);
		ll_good_analysis.setVisibility(View.VISIBLE);
		bt_next.setTextColor(Color.WHITE);
		bt_next.setClickable(true);
	}
}
