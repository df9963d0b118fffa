/*
 * Robolectric tests of the course comment screen, run against the in-memory TestBackend. Each test
 * resets the backend and logs a user in. The first test opens CommitListActivity for course 101,
 * waits for the asynchronous load, and then drives adding and deleting a comment through the UI,
 * checking both the rendered rows and the store. The second test calls the API directly to check
 * the author rule on the server side.
 */
package com.prirerex.toob.ui.activity.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.net.RetrofitManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CommitListActivityTest {

    @Before
    fun setUp() {
        // Both tests assert exact seeded comments and store contents, so state left by an earlier
        // test must be cleared first.
        TestBackend.reset()
    }

    /** "author: content" of each row, with "+del" where the delete icon shows. */
    private fun rows(rv: RecyclerView): List<String> {
        // Idling the main looper runs pending layout passes. childCount only counts attached
        // children, so rows that are off the screen are not listed.
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until rv.childCount).map { rv.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.username).text.toString() + ": " + it.findViewById<TextView>(R.id.liuyan).text +
                    if (it.findViewById<View>(R.id.del).visibility == View.VISIBLE) " +del" else ""
        }
    }

    @Test
    fun theListShowsTheCoursesCommentsAndTheAuthorWritesAndDeletes() {
        // This user wrote exactly one of course 101's seeded comments, so only that row shows the
        // delete icon.
        TestBackend.login("13800000002")
        val a = Robolectric.buildActivity(CommitListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CommitListActivity::class.java).putExtra("id", 101)).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.recycler)
        // Course 101 has three seeded comments. The wait covers the asynchronous request; the
        // adapter may still be null until it answers.
        TestBackend.waitFor { (rv.adapter?.itemCount ?: 0) == 3 }
        assertEquals(listOf("孙悦: 期待更多课程。", "王芳: 第二节的案例特别好。", "陈可: 讲得很透彻，受益匪浅！ +del"), rows(rv))

        // Tapping this opens the comment dialog, which ShadowDialog.getLatestDialog then returns.
        a.findViewById<View>(R.id.commit_lay).performClick()
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.editCommentDialog).setText("再听一遍")
        d.findViewById<View>(R.id.tvSendCommentDialog).performClick()
        // Sending reloads the list, and the new comment appears at row 0.
        TestBackend.waitFor { rv.adapter!!.itemCount == 4 }
        assertEquals("陈可: 再听一遍 +del", rows(rv)[0])

        // Deletes the comment just added, which sits at row 0, so the count goes back to 3 and the
        // store no longer holds its text.
        rv.getChildAt(0).findViewById<View>(R.id.del).performClick()
        TestBackend.waitFor { rv.adapter!!.itemCount == 3 }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertEquals("孙悦: 期待更多课程。", rows(rv)[0])
        assertTrue(TestBackend.store.comments.none { it.content == "再听一遍" })
    }

    @Test
    fun onlyTheAuthorMayDeleteAComment() {
        TestBackend.login("13800000001")
        // The UI hides the delete icon on other users' comments, so the server check can only be
        // reached by calling the API directly. blockingFirst waits for the answer. Code 0 means
        // refused, and comment 1 stays in the store.
        val answer = RetrofitManager.getService().commentDel(hashMapOf<String, Any>("video_comment_id" to 1)).blockingFirst()
        assertEquals(0, answer.code)
        assertEquals("只能删除自己的评论", answer.msg)
        assertTrue(TestBackend.store.comments.any { it.id == 1 })
    }
}
