/*
 * Handles a withdrawal: the available balance arrives as the "price" extra and is shown, while
 * getUserInfo looks up the bound bank card number to fill the card field. If no card is bound,
 * tapping the card field opens UserInfoActivity, and the isResume flag makes onResume fetch the
 * user again on return. Submitting checks that the card and amount fields are not blank, then
 * posts the amount; on success the screen shows the message and closes.
 */
package com.prirerex.toob.ui.activity.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View

import com.blankj.utilcode.util.StringUtils
import com.prirerex.toob.showToast
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.UserBean
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.zj.singclick.SingleClick

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_with_out.*

class WithoutActivity : BaseActivity(), View.OnClickListener {
    // Set only when UserInfoActivity is started to bind a card; consumed by onResume.
    private var isResume: Boolean = false
    // True only when the fetched bankcard_number is neither null nor empty; it decides whether
    // tapping the card field leaves this screen.
    private var isBindCard: Boolean = false
    private var userInfo = UserBean()
    // Stays "" when no bundle or no "price" extra was passed; "choose all" then shows a toast.
    private var mPrice: String = ""

    @SuppressLint("SetTextI18n")
    override fun initView() {
        val bundle = intent.extras
        if (bundle != null) {
            // The label text is built around the raw string, e.g. "50.00" is shown as the balance
            // unchanged.
            mPrice = bundle.getString("price", "")
            price.text = "可用余额" + mPrice + "元"
        }
        mTopBar.setTitle("提现")
        mTopBar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })
        choose_all.setOnClickListener(this)
        bank_card.setOnClickListener(this)
        btn.setOnClickListener(this)
    }

    override fun initData() {
        getUserInfo()
    }

    private fun getUserInfo() {
        val map = HashMap<String, Any>()
        ApiServerResponse.getInstence()
            .getUserInfo(map, object : RetrofitObserver<BaseResponse<UserBean>>(this) {
                override fun onNetError(e: Throwable) {
                    ExceptionHandle.handleException(e)
                }

                override fun onServiceError(t: BaseResponse<UserBean>) {
                    showToast(this@WithoutActivity, t.msg)
                }
                @SuppressLint("SetTextI18n")
                override fun onSuccess(t: BaseResponse<UserBean>) {
                    userInfo = t.data
                    // Both null and "" count as unbound; only a real number is written into the
                    // card field.
                    if ("" != userInfo.bankcard_number && null != userInfo.bankcard_number) {
                        isBindCard = true
                        bank_card.text = userInfo.bankcard_number
                    } else {
                        isBindCard = false
                    }

                }

            })
    }


    override fun layoutId(): Int {
        return R.layout.activity_with_out
    }

    @SingleClick
    override fun onClick(p0: View?) {
        when (p0!!.id) {
            R.id.choose_all -> {
                // Copies the balance into the amount field as text, e.g. "50.00", with no parsing.
                if ("" != mPrice) money.setText(mPrice)
                else showToast(this, "余额不足")
            }
            R.id.bank_card -> {
                // Once a card is bound, tapping the field does nothing.
                if (!isBindCard) {
                    isResume = true
                    startActivity(Intent(baseContext, UserInfoActivity::class.java))
                }
            }
            R.id.btn -> {
                // The request is sent only after both fields pass checkInfo.
                if (checkInfo()) {
                    destoonFinanceCash()
                }
            }
        }
    }

    private fun destoonFinanceCash() {
        showLoading()
        val map = HashMap<String, Any>()
        // The amount is sent as the raw text of the field; it is not compared with the balance
        // here.
        map["withdraw_money"] = money.text.toString()
        ApiServerResponse.getInstence()
            .destoonFinanceCash(map, object : RetrofitObserver<BaseResponse<Any>>(this) {
                override fun onNetError(e: Throwable) {
                    dismissLoading()
                    ExceptionHandle.handleException(e)
                }

                override fun onServiceError(t: BaseResponse<Any>) {
                    dismissLoading()
                    showToast(this@WithoutActivity, t.msg)
                }

                @SuppressLint("SetTextI18n")
                override fun onSuccess(t: BaseResponse<Any>) {
                    dismissLoading()
                    showToast(this@WithoutActivity, t.msg)
                    // The screen closes only after a successful response; on errors it stays open
                    // so the user can retry.
                    finish()
                }
            })
    }


    private fun checkInfo(): Boolean {
        // The card check looks at the text of the card view, which getUserInfo fills only for a
        // bound card.
        if (StringUtils.isTrimEmpty(bank_card.text.toString())) {
            showToast(this, "请输入提现银行卡")
            return false
        }
        if (StringUtils.isTrimEmpty(money.text.toString())) {
            showToast(this, "请输入提现金额")
            return false
        }
        return true
    }


    override fun start() {
    }

    override fun onResume() {
        super.onResume()
        // As in UserInfoActivity, this reloads only after returning from the card-binding screen
        // started here, so a newly bound card can be shown.
        if (isResume) {
            isResume = false
            initData()
        }
    }

}
