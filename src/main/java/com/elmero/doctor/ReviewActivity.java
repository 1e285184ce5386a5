/*
 * Shows whether a checkpoint round passed or failed by scoring the answers held in the shared
 * Api.confirmQuestion map, and on a pass may store checkpoint progress through UserCheckpointDao.
 * onCreate must run initView before GetReview, because scoring writes straight into the prompt
 * text and image views. The activity registers itself with the shared ActivityManager; the restart
 * button calls reViewExit on that manager before starting StartConfirmActivity, while the back
 * button only finishes this screen.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.bean.ConfirmQuestion;
import com.elmero.doctor.bean.UserCheckpoint;
import com.elmero.doctor.dao.UserCheckpointDao;
import com.elmero.doctor.util.ActivityManager;
import com.elmero.doctor.util.BeanFactory;

import java.util.Map;

public class ReviewActivity extends Activity implements View.OnClickListener {
    private Button bt_review_back;
    private Button bt_confirm_button;
    private TextView tv_review_prompt;
    private ImageView iv_review_prompt;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_review);
        position = (Integer) this.getIntent().getExtras().get("position");
        initView();
        GetReview();
        ActivityManager.getInstance().addReviewActivity(ReviewActivity.this);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        bt_review_back = (Button) findViewById(R.id.bt_review_back);
        bt_confirm_button = (Button) findViewById(R.id.bt_confirm_button);
        bt_confirm_button.setOnClickListener(this);
        bt_review_back.setOnClickListener(this);
        tv_review_prompt = (TextView) findViewById(R.id.tv_review_prompt);
        iv_review_prompt = (ImageView) findViewById(R.id.iv_review_prompt);
    }

    /**
     * 根据答题结果判断闯关是否成功（正确率不低于70%）
     */
    private void GetReview() {
        int trueCount = 0;
        for (Map.Entry<String, ConfirmQuestion> entry : Api.confirmQuestion.entrySet()) {
            // An answer counts as correct when the first characters of the chosen and correct
            // answer strings match; subtracting 65 (the code of 'A') maps "A" to 0 and "B" to 1,
            // so "B" against "B" gives 1 == 1. An empty answer string has no element 0 and throws
            // ArrayIndexOutOfBoundsException here.
            char[] errorQuestion = entry.getValue().getErrorQuestion().toCharArray();
            char[] trueQuestion = entry.getValue().getTrueQuestion().toCharArray();
            int num = errorQuestion[0] - 65;
            int trueNum = trueQuestion[0] - 65;
            if (num == trueNum) {
                trueCount++;
            }
        }

        int size = Api.confirmQuestion.size();
        // Pass threshold is 70 percent: 7 of 10 gives 0.7 and passes, 6 of 10 gives 0.6 and fails.
        // With an empty map the division is 0.0 / 0, which is NaN, so the comparison is false and
        // the failure branch runs.
        if ((double) trueCount / size >= 0.7) {
            tv_review_prompt.setText("恭喜您，闯关成功!");
            iv_review_prompt.setBackgroundResource(R.drawable.success);
            // Progress is stored only when Api.isConfirmNoAndYes is false and Api.goodQuestion is
            // non-empty. With no stored record, one is inserted with checkpoint 2 and
            // isSynchronous 0; later passes call updateCheckPoint instead.
            if (!Api.isConfirmNoAndYes && Api.goodQuestion.size() > 0) {
                int count = BeanFactory.getInstance(UserCheckpointDao.class, getApplicationContext()).getCount();
                if (count == 0) {
                    UserCheckpoint bean = new UserCheckpoint();
                    bean.setIsSynchronous(0);
                    bean.setCheckpoint(2);
                    BeanFactory.getInstance(UserCheckpointDao.class, getApplicationContext()).insert(bean);
                } else {
                    BeanFactory.getInstance(UserCheckpointDao.class, getApplicationContext()).updateCheckPoint();
                }
            }
        } else {
            iv_review_prompt.setBackgroundResource(R.drawable.failure);
            tv_review_prompt.setText("很遗憾,闯关失败!");
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.bt_confirm_button:
                // 重新开始闯关
                ActivityManager.getInstance().reViewExit();
                intent = new Intent(getApplicationContext(), StartConfirmActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_review_back:
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same page name goes to onPageStart here and to onPageEnd in onPause, so the
        // analytics agent can pair the two calls.
        MobclickAgent.onPageStart("闯关评测");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("闯关评测");
        MobclickAgent.onPause(this);
    }
}
