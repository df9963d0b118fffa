package com.prirerex.toob

import android.os.Looper
import backend.Store
import backend.StubServer
import com.prirerex.toob.net.RetrofitManager
import com.prirerex.toob.utils.MMKVUtil
import org.robolectric.Shadows.shadowOf

/**
 * The stand-in server for the tests: started once in-process on a free loopback port, reseeded for
 * each test, with the app's base-URL setting pointed at it.
 */
object TestBackend {
    private val server: StubServer by lazy { StubServer.start(0) }

    val store: Store get() = server.store()

    /** Call first in each test: a freshly seeded store, and the app pointed at it. */
    fun reset() {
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

    /** Runs the main looper until [done] holds: answers arrive on a background thread. */
    fun waitFor(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            Thread.sleep(10)
        }
    }
}
