/*
 * Robolectric tests for TopUpActivity, which takes a membership payment by one of three pay types
 * or through a redeem code. setUp resets the backend, logs in and opens the screen, waiting until
 * the price has loaded. pay picks a radio and taps btn. The WeChat path is closed by starting
 * WXPayEntryActivity with a cancelled pay answer built as the SDK would deliver it. Results are
 * checked in the store (orders, is_vip, cdkeys) and in the local MMKV value SP_IS_VIP.
 */
package com.prirerex.toob.ui.activity.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.utils.MMKVUtil
import com.prirerex.toob.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.a.a as WxChecksum
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TopUpActivityTest {

    private lateinit var a: TopUpActivity

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.login()
        a = Robolectric.buildActivity(TopUpActivity::class.java).setup().get()
        TestBackend.waitFor { a.findViewById<TextView>(R.id.price).text == "199.00" }
    }

    /**
     * Toasts with plain text are read directly. Otherwise the first TextView among the direct
     * children of the toast's custom view is taken, since some answers are toasted in a view of
     * their own.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast() ?: ShadowToast.getLatestToast()?.view?.let { v ->
        (v as android.view.ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) } }.filterIsInstance<TextView>().firstOrNull()?.text?.toString() }

    private fun pay(radio: Int) {
        a.findViewById<View>(radio).performClick()
        a.findViewById<View>(R.id.btn).performClick()
    }

    /** What WeChat would send back to the app: a pay answer, here "cancelled". */
    private fun weChatAnswersCancelled() {
        // The PayResp carries the user-cancel code and is written into the bundle with the SDK's
        // own toBundle.
        val b = Bundle().also { PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }.toBundle(it) }
        val content = "weixin://sendresp?appid="
        // The extras mirror a message from the WeChat app. The checksum is computed with the SDK's
        // function over the same content, SDK version and package that are put alongside it.
        val intent = Intent(a, WXPayEntryActivity::class.java).putExtras(b)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WxChecksum.a(content, 1, "com.tencent.mm"))
        // The entry activity handles the answer and finishes at once.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup().get().isFinishing)
    }

    @Test
    fun membershipPaymentNeedsATypeAndEndsUnpaid() {
        // With no radio checked, the refusal is shown synchronously, so no wait is needed.
        a.findViewById<View>(R.id.btn).performClick()
        assertEquals("请先选择支付方式", ShadowToast.getTextOfLatestToast())

        pay(R.id.rb_0)
        // The logged-in user has no wallet money, so paying from the balance is refused.
        TestBackend.waitFor { toast() == "余额不足" }
        pay(R.id.rb_1)
        TestBackend.waitFor { toast() == "支付宝支付不可用" }
        pay(R.id.rb_2)
        // Both the Alipay and the WeChat attempts leave an order behind, which is why the count
        // reaches two.
        TestBackend.waitFor { TestBackend.store.orders.size == 2 }
        weChatAnswersCancelled()

        // Both orders have type 2, compared with type 1 for a test purchase in
        // TestDetailsActivityTest. Neither is paid, and VIP stays 0 both in the store and locally.
        assertEquals(listOf(2, 2), TestBackend.store.orders.map { it.type })
        assertFalse(TestBackend.store.orders.any { it.paid })
        assertEquals(0, TestBackend.store.userByMobile("13800000001").is_vip)
        assertEquals(0, MMKVUtil.decodeInt("SP_IS_VIP"))
        assertFalse(a.isFinishing)
    }

    private fun redeem(code: String) {
        a.findViewById<View>(R.id.rb_3).performClick()
        // rb_3 opens a dialog with a content field for the code and its own btn.
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.content).setText(code)
        d.findViewById<View>(R.id.btn).performClick()
    }

    @Test
    fun aRedeemCodeMakesTheUserVipOnlyWhenTheStoreHasIt() {
        // The code is not yet in the store's cdkeys, so it is refused and VIP stays 0.
        redeem("TY-2025-0001")
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "兑换码无效" }
        assertEquals(0, TestBackend.store.userByMobile("13800000001").is_vip)

        // Adding the code to the store makes the same input valid. Success marks the key used,
        // sets VIP in the store and locally, and finishes the screen.
        TestBackend.store.cdkeys.add(backend.Store.Cdkey("TY-2025-0001"))
        redeem("TY-2025-0001")
        TestBackend.waitFor { a.isFinishing }
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast())
        assertEquals(1, TestBackend.store.userByMobile("13800000001").is_vip)
        assertTrue(TestBackend.store.cdkeys[0].used)
        assertEquals(1, MMKVUtil.decodeInt("SP_IS_VIP"))
    }
}
