/*
 * Shows the activity_buy_des layout with a back button that finishes this screen and returns to
 * the activity that opened it.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 完整版介绍：从购买页的 rl_buy_des 打开，说明完整版包含的功能。
 */
public class BuyDesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_des);
		Button bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
