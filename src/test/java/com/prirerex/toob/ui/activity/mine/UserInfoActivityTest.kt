/*
 * Robolectric tests for UserInfoActivity and the screens it opens: avatar pick and crop, nickname,
 * phone change, bank card and cancellation. open builds the profile and keeps its controller in
 * info, waiting until the phone is shown. follow taps a profile entry and builds the started
 * screen from that intent. Every test logs in through TestBackend and checks both the screens and
 * the store's user object. Because reloads happen on resume, info.pause().resume() is how a test
 * sees the profile after a child screen has changed the store.
 */
package com.prirerex.toob.ui.activity.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.ui.dialog.CancellationDialog
import com.yalantis.ucrop.UCrop
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.Duration

/** Profile and the screens it opens: phone, bank card, cancellation. */
@RunWith(RobolectricTestRunner::class)
class UserInfoActivityTest {

    private val store get() = TestBackend.store
    /**
     * Set by open. follow and the resume steps read it, so open must come first.
     */
    private lateinit var info: ActivityController<UserInfoActivity>

    @Before
    fun setUp() = TestBackend.reset()

    /** The profile, once it shows the user's values. */
    private fun open(): UserInfoActivity {
        info = Robolectric.buildActivity(UserInfoActivity::class.java).setup()
        TestBackend.waitFor { info.get().text(R.id.phone).isNotEmpty() }
        return info.get()
    }

