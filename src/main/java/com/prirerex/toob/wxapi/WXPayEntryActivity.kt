package com.prirerex.toob.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.hwangjr.rxbus.RxBus
import com.prirerex.toob.event.WXPayEvent
import com.prirerex.toob.utils.pay.WechatPayUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat opens this screen with the result of a payment. It posts WXPayEvent on RxBus
 * (1 = paid, 0 = failed or cancelled) and closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WechatPayUtil.getInstance(this).api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        WechatPayUtil.getInstance(this).api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            RxBus.get().post(WXPayEvent(if (resp.errCode == BaseResp.ErrCode.ERR_OK) 1 else 0))
        }
        finish()
    }
}
