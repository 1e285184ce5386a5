/*
 * Opens the checkpoint's child questions through the shared practice setup and registers itself
 * with ActivityManager as a review screen.
 */
package com.elmero.doctor;

import android.os.Bundle;

import com.elmero.doctor.api.Api;
import com.elmero.doctor.util.ActivityManager;

/**
 * 闯关子题: the child questions of a checkpoint (Api.goodChildQuestions), answered one by one in
 * mode 5. PDFActivity starts it with the Integer extra "position", which is handed on to
 * ReviewActivity after the last question.
 */
public class GoodChildQuestionActivity extends BasePracticeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unboxing throws if the extra is missing, so the caller must always put an Integer under
		// "position".
		int position = (Integer) getIntent().getExtras().get("position");
		resetData(Api.goodChildQuestions, 5, null, position);
		ActivityManager.getInstance().addReviewActivity(this);
	}
}
