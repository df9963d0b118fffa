/*
 * Tests FeedbackActivity's picture grid and its submission. setUp resets the backend and grants
 * storage and camera permissions. pick() taps the add tile, writes small files into the cache dir
 * and returns them as one multi-item ClipData, as the picker would. Because each file's bytes are
 * its own name, the submission test can download each stored image URL and tell which pick it came
 * from.
 */
package com.prirerex.toob.ui.activity.mine

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** Feedback with up to 6 pictures. */
@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {

    /**
     * A getter, so every access reads TestBackend.store anew rather than a value captured when the
     * test instance was made.
     */
    private val store get() = TestBackend.store

    @Before
    fun setUp() {
        TestBackend.reset()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    /** Taps the add tile and hands back the named files (written by the test) as the picker's result. */
    private fun FeedbackActivity.pick(vararg names: String) {
        val grid = findViewById<LinearLayout>(R.id.img_flexbox)
        // The add tile is taken from the last child of the grid, after any pictures.
        grid.getChildAt(grid.childCount - 1).findViewById<View>(R.id.choose_img).performClick()
        val asked = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.action)
        // Each file holds its name as bytes; a.jpg, for example, holds the five bytes "a.jpg".
        val uris = names.map { Uri.fromFile(File(cacheDir, it).apply { writeBytes(it.toByteArray()) }) }
        // The first URI starts the clip and the rest are added as items, so names must not be
        // empty or uris[0] throws.
        val clip = ClipData.newRawUri("", uris[0])
        uris.drop(1).forEach { clip.addItem(ClipData.Item(it)) }
        shadowOf(this).receiveResult(asked.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
    }

    @Test
    fun refusedPermissionsOpenNoPicker() {
        TestBackend.login()
        // This denial overrides the grants from setUp for this test only.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.choose_img).performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        // The permission answer is delivered by hand, with every requested permission denied.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // Running the main looper lets any work posted in response to the denial happen before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()
        // The first recorded start is the permission request itself; the null after it shows no
        // picker was opened.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun picturesArePickedDeletedUploadedAndSentWithTheContent() {
        val user = TestBackend.login()
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val grid = activity.findViewById<LinearLayout>(R.id.img_flexbox)
        // Before any pick, only the add tile is present.
        assertEquals(1, grid.childCount)
        activity.pick("a.jpg", "b.jpg", "c.jpg")
        // Three pictures plus the add tile.
        assertEquals(4, grid.childCount)
        // Removes the second child, the picture from b.jpg.
        grid.getChildAt(1).findViewById<View>(R.id.del).performClick()
        assertEquals(3, grid.childCount)
        // room for 4 more: the rest of the picks is dropped, and the full grid has no add tile
        activity.pick("d.jpg", "e.jpg", "f.jpg", "g.jpg", "h.jpg")
        // Two kept pictures plus d to g make six; h.jpg is dropped.
        assertEquals(6, grid.childCount)
        // Every child has a delete button, so all six are pictures.
        assertTrue((0 until 6).all { grid.getChildAt(it).findViewById<View>(R.id.del) != null })

        activity.findViewById<EditText>(R.id.content).setText("课程很好")
        activity.findViewById<View>(R.id.commit).performClick()
        TestBackend.waitFor { activity.isFinishing }
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast())
        val feedback = store.feedbacks.single()
        assertEquals(user.id, feedback.user_id)
        assertEquals("课程很好", feedback.content)
        // the images, joined by ",", are the uploads served back by the same server (in the order of
        // the app's HashMap of parts, not the picked order)
        val images = feedback.images.split(",")
        // Sorting makes the comparison independent of upload order; the expected list is already
        // in sorted order.
        assertEquals(listOf("a", "c", "d", "e", "f", "g").map { "$it.jpg" }, images.map { String(URL(it).readBytes()) }.sorted())
    }

    @Test
    fun feedbackWithoutContentIsRefused() {
        TestBackend.login()
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        activity.pick("a.jpg")
        // Content made only of spaces is refused as if it were empty.
        activity.findViewById<EditText>(R.id.content).setText("  ")
        activity.findViewById<View>(R.id.commit).performClick()
        assertEquals("请输入您的反馈意见", ShadowToast.getTextOfLatestToast())
        TestBackend.waitFor { true }
        assertFalse(activity.isFinishing)
        assertTrue(store.feedbacks.isEmpty())
        // No files were stored either, so the content check runs before any upload.
        assertTrue(store.files.isEmpty())
    }
}