    /** Taps an entry of the profile and starts the screen it asks for. */
    private fun <T : Activity> follow(id: Int, cls: Class<T>): T {
        info.get().findViewById<View>(id).performClick()
        // nextStartedActivity consumes the intent, so each follow call handles one tap.
        return Robolectric.buildActivity(cls, shadowOf(info.get()).nextStartedActivity).setup().get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun avatarIsPickedCroppedUploadedAndStored() {
        val user = TestBackend.login()
        // The avatar entry needs these permissions. Granting them up front lets the tap go
        // straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val activity = open()
        activity.tap(R.id.user_img_lay)
        // The pick is started for a result. The test answers it itself with receiveResult, acting
        // as the system picker.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val picked = File(activity.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32, 1)) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode)
        // The crop request carries the picked file as its input URI.
        assertEquals(Uri.fromFile(picked), crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI))
        val out = crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        val cropped = byteArrayOf(-1, -40, -1, -32, 9, 8, 7)
        // Writing bytes to the output path plays the part of UCrop producing the cropped file.
        File(out.path!!).writeBytes(cropped)
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out))
        // Success is reached only after the upload: the avatar becomes a URL under /files/up_ and
        // the success toast shows.
        TestBackend.waitFor { user.avatar.contains("/files/up_") && ShadowToast.getTextOfLatestToast() == "修改成功" }
        // the avatar is the uploaded file, served back by the same server
        assertArrayEquals(cropped, URL(user.avatar).readBytes())
    }

    @Test
    fun nicknameIsSentOnlyWhenChangedAndNotBlankAndShowsAsStored() {
        val user = TestBackend.login()
        val activity = open()
        assertEquals(user.nickname, activity.text(R.id.nick_name))
        // Three inputs in turn: only spaces, the current nickname, and a new name padded with
        // spaces. The padding is trimmed, so the stored name is the bare name.
        for (name in listOf("   ", user.nickname, " 新名字 ")) {
            activity.type(R.id.nick_name, name)
            activity.tap(R.id.btn)
        }
        TestBackend.waitFor { user.nickname == "新名字" && activity.text(R.id.nick_name) == "新名字" }
        // only the last tap reached the server
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun phoneIsChangedWithTheSmsCodeAndShownOnReturn() {
        val user = TestBackend.login()
        open()
        val phone = follow(R.id.phone_lay, RepairPhoneActivity::class.java)
        // change types the mobile, requests a code, enters the store's code and submits. The phone
        // screen finishes on success.
        phone.change("13900000009")
        TestBackend.waitFor { phone.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals("13900000009", user.mobile)
        // Resuming the profile reloads it, so the new mobile shows there too.
        info.pause().resume()
        TestBackend.waitFor { info.get().text(R.id.phone) == "13900000009" }
    }

    /** Types the mobile, asks for a code (event 3) and types it (or [code]), then taps btn. */
    private fun RepairPhoneActivity.change(mobile: String, code: String? = null) {
        type(R.id.phone, mobile)
        tap(R.id.get_code)
        // Requesting the code is asynchronous. The toast reset that follows lets later waits match
        // only toasts that come after this one.
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "发送成功" }
        ShadowToast.reset()
        // With no code given, the code the store generated for this mobile and event is used,
        // making the submit succeed.
        type(R.id.code, code ?: store.smsCode(mobile, 3))
        tap(R.id.btn)
    }

    @Test
    fun aWrongCodeAndAMobileHeldByAnotherUserAreRefused() {
        val user = TestBackend.login()
        open()
        val phone = follow(R.id.phone_lay, RepairPhoneActivity::class.java)
        // A seven-digit number is refused locally before any request, so the toast is asserted at
        // once.
        phone.type(R.id.phone, "1390000")
        phone.tap(R.id.get_code)
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        phone.change("13900000009", code = "wrong")
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // This mobile belongs to another seeded user, so the change is refused.
        phone.change("13800000002")
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "该手机号已被占用" }
        assertFalse(phone.isFinishing)
        // After all three refusals the screen is still open and the user's mobile is unchanged.
        assertEquals("13800000001", user.mobile)
    }

    /**
     * cardFields and card are parallel: the field at index i takes card[i]. The prompts in
     * everyBankCardFieldIsRequired follow the same order.
     */
    private val cardFields = listOf(R.id.name, R.id.id_num, R.id.bank_card, R.id.phone)
    private val card = listOf("林晓", "110101199001011234", "6222020000001111", "13800000001")

    @Test
    fun bankCardOpensPrefilledAndBindingStoresIt() {
        val user = TestBackend.login()
        user.bankcard_name = card[0]; user.bankcard_id_number = card[1]; user.bankcard_number = card[2]; user.bankcard_mobile = card[3]
        open()
        val bank = follow(R.id.bank_lay, BankCardActivity::class.java)
        // The card screen opens filled from the stored card, field for field.
        assertEquals(card, cardFields.map { bank.text(it) })
        bank.type(R.id.bank_card, "6222020000002222")
        bank.tap(R.id.btn)
        TestBackend.waitFor { bank.isFinishing }
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(card[0], card[1], "6222020000002222", card[3]),
            listOf(user.bankcard_name, user.bankcard_id_number, user.bankcard_number, user.bankcard_mobile))
        // back on the profile, getUserInfo returns the new card
        info.pause().resume()
        // The lambda calls follow on every poll, so each attempt taps the entry again and builds a
        // fresh card screen until one shows the new number.
        TestBackend.waitFor { follow(R.id.bank_lay, BankCardActivity::class.java).text(R.id.bank_card) == "6222020000002222" }
    }

    @Test
    fun everyBankCardFieldIsRequired() {
        val user = TestBackend.login()
        // Built directly instead of through the profile, so nothing is prefilled and every field
        // comes from the loop.
        val bank = Robolectric.buildActivity(BankCardActivity::class.java).setup().get()
        val prompts = listOf("请输入收款人姓名", "请输入提现身份证号", "请输入提现银行卡", "请输入手机号")
        for (blank in cardFields.indices) {
            // In each round exactly one field holds a single space and the others are valid. A
            // space therefore counts as blank.
            cardFields.forEachIndexed { i, id -> bank.type(id, if (i == blank) " " else card[i]) }
            bank.tap(R.id.btn)
            // Each prompt is checked at once, so the validation is synchronous and names the first
            // blank field.
            assertEquals(prompts[blank], ShadowToast.getTextOfLatestToast())
        }
        TestBackend.waitFor { true }
        assertFalse(bank.isFinishing)
        // No attempt bound a card: the card number stays empty.
        assertEquals("", user.bankcard_number)
    }

    @Test
    fun cancellationOnlyShowsTheTip() {
        val user = TestBackend.login()
        val token = user.token
        val activity = open()
        activity.tap(R.id.cancellation_lay)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is CancellationDialog)
        // the dialog is drawn (attached) before the user taps it
        shadowOf(Looper.getMainLooper()).idle()
        dialog.findViewById<View>(R.id.go).performClick()
        assertFalse(dialog.isShowing)
        // Tapping go closes the cancellation dialog and shows a separate tip dialog.
        val tip = ShadowDialog.getLatestDialog()
        assertTrue(tip.isShowing)
        assertTrue(activity.getString(R.string.tishi8) in texts(tip.window!!.decorView))
        // After 1.6 seconds of main-looper time the tip has closed itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertFalse(tip.isShowing)
        assertFalse(activity.isFinishing)
        // The account is neither deleted nor logged out: the user is still in the store and keeps
        // the same token.
        assertTrue(user in store.users)
        assertEquals(token, user.token)
    }

    /**
     * Collects the texts of every TextView under v, depth first. Views of other kinds contribute
     * nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
