package com.prirerex.toob.base

import android.app.Activity

/**
 * The stack of open activities (BaseActivity adds and removes itself), so that every screen can be
 * closed at once, e.g. on logout.
 */
object AppManager {

    private val activityStack = ArrayList<Activity>()

    @JvmStatic
    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    @JvmStatic
    fun removeActivity(activity: Activity) {
        activityStack.remove(activity)
    }

    @JvmStatic
    fun finishAllActivity() {
        // a copy: finishing may call back into removeActivity
        for (activity in ArrayList(activityStack)) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
        activityStack.clear()
    }
}
