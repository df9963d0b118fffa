package com.prirerex.toob

import android.os.Looper
import backend.Store
import backend.StubServer
import com.hwangjr.rxbus.Bus
import com.hwangjr.rxbus.RxBus
import com.prirerex.toob.net.RetrofitManager
import com.prirerex.toob.utils.MMKVUtil
import org.robolectric.Shadows.shadowOf

/**
 * The stand-in server for the tests: started once in-process on a free loopback port, reseeded for
 * each test, with the app's base-URL setting pointed at it.
 */
object TestBackend {
    /** Answers no request while a test holds its lock. */
    val server: StubServer by lazy { StubServer.start(0) }

    val store: Store get() = server.store()

    /** Call first in each test: a freshly seeded store, and the app pointed at it. */
    fun reset() {
        // screens of earlier tests are never destroyed: they would still hear this test's events
        (Bus::class.java.getDeclaredField("subscribersByType").apply { isAccessible = true }
            .get(RxBus.get()) as MutableMap<*, *>).clear()
        server.reset()
        System.setProperty("toob.api.url", server.baseUrl())
    }

    /** Logs a seeded user in through the API, and stores what LoginActivity stores. */
    fun login(mobile: String = "13800000001"): Store.User {
        val api = RetrofitManager.getService()
        api.send(hashMapOf<String, Any>("mobile" to mobile, "event" to 1)).blockingFirst()
        val user = api.mobileLogin(hashMapOf<String, Any>("mobile" to mobile, "code" to store.smsCode(mobile, 1)))
            .blockingFirst().data
        MMKVUtil.encode("SP_KEY_USER_ID", user.userinfo!!.id)
        MMKVUtil.encode("SP_IS_VIP", user.is_vip)
        MMKVUtil.encode("SP_KEY_TOKEN", user.userinfo!!.token)
        MMKVUtil.encode("SP_KEY_USER_INFO", user.userinfo)
        return store.userByMobile(mobile)
    }

    /**
     * Runs the main looper until [done] holds: answers arrive on a background thread. A condition
     * that throws (a view or row not there yet) counts as not met until the time is up.
     */
    fun waitFor(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val met = try {
                done()
            } catch (e: RuntimeException) {
                if (System.currentTimeMillis() > end) throw e
                false
            }
            if (met) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            Thread.sleep(10)
        }
    }
}
