/*
 * Exercises the course detail screen: its chapter list and intro, playback in MyJzvdStd, the
 * per-chapter gates on is_free, audio mode, moving on at a chapter's end, recreation, like and
 * collect, sharing, comments, and paying for or unlocking chapters. open must run first since it
 * sets ctl, and a, player and store are getters, so after recreate they reach the new activity.
 * setUp gives every media source 3 s with a first-frame event, and tearDown clears Jzvd's static
 * player state so one test's video does not carry into the next. Playback is driven by hand
 * through plays, because the player waits in preparing until its texture reports a surface.
 */
package com.prirerex.toob.ui.activity.home

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JZMediaInterface
import cn.jzvd.Jzvd
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.viewTree
import com.prirerex.toob.bean.CommonEntity
import com.prirerex.toob.ui.activity.mine.TopUpActivity
import com.prirerex.toob.ui.fragment.home.VideoFragment
import com.prirerex.toob.widget.video.MyJzvdStd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AVideoDetailsActivityTest {

    private lateinit var ctl: org.robolectric.android.controller.ActivityController<AVideoDetailsActivity>
    /**
     * A getter rather than a stored value, so it follows ctl across recreate and lifecycle
     * changes.
     */
    private val a get() = ctl.get()
    private val player get() = a.findViewById<MyJzvdStd>(R.id.videoplayer)
    private val store get() = TestBackend.store

    @Before
    fun setUp() {
        TestBackend.reset()
        // media of 3 s that reports its first frame, for any data source
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0).apply { scheduleInfoAtOffset(1, 3, 0) } }
    }

    @After
    fun tearDown() {
        // Both are static on the Jzvd side and outlive the activity, so they are cleared after
        // each test.
        Jzvd.releaseAllVideos()
        JZMediaInterface.SAVED_SURFACE = null
    }

    private fun open(id: Int) {
        // Logging in first lets the screen's requests carry the user, whose VIP flag, money and
        // bought chapters decide the gates.
        TestBackend.login()
        ctl = Robolectric.buildActivity(AVideoDetailsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), AVideoDetailsActivity::class.java).putExtra("id", id)).setup()
        // The chapter list may not be inflated yet, so a missing recycler or adapter counts as
        // zero rows.
        TestBackend.waitFor { (a.findViewById<RecyclerView>(R.id.recycler)?.adapter?.itemCount ?: 0) > 0 }
    }

    private fun row(i: Int): View {
        val rv = a.findViewById<RecyclerView>(R.id.recycler)
        rv.scrollToPosition(i)
        // Idling the main looper binds the scrolled-to row; without it the holder lookup below can
        // be null and !! fails the test.
        shadowOf(Looper.getMainLooper()).idle()
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Title and count joined by a space; for example, row 0 of course 101 reads "1-第1讲 开篇导读 1.3万".
     */
    private fun rowText(i: Int) = row(i).findViewById<TextView>(R.id.title).text.toString() + " " + row(i).findViewById<TextView>(R.id.num).text

    private fun chapter(id: Int) = store.courses.flatMap { it.chapters }.first { it.id == id }

    /** Waits for the player to be given [file], lets the surface appear and plays it. */
    private fun plays(file: String) {
        TestBackend.waitFor { player.jzDataSource?.currentUrl.toString().endsWith(file) && player.state == Jzvd.STATE_PREPARING }
        // The texture listener is fired by hand with a dummy SurfaceTexture so the player can
        // leave preparing.
        player.textureView.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 1, 1)
        // Each poll advances the looper 5 ms so the shadow media player's scheduled prepare and
        // info events fire; any state from playing to auto-complete is accepted because the 3 s
        // media may already have ended.
        TestBackend.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5)); player.state in Jzvd.STATE_PLAYING..Jzvd.STATE_AUTO_COMPLETE }
    }

    /**
     * Trailing zero-width spaces are trimmed so dialog texts compare equal to plain strings.
     */
    private fun texts(d: Dialog) = viewTree(d.window!!.decorView).filterIsInstance<TextView>().map { it.text.toString().trimEnd('\u200B') }

    private fun tapText(d: Dialog, text: String) = viewTree(d.window!!.decorView).first { it is TextView && it.text == text }.performClick()

    /**
     * getTextOfLatestToast is null for a toast with a custom view, so the first TextView inside
     * that view is read instead.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast() ?: ShadowToast.getLatestToast()?.view?.let { v ->
        viewTree(v).filterIsInstance<TextView>().firstOrNull()?.text?.toString() }

    private fun gateDialog(): Dialog {
        TestBackend.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun courseOpensWithIntroAndChaptersAndPlaysTheFirstChapter() {
        open(101)
        assertEquals("1-第1讲 开篇导读 1.3万", rowText(0))
        assertEquals("2-第2讲 核心概念 1648", rowText(1))
        assertNotNull(row(1).findViewById<ImageView>(R.id.im_free_or_vip).drawable)
        assertTrue(shadowOf(a.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("<h3>易经六十四卦精讲</h3>"))

        // Playing counts a view on the server: chapter 1011 then reads 12738, and course 101 is
        // first in the user's record.
        plays("/files/v1011.mp4")
        assertEquals(12738, chapter(1011).view_count)
        assertEquals(101, store.userByMobile("13800000001").record[0])
    }

    @Test
    fun chapterGatesFreeVipAndPaid() {
        open(102)
        plays("/files/v1021.mp4")
        row(1).performClick() // is_free 0
        plays("/files/v1022.mp4")
        assertEquals(1686, chapter(1022).view_count)

        row(2).performClick() // is_free 2, no VIP
        assertTrue(texts(gateDialog()).contains("该课程章节需要开通会员才可观看"))
        // With the gate cancelled, the audio switch is refused with a toast.
        tapText(ShadowDialog.getLatestDialog(), "取消")
        player.tvSwitch.performClick()
        assertEquals("此章节为会员或单独付费课程", ShadowToast.getTextOfLatestToast())
        row(3).performClick() // is_free 3, not bought
        assertTrue(texts(gateDialog()).contains("该课程章节需要付费[6.60]才可观看"))
        // Gated chapters count no view and leave chapter 1022 in the player.
        assertEquals(2596, chapter(1023).view_count)
        assertEquals(507, chapter(1024).view_count)
        assertTrue(player.jzDataSource.currentUrl.toString().endsWith("/files/v1022.mp4"))
    }

    @Test
    fun audioModePlaysTheAudioFileUnderABlurredSpinningCover() {
        // A real 64×64 PNG is served as course 101's cover so the audio mode's blurred background
        // has an image to decode.
        val png = java.io.ByteArrayOutputStream()
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png)
        store.files["course_101.png"] = png.toByteArray()
        open(101)
        plays("/files/v1011.mp4")

        // Switching to audio relabels the switch, shows the spinning cover and hands the player
        // a1011.mp3; the blurred background arrives later, so it is awaited.
        player.tvSwitch.performClick()
        assertEquals("播放视频", player.tvSwitch.text)
        val cover = a.findViewById<ImageView>(R.id.music_img)
        assertEquals(View.VISIBLE, cover.visibility)
        assertNotNull(cover.animation)
        plays("/files/a1011.mp3")
        assertEquals(View.VISIBLE, player.backGroundImage.visibility)
        TestBackend.waitFor { player.backGroundImage.drawable != null }

        player.tvSwitch.performClick()
        plays("/files/v1011.mp4")
        assertEquals(View.GONE, cover.visibility)
    }

    @Test
    fun atAChaptersEndTheNextAllowedChapterPlays() {
        open(102)
        plays("/files/v1021.mp4")
        // Four seconds outlast the 3 s media, so chapter 1021 ends and the next allowed chapter is
        // loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        plays("/files/v1022.mp4") // is_free 0 follows
        assertTrue(a.findViewById<RecyclerView>(R.id.recycler).let { rv ->
            (rv.adapter as com.prirerex.toob.ui.adapter.home.SchoolD2Adapter).data[1].choose })

        // Polling in 500 ms steps until 1022 completes, then idling, gives the player the chance
        // to move on; the next row is VIP-only for this user, so the URL stays.
        TestBackend.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); player.state == Jzvd.STATE_AUTO_COMPLETE }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(player.jzDataSource.currentUrl.toString().endsWith("/files/v1022.mp4")) // the VIP chapter does not follow
    }

    @Test
    fun whenAnAudioChapterEndsTheNextOpenChapterPlaysAsVideo() {
        // With VIP on, chapter 1012 is open, so the audio chapter's end leads to it.
        store.userByMobile("13800000001").is_vip = 1
        open(101)
        plays("/files/v1011.mp4")
        player.tvSwitch.performClick()
        TestBackend.waitFor { player.jzDataSource.currentUrl.toString().endsWith("/files/a1011.mp3") && player.state == Jzvd.STATE_PREPARING }
        // Only the surface is supplied; the 500 ms steps let a1011.mp3 play out and the next
        // chapter load as video.
        player.textureView.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 1, 1)
        TestBackend.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); player.jzDataSource.currentUrl.toString().endsWith("/files/v1012.mp4") }
        assertEquals("播放音频", player.tvSwitch.text)
    }

    @Test
    fun aRecreatedCourseScreenKeepsItsCourseIntroAndChapters() {
        open(101)
        // recreate builds a new activity; its VideoFragment must reload the intro and chapters,
        // and its comment link still carries course 101.
        ctl.recreate()
        val restored = a.supportFragmentManager.fragments.filterIsInstance<VideoFragment>()[0].requireView()
        TestBackend.waitFor { shadowOf(restored.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("<h3>易经六十四卦精讲</h3>") }
        TestBackend.waitFor { restored.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount > 0 }
        restored.findViewById<View>(R.id.pingjia).performClick()
        assertEquals(101, shadowOf(a).nextStartedActivity.getIntExtra("id", 0))
    }

    @Test
    fun likeAndCollectToggleAndToggleBack() {
        open(101)
        val zan = a.findViewById<ImageView>(R.id.zan)
        val xin = a.findViewById<ImageView>(R.id.xin)
        val user = store.userByMobile("13800000001")
        zan.performClick()
        // The icons are checked by the resource they were created from, and each toggle is awaited
        // rather than asserted at once.
        TestBackend.waitFor { shadowOf(zan.drawable).createdFromResId == R.mipmap.ic_dianzan_select }
        // Liking takes like_count from 87 to 88 and unliking brings it back to 87; collect_count
        // ends at 36 after the collect is undone.
        assertEquals(88, store.courses.first { it.id == 101 }.like_count)
        xin.performClick()
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "收藏成功" }
        assertEquals(R.mipmap.ic_shoucang_select, shadowOf(xin.drawable).createdFromResId)
        assertEquals(listOf(101), user.collects)

        zan.performClick()
        TestBackend.waitFor { shadowOf(zan.drawable).createdFromResId == R.mipmap.ic_common_dianzan }
        xin.performClick()
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "已取消收藏" }
        assertEquals(R.mipmap.ic_details_shoucang, shadowOf(xin.drawable).createdFromResId)
        assertEquals(87, store.courses.first { it.id == 101 }.like_count)
        assertEquals(36, store.courses.first { it.id == 101 }.collect_count)
        assertTrue(user.likes.isEmpty() && user.collects.isEmpty())
    }

    @Test
    fun shareHandsTheCoursesShareInfoToTheShareStandIn() {
        open(101)
        // Granting the storage permission keeps the share path from stopping at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        a.findViewById<View>(R.id.share).performClick()
        TestBackend.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // shareInfoBean is private, so it is read by reflection from the first VideoFragment.
        val info = a.supportFragmentManager.fragments.filterIsInstance<VideoFragment>()[0].let { f ->
            VideoFragment::class.java.getDeclaredField("shareInfoBean").apply { isAccessible = true }.get(f) as CommonEntity }
        assertTrue(info.share_url!!.endsWith("/share/course?id=101"))
        assertEquals("易经六十四卦精讲", info.share_title)

        // Picking the first share target ends in a toast that the target is unavailable.
        shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog).clickOnItem(0)
        assertEquals("微信分享不可用", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCommentIsSentFromTheCourseAndAnEmptyOneIsRefused() {
        open(101)
        fun send(text: String) {
            // Each send reopens the comment dialog and takes the latest one, since an earlier
            // dialog may be gone.
            a.findViewById<View>(R.id.commit_lay).performClick()
            val d = ShadowDialog.getLatestDialog()
            d.findViewById<EditText>(R.id.editCommentDialog).setText(text)
            d.findViewById<View>(R.id.tvSendCommentDialog).performClick()
        }
        send("")
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "请输入评论内容" }
        send("讲得真好")
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "评论成功" }
        // Only the non-empty comment was stored for user id 1, linked to course 101.
        val mine = store.comments.filter { it.user_id == 1 }
        assertEquals(listOf("讲得真好"), mine.map { it.content })
        assertEquals(101, mine[0].video_subject_id)

        a.findViewById<View>(R.id.pingjia).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(CommitListActivity::class.java.name, next.component!!.className)
        assertEquals(101, next.getIntExtra("id", 0))
    }

    private fun payDialogFor1013(payType: Int) {
        // Row 2 is chapter 1013, a paid one; 前往 moves on from the gate to the pay dialog, where
        // payType picks the method and btn submits.
        row(2).performClick()
        tapText(gateDialog(), "前往")
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<View>(payType).performClick()
        d.findViewById<View>(R.id.btn).performClick()
    }

    @Test
    fun chapterPaymentEndsUnpaidWithoutMoneyOrAPayApp() {
        open(101)
        plays("/files/v1011.mp4")
        payDialogFor1013(R.id.rb_0) // balance
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "余额不足" }
        payDialogFor1013(R.id.rb_2) // Alipay
        TestBackend.waitFor { toast() == "支付宝支付不可用" }
        payDialogFor1013(R.id.rb_1) // WeChat: not installed, sendReq does nothing
        // Three attempts leave two orders, with pay types 1 and 2, and none of them is paid.
        TestBackend.waitFor { store.orders.size == 2 }

        val user = store.userByMobile("13800000001")
        assertTrue(user.bought_chapters.isEmpty())
        assertEquals(listOf(1, 2), store.orders.map { it.pay_type })
        assertFalse(store.orders.any { it.paid })
        assertTrue(player.jzDataSource.currentUrl.toString().endsWith("/files/v1011.mp4"))
    }

    @Test
    fun withWalletMoneyTheBalancePaysAndThePaidChapterOpens() {
        // Starting at 20.00, the balance ends at 10.10, so chapter 1013 cost 9.90; once bought, it
        // plays and counts a view, reaching 2560.
        store.userByMobile("13800000001").money = "20.00"
        open(101)
        plays("/files/v1011.mp4")
        payDialogFor1013(R.id.rb_0)
        plays("/files/v1013.mp4")
        val user = store.userByMobile("13800000001")
        assertEquals(listOf(1013), user.bought_chapters)
        assertEquals("10.10", user.money)
        assertEquals(2560, chapter(1013).view_count)
    }

    @Test
    fun vipChapterLeadsToMembershipAndIsRequestedAgainOnReturn() {
        open(101)
        plays("/files/v1011.mp4")
        row(1).performClick()
        tapText(gateDialog(), "前往")
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(TopUpActivity::class.java.name, intent.component!!.className)

        // A cdkey is seeded and the course screen stopped, as it would be behind TopUpActivity;
        // rb_3 opens the key dialog.
        store.cdkeys.add(backend.Store.Cdkey("VIP-TEST-1"))
        ctl.pause().stop()
        val topUp = Robolectric.buildActivity(TopUpActivity::class.java, intent).setup()
        topUp.get().findViewById<View>(R.id.rb_3).performClick()
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.content).setText("VIP-TEST-1")
        d.findViewById<View>(R.id.btn).performClick()
        TestBackend.waitFor { topUp.get().isFinishing }
        assertEquals(1, store.userByMobile("13800000001").is_vip)

        // Coming back to the front asks for the chapter again, and with VIP now set, 1012 plays
        // and its count rises to 1649.
        ctl.restart().start().resume()
        plays("/files/v1012.mp4")
        assertEquals(1649, chapter(1012).view_count)
    }
}
