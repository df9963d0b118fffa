/*
 * Sells a membership top-up. On load it fetches the price, the radio group records the payment
 * method in type, and btn asks the server to create a payment whose reply is routed by type. That
 * reply goes to Alipay's PayTask on a worker thread, goes to the WeChat SDK, or is taken as
 * already paid from the balance. Alipay results come back through mHandler, while WeChat results
 * and cdk strings arrive as RxBus events in the @Subscribe methods. Every success path ends in
 * paySuccess, which stores the VIP flag in MMKV and closes the screen.
 */
package com.prirerex.toob.ui.activity.mine

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.RadioGroup
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.ToastUtils
import com.prirerex.toob.Constants
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.CommonEntity
import com.prirerex.toob.bean.PayInfoEntity
import com.prirerex.toob.bean.PayResult
import com.prirerex.toob.event.PayCDKEvent
import com.prirerex.toob.event.WXPayEvent
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.showToast
import com.prirerex.toob.ui.dialog.PayDialog
import com.prirerex.toob.utils.MMKVUtil
import com.prirerex.toob.utils.pay.WechatPayUtil
import com.hwangjr.rxbus.annotation.Subscribe
import com.tencent.mm.opensdk.modelpay.PayReq
import com.zj.singclick.SingleClick
import kotlinx.android.synthetic.main.activity_top_up.*

