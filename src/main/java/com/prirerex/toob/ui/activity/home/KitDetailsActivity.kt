/*
 * Shows one question's details, including the asker, the question text and, once it is answered,
 * the teacher's answer, and lets a viewer who has not paid buy access to the full answer. initView
 * reads questionId from the intent and wraps baseLay in a load-state service whose retry runs
 * initData. start, retry and every successful payment all lead to loadData, which fills the views
 * from the server response. Payment runs in steps: the button opens PayTypeDialog, and the chosen
 * method comes back as a PayTypeEvent. createPay then asks the server for an order and branches on
 * the shared type field: Alipay (result comes back through mHandler), WeChat (result comes back as
 * a WXPayEvent) or type 3 (settled at once).
 */
package com.prirerex.toob.ui.activity.home

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.ToastUtils
import com.prirerex.toob.Constants
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.PayInfoEntity
import com.prirerex.toob.bean.PayResult
import com.prirerex.toob.bean.QuesDetailsBean
import com.prirerex.toob.event.PayTypeEvent
import com.prirerex.toob.event.WXPayEvent
import com.prirerex.toob.ext.LoadServiceInit
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.net.loadCallBack.ErrorCallback
import com.prirerex.toob.net.loadCallBack.LoadingCallback
import com.prirerex.toob.showToast
import com.prirerex.toob.ui.dialog.PayTypeDialog
import com.prirerex.toob.utils.BlurUtil
import com.prirerex.toob.utils.glide.GlideUtils
import com.prirerex.toob.utils.pay.WechatPayUtil
import com.hwangjr.rxbus.annotation.Subscribe
import com.kingja.loadsir.core.LoadService
import com.tencent.mm.opensdk.modelpay.PayReq
import com.zj.singclick.SingleClick
import kotlinx.android.synthetic.main.activity_kit_details.*

/**
 * description：锦囊详情
 */
class KitDetailsActivity : BaseActivity(), View.OnClickListener {

    // Value stamped on Alipay result messages; handleMessage ignores any message whose what
    // differs from it.
    var SDK_PAY_FLAG = 0
    // Pay method from the last non-zero PayTypeEvent; createPay sends it as pay_type and its
    // onSuccess reads this field again to pick 1 = Alipay, 2 = WeChat or 3 = immediate success.
    private var type = 0
    var thread: Thread? = null
    // Sent as question_id when loading and as detail_id when paying, so both requests refer to the
    // same question.
    private var questionId = 0
    // Assigned in initView; initData touches it first, so calling initData before initView throws
    // an uninitialized lateinit error.
    private lateinit var loadsir: LoadService<Any>

