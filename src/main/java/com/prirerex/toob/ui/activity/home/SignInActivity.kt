/*
 * Shows a month calendar of sign-in records and lets the user sign in. Each month change reported
 * by the calendar's listener rebuilds chooseMonth. start() then calls initData, which fetches that
 * month's data and fills in the streak count, points, calendar marks and button state. Pressing
 * the button while isSign is 0 calls signInfo, which posts a sign-in for chooseMonth and, on
 * success, calls start() again so the page reloads from the server.
 */
package com.prirerex.toob.ui.activity.home

import android.util.Log
import android.view.View
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.CommonEntity
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.showToast
import com.prirerex.toob.widget.calendar.SignCalendarView
import com.zj.singclick.SingleClick
import kotlinx.android.synthetic.main.activity_sign_in.*

class SignInActivity : BaseActivity(), View.OnClickListener {

    // Holds is_sign from the last signInData response, where 1 means signed and turns the button
    // grey. Until a response arrives it stays 0, so a press would still post a sign-in.
    private var isSign = 0

    // Month sent as the "month" request field. Only the calendar's DateListener sets it, so every
    // request uses the month that listener last reported.
    private var chooseMonth = ""

    private val baseList = ArrayList<String>()

    override fun initView() {
        //标题栏
        mTopBar.setTitle("签到")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }

        calendarView.setDateListener(object : SignCalendarView.DateListener {
            override fun change(year: Int, month: Int) {
                // Pads single-digit months with a zero, so month 7 becomes "07" and month 11 stays
                // "11".
                chooseMonth = year.toString() + "-" + (if (month < 10) "0" + month else "" + month)
                Log.d("chooseMonth", chooseMonth)
                tv_calendar_show.text = chooseMonth
                start()
            }
        })
        calendar_previous.setOnClickListener(this)
        calendar_next.setOnClickListener(this)
        goDraw.setOnClickListener(this)
        btn.setOnClickListener(this)
    }

    override fun start() {
        initData()
    }

    override fun initData() {
        var map = getCommonMap(baseContext)
        map["month"] = chooseMonth
        ApiServerResponse.getInstence().signInData(map, object : RetrofitObserver<BaseResponse<CommonEntity>>(this) {
            override fun onSuccess(data: BaseResponse<CommonEntity>) {
                signDay.setText(data.data.continue_sign_month.toString())
                signPoint.setText(data.data.sign_in_integral)
                calendarView.setSignRecords(data.data.mask)
                isSign = data.data.is_sign
                // Only an is_sign of exactly 1 counts as signed; any other value gets the
                // theme-coloured background.
                if (1 == isSign) {
                    btn.setText("已签到")
                    btn.setBackgroundResource(R.drawable.common_textview_border_grey_20)
                } else {
                    btn.setText("我要签到")
                    btn.setBackgroundResource(R.drawable.common_textview_border_theme_20)
                }
            }

            override fun onServiceError(error: BaseResponse<CommonEntity>) {
                showToast(this@SignInActivity, error.msg)
            }

            override fun onNetError(ex: Throwable) {
                ExceptionHandle.handleException(ex)
            }
        })
    }

    // Posts a sign-in for chooseMonth while the loading indicator shows. Every callback dismisses
    // the indicator, and only success reloads through start(), so the counts and button reflect
    // the new state.
    private fun signInfo() {
        showLoading()
        var map = getCommonMap(baseContext)
        map["month"] = chooseMonth
        ApiServerResponse.getInstence().addSignIn(map, object : RetrofitObserver<BaseResponse<Any>>(this) {
            override fun onSuccess(data: BaseResponse<Any>) {
                dismissLoading()
                start()
            }

            override fun onServiceError(error: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@SignInActivity, error.msg)
            }

            override fun onNetError(ex: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(ex)
            }
        })
    }

    @SingleClick
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.calendar_previous -> {
                // The calendar moves first, and start() then requests data using chooseMonth,
                // which holds whatever value the DateListener last set.
                calendarView.showPreviousMonth()
                start()
            }
            R.id.calendar_next -> {
                calendarView.showNextMonth()
                start()
            }

            R.id.btn -> {
                // Posts a sign-in only while isSign is exactly 0, so presses after a response with
                // is_sign 1 do nothing.
                if (isSign == 0) {
                    signInfo()
                }
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_sign_in
    }

    private fun loadData() {

    }
}
