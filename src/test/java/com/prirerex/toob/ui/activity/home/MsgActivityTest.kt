/*
 * Tests for the message centre. MsgActivity shows one row per message kind with that kind's latest
 * message, and MsgSecondActivity lists the messages of one kind. Expected texts are read from the
 * TestBackend store's messages. open(pos) taps a row, checks the started intent, and builds the
 * list screen from it. The second test checks that returning to a list which has loaded more
 * starts again from page 1.
 */
package com.prirerex.toob.ui.activity.home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Store
import com.prirerex.toob.R
import com.prirerex.toob.TestBackend
import com.prirerex.toob.net.RetrofitManager
import com.prirerex.toob.pull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MsgActivityTest {

    @Before
    fun setUp() = TestBackend.reset()

    private fun Activity.list() = findViewById<RecyclerView>(R.id.recycler)

    /** content, time and memo of a row */
    private fun Activity.row(pos: Int) = list().findViewHolderForAdapterPosition(pos)!!.itemView.let { v ->
        listOf(R.id.content, R.id.time, R.id.liuyan).map { v.findViewById<TextView>(it).text.toString() }
    }

    private fun MsgActivity.open(pos: Int): MsgSecondActivity {
        list().findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(MsgSecondActivity::class.java.name, intent.component!!.className)
        // Row position maps to message type: row 0 is type 1 (assets), and so on up to row 3,
        // which is type 4 (system).
        assertEquals(pos + 1, intent.getIntExtra("type", 0))
        return Robolectric.buildActivity(MsgSecondActivity::class.java, intent).setup().get()
    }

    @Test
    fun showsTheLatestMessageOfEachKindAndListsAKind() {
        val user = TestBackend.login()
        // a withdrawal through the server's own path leaves a 资产 message
        user.money = "100.00"
        // The withdrawal below needs both a balance and a bank card number on the user.
        user.bankcard_number = "6222020200001234"
        val api = RetrofitManager.getService()
        // A successful withdrawal (code 200) appends an assets message, which last() then picks.
        assertEquals(200, api.destoonFinanceCash(hashMapOf<String, Any>("withdraw_money" to "30")).blockingFirst().code)
        val asset = TestBackend.store.messages.last()
        // System messages sorted newest first; the centre's fourth row shows system[0].
        val system = TestBackend.store.messages.filter { it.type == 4 }.sortedByDescending { it.createtime }
        // single fails unless the store holds exactly one kit message for this user.
        val kit = TestBackend.store.messages.single { it.type == 2 && it.user_id == user.id }

        val center = Robolectric.buildActivity(MsgActivity::class.java).setup().get()
        TestBackend.waitFor { center.list().adapter!!.itemCount == 4 }
        assertEquals(listOf("资产消息", asset.createtime, asset.memo), center.row(0))
        assertEquals(listOf("锦囊消息", kit.createtime, kit.memo), center.row(1))
        // There are no member messages, so that row shows only its name, with blank time and memo.
        assertEquals(listOf("会员消息", "", ""), center.row(2))
        assertEquals(listOf("系统消息", system[0].createtime, system[0].memo), center.row(3))

        val assets = center.open(0)
        // The withdrawal's message is the only assets message.
        TestBackend.waitFor { assets.list().adapter!!.itemCount == 1 }
        assertEquals(listOf(asset.title, asset.createtime, asset.memo), assets.row(0))

        // past the list's guard against a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val notices = center.open(3)
        TestBackend.waitFor { notices.list().adapter!!.itemCount == system.size }
        assertEquals(system.map { it.title }, system.indices.map { notices.row(it)[0] })
    }

    @Test
    fun aListReturnedToAfterLoadingMoreStartsAgainFromItsFirstPage() {
        TestBackend.login()
        // Twelve extra system messages on top of the seeded ones make more than one page of 10.
        repeat(12) { i -> TestBackend.store.messages.add(Store.Message().apply { id = 9000 + i; type = 4; title = "通知$i" }) }
        val all = TestBackend.store.messages.count { it.type == 4 }
        val ctl = Robolectric.buildActivity(MsgSecondActivity::class.java, Intent().putExtra("type", 4).putExtra("title", "系统消息")).setup()
        val list = ctl.get()
        TestBackend.waitFor { list.list().adapter!!.itemCount == 10 }
        assertTrue(pull(list.findViewById(R.id.refreshLayout)) { it.autoLoadMore() })
        // Load-more brings in every remaining system message.
        TestBackend.waitFor { list.list().adapter!!.itemCount == all }
        // Tapping a row leaves the list; pausing and resuming then stands for coming back to it.
        list.list().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ctl.pause().resume()
        // Coming back reloads only the first page of 10, not the rows loaded before.
        TestBackend.waitFor { list.list().adapter!!.itemCount == 10 }
    }
}