    @SuppressLint("HandlerLeak")
    val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == SDK_PAY_FLAG) {
                // msg.obj is the Map returned by PayTask.payV2 in createPay; the cast is
                // unchecked.
                val payResult = PayResult(msg.obj as Map<String, String>)
                // Only a resultStatus equal to Constants.PAY_RESULT_STATUS counts as paid; any
                // other status shows the SDK's memo text instead and does not reload.
                if (TextUtils.equals(payResult.resultStatus, Constants.PAY_RESULT_STATUS)) {//支付成功
                    this@KitDetailsActivity.showToast("支付成功")
                    paySuccess()
                } else {
                    ToastUtils.showShort(payResult.memo)
                }
            }
        }
    }


    override fun layoutId(): Int {
        return R.layout.activity_kit_details
    }

    override fun initView() {
        loadsir = LoadServiceInit(baseLay) {
            initData()
        }
        // Without an "id" extra, questionId stays 0 and is sent as question_id.
        intent.extras?.let {
            questionId = it.getInt("id")
        }
        mTopBar.setTitle("提问详情")
        mTopBar.addLeftBackImageButton().apply {
            setOnClickListener { finish() }
        }
        btn.setOnClickListener(this)
    }

    override fun start() {
        initData()
    }

    override fun initData() {
        // The loading state shows until onSuccess switches to content or an error handler switches
        // to ErrorCallback.
        loadsir.showCallback(LoadingCallback::class.java)
        loadData()
    }

    /**
     * 加载详情
     */
    private fun loadData() {
        val hashMap = getCommonMap(baseContext)
        hashMap["question_id"] = questionId
        ApiServerResponse.getInstence().questionsDetail(hashMap,
            object : RetrofitObserver<BaseResponse<QuesDetailsBean>>(this) {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(response: BaseResponse<QuesDetailsBean>) {
                    loadsir.showSuccess()
                    val data = response.data
                    // An anonymous asker gets a fixed name and no avatar load, so userImg keeps
                    // whatever image it already had.
                    if (1 == data.is_anonymity) {//匿名
                        name.text = "匿名用户"
                    } else {
                        name.text = data.user_nickname
                        GlideUtils.showImageView(
                            this@KitDetailsActivity,R.mipmap.ic_default_head,data.user_avatar,
                            userImg)
                    }
                    des.text = data.title
                    des_2.text = data.des
                    // Only answered questions (check == 1) fill the teacher section; otherwise
                    // both that section and the pay button are hidden.
                    if (1 == data.check) {
                        //已解答
                        bottomLay.visibility = View.VISIBLE
                        //查看的人
                        if (warpLinearLayout.childCount > 0) {
                            warpLinearLayout.removeAllViews()
                        }
                        val userViewAvatar = data.user_view_avatar
                        // A null or empty viewer list hides the whole viewer row.
                        if (null != userViewAvatar) {
                            if (userViewAvatar.isNotEmpty()) {
                                for (i in userViewAvatar.indices) {
                                    //头像
                                    val inflate = LayoutInflater.from(baseContext)
                                        .inflate(R.layout.common_user_head, null)
                                    val userImg_1 = inflate.findViewById<ImageView>(R.id.img)
                                    GlideUtils.showImageView(baseContext,R.mipmap.ic_default_head, userViewAvatar[i].avatar, userImg_1)
                                    warpLinearLayout.addView(inflate)
                                }
                                // The count comes from data.view, not from the list size: 3
                                // avatars with view = 20 gives "等20人查看".
                                perNum.text = "等${data.view}人查看"
                            } else {
                                lookLay.visibility = View.GONE
                            }
                        } else {
                            lookLay.visibility = View.GONE
                        }

                        //老师信息
                        GlideUtils.showImageView(
                            this@KitDetailsActivity,R.mipmap.ic_default_head,data.teacher_avatar,
                            teaUserImg)
                        teaName.text = data.teacher_nickname
                        teaTime.text = data.updatetime
                        val salutationLabel = data.salutation_label
                        if (null != salutationLabel) {
                            if (salutationLabel.isNotEmpty()) {
                                // Joins the labels with newlines, e.g. ["A", "B", "C"] becomes
                                // "A\nB\nC"; a null or empty list leaves teaLabel unchanged.
                                var sb = ""
                                for (i in salutationLabel.indices) {
                                    if (i == 0) {
                                        sb = salutationLabel[i]
                                    } else {
                                        sb = sb + "\n" + salutationLabel[i]
                                    }
                                }
                                teaLabel.text = sb
                            }
                        }
                        //已付费
                        if (1 == data.is_pay) {
                            btn.visibility = View.GONE
                            tea_des_2.maxLines = 1000
                            tea_des_2.setTextColor(Color.argb(255, 150, 150, 150))
                        } else {//未付费
                            btn.visibility = View.VISIBLE
                            // For example, price 9.9 gives "单次付费￥9.9".
                            btn.text = "单次付费￥" + data.price
                            tea_des_2.maxLines = 3
                            tea_des_2.setTextColor(Color.argb(40, 150, 150, 150))
                        }
                        tea_des_2.text = data.know_how
                    } else {
                        bottomLay.visibility = View.GONE
                        btn.visibility = View.GONE
                    }

                }

                override fun onServiceError(response: BaseResponse<QuesDetailsBean>) {
                    this@KitDetailsActivity.showToast(response.msg)
                    loadsir.showCallback(ErrorCallback::class.java)
                }

                override fun onNetError(e: Throwable) {
                    loadsir.showCallback(ErrorCallback::class.java)
                    ExceptionHandle.handleException(e)
                }

            })
    }

    @SingleClick
    override fun onClick(v: View) {
        when (v.id) {
            //支付
            R.id.btn -> PayTypeDialog(this).show()
        }
    }

    @Subscribe
    fun getPayTypeEventResult(payTypeEvent: PayTypeEvent) {
        // A type of 0 is treated as no choice and starts no order.
        if (payTypeEvent.type != 0) {
            this.type = payTypeEvent.type
            createPay()
        }
    }

    /**
     * 支付
     */
    private fun createPay() {
        val hashMap = getCommonMap(baseContext)
        // The request carries type 3, the chosen pay_type and the question id as detail_id.
        hashMap["type"] = 3
        hashMap["pay_type"] = type
        hashMap["detail_id"] = questionId
        ApiServerResponse.getInstence().createPay(hashMap,
            object : RetrofitObserver<BaseResponse<PayInfoEntity>>(this) {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(response: BaseResponse<PayInfoEntity>) {
                    when {
                        1 == type -> {//支付宝支付
                            // payV2 blocks while the Alipay flow runs, so it runs on a new thread
                            // and its result map goes back through mHandler.
                            val str = response.data.sign
                            val payRunnable = Runnable {
                                val alipay = PayTask(this@KitDetailsActivity)
                                val result = alipay.payV2(str, true)
                                val msg = Message()
                                msg.what = SDK_PAY_FLAG
                                msg.obj = result
                                mHandler.sendMessage(msg)
                            }
                            thread = Thread(payRunnable)
                            thread?.start()
                        }
                        2 == type -> {//微信支付
                            // Builds the WeChat PayReq from the server's order fields; the result
                            // comes back later as a WXPayEvent, not from sendReq.
                            val wechatPayUtil = WechatPayUtil.getInstance(this@KitDetailsActivity)
                            val api = wechatPayUtil.api
                            val request = PayReq()
                            val data = response.data
                            request.appId = data.appid
                            request.partnerId = data.partnerid
                            request.prepayId = data.prepayid
                            // Fixed package value that the WeChat app-pay request format uses.
                            request.packageValue = "Sign=WXPay"
                            request.nonceStr = data.noncestr
                            // PayReq holds the timestamp as a String, so the numeric field is
                            // converted.
                            request.timeStamp = data.timestamp.toString()
                            request.sign = data.sign
                            api.sendReq(request)
                        }
                        // Pay type 3 needs no SDK step; a successful order response is itself
                        // treated as a completed payment.
                        3 == type -> {
                            this@KitDetailsActivity.showToast("支付成功")
                            paySuccess()
                        }
                    }
                }

                // Unlike loadData, a failed order only shows a toast and keeps the current page on
                // screen.
                override fun onServiceError(response: BaseResponse<PayInfoEntity>) {
                    this@KitDetailsActivity.showToast(response.msg)
                }

                override fun onNetError(e: Throwable) {
                    ExceptionHandle.handleException(e)
                }

            })
    }

    /**
     * 微信支付结果
     */
    @Subscribe
    fun getWXPayResult(wxpayEvent: WXPayEvent) {
        // Only message 1 counts as success; any other value is ignored without feedback.
        if (1 == wxpayEvent.message) {
            showToast("支付成功")
            paySuccess()
        }
    }

    //支付成功
    internal fun paySuccess() {
        // Success is shown only by reloading, so the button and answer styling are redrawn from
        // the server's is_pay value.
        loadData()
    }

    /**
     * 设置毛玻璃背景
     */

    private fun setBackground(id : Int) {
        val drawBack = BitmapFactory.decodeResource(resources, id)
        //模糊处理
        val blurBitmap = BlurUtil.fastblur(baseContext, drawBack, 10)
        val newBitmapDrawable = BitmapDrawable(blurBitmap)
        //将模糊后的图片作为View的背景
        Runnable {
            blurredView.setBackgroundDrawable(newBitmapDrawable)
        }
    }
}
