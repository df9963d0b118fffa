/*
 * Tests for SignInActivity: the streak count, the points per sign-in, the button state, and the
 * marks on SignCalendarView. With native graphics, marked() renders the calendar into a bitmap and
 * samples one pixel inside a day's cell. Signed days are stored on the store user as ISO date
 * strings. A sign-in adds today, 5 points and a score log, and a second one on the same day is
 * refused.
 */
package com.prirerex.toob.ui.activity.home

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.widget.calendar.SignCalendarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignInActivityTest {

    @Before
    fun setUp() = TestBackend.reset()

    private val today = LocalDate.now()

    private fun open() = Robolectric.buildActivity(SignInActivity::class.java).setup().get()

    private fun SignInActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Whether the calendar paints the day's cell filled with the primary colour (a signed day). */
    private fun SignInActivity.marked(day: LocalDate): Boolean {
        val cal = findViewById<SignCalendarView>(R.id.calendarView)
        // A fixed width keeps the cell arithmetic below independent of the device.
        val w = 700
        cal.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        cal.layout(0, 0, w, cal.measuredHeight)
        val bmp = Bitmap.createBitmap(w, cal.height, Bitmap.Config.ARGB_8888)
        cal.draw(Canvas(bmp))
        val first = day.withDayOfMonth(1)
        // dayOfWeek runs from Monday=1 to Sunday=7, so % 7 puts Sunday in column 0. A month
        // starting on a Wednesday has offset 3.
        val offset = first.dayOfWeek.value % 7
        // Rows needed for the month: with offset 3 and 31 days, (3+31+6)/7 = 5.
        val rows = (offset + day.lengthOfMonth() + 6) / 7
        // Grid index of the day: day 10 with offset 3 is 12, which is row 1, column 5.
        val index = offset + day.dayOfMonth - 1
        val cellW = w / 7f
        // The height is split into one more band than there are day rows, and day rows start after
        // the first band, hence the +1.5 below.
        val cellH = cal.height / (rows + 1f)
        // The radius is 0.38 of the smaller cell side.
        val r = minOf(cellW, cellH) * 0.38f
        // inside the disc, away from the number drawn at its centre
        val x = cellW * (index % 7 + 0.5f) - r * 0.55f
        val y = cellH * (index / 7 + 1.5f) - r * 0.55f
        // Only an exact match with the primary colour counts as marked.
        return bmp.getPixel(x.toInt(), y.toInt()) == ContextCompat.getColor(this, R.color.colorPrimary)
    }

    @Test
    fun signsTodayAndTheCalendarBrowsesMonths() {
        val user = TestBackend.login()
        val lastMonth = today.minusMonths(1).withDayOfMonth(5)
        val yesterday = today.minusDays(1)
        // Yesterday starts a streak, while the day 5 of last month stands apart from it.
        user.sign_days = mutableListOf(lastMonth.toString(), yesterday.toString())
        val score = user.score
        val activity = open()
        // The streak counts only yesterday.
        TestBackend.waitFor { activity.text(R.id.signDay) == "1" }
        assertEquals(today.toString().substring(0, 7), activity.text(R.id.tv_calendar_show))
        // A sign-in is worth 5 points.
        assertEquals("5", activity.text(R.id.signPoint))
        assertEquals("我要签到", activity.text(R.id.btn))
        // Yesterday is drawn only when it falls in the month on show, which is not the case on the
        // first of a month.
        assertEquals(yesterday.month == today.month, activity.marked(yesterday))
        assertFalse(activity.marked(today))

        activity.findViewById<View>(R.id.btn).performClick()
        TestBackend.waitFor { activity.text(R.id.btn) == "已签到" }
        assertEquals("2", activity.text(R.id.signDay))
        assertTrue(activity.marked(today))
        assertTrue(today.toString() in user.sign_days)
        // The 5 points are added to the user's score.
        assertEquals(score + 5, user.score)
        val log = TestBackend.store.score_logs.last()
        // The log records type 1, 5 points and the memo.
        assertEquals(listOf(user.id, 1, 5, "签到"), listOf(log.user_id, log.type, log.score, log.memo))

        activity.findViewById<View>(R.id.calendar_previous).performClick()
        val prev = lastMonth.toString().substring(0, 7)
        // The previous month shows its header and its signed day.
        TestBackend.waitFor { activity.text(R.id.tv_calendar_show) == prev && activity.marked(lastMonth) }
        activity.findViewById<View>(R.id.calendar_next).performClick()
        TestBackend.waitFor { activity.text(R.id.tv_calendar_show) == today.toString().substring(0, 7) && activity.marked(today) }
    }

    @Test
    fun aSecondSignInTheSameDayIsRefused() {
        val user = TestBackend.login()
        val activity = open()
        TestBackend.waitFor { activity.text(R.id.btn) == "我要签到" }
        // today is signed elsewhere meanwhile: this screen's tap reaches the server and is refused
        val api = com.prirerex.toob.net.RetrofitManager.getService()
        // Signing in through the API with an empty month signs today on the server, while the
        // screen still shows the unsigned button.
        assertEquals(200, api.addSignIn(hashMapOf<String, Any>("month" to "")).blockingFirst().code)
        val score = user.score
        val logs = TestBackend.store.score_logs.size
        activity.findViewById<View>(R.id.btn).performClick()
        // The server refuses the tap: the score and logs are unchanged, and today is not added
        // twice.
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "今日已签到" }
        assertEquals(score, user.score)
        assertEquals(logs, TestBackend.store.score_logs.size)
        assertEquals(1, user.sign_days.count { it == today.toString() })

        // reopened, the screen shows the day signed and its button sends nothing
        val again = open()
        TestBackend.waitFor { again.text(R.id.btn) == "已签到" }
        again.findViewById<View>(R.id.btn).performClick()
        TestBackend.waitFor { true }
        // A reopened screen knows today is signed, so its tap adds no log.
        assertEquals(logs, TestBackend.store.score_logs.size)
    }
}
