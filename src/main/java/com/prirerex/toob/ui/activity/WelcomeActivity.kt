/*
 * Splash screen that fades in an image, fetches a display time and image from the server, and then
 * counts down on a skip button before moving on. On success, the fetch from initData sets recLen
 * and schedules the shared Timer with the TimerTask. Each tick runs on the UI thread, updates the
 * button and redirects once the count drops below zero. Tapping skip cancels the timer and
 * redirects at once, and redirectTo chooses the login or main screen from the stored token.
 */
package com.prirerex.toob.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.WelcomeInfo
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.ui.activity.login.LoginActivity
import com.prirerex.toob.utils.MMKVUtil
import com.prirerex.toob.utils.glide.GlideUtils
import com.prirerex.toob.showToast
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import java.util.Timer
import java.util.TimerTask

/**
 * 欢迎页
 */
class WelcomeActivity : BaseActivity() {
    override fun start() {
    }
    private var handler: Handler? = null
    private var runnable: Runnable? = null
    private var alphaAnimation: AlphaAnimation? = null

    /**
     * Overwritten with the server's shijian in onSuccess before the timer is scheduled.
     */
    var recLen = 3
    /**
     * A java.util.Timer cannot take new tasks once cancelled, and skip, the countdown end and
     * onDestroy each cancel this one.
     */
    var timer = Timer()

    @SuppressLint("SetTextI18n")
    override fun initView() {
        //隐藏 状态栏
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        findViewById<LinearLayout>(R.id.base_layout).visibility=View.GONE
        QMUIStatusBarHelper.translucent(this)
        // The image fades from 30% to full opacity over two seconds; the listener callbacks are
        // empty, so the animation triggers nothing.
        alphaAnimation =
            AlphaAnimation(0.3f, 1.0f)
        alphaAnimation?.setDuration(2000)
        alphaAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }
            override fun onAnimationEnd(arg0: Animation) {
            }
            override fun onAnimationRepeat(animation: Animation) {
            }
        })

        alphaAnimation?.let { findViewById<ImageView>(R.id.welcome).startAnimation(it) }
        findViewById<TextView>(R.id.go_main).setOnClickListener {
            timer.cancel()
            redirectTo()
        }
    }

    override fun initData() {
        getInfo()
    }

    /**
     * The count drops before it is shown, so a start of 3 shows 2s, 1s, 0s and -1s on ticks one to
     * four and redirects on the fourth tick, about four seconds after scheduling.
     */
    var task: TimerTask = object : TimerTask() {
        @SuppressLint("SetTextI18n")
        override fun run() {
            runOnUiThread {
                recLen--
                findViewById<TextView>(R.id.go_main).text = "跳过" + recLen + "s"
                if (recLen < 0) {
                    redirectTo()
                    timer.cancel()
                    findViewById<TextView>(R.id.go_main).visibility=View.GONE
                }
            }
        }
    }

    private fun goShowSale(){
        timer.schedule(task, 1000, 1000)
    }

    fun redirectTo(){
        // A stored token equal to the empty string opens login, and any other value opens the main
        // screen; finish keeps this splash out of the back stack.
        if ("" == MMKVUtil.decodeString("SP_KEY_TOKEN")) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }


    private fun getInfo(){
        val map = HashMap<String, Any>()
        ApiServerResponse.getInstence().getIndexLunbo(map,object :RetrofitObserver<BaseResponse<WelcomeInfo>>(this@WelcomeActivity){
            override fun onSuccess(response: BaseResponse<WelcomeInfo>) {
                recLen=response.data.info.shijian
                // The countdown starts only here, and not once the screen is left (skip or back).
                // On a service or network error no timer is scheduled, and the skip button is the
                // way forward.
                if (!isFinishing) timer.schedule(task, 1000, 1000)
                GlideUtils.showImageView(
                    this@WelcomeActivity,
                    null,
                    response.data.info.image,
                    findViewById<ImageView>(R.id.welcome)
                )
            }

            override fun onServiceError(response: BaseResponse<WelcomeInfo>) {
                showToast(this@WelcomeActivity, response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }


    override fun layoutId(): Int {
        return R.layout.activity_welcome
    }

    /**
     * Cancelling first stops queued ticks from calling redirectTo on a destroyed screen.
     */
    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }
}
