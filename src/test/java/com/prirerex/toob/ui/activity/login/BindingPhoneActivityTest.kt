/*
 * Covers the phone-binding step of a third-party login. A direct thirdLogin call with an unknown
 * openid answers code 250 with a pending user_id, which goes into BindingPhoneActivity as a string
 * extra. The test then requests an SMS code, types it and logs in. It checks that the same pending
 * account now has the phone and the nickname, and that its token is saved.
 */
package com.prirerex.toob.ui.activity.login

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.net.RetrofitManager
import com.prirerex.toob.ui.activity.MainActivity
import com.prirerex.toob.utils.MMKVUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BindingPhoneActivityTest {

    @Test
    fun bindsAPhoneToTheThirdPartyAccountAndLogsIn() {
        TestBackend.reset()
        // what LoginActivity does on a 250 answer: the server made a pending account
        val answer = RetrofitManager.getService()
            .thirdLogin(hashMapOf<String, Any>("platform" to "wx", "openid" to "new-openid", "avatar" to "", "nickname" to "微信用户"))
            .blockingFirst()
        assertEquals(250, answer.code)
        // The id goes in as a string, the form the screen reads it in.
        val intent = Intent().putExtra("user_id", answer.data.user_id.toString())
        // LoginActivity is built first so the test can check that a successful binding also
        // finishes the login screen.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val activity = Robolectric.buildActivity(BindingPhoneActivity::class.java, intent).setup().get()

        activity.findViewById<EditText>(R.id.phone).setText("13900000009")
        activity.findViewById<View>(R.id.get_code).performClick()
        // The code is issued asynchronously; smsCode gives null until the backend has recorded one
        // of kind 2, the kind this screen requests.
        TestBackend.waitFor { TestBackend.store.smsCode("13900000009", 2) != null }
        activity.findViewById<EditText>(R.id.pw).setText(TestBackend.store.smsCode("13900000009", 2))
        activity.findViewById<View>(R.id.login).performClick()
        TestBackend.waitFor { activity.isFinishing }

        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(login.isFinishing)
        val user = TestBackend.store.userByMobile("13900000009")
        // Equal ids show the pending account was completed instead of a second user being created.
        assertEquals(answer.data.user_id, user.id)
        assertEquals("微信用户", user.nickname)
        assertEquals(user.token, MMKVUtil.decodeString("SP_KEY_TOKEN"))
    }
}
