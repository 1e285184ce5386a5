/*
 * Settings screen with two on/off switches stored as booleans under "ErrorCheck" and "TrueCheck",
 * plus rows that open the about and feedback screens. initView routes every click to onClick and
 * then draws both switches from the saved preferences. Each tap reads the saved value again, flips
 * it and redraws the button, so the preferences, not the fields, decide what a switch shows.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.elmero.doctor.util.PerferencesUtil;

public class SetActivity extends Activity implements View.OnClickListener {
    private Button my_clear_error_bt, my_true_one_bt;
    /**
     * Set only by setSelectButton at startup; onClick reads the preferences directly, so these
     * fields can differ from the saved values after a tap.
     */
    private Boolean ErrorCheck, TrueCheck;
    private RelativeLayout rl_set_feedback;
    private RelativeLayout rl_set_about;
    private Button bt_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_set);
        initView();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        rl_set_feedback = (RelativeLayout) this.findViewById(R.id.rl_set_feedback);
        rl_set_about = (RelativeLayout) this.findViewById(R.id.rl_set_about);
        bt_back = (Button) this.findViewById(R.id.bt_back);
        my_clear_error_bt = (Button) this.findViewById(R.id.my_clear_error_bt);
        my_true_one_bt = (Button) this.findViewById(R.id.my_true_one_bt);
        bt_back.setOnClickListener(this);
        rl_set_feedback.setOnClickListener(this);
        rl_set_about.setOnClickListener(this);
        my_clear_error_bt.setOnClickListener(this);
        my_true_one_bt.setOnClickListener(this);
        setSelectButton();
    }


    /**
     * 通过配置文件设置开关状态
     */
    private void setSelectButton() {
        // Both keys default to false, so on first launch both switches are drawn closed.
        ErrorCheck = PerferencesUtil.getinstance(getApplicationContext()).getBoolean("ErrorCheck", false);
        TrueCheck = PerferencesUtil.getinstance(getApplicationContext()).getBoolean("TrueCheck", false);
        if (ErrorCheck) {
            my_clear_error_bt.setBackgroundResource(R.drawable.icon_switch_open);
        } else {
            my_clear_error_bt.setBackgroundResource(R.drawable.icon_switch_close);
        }
        if (TrueCheck) {
            my_true_one_bt.setBackgroundResource(R.drawable.icon_switch_open);
        } else {
            my_true_one_bt.setBackgroundResource(R.drawable.icon_switch_close);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.my_clear_error_bt:
                // Reading the stored value on every tap keeps image and preference in step: stored
                // true draws the close image and saves false, stored false draws the open image
                // and saves true.
                boolean flag = PerferencesUtil.getinstance(getApplicationContext()).getBoolean("ErrorCheck", false);
                if (flag) {
                    my_clear_error_bt.setBackgroundResource(R.drawable.icon_switch_close);
                    PerferencesUtil.getinstance(getApplicationContext()).saveBoolean("ErrorCheck", false);
                } else {
                    my_clear_error_bt.setBackgroundResource(R.drawable.icon_switch_open);
                    PerferencesUtil.getinstance(getApplicationContext()).saveBoolean("ErrorCheck", true);
                }
                break;
            case R.id.my_true_one_bt:
                // Same flip as the other switch, applied to the "TrueCheck" key and its own
                // button.
                boolean flag1 = PerferencesUtil.getinstance(getApplicationContext()).getBoolean("TrueCheck", false);
                if (flag1) {
                    my_true_one_bt.setBackgroundResource(R.drawable.icon_switch_close);
                    PerferencesUtil.getinstance(getApplicationContext()).saveBoolean("TrueCheck", false);
                } else {
                    my_true_one_bt.setBackgroundResource(R.drawable.icon_switch_open);
                    PerferencesUtil.getinstance(getApplicationContext()).saveBoolean("TrueCheck", true);
                }
                break;
            case R.id.rl_set_about:
                // 跳到关于我们界面
                Intent aboutIntent = new Intent(getApplicationContext(), AboutOurActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.rl_set_feedback:
                // 跳到意见反馈界面
                Intent adviceIntent = new Intent(getApplicationContext(), AdviceActivity.class);
                startActivity(adviceIntent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name passed to onPageStart here matches the one passed to onPageEnd in onPause,
        // so the two calls mark the time this screen is visible.
        MobclickAgent.onPageStart("设置");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("设置");
        MobclickAgent.onPause(this);
    }
}
