/*
 * Shows a form of four fields (payee name, ID number, card number, phone), pre-filled from the
 * launching intent's extras, and sends them to the bindBankCard API. Pressing btn runs checkInfo
 * and calls bindBankCard only if every field is non-blank. bindBankCard reads the current field
 * text rather than the stored extras, so edits made on screen are what gets sent. A success
 * response closes the screen, while a service or network error leaves it open for another try.
 */
package com.prirerex.toob.ui.activity.mine

import android.view.View
import com.blankj.utilcode.util.StringUtils
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.showToast
import com.zj.singclick.SingleClick
import kotlinx.android.synthetic.main.activity_bank_card.*

class BankCardActivity : BaseActivity(), View.OnClickListener {
    override fun initData() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_bank_card
    }

    override fun initView() {
        val bundle = intent.extras
        // With no extras the fields start empty. A missing key gives null, which setText shows as
        // empty text.
        bundle?.let {
            bankcardName = it.getString("bankcard_name")
            bankcardNumber = it.getString("bankcard_number")
            bankcardIdNumber = it.getString("bankcard_id_number")
            bankcardMobile = it.getString("bankcard_mobile")
            name.setText(bankcardName)
            id_num.setText(bankcardIdNumber)
            bank_card.setText(bankcardNumber)
            phone.setText(bankcardMobile)
        }
        mTopBar.setTitle("绑定银行卡")
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        btn.setOnClickListener(this)


    }

    @SingleClick
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn -> {
                if (checkInfo()) {
                    bindBankCard()
                }
            }
        }
    }

    // Loading is shown before the request and dismissed in each of the three callbacks, so every
    // outcome clears it. The field values are added to the map from getCommonMap under the key
    // names the request uses.
    private fun bindBankCard() {
        showLoading()
        val map = getCommonMap(baseContext)
        map["mobile"] = "${phone.text}"
        map["name"] = "${name.text}"
        map["bank_card_number"] = "${bank_card.text}"
        map["id_number"] = "${id_num.text}"
        ApiServerResponse.getInstence().bindBankCard(map, object : RetrofitObserver<BaseResponse<Any>>(this) {
            override fun onSuccess(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@BankCardActivity, response.msg)
                // Only success closes the screen. A service error just shows the server's message
                // and keeps the entered data.
                finish()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@BankCardActivity, response.msg)

            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }

        })
    }

    // These hold the extras passed in and are used only to pre-fill the fields. Submission reads
    // the fields, not these values.
    private var bankcardName: String? = ""
    private var bankcardNumber: String? = ""
    private var bankcardIdNumber: String? = ""
    private var bankcardMobile: String? = ""
    override fun start() {
    }

    // Fields are checked in screen order, and the first blank one shows its prompt and stops the
    // check; whitespace-only text counts as blank. For example, a filled name with an empty ID
    // number shows only the ID prompt.
    private fun checkInfo(): Boolean {
        if (StringUtils.isTrimEmpty("${name.text}")) {
            showToast(this, "请输入收款人姓名")
            return false
        }
        if (StringUtils.isTrimEmpty("${id_num.text}")) {
            showToast(this, "请输入提现身份证号")
            return false
        }
        if (StringUtils.isTrimEmpty("${bank_card.text}")) {
            showToast(this, "请输入提现银行卡")
            return false
        }
        if (StringUtils.isTrimEmpty("${phone.text}")) {
            showToast(this, "请输入手机号")
            return false
        }
        return true
    }
}
