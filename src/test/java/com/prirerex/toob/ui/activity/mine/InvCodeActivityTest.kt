/*
 * Builds InvCodeActivity with the extras the mine tab passes, turning the user's stored relative
 * paths into full URLs against the test server host. It checks the shown code, that the QR image
 * replaced its placeholder, that copying puts the code on the clipboard and shows a dialog, and
 * that sharing opens a four-item board. It also checks that the share URL is built from the
 * backend config and this user's code.
 */
package com.prirerex.toob.ui.activity.mine

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.bean.CommonEntity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Invitation code: shows and copies the code, shares the invite link. */
@RunWith(RobolectricTestRunner::class)
class InvCodeActivityTest {

    @Before
    fun setUp() = TestBackend.reset()

    @Test
    fun showsAndCopiesTheCodeAndSharesTheInviteLink() {
        val user = TestBackend.login()
        // removeSuffix returns the property unchanged when it does not end in "/api/", and the !!
        // fails the test if the property is unset.
        val host = System.getProperty("toob.api.url")!!.removeSuffix("/api/")
        // the mine tab's extras
        val intent = Intent().putExtra("avatar", host + user.avatar).putExtra("invitation_code", user.invitation_code)
            .putExtra("invitation_code_ewm", host + user.invitation_code_ewm)
        val activity = Robolectric.buildActivity(InvCodeActivity::class.java, intent).setup().get()
        assertEquals("邀请码：TY1001", activity.findViewById<TextView>(R.id.invCode).text.toString())
        // the QR image loaded from its URL, not the placeholder
        val qr = activity.findViewById<ImageView>(R.id.inv_image)
        // The placeholder is shown first, so a drawable made from any other resource id means the
        // network image has loaded.
        TestBackend.waitFor { qr.drawable != null && shadowOf(qr.drawable).createdFromResId != R.mipmap.ic_placeholder_1_1 }

        activity.findViewById<android.view.View>(R.id.invCopy).performClick()
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("TY1001", clip.getItemAt(0).text.toString())
        // Copying also shows a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.findViewById<android.view.View>(R.id.btn).performClick()
        TestBackend.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val board = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf("微信", "微信朋友圈", "QQ", "QQ空间"), board.items.map { it.toString() })
        // the link handed to the share is shareApi's invite link with this user's code
        val share = InvCodeActivity::class.java.getDeclaredField("shareInfoBean").apply { isAccessible = true }.get(activity) as CommonEntity
        assertEquals(TestBackend.store.config.share_base + "/invite?code=TY1001", share.share_url)
        board.clickOnItem(0)
        // Item 0 ends in a toast instead of a share.
        assertEquals("微信分享不可用", ShadowToast.getTextOfLatestToast())
    }
}
