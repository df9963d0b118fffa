package com.prirerex.toob

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start command (`mvn -B test -Dtest=AppStart`, not part of the test run): the stand-in server
 * in-process, and the app's launcher activity under Robolectric against it. It follows the screens
 * the app opens for `toob.start.seconds` (default 10) and prints each one.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        TestBackend.reset()
        println("stand-in server: " + System.getProperty("toob.api.url"))
        val context = RuntimeEnvironment.getApplication()
        var intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val seconds = (System.getProperty("toob.start.seconds") ?: "10").toInt()
        var end = Long.MAX_VALUE
        var activity: Activity? = null
        while (System.currentTimeMillis() < end) {
            if (activity == null || activity.isFinishing) {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(intent.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(cls, intent).setup().get()
                println("screen: " + cls.simpleName)
                if (end == Long.MAX_VALUE) end = System.currentTimeMillis() + 1000L * seconds
            }
            TestBackend.waitFor { true }
            shadowOf(activity).peekNextStartedActivity()?.let { if (activity!!.isFinishing) intent = it }
            Thread.sleep(100)
        }
    }
}
