/*
 * Builds a static about screen that shows the app name and version, closes on the back button, and
 * offers a dial-out when the phone text is tapped. The phone tap opens a PromptManager dialog that
 * is given the handler field, and only the handler places the call. Analytics page and session
 * tracking are started in onResume and ended in onPause.
 */
package com.elmero.doctor

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.umeng.analytics.MobclickAgent
import com.elmero.doctor.util.PromptManager
import com.elmero.doctor.util.Util

/**
 * 关于我们Activity
 */
class AboutOurActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_about)

        val tv_about_version: TextView
        val tv_flag: TextView
        val tv_about_phone: TextView
        val bt_back: Button
        val version: String

        tv_about_version = this.findViewById(R.id.tv_about_version) as TextView
        tv_flag = this.findViewById(R.id.tv_flag) as TextView
        tv_about_phone = this.findViewById(R.id.tv_about_phone) as TextView
        tv_flag.setText(R.string.about_text)
        bt_back = this.findViewById(R.id.bt_back) as Button
        // The three spaces separate the application name from the platform and version, so a name
        // "App" with version "1.2" shows as "App   Android 1.2".
        version = Util.getApplicationName(applicationContext) + "   Android " + Util.getVersionNAME(applicationContext)
        tv_about_version.text = version
        bt_back.setOnClickListener { finish() }

        tv_about_phone.setOnClickListener {
            // The handler and the code 7 are passed to the dialog, so any result comes back as a
            // Message and is not returned here.
            PromptManager.PromptDialog(this@AboutOurActivity, "拨打客服电话？", "确定",
                    "取消", handler, 7)
        }
    }

    /**
     * Created with the no-argument constructor during activity construction, so it uses the looper
     * of the thread that builds the activity.
     */
    private val handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            // Only what code 2049 starts the phone call; every other code falls into the empty
            // branch and is ignored.
            when (msg.what) {
            // 关于活动页面的对话框多功能Hand（确认拨打客服电话）
                2049 -> Util.callIntent(this@AboutOurActivity, "4000000000")
                else -> {
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The page name must match the one passed to onPageEnd in onPause, so the start and end of
        // this page are paired.
        MobclickAgent.onPageStart("关于我们") //统计页面
        MobclickAgent.onResume(this)               //统计时长
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("关于我们")
        MobclickAgent.onPause(this)
    }
}
