package com.prirerex.toob.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.prirerex.toob.R
import com.prirerex.toob.ui.activity.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {

    @Test
    fun launcherShowsWelcomeAndSkipGoesToLoginWithoutToken() {
        // nothing listens there: the splash request fails fast instead of leaving the machine
        System.setProperty("toob.api.url", "http://127.0.0.1:9/api/")
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        assertEquals(WelcomeActivity::class.java, activity.javaClass)

        val skip = activity.findViewById<TextView>(R.id.go_main)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.welcome).visibility)
        skip.performClick()

        val next: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
    }
}
