/*
 * Exercises LoginActivity's SMS login, its input checks, the third-party buttons and the two
 * agreement links. The activity is built lazily on first use, so each test gets one instance
 * created after setUp has reset the backend. The SMS tests read the issued code straight from
 * TestBackend.store, then check the start of MainActivity and the token and user id saved through
 * MMKVUtil. The last test renders H5UrlActivity's top bar with native graphics and compares pixel
 * colours to check that the back arrow contrasts with the bar.
 */
package com.prirerex.toob.ui.activity.login

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.ui.activity.H5UrlActivity
import com.prirerex.toob.ui.activity.MainActivity
import com.prirerex.toob.utils.MMKVUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun setUp() = TestBackend.reset()

    /**
     * JUnit makes a new test-class instance per test, so this lazy value yields one activity per
     * test, built on first access after the reset.
     */
    private val activity by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }

    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    private fun tap(id: Int) = activity.findViewById<android.view.View>(id).performClick()

    @Test
    fun smsCodeLogsInAndStoresTheSession() {
        type(R.id.phone, "13800000001")
        tap(R.id.get_code)
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "发送成功" }
        // Once sending succeeds, the button text becomes a countdown ending in this suffix.
        TestBackend.waitFor { activity.findViewById<TextView>(R.id.get_code).text.endsWith("s后获取") }

        type(R.id.pw, TestBackend.store.smsCode("13800000001", 1))
        tap(R.id.login)
        TestBackend.waitFor { activity.isFinishing }

        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val user = TestBackend.store.userByMobile("13800000001")
        assertEquals(user.token, MMKVUtil.decodeString("SP_KEY_TOKEN"))
        assertEquals(user.id, MMKVUtil.decodeInt("SP_KEY_USER_ID"))
    }

    @Test
    fun loginIsRefusedOnAnEmptyFieldAndOnAWrongCode() {
        // The refusals come in a fixed order: an empty phone is reported before an empty code,
        // each as a toast shown synchronously.
        tap(R.id.login)
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        type(R.id.phone, "13800000001")
        tap(R.id.login)
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())
        // A seven-digit number is refused by get_code's format check.
        type(R.id.phone, "1380000")
        tap(R.id.get_code)
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())

        type(R.id.phone, "13800000001")
        tap(R.id.get_code)
        TestBackend.waitFor { TestBackend.store.smsCode("13800000001", 1) != null }
        // Picks whichever of two codes differs from the issued one, so the entered code is wrong
        // whatever the backend issued.
        type(R.id.pw, if (TestBackend.store.smsCode("13800000001", 1) == "0000") "1111" else "0000")
        tap(R.id.login)
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("", MMKVUtil.decodeString("SP_KEY_TOKEN"))
    }

    @Test
    fun thirdPartyLoginEndsInTheUnavailableBranch() {
        val users = TestBackend.store.users.size
        tap(R.id.we_chat_login)
        tap(R.id.qq_login)
        // An always-true condition only lets pending work run once; afterwards no screen has
        // started and the user count is unchanged.
        TestBackend.waitFor { true }
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(users, TestBackend.store.users.size)
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        tap(R.id.url_1)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(H5UrlActivity::class.java.name, intent.component!!.className)
        assertEquals("用户协议", intent.getStringExtra("title"))

        val page = Robolectric.buildActivity(H5UrlActivity::class.java, intent).setup().get()
        val web = page.findViewById<android.webkit.WebView>(R.id.webView)
        assertEquals("http://app-host.example/UserAgreement.html", shadowOf(web).lastLoadedUrl)
        // a phone link in the page goes to the dialer
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "tel:10086"))
        // The override returns true and starts an activity whose data is the same tel URI.
        assertEquals("tel:10086", shadowOf(page).nextStartedActivity.dataString)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun thePrivacyPageShowsItsBackArrowOnTheBar() {
        tap(R.id.url_2)
        val page = Robolectric.buildActivity(H5UrlActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // Draws the view into an ARGB bitmap and returns its pixels row by row, so pixel (x, y)
        // sits at index y * width + x.
        fun pixels(v: View) = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).let { b ->
            v.draw(Canvas(b))
            IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        }
        val bar = page.mTopBar
        // Samples the bar's right-most pixel on its middle row; for a 360×56 bar that is 360 * 28
        // + 359 = 10439.
        val barColour = pixels(bar)[bar.width * (bar.height / 2) + bar.width - 1]
        // Only non-transparent pixels of the back item count as drawn.
        val drawn = pixels(page.findViewById(R.id.qmui_topbar_item_left_back)).filter { Color.alpha(it) > 0 }
        // A pixel stands out when the sum of its absolute RGB differences from the bar colour
        // exceeds 100; white on black gives 765, while near-identical shades give close to 0.
        fun standsOut(c: Int) = Math.abs(Color.red(c) - Color.red(barColour)) + Math.abs(Color.green(c) - Color.green(barColour)) +
            Math.abs(Color.blue(c) - Color.blue(barColour)) > 100
        // More than half of the drawn pixels must stand out, so an arrow tinted close to the bar
        // colour fails.
        assertTrue(drawn.isNotEmpty() && drawn.count(::standsOut) * 2 > drawn.size)
    }
}