class TopUpActivity : BaseActivity(), View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private var insertGetId: Int = 0;

    override fun layoutId(): Int = R.layout.activity_top_up
    override fun start() {}

    // type stays 0 until a radio button is handled, and btn refuses to create a payment while it
    // is 0.
    private var type = 0 //支付方式 1支付宝2微信3余额

    private var mPrice: String = ""

    override fun initView() {
        mTopBar.setTitle("会员充值")
        mTopBar.addLeftBackImageButton().setOnClickListener(View.OnClickListener {
            finish()

        })
        tab_layout.setOnCheckedChangeListener(this)
        btn.setOnClickListener(this)
        rb_3.setOnClickListener(this)
    }

    override fun initData() {
        // initData runs before any radio button is checked, so pay_type is sent here as 0.
        var map = getCommonMap(baseContext)
        map.put("type", 2)
        map.put("pay_type", type)
        ApiServerResponse.getInstence()
            .memberPrice(map, object : RetrofitObserver<BaseResponse<CommonEntity>>(this) {
                override fun onSuccess(response: BaseResponse<CommonEntity>) {
                    // The price string is kept in mPrice and also shown in the price view.
                    mPrice = response.data.value!!
                    price.setText(mPrice)
                }

                override fun onServiceError(response: BaseResponse<CommonEntity>) {
                    showToast(this@TopUpActivity, response.msg)
                }

                override fun onNetError(e: Throwable) {
                    ExceptionHandle.handleException(e)
                }
            })
    }

    // p1 is the checked button's id; any id not listed leaves type unchanged.
    override fun onCheckedChanged(p0: RadioGroup?, p1: Int) {
        when (p1) {
            R.id.rb_1 -> type = 1
            R.id.rb_2 -> type = 2
            R.id.rb_0 -> type = 3

        }
    }

    @SingleClick(3000)
    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.btn -> {
                if (type == 0) {
                    showToast(this, "请先选择支付方式")
                    return
                }
                createPay()
            }
            // rb_3 does not set type; it opens PayDialog, and a cdk entered there comes back
            // through getPayCDKResult.
            R.id.rb_3 -> {
                PayDialog(this).show()
            }
        }
    }

    private fun createPay() {
        val commonMap = getCommonMap(baseContext)
        commonMap.put("type", 2)
        commonMap.put("pay_type", type)
        ApiServerResponse.getInstence()
            .createPay(commonMap, object :
                RetrofitObserver<BaseResponse<PayInfoEntity>>(
                    this
                ) {
                override fun onSuccess(response: BaseResponse<PayInfoEntity>) {
                    // type is read when the reply arrives, and each branch uses a different set of
                    // fields from the same PayInfoEntity.
                    if (1 == type) {
                        var data = response.data
                        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a
                        // separate thread and hands its result to mHandler instead of touching the
                        // UI.
                        thread = Thread(Runnable {
                            val payTask = PayTask(this@TopUpActivity)
                            // payV2 returns the result as a map, which mHandler wraps in
                            // PayResult.
                            val result = payTask.payV2(data.sign, true)
                            val msg = Message()
                            msg.what = SDK_PAY_FLAG
                            msg.obj = result
                            mHandler.sendMessage(msg)
                        })
                        thread?.start()
                    } else if (2 == type) {
                        // sendReq only hands the order to WeChat; the outcome arrives later as a
                        // WXPayEvent handled by getWXPayResult.
                        val api = WechatPayUtil.getInstance(this@TopUpActivity).getApi()

                        val req = PayReq()
                        val data = response.data
                        req.appId = data.appid //微信分配给应用的appid
                        req.partnerId = data.partnerid //微信提供的商户号
                        req.prepayId = data.prepayid // 预支付id
                        req.packageValue = "Sign=WXPay"
                        req.nonceStr = data.noncestr //随机字符串
                        // The numeric timestamp from the server is converted because the PayReq
                        // field is a String.
                        req.timeStamp = data.timestamp.toString()
                        req.sign = data.sign //签名数据
                        //把参数封装好
                        api.sendReq(req) // 发起微信支付
                    } else if (3 == type) {
                        // For balance payment, the server's successful reply is itself the
                        // completed payment, so no client SDK is involved.
                        showToast(this@TopUpActivity, "支付成功")
                        paySuccess()
                    }
                }

                override fun onServiceError(response: BaseResponse<PayInfoEntity>) {
                    showToast(this@TopUpActivity, response.msg)
                }

                override fun onNetError(e: Throwable) {
                    ExceptionHandle.handleException(e)
                }
            })
    }

    // Holds the Alipay worker thread; it is replaced on each Alipay order, and nothing waits for
    // it.
    var thread: Thread? = null

    @Subscribe
    fun getWXPayResult(event: WXPayEvent) {
        // Only message 1 counts as paid; any other value is ignored and the screen stays open.
        if (1 == event.message) {
            showToast(this, "支付成功")
            paySuccess()
        }
    }

    fun paySuccess() {
        // The flag is written to MMKV before finish, so screens opened later read the user as a
        // member.
        MMKVUtil.encode("SP_IS_VIP", 1)
        finish()
    }

    // The worker thread sets msg.what to this same value, which is how handleMessage recognises
    // the Alipay result.
    var SDK_PAY_FLAG: Int = 0;

    @SuppressLint("HandlerLeak")
    val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    @Suppress("UNCHECKED_CAST")
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    when (payResult.resultStatus) {
                        // Only a resultStatus equal to Constants.PAY_RESULT_STATUS counts as
                        // success; any other status shows the memo as a short toast and keeps the
                        // screen open.
                        Constants.PAY_RESULT_STATUS -> {
                            showToast(this@TopUpActivity, "支付成功")
                            paySuccess()
                        }
                        else ->
                            ToastUtils.showShort(payResult.memo)
                    }
                }
                else -> {
                }
            }
        }

    }

    @Subscribe
    fun getPayCDKResult(event: PayCDKEvent) {
        // The cdk string from the event is sent to the server as a membership redemption.
        memberConversion(event.cdkStr)
    }

    private fun memberConversion(str: String) {
        val commonMap = getCommonMap(baseContext)
        // A successful redemption goes through paySuccess like a payment, while errors only show a
        // message.
        commonMap.put("cdkey", str)
        ApiServerResponse.getInstence()
            .memberConversion(commonMap, object :
                RetrofitObserver<BaseResponse<Any>>(
                    this
                ) {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(response: BaseResponse<Any>) {
                    showToast(this@TopUpActivity, response.msg)
                    paySuccess()
                }

                override fun onServiceError(response: BaseResponse<Any>) {
                    showToast(this@TopUpActivity, response.msg)
                }

                override fun onNetError(e: Throwable) {
                    ExceptionHandle.handleException(e)
                }
            })
    }
}
